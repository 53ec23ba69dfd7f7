/*
 * Drives the shell's built-in commands through run and runWithIn, statically imported from
 * ShellRun, and compares the text they return with exact strings; the checks read err as the error
 * text of the latest command. The expected strings carry no trailing newline. Commands that end
 * the JVM or start an RMI registry go through child instead, which starts Child in a fresh JVM,
 * feeds it a script on stdin and returns its merged output. Several tests rely on the host having
 * /sys, /bin/echo, sleep and Linux sysctl.
 */
import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.cmdline.CommandLine;
import org.cmdline.common.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands of the default package, run through the shell. */
class ShellCmdJobsTest {
	@Test
	void catEchoMeepuser(@TempDir Path dir) throws Exception {
		// The file name holds a space, yet the unquoted path must still reach cat as one file.
		Path f = Files.writeString(dir.resolve("a b.txt"), "one\ntwo\n");
		assertEquals("one\ntwo", run("cat " + f));
		assertEquals("x\ny", runWithIn("cat", "x\ny\n"));
		// Runs of spaces collapse, because echo joins its separate arguments with one space.
		assertEquals("a b", run("echo a   b"));
		assertEquals("a b", run("echo -n a b"));
		assertEquals("", run("echo"));
		assertEquals("NOT LOGGED IN: login not allowed", run("meepuser login"));
	}

	@Test
	void fontsAndLog() throws Exception {
		// With logging on, fonts writes an INFO line to err; after log off the same command must
		// leave err empty.
		assertEquals("log: console logging set verbose", run("log on"));
		assertTrue(run("fonts").contains("Monospaced"));
		assertTrue(err.contains("INFO root.org.cmd: fonts: Default Toolkit font list"), err);
		assertEquals("log: verbose console logging turned off", run("log off"));
		run("fonts");
		assertEquals("", err);
		assertEquals("log: invalid parameter - up", run("log up"));
		assertEquals("log: missing parameter", run("log"));
	}

	@Test
	void fzapDumpPromptAndPatch(@TempDir Path dir) throws Exception {
		byte[] b = new byte[2048];
		Arrays.fill(b, (byte) 'A');
		Path f = Files.write(dir.resolve("f.bin"), b);
		// "l 20" asks for 0x20 = 32 bytes, which gives two lines of 16: the offset, four hex
		// groups of four bytes, then the characters.
		String out = run("fzap " + f + " l 20 x");
		assertEquals("00000000  41414141 41414141 41414141 41414141 AAAAAAAAAAAAAAAA\n"
				+ "00000010  41414141 41414141 41414141 41414141 AAAAAAAAAAAAAAAA", out);
		// every 1024 bytes the listing asks; "y" stops it
		out = runWithIn("fzap " + f, "y\n");
		// A prompt comes every 1024 bytes, that is 1024 / 16 = 64 lines, so the prompt makes the
		// 65th line and "y" ends the listing there.
		assertEquals(65, out.split("\n").length);
		assertTrue(out.endsWith("Stop the listing? [y/n] "), out);
		// the last byte of the file is listed
		Path s = Files.write(dir.resolve("s.bin"), "ABC".getBytes());
		// A 3-byte file gives one short line, not padded to 16 bytes.
		assertEquals("00000000  414243 ABC", run("fzap " + s + " x"));
		// a file it may read but not write
		assertTrue(run("fzap /sys/devices/system/cpu/online l 4 x").startsWith("00000000  30"), err);

		// At offset 0x10 the byte 0x41 ('A') is replaced by 0x42 ('B') only when the current value
		// matches the "f" value.
		run("fzap " + f + " a 10 f 41 t 42");
		assertEquals('B', Files.readAllBytes(f)[0x10]);
		// The byte is now 0x42, so checking it against 41 fails and the file keeps 'B'.
		run("fzap " + f + " a 10 f 41 t 43");
		assertTrue(err.contains("Verify of current value failed: 42"), err);
		assertEquals('B', Files.readAllBytes(f)[0x10]);
		run("fzap " + f + " a 10 f 41 t 4343");
		assertTrue(err.contains("Mismatched lengths"), err);
		// an odd count of digits: unpadded, "1" is the byte 01
		run("fzap " + f + " a 20 f 41 t 1");
		assertEquals(1, Files.readAllBytes(f)[0x20]);
		// Three-byte values are rejected because only 1, 2, 4 or 8 bytes are allowed.
		run("fzap " + f + " a 20 f 010000 t 020000");
		assertTrue(err.contains("Zap values must be 1, 2, 4 or 8 bytes long"), err);
		run("fzap " + dir.resolve("none"));
		assertTrue(err.contains("No file"), err);
	}

