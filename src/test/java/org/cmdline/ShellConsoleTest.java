package org.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The terminal console, as `hp` runs it (a child JVM fed on stdin).
 */
public class ShellConsoleTest
{
	@TempDir
	Path dir;

	@Test
	void terminalConsole() throws Exception {
		// The unknown command and the empty line print only their prompt, so three prompts run
		// together before "said it".
		String[] res = ShellRun.console(dir, "echo hello\n"
				+ "echo a ; echo b\n"
				+ "nosuch\n"
				+ "\n"
				+ "say it\n"
				+ "set alias.exec\n"
				+ "echo $greeting ${greeting}s $unknown \"x  y\"\n"
				+ "cat\n"
				+ "read by cat\n",
				"-Dalias.say=echo said", "-Dgreeting=hi");
		// end of input ends the shell; cat reads the lines after its own
		assertEquals("HP> hello\nHP> a\nb\nHP> HP> HP> said it\n"
				+ "HP> alias.exec=org.cmdline.exec.RuntimeExecutable\n"
				+ "HP> hi his $unknown x  y\n"
				+ "HP> read by cat\nHP> ", res[0]);
		// Errors go to the child's stderr file, so they never mix into res[0].
		assertTrue(res[1].contains("nosuch: command not found"), res[1]);
	}
}
