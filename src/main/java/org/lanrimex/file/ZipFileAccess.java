package org.lanrimex.file;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The zip files open for an owner (by its hash code), one JarFile per path,
 * handed out again while open, read again first when another copy of the path
 * changed it, and reopened when closed or when writing is asked of one opened
 * read only.
 */
public class ZipFileAccess {

	/**
	 * Keyed by hash code, so owners with equal hash codes share their files.
	 */
	static Hashtable<Integer, ZipFileAccess> owners = new Hashtable<Integer, ZipFileAccess>();

	Hashtable<String, JarFile> files = new Hashtable<String, JarFile>();

	public static synchronized ZipFileAccess getInstance(int owner) {
		ZipFileAccess access = owners.get(owner);
		if (access == null) {
			access = new ZipFileAccess();
			owners.put(owner, access);
		}
		return access;
	}

	public JarFile getZipFile(String path, String mode) throws IOException {
		return getZipFile(path, false, mode);
	}

	public synchronized JarFile getZipFile(String path, boolean readImage, String mode) throws IOException {
		JarFile jfile = files.get(path);
		// An open copy is reused when it fits the mode: any open copy for reading, only a writable
		// one for "w".
		if (jfile != null && jfile.canRead() && (jfile.canWrite() || mode.indexOf('w') == -1)) {
			jfile.refresh();
			return jfile;
		}
		// A closed or read-only copy is closed and replaced by a fresh open.
		if (jfile != null) jfile.close();
		jfile = new JarFile(path, readImage, mode);
		files.put(path, jfile);
		return jfile;
	}

	/**
	 * closes the owner's zip files
	 */
	public static synchronized void remove(int owner) {
		// Removed first, so a later getInstance for the owner makes a fresh access.
		ZipFileAccess access = owners.remove(owner);
		if (access == null) return;
		// getZipFile holds the instance's lock while it opens
		synchronized (access) {
			for (JarFile jfile : access.files.values()) {
				try {
					jfile.close();
				} catch (IOException ioex) {
					// A failed close is printed, and the other files are still closed.
					ioex.printStackTrace();
				}
			}
		}
	}

}
