package org.cmdline;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies what a CommandProcess gives to its output stream until the process
 * is complete; waits on the process while nothing is available.
 */
public class CommandOutputThread extends Thread {
	private CommandProcess process;

	public CommandOutputThread(CommandProcess process) {
		this.process=process;
		setName("[Command Output]");
		setDaemon(true);
		start();
	}

	public void run() {
		OutputStream os=process.getOutputStream();
		try {
			while(true) {
				synchronized(process) {
					while(process.available()==0) {
						if(process.isComplete()) {
							return;
						}
						process.wait();
					}
				}
				int c;
				while(process.available()>0 && (c=process.read())!=-1) {
					os.write(c);
				}
				os.flush();
			}
		}catch(IOException ioex) {
			ioex.printStackTrace();
		}catch(InterruptedException iex) {
		}
	}
}
