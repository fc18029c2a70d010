package com.zalrotro.lp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The start: one button for each screen and one that toggles the floating head.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void onCreateCommands(View v) {
		startActivity(new Intent(this, CreateCommands.class));
	}

	public void onViewCommands(View v) {
		startActivity(new Intent(this, ViewCommands.class));
	}

	public void onHelp(View v) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void onHead(View v) {
		// Each start of the service shows or hides the head.
		startService(new Intent(this, ZalrotroHeadService.class));
	}
}
