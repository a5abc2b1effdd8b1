package com.quabedor.nbremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom {@link BaseAdapter} that creates {@link View}s out of the 
 * {@link Computer}s that are provided, along with their
 * corresponding {@link RadioButton}. 
 * 
 */
public class ConnectAdapter extends BaseAdapter {
	private ArrayList<Computer> computerList;
	private boolean listEmpty;
	private Context context;
	/**
	 * -1 means nothing is selected. Any other value is a position in computerList.
	 */
	private int selectedId = -1;
	private View parentView;
	private ArrayList<RadioButton> buttonList;
	
	/**
	 * Constructor for ConnectAdapter.
	 * @param computerList The list of Computers that should be in the adapter.
	 * @param context The Activity's context needed to create the custom views.
	 * @param parent The parentView that owns the custom view.
	 */
	public ConnectAdapter(ArrayList<Computer> computerList, Context context, View parent) {
		this.computerList = computerList;
		this.context = context;
		// This is fixed at construction, so items added to the list later do not remove the
		// placeholder row.
		this.listEmpty = computerList.size() == 0;
		this.parentView = parent;
		
		buttonList = new ArrayList<RadioButton>();
	}
	
	/**
	 * Used by the owner <code>Activity</code> to get the <code>Computer</code> that is saved as
	 * the current <code>Computer</code> to attempt to connect to.
	 * @return Returns the <code>Computer</code> that is currently marked as the default <code>Computer</code>
	 * to connect to.
	 */
	public Computer getSelectedComputer() {
		if(selectedId == -1) {
			return null;
		}
		else {
			return computerList.get(selectedId);
		}
	}
	
	/**
	 * Method that is used to set onClick handler and makes sure that there is only one selected computer
	 * at a time.
	 */
	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Uncheck all buttons in the list.
			for(RadioButton btn : buttonList) {
				btn.setChecked(false);
			}
			
			//Check the pressed button.
			RadioButton rbtn = (RadioButton) v;
			rbtn.setChecked(true);
			
			// The button's id was set to its row position in getView, so selectedId can index
			// computerList directly. The placeholder row has no computer, so it selects nothing.
			selectedId = listEmpty ? -1 : v.getId();
		}
	};
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public int getCount() {
		// An empty list still shows one placeholder row, and getItem returns null for it.
		return listEmpty ? 1 : computerList.size();
	}
	
	@Override
	public Computer getItem(int i) {
		return listEmpty ? null : computerList.get(i);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Every call inflates a new row and appends its button to buttonList, so the click
		// listener unchecks every button ever created, not only the visible ones.
		View v = LayoutInflater.from(context).inflate(R.layout.list_item_computer, null);
		RadioButton btn = (RadioButton) v.findViewById(R.id.list_computer_radioBtn);
		// This replaces the layout id with the row position, which the click listener reads back
		// as the selection.
		btn.setId(i);
		btn.setOnClickListener(radioClickListener);
		buttonList.add(btn);
		
		if(!listEmpty) {
			((TextView)v.findViewById(R.id.list_computer_text)).setText(computerList.get(i).toString());
			((TextView)v.findViewById(R.id.list_computer_text)).setTextSize(18);
		}
		else {
			((TextView)v.findViewById(R.id.list_computer_text)).setText("No Downloads");
		}
		
		return v;
	}
}
