/*
 * Runs NBDataLoader commands one at a time against the QuabedorServer, using an NBClientService
 * that is created directly rather than bound. The load helper does the loader manager's part: it
 * configures a loader, starts it, polls until a result arrives, resets it and returns the result,
 * so commands run strictly in test order. Commands that take no args read their values from
 * SettingData.filters when they run, so each setting is changed just before its command is loaded.
 * Every test starts connected through the CONNECT command.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.GogTree;
import com.quabedor.nbremote.Quabedor.Remote.Library.GroupFileSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every NBDataLoader command through NBClientService and QuabedorClient. */
public class LoaderCommandsTest extends AppHarness {
    /**
     * A sentinel that equals no result, so a command that delivers null still counts as finished.
     */
    private static final Object PENDING = new Object();
    private NBClientService service;

    /** Runs one command as the fragments do: set up, started, result delivered on the main thread. */
    private Object load(int command, Bundle args) throws Exception {
        NBDataLoader loader = new NBDataLoader(RuntimeEnvironment.getApplication());
        loader.setCommand(command);
        loader.setService(service);
        loader.setArgs(args);
        // A one-element array lets the lambda write the result that the polling loop reads.
        final Object[] result = {PENDING};
        // The listener is registered under the command id, the id the loader reports, and receives
        // whatever the loader delivers.
        loader.registerListener(command, (l, data) -> result[0] = data);
        loader.startLoading();
        waitFor(() -> result[0] != PENDING);
        // Releases the finished loader before the next command runs.
        loader.reset();
        return result[0];
    }

    private Object load(int command) throws Exception {
        return load(command, new Bundle());
    }

    private static Bundle args(String key, Object value) {
        Bundle b = new Bundle();
        // Integers go in with putInt and anything else is cast to String, so a Long value would
        // throw ClassCastException.
        if (value instanceof Integer) b.putInt(key, (Integer) value);
        else b.putString(key, (String) value);
        return b;
    }

    private static <T> List<T> list(Object iterable) {
        List<T> r = new ArrayList<>();
        // The cast is unchecked, so a wrong element type only shows where the caller reads an
        // element.
        for (Object o : (Iterable<?>) iterable) r.add((T) o);
        return r;
    }

    private List<String> subjects(Object sets) {
        List<String> r = new ArrayList<>();
        for (Object s : (Iterable<?>) sets) {
            // Loaded sets and download sets are cast separately by their runtime type, and any
            // other element throws.
            r.add(s instanceof GroupFileSet ? ((GroupFileSet) s).Subject() : ((DownloadFileSet) s).Subject());
        }
        return r;
    }

    private long loadLinux() throws Exception {
        // Starts from no group filters and adds both children of the Linux group of groups.
        // LOAD_GROUP then returns how many sets those two groups give under the current filters.
        load(NBDataLoader.CLEAR_FILTERS);
        load(NBDataLoader.ADD_GROUP_FILTER, args("groupName", "alt.binaries.linux"));
        load(NBDataLoader.ADD_GROUP_FILTER, args("groupName", "alt.os.linux.isos"));
        return (Long) load(NBDataLoader.LOAD_GROUP);
    }

    @Before
    public void connect() throws Exception {
        service = Robolectric.setupService(NBClientService.class);
        Bundle computer = new Computer("standin", "127.0.0.1", server.port(), PASSWORD).getBundle();
        // CONNECT delivers null on success, and the connection itself is confirmed by
        // nbTestConnection.
        assertNull(load(NBDataLoader.CONNECT, computer));
        assertTrue(service.nbTestConnection());
        // Set before any filter command runs, so a command that reads the age from settings gets
        // 100.
        SettingData.filters.MAXIMUM_POST_AGE = 100;
    }

