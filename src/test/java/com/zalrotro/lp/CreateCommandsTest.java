/*
 * Drives CreateCommands through each way of making a voice command. A picker result or the address
 * dialog supplies the target, Host.speak feeds a phrase to the speech service the screen started,
 * the confirmation is answered, and the row is read back through DatabaseAdapter. Picker results
 * are handed back by hand with receiveResult. The expected strings show that stored phrases are
 * upper-cased and that apostrophes are stored as slashes.
 */
package com.zalrotro.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateCommandsTest {
	/**
	 * Rebuilt by open() before every test, so dialogs and started intents from one test do not
	 * carry into the next.
	 */
	CreateCommands create;

	@Before
	public void open() {
		create = Robolectric.setupActivity(CreateCommands.class);
	}

	/** Clicks a button of CreateCommands and returns the picker it started. */
	Intent click(int button) {
		create.findViewById(button).performClick();
		// getNextStartedActivity pops the oldest queued start, or gives null if none is queued.
		// The same intent is later passed to receiveResult so the result matches the request.
		return shadowOf(create).getNextStartedActivity();
	}

	/**
	 * Assumes the address dialog's view is a lone EditText. The final idle runs posted work so the
	 * screen is listening before a phrase is spoken.
	 */
	void typeAddress(String website) {
		create.findViewById(R.id.websiteButton).performClick();
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(address).getView()).setText(website);
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/**
	 * The phrase is upper-cased in the question, so "auction" must produce "Is this your desired
	 * command: AUCTION ?".
	 */
	void sayAndConfirm(String phrase, int answer) {
		Host.speak(phrase);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Is this your desired command: " + phrase.toUpperCase() + " ?",
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(answer).performClick();
		Host.idle();
	}

	String[] stored(String phrase) {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getCommand(phrase);
		// getCommand returns a cursor already on the row, or null when none matches. Column 0
		// holds the phrase, so row[0] is the kind and row[1..3] are the shortcut intent URI,
		// contact URI and website, in insertCommand's argument order.
		String[] row = {c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
		db.close();
		return row;
	}

	@Test
	public void shortcutCommandStoresThePickedAppsIntent() throws Exception {
		// Installs an extra launchable app so the picker's query finds a row labelled Mail.
		ComponentName mail = Host.installApp("com.example.mail", "Mail");
		Intent pick = click(R.id.shortcutButton);
		ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class, pick).setup().get();
		ListView apps = shortcuts.getListView();
		// Mail is searched for by label because the sorted list also holds other launchable apps,
		// such as this one.
		for (int i = 0; i < apps.getCount(); i++) {
			if (apps.getItemAtPosition(i).equals("Mail")) {
				shortcuts.onListItemClick(apps, null, i, i);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(shortcuts).getResultCode());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(shortcuts).getResultIntent());

		sayAndConfirm("open mail", DialogInterface.BUTTON_POSITIVE);
		String[] row = stored("OPEN MAIL");
		assertEquals("CUSTOM_SHORTCUT", row[0]);
		// The shortcut is stored as an intent URI string; parseUri restores it, and its component
		// must equal the installed one.
		assertEquals(mail, Intent.parseUri(row[1], 0).getComponent());
	}

	@Test
	public void showContactCommandStoresThePickedContact() {
		Intent pick = click(R.id.showContactButton);
		// The contact buttons start the system picker with ACTION_PICK, so the test supplies the
		// chosen URI itself.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/7")));

		sayAndConfirm("show mom", DialogInterface.BUTTON_POSITIVE);
		String[] row = stored("SHOW MOM");
		assertEquals("CUSTOM_SHOW_CONTACT", row[0]);
		assertEquals("content://com.android.contacts/contacts/7", row[2]);
	}

	@Test
	public void callContactCommandStoresThePickedPhone() {
		Intent pick = click(R.id.callContactButton);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://com.android.contacts/data/9")));

		sayAndConfirm("call dad's phone", DialogInterface.BUTTON_POSITIVE);
		// The apostrophe in "dad's" is stored as a slash after upper-casing.
		String[] row = stored("CALL DAD/S PHONE");
		assertEquals("CUSTOM_CALL_CONTACT", row[0]);
		assertEquals("content://com.android.contacts/data/9", row[2]);
	}

	@Test
	public void websiteCommandStoresTheAddressAsTyped() {
		typeAddress("ebay.com");

		sayAndConfirm("auction", DialogInterface.BUTTON_POSITIVE);
		String[] row = stored("AUCTION");
		assertEquals("CUSTOM_WEBSITE", row[0]);
		assertEquals("ebay.com", row[3]);
	}

	/**
	 * Answering Again makes the screen listen again, so the second speak reaches a fresh speech
	 * service. "Auction" collides with the stored AUCTION once upper-cased, the first website
	 * stays, and a new phrase is still asked about.
	 */
	@Test
	public void storedPhraseIsRefusedAndAgainListensAgain() {
		typeAddress("ebay.com");
		sayAndConfirm("auction", DialogInterface.BUTTON_NEUTRAL);
		sayAndConfirm("auction", DialogInterface.BUTTON_POSITIVE);

		typeAddress("amazon.com");
		sayAndConfirm("Auction", DialogInterface.BUTTON_POSITIVE);

		assertEquals("Duplicated command, please use another command", ShadowToast.getTextOfLatestToast());
		assertEquals("ebay.com", stored("AUCTION")[3]);
		Host.speak("bidding");
		assertEquals("Is this your desired command: BIDDING ?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cancelledPickersToast() {
		Intent pick = click(R.id.shortcutButton);
		ShortcutsActivity shortcuts = Robolectric.buildActivity(ShortcutsActivity.class, pick).setup().get();
		shortcuts.onBackPressed();
		shadowOf(create).receiveResult(pick, shadowOf(shortcuts).getResultCode(), shadowOf(shortcuts).getResultIntent());
		assertEquals("You didn't choose any shortcut", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion cannot pass on the toast from the back press.
		ShadowToast.reset();
		// With no result intent at all, the same shortcut message is expected.
		shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("You didn't choose any shortcut", ShadowToast.getTextOfLatestToast());

		pick = click(R.id.callContactButton);
		shadowOf(create).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("You didn't choose any contact", ShadowToast.getTextOfLatestToast());
		// Started services form a queue, so null here means none of the three cancelled picks
		// started listening.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void databaseKeepsApostrophesAsSlashesAndUpdatesAndDeletes() {
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertCommand("IT'S ME", "CUSTOM_WEBSITE", null, null, "me.com");
		Cursor all = db.getAllCommands();
		all.moveToFirst();
		assertEquals("IT/S ME", all.getString(0));
		// An unknown phrase yields null rather than an empty cursor.
		assertNull(db.getCommand("NOBODY"));

		assertTrue(db.updateCommand("IT'S ME", "CUSTOM_WEBSITE", null, null, "you.com"));
		assertEquals("you.com", db.getCommand("IT/S ME").getString(4));
		assertTrue(db.deleteCommand("IT'S ME"));
		assertNull(db.getCommand("IT'S ME"));
		db.close();
	}
}
