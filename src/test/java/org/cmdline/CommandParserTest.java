package org.cmdline;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.cmdline.psuedoGestalt.GestaltEnv;
import org.cmdline.psuedoGestalt.Runner;
import org.junit.jupiter.api.Test;

/**
 * The parser's rules: ';', '&', quotes, aliases, "<word>.parse", varparse, unknown commands.
 */
public class CommandParserTest
{
	@Test
	void lines() throws Exception {
		// These properties are never cleared, so they stay set for every later test in the same
		// JVM.
		System.setProperty("alias.greet", "echo hello \"big  world\"");
		System.setProperty("ptval", "v");
		System.setProperty("echo2.parse", "none");
		System.setProperty("alias.echo2", "echo");

		// ';' splits commands with or without spaces around it; inside double quotes, ';' and runs
		// of spaces stay as typed.
		assertEquals("a\nb c\nx  y ;z\nq", run("echo a ; echo b c;echo \"x  y ;z\" ; echo q"));
		// Single quotes keep double quotes and ';' literal, and double quotes keep single quotes.
		assertEquals("p(1 + 2); \"s\" 'd'", run("echo 'p(1 + 2); \"s\"' \"'d'\""));
		// alias: its value is a command line; the rest of the words follow
		assertEquals("hello big  world to you", run("greet to you"));
		// substitution in the words after the command, not with <word>.parse=none
		assertEquals("v v/x $nope ${nope} $", run("echo $ptval ${ptval}/x $nope ${nope} $"));
		// Unknown names are left as written and report nothing on err.
		assertEquals("", err);
		assertEquals("$ptval", run("echo2 $ptval"));
		assertEquals("n", run("echo -n n"));

		// unknown command: null in the array; the others still run
		Runner[] runs = new CommandParser().parse("nosuch ; echo a &");
		assertNull(runs[0]);
		// A trailing '&' still gives a Runner; its name carries a bracketed number and the command
		// word.
		assertTrue(runs[1].getName().matches("Runner - \\[\\d+\\] echo"), runs[1].getName());
		// a word naming a class without main is no command either
		assertNull(new CommandParser().parse("java.lang.Object")[0]);
		// Blank or empty input gives null, not an empty array.
		assertNull(new CommandParser().parse("   "));
		assertNull(new CommandParser().parse(""));
	}

	@Test
	void varparse() {
		Properties vars = new Properties();
		vars.put("a", "1");
		vars.put("user.dir", "/d");
		Properties env = new Properties();
		env.put("a", "env");
		env.put("b", "2");
		// vars win over env ($a is 1), and a name may hold dots. The final '.' after $user.dir
		// stays text, and the brace ends ${a}. Unknown names, a lone $ and an unclosed ${ are kept
		// as typed.
		assertEquals("1 2 /d. 1b ${c} $c $ ${x", CommandParser.varparse("$a ${b} $user.dir. ${a}b ${c} $c $ ${x", vars, env));
		// defaults: the system properties, then GestaltEnv, then the process environment
		GestaltEnv.addSysProp("gestaltVar", "g");
		assertEquals("g " + System.getProperty("java.version") + " " + System.getenv("PATH"),
				CommandParser.varparse("$gestaltVar $java.version $PATH", null, null));
	}
}
