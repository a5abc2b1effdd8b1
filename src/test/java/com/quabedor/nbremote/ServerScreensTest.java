/*
 * Drives the connected app's Status, Downloads, download details and wish list screens, then
 * checks both what they show and what the QuabedorServer instance records, reading and changing
 * its state through a second client from client(). Each test opens a screen with openItem and
 * polls with waitFor until the screen's asynchronous refresh has caught up, because replies reach
 * the views later than the clicks that cause them. Two tests use restartServer so that a refresh
 * fails, then change the server's data behind the app's back and reconnect, checking that the
 * counts are fetched again rather than kept from before.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quabedor.QuabedorServer;

/** Status, Downloads, download details and the wish list against the stand-in. */
public class ServerScreensTest extends AppHarness {

    /**
     * First set of a one-item range, positions id to id; QuabedorServer numbers download positions
     * from 1, so download(client, 2) asks for "DOWNLOADS LIST 2 2".
     */
    private static DownloadFileSet download(QuabedorClient client, int id) throws Exception {
        return client.GetDownloadsList(id, id).iterator().next();
    }

    /**
     * Resource id of the drawable the view's background was inflated from, read through
     * Robolectric's shadow; this is how the tests tell the pause and resume icons of a toggle
     * apart.
     */
    private static int icon(Main main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Closes the stand-in until a screen's refresh has failed, then starts it again on its port. */
    private void restartServer() throws Exception {
        // The port is kept so the new server listens where the app's saved connection and
        // reconnect both point.
        int port = server.port();
        // close shuts the listening socket and every open client socket, so the app's next request
        // on its old connection fails.
        server.close();
        long closed = System.currentTimeMillis();
        // The condition only measures elapsed time, so this is a plain pause of just over 2.5
        // seconds in which the app meets a closed port.
        waitFor(() -> System.currentTimeMillis() - closed > 2500);
        // The new server reads the same data file again and never wrote it back, so pauses,
        // deletions and moves made before the restart are gone: Downloads starts again at three
        // sets.
        server = new QuabedorServer(port, tmp.getRoot().toPath().resolve("server-data.txt"), files);
    }

    /**
     * Connects as if the user had confirmed the connect dialog, with the current port and the
     * harness password.
     */
    private void reconnect(Main main) {
        main.onConnectDialogPositiveClick(new Computer("stand-in", "127.0.0.1", server.port(), PASSWORD));
    }

    @Test
    public void statusShowsTheServerAndItsTogglesSetIt() throws Exception {
        final Main main = connectedMain(false);
        QuabedorClient client = client();
        // Read once, before any toggle is clicked: the server reports Speed as 0 while paused, so
        // the speed check must come before the pause click; Queued is the sum of size minus done
        // over all downloads.
        QuabedorStatus status = client.GetStatus();
        // Waiting on the queue size alone assumes the same refresh fills the other labels, which
        // are then checked without waiting.
        waitFor(() -> SizeConvert.convertBytes(status.QueuedFileSize()).equals(text(main, R.id.queueSize)));
        assertEquals(SizeConvert.convertBytes(status.Speed()) + "ps", text(main, R.id.downloadSpeed));
        assertEquals(SizeConvert.convertBytes(status.DownloadFolderFreeSpace()), text(main, R.id.downloadFolder));
        assertEquals(SizeConvert.convertBytes(status.DataFolderFreeSpace()), text(main, R.id.dataFolder));
        // The server sends its version only in the greeting line, taken from the version line of
        // its data file.
        assertEquals("Quabedor 4.1", text(main, R.id.serverVersionText));

        main.findViewById(R.id.bwlToggle).performClick();
        // Polls until the server's limiter reads on, which also relies on it starting off in the
        // data file; the pause toggle is checked the same way below.
        waitFor(() -> client.GetBandwidthLimiterState());
        main.findViewById(R.id.pauseToggle).performClick();
        waitFor(() -> client.GetPausedState());

        // Set from elsewhere: the next refresh shows what the server reports.
        client.SetBandwidthLimiterState(false);
        final ToggleButton bwl = (ToggleButton) main.findViewById(R.id.bwlToggle);
        // The toggle follows what the server reports on the next refresh instead of keeping the
        // last click, while pause, left untouched from outside, stays checked.
        waitFor(() -> !bwl.isChecked());
        assertTrue(((ToggleButton) main.findViewById(R.id.pauseToggle)).isChecked());
    }

    @Test
    public void downloadPausedFromItsRowIsResumedFromItsDetails() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 1);
        // Both the heading and the row count must agree, since the data file holds three
        // downloads.
        waitFor(() -> "Number of Sets: 3".equals(text(main, R.id.downloadsSetText)) && rows(main, R.id.downloads_list) == 3);
        ListView list = (ListView) main.findViewById(R.id.downloads_list);
        // Row 0 is built through the adapter rather than found on screen, so the click reaches the
        // listener the adapter attaches to its row button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_download_button).performClick();
        QuabedorClient client = client();
        waitFor(() -> download(client, 1).IsPaused());

