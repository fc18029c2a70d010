/*
 * Checks the accordion in HelpActivity: tapping the first child of a header block shows that
 * block's body and hides every other body. Tapping the open header again hides it.
 */
package com.zalrotro.lp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void sectionsOpenOneAtATimeAndCloseOnASecondTap() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		// Headers and bodies pair by index, for example LinearLayout05 opens LinearLayout06.
		int[] blocks = {R.id.LinearLayout01, R.id.LinearLayout03, R.id.LinearLayout05, R.id.LinearLayout07};
		int[] bodies = {R.id.LinearLayout02, R.id.LinearLayout04, R.id.LinearLayout06, R.id.LinearLayout08};
		for (int open = 0; open < blocks.length; open++) {
			((ViewGroup) help.findViewById(blocks[open])).getChildAt(0).performClick();
			// After each tap exactly one body is visible; with open = 2, only LinearLayout06 is.
			for (int i = 0; i < bodies.length; i++) {
				assertEquals(i == open ? View.VISIBLE : View.GONE, help.findViewById(bodies[i]).getVisibility());
			}
		}
		((ViewGroup) help.findViewById(R.id.LinearLayout07)).getChildAt(0).performClick();
		// The loop leaves the last section open, so this extra tap checks that a second tap closes
		// it.
		assertEquals(View.GONE, help.findViewById(R.id.LinearLayout08).getVisibility());
	}
}
