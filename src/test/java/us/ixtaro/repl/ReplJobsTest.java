/*
 * Runs Groovy and JShell statements one command at a time and checks that definitions and imports
 * from earlier commands stay visible to later ones. It also checks the error text for an empty
 * statement and for a missing swift program.
 */
package us.ixtaro.repl;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Groovy and JShell REPLs keep their state between commands; Swift is missing here. */
class ReplJobsTest {
	@Test
	void groovyRepl() throws Exception {
		assertEquals("3", run("us.ixtaro.repl.GroovyReplImpl 1+2"));
		// An import returns no value, yet LocalDate resolves in the next command.
		assertEquals("", run("us.ixtaro.repl.GroovyReplImpl import java.time.*"));
		assertEquals("2020-01-02", run("us.ixtaro.repl.GroovyReplImpl LocalDate.of(2020,1,2)"));
		assertEquals("nosuch not found", run("us.ixtaro.repl.GroovyReplImpl nosuch"));
		assertEquals("GroovyReplImpl: invoked with no statement", run("us.ixtaro.repl.GroovyReplImpl"));
	}

	@Test
	void jshellRepl(@TempDir Path dir) throws Exception {
		assertEquals("4", run("us.ixtaro.repl.JShellReplImpl int x = 4"));
		assertEquals("8", run("us.ixtaro.repl.JShellReplImpl x * 2"));
		// /vars lists x with the value it got two commands before.
		assertTrue(run("us.ixtaro.repl.JShellReplImpl /vars").startsWith("int x = 4"));
		run("us.ixtaro.repl.JShellReplImpl import java.time.*");
		assertEquals("java.time.*", run("us.ixtaro.repl.JShellReplImpl /imports"));
		assertEquals("2020-01-02", run("us.ixtaro.repl.JShellReplImpl LocalDate.of(2020,1,2)"));
		assertEquals("jshell adding path " + dir, run("us.ixtaro.repl.JShellReplImpl /env -class-path " + dir));
		assertEquals("JShellReplImpl: invoked with no statement", run("us.ixtaro.repl.JShellReplImpl"));
	}

	@Test
	void swiftReplSaysSwiftIsMissing() throws Exception {
		run("us.ixtaro.repl.SwiftReplImpl");
		// When ProcessBuilder cannot start a program, its message begins with Cannot run program,
		// and that text lands on err.
		assertTrue(err.contains("Cannot run program \"swift\""), err);
	}
}