    @Test
    public void listsOfGroupsServersAndFilters() throws Exception {
        assertEquals(3, list(load(NBDataLoader.LIST_GROUPS)).size());
        assertEquals(2, list(load(NBDataLoader.LIST_GOGS)).size());
        assertEquals("[alt.binaries.linux, alt.os.linux.isos]",
                list(load(NBDataLoader.LIST_CHILDREN, args("gogName", "Linux"))).toString());
        // Each detail entry is the group name and its set count, joined by a tab.
        assertEquals("[alt.binaries.linux\t2, alt.os.linux.isos\t2]",
                list(load(NBDataLoader.LIST_CHILDREN_DETAILS, args("gogName", "Linux"))).toString());
        assertEquals("[alt.binaries.sounds.mp3]",
                list(((GogTree) load(NBDataLoader.LIST_GOGS_WITH_CHILDREN)).GetGroupOfGroupChildren("Audio")).toString());
        assertEquals("[news.example.net, backup.example.org]", list(load(NBDataLoader.LIST_SERVERS)).toString());
        assertTrue(list(load(NBDataLoader.LIST_FILTERS)).contains("Rar Archives"));
        // An unknown group of groups is refused, and the list comes back null.
        assertNull(load(NBDataLoader.LIST_CHILDREN, args("gogName", "Nothing")));
    }

    @Test
    public void filterSettingsShapeWhatAGroupLoads() throws Exception {
        // Four sets load when no size limit is set, and the limits below cut that to two.
        assertEquals(4, loadLinux());
        // Sizes are in bytes: 300L << 20 is 314,572,800 and 3L << 30 is 3,221,225,472, so only
        // sets between 300 MiB and 3 GiB stay.
        SettingData.filters.MINIMUM_POST_SIZE = 300L << 20;
        load(NBDataLoader.SET_FILTER_MIN_SIZE);
        SettingData.filters.MAXIMUM_POST_SIZE = 3L << 30;
        load(NBDataLoader.SET_FILTER_MAX_SIZE);
        assertEquals(2L, load(NBDataLoader.LOAD_GROUP));

        // The age filter goes in hours: two days keep only the set posted thirty hours ago.
        SettingData.filters.MAXIMUM_POST_AGE = 2;
        load(NBDataLoader.SET_FILTER_AGE);
        // Restoring the field without sending SET_FILTER_AGE leaves the server's two-day limit in
        // force, as the next count shows.
        SettingData.filters.MAXIMUM_POST_AGE = 100;
        assertEquals(1L, load(NBDataLoader.LOAD_GROUP));
        // Ranges are 1-based and inclusive, so range(1, 1) asks for the first loaded set only.
        assertEquals("[Debian 12.5 netinst iso [1/12] \"debian-12.5.0-amd64-netinst.rar\"]",
                subjects(load(NBDataLoader.LIST_LOADED, range(1, 1))).toString());

        SettingData.filters.FILTER_ENABLED = false;
        load(NBDataLoader.ENABLE_FILTERS);
        // With filtering off, the size and age limits stop applying and all four sets load again.
        assertEquals(4L, load(NBDataLoader.LOAD_GROUP));
        load(NBDataLoader.MARK_ALL_OLD);
        SettingData.filters.HIDE_OLD = true;
        load(NBDataLoader.HIDE_OLD);
        // Marking every set old and hiding old sets changes nothing while filtering is off.
        assertEquals(4L, load(NBDataLoader.LOAD_GROUP));

        SettingData.filters.FILTER_ENABLED = true;
        load(NBDataLoader.ENABLE_FILTERS);
        // Turning filtering back on brings back the two-day limit together with the hide-old rule,
        // which leaves nothing.
        assertEquals(0L, load(NBDataLoader.LOAD_GROUP));
        SettingData.filters.HIDE_OLD = false;
        // Hide-old is turned off so that the text filter is tested against the one set the age
        // limit keeps.
        load(NBDataLoader.HIDE_OLD);
        load(NBDataLoader.SET_TEXT_FILTER, args("text", "fedora"));
        assertEquals(0L, load(NBDataLoader.LOAD_GROUP));
        load(NBDataLoader.SET_TEXT_FILTER, args("text", "DEBIAN"));
        // The text filter ignores case: fedora finds nothing among what the age limit keeps, and
        // DEBIAN matches the one set left.
        assertEquals(1L, load(NBDataLoader.LOAD_GROUP));

        SettingData.filters.FILTER_PROFILE = FilterProfileValues.MP3;
        load(NBDataLoader.SET_FILTER_PROFILE);
        assertEquals(0L, load(NBDataLoader.LOAD_GROUP));
        SettingData.filters.FILTER_PROFILE = FilterProfileValues.RarArchives;
        load(NBDataLoader.SET_FILTER_PROFILE);
        // The remaining set is a rar, so the MP3 profile drops it and the RarArchives profile
        // keeps it.
        assertEquals(1L, load(NBDataLoader.LOAD_GROUP));
    }

