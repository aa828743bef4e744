package com.ibm.iv.adapter.process;

import java.util.concurrent.TimeUnit;

/**
 * Runs a process again and again on the current thread, waiting the period before each run, until
 * the thread is interrupted. When runImmediately is set, the first run does not wait.
 */
public class DelayedPeriodicProcess implements Runnable {
	
	private final Runnable process;
	private final boolean runImmediately;
	private final long period;
	private final TimeUnit periodUnit;
	
	public DelayedPeriodicProcess(final Runnable process, final boolean runImmediately,
			final long period, final TimeUnit periodUnit) {
		this.process = process;
		this.runImmediately = runImmediately;
		this.period = period;
		this.periodUnit = periodUnit;
	}
	
	@Override
	public void run() {
		boolean wait = !runImmediately;
		while (!Thread.currentThread().isInterrupted()) {
			if (wait) {
				try {
					periodUnit.sleep(period);
				} catch (final InterruptedException ex) {
					return;
				}
			}
			wait = true;
			process.run();
		}
	}
	
	@Override
	public String toString() {
		return "Every " + period + " " + periodUnit + ": " + process;
	}
}
