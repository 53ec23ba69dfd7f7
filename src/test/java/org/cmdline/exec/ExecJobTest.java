package org.cmdline.exec;

import static org.junit.jupiter.api.Assertions.*;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.junit.jupiter.api.Test;

/** Job 30: exec runs a program, its stdout and stderr reach the command's streams. */
class ExecJobTest {

	@Test
	void execCopiesOutputAndSaysWhenItCannotStart() throws Exception {
		System.setProperty("alias.exec", "org.cmdline.exec.RuntimeExecutable");
		ArrayCmdOut out = new ArrayCmdOut(), err = new ArrayCmdOut();
		new CommandShell().command("exec /bin/sh -c \"echo out; echo err >&2; cat\" ; exec /nosuch x", true, out, err);
		assertEquals("[out]", out.getOutput().toString());
		assertEquals("err", err.getOutput().get(0));
		assertTrue(err.getOutput().get(1).startsWith("/nosuch: Cannot run program \"/nosuch\""), err.getOutput().toString());
	}
}
