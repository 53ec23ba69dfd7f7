package org.cmdline.exec;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Runs a program as a process, copying its output to System.out and
 * System.err so the shell's routing captures them. Its stdin is closed:
 * the programs run here read none.
 * Also the "exec" command: exec program [args]
 */
public class RuntimeExecutable implements ExecutableInterface
{
	private String program;

	public RuntimeExecutable(String program) {
		this.program = program;
	}

	public void exec(String[] args) {
		// The program becomes cmd[0] and the arguments follow unchanged; no shell parses them.
		String[] cmd = new String[args.length + 1];
		cmd[0] = program;
		System.arraycopy(args, 0, cmd, 1, args.length);

		Process proc = null;
		try {
			proc = new ProcessBuilder(cmd).start();
		}
		catch(IOException ioex) {
			System.err.println(program + ": " + ioex.getMessage());
			return;
		}

		final Process p = proc;
		// Each pipe is drained on its own thread. A process blocks once a pipe fills, so reading
		// one pipe while it writes the other could hang.
		Thread errcopy = new Thread() {
			public void run() {
				copy(p.getErrorStream(), System.err);
			}
		};
		Thread outcopy = new Thread() {
			public void run() {
				copy(p.getInputStream(), System.out);
			}
		};

		try {
			// Stdin is closed first, so a program that reads it sees end of input instead of
			// waiting.
			p.getOutputStream().close();
			errcopy.start();
			outcopy.start();
			// The copiers are joined after exit so the last output is copied before exec returns.
			p.waitFor();
			outcopy.join();
			errcopy.join();
		}
		catch(IOException ioex) {
			System.err.println(program + ": " + ioex.getMessage());
		}
		catch(InterruptedException iex) {
			// On interrupt the process is destroyed and the copy threads are not joined.
			p.destroy();
		}
	}

	private static void copy(InputStream in, PrintStream out) {
		byte[] buf = new byte[4096];
		int n;

		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Each chunk is flushed so output appears as the program writes it.
				out.flush();
			}
		}
		catch(IOException ioex) {
		}
	}

	/**
	 * exec program [args]
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("exec: Usage: exec program [args]");
			return;
		}
		// args[0] is the program; the rest are passed to it.
		String[] execargs = new String[args.length - 1];
		System.arraycopy(args, 1, execargs, 0, execargs.length);

		new RuntimeExecutable(args[0]).exec(execargs);
	}
}
