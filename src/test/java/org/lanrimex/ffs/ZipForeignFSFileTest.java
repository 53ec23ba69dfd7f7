/*
 * Builds small jars with ZipOutputStream and opens them as ZipForeignFSFile paths. While the
 * system property zip.<path> is true, the jar acts as a folder and its entries as files. The tests
 * check listing, existence, length and directory status. Then a chain of changes made through
 * several Files and a separate owner's copy is verified with java.util.zip. Each property is
 * cleared in finally so it does not outlast its test.
 */
package org.lanrimex.ffs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipFileAccess;

/** With zip.<path>=true the entries of a jar are Files. */
class ZipForeignFSFileTest {

	@TempDir
	Path dir;

	@Test
	void entriesAreFiles() throws Exception {
		Path jar = dir.resolve("t.jar");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(jar))) {
			// Each entry holds its own name as text, so a.txt is 5 bytes long.
			for (String name : new String[] {"a.txt", "b.txt", "sub/c.txt"}) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.getBytes());
			}
		}
		String zip = jar.toString();
		System.setProperty("zip." + zip, "true");
		try {
			File root = new ZipForeignFSFile(zip);
			assertTrue(root.isDirectory());
			// sub shows up as a folder only through the entry sub/c.txt; no entry is written for
			// sub itself.
			assertArrayEquals(new String[] {"a.txt", "b.txt", "sub"}, root.list());
			File a = new ZipForeignFSFile(zip + "/a.txt");
			assertTrue(a.exists());
			assertFalse(a.isDirectory());
			assertEquals(5, a.length());
			File sub = new ZipForeignFSFile(zip, "sub");
			assertTrue(sub.isDirectory());
			assertArrayEquals(new String[] {"c.txt"}, sub.list());
			assertFalse(new ZipForeignFSFile(zip + "/nope.txt").exists());

			// another owner's copy, outdated by the changes below, reads the jar again before its own
			JarFile owner = ZipFileAccess.getInstance(4711).getZipFile(zip, false, "rw");

			// changes through several Files of the jar in turn: none undoes an earlier one
			File b = new ZipForeignFSFile(zip + "/b.txt"), made = new ZipForeignFSFile(zip + "/made");
			assertTrue(b.setLastModified(0));
			assertTrue(a.delete());
			assertTrue(made.mkdir());
			assertTrue(b.renameTo(new File(zip + "/d.txt")));

			// a File the GC collects closes its own copy of the jar, not the owner's
			new ZipForeignFSFile(zip + "/sub/c.txt").finalize();
			assertTrue(owner.delete("sub/c.txt"));
		} finally {
			System.clearProperty("zip." + zip);
		}
		// By now a is deleted, b has become d.txt, made/ has been created and the owner has
		// removed sub/c.txt, which leaves exactly two entries.
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(jar.toFile())) {
			List<String> names = Collections.list(z.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
			assertEquals(List.of("d.txt", "made/"), names);
			assertEquals("b.txt", new String(z.getInputStream(z.getEntry("d.txt")).readAllBytes()));
		}
	}

	@Test
	void namesSharingAPrefix() throws Exception {
		Path jar = dir.resolve("p.jar");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(jar))) {
			// a.txt.orig and subway.txt share a prefix with a.txt and sub, so a.txt must stay a
			// file and sub must not list subway.txt.
			for (String name : new String[] {"a.txt", "a.txt.orig", "sub/c.txt", "subway.txt"}) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(name.getBytes());
			}
		}
		String zip = jar.toString();
		// a jar not taken as a folder has nothing to list
		assertNull(new ZipForeignFSFile(zip).list());
		System.setProperty("zip." + zip, "true");
		try {
			File a = new ZipForeignFSFile(zip + "/a.txt");
			assertTrue(a.isFile());
			assertFalse(a.isDirectory());
			assertArrayEquals(new String[] {"c.txt"}, new ZipForeignFSFile(zip + "/sub").list());
			// A trailing slash names the same folder and gives the same listing.
			assertArrayEquals(new String[] {"c.txt"}, new ZipForeignFSFile(zip + "/sub/").list());
		} finally {
			System.clearProperty("zip." + zip);
		}
	}
}
