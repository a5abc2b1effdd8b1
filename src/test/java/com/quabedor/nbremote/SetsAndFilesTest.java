/*
 * Drives the group, internet search, Quabedor files and local files screens of the connected app
 * and checks the server side through a second client, the server's log of received command lines
 * and the folder it serves files from. Each test writes its own fixtures first (files in that
 * folder, an NZB in the app's download path, the sort setting), then calls connectedMain, opens a
 * screen, waits for its list, opens a set's details and presses its buttons. Transfers are judged
 * by the notification text and by comparing the bytes on both ends.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Groups, internet search, Quabedor files and local files against the stand-in. */
public class SetsAndFilesTest extends AppHarness {

    /**
     * Counts lines that start with the prefix, so "GROUP LOAD" also matches "GROUP LOAD 0 10".
     */
    private static int count(java.util.List<String> lines, String line) {
        int n = 0;
        for (String l : lines) if (l.startsWith(line)) n++;
        return n;
    }

    /**
     * Text of the notification with id 0 as Robolectric's NotificationManager shadow recorded it,
     * or null while none has been posted.
     */
    private static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(0);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void groupOfGroupsListsItsSetsAndASetIsMarkedOldAndDownloaded() throws Exception {
        final Main main = connectedMain(false);
        final android.widget.ExpandableListView drawer =
                (android.widget.ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        // Group 1 of the drawer must have its five children from the server before "+ Linux" is
        // looked up by its index in the group array.
        waitFor(() -> drawer.getExpandableListAdapter().getChildrenCount(1) == 5);
        openItem(main, 1, ((DashAdapter) drawer.getExpandableListAdapter()).getGroupArray().indexOf("+ Linux"));
        // The default filters keep sets of up to 1 GB, sorted by subject, descending.
        waitFor(() -> "Number of sets: 2".equals(text(main, R.id.group_sets_text)) && rows(main, R.id.group_list) == 2);
        assertEquals("Linux", text(main, R.id.group_name));
        assertEquals("Debian 12.5 netinst iso [1/12] \"debian-12.5.0-amd64-netinst.rar\"", row(main, R.id.group_list, 0));

        tapRow(main, R.id.group_list, 0);
        // The server sends files and pars as separate fields of LOADED LIST, so this comma form is
        // put together by the app.
        assertEquals("[12 files, 3 pars]", text(main, R.id.detailsStatusText));
        // Posted thirty hours ago.
        android.text.format.Time posted = new android.text.format.Time();
        posted.set(System.currentTimeMillis() - 30 * 3600 * 1000L);
        // Only the day-of-year and hour prefix is compared, leaving out the minutes.
        assertTrue(text(main, R.id.detailsDateText).startsWith(posted.yearDay + "d:" + posted.hour + "h:"));
        main.findViewById(R.id.detailsMarkOld).performClick();
        QuabedorClient client = client();
        // MARKOLD 1 sets the old flag on the first loaded set in the server's memory.
        waitFor(() -> server.received().contains("FILTER MARKOLD 1"));
        // Filters and the loaded list live in the server, not in a connection, so this client
        // reuses the group filter the app chose; hiding old sets cuts a reload from two sets to
        // one.
        client.HideOld(true);
        assertEquals(1, client.LoadGroup(0, 10));
        // Reloading with old sets shown puts both sets back into the server's loaded list, so its
        // positions again match the app's rows when Download is pressed.
        client.HideOld(false);
        client.LoadGroup(0, 10);

        // Counted before the download; the later check proves the download did not reload the
        // group.
        int loads = count(server.received(), "GROUP LOAD");
        main.findViewById(R.id.detailsDownloadBtn).performClick();
        waitFor(() -> client.GetDownloadsCount() == 4);
        waitFor(() -> rows(main, R.id.group_list) == 2);
        assertEquals(loads, count(server.received(), "GROUP LOAD"));
        assertEquals("Debian 12.5 netinst iso [1/12] \"debian-12.5.0-amd64-netinst.rar\"",
                client.GetDownloadsList(4, 4).iterator().next().Subject());
    }

    @Test
    public void internetSearchResultsComeBackAfterASetsDetails() throws Exception {
        // Found: Debian and Alpine, sorted by the Filters screen's column (subject), ascending.
        SettingData.filters.SORT_ASCENDING = true;
        final Main main = connectedMain(false);
        openItem(main, 2, 0);
        EditText bar = (EditText) main.findViewById(R.id.search_search_bar);
        bar.setText("iso");
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "Number of sets: 2".equals(text(main, R.id.search_sets_text)) && rows(main, R.id.search_list) == 2);
        assertEquals("Searching for: iso", text(main, R.id.search_term));
        assertEquals("Alpine 3.20 standard \"alpine-3.20.iso.rar\"", row(main, R.id.search_list, 0));

        tapRow(main, R.id.search_list, 0);
        assertEquals("Alpine 3.20 standard \"alpine-3.20.iso.rar\"", text(main, R.id.detailsFileName));
        main.findViewById(R.id.detailsDownloadBtn).performClick();
        QuabedorClient client = client();
        waitFor(() -> client.GetDownloadsCount() == 4 && main.findViewById(R.id.search_list) != null);
        assertEquals("Alpine 3.20 standard \"alpine-3.20.iso.rar\"", client.GetDownloadsList(4, 4).iterator().next().Subject());
        waitFor(() -> rows(main, R.id.search_list) == 2);
        assertEquals("Alpine 3.20 standard \"alpine-3.20.iso.rar\"", row(main, R.id.search_list, 0));
    }

