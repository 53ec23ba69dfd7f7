/*
 * Builds zips and jars with java.util.zip, then opens them through the project's ZipFile and
 * JarFile, read only or read-write. Entries are extracted and stored through the stream helpers,
 * and after close the file is read back with java.util.zip to compare names, methods and contents.
 * Further tests cover an entry with a data descriptor, a CRC failure, missing and empty files, the
 * entry stream's pointer, relative zip.<path> lookups and damaged archives. The damaged-archive
 * test counts /proc/self/fd entries to check that no file stays open.
 */
package org.lanrimex.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The project's zip/jar files, each change checked with java.util.zip; then the rules they rest on. */
class ZipJarFileTest {

	@TempDir
	Path dir;

	/**
	 * ZipFile.write copies the named entry into the stream, so the in-stream collects its bytes; a
	 * missing entry throws IOException.
	 */
	static String text(ZipFile zip, String name) throws IOException {
		ZipIOInStream in = new ZipIOInStream(name);
		zip.write(name, in);
		return new String(in.getBytes());
	}

	/**
	 * ZipFile.read turns the bytes written to the out-stream into the entry. The expected map
	 * shows that level 0 gives a stored entry (method 0) and -1 a deflated one (method 8). With
	 * append set, the bytes are added to the old content.
	 */
	static void store(ZipFile zip, String name, String text, int level, boolean append) throws IOException {
		ZipIOOutStream out = new ZipIOOutStream(name, append);
		out.setLevel(level);
		out.write(text.getBytes());
		zip.read(name, out);
	}

