/*
 * Writes properties, a serialized list and plain files into the shared resources jar through
 * Resources, reads each back, then opens the jar with java.util.zip to confirm every entry. The
 * names in added are deleted in finally, because other tests use the same jar.
 */
package org.renvatec.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lanrimex.file.ZipFile;
import org.lanrimex.gui.GuiFixture;

/** Resources keeps properties, objects and projects in its resources.jar. */
class ResourcesStorageTest {

	/**
	 * A fresh temp folder for each test, holding the files that are added to the jar.
	 */
	@TempDir
	Path dir;

	@Test
	void storesInResourcesJar() throws Exception {
		File jar = GuiFixture.resources();
		Resources res = Resources.getInstance();
		Path file = Files.writeString(dir.resolve("h4root.txt"), "root");
		// Every entry this test creates, used both for the final check on the jar and for the
		// cleanup; the fourth is the name ZipFile.usePath gives the file's path.
		String[] added = {"h4.properties", "project/H4/Wrap", "h4root.txt", ZipFile.usePath(file.toString()), "h/h4sub.txt"};
		Path tree = Files.createDirectories(dir.resolve("tree/h"));
		Files.writeString(tree.resolve("h4sub.txt"), "sub");
		try {
			Properties props = new Properties();
			props.setProperty("k", "v");
			// Stored properties must load back equal and be listed by getProperties.
			res.store(props, "h4.properties");
			assertEquals(props, res.load("h4.properties"));
			assertTrue(List.of(res.getProperties()).contains("h4.properties"));

			res.save(new ArrayList<>(List.of("x", "y")), "project/H4/Wrap");
			// Waits until the events already queued on the event thread have run, before open
			// reads the saved list back.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(List.of("x", "y"), res.open("project/H4/Wrap"));
			assertTrue(List.of(res.projects()).contains("H4"));
			assertEquals(List.of("Wrap"), List.of(res.projectWraps("H4")));

			// rootAdd stores the file under its bare name.
			Resources.rootAdd(file.toString());
			assertEquals("root", new String(res.getInputStream("h4root.txt").readAllBytes()));
			// an entry named by a file's path is extracted back to that file
			res.appendFile(file.toString());
			// Deleting the file first proves that rootExtract recreated it from the jar.
			Files.delete(file);
			Resources.rootExtract(file.toString());
			assertEquals("root", Files.readString(file));
			// a folder's files keep their folder, one letter long too
			res.appendFile(tree.getParent().toString());
			assertEquals("sub", new String(res.getInputStream("h/h4sub.txt").readAllBytes()));

			try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(jar)) {
				for (String name : added)
					assertTrue(z.getEntry(name) != null, name);
				// Properties.store writes comment lines first, so the first line without # is
				// compared.
				assertEquals("k=v", new String(z.getInputStream(z.getEntry("h4.properties")).readAllBytes()).lines()
						.filter(l -> !l.startsWith("#")).findFirst().get());
			}
		} finally {
			// the fixture's jar is shared with the window tests
			for (String name : added)
				res.resjar.delete(name);
		}
	}
}
