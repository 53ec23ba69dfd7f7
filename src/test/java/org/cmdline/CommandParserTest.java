package org.cmdline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;
import org.cmdline.psuedoGestalt.GestaltEnv;
import org.cmdline.psuedoGestalt.Runner;
import org.junit.jupiter.api.Test;

/**
 * The parser's rules: ';', '&', quotes, aliases, "<word>.parse", varparse, unknown commands.
 */
public class CommandParserTest
{
	private List<String> run(String line, ArrayCmdOut err) throws Exception {
		ArrayCmdOut out = new ArrayCmdOut();
		new CommandShell().command(line, true, out, err);
		return out.getOutput();
	}

	@Test
	void lines() throws Exception {
		ArrayCmdOut err = new ArrayCmdOut();
		System.setProperty("alias.greet", "echo hello \"big  world\"");
		System.setProperty("ptval", "v");
		System.setProperty("echo2.parse", "none");
		System.setProperty("alias.echo2", "echo");

		assertEquals(List.of("a", "b c", "x  y ;z", "q"), run("echo a ; echo b c;echo \"x  y ;z\" ; echo q", err));
		assertEquals(List.of("p(1 + 2); \"s\" 'd'"), run("echo 'p(1 + 2); \"s\"' \"'d'\"", err));
		// alias: its value is a command line; the rest of the words follow
		assertEquals(List.of("hello big  world to you"), run("greet to you", err));
		// substitution in the words after the command, not with <word>.parse=none
		assertEquals(List.of("v v/x $nope ${nope} $"), run("echo $ptval ${ptval}/x $nope ${nope} $", err));
		assertEquals(List.of("$ptval"), run("echo2 $ptval", err));
		assertEquals(List.of("n"), run("echo -n n", err));
		assertTrue(err.getOutput().isEmpty(), err.getOutput().toString());

		// unknown command: message on err, null in the array; the others still run
		assertEquals(List.of("after"), run("nosuch x ; echo after", err));
		assertEquals(List.of("nosuch: command not found"), err.getOutput());
		Runner[] runs = new CommandParser().parse("nosuch ; echo a &");
		assertNull(runs[0]);
		assertTrue(runs[1].getName().matches("Runner - \\[\\d+\\] echo"), runs[1].getName());
		// a word naming a class without main is no command either
		assertNull(new CommandParser().parse("java.lang.Object")[0]);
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
		assertEquals("1 2 /d. 1b ${c} $c $ ${x", CommandParser.varparse("$a ${b} $user.dir. ${a}b ${c} $c $ ${x", vars, env));
		// defaults: the system properties, then GestaltEnv, then the process environment
		GestaltEnv.addSysProp("gestaltVar", "g");
		assertEquals("g " + System.getProperty("java.version") + " " + System.getenv("PATH"),
				CommandParser.varparse("$gestaltVar $java.version $PATH", null, null));
	}
}
