/*
 * Lists every stored voice command and lets the user inspect or delete one. onCreate reads all
 * command names from DatabaseAdapter and shows each '/' as an apostrophe. Tapping a row maps the
 * apostrophe back, loads that row and opens a ViewDialog. The dialog shows a contact's name, a
 * website or a shortcut's app label, depending on the action column. The dialog's buttons call
 * doDeleteClick or doNegativeClick here, and doDeleteClick deletes the selected command and
 * reloads the list. The ad banner becomes visible only after an ad loads, and it follows the
 * activity's pause and resume.
 */
package com.zalrotro.lp;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewCommands extends ListActivity{

	PackageManager packageManager; 
	DatabaseAdapter db;
	String[] commandsList;
	ArrayList<String> list;
	ArrayAdapter<String> adapter;
	ListView listView;
	AdView adView;
	/**
	 * Set by onListItemClick in its displayed form (apostrophes, not slashes), and read by
	 * doDeleteClick after the dialog's Delete button is pressed.
	 */
	String selectedCommand;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_commands);
        adView = findViewById (R.id.adView5);

		// Requests from the listed test device receive test ads.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice("83CC999FC08C511A4371DC6603411383")
				.build();

		adView.loadAd(request);
        
        ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("View command list");
        
        packageManager = getPackageManager();
       
        // Creates Adapter for command list
		db = new DatabaseAdapter(this);
		db.open();
		Cursor cur = db.getAllCommands();
	
		// The array is sized to the row count, and i fills one slot per row.
		commandsList = new String[cur.getCount()];
		int i=0;

		if (cur.moveToFirst()) {
			do {
				// Column 0 holds the command name. A stored "mom/s phone" appears as "mom's
				// phone".
				commandsList[i] = cur.getString(0);
				if(commandsList[i].contains("/")){ //If command contains / show it as ' instead
					commandsList[i] = commandsList[i].replace("/","'");
				}
				i++;
			} while (cur.moveToNext());

		}
		db.close();
		cur.close();
		list = new ArrayList<String>() ;
		// The names are copied into an ArrayList because doDeleteClick later clears and refills
		// this list, which the fixed-size list from Arrays.asList would not allow.
		list.addAll(Arrays.asList(commandsList));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setDividerHeight(5);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(){
				// The banner stays hidden unless an ad actually loads.
				adView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				adView.setVisibility(View.GONE);
			}
		});


    }

	@Override
    protected void onPause(){
    	adView.pause();
        super.onPause();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	switch(item.getItemId()){
    
    	case android.R.id.home:
    		// CLEAR_TOP returns to an existing MainActivity and drops the activities above it,
    		// instead of stacking a new copy.
    		Intent home = new Intent(this, MainActivity.class);
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
    	}
    	
    	

		// Returns true for every item, including ones not handled above.
		return true;

    }
    

    	@Override
    	protected void onListItemClick(ListView l, View v, int position, long id) {
    		super.onListItemClick(l, v, position, id);

    		selectedCommand = l.getItemAtPosition(position).toString();
    	    String storedCommand;
    		if(selectedCommand.contains("'")){ //Replace ' with / if exists
    			storedCommand = selectedCommand.replace("'", "/");
    		}
    		else storedCommand = selectedCommand;
    		
    		// A fresh adapter is opened for each tap and closed at the end of the method.
    		db = new DatabaseAdapter(this);
    		db.open();
    		Cursor cur = db.getCommand(storedCommand);

    		// getCommand returns null when the row is gone.
    		if (cur != null && cur.moveToFirst()) {
    			
    			// Column 1 holds the action type. The cases read column 2 for an intent URI,
    			// column 3 for a contact URI and column 4 for a website.
    			String action = cur.getString(1);
    			
    			switch (action) {
    			case "CUSTOM_CALL_CONTACT":

    				// The contact is stored as a content URI string, and only its display name is
    				// queried.
    				String contact = cur.getString(3);
    				Uri contactUri = Uri.parse(contact);
    				String[] projection = {
    						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
    				};
    				Cursor callCursor = getContentResolver().query(contactUri, projection, null, null, null);
    				// A contact deleted since, or a provider that returns nothing, has no name.
    				String callName = "Contact doesn't exist";
    				if (callCursor != null && callCursor.moveToFirst()) {
    					int column = callCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    					callName = callCursor.getString(column);
    				}
    				if (callCursor != null) callCursor.close();
    				ViewDialog newFragment = ViewDialog.newInstance(selectedCommand, callName ,"CALL_CONTACT");
    				newFragment.show(getFragmentManager(),"CALL_CONTACT_DIALOG");
    				break;

    			case "CUSTOM_SHOW_CONTACT":

    				String contact2 = cur.getString(3);
    				Uri contactUri2 = Uri.parse(contact2);
    				String[] projection2 = {
    						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
    				};
    				Cursor showCursor = getContentResolver().query(contactUri2, projection2, null, null, null);
    				// A contact deleted since, or a provider that returns nothing, has no name.
    				String showName = "Contact doesn't exist";
    				if (showCursor != null && showCursor.moveToFirst()) {
    					int column2 = showCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
    					showName = showCursor.getString(column2);
    				}
    				if (showCursor != null) showCursor.close();
    				ViewDialog newFragment2 = ViewDialog.newInstance(selectedCommand, showName,"SHOW_CONTACT");
    				newFragment2.show(getFragmentManager(),"SHOW_CONTACT_DIALOG");
    				break;

    			case "CUSTOM_WEBSITE":

    				// The website text from column 4 is shown as stored, with no lookup.
    				ViewDialog newFragment3 = ViewDialog.newInstance(selectedCommand, cur.getString(4),"WEB");
    				newFragment3.show(getFragmentManager(),"WEB_DIALOG");
    				break;

    			case "CUSTOM_SHORTCUT":
    				try {
    					String intentUri = cur.getString(2);
    					// The shortcut's intent is rebuilt from its URI form, and the package of
    					// its component is used to find the app label.
    					Intent shortcutIntent = Intent.parseUri(intentUri, 0);
    					String packageName = shortcutIntent.getComponent().getPackageName(); 
    					ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
    					CharSequence appLabel = packageManager.getApplicationLabel(appInfo);
    					ViewDialog newFragment4 = ViewDialog.newInstance(selectedCommand, appLabel.toString(),"SHORTCUT");
    					newFragment4.show(getFragmentManager(),"SHORTCUT_DIALOG");
    				} catch (URISyntaxException e) {

    					// A malformed URI shows no dialog at all.
    					e.getMessage();
    				} catch (PackageManager.NameNotFoundException e) {

    					e.getMessage();
    					// The app is gone; the dialog still lets the user delete the command.
    					ViewDialog.newInstance(selectedCommand, "App doesn't exist", "SHORTCUT").show(getFragmentManager(), "SHORTCUT_DIALOG");
    				}

    				break;
    			}

    			// Reached after every case; an action type that matches no case shows nothing.
    			cur.close();
    		} else {
    			Toast.makeText(this,"Command doesn't exist, please refresh the list", Toast.LENGTH_LONG).show();
    			
    		}
    		db.close();

    	}
    	@Override
    	protected void onResume() {
    		super.onResume();

    		adView.resume();
    		// Redraws the current list without reading the database again.
    		adapter.notifyDataSetChanged();

    	}

    	/**
    	 * Called from the dialog's Delete button. It reuses the adapter from the last row tap.
    	 */
    	public void doDeleteClick(){
    		this.db.open();
    		// Stored names use / where the list shows '
    		this.db.deleteCommand(selectedCommand.replace("'", "/"));
    		Cursor cur = db.getAllCommands();
    		commandsList = new String[cur.getCount()];
    		if (cur.moveToFirst()) {
    			int i=0;
    			do {
    				commandsList[i] = cur.getString(0);
    				if(commandsList[i].contains("/")){ //If command contains / show it as ' instead
    					commandsList[i] = commandsList[i].replace("/","'");
    				}
    				list.add(commandsList[i]);
    				i++;
    			} while (cur.moveToNext());

    		}
			cur.close();
    		this.db.close();	
    		// After this clear and refill, the list holds exactly the rows that remain in the
    		// database.
    		this.list.clear();
    		this.list.addAll(Arrays.asList(commandsList));
    		adapter.notifyDataSetChanged();

    	}

    	/**
    	 * Cancel needs no work here because the dialog closes itself.
    	 */
    	public void doNegativeClick(){

    	}
}
