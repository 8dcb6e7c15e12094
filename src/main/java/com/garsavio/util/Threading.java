package com.garsavio.util;

public class Threading {

	public static class AsyncTask {

		/**
		 * Runs the task on a new daemon thread.
		 */
		public static void Run(Runnable task) {
			Thread t = new Thread(task);
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Sleeps; an interrupt ends the sleep early and is not propagated.
	 */
	public static void TrySleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}
}
