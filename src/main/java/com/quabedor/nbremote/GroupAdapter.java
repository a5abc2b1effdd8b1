package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import java.util.ArrayList;

/**
 * Lists GroupFileSet subjects. The data is copied once in the constructor, so later changes to the
 * source are not shown. data must not be null.
 */
public class GroupAdapter extends BaseAdapter {
    private ArrayList<GroupFileSet> loadedList = new ArrayList<>();
    private Context context;
    private boolean listEmpty;
    /**
     * Create a new adapter that displays each {@code GroupFileSet} by its {@code Subject}
     *
     * @param data    An {@code Iterable} <{@code GroupFileSet}> to display
     * @param context The {@code Context} used to create each {@code TextView}
     */
    public GroupAdapter(final Iterable<GroupFileSet> data, final Context context) {
        super();
        for (GroupFileSet tempGroupFileSet : data) {
            loadedList.add(tempGroupFileSet);
        }
        // An empty list shows one "No Sets" placeholder row, and getItem returns null for it.
        listEmpty = loadedList.size() == 0;
        this.context = context;
    }

    @Override
    public long getItemId(final int position) {

        // Ids are positions, which stay valid because the list never changes after construction.
        return position;
    }

    @Override
    public int getCount() {
        // If Set is empty we want one View to alert user of empty ListView
        return listEmpty ? 1 : loadedList.size();
    }

    /**
     * Returns the set at the given index, or {@code null} when the list is empty
     *
     * @param position is this {@code index} of the parent collection
     */
    @Override
    public GroupFileSet getItem(int position) {

        return listEmpty ? null : loadedList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // convertView is not reused, so every row gets a new TextView. setMinHeight takes pixels,
        // while setTextSize(float) takes scaled pixels.
        TextView detailedFileSetText = new TextView(context);
        detailedFileSetText.setMinHeight(48);
        detailedFileSetText.setTextSize(16);
        if (!listEmpty) {
            detailedFileSetText.setText(loadedList.get(position).Subject());
        } else {
            detailedFileSetText.setText("No Sets");
        }
        return detailedFileSetText;

    }
}
