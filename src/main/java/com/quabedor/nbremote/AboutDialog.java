/*
 * Builds an alert dialog whose body is the dialog_about layout, inflated with no parent, and whose
 * single Ok button has a null listener, so pressing it only closes the dialog.
 */
package com.quabedor.nbremote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A {@link DialogFragment} that shows the dialog_about layout.
 */
public class AboutDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null));
		builder.setPositiveButton("Ok", null);
		return builder.create();
	}
}