	/* name -> method:text, as java.util.zip reads them */
	static Map<String, String> unzip(Path zip) throws IOException {
		// The TreeMap keeps names sorted, so a failure message lists them in order.
		Map<String, String> found = new TreeMap<>();
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip.toFile())) {
			for (ZipEntry e : Collections.list(z.entries()))
				found.put(e.getName(), e.getMethod() + ":" + new String(z.getInputStream(e).readAllBytes()));
		}
		return found;
	}

	@Test
	void jarReadThenChanged() throws Exception {
		Path jar = dir.resolve("t.jar");
		java.util.jar.Manifest man = new java.util.jar.Manifest();
		man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		man.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "demo.Main");
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(jar), man)) {
			jos.putNextEntry(new ZipEntry("a.txt"));
			jos.write("alpha".getBytes());
			jos.putNextEntry(new ZipEntry("sub/b.txt"));
			jos.write("beta ".repeat(500).getBytes());
		}
		JarFile ro = new JarFile(jar.toString(), false, "r");
		// In read-only mode the manifest is listed first; after a read-write open it is listed
		// last, as the next list shows.
		assertEquals(List.of(Manifest.MANIFEST, "a.txt", "sub/b.txt"), List.of(ro.list()));
		assertEquals("demo.Main", ro.getManifest().getMainAttributes().getValue("Main-Class"));
		assertEquals("alpha", text(ro, "a.txt"));
		// 500 copies of the five bytes "beta " make 2500.
		assertEquals(2500, ro.length("sub/b.txt"));
		// read only refuses changes
		assertThrows(IOException.class, () -> store(ro, "c.txt", "x", -1, false));
		assertFalse(ro.delete("a.txt"));
		assertFalse(ro.renameTo("a.txt", "z.txt"));
		ro.close();

		JarFile jf = new JarFile(jar.toString(), false, "rw");
		assertEquals(List.of("a.txt", "sub/b.txt", Manifest.MANIFEST), List.of(jf.list()));
		store(jf, "c.txt", "stored", 0, false);
		store(jf, "d.txt", "deflated", -1, false);
		// Appending keeps each entry's method: a.txt stays deflated and c.txt stored, which gives
		// 8:alpha+more and 0:stored+more.
		store(jf, "a.txt", "+more", -1, true);
		store(jf, "c.txt", "+more", 0, true);
		Path disk = Files.writeString(dir.resolve("e.txt"), "disk");
		// appendFile names its entry by ZipFile.usePath of the disk path and deflates it. addFile
		// names its entry f.txt and stores it uncompressed.
		jf.appendFile(disk.toString());
		try (RandomAccessFile raf = new RandomAccessFile(disk.toFile(), "r")) {
			jf.addFile(raf, "f.txt");
		}
		assertTrue(jf.delete("sub/b.txt"));
		assertTrue(jf.renameTo("d.txt", "g.txt"));
		long time = 1262347200000L;
		assertTrue(jf.setLastModified("g.txt", time));
		assertEquals(time, jf.lastModified("g.txt"));
		jf.close();

		Map<String, String> expected = new TreeMap<>(Map.of("a.txt", "8:alpha+more", "c.txt", "0:stored+more",
				"g.txt", "8:deflated", ZipFile.usePath(disk.toString()), "8:disk", "f.txt", "0:disk"));
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		man.write(written);
		// The manifest is expected in the form Manifest.write renders for man, deflated.
		expected.put(Manifest.MANIFEST, "8:" + written);
		assertEquals(expected, unzip(jar));
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(jar.toFile())) {
			assertEquals(time, z.getEntry("g.txt").getTime());
		}
		JarFile again = new JarFile(jar.toString());
		assertEquals("alpha+more", text(again, "a.txt"));
		assertEquals("demo.Main", again.getManifest().getMainAttributes().getValue("Main-Class"));
		again.close();
	}

	@Test
	void rules() throws Exception {
		// ZipOutputStream writes deflated entries with a data descriptor
		Path zip = dir.resolve("r.zip");
		byte[] stored = "stored text".getBytes();
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("dd.txt"));
			zos.write("descriptor".getBytes());
			ZipEntry st = new ZipEntry("st.txt");
			st.setMethod(ZipEntry.STORED);
			st.setSize(stored.length);
			CRC32 crc = new CRC32();
			crc.update(stored);
			st.setCrc(crc.getValue());
			zos.putNextEntry(st);
			zos.write(stored);
		}
		ZipFile zf = new ZipFile(zip.toString(), (short) 8, "rw");
		assertEquals("descriptor", text(zf, "dd.txt"));
		// a missing entry
		assertThrows(IOException.class, () -> text(zf, "missing"));
		assertEquals(0, zf.length("missing"));
		assertFalse(zf.delete("missing"));
		// the entry with a descriptor moves with the rename and stays valid
		assertTrue(zf.renameTo("dd.txt", "moved/dd.txt"));
		zf.close();
		assertEquals(Map.of("moved/dd.txt", "8:descriptor", "st.txt", "0:stored text"), unzip(zip));

		// a corrupted entry fails its CRC check
		byte[] bytes = Files.readAllBytes(zip);
		// ISO-8859-1 maps every byte to one char, so the index found is the byte offset of the
		// stored, uncompressed text.
		int at = new String(bytes, "ISO-8859-1").indexOf("stored text");
		// Turning 's' into 'S' keeps the size but changes the CRC that is checked on reading.
		bytes[at] = 'S';
		Files.write(zip, bytes);
		ZipFile bad = new ZipFile(zip.toString());
		IOException crcFail = assertThrows(IOException.class, () -> text(bad, "st.txt"));
		assertTrue(crcFail.getMessage().contains("CRC32"));
		bad.close();

		// a missing path: not found when read only, an empty zip when written
		assertThrows(IOException.class, () -> new ZipFile(dir.resolve("none.zip").toString()));
		Path empty = dir.resolve("empty.zip");
		// Opening a missing path read-write and closing it writes a valid zip with no entries.
		new ZipFile(empty.toString(), (short) 8, "rw").close();
		assertEquals(Map.of(), unzip(empty));
		assertEquals(0, new ZipFile(empty.toString()).list().length);
	}

	@Test
	void entryStream() throws Exception {
		// an extracted entry as Resources hands it on: skip, mark and seek move its pointer; written bytes read back
		ZipFile zf = new ZipFile(dir.resolve("s.zip").toString(), (short) 8, "rw");
		store(zf, "s.txt", "0123456789", -1, false);
		ZipIOInStream in = new ZipIOInStream("s.txt");
		zf.write("s.txt", in);
		zf.close();
		// skip(4) moves the pointer to 4 and leaves 6 of the 10 bytes. seek(1) reads '1'; reset
		// goes back to the mark at 4, so '4' is read and the pointer ends at 5.
		assertEquals(4, in.skip(4));
		assertEquals(4, in.getFilePointer());
		assertEquals(6, in.available());
		in.mark(0);
		in.seek(1);
		assertEquals('1', in.read());
		in.reset();
		assertEquals('4', in.read());
		// seek(10) and writing ab grow the data to 12 bytes. seek(2) and XY overwrite bytes 2 and
		// 3, leaving the pointer at 4, so the rest reads 456789ab.
		in.seek(10);
		in.write("ab".getBytes(), 0, 2);
		in.seek(2);
		in.write("XY".getBytes(), 0, 2);
		assertEquals("456789ab", new String(in.readAllBytes()));
	}

	@Test
	void relativeZipPaths() {
		// zip.<full path> marks the zips ZipForeignFSFile handles: a hidden one, one under a folder named like one in /
		String cwd = System.getProperty("user.dir");
		for (String rel : new String[] {".hidden.jar", "usr/lib.jar"}) {
			System.setProperty("zip." + cwd + "/" + rel, "true");
			try {
				// The property key holds the full path cwd/rel, while isHandledInstance is given
				// the relative rel/a.txt.
				assertTrue(ZipFileUtils.isHandledInstance(rel + "/a.txt"), rel);
			} finally {
				System.clearProperty("zip." + cwd + "/" + rel);
			}
		}
	}

	/* files of dir this process has open */
	int openIn() throws IOException {
		// Counts the entries of /proc/self/fd, the Linux listing of this process's open
		// descriptors, whose canonical target lies under the temp dir's real path.
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().startsWith(dir.toRealPath().toString())) open++;
		return open;
	}

	@Test
	void damagedFiles() throws Exception {
		// no zip: the open fails and leaves no file open
		Path txt = Files.writeString(dir.resolve("n.jar"), "no zip here, only text");
		assertThrows(IOException.class, () -> new JarFile(txt.toString(), false, "r"));
		assertEquals(0, openIn());
		// the directory gives the entry after the manifest more bytes than the file holds: moving the manifest fails
		Path jar = dir.resolve("d.jar");
		try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(jar))) {
			zos.putNextEntry(new ZipEntry(Manifest.MANIFEST));
			zos.write("Manifest-Version: 1.0\r\n".getBytes());
			zos.putNextEntry(new ZipEntry("a.txt"));
			zos.write("alpha".getBytes());
		}
		byte[] bytes = Files.readAllBytes(jar);
		// lastIndexOf finds the central directory header of a.txt, the last entry. Offset 22 falls
		// inside its four-byte compressed size field (offsets 20 to 23), so setting that byte to 1
		// adds 65536 to the size.
		bytes[new String(bytes, "ISO-8859-1").lastIndexOf("PK\1\2") + 22] = 1;
		Files.write(jar, bytes);
		assertThrows(IOException.class, () -> new JarFile(jar.toString(), false, "rw"));
		assertEquals(0, openIn());
	}
}