	@Test
	void hostJitMbevalOstype() throws Exception {
		// host resolves both ways: a name to its address and an address back to a name.
		assertEquals("host: Host is localhost IP address is 127.0.0.1", run("host localhost"));
		assertEquals("host: Host is 127.0.0.1 IP address is localhost", run("host 127.0.0.1"));
		assertTrue(run("host nosuch.invalid").endsWith("Cannot find host nosuch.invalid"));
		String h = run("host");
		assertTrue(h.startsWith("host: Host is ") || h.equals("Unknown host"), h);
		assertEquals("", run("jit -on"));
		assertEquals("jit: Missing or invalid parameter", run("jit -up"));
		// A plain 10 reads as hex 0x10 = 16 and #16 as decimal 16, so the sum 32 shows as $20 and
		// #32.
		assertTrue(run("mbeval 10 + #16").startsWith("  $20  #32 #32  '"));
		assertEquals("mbeval: [Invalid Operation] ", run("mbeval 1 x 2"));
		assertEquals("mbeval: [Incomplete expression] ", run("mbeval 1 +"));
		// The four characters become a big-endian int: 0x54 0x45 0x58 0x54 = 0x54455854 =
		// 1413830740, and the reverse call quotes it back.
		assertEquals("1413830740", run("ostype TEXT"));
		assertEquals("'TEXT'", run("ostype 1413830740"));
		assertEquals("ostype: Invalid length", run("ostype TOOLONG"));
	}

	@Test
	void killBackgroundExec() throws Exception {
		run("exec sleep 37 &");
		Thread exec = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().endsWith("] exec")).findFirst().get();
		// The sleep process is found among this JVM's descendants by its command line; the loop
		// waits up to 100 × 50 ms = 5 s for it to appear.
		Supplier<Optional<ProcessHandle>> sleep = () -> ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").endsWith("sleep 37")).findFirst();
		for (int i = 0; (i < 100) && sleep.get().isEmpty(); i++)
			Thread.sleep(50);
		ProcessHandle program = sleep.get().get();
		// Killing the runner must end both the exec thread and its child process.
		assertTrue(run("kill exec").startsWith("kill: Stopping Runner - ["));
		exec.join(5000);
		assertFalse(exec.isAlive());
		assertFalse(program.onExit().get(5, TimeUnit.SECONDS).isAlive());
		assertEquals("kill:  No Runner Thread for exec found.", run("kill exec"));
		assertEquals("kill: No Runner Thread for 99999 found.", run("kill 99999"));
	}

	@Test
	void manPolicyRmSysctl(@TempDir Path dir) throws Exception {
		String man = run("man echo");
		assertTrue(man.contains("NAME") && man.contains("echo - display a line of text"), man);
		assertTrue(run("policy").contains("(\"java.util.PropertyPermission\" \"java.version\" \"read\")"));
		Path f = Files.writeString(dir.resolve("gone"), "x");
		run("rm " + f);
		assertFalse(Files.exists(f));
		assertEquals("kernel.ostype = Linux", run("sysctl kernel.ostype"));
	}

	@Test
	void setAndUnset() throws Exception {
		// set expands $hptwho from the system properties before it stores the value.
		System.setProperty("hptwho", "world");
		run("set hpt.greet = hello $hptwho");
		assertEquals("hello world", System.getProperty("hpt.greet"));
		assertEquals("hpt.greet=hello world", run("set hpt.greet"));
		// A trailing * matches every property with that prefix.
		assertEquals("hpt.greet=hello world", run("set hpt.g*"));
		assertTrue(run("set").contains("hpt.greet=hello world"));
		run("unset hpt.greet");
		assertNull(System.getProperty("hpt.greet"));
		assertEquals("unset: Missing or invalid property", run("unset"));
	}

	@Test
	void launchersAndJShell() throws Exception {
		// The cfmlauncher property names the program to start, and /bin/echo simply returns its
		// arguments.
		System.setProperty("cfmlauncher", "/bin/echo");
		assertEquals("app -x", run("cfmlauncher app -x"));
		// Where AppleSystemProfiler is absent, the failure to start it is reported on err.
		run("asp");
		assertTrue(err.startsWith("/usr/sbin/AppleSystemProfiler: Cannot run program"), err);
		assertTrue(run("JShellTester").startsWith("shell jdk.jshell."));
	}

	/** The shell of ./hp in a child JVM: exit and the RMI registry change the JVM itself. */
	public static class Child {
		public static void main(String[] args) {
			// The listener prints last on exit, so the parent can tell that exit ran the exit
			// listeners.
			Configuration.addExitListener(() -> System.out.println("listener ran"));
			CommandLine.main(args);
		}
	}

	static String child(String input) throws Exception {
		// Uses the same java binary and class path, runs headless under hp.policy, and merges
		// stderr into stdout.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.awt.headless=true", "-Djava.security.policy=" + Paths.get("hp.policy").toAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), Child.class.getName())
				.redirectErrorStream(true).start();
		p.getOutputStream().write(input.getBytes());
		// Closing stdin ends the script, so the shell sees end of input after the last line.
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void rmiregistryReglistExit() throws Exception {
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves it for rmiregistry.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String out = child("rmiregistry " + port + "\nreglist localhost " + port
				+ "\necho after\nexit\necho never\n");
		assertTrue(out.contains("reglist: listing rmi://localhost:" + port)
				&& out.contains("reglist: RMI registry is empty"), out);
		// "never" comes after exit, so it must not run, and the listener's line must end the
		// output.
		assertTrue(out.contains("after\n") && out.endsWith("listener ran\n") && !out.contains("never"), out);
	}

	@Test
	void jirbReadsItsLinesFromTheConsole() throws Exception {
		// irb cannot show results here (its pp inspector fails on the Java stdin): p prints them
		String out = child("us.ixtaro.scripting.Jirb\nputs 40+2\np HP.new.hp('echo','x').to_a\nexit\n");
		assertTrue(out.contains("irb(main):001:0>42\n") && out.contains("[\"x\"]\n"), out);
	}
}
