/*
 * Checks the connect path built on ConnectionHandler and FragmentHandler. It covers the handler's
 * result strings for a good and a bad password, a full dialog, test and disconnect flow in which
 * the test completes the service bind by hand, and the landscape layout still offering all three
 * buttons. Each test uses the QuabedorServer started by AppHarness.
 */
package com.quabedor.nbremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.quabedor.nbremote.Quabedor.Remote.Library.AuthenticationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ConnectionHandler and FragmentHandler, the older start screen. */
public class ConnectionTest extends AppHarness {

    @Test
    public void connectionHandlerConnectsOrGivesTheCommException() throws Exception {
        String port = String.valueOf(server.port());
        // get() waits for the task and returns its result, a status string rather than a thrown
        // exception.
        assertEquals("Connected", new ConnectionHandler().execute("127.0.0.1", port, PASSWORD).get());
        String refused = new ConnectionHandler().execute("127.0.0.1", port, "wrong").get();
        // A refused login comes back as text that starts with the exception name and message, so
        // callers must inspect the string to tell failure from success.
        assertTrue(refused, refused.startsWith("CommException: Authentication Failure: Auth-"));
        // A digest that starts with zeros keeps them: the server compares all 32 digits.
        assertEquals("0093dd270e0b95a65d14aa9c55477150", AuthenticationHelper.GetAuthString(PASSWORD, "SALTSALTSALT0273"));
    }

    @Test
    public void fragmentHandlerConnectsWithTheDialogsDetailsTestsAndDisconnects() throws Exception {
        NBClientService service = bindService();
        // bindService() runs first so that FragmentHandler's bind has a binder to receive.
        FragmentHandler handler = Robolectric.buildActivity(FragmentHandler.class).setup().get();

        handler.findViewById(R.id.connect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.connect_address_bar)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.connect_port_bar)).setText(String.valueOf(server.port()));
        ((EditText) dialog.findViewById(R.id.connect_password_bar)).setText(PASSWORD);
        // With no list given, the dialog hands the typed details to FragmentHandler as its
        // connectDetailsListener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The system's part of the bind: onBind with the intent that bindService was given.
        service.onBind(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(handler.nbBound);
        // The stand-in answers STATUS only to an authenticated client.
        assertNotNull(service.nbGetStatus());

        handler.findViewById(R.id.test_connect_button).performClick();
        // The test button reports the connection state only through a toast.
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        handler.findViewById(R.id.test_disconnect_button).performClick();
        // QUIT reaching the server proves the disconnect was sent. The test button is pressed
        // again on every poll, because each toast shows the state only at the moment of the press.
        waitFor(() -> server.received().contains("QUIT"));
        waitFor(() -> {
            handler.findViewById(R.id.test_connect_button).performClick();
            return "Disconnected".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void fragmentHandlerShowsContentInLandscape() {
        // Set before building so that the landscape resources are used.
        RuntimeEnvironment.setQualifiers("land");
        FragmentHandler handler = Robolectric.buildActivity(FragmentHandler.class).setup().get();
        for (int id : new int[] {R.id.connect_button, R.id.test_connect_button, R.id.test_disconnect_button}) {
            assertNotNull(handler.findViewById(id));
        }
    }
}
