/*
 * Runs ZalrotroHeadService against a database seeded with a website command and a call command,
 * then takes the head view it added to the window manager. A tap on the head starts listening
 * through Host.speak, and the test reads which activity the service started. Drags move the head's
 * layout x, and a second start hides the head and changes the foreground title. Unknown phrases,
 * missing contacts or apps, and a broadcast with action SpeechResult2 start nothing.
 */
package com.zalrotro.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ZalrotroHeadServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	ServiceController<ZalrotroHeadService> service;
	View head;
	Host.Contacts contacts;

	@Before
	public void start() {
		// Installed before the service starts; each test adds only the contact rows it needs.
		contacts = Host.Contacts.install();
		DatabaseAdapter db = new DatabaseAdapter(app).open();
		db.insertCommand("AUCTION", "CUSTOM_WEBSITE", null, null, "ebay.com");
		db.insertCommand("CALL DAD", "CUSTOM_CALL_CONTACT", null, "content://com.android.contacts/data/9", null);
		db.close();
		// The first start, with id 1, shows the head.
		service = Robolectric.buildService(ZalrotroHeadService.class).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
				(WindowManagerImpl) app.getSystemService(WindowManager.class));
		// The head is taken as the first view the service added to the window manager.
		head = windows.getViews().get(0);
	}

	void touch(int action, long time, float x) {
		// Every event shares downTime 0, y 100 and metaState 0; only the time and x vary.
		head.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	/** Taps the head, says the phrase, and returns the activity the head started, if any. */
	Intent tapAndSay(String phrase) {
		touch(MotionEvent.ACTION_DOWN, 0, 100);
		// Down and up at the same x count as a tap; Host.speak then runs the speech service that
		// the tap started.
		touch(MotionEvent.ACTION_UP, 200, 100);
		Host.speak(phrase);
		return shadowOf(app).getNextStartedActivity();
	}

	String foregroundTitle() {
		// Read from the extras of the notification last passed to startForeground.
		return shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title");
	}

	@Test
	public void spokenCommandsOpenTheSiteAndCallTheNumber() {
		contacts.add("content://com.android.contacts/data/9", "Dad", "5550101");
		Intent site = tapAndSay("auction");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.ebay.com", site.getDataString());

		Intent call = tapAndSay("call dad");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from the contact row and is dialled as a tel: URI.
		assertEquals("tel:5550101", call.getDataString());
	}

	@Test
	public void startsToggleTheHeadAndDragMovesIt() {
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("Zalrotro head is on", foregroundTitle());

		touch(MotionEvent.ACTION_DOWN, 0, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 160);
		touch(MotionEvent.ACTION_UP, 200, 160);
		// The 60-pixel move, from x 100 to 160, becomes a layout x of 60.
		assertEquals(60, ((WindowManager.LayoutParams) head.getLayoutParams()).x);
		// A drag is not a tap, so no speech service is started.
		assertNull(shadowOf(app).getNextStartedService());

		// A second start, with id 2, toggles the head off.
		service.startCommand(0, 2);
		assertEquals(View.GONE, head.getVisibility());
		assertEquals("Zalrotro head is off", foregroundTitle());
	}

	@Test
	public void unknownPhraseMissingContactOrAppOrOtherSenderStartsNothing() {
		assertNull(tapAndSay("good morning"));
		// No contact row exists for data/9 in this test, so nothing can be called.
		assertNull(tapAndSay("call dad"));
		// Carries a stored phrase but uses the action SpeechResult2, and it must start nothing.
		app.sendBroadcast(new Intent("SpeechResult2").putExtra("data", "auction"));
		Host.idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		DatabaseAdapter db = new DatabaseAdapter(app).open();
		db.insertCommand("OPEN GONE", "CUSTOM_SHORTCUT", new Intent(Intent.ACTION_MAIN)
				.setClassName("com.example.gone", "com.example.gone.Start").toUri(0), null, null);
		db.close();
		// Robolectric now throws for intents that no installed activity resolves; com.example.gone
		// is never installed.
		shadowOf(app).checkActivities(true);
		assertNull(tapAndSay("open gone"));
		// The head stays on after the failed launch.
		assertEquals("Zalrotro head is on", foregroundTitle());
	}
}
