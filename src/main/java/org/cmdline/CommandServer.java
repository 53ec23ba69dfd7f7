package org.cmdline;

import java.io.PrintStream;
import java.util.Vector;

import org.cmdline.widgets.ConsoleInterface;

/**
 * A server that runs command lines (String) or invoke requests (Vector)
 * and hands back the CommandProcess of each.
 */
public interface CommandServer {
	public ConsoleInterface activate();

	public void deactivate();

	public ConsoleInterface getConsole();

	public String getServerName();

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out) throws Exception;

	public CommandProcess getProcess(Vector<Object> invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception;

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out) throws Exception;

	public CommandProcess getProcess(String invoke, boolean waitonit, PrintStream out, PrintStream err) throws Exception;
}
