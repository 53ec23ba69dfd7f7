package org.cmdline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1: the terminal console, as `hp` runs it (a child JVM fed on stdin).
 */
public class ShellConsoleTest
{
	@TempDir
	Path dir;

	private String[] console(String input, String... props) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-Djava.awt.headless=true");
		for (String p : props)
			cmd.add(p);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("org.cmdline.CommandLine");
		Process p = new ProcessBuilder(cmd).directory(dir.toFile())
			.redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile()).start();
		try (OutputStream os = p.getOutputStream()) {
			os.write(input.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the shell did not end");
		assertEquals(0, p.exitValue());
		return new String[] { Files.readString(dir.resolve("out")), Files.readString(dir.resolve("err")) };
	}

	@Test
	void terminalConsole() throws Exception {
		String[] res = console("echo hello\n"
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
		assertTrue(res[1].contains("nosuch: command not found"), res[1]);
	}
}
