/*
 * Blocks the caller of startTimer for up to ms milliseconds by waiting on this object's monitor,
 * then calls onTimerEnd once, even after an interrupt.
 */
package com.quabedor.nbremote;

import android.util.Log;

public class PeriodicTimer {
	
	private long ms;
	private PeriodicTimerCallback listener;
	public PeriodicTimer(PeriodicTimerCallback newListener, long newMs){
		listener = newListener;
		ms = newMs;
	}
	
	public synchronized void startTimer(){
		try {
			wait(ms);
		} catch (InterruptedException e) {
			Log.d("PeriodicTimer", "timer interrupted");
		}
		listener.onTimerEnd();
		
	}
	
	public interface PeriodicTimerCallback{
		public void onTimerEnd();
	}
}
