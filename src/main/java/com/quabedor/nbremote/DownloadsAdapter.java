/*
 * Backs the downloads ListView. Each row shows a set's subject, a progress bar and a toggle whose
 * checked state means paused; an empty list becomes a single "No Downloads" row with no toggle
 * listener. Progress percentages are computed once in the constructor, in list order, so new sizes
 * show only through a new adapter. Toggle clicks go to the owning Downloads fragment with the
 * row's one-based index.
 */
package com.quabedor.nbremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter{

    private ArrayList<DownloadFileSet> dfsList;
    private Context context;
    /**
     * Fixed at construction; true makes the adapter report one placeholder row.
     */
    private boolean listEmpty;
    private Downloads downloadFragment;
    /**
     * Parallel to dfsList: entry n holds row n's percentage.
     */
    private ArrayList<Integer> progress = new ArrayList<Integer>();


    /**
     * Fires after the toggle has changed state, so a button that is now checked shows the resume
     * icon of a paused download.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( !listEmpty ) {
                v.setBackgroundResource( ((ToggleButton)v).isChecked() ? R.drawable.ic_resume : R.drawable.ic_pause );

                // The tag is the zero-based row, and adding 1 gives Quabedor's one-based index. The
                // fragment receives pause as the inverse of the checked state.
                downloadFragment.onPauseToggle(  !((ToggleButton) v).isChecked(), (Integer) v.getTag() + 1 );
            }
        }
    };


    public DownloadsAdapter(ArrayList<DownloadFileSet> set, Context context, Downloads downloadFragment){
        this.dfsList = set;
        this.context = context;
        this.downloadFragment = downloadFragment;
        this.listEmpty = ( set.size() == 0 );

        for( DownloadFileSet item : set ) {
            try {
                // Uses DownloadedSize as the divisor: 400 current of 1600 gives 25.
                progress.add((int) ((double) item.DownloadedCurrentSize() / (double) item.DownloadedSize() * 100d));
            } catch ( ArithmeticException exc ){ progress.add(0); }
        }
    }

    public long getItemId(int id){
        return id;
    }

    public int getCount(){
        // Reports 1 for an empty list, so the ListView draws the placeholder row.
        return listEmpty ? 1 : dfsList.size();
    }

    public DownloadFileSet getItem(int id){
        // Returns null for the placeholder row.
        return listEmpty ? null : dfsList.get(id);
    }


    public View getView( int id, View convertView, ViewGroup parent){
        View newView = LayoutInflater.from(context).inflate(R.layout.list_item_download, null);
        if ( !listEmpty ) {
            ((TextView) newView.findViewById(R.id.list_download_text)).setText(dfsList.get(id).Subject());
            ((TextView) newView.findViewById(R.id.list_download_text)).setTextSize(16);
            ((ProgressBar) newView.findViewById(R.id.list_download_bar)).setProgress(progress.get(id));
            newView.findViewById(R.id.list_download_button).setBackgroundResource(dfsList.get(id).IsPaused() ? R.drawable.ic_resume : R.drawable.ic_pause );
            ((ToggleButton)newView.findViewById(R.id.list_download_button)).setChecked(dfsList.get(id).IsPaused());
            newView.findViewById(R.id.list_download_button).setOnClickListener(toggleListener);
            ((ToggleButton)newView.findViewById(R.id.list_download_button)).setTextColor(newView.getResources().getColor(android.R.color.transparent));
            // Carries the zero-based row position for toggleListener.
            newView.findViewById(R.id.list_download_button).setTag(id);
        } else {
            ((TextView) newView.findViewById(R.id.list_download_text)).setText("No Downloads");
            ((ProgressBar) newView.findViewById(R.id.list_download_bar)).setProgress(0);
        }
        return newView;
    }

}
