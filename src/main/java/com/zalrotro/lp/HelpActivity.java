package com.zalrotro.lp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Four collapsible help sections: LL1 to LL4 are the bodies, and mainLL1 to mainLL4 are the blocks
 * scrolled to when a section opens.
 */
public class HelpActivity extends Activity {
	/** This activity enable users to open helpful tip tabs.**/

	LinearLayout LL1;					// Layout 1: Help function of Layout02
	LinearLayout LL2;					// Layout 2: Help function of Layout04
	LinearLayout LL3;					// Layout 3: Help function of Layout06
	LinearLayout LL4;					// Layout 4: Help function of Layout08
	ScrollView Scr;
	LinearLayout mainLL1;				// Main Layout 1: Main layout function
	LinearLayout mainLL2;				// Main Layout 2: Main layout function
	LinearLayout mainLL3;				// Main Layout 3: Main layout function
	LinearLayout mainLL4;				// Main Layout 4: Main layout function
	AdView adView;						// Variable to store the ad

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		adView = this.findViewById(R.id.adView2);

		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("83459C143D7B3240DACAF6FD56A8E042")
		.build();

		// Start loading the ad.
		adView.loadAd(adRequest);

		// Enable up navigation in the action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Help");


		// These ids pair with the fields as listed: body 02/04/06/08 belongs to block 01/03/05/07.
		// Keep the pairs together if the layout changes.
		LL1 = this.findViewById(R.id.LinearLayout02);
		LL2 = this.findViewById(R.id.LinearLayout04);
		LL3 = this.findViewById(R.id.LinearLayout06);
		LL4 = this.findViewById(R.id.LinearLayout08);
		Scr = this.findViewById(R.id.ScrollView);
		mainLL1 = this.findViewById(R.id.LinearLayout01);
		mainLL2 = this.findViewById(R.id.LinearLayout03);
		mainLL3 = this.findViewById(R.id.LinearLayout05);
		mainLL4 = this.findViewById(R.id.LinearLayout07);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Show ad
				adView.setVisibility(adView.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int error) {
				// Hide ad
				adView.setVisibility(adView.GONE);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	        case android.R.id.home:
	        	Intent i = new Intent(this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// Take user back to main activity
				return true;
	      default:
	          return true;
	   }
	}

	/**
	 * The ad is paused and resumed together with the activity.
	 */
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Opening one section closes any other open section, so at most one is open at a time. A
	 * second tap closes it.
	 */
	public void onWhatClick(View v) {
		// This is the setting for function 1: Help for Layout02
		// Set up set layout so that user can open it or hide it.
		if (LL1.isShown() == false) {
			// isShown() is also false when an ancestor is hidden, so this branch can run even if
			// LL1 itself is already VISIBLE.
			LL1.setVisibility(View.VISIBLE);
			if (LL2.isShown() == true) {
				LL2.setVisibility(View.GONE);
			}
			if (LL3.isShown() == true) {
				LL3.setVisibility(View.GONE);
			}
			if (LL4.isShown() == true) {
				LL4.setVisibility(View.GONE);
			}

			// Automatically scroll to the location of the opened layout
			focusOnView(mainLL1);
		}
		else {
			LL1.setVisibility(View.GONE);

		}
	}
		/**
		 * Same toggle as onWhatClick, for LL2 and mainLL2.
		 */
		public void onCommandsClick(View v) {
		// This is the setting for function 2: Help for Layout04

		// Set up set layout so that user can open it or hide it.
		if (LL2.isShown() == false) {
			LL2.setVisibility(View.VISIBLE);
			if (LL1.isShown() == true) {
				LL1.setVisibility(View.GONE);
			}
			if (LL3.isShown() == true) {
				LL3.setVisibility(View.GONE);
			}
			if (LL4.isShown() == true) {
				LL4.setVisibility(View.GONE);
			}

			// Automatically scroll to the location of the opened layout
			focusOnView(mainLL2);
		}
		else {
			LL2.setVisibility(View.GONE);

		}
	}


	/**
	 * Same toggle as onWhatClick, for LL3 and mainLL3.
	 */
	public void onHeadClick(View v) {
		// This is the setting for function 3: Help for Layout06

		// Set up set layout so that user can open it or hide it.
		if (LL3.isShown() == false) {
			LL3.setVisibility(View.VISIBLE);
			if (LL1.isShown() == true) {
				LL1.setVisibility(View.GONE);
			}
			if (LL2.isShown() == true) {
				LL2.setVisibility(View.GONE);
			}
			if (LL4.isShown() == true) {
				LL4.setVisibility(View.GONE);
			}

			// Automatically scroll to the location of the opened layout
			focusOnView(mainLL3);
		}
		else {
			LL3.setVisibility(View.GONE);

		}
	}

	/**
	 * Same toggle as onWhatClick, for LL4 and mainLL4.
	 */
	public void onLanguageClick(View v) {
		// This is the setting for function 4: Help for Layout08

		// Set up set layout so that user can open it or hide it.
		if (LL4.isShown() == false) {
			LL4.setVisibility(View.VISIBLE);
			if (LL1.isShown() == true) {
				LL1.setVisibility(View.GONE);
			}
			if (LL2.isShown() == true) {
				LL2.setVisibility(View.GONE);
			}
			if (LL3.isShown() == true) {
				LL3.setVisibility(View.GONE);
			}

			// Automatically scroll to the location of the opened layout
			focusOnView(mainLL4);
		}
		else {
			LL4.setVisibility(View.GONE);

		}
	}

	// Scroll the view so the given layout is at the top
	private void focusOnView(final LinearLayout LL) {
	    // The scroll is posted rather than run here, so it happens after the current click and can
	    // see the positions after the visibility change.
	    new Handler().post(new Runnable() {
	        @Override
	        public void run() {
	            // getTop() is relative to the block's parent, so this lands the block at the top
	            // only when that parent is the scroll content.
	            Scr.scrollTo(0, LL.getTop());
	        }
	    });
	}
}
