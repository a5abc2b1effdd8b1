package com.quabedor.nbremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * A {@link DialogFragment} that allows the user to enter and save information about a new
 * Quabedor Server that they would like to be able to connect to in the future.
 * 
 */
public class AddComputerDialog extends DialogFragment {
	/**
	 * Interface for getting the data entered into the dialog.
	 * The owning Activity must implement this.
	 */
	public interface addComputerDialogListener {
		/**
		 * Used to get trigger on the parent Activity once the 'Add' button is clicked.
		 * @param name Parsed from the first EditText bar.
		 * @param address Parsed from the second EditText bar, designates the IP address where a given
		 * Quabedor Server resides.
		 * @param password Parsed from the third EditText bar.
		 * @param port Parsed from the fourth EditText bar.
		 */
		public void onAddComputerDialogPositiveClick(String name, String address, String password, int port);
	}
	
	//Will be set to the Activity that owns this DialogFragment.
	addComputerDialogListener mListener;
	
	/**
	 * Inflates the dialog layout, appropriately handles the onClick listeners for the two buttons
	 * and creates an AlertDialog to attach the layout to. Positive button checks entered info for
	 * validity, sends it to the owner Activity if it is valid.
	 * @param savedInstanceState Forwarded from Fragment.
	 * @return Returns an AlertDialog with the custom layout inflated into it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Prepare Dialog creation
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The null root is fine because the AlertDialog supplies the parent, and the view is final
		// so the click listener below can read its fields.
		final View view = inflater.inflate(R.layout.dialog_add_computer, null);
		
		builder.setView(view).setPositiveButton("Add",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Validate contents, pass to parent Activity.
					EditText nameBar = (EditText) view.findViewById(R.id.connect_name_bar);
					EditText addressBar = (EditText) view.findViewById(R.id.connect_address_bar);
					EditText passwordBar = (EditText) view.findViewById(R.id.connect_password_bar);
					EditText portBar = (EditText) view.findViewById(R.id.connect_port_bar);
					
					String name;
					String address;
					String password;
					int port;
					
					// An empty or non-numeric port makes Integer.valueOf throw, and the dialog
					// closes without calling the listener.
					try {
						name = nameBar.getText().toString();
						address = addressBar.getText().toString();
						password = passwordBar.getText().toString();
						port = Integer.valueOf(portBar.getText().toString());
					}
					catch(NumberFormatException e) {
						//Invalid port, won't connect.
						Log.d("AddComputerDialog", "Invalid port, not saving.");
						return;
					}
					catch(NullPointerException e) {
						Log.d("AddComputerDialog", "NPE thrown, not saving.");
						return;
					}
					
					// Only an address of four dot-separated numeric parts reaches the listener;
					// otherwise nothing is saved.
					if(!isValidAddress(address)) {
						//Address invalid, won't connect.
						Log.d("AddComputerDialog", "Address invalid, not saving.");
						return;
					}
					else{
						// mListener is set in onAttach, which runs before the dialog can be shown
						// and clicked.
						mListener.onAddComputerDialogPositiveClick(name, address, password, port);
					}
				}
			}
		).setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					getDialog().cancel();
				}
			}
		);
		
		return builder.create();
	}
	
	/**
	 * Required function for DialogFragments.
	 * Ensures that the Activity that instantiated the DialogFragment
	 * implements the addComputerDialogListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Must implement the addComputerDialogListener.
			mListener = (addComputerDialogListener) activity;
		}
		catch(ClassCastException e) {
			// The exception is rethrown with the Activity's name so the message shows which owner
			// lacks the interface.
			throw new ClassCastException(activity.toString()
					+ " must implement addComputerDialogListener");
		}
	}
	
	/**
	 * Checks the provided <code>String</code> to see if it is a valid
	 * Network address in IP format.
	 * @param address The <code>String</code> that should represent an IP address that will be checked.
	 * @return Returns the validity of the <code>String</code> as an IP address.
	 */
	private boolean isValidAddress(String address) {
		boolean pass = false;
		// split takes a regex, so the dot is escaped. Each part is one to three digits up to 255;
		// an empty address yields one empty part, which fails that.
		String[] parts = address.split("\\.");
		for(String part : parts) {
			if(isValidInt(part) && part.matches("[0-9]{1,3}") && Integer.parseInt(part) <= 255) {
				pass = true;
			}
			else {
				//Found non-integer value.
				pass = false;
				break;
			}
		}
		
		//If there aren't 4 fields, this is an invalid address.
		if(parts.length != 4) {
			pass = false;
		}
		
		return pass;
	}
	
	/**
	 * Attempts to parse the provided <code>String</code> into an <code>int</code>.
	 * @param value The <code>String</code> that should be an integer.
	 * @return Returns a boolean indicating whether the <code>String</code> could be turned
	 * into an integer.
	 */
	private boolean isValidInt(String value) {
		// Any text Integer.parseInt accepts counts as valid, including a leading sign.
		boolean pass = false;
		try {
			Integer.parseInt(value);
			pass = true;
		}
		catch(NumberFormatException e) {
			//Nothing to do, we'll just drop pass=false.
		}
		
		return pass;
	}
}
