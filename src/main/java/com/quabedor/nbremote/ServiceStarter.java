/*
 * Starts the given service intent through the given Main activity when run.
 */
package com.quabedor.nbremote;

import android.content.Intent;

class ServiceStarter implements Runnable {
	final Main main;
	final Intent intent;
	ServiceStarter(Main main, Intent intent) {
		this.main = main;
		this.intent = intent;
	}
	public void run() {
		main.startService(intent);
	}
}
