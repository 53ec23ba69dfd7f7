package us.ixtaro.scripting;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 55 (Groovy) and 62 (rbs): code, files with arguments, stdin. */
class ScriptCmdsJobsTest {

	@Test
	void groovy(@TempDir Path dir) throws Exception {
		assertEquals("3", run("us.ixtaro.scripting.Groovy \"println 1+2\""));
		Path f = Files.writeString(dir.resolve("t.groovy"), "println binding.getVariable('javax.script.argv').join('+')\n");
		assertEquals("a+b", run("us.ixtaro.scripting.Groovy " + f + " a b"));
		assertEquals("4", runWithIn("us.ixtaro.scripting.Groovy", "println 4\n"));
		// -s runs a script of the class path's Scripts folder with variables
		assertEquals("a=1\nnull", run("us.ixtaro.scripting.Groovy -s hpJobs.groovy a=1"));
		assertEquals("Groovy no script provided.", run("us.ixtaro.scripting.Groovy -s"));
	}

	@Test
	void rbs(@TempDir Path dir) throws Exception {
		// the JVM's one JRuby runtime takes ARGV from its first script only: the file runs first
		Path f = Files.writeString(dir.resolve("t.rb"), "puts ARGV.join('+')\n");
		assertEquals("a+b", run("us.ixtaro.scripting.rbs " + f + " a b"));
		assertEquals("3", run("us.ixtaro.scripting.rbs \"puts 1+2\""));
		assertEquals("4", runWithIn("us.ixtaro.scripting.rbs", "puts 4\n"));
		assertEquals("x 1", run("us.ixtaro.scripting.rbs \"r = HP.new.hp('echo','x'); puts r[0] + ' ' + r.size.to_s\""));
	}
}
