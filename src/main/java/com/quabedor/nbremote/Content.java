/*
 * Supplies only a view: it inflates fragment_content without attaching it to the container, which
 * leaves the adding to the fragment manager, and it keeps no state of its own.
 */
package com.quabedor.nbremote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FragmentHandler's screen. Its buttons call FragmentHandler's openConnectDialog, testConnection
 * and disconnect through the layout's onClick attributes.
 */
public class Content extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }
}
