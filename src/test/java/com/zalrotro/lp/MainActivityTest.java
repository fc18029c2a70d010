/*
 * Checks that the launcher entry resolves to MainActivity. It also checks that each screen button
 * starts its screen, that each screen's home item returns to MainActivity with CLEAR_TOP set, and
 * that the head button starts the head service.
 */
package com.zalrotro.lp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensMainActivityWhoseButtonsReachEveryScreenAndBack() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// setPackage limits resolution to this app, so launcher activities of other apps cannot
		// match.
		ResolveInfo start = app.getPackageManager().resolveActivity(launcher, 0);
		assertEquals(MainActivity.class.getName(), start.activityInfo.name);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = {R.id.createButton, R.id.viewButton, R.id.helpButton};
		Class<?>[] screens = {CreateCommands.class, ViewCommands.class, HelpActivity.class};
		// Buttons and screens pair by index.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());

			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started)
					.setup().get();
			// A home item stands for tapping the up affordance in the action bar.
			MenuItem up = new RoboMenuItem(android.R.id.home);
			screen.onOptionsItemSelected(up);
			Intent back = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			// Masking checks that CLEAR_TOP is set while ignoring any other flags.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// Only the start is checked here; toggling the head is covered by the head service test.
		main.findViewById(R.id.headButton).performClick();
		assertEquals(ZalrotroHeadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
