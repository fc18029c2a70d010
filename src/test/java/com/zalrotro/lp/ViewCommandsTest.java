/*
 * Seeds the database with one command of each kind, plus a call command whose contact has no row.
 * It then opens ViewCommands and checks each list row and the dialog that row opens. The dialog
 * shows a kind label, the resolved target and the phrase. Finally the last row is deleted with the
 * positive button and the list shrinks.
 */
package com.zalrotro.lp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewCommandsTest {

	@Test
	public void listsEveryKindShowsItsTargetAndDeletesOne() {
		ComponentName mail = Host.installApp("com.example.mail", "Mail");
		// The provider must be registered before ViewCommands resolves contact names.
		Host.Contacts contacts = Host.Contacts.install();
		// Mom has no number; showing a contact needs only the name.
		contacts.add("content://com.android.contacts/contacts/7", "Mom", null);
		contacts.add("content://com.android.contacts/data/9", "Dad", "555 0101");
		DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertCommand("OPEN MAIL", "CUSTOM_SHORTCUT",
				new Intent(Intent.ACTION_MAIN).setComponent(mail).toUri(0), null, null);
		db.insertCommand("SHOW MOM", "CUSTOM_SHOW_CONTACT", null, "content://com.android.contacts/contacts/7", null);
		db.insertCommand("AUCTION", "CUSTOM_WEBSITE", null, null, "ebay.com");
		// data/404 has no provider row, so the dialog is expected to fall back to "Contact doesn't
		// exist".
		db.insertCommand("CALL AUNT", "CUSTOM_CALL_CONTACT", null, "content://com.android.contacts/data/404", null);
		// Inserted with an apostrophe, and expected back with the apostrophe in the list, even
		// though the database stores it as a slash.
		db.insertCommand("CALL DAD'S PHONE", "CUSTOM_CALL_CONTACT", null, "content://com.android.contacts/data/9", null);
		db.close();

		ViewCommands view = Robolectric.setupActivity(ViewCommands.class);
		ListView list = view.getListView();
		// Rows are expected in insertion order; each entry gives the phrase, the kind label and
		// the target text.
		String[][] shown = {
				{"OPEN MAIL", "Shortcut to:", "Mail"},
				{"SHOW MOM", "Show contact:", "Mom"},
				{"AUCTION", "Open web page:", "ebay.com"},
				{"CALL AUNT", "Call contact:", "Contact doesn't exist"},
				{"CALL DAD'S PHONE", "Call contact:", "Dad"}};
		AlertDialog dialog = null;
		for (int i = 0; i < shown.length; i++) {
			assertEquals(shown[i][0], list.getItemAtPosition(i));
			// Fires the list's item click listener; idle lets the dialog it posts appear.
			list.performItemClick(null, i, i);
			Host.idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(shown[i][1], ((TextView) dialog.findViewById(R.id.viewTextView1)).getText().toString());
			// The app label comes from the package manager, contact names come from Host.Contacts,
			// and the website appears as stored.
			assertEquals(shown[i][2], ((EditText) dialog.findViewById(R.id.viewEditText1)).getText().toString());
			assertEquals(shown[i][0], ((EditText) dialog.findViewById(R.id.viewEditText2)).getText().toString());
			// Only the last row, i == 4, gets the positive button, which removes it; every other
			// dialog is closed with the negative one.
			dialog.getButton(i == 4 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			Host.idle();
		}

		// Five rows minus the deleted one.
		assertEquals(4, list.getCount());
		assertEquals("OPEN MAIL", list.getItemAtPosition(0));
		assertEquals("SHOW MOM", list.getItemAtPosition(1));
		assertEquals("AUCTION", list.getItemAtPosition(2));
		assertEquals("CALL AUNT", list.getItemAtPosition(3));
	}
}
