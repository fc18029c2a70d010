/*
 * Queries the package manager for every activity answering MAIN with LAUNCHER and sorts the
 * results by display label. It shows those labels in a plain list. The sorted results stay in a
 * field so that a click position maps back to the same ResolveInfo.
 */
package com.zalrotro.lp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the device's launchable apps by label. A pick returns that app's launch intent, which
 * names its component; back returns the message that CreateCommands shows in the data Uri.
 */
public class ShortcutsActivity extends ListActivity {

	/**
	 * Kept in the same order as the adapter's labels, since onListItemClick indexes it by list
	 * position.
	 */
	List<ResolveInfo> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager packageManager = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = packageManager.queryIntentActivities(launcher, 0);
		// Sorting must happen before the labels are built; otherwise positions in the list and in
		// apps would disagree.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

		ArrayList<String> labels = new ArrayList<String>();
		for (ResolveInfo app : apps) {
			labels.add(app.loadLabel(packageManager).toString());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ActivityInfo activity = apps.get(position).activityInfo;
		Intent shortcut = new Intent(Intent.ACTION_MAIN);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only the chosen activity's package and class name are copied. For example, Mail
		// installed by the tests gives com.example.mail / com.example.mail.Start.
		shortcut.setClassName(activity.packageName, activity.name);
		setResult(RESULT_OK, shortcut);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The sentence is carried as the data string so the caller can read it back and show it.
		setResult(RESULT_CANCELED, new Intent().setData(Uri.parse("You didn't choose any shortcut")));
		finish();
	}
}