        // Waits for the list's own item to read paused, so the details opened from it start in the
        // paused state and its toggle resumes.
        waitFor(() -> ((DownloadFileSet) ((ListView) main.findViewById(R.id.downloads_list)).getAdapter().getItem(0)).IsPaused());
        tapRow(main, R.id.downloads_list, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DownloadDetails);
        main.findViewById(R.id.detailsPauseButton).performClick();
        waitFor(() -> !download(client, 1).IsPaused());
    }

    @Test
    public void downloadDetailsShowTheSetAndDeleteRemovesIt() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 1);
        // The item check makes sure row 0 already holds a set and not an empty slot before a row
        // is tapped.
        waitFor(() -> rows(main, R.id.downloads_list) == 3 && ((ListView) main.findViewById(R.id.downloads_list)).getAdapter().getItem(0) != null);
        tapRow(main, R.id.downloads_list, 1);
        // A running download starts with its toggle on and the pause icon; tapping it pauses the
        // download and shows the resume icon.
        assertTrue(((ToggleButton) main.findViewById(R.id.detailsPauseButton)).isChecked());
        assertEquals(R.drawable.ic_pause, icon(main, R.id.detailsPauseButton));
        waitFor(() -> "Linux Mint 22 \"linuxmint-22.rar\"".equals(text(main, R.id.detailsFileName)));
        // The server builds this line from done over size: with done equal to size, got is 30 *
        // 2952790016 / 2952790016 = 30 and left is 0, so DL, In and P are all 0.
        assertEquals("[30 files 3 pars] D:30 DL:0 In:0 P:0 R:0", text(main, R.id.detailsStatusText));
        // Done and size are both 2952790016 bytes, exactly 2.75 GiB, so the bar reads 100.
        assertEquals(SizeConvert.convertBytes(2952790016L) + "/" + SizeConvert.convertBytes(2952790016L),
                text(main, R.id.detailsSizeText));
        assertEquals(100, ((android.widget.ProgressBar) main.findViewById(R.id.detailsProgressBar)).getProgress());

        main.findViewById(R.id.detailsPauseButton).performClick();
        // Checked straight after the click with no wait: the icon changes at once, before the
        // server has confirmed the pause.
        assertEquals(R.drawable.ic_resume, icon(main, R.id.detailsPauseButton));
        QuabedorClient client = client();
        waitFor(() -> download(client, 2).IsPaused());

        main.findViewById(R.id.download_details_delete).performClick();
        // Idling the main looper lets the confirm dialog show before it is fetched as the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> client.GetDownloadsCount() == 2);
        waitFor(() -> main.findViewById(R.id.downloads_list) != null);
        // With set 2 deleted, the former third set moves up to position 2, while position 1 is
        // still the Ubuntu set.
        assertFalse(download(client, 2).Subject().startsWith("Linux Mint"));
        assertTrue(download(client, 1).Subject().startsWith("Ubuntu"));
    }

    @Test
    public void downloadsCountAgainAfterAFailedCountAndReconnect() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 1);
        waitFor(() -> "Number of Sets: 3".equals(text(main, R.id.downloadsSetText)));
        restartServer();
        // Made through a fresh client on the restarted server, so the app's last count of 3 is
        // stale until it asks again.
        client().DeleteDownload(1);
        // Status, replaced by Downloads, hears nothing of this connect.
        reconnect(main);
        // Passes only if the screen counts again after the reconnect: 3 minus the deleted set
        // gives 2.
        waitFor(() -> "Number of Sets: 2".equals(text(main, R.id.downloadsSetText)) && rows(main, R.id.downloads_list) == 2);
    }

    @Test
    public void wishSentToTheDownloads() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 2);
        waitFor(() -> "Number of sets: 2".equals(text(main, R.id.wish_setsText)) && rows(main, R.id.wish_list) == 2);
        // Rows show the subject with its file name in quotes, as the server lists it; row 1 is the
        // second wish.
        assertEquals("Arch Linux 2024.06 \"archlinux.rar\"", row(main, R.id.wish_list, 1));

        tapRow(main, R.id.wish_list, 1);
        waitFor(() -> "Arch Linux 2024.06 \"archlinux.rar\"".equals(text(main, R.id.detailsFileName)));
        // The bracketed part is the last field of the server's WISH LIST line, built from the
        // set's files and pars.
        assertEquals("[12 files 2 pars]", text(main, R.id.detailsStatusText));
        main.findViewById(R.id.detailsDownloadBtn).performClick();
        QuabedorClient client = client();
        // WISH DOWNLOAD moves the wish to the end of the downloads, so wishes go from 2 to 1 and
        // downloads from 3 to 4, leaving the set at position 4.
        waitFor(() -> client.GetWishCount() == 1 && client.GetDownloadsCount() == 4);
        assertEquals("Arch Linux 2024.06 \"archlinux.rar\"", download(client, 4).Subject());
        waitFor(() -> main.findViewById(R.id.wish_list) != null);
    }

    @Test
    public void wishListCountsAgainAfterAFailedCountAndReconnect() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 2);
        waitFor(() -> "Number of sets: 2".equals(text(main, R.id.wish_setsText)));
        restartServer();
        client().DownloadFromWish(1);
        reconnect(main);
        // Passes only if the wish list counts again after the reconnect: 2 minus the sent wish
        // gives 1.
        waitFor(() -> "Number of sets: 1".equals(text(main, R.id.wish_setsText)) && rows(main, R.id.wish_list) == 1);
    }

    @Test
    public void wishDetailsGoBackToTheListWhenTheSetIsGoneOrTheAppWasAway() throws Exception {
        final Main main = connectedMain(false);
        openItem(main, 0, 2);
        waitFor(() -> rows(main, R.id.wish_list) == 2);
        tapRow(main, R.id.wish_list, 1);
        waitFor(() -> "Arch Linux 2024.06 \"archlinux.rar\"".equals(text(main, R.id.detailsFileName)));
        // Sent to the downloads from elsewhere: the refresh finds one set fewer.
        client().DownloadFromWish(2);
        final String openSuse = "openSUSE Leap 15.6 \"leap-15.6.rar\"";
        // The details screen has been replaced by the list, whose only row is now the openSUSE
        // set.
        waitFor(() -> rows(main, R.id.wish_list) == 1 && openSuse.equals(row(main, R.id.wish_list, 0)));

        tapRow(main, R.id.wish_list, 0);
        // Compares the exact class, so a subclass or another details screen would fail here.
        assertEquals(WishListDetails.class, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        // Sending the activity through pause, stop, start and resume must again land on the list
        // with the same single row.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> rows(main, R.id.wish_list) == 1 && openSuse.equals(row(main, R.id.wish_list, 0)));
    }
}
