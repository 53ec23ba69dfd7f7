/*
 * Starts two copier threads, one for the process's output and one for its errors, both writing to
 * one PrintStream. rtwait lets a caller block until both have finished.
 */
package us.ixtaro.scripting;

import java.io.PrintStream;

class OutWaiter {
	/**
	 * Decremented by each finished thread. Waiters are woken when it reaches zero.
	 */
	int incomplete = 2;
	
	OutWaiter(Process proc, PrintStream out) {
		    new OutThread(this, proc.getInputStream(), "OutThread", out).start();
		    new OutThread(this, proc.getErrorStream(), "ErrThread", out).start();
	}
	
    synchronized void postComplete()  {
        incomplete--;

        if (incomplete==0) {
            notifyAll();
          }
       }

    /**
     * Returns at once if both threads have already finished, because the count is read under the
     * same lock that postComplete uses.
     */
    public synchronized void rtwait() throws InterruptedException {
        if (incomplete>0)
        	super.wait();
    }
}
