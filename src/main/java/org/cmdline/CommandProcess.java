package org.cmdline;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A command run by a CommandServer: its output is read a character at a
 * time until it is complete.
 */
public interface CommandProcess {
	public int read() throws IOException;

	public int available();

	public boolean isComplete();

	public OutputStream getOutputStream();
}
