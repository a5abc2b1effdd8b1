/*
 * Adapter for a list of file sets that shows each FileName in a plain TextView, and a single "List
 * Empty" row when given no sets; emptiness is fixed when the adapter is built.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.FilesFileSet;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter{

    private ArrayList<FilesFileSet> ffsList;
    private Context context;
    private boolean listEmpty;

    public FileListAdapter(ArrayList<FilesFileSet> set, Context context){
        this.ffsList = set;
        this.context = context;
        this.listEmpty = ( set.size() == 0 );
    }

    public long getItemId(int id){
        return id;
    }

    public int getCount(){
        // Returns 1 when empty, so the placeholder row is drawn.
        return listEmpty ? 1 : ffsList.size();
    }

    public FilesFileSet getItem(int id){
        return listEmpty ? null : ffsList.get(id);
    }


    public View getView( int id, View convertView, ViewGroup parent){
        TextView output;
        if ( !listEmpty ) {
            output = new TextView(context);
            // setMinHeight takes pixels, so 48 is not scaled for screen density.
            output.setMinHeight(48);
            output.setText(ffsList.get(id).FileName());
            output.setTextSize(16);
        } else {
            output = new TextView(context);
            output.setText("List Empty");
            output.setTextSize(18);
        }
        return output;
    }

}
