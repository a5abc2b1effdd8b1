package com.quabedor.nbremote;

import android.os.AsyncTask;

import com.quabedor.nbremote.Quabedor.Remote.Library.CommunicationException;
import com.quabedor.nbremote.Quabedor.Remote.Library.QuabedorClient;

import java.io.IOException;

/**
 * Subclass of an {@link AsyncTask} that is used to handle the
 * network communication between the Client and the QuabedorServer.
 *
 */
public class ConnectionHandler extends AsyncTask<String, Void, String> {
	/**
	 * Attempts to connect to the server.
	 * Returns a string depending on whether it is successful or not.
	 */
	@Override
	protected String doInBackground(String... args) {
		// Arguments are positional: address, port as a decimal string, password. A non-numeric
		// port throws NumberFormatException before any connection attempt.
		String address = args[0];
		int port = Integer.parseInt(args[1]);
		String pwd = args[2];
		
		QuabedorClient nbClient = new QuabedorClient(address, port, pwd);

		// This value is returned when Connect throws IOException, because that catch leaves result
		// unchanged.
		String result = "IOException";
		
		try {
			result = (nbClient.Connect() ? "Connected" : "Not Connected");
		} catch (CommunicationException e) {
			result = "CommException: " + e.toString();
		} catch (IOException e) {}
		
		return result;
	}
}
