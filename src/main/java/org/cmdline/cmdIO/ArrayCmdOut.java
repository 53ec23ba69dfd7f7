package org.cmdline.cmdIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * A PrintStream that keeps the lines printed to it (without line ends),
 * e.g. to read back the output of CommandShell.command.
 */
public class ArrayCmdOut extends PrintStream implements CommandOutput
{
	public ArrayCmdOut() throws IOException {
		super(new Lines(), true);
	}

	public static ArrayCmdOut getInstance() {
		try {
			return(new ArrayCmdOut());
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return(null);
	}

	/**
	 * The lines printed so far (a last unfinished line included).
	 */
	public ArrayList<String> getOutput() {
		flush();
		return(((Lines)out).get());
	}

	/*
	 * Collects the bytes written, line by line.
	 */
	static class Lines extends OutputStream
	{
		private final ArrayList<String> lines = new ArrayList<String>();
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		public synchronized void write(int b) {
			if (b == '\n') {
				lines.add(text());
				line.reset();
			}
			else
				line.write(b);
		}

		synchronized ArrayList<String> get() {
			ArrayList<String> all = new ArrayList<String>(lines);

			if (line.size() > 0)
				all.add(text());
			return(all);
		}

		private String text() {
			String text = line.toString();

			return(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
		}
	}
}
