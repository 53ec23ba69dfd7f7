package org.cmdline.psuedoGestalt;

import java.io.InputStream;
import java.io.PrintStream;

import org.cmdline.CommandParser;

/**
 * Runs a command line with the given output and error streams
 * (stdin: the calling thread's).
 */
public class CommandShell
{
	private final GestaltInvoker invoker = new GestaltInvoker();

	/**
	 * Parses the line and runs its commands in order; with sync, returns when they are done.
	 */
	public void command(String line, boolean sync, PrintStream out, PrintStream err) {
		InputStream in = GestaltInvoker.getIn();
		PrintStream callerOut = GestaltInvoker.getOut();
		PrintStream callerErr = GestaltInvoker.getErr();
		Runner[] runs;

		// the parser's messages go to this command's err
		GestaltInvoker.bind(in, out, err);
		try {
			runs = new CommandParser().parse(line);
		}
		finally {
			GestaltInvoker.bind(in, callerOut, callerErr);
		}

		if (runs == null)
			return;

		for (int i = 0; i < runs.length; i++) {
			if (runs[i] == null)
				continue;
			runs[i].setIn(in);
			runs[i].setOut(out);
			runs[i].setErr(err);
			if (! sync)
				runs[i].setAsync(true);
			runs[i].setInvoker(invoker);
			invoker.exec(runs[i]);
		}
	}
}
