/*
 * Shows one command and what it points to in a dialog with Delete and Cancel buttons. newInstance
 * packs the values into the arguments bundle. onCreateDialog reads them back, inflates the layout,
 * sets the label from the type key, fills both text fields, and routes the buttons to the hosting
 * ViewCommands.
 */
package com.zalrotro.lp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ViewDialog extends DialogFragment{

	EditText commandText,contentText;
	TextView description;
	View view;
	
	/**
	 * Values go in the arguments bundle so a fragment the system recreates still has them. command
	 * is the displayed command, content the target text, type the type key.
	 */
	static ViewDialog newInstance(String command, String content, String type){
		ViewDialog newFragment = new ViewDialog();
		Bundle args = new Bundle();
		args.putString("command", command);
		args.putString("content", content);
		args.putString("type", type);
		newFragment.setArguments(args);
		return newFragment;
	}
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		String command = getArguments().getString("command");
		String content = getArguments().getString("content");
		String type = getArguments().getString("type");
		
		view = getActivity().getLayoutInflater().inflate(R.layout.view_dialog, null);
		contentText = view.findViewById(R.id.viewEditText1);
		commandText = view.findViewById(R.id.viewEditText2);
		description = view.findViewById(R.id.viewTextView1);
		
		// The type is one of the four keys ViewCommands passes; any other key leaves the label and
		// fields as the layout defines them.
		switch(type){
		case "WEB":
			description.setText("Open web page:");
			contentText.setText(content);
			commandText.setText(command);
			break;
		case "SHOW_CONTACT":
			description.setText("Show contact:");
			contentText.setText(content);
			commandText.setText(command);
			break;
		case "SHORTCUT":
			description.setText("Shortcut to:");
			contentText.setText(content);
			commandText.setText(command);
			break;
		case "CALL_CONTACT":
			description.setText("Call contact:");
			contentText.setText(content);
			commandText.setText(command);
			break;
		}
        
        // The button listeners cast the host to ViewCommands, so this dialog works only inside
        // that activity; the dialog closes after either button.
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((ViewCommands)getActivity()).doDeleteClick();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((ViewCommands)getActivity()).doNegativeClick();
                    }
                })
                .setView(view)
                .create();
    }
}
