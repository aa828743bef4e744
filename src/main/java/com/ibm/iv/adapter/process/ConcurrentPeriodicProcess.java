package com.ibm.iv.adapter.process;

/**
 * Runs a process on its own named thread from {@link #start()} until {@link #stop()}, which
 * interrupts that thread.
 */
public class ConcurrentPeriodicProcess {
	
	private final Runnable process;
	private final String threadName;
	private final boolean daemon;
	private Thread thread;
	
	public ConcurrentPeriodicProcess(final Runnable process, final String threadName, final boolean daemon) {
		this.process = process;
		this.threadName = threadName;
		this.daemon = daemon;
	}
	
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(process, threadName);
			thread.setDaemon(daemon);
			thread.start();
		}
	}
	
	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