    private static Bundle range(int from, int to) {
        // Sets both pairs of keys, so the same bundle serves commands that read either pair. Both
        // pairs are inclusive, so range(1, 4) yields four sets.
        Bundle b = new Bundle();
        b.putInt("startIndex", from);
        b.putInt("endIndex", to);
        b.putInt("minIndex", from);
        b.putInt("maxIndex", to);
        return b;
    }

    @Test
    public void loadedSetsAreFoundSortedSearchedAndCleared() throws Exception {
        loadLinux();
        // The count is the one left by the last LOAD_GROUP, four under this test's filters.
        assertEquals(4L, load(NBDataLoader.GET_LOADED_COUNT));
        // FIND_LOADED ignores case and returns the matching sets themselves.
        assertEquals("[Fedora 40 workstation [01/40] \"Fedora-40.rar\"]",
                subjects(load(NBDataLoader.FIND_LOADED, args("text", "FEDORA"))).toString());

        SettingData.filters.SORT_COLUMN = ColumnSortValues.Size;
        SettingData.filters.SORT_ASCENDING = true;
        // SORT_LOADED reads the column and direction from SettingData.filters when it runs.
        load(NBDataLoader.SORT_LOADED);
        List<GroupFileSet> bySize = list(load(NBDataLoader.LIST_LOADED, range(1, 4)));
        // Ascending order is checked on two pairs of neighbours, and the smallest set is Alpine.
        assertTrue(bySize.get(0).FileSize() < bySize.get(1).FileSize() && bySize.get(2).FileSize() < bySize.get(3).FileSize());
        assertTrue(subjects(bySize).get(0).startsWith("Alpine"));

        load(NBDataLoader.GET_NZB_FROM_LOADED, range(1, 2));
        // Two loaded sets taken by inclusive range give a file count of two.
        assertEquals(2L, load(NBDataLoader.GET_FILES_COUNT));

        load(NBDataLoader.DELETE_FROM_GROUP, args("id", 1));
        assertEquals(3L, load(NBDataLoader.GET_LOADED_COUNT));
        // The deleted set stays gone after the groups are loaded again, so the delete reached the
        // server.
        assertEquals(3L, loadLinux());

        load(NBDataLoader.SEARCH_LOCAL, args("searchString", "fedora workstation"));
        // SEARCH_LOCAL replaces the loaded sets with its matches, here one.
        assertEquals(1L, load(NBDataLoader.GET_LOADED_COUNT));
        load(NBDataLoader.CLEAR_GROUP);
        assertEquals(0L, load(NBDataLoader.GET_LOADED_COUNT));
        // After CLEAR_GROUP the next reload finds one set fewer than the reload before it.
        assertEquals(2L, loadLinux());
        load(NBDataLoader.CLEAR_LOADED);
        // CLEAR_LOADED empties the loaded list, and no reload follows.
        assertEquals(0L, load(NBDataLoader.GET_LOADED_COUNT));
    }

