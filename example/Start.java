/*
 * Runs in Robolectric's native graphics mode, so drawing the decor view into a bitmap yields real
 * pixels. The test asserts nothing and passes as long as resolving, launching, laying out and
 * writing the file all succeed.
 */
package com.zalrotro.lp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does: resolves the package's launch intent, starts that activity,
 * and saves a picture of its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// the next statement then fails on launch.getComponent().
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		// The class is loaded by the name the launch intent carries, so the test follows the
		// manifest's launcher entry. setup() takes the activity through create, start, resume and
		// visible, so the window is laid out.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this step relies on setup having given
		// the decor view a size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist relative to the working directory. The try block
		// closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
