package us.ixtaro.scripting;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;
import static us.ixtaro.StandInFixture.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Groovy and rbs: code, files with arguments, stdin. */
class ScriptCmdsJobsTest {

	@Test
	void groovy(@TempDir Path dir) throws Exception {
		assertEquals("3", run("us.ixtaro.scripting.Groovy \"println 1+2\""));
		// File arguments reach the script as the javax.script.argv binding.
		Path f = Files.writeString(dir.resolve("t.groovy"), "println binding.getVariable('javax.script.argv').join('+')\n");
		assertEquals("a+b", run("us.ixtaro.scripting.Groovy " + f + " a b"));
		assertEquals("4", runWithIn("us.ixtaro.scripting.Groovy", "println 4\n"));
		// -s runs a script the user put in Scripts/ of a class path folder (./hp: app.path) with variables
		Path scripts = Files.createDirectories(Path.of("target/test-classes/Scripts"));
		Files.writeString(scripts.resolve("sum.groovy"), "println \"a=$a\"; a + b\n");
		// Variables arrive as strings, so a + b is "1" + "41" = "141", printed after the script's
		// own line.
		assertEquals("a=1\n141", run("us.ixtaro.scripting.Groovy -s sum.groovy a=1,b=41"));
		assertEquals("Groovy no script provided.", run("us.ixtaro.scripting.Groovy -s"));
		// a class path folder whose path has a space
		Files.writeString(Files.createDirectories(dir.resolve("a b/Scripts")).resolve("one.groovy"), "1");
		// This runs a separate JVM, so the spaced folder must be found on its class path at
		// startup.
		assertTrue(java("us.ixtaro.scripting.Groovy -s one.groovy\n", "-cp", System.getProperty("java.class.path")
				+ File.pathSeparator + dir.resolve("a b"), "org.cmdline.CommandLine").contains("HP> 1\n"));
	}

	@Test
	void rbs(@TempDir Path dir) throws Exception {
		// each run has its own ARGV, though the JVM has one JRuby runtime
		Path f = Files.writeString(dir.resolve("t.rb"), "puts ARGV.join('+')\n");
		assertEquals("3", run("us.ixtaro.scripting.rbs \"puts 1+2\""));
		assertEquals("a+b", run("us.ixtaro.scripting.rbs " + f + " a b"));
		// Only "c" is printed, so the previous run's ARGV is not left over.
		assertEquals("c", run("us.ixtaro.scripting.rbs " + f + " c"));
		// Inline code gets an empty ARGV.
		assertEquals("0", run("us.ixtaro.scripting.rbs \"puts ARGV.size\""));
		assertEquals("4", runWithIn("us.ixtaro.scripting.rbs", "puts 4\n"));
		assertEquals("x 1", run("us.ixtaro.scripting.rbs \"r = HP.new.hp('echo','x'); puts r[0] + ' ' + r.size.to_s\""));
		// The main runs directly, with no stdin lines.
		assertEquals("3", java("", "us.ixtaro.scripting.rbs", "puts 1+2"));
	}

	@Test
	void rbsHpInTheRuntimeAnotherEngineStarted() throws Exception {
		// a fresh shell whose JRuby runtime an engine of a Groovy script starts before rbs
		String out = java("us.ixtaro.scripting.Groovy 'new javax.script.ScriptEngineManager().getEngineByName(\"jruby\").eval(\"1\")'\n"
				+ "us.ixtaro.scripting.rbs 'p HP.new.hp(\"echo\",\"x\").to_a'\n", "org.cmdline.CommandLine");
		assertTrue(out.contains("[\"x\"]"), out);
	}
}
