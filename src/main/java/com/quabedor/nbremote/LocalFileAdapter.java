/*
 * Adapts a list of File objects for a list view, one text row per file name. An empty list instead
 * shows a single row reading "List Empty".
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class LocalFileAdapter extends BaseAdapter {

    private ArrayList<File> fileList;
    private Context context;
    private boolean listEmpty;

    public LocalFileAdapter(ArrayList<File> fileList, Context context) {
        this.fileList = fileList;
        this.context = context;
        // Decided once, when the adapter is built, so files added to the list afterwards do not
        // clear the flag.
        listEmpty = (fileList.size() == 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // An empty list still reports one row, for the placeholder, and getItem returns null for
        // that row.
        return listEmpty? 1 : fileList.size();
    }

    @Override
    public File getItem(int i) {
        return listEmpty? null : fileList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View res;
        if(!listEmpty) {
            TextView tv = new TextView(context);
            tv.setMinHeight(48);
            tv.setText(fileList.get(i).getName());
            tv.setTextSize(16);
            res = tv;
        } else {
            TextView tv = new TextView(context);
            tv.setText("List Empty");
            tv.setTextSize(18);
            res = tv;
        }

        return res;
    }
}
