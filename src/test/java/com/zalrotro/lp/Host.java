/*
 * Helpers share Robolectric's application and main looper with the code under test. speak builds
 * and starts whatever service the app last asked for, then delivers a two-candidate result to the
 * newest recognizer. installApp registers a package with a launcher filter through the shadow
 * package manager. Contacts answers contacts-authority queries from an in-memory map.
 */
package com.zalrotro.lp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** What the device gives the app in these tests: a voice, and a contacts provider. */
class Host {

	/** Runs the speech service that the app started last, and says the phrase to it. */
	static void speak(String phrase) {
		// If the app started no service, started is null and the next statement throws a
		// NullPointerException.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		try {
			// Flags 0 and start id 1, as a first start would have.
			Robolectric.buildService(Class.forName(started.getComponent().getClassName())
					.asSubclass(Service.class), started).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Runs work the service posted while starting, before results are delivered.
		idle();
		Bundle results = new Bundle();
		// The phrase is placed first, so code that reads the top candidate gets it. "other" is
		// never meant to match.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList(phrase, "other")));
		// Results go to the recognizer created most recently, which is the one the started service
		// made.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		idle();
	}

	/** Installs an app whose one activity the launcher lists. */
	static ComponentName installApp(String packageName, String label) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		// nonLocalizedLabel gives loadLabel a fixed text, so the picker lists exactly this label.
		app.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.installPackage(app);
		// The activity name is the package plus ".Start", e.g. com.example.mail.Start.
		ComponentName activity = new ComponentName(packageName, packageName + ".Start");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The activity is registered before its launcher filter is attached to it.
		packageManager.addActivityIfNotPresent(activity);
		packageManager.addIntentFilterForActivity(activity, launcher);
		return activity;
	}

	static void idle() {
		// Runs every task due on the main looper, such as posted dialogs and delivered broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's contacts: one row for each known URI, with its name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Keyed by the full URI string; each value holds the name, then the number.
		 */
		final Map<String, String[]> rows = new HashMap<String, String[]>();

		static Contacts install() {
			return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		}

		void add(String uri, String name, String number) {
			rows.put(uri, new String[] {name, number});
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor always carries the requested columns; an unknown URI gives an empty
			// cursor rather than null.
			MatrixCursor cursor = new MatrixCursor(projection);
			String[] row = rows.get(uri.toString());
			if (row != null) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Any column other than DISPLAY_NAME gets the number. For data/9 with Dad and
					// "555 0101", the projection {DISPLAY_NAME, NUMBER} yields {"Dad", "555
					// 0101"}.
					values[i] = projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? row[0] : row[1];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider as loaded; there is nothing to open.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Writes and type lookups do nothing here; only queries carry data.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
