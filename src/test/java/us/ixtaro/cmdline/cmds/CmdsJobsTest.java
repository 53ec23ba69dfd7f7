/*
 * Runs shell commands through ShellRun.run, which returns a command's output as text, while error
 * text is read from the static err field. The tests cover head on files and on standard input, the
 * jrt file-system lister, Java tool launchers, module reports, a jpackage wrapper that remembers
 * options in user preferences, and the prefs command's actions. Tests that touch preferences or
 * the shell's input restore them in finally blocks, so later tests start from the same state. The
 * importf case runs its own shell JVM against preferences kept in a temp folder.
 */
package us.ixtaro.cmdline.cmds;

import static org.cmdline.ShellRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.prefs.Preferences;

import org.cmdline.psuedoGestalt.GestaltInvoker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands of us.ixtaro.cmdline.cmds. */
class CmdsJobsTest {

	@Test
	void head(@TempDir Path dir) throws Exception {
		// Twelve lines, two more than head prints by default, so the first assertion shows the cut
		// at ten.
		Path f = Files.writeString(dir.resolve("f"), "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n");
		assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", run("head " + f));
		assertEquals("1\n2", run("head -n 2 " + f));
		// A missing file must be reported as FileNotFoundException text on err, with no
		// NullPointerException after it.
		run("head " + dir.resolve("none"));
		assertTrue(err.startsWith("java.io.FileNotFoundException") && !err.contains("NullPointerException"), err);
		// With no file argument head reads the shell's standard input, so that input is bound to a
		// two-line byte stream and -n 1 yields only a.
		GestaltInvoker.bind(new ByteArrayInputStream("a\nb\n".getBytes()), null, null);
		try {
			assertEquals("a", run("head -n 1"));
		} finally {
			// Restores the JVM's own standard input so later commands don't read the spent byte
			// stream.
			GestaltInvoker.bind(GestaltInvoker.getSysIn(), null, null);
		}
	}

	@Test
	void jrtListerJavaCmdModuleInfo() throws Exception {
		// With no argument JRTLister lists the root of the jrt file system; comparing as sets
		// ignores the order of its two entries.
		assertEquals(Set.of("/modules", "/packages"), Set.of(run("us.ixtaro.cmdline.cmds.JRTLister").split("\n")));
		// A directory's children come one per line, each indented by one space.
		assertTrue(run("us.ixtaro.cmdline.cmds.JRTLister /modules/java.base/java/time/zone")
				.contains("\n /modules/java.base/java/time/zone/ZoneRules.class"));
		// A * path with a file name searches across the modules, and the output ends with the
		// match in java.base.
		assertTrue(run("us.ixtaro.cmdline.cmds.JRTLister * Object.class").endsWith("/java.base/java/lang/Object.class"));
		run("us.ixtaro.cmdline.cmds.JRTLister /nosuch");
		assertEquals("JRTLister: Path /nosuch is not a directory", err);

		// A known tool such as jar returns empty output here, while an unknown name gets the
		// not-available message.
		assertEquals("", run("us.ixtaro.cmdline.cmds.JavaCmd jar"));
		assertEquals("JavaCmd: command nosuch is not available", run("us.ixtaro.cmdline.cmds.JavaCmd nosuch"));
		assertEquals("javac available is true", run("us.ixtaro.cmdline.cmds.JavaCmdAvailability javac"));
		assertEquals("nosuch available is false", run("us.ixtaro.cmdline.cmds.JavaCmdAvailability nosuch"));

		// The report puts Name and Exports on lines of their own and lists each exported package
		// after a tab.
		String sql = run("us.ixtaro.cmdline.cmds.ModuleInfo java.sql");
		assertTrue(sql.contains("\nName: java.sql\nExports:\n\t") && sql.contains("\tjava.sql"), sql);
		// -c takes a class name and reports the module that holds it, here java.base.
		assertTrue(run("us.ixtaro.cmdline.cmds.ModuleInfo -c java.lang.String").startsWith("Module: java.base\n\nPackages:\n"));
		// qualified exports: one Targets[...] line each
		for (String l : run("us.ixtaro.cmdline.cmds.ModuleInfo java.base").split("\n"))
			assertTrue(!l.contains("Targets[") || l.startsWith("\t\tTargets["), l);
		// No module name is an argument error.
		assertEquals("ModuleInfo: missing or invalid arguments", run("us.ixtaro.cmdline.cmds.ModuleInfo"));
	}

