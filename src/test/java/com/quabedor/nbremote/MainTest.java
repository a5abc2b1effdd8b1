/*
 * Starts Main in each orientation and checks which layout set it gets: in portrait the drawer with
 * four groups plus the status view, in landscape the Dashboard list beside the status with no
 * drawer. A recreate has to unbind the old instance's service connection exactly once, rebuild the
 * drawer and put Status back in the fragment container.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainTest extends AppHarness {

    @Test
    public void portraitStartShowsDrawerAndStatus() throws Exception {
        Main main = startMain(false);
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        assertEquals(4, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Quabedor", drawer.getExpandableListAdapter().getGroup(0));
        assertEquals("Files", drawer.getExpandableListAdapter().getGroup(3));
        assertNotNull(main.findViewById(R.id.bwlToggle));
    }

    @Test
    public void landscapeStartShowsDashboardBesideStatus() throws Exception {
        Main main = startMain(true);
        assertNotNull(main.findViewById(R.id.dashboard_items));
        assertNotNull(main.findViewById(R.id.queueSize));
        // findViewById returns null for ids the current layout lacks, so null shows that landscape
        // has no drawer.
        assertTrue(main.findViewById(R.id.dashboard_drawer_items) == null);
    }

    @Test
    public void recreatedMainUnbindsTheOldAndKeepsDrawerAndStatus() throws Exception {
        startMain(false);
        controller.recreate();
        Main main = (Main) controller.get();
        // Robolectric counts every unbind so far, so one means that only the destroyed instance
        // unbound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        assertEquals(4, drawer.getExpandableListAdapter().getGroupCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Status);
    }
}
