/*
 * Supplies one text row per wish set, showing its subject; when built with an empty list it
 * instead reports a single row reading WishList Empty and returns null as its item. Emptiness is
 * fixed at construction, so later changes to the list do not switch modes.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.WishFileSet;

import java.util.ArrayList;

public class WishListAdapter extends BaseAdapter {
    private ArrayList<WishFileSet> wfsList;
    private Context context;
    private boolean listEmpty;

    public WishListAdapter(ArrayList<WishFileSet> list, Context cont){
        wfsList = list;
        context = cont;
        if (wfsList.size() == 0){
            listEmpty = true;
        }else{
            listEmpty = false;
        }
    }

    @Override
    public long getItemId(int id){
        return id;
    }

    @Override
    public int getCount(){
        if (listEmpty){
            return 1; // should only have to make one view return
        }

        return wfsList.size();
    }

    @Override
    public WishFileSet getItem(int id){
        if (listEmpty){
            return null;
        }

        return wfsList.get(id);
    }

    /**
     * Builds a new TextView on every call and ignores the recycled view; the min height is in
     * pixels and the text size in scaled pixels.
     */
    @Override
    public View getView(int id, View recycled, ViewGroup parent){
        TextView tv;
        if (!listEmpty){
            tv = new TextView(context);
            tv.setMinHeight(48);
            tv.setText(wfsList.get(id).Subject());
            tv.setTextSize(16);
        }else{
            tv = new TextView(context);
            tv.setText("WishList Empty");
            tv.setTextSize(18);
        }

        return tv;
    }
}
