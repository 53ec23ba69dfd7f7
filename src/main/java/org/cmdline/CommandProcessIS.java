package org.cmdline;

import java.io.IOException;
import java.io.InputStream;

/**
 * The output of a CommandProcess as an InputStream.
 */
public class CommandProcessIS extends InputStream {
	private CommandProcess process;

	public CommandProcessIS(CommandProcess process) {
		this.process=process;
	}

	public int read() throws IOException {
		return process.read();
	}

	public int available() {
		return process.available();
	}
}
