/*
 * Builds a three-button confirmation dialog whose message travels in the fragment's arguments
 * bundle. Each button forwards to the matching callback of the host, and the host decides what
 * Yes, No and Again mean.
 */
package com.zalrotro.lp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether the spoken phrase is the wanted command. The host must be CreateCommands, since
 * every button casts getActivity().
 */
public class ConfirmDialog extends DialogFragment {

	/**
	 * A factory is used rather than constructor arguments because the framework recreates
	 * fragments through the no-argument constructor and restores only the arguments bundle.
	 */
	static ConfirmDialog newInstance(String message) {
		ConfirmDialog newFragment = new ConfirmDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The key "message" must match the one written in newInstance, or the dialog shows no
		// text.
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("message"))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// getActivity() is looked up at click time, so the callback reaches whichever
					// activity is attached when the button is pressed.
					public void onClick(DialogInterface dialog, int whichButton) {
						((CreateCommands)getActivity()).doPositiveClick();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((CreateCommands)getActivity()).doNegativeClick();
					}
				})
				.setNeutralButton("Again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((CreateCommands)getActivity()).doNeutralClick();
					}
				})
				.create();
	}
}
