package com.quabedor.nbremote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Main activity. It holds the binding to NBClientService, which is made only after the connect
 * dialog returns details and is released in onStop.
 */
public class FragmentHandler extends FragmentActivity implements ConnectDialog.connectDetailsListener {
    /**
     * clientService is used only while this is true. It becomes true asynchronously in
     * onServiceConnected, not when bindService returns.
     */
    boolean nbBound = false;
    private NBClientService clientService;
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection nbConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to NBClientService, cast the IBinder and get the NBClientService instance
            NBClientService.nbBinder binder = (NBClientService.nbBinder) service;
            clientService = binder.getService();
            nbBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // clientService keeps its old reference, but the nbBound checks stop it being used.
            nbBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_start_port);

        if (findViewById(R.id.dashboardFragment) != null) { // Check for the fragment container layout in the activities hierarchy

            if (savedInstanceState == null) { // Only add the fragment on first creation, not when restoring state
                Content content;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Fragment added via code
                    content = new Content();
                    // The fragment receives the launching Intent's extras as its arguments.
                    content.setArguments(getIntent().getExtras());
                    // Add Fragment to Layout container
                    getSupportFragmentManager().beginTransaction().add(R.id.dashboardFragment, content).commit();
                } else {
                    // Fragment added via code
                    content = new Content();
                    content.setArguments(getIntent().getExtras());
                    // Add Fragment to Layout container
                    getSupportFragmentManager().beginTransaction().add(R.id.dashboardFragment, content).commit();
                }
            }
        }
    }


    @Override
    protected void onStop() {
        // Unbind from the nbService
        super.onStop();
        // nbBound is cleared so a later onStop does not unbind again, since unbindService on an
        // unbound connection throws IllegalArgumentException. After a stop, the user has to
        // connect again to rebind.
        if (nbBound) {
            unbindService(nbConnection);
            nbBound = false;
        }
    }

    /**
     * The View parameter fits the signature of a layout onClick handler; the view itself is
     * unused.
     */
    public void openConnectDialog(View view) {
        DialogFragment connectDialog = new ConnectDialog();
        connectDialog.show(getSupportFragmentManager(), "connectDialog");
    }

    /**
     * This does nothing until the service is bound; then it toasts the outcome.
     */
    public void testConnection(View view) {
        if (nbBound) {
            Toast.makeText(this, clientService.nbTestConnection() ? "Connected" : "Disconnected", Toast.LENGTH_SHORT).show();
        }
    }

    public void disconnect(View view) {
        if (nbBound) {
            clientService.nbDisconnect();
        }
    }

    // Receive connection details
    @Override
    public void onConnectDialogPositiveClick(final String address, final String password, final int port) {
        Toast.makeText(this, "Connecting to " + address + ":" + port + " with password " + password, Toast.LENGTH_SHORT).show();
        Intent serviceIntent = new Intent(this, NBClientService.class);
        serviceIntent.putExtra("EXTRA_ADDRESS", address);
        serviceIntent.putExtra("EXTRA_PASSWORD", password);
        serviceIntent.putExtra("EXTRA_PORT", port);
        Log.v("Client", "Service Bound");
        // BIND_AUTO_CREATE starts the service if it is not running. The connection details reach
        // it only through the Intent extras.
        bindService(serviceIntent, nbConnection, Context.BIND_AUTO_CREATE);
    }
}
