package com.zalrotro.lp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Flow: the user picks a target (shortcut, contact or website), SpeechRecognitionService listens,
 * the spoken phrase is confirmed in ConfirmDialog, and doPositiveClick stores it. Each pick sets
 * one of intent, contact or website and clears the other two.
 */
public class CreateCommands extends Activity{
	/** This activity enable user to create voice commands.**/

	AdView adView;									// variable to store view for the ad.
	String  type;									// type of command programmed by users such as SHORTCUT
													// SHOW CONTACT, CALL CONTACT or WEBSITE
	String command;									// Command given by users through Voice Recognition.
	String intent;									// URI of the shortcut intent
	String contact;									// Address of contact
	String website;									// Website address.
	DatabaseAdapter db;								// public DatabaseAdapter class to store command and its property.

	final int PICK_SHORTCUT = 1;					// Request code for picking shortcut outside activity
	final int PICK_SHOW_CONTACT = 2;				// Request code for showing contact outside activity
	final int PICK_CALL_CONTACT = 3;				// Request code for calling contact outside activity

	// Filter for the speech result broadcast received from SpeechRecognitionService.
	IntentFilter intentFilter;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_commands);

		// Create an ad.
		adView = this.findViewById(R.id.adView3);

		// The ad view stays visible only if loading succeeds; the listener below hides it on
		// failure.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("83459C143D7B3240DACAF6FD56A8E042")
		.build();

		// Start loading the ad.
		adView.loadAd(adRequest);

		// Enable up navigation in the action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Create command");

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

		db = new DatabaseAdapter(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Every menu item is consumed, because the default branch also returns true.
	  switch (item.getItemId()) {
	        case android.R.id.home:
	        	Intent i = new Intent(this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity by finishing the activities above
				// it, rather than stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
	        	// Take user back to main activity
	            return true;
	      default:
	          return true;
	 }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Define behavior when receive result code from user operations in outside activities.

		switch (requestCode) {
			// The other two targets are cleared because doPositiveClick checks intent, then
			// contact, then website, and stores the first one that is non-null.
			case PICK_SHORTCUT:
				if (resultCode ==RESULT_OK) {
					contact = null;
					website = null;
					type =  "CUSTOM_SHORTCUT";
					// The picked shortcut intent is turned into a URI string so it fits a text
					// column.
					intent = data.toUri(0);

					// Go to receiver and wait for speech result
					Intent startRecognizer = new Intent(this, SpeechRecognitionService.class);
					// Listening starts only once a target is chosen, so every spoken result has a
					// target to bind to.
					this.startService(startRecognizer);
				}
				else if (resultCode == RESULT_CANCELED) {
					// User click the back button; a picker that ends without a result sends no data.
					String result = data != null ? data.getData().toString() : "You didn't choose any shortcut";
					Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			    }
			    break;

			case PICK_SHOW_CONTACT:
				if (resultCode ==RESULT_OK) {
					intent = null;
					website = null;
					type =  "CUSTOM_SHOW_CONTACT";

					// Get the Uri of the selected contact
					Uri contactURI = data.getData();
					// The contact is stored as its content URI string, not as a name or number.
					contact = contactURI.toString();

					// Go to receiver and wait for speech result
					Intent startRecognizer = new Intent(this, SpeechRecognitionService.class);
					this.startService(startRecognizer);
					}
					else if (resultCode == RESULT_CANCELED) {
					// User click the back button
					Toast.makeText(this, "You didn't choose any contact", Toast.LENGTH_LONG).show();
				}
			    break;

			case PICK_CALL_CONTACT:
				if (resultCode ==RESULT_OK) {
					intent = null;
					website = null;
					type =  "CUSTOM_CALL_CONTACT";

					// Get the Uri of the selected contact
					Uri contactURI = data.getData();
					contact = contactURI.toString();

					// Go to receiver and wait for speech result
					Intent startRecognizer = new Intent(this, SpeechRecognitionService.class);
					this.startService(startRecognizer);
				}
				else if (resultCode == RESULT_CANCELED) {
					// User click the back button
					Toast.makeText(this, "You didn't choose any contact", Toast.LENGTH_LONG).show();
				}
			    break;
			}
	}

	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		// Broadcast receiver to receive broadcast from SpeechRecognitionService
		// and proceed speech result.
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without this process's RESULT_TOKEN or without a "data" extra are
			// ignored.
			if (!SpeechRecognitionService.RESULT_TOKEN.equals(intent.getStringExtra("token"))
					|| intent.getStringExtra("data") == null) {
				return;
			}
			// Commands are upper-cased before the check and the insert, so "open mail" is stored
			// as "OPEN MAIL".
			command = intent.getStringExtra("data").toUpperCase();
			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
				    "Is this your desired command: " + command +" ?");
			confirmDialog.show(getFragmentManager(), "dialog");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		// Register the receiver to receive broadcast from speech recognition service
		intentFilter = new IntentFilter("SpeechResult");
		// The receiver is registered only while resumed and removed in onPause, so results that
		// arrive while paused are not delivered here.
		CreateCommands.this.registerReceiver(intentReceiver, intentFilter);
	}

	/**
	 * The service is stopped before the receiver is removed, so no new results are sent to a
	 * receiver that is gone.
	 */
	@Override
	protected void onPause() {
		// Stop the speech recognition service
		stopService(new Intent(this, SpeechRecognitionService.class));

		// Release the broadcastreceiver
		unregisterReceiver(intentReceiver);

		// Pause the ad
		adView.pause();
	    super.onPause();
	}

	/**
	 * Apostrophes become "/" exactly as DatabaseAdapter does it, so the duplicate check and the
	 * stored row agree. For example, "DON'T CALL" becomes "DON/T CALL".
	 */
	public void doPositiveClick() {
		// User confirms command
		db.open();
		if (command.contains("'")) {
			command = command.replace("'", "/");
		}

		Cursor c = db.getCommand(command);

		// getCommand returns null when nothing matches, so a non-null cursor means the phrase is
		// already taken. Listening restarts so the user can say another phrase.
		if (c != null) {
			Toast.makeText(this, "Duplicated command, please use another command", Toast.LENGTH_LONG).show();
			c.close();
			db.close();

			// Start the receiver when command is duplicated
			Intent startRecognizer = new Intent(this, SpeechRecognitionService.class);
			this.startService(startRecognizer);
		}
		else if (c == null) {

			// If intent is not null, then this is a SHORTCUT command
			if (intent != null) {
				// The unused targets go in as null, so each row has exactly one target column set.
				db.insertCommand(command,type,intent,null,null);
				db.close();
			}

			// If contact is not null, then this is a SHOW CONTACT/ CALL CONTACT command
			else if (contact != null) {
				db.insertCommand(command,type,null,contact,null);
				db.close();
			}

			// If website is not null, then this is a WEBSITE command
			else if (website != null) {
				db.insertCommand(command,type,null,null,website);
				db.close();
			}
		}
	}

	public void doNegativeClick() {
		// User deny command
		}

	public void doNeutralClick() {
		// User want to program again.
		Intent startRecognizer = new Intent(this, SpeechRecognitionService.class);
		this.startService(startRecognizer);
	}

	public void onShortcut(View v) {
		// Go to ShortcutsActivity to create a SHORTCUT command
		Intent intent = new Intent(this, ShortcutsActivity.class);
		startActivityForResult(intent, PICK_SHORTCUT);
	}

	public void onShowContact(View v) {
		// Go to contact list within this device
	    Intent i = new Intent (Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	 	startActivityForResult(i, PICK_SHOW_CONTACT);
	}

	public void onCallContact(View v) {
		// Go to contact list within this device
	    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    // Restricting the type to phone entries makes the picker return a phone data URI rather
	    // than a contact URI.
	    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
	    startActivityForResult(intent, PICK_CALL_CONTACT);
	}

	public void onWebsite(View v){
		// Popup a dialog asking users to input a web address
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        
        // set title
        TextView title = new TextView(this);
        title.setText("Enter your shorten web address. Examples: ebay.com, facebook.com, ...");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        alertDialogBuilder.setCustomTitle(title);

        final EditText webAddress = new EditText(this);
        webAddress.setInputType(InputType.TYPE_CLASS_TEXT );
        alertDialogBuilder.setView(webAddress);

        // set dialog 
        alertDialogBuilder
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	// If user click ok, then create a WEBSITE command for the entered address.
						intent = null;
						contact = null;
					 	// The address is stored exactly as typed, with no scheme added. For
					 	// example, "ebay.com" stays "ebay.com".
					 	type =  "CUSTOM_WEBSITE";

						// Get the entered web address
						website = webAddress.getText().toString();
					 	// Go to receiver and wait for speech result
					 	Intent startRecognizer = new Intent(CreateCommands.this, SpeechRecognitionService.class);
					 	CreateCommands.this.startService(startRecognizer);
                    }
                  })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                		dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
	}
}
