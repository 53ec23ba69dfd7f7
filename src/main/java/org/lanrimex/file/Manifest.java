/*
 * A java.util.jar.Manifest that can also be parsed directly from an entry of an open zip archive.
 */
package org.lanrimex.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Logger;

import org.lanrimex.logging.FileLoggingConstants;

/**
 * Manifest class to separate out items to that section
 */
public class Manifest extends java.util.jar.Manifest implements Cloneable, FileLoggingConstants {
	
	public static final String MANIFEST = "META-INF/MANIFEST.MF";
	
	Logger logger = Logger.getLogger("root.org.file");
	
	public Manifest() throws IOException {
  	}

	public Manifest (RandomAccessFile raf, ZipFileHeader filehdr,ZipDirHeader dirhdr) throws IOException {
		logger.log(DEBUG, "Manifest: (RandomAccessFile,ZipFileHeader,ZipDirHeader)");
		ZipIOInStream zis = new ZipIOInStream(MANIFEST);
		// readImage gets the entry bytes using both the local and the central header, and the
		// inherited read parses them.
		zis.setBytes(filehdr.readImage(raf, dirhdr));
		read(zis);
  	}

}
