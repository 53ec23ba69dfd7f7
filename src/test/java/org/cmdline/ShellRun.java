package org.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.psuedoGestalt.GestaltInvoker;

/**
 * Test helper: runs a command line through the shell, as the console does;
 * the output is returned, the errors kept in err (lines joined by \n).
 */
public class ShellRun
{
	/**
	 * Overwritten by every run and shared by all threads, so read it right after the run it
	 * belongs to.
	 */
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
			// Puts the process stdin back on this thread, so later runs don't read what is left of
			// in.
			GestaltInvoker.bind(GestaltInvoker.getSysIn(), null, null);
		}
	}

	// the terminal console as `hp` runs it: a child JVM in dir fed on stdin; its output and errors
	public static String[] console(Path dir, String input, String... props) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>();
		// The same java and class path as this JVM, so the child finds the test classes too.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.awt.headless=true");
		for (String p : props)
			cmd.add(p);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("org.cmdline.CommandLine");
		// Output goes to files, not pipes, so the child can never block on a full pipe while this
		// thread only waits.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile())
			.redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile()).start();
		// Closing stdin gives the shell end of input, which is what ends it.
		try (OutputStream os = p.getOutputStream()) {
			os.write(input.getBytes(StandardCharsets.UTF_8));
		}
		// A shell that never ends fails after 60 s instead of hanging the build.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the shell did not end");
		assertEquals(0, p.exitValue());
		return new String[] { Files.readString(dir.resolve("out")), Files.readString(dir.resolve("err")) };
	}
}
