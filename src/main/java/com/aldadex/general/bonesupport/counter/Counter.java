package com.aldadex.general.bonesupport.counter;

import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.helper.LogHelper;

import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;

/**
 * Drives the Monitor: once a second it advances the monitor by one second until stopThread is
 * called. On start the monitor is first set to the seconds passed since the stored start date, so
 * a timer restored after an app restart continues where it is.
 */
public class Counter extends Thread {

	private static final String TAG = "Counter";

	private Monitor monitor;
	private volatile boolean running;

	public Counter(Monitor monitor) {
		this.monitor = monitor;
		this.running = true;
	}

	@Override
	public void run() {
		LocalDateTime startDate = monitor.getStartDate();
		int elapsed = Seconds.secondsBetween(startDate, new LocalDateTime()).getSeconds();
		LogHelper.debug(TAG, "run, startDate: " + startDate + ", elapsed: " + elapsed);
		monitor.setCurrentTimeSeconds(Math.max(0, elapsed));

		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogHelper.debug(TAG, "run, interrupted");
			}

			if (running)
				monitor.increaseCount();
		}
	}

	public void stopThread() {
		running = false;
		// Wakes the thread from its sleep so it ends at once.
		interrupt();
	}
}