    @Test
    public void quabedorFileIsDownloadedAndAnOutsideNameIsRefused() throws Exception {
        // A fixed seed gives the same 150000 bytes on every run.
        byte[] bytes = new byte[150000];
        new Random(7).nextBytes(bytes);
        Files.write(files.resolve("report.nzb"), bytes);
        // A regular file whose name, read with a backslash as separator, leads one folder up from
        // sub; the end of the test checks that nothing named sub appears beside the download
        // folder.
        Files.write(files.resolve("sub\\.."), bytes);
        SettingData.system.DOWNLOAD_PATH.getParentFile().mkdirs();

        final Main main = connectedMain(false);
        openItem(main, 3, 0);
        waitFor(() -> "Number of files: 2".equals(text(main, R.id.nbFiles_setsText)) && rows(main, R.id.file_list) == 2);
        // The server lists each file as its data file's files root, a backslash and the file name;
        // the files are sorted by name, so report.nzb comes first.
        assertEquals("C:\\Quabedor\\Files\\report.nzb", row(main, R.id.file_list, 0));

        tapRow(main, R.id.file_list, 0);
        main.findViewById(R.id.detailsDownloadBtn).performClick();
        final File saved = new File(SettingData.system.DOWNLOAD_PATH, "report.nzb");
        waitFor(() -> "Download complete".equals(notificationText()));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // The service still answers once the transfer has ended.
        assertEquals(3L, (long) Executors.newSingleThreadExecutor()
                .submit(() -> main.clientService.nbGetDownloadsCount()).get(10, TimeUnit.SECONDS));

        main.onBackPressed();
        // The item check makes sure row 1 holds a file before it is tapped.
        waitFor(() -> rows(main, R.id.file_list) == 2 && ((android.widget.ListView) main.findViewById(R.id.file_list)).getAdapter().getItem(1) != null);
        tapRow(main, R.id.file_list, 1);
        main.findViewById(R.id.detailsDownloadBtn).performClick();
        waitFor(() -> "Download Failed".equals(notificationText()));
        assertTrue(!new File(SettingData.system.DOWNLOAD_PATH.getParentFile(), "sub").exists());
    }

    @Test
    public void localFileIsUploadedToTheServer() throws Exception {
        SettingData.system.DOWNLOAD_PATH.mkdirs();
        byte[] nzb = "<nzb><file subject=\"local\"/></nzb>".getBytes("UTF-8");
        Files.write(new File(SettingData.system.DOWNLOAD_PATH, "local.nzb").toPath(), nzb);

        final Main main = connectedMain(false);
        // No wait here: the local list comes from the device's disk and is expected on screen at
        // once.
        openItem(main, 3, 1);
        assertEquals("Number of files: 1", text(main, R.id.nbFiles_setsText));
        assertEquals("local.nzb", row(main, R.id.file_list, 0));
        // Tapping a local file uploads it straight away; the server saves it under the last part
        // of its name and appends a download with that name as subject, the fourth.
        tapRow(main, R.id.file_list, 0);
        QuabedorClient client = client();
        waitFor(() -> client.GetDownloadsCount() == 4);
        assertEquals("local.nzb", client.GetDownloadsList(4, 4).iterator().next().Subject());
        assertArrayEquals(nzb, Files.readAllBytes(files.resolve("local.nzb")));
    }
}
