/*
 * Picks its form from the computers field: a non-null list gives the selection form, and null
 * gives the address, port and password form. Each form makes its own positive-button listener, and
 * that listener casts the hosting Activity to the interface for that form. An Activity that shows
 * a form must therefore implement the matching interface, or pressing Connect throws
 * ClassCastException. Cancel is shared by both forms and calls no listener.
 */
package com.quabedor.nbremote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A {@link DialogFragment} that picks the Quabedor Server to connect to. Given the saved
 * computers, it lists them with a {@link ConnectAdapter} and hands the selected one to a
 * {@link connectDialogListener}. Without a list, it asks for address, port and password and hands
 * them to a {@link connectDetailsListener}.
 */
public class ConnectDialog extends DialogFragment {
	/**
	 * Implemented by the Activity that shows the dialog with a list of computers.
	 */
	public interface connectDialogListener {
		public void onConnectDialogPositiveClick(Computer computer);
	}

	/**
	 * Implemented by the Activity that shows the dialog without a list.
	 */
	public interface connectDetailsListener {
		public void onConnectDialogPositiveClick(String address, String password, int port);
	}

	/**
	 * Null when the no-argument constructor was used, and that null is what selects the
	 * typed-details form in onCreateDialog.
	 */
	private ArrayList<Computer> computers;

	public ConnectDialog() {
	}

	public ConnectDialog(ArrayList<Computer> computers) {
		this.computers = computers;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		DialogInterface.OnClickListener positive;

		if (computers != null) {
			View view = inflater.inflate(R.layout.dialog_connect, null);
			final ConnectAdapter adapter = new ConnectAdapter(computers, getActivity(), view);
			((ListView) view.findViewById(R.id.computerList)).setAdapter(adapter);
			builder.setView(view);
			positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Nothing is connected until a computer has been selected.
					Computer computer = adapter.getSelectedComputer();
					if (computer != null) {
						((connectDialogListener) getActivity()).onConnectDialogPositiveClick(computer);
					}
				}
			};
		}
		else {
			final View view = inflater.inflate(R.layout.dialog_add_computer, null);
			builder.setView(view);
			positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Address and password are passed on exactly as typed, so empty fields reach
					// the listener as empty strings.
					String address = ((EditText) view.findViewById(R.id.connect_address_bar)).getText().toString();
					String password = ((EditText) view.findViewById(R.id.connect_password_bar)).getText().toString();
					int port;
					try {
						// For example, "4000" gives port 4000, but an empty field or "port" makes
						// Integer.valueOf throw. The click is then only logged, and the dialog
						// still closes because the button was pressed.
						port = Integer.valueOf(((EditText) view.findViewById(R.id.connect_port_bar)).getText().toString());
					}
					catch (NumberFormatException e) {
						Log.d("ConnectDialog", "Invalid port, not connecting.");
						return;
					}
					((connectDetailsListener) getActivity()).onConnectDialogPositiveClick(address, password, port);
				}
			};
		}

		builder.setPositiveButton(R.string.connect, positive).setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancelling rather than only dismissing also fires the dialog's cancel
					// callbacks, and neither connect listener is called.
					getDialog().cancel();
				}
			}
		);
		return builder.create();
	}
}
