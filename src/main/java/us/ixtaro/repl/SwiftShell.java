/*
 * Launches a "swift" process and, inside the constructor, relays keyboard lines to its input.
 * Meanwhile an OutWaiter's two threads copy the process's output and errors to System.out. The
 * constructor returns only when keyboard input ends or ":ex" is typed, after destroying the
 * process.
 */
package us.ixtaro.repl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

class SwiftShell  {
	private String[] procArgs = {"swift",
			"-Djava.awt.headless=true",
			"us.ixtaro.repl.SwiftProcess"};
			
	private Process proc = null;
	private OutWaiter waiter = null;
	private PrintStream procout;
	
	public void main(String... args) {
	}
	
	SwiftShell() {
		
		try {
			proc = new ProcessBuilder(procArgs).start();
			
			waiter = new OutWaiter(proc, System.out);
			
			
			BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
			procout = new PrintStream(proc.getOutputStream());
			String line;
			while(true) {
				line = kb.readLine();
				// End of keyboard input is handled the same way as ":ex".
				if (line == null || line.equals(":ex")) {
					proc.destroy();
					return;
				}
				procout.println(line);
				// Flushing pushes each line to the process at once instead of leaving it in a
				// buffer.
				proc.getOutputStream().flush();
			}
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
	
	public static void eval(String s) {
	}
}
