package org.cmdline.cmdIO;

import java.io.PrintStream;
import java.util.LinkedList;

/**
 * A PrintStream that keeps the lines printed to it as a queue in print order.
 */
public class QueueCmdOut extends PrintStream implements CommandOutput
{
	public QueueCmdOut() {
		// Autoflush is on, so each println reaches the line collector at once.
		super(new ArrayCmdOut.Lines(), true);
	}

	public static QueueCmdOut getInstance() {
		return(new QueueCmdOut());
	}

	public LinkedList<String> getOutput() {
		// Flushes first so nothing still buffered is missed; the list returned is a copy.
		flush();
		return(new LinkedList<String>(((ArrayCmdOut.Lines)out).get()));
	}
}
