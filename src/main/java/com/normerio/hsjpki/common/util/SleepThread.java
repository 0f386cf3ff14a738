/*
 * Thread that only sleeps for its given milliseconds and then ends; an interrupt just ends it
 * early.
 */
package com.normerio.hsjpki.common.util;

public class SleepThread extends Thread {
	private int delay = 0;

	public SleepThread( int delay ) {
		this.delay = delay;
	}

	@Override
	public final void run() {
		try {
			sleep(delay);
		}
		catch (InterruptedException exc) {
		}
	}
}
