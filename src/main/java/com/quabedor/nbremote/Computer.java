package com.quabedor.nbremote;

import android.os.Bundle;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class stores information about a given Quabedor Server, along with a provided name for the server.
 *
 */
public class Computer {
	private String address;
	private String password;
	private int port;
	
	private String name;
	
	/**
	 * Primary Constructor for Computer
	 * @param name The user provided name for this specific Quabedor Server.
	 * @param address The IP address of the Quabedor Server.
	 * @param port The port used by the specific Quabedor Server.
	 * @param password The plaintext password for the Quabedor Server.
	 */
	public Computer(String name, String address, int port, String password) {
		this.name = name;
		this.address = address;
		this.password = password;
		this.port = port;
	}
	
	/**
	 * Secondary constructor, allows given a stored <code>String</code> to create a proper <code>Computer</code>.
	 * @param storeString The string that was outputted by the {@link #store()} method.
	 */
	public Computer(String storeString) {
		// Splits the format written by store(). The address is four dotted parts and the port is
		// digits, so a "-" inside the name or the password stays in its field.
		Matcher matcher = Pattern.compile("(.*?)-([^-]*\\.[^-]*\\.[^-]*\\.[^-]*)-([0-9]+)-(.*)", Pattern.DOTALL).matcher(storeString);
		String[] params = matcher.matches() ? new String[] {matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4)}
				: storeString.split("-");
		// A bad part count is only logged. Construction continues, so fewer than four parts throws
		// on the indexing below, and a non-numeric port throws NumberFormatException.
		if(params.length != 4) {
			Log.d("Computer", "invalid string");
		}
		
		this.name = params[0];
		this.address = params[1];
		this.port = Integer.valueOf(params[2]);
		this.password = params[3];
	}
	
	/**
	 * Returns a bundle containing the important information about this Computer.
	 * @return Returns a bundle containing the address, password, and port number for this Computer.
	 */
	public Bundle getBundle() {
		// The name is left out; only the connection details go into the bundle.
		Bundle bundle = new Bundle();
		
		bundle.putString("address", address);
		bundle.putString("password", password);
		bundle.putInt("port", port);
		
		return bundle;
	}
	
	/**
	 * Generates a formatted <code>String</code> to show in the UI to differentiate between several
	 * computers.
	 */
	@Override
	public String toString() {
		return name + " (" + address + ":" + port + ")";
	}
	
	/**
	 * Returns a <code>String</code> that is intended to be stored, which later can
	 * be parsed to recreate the exact same Computer.
	 * @return Returns a <code>String</code> that is intended to be stored, which
	 * can be parsed to recreate the same Computer.
	 */
	public String store() {
		return name + "-" + address + "-" + port + "-" + password;
	}
}