    @Test
    public void downloadsAreSortedMovedLockedAssembledFoundAndCleared() throws Exception {
        SettingData.filters.SORT_COLUMN = ColumnSortValues.Subject;
        SettingData.filters.SORT_ASCENDING = true;
        load(NBDataLoader.SORT_DOWNLOADS_LIST);
        // Subject ascending gives the three seeded downloads in alphabetical order, compared by
        // first word.
        assertEquals("[Audio, Linux, Ubuntu]", firstWords(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 3))));

        // Ids are 1-based list positions. From Audio, Linux, Ubuntu, moving 2 up lifts Linux.
        // Moving 2 down then sinks Audio, which sits at 2 by then. Moving 3 to the top brings
        // Audio back first, and moving 1 to the bottom sends it last.
        load(NBDataLoader.DOWNLOAD_MOVE_UP, args("id", 2));
        assertEquals("[Linux, Audio, Ubuntu]", firstWords(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 3))));
        load(NBDataLoader.DOWNLOAD_MOVE_DOWN, args("id", 2));
        assertEquals("[Linux, Ubuntu, Audio]", firstWords(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 3))));
        load(NBDataLoader.DOWNLOAD_MOVE_TOP, args("id", 3));
        assertEquals("[Audio, Linux, Ubuntu]", firstWords(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 3))));
        load(NBDataLoader.DOWNLOAD_MOVE_BOTTOM, args("id", 1));
        assertEquals("[Linux, Ubuntu, Audio]", firstWords(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 3))));

        // While locked, the list stays as it was when locked.
        load(NBDataLoader.LOCK_DOWNLOADS);
        // The download added from the wish list while locked shows in the count only after
        // unlocking, three and then four.
        load(NBDataLoader.DOWNLOAD_FROM_WISH, args("id", 1));
        assertEquals(3L, load(NBDataLoader.GET_DOWNLOADS_COUNT));
        load(NBDataLoader.UNLOCK_DOWNLOADS);
        assertEquals(4L, load(NBDataLoader.GET_DOWNLOADS_COUNT));

        // Only a complete download can be assembled.
        load(NBDataLoader.ASSEMBLE_DOWNLOAD, args("id", 1));
        load(NBDataLoader.ASSEMBLE_DOWNLOAD, args("id", 2));
        List<DownloadFileSet> sets = list(load(NBDataLoader.GET_DOWNLOADS_LIST, range(1, 2)));
        // The first row gets the UnRAR status at 100 downloaded, while the second keeps a status
        // of its own.
        assertTrue(sets.get(0).Status().startsWith("UnRAR"));
        assertEquals(100, sets.get(0).DownloadedCurrentSize());
        assertFalse(sets.get(1).Status().startsWith("UnRAR"));

        load(NBDataLoader.FIND_IN_DOWNLOAD_LIST, args("text", "ubuntu"));
        // This command's effect is checked by the command text the server received, not by any
        // returned list.
        waitFor(() -> server.received().contains("DOWNLOADS FIND ubuntu"));
        load(NBDataLoader.CLEAR_DOWNLOAD_LIST);
        assertEquals(0L, load(NBDataLoader.GET_DOWNLOADS_COUNT));
    }

    private String firstWords(Object sets) {
        List<String> r = new ArrayList<>();
        // The first space-separated word of each subject is enough to tell these sets apart.
        for (String s : subjects(sets)) r.add(s.split(" ")[0]);
        return r.toString();
    }

    @Test
    public void disconnectReconnectAndWait() throws Exception {
        load(NBDataLoader.DISCONNECT);
        waitFor(() -> server.received().contains("QUIT"));
        // The disconnect is shown by QUIT at the server and by a failing connection test.
        assertFalse(service.nbTestConnection());
        // RECONNECT takes no args, so it reuses the details that CONNECT gave, and afterwards the
        // server answers with its three downloads.
        load(NBDataLoader.RECONNECT);
        assertTrue(service.nbTestConnection());
        assertEquals(3L, load(NBDataLoader.GET_DOWNLOADS_COUNT));
        // WAIT delivers null after at least one second, timed around the whole load.
        long start = System.currentTimeMillis();
        assertNull(load(NBDataLoader.WAIT));
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
