/*
 * Drives Main's options menu and the dialogs it opens as a user would. Each helper clicks, idles
 * the main looper so the dialog appears or its result lands, and then takes the latest dialog.
 * Added computers are saved to Computers.txt in the app's files folder, and the tests check that
 * file, what a later start reads back, and connecting and disconnecting against the
 * QuabedorServer. The filters screen is also checked: how it rejects bad numbers and how its
 * settings shape the group and download lists.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabedor.nbremote.Quabedor.Remote.Library.DownloadFileSet;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The menu of Main: add computer, connect, disconnect, about and filters. */
public class MenuTest extends AppHarness {

    private static AlertDialog menu(Main main, int item) {
        // Idling lets the menu action show its dialog first. An item that opens no dialog would
        // hand back whatever dialog came before.
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling after the press lets the button's listener, and anything it posts, run before the
        // test checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog tap(Main main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void addComputer(Main main, String address, String port, String password) {
        AlertDialog dialog = menu(main, R.id.menu_add_computer);
        // The name is the same for every computer, and only address, port and password vary.
        type(dialog, R.id.connect_name_bar, "stand-in");
        type(dialog, R.id.connect_address_bar, address);
        type(dialog, R.id.connect_port_bar, port);
        type(dialog, R.id.connect_password_bar, password);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private void connectToFirst(Main main) {
        AlertDialog dialog = menu(main, R.id.menu_connect);
        ListView list = (ListView) dialog.findViewById(R.id.computerList);
        // The adapter gives each radio button its row position as id.
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        // If no radio button was clicked, the adapter has no selection and Connect does nothing,
        // which the empty-list case relies on.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void addedComputerIsSavedAndReadBackAtTheNextStart() throws Exception {
        Main main = startMain(false);
        // Added computers are stored in this file in the app's files folder.
        File saved = new File(main.getFilesDir(), "Computers.txt");
        addComputer(main, "127.0.0.1", String.valueOf(server.port()), "pass-word");
        // Fields are joined by hyphens with a newline after each computer, and the read-back below
        // shows that a password containing a hyphen still comes back whole.
        assertEquals("stand-in-127.0.0.1-" + server.port() + "-pass-word\n",
                new String(java.nio.file.Files.readAllBytes(saved.toPath())));

        // The old Main is taken down and controller cleared, so teardown skips it and the file is
        // read by a fresh start.
        controller.pause().stop().destroy();
        controller = null;
        main = startMain(false);
        AlertDialog dialog = menu(main, R.id.menu_connect);
        ListView list = (ListView) dialog.findViewById(R.id.computerList);
        assertEquals(1, list.getAdapter().getCount());
        // Each item prints as name (address:port).
        assertEquals("stand-in (127.0.0.1:" + server.port() + ")", list.getAdapter().getItem(0).toString());
        assertEquals("pass-word", ((Computer) list.getAdapter().getItem(0)).getBundle().getString("password"));
    }

    @Test
    public void badAddressOrPortSavesNothing() throws Exception {
        Main main = startMain(false);
        // An address with three parts, one with a non-digit part and a non-numeric port are all
        // refused, and the file is never created.
        addComputer(main, "127.0.0", "4000", PASSWORD);
        addComputer(main, "127.0.0.x", "4000", PASSWORD);
        addComputer(main, "127.0.0.1", "port", PASSWORD);
        assertFalse(new File(main.getFilesDir(), "Computers.txt").exists());
    }

    @Test
    public void connectToSavedComputerFillsDrawerGroupsAndStatus() throws Exception {
        final Main main = startMain(false);
        // The placeholder row of an empty list connects nothing.
        connectToFirst(main);
        addComputer(main, "127.0.0.1", String.valueOf(server.port()), PASSWORD);
        connectToFirst(main);
        // The Connected toast comes first. The drawer's second group then fills with the server's
        // groups, and the status view shows the version after that.
        waitFor(() -> "Connected".equals(ShadowToast.getTextOfLatestToast()));
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        waitFor(() -> drawer.getExpandableListAdapter().getChildrenCount(1) == 5);
        // A group of groups is listed in the drawer with its member groups below it, each indented
        // as "  - name".
        assertTrue(((DashAdapter) drawer.getExpandableListAdapter()).getGroupArray().contains("  - alt.binaries.linux"));
        waitFor(() -> "Quabedor 4.1".equals(text(main, R.id.serverVersionText)));
    }

    @Test
    public void wrongPasswordFailsToConnect() throws Exception {
        Main main = startMain(false);
        // A wrong password is saved like any other, and only the connect attempt fails.
        addComputer(main, "127.0.0.1", String.valueOf(server.port()), "wrong");
        connectToFirst(main);
        waitFor(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.dcIsConnected());
    }

    @Test
    public void disconnectSendsQuitAndCloses() throws Exception {
        final Main main = connectedMain(false);
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        waitFor(() -> drawer.getExpandableListAdapter().getChildrenCount(1) == 5);
        // Away from Status, whose refresh would race the disconnect.
        shadowOf(main).clickMenuItem(R.id.menu_filters);
        shadowOf(main).clickMenuItem(R.id.menu_disconnect);
        // Both conditions are polled, since neither happens within the menu click itself.
        waitFor(() -> server.received().contains("QUIT"));
        waitFor(() -> !main.dcIsConnected());
    }

    @Test
    public void aboutShowsTheAboutDialog() throws Exception {
        AlertDialog dialog = menu(startMain(false), R.id.menu_about);
        assertTrue(dialog.isShowing());
        assertEquals("NBRemote", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        assertTrue(dialog.findViewById(R.id.imageView) != null);
    }

    @Test
    public void filtersKeepTheOldValueOnABadNumber() throws Exception {
        Main main = startMain(false);
        shadowOf(main).clickMenuItem(R.id.menu_filters);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh SettingData gives an age limit of 10 days.
        assertEquals("10 Days", text(main, R.id.filters_maxPostAgeText));

        AlertDialog dialog = tap(main, R.id.filters_maxPostAge);
        type(dialog, R.id.set_age_edit_text, "30");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("30 Days", text(main, R.id.filters_maxPostAgeText));

        dialog = tap(main, R.id.filters_maxPostAge);
        type(dialog, R.id.set_age_edit_text, "thirty");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Text that is not a number leaves both the shown value and SettingData at 30.
        assertEquals("30 Days", text(main, R.id.filters_maxPostAgeText));
        assertEquals(30, SettingData.filters.MAXIMUM_POST_AGE);

        dialog = tap(main, R.id.filters_minPostSize);
        // The size dialog reuses the age dialog's field. The neutral button reads megabytes, so
        // 1.5 gives 1.5 × 1,048,576 = 1,572,864 bytes.
        type(dialog, R.id.set_age_edit_text, "1.5");
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1572864, SettingData.filters.MINIMUM_POST_SIZE);

        dialog = tap(main, R.id.filters_filterProfile);
        shadowOf(dialog).clickOnItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rar Archives", text(main, R.id.filters_filterProfileText));

        // The toggle writes straight into SettingData.filters with no dialog, and filtering starts
        // enabled.
        main.findViewById(R.id.filters_enableToggle).performClick();
        assertFalse(SettingData.filters.FILTER_ENABLED);
    }

    @Test
    public void filtersSettingsFilterAndSortGroupsAndDownloads() throws Exception {
        final Main main = connectedMain(false);
        QuabedorClient client = client();
        // A second client marks a set old on the server before the app loads the group, so the app
        // sees that set as old.
        client.AddGroupFilter("alt.binaries.linux");
        client.LoadGroup(0, 10);
        client.MarkOld(1); // Debian, 629 MB

        shadowOf(main).clickMenuItem(R.id.menu_filters);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.filters_hideOldToggle).performClick();
        AlertDialog dialog = tap(main, R.id.filters_maxPostAge);
        type(dialog, R.id.set_age_edit_text, "100");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = tap(main, R.id.filters_maxPostSize);
        // On the positive button the value is in gigabytes, so 3 is the limit that leaves out
        // Slackware.
        type(dialog, R.id.set_age_edit_text, "3");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = tap(main, R.id.filters_sortColumn);
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.filters_sortAscendingToggle).performClick();

