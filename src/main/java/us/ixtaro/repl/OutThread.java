/*
 * Copies a child process stream to a PrintStream in 256-byte chunks until read returns -1. It then
 * reports to its OutWaiter, and it does so even after a read error.
 */
package us.ixtaro.repl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

class OutThread extends Thread {
	OutWaiter waiter;
	InputStream is;
	PrintStream out;
	
	OutThread(OutWaiter waiter, InputStream is, String name, PrintStream out) {
		this.waiter = waiter;
		this.is = is;
		this.out = out;
		setName(name);
	}
	
	@Override
	public void run() {
		int outlen;
		byte[] buffer = new byte[256];
		
		try {
			outlen = is.read(buffer, 0, buffer.length);
			while(outlen > -1) {
				// Writes only the outlen bytes just read, so a short read never repeats stale
				// buffer contents.
				out.write(buffer, 0, outlen);
				outlen = is.read(buffer, 0, buffer.length);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		waiter.postComplete();
	}
}
