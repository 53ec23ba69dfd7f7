package org.cmdline.exec;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** exec runs a program, its stdout and stderr reach the command's streams. */
class ExecJobTest {

	@Test
	void execCopiesOutputAndSaysWhenItCannotStart() throws Exception {
		// cat reads the program's stdin, so the line ends only if exec gives it end of input. The
		// failed start doesn't stop the line, and only "out" reaches out.
		assertEquals("out", run("exec /bin/sh -c \"echo out; echo err >&2; cat\" ; exec /nosuch x"));
		assertTrue(err.startsWith("err\n/nosuch: Cannot run program \"/nosuch\""), err);
	}
}
