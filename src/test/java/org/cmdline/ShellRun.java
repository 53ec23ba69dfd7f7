package org.cmdline;

import java.io.ByteArrayInputStream;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.psuedoGestalt.GestaltInvoker;

/**
 * Test helper: runs a command line through the shell, as the console does;
 * the output is returned, the errors kept in err (lines joined by \n).
 */
public class ShellRun
{
	public static String err;

	public static String run(String line) throws Exception {
		ArrayCmdOut out = new ArrayCmdOut(), e = new ArrayCmdOut();
		new CommandShell().command(line, true, out, e);
		err = String.join("\n", e.getOutput());
		return String.join("\n", out.getOutput());
	}

	// the calling thread's stdin is the one the commands read
	public static String runWithIn(String line, String in) throws Exception {
		GestaltInvoker.bind(new ByteArrayInputStream(in.getBytes()), null, null);
		try {
			return run(line);
		} finally {
			GestaltInvoker.bind(GestaltInvoker.getSysIn(), null, null);
		}
	}
}