	@Test
	void jpackageWrapperStoresAndHandsOnTheOptions(@TempDir Path dir) throws Exception {
		// Defaults live in a node named after the wrapper class plus /defaults; clearing it first
		// makes the key counts below exact.
		Preferences node = Preferences.userRoot().node(JPackageWrapper.class.getName() + "/defaults");
		node.clear();
		try {
			// Each option becomes a key, and a bare flag like --verbose is stored with the value
			// true.
			String out = run("us.ixtaro.cmdline.cmds.JPackageWrapper jpackage --name Demo --app-version 2.1 --verbose");
			assertEquals("Demo 2.1 true", node.get("--name", null) + " " + node.get("--app-version", null) + " "
					+ node.get("--verbose", null));
			assertEquals(3, node.keys().length);
			// jpackage's verbose report on the options it was given, not its bare usage
			assertTrue(out.startsWith("jpackage tool ") && out.contains("PackagerException: Error: Missing argument: --input"), out);

			// a project of its own; an '@' file's options, and the action last
			run("us.ixtaro.cmdline.cmds.JPackageWrapper jpackage hpDemo --name Demo");
			// A name before the options picks a project node beside defaults, so this --name goes
			// to hpDemo.
			assertEquals("Demo", node.parent().node("hpDemo").get("--name", null));
			Path opts = Files.writeString(dir.resolve("opts"), "--vendor Acme\n");
			// Options read from the @ file join the stored defaults, and the trailing run action
			// is not stored, so the count goes from 3 to 4 through --vendor alone.
			out = run("us.ixtaro.cmdline.cmds.JPackageWrapper jpackage @" + opts + " run");
			assertEquals("Acme", node.get("--vendor", null));
			assertEquals(4, node.keys().length);
			assertTrue(out.contains("PackagerException: Error: Missing argument: --input"), out);
		} finally {
			// Both nodes are removed so no stored options carry over into later runs.
			node.parent().node("hpDemo").removeNode();
			node.removeNode();
		}
	}

	/**
	 * importf replaces every node rather than merging: after a.xml and then b.xml, list shows only
	 * b. The shell's user preferences root is set to dir, and console returns its output first.
	 */
	@Test
	void prefsImportfReplacesEveryNode(@TempDir Path dir) throws Exception {
		// the shell in a JVM of its own, its user preferences in dir
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE preferences SYSTEM \"http://java.sun.com/dtd/"
				+ "preferences.dtd\"><preferences EXTERNAL_XML_VERSION=\"1.0\"><root type=\"user\"><map/>"
				+ "<node name=\"%s\"><map/></node></root></preferences>";
		// Each file defines one empty node under the user root, named a or b.
		Files.writeString(dir.resolve("a.xml"), String.format(xml, "a"));
		Files.writeString(dir.resolve("b.xml"), String.format(xml, "b"));
		String out = console(dir, "prefs importf a.xml\nprefs importf b.xml\nprefs list\n",
				"-Djava.util.prefs.userRoot=" + dir)[0];
		// HP> is the prompt; the output ends with list's single b line and the prompt waiting for
		// more input.
		assertTrue(out.endsWith("complete.\nHP> b\nHP> "), out);
	}

	@Test
	void prefsActions(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hpPrefsJobsTest");
		node.put("k", "v");
		// flush writes k=v to the backing store before the prefs commands run.
		node.flush();
		try {
			assertTrue(run("prefs list").contains("hpPrefsJobsTest\n  k=v"));
			// tstamp adds a ts key to the named node.
			run("prefs tstamp hpPrefsJobsTest");
			assertNotNull(node.get("ts", null));
			Path port = dir.resolve("port.xml");
			// port writes the node to an XML file whose root element is port.
			assertTrue(run("prefs port " + port).contains("PrefsCmd: /hpPrefsJobsTest is portable"));
			assertTrue(Files.readString(port).startsWith("<port>"));
			// a node cleared of its entries and time stamp gets them back from the port file
			run("prefs clear hpPrefsJobsTest");
			assertNull(node.get("k", null));
			// After clear, update restores k from the port file; a second update finds the node
			// current and changes nothing.
			assertTrue(run("prefs update " + port).contains("PrefsCmd: hpPrefsJobsTest updating entry k to v"));
			assertEquals("v", node.get("k", null));
			assertTrue(run("prefs update " + port).contains("PrefsCmd: hpPrefsJobsTest not due for update"));
			assertEquals("PrefsCmd: removed k from hpPrefsJobsTest", run("prefs remove hpPrefsJobsTest k"));

			Path xml = dir.resolve("all.xml");
			assertEquals("PrefsCmd: preferences export to " + xml + " complete.", run("prefs export " + xml));
			assertTrue(Files.readString(xml).contains("hpPrefsJobsTest"));
			// Export refuses a file that already exists.
			assertTrue(run("prefs export " + xml).startsWith("PrefsCmd: ERROR - export file"));
			// Import refuses while the user preferences hold any nodes.
			assertTrue(run("prefs import " + xml).startsWith("PrefsCmd: ERROR - Current user preferences are not empty"));
			assertEquals("PrefsCmd: missing or invalid node for tstamp", run("prefs tstamp hpNoSuchNode"));
			assertEquals("PrefsCmd: Unknown action bogus", run("prefs bogus"));
			assertEquals("PrefsCmd: removed node hpPrefsJobsTest", run("prefs remove hpPrefsJobsTest"));
			assertFalse(Preferences.userRoot().nodeExists("hpPrefsJobsTest"));
		} finally {
			// The node is still there only if a step failed before the prefs remove above.
			if (Preferences.userRoot().nodeExists("hpPrefsJobsTest"))
				node.removeNode();
		}
	}
}