        // Linux holds Debian (old), Fedora (2.1 GB), Alpine (201 MB) and Slackware (4.3 GB).
        final ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.dashboard_drawer_items);
        waitFor(() -> drawer.getExpandableListAdapter().getChildrenCount(1) == 5);
        // The drawer row of the Linux group of groups is found by its "+ " label, because its
        // index depends on the data loaded.
        openItem(main, 1, ((DashAdapter) drawer.getExpandableListAdapter()).getGroupArray().indexOf("+ Linux"));
        // Hiding old sets drops Debian and the 3 GB limit drops Slackware, so two rows are left.
        waitFor(() -> rows(main, R.id.group_list) == 2);
        assertEquals("Alpine 3.20 standard \"alpine-3.20.iso.rar\"", row(main, R.id.group_list, 0));
        assertEquals("Fedora 40 workstation [01/40] \"Fedora-40.rar\"", row(main, R.id.group_list, 1));

        openItem(main, 0, 1);
        // The same sort settings also order the downloads list, which comes out in ascending
        // subject order.
        waitFor(() -> rows(main, R.id.downloads_list) == 3);
        ListView downloads = (ListView) main.findViewById(R.id.downloads_list);
        String[] subjects = new String[3];
        for (int i = 0; i < 3; i++) subjects[i] = ((DownloadFileSet) downloads.getAdapter().getItem(i)).Subject();
        assertArrayEquals(new String[] {"Audio book sampler \"sampler.mp3\"", "Linux Mint 22 \"linuxmint-22.rar\"",
                "Ubuntu 24.04 desktop \"ubuntu-24.04.rar\""}, subjects);
    }
}
