package us.ixtaro.scripting;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Copies one process stream to out until end of stream, then reports completion to its waiter.
 */
class RxOutThread extends Thread {
	
	RxOutWaiter waiter;
	InputStream is;
	PrintStream out;

	/** create a thread that copies an InputStream to a PrintStream
	 *  
	 * @param waiter the waiter associated with this RxOutThread
	 * @param is the InputStream (from a Process)
	 * @param name the Name associated with the RxOutThread
	 * @param out the PrintStream to print the InputStream data to
	 * 
	 */
	
	RxOutThread( RxOutWaiter waiter, InputStream is, String name, PrintStream out ) {
		this.waiter = waiter;
		this.is = is;
		this.out = out;
		
		setName(name);
	}
	
	@Override
	public void run() {
		byte buffer[] = new byte[256];
		try {
			// read returns -1 only at end of stream, which ends the copy.
			int outlen=is.read(buffer,0,buffer.length);
			while ( outlen > -1 ) {				
				out.write(buffer,0,outlen);
				outlen=is.read(buffer,0,buffer.length);
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		// This is reached after end of stream and after an I/O error alike, so rtwait is released
		// in either case.
		waiter.postComplete();
	}
	
}
