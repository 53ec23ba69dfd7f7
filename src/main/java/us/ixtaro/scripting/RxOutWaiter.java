package us.ixtaro.scripting;

import java.io.PrintStream;

/**
 * Counts down from 2, once per stream thread. Both threads write to the same PrintStream, so their
 * output can interleave.
 */
class RxOutWaiter {

	// syncs stdout and stderr back to client

	int incomplete = 2;

	/**
	 * create threads to copy the InputStream and ErrorStream from a
	 * process & print the Streams to a PrintStream, until EOF.
	 * 
	 * @param proc
	 *            a Process we can getErrorStream() and getInputStream() from
	 * @param out
	 *            a PrintStream - out parameter to write to
	 */
	RxOutWaiter(Process proc, PrintStream out) {
		new RxOutThread(this, proc.getInputStream(), "RxOutThread", out).start(); // stdout
		new RxOutThread(this, proc.getErrorStream(), "RxErrThread", out).start(); // stderr
	}

	/**
	 * causes release from rtwait when the complete byte stream is copied
	 * 
	 */
	synchronized void postComplete() {
		// This is synchronized with rtwait, so the decrement and the wake-up are seen together.
		incomplete--;
		if (incomplete == 0) {
			notifyAll();
		}
	}

	/**
	 * wait to proceed until the complete byte stream is copied
	 * 
	 */
	public synchronized void rtwait() throws InterruptedException {
		// If both threads have already finished, rtwait returns at once.
		if (incomplete > 0) {
			super.wait();
		}
	}
}
