package org.lanrimex.file;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;

import org.lanrimex.logging.FileLoggingConstants;

/**
 * 
 * Zip file with jar manifest handling
 * 
 */
public class JarFile extends ZipFile implements FileLoggingConstants {
	
	Manifest manifest = null;
	
	Logger logger = Logger.getLogger("root.org.file");
	
	public JarFile() throws IOException {
		super ();
		this.isJar = true;
		logger.info("JarFile");
		
	}
	
	public JarFile(short method) throws IOException {
		super(method);
		this.isJar = true;
		logger.info("JarFile: method - "+method);
		
	}
	
	public JarFile(short method, String mode) throws IOException {
		super(method,mode);
		this.isJar = true;
		logger.info("JarFile: method - "+method+", mode - "+mode);
		
	}

	public JarFile(String path) throws IOException {
		
		super(path);
		this.isJar = true;
		logger.info("JarFile: path "+path);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}

	public JarFile(String path, short method) throws IOException {
		
		super(path,method);
		this.isJar = true;
		logger.info("JarFile: path "+path+" method "+method);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}

	public JarFile(String path, short method, String mode) throws IOException {
		
		super(path,method,mode);
		this.isJar = true;
		logger.info("JarFile: path "+path+" method "+method+" mode "+mode);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}

	public JarFile(String path, boolean readImage) throws IOException {
	
		super(path,readImage);
		this.isJar = true;
		logger.info("JarFile: path "+path+" read image "+readImage);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}
	
	public JarFile(String path, boolean readImage, String mode) throws IOException {
		
		super(path,readImage,mode);
		this.isJar = true;
		logger.info("JarFile: path "+path+" read image "+readImage+" mode "+mode);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}
	
	public JarFile(String path, boolean readImage, short method) throws IOException {
		
		super(path,readImage,method);
		this.isJar = true;
		logger.info("JarFile: path "+path+" read image "+readImage+" method "+method);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}

	public JarFile(String path, boolean readImage, short method, String mode) throws IOException {
	
		super(path,readImage,method,mode);
		this.isJar = true;
		logger.info("JarFile: path "+path+" read image "+readImage+" method "+method);
		// searches for manifest and if it finds it, creates a new manifest object
		ZipFileHeader filehdr = getFileList().get(Manifest.MANIFEST);
		if (filehdr != null) {
			makeManifest (filehdr);
		}
		
	}
	

	
	/**
	 * Parses the manifest from the archive. In a writable archive it also moves the manifest to
	 * the end of the entry order and rewrites from its old position. Read-only archives keep their
	 * order.
	 */
	public void makeManifest (ZipFileHeader filehdr) throws IOException {

		ZipDirHeader mandir = getDirList().get(Manifest.MANIFEST);
		manifest = new Manifest(rafzip, filehdr, mandir);

		if (!canWrite()) {
			
			return;
			
		}
		
		// Gives the local header the offset recorded in the central directory, which
		// insertManifestAt later seeks to.
		filehdr.setLocation(mandir.getRelativeOffset());
		boolean changed = false;
		// move the MANIFEST to the last element in list position
		getFileList().put(Manifest.MANIFEST,filehdr);
		int manidx = names.indexOf(Manifest.MANIFEST);
		if (manidx != (names.size() -1 )) {
			
			insertManifestAt (names.size(),manidx);
			
		}
		
		logger.info("JarFile: makeManifest - "+filehdr.getFileName()+" changed is "+changed+" location is "+filehdr.getLocation());
		
		if (changed) {
				
			getDirList().put(Manifest.MANIFEST,new ZipDirHeader(filehdr));
				
		}
	
	}
	
	
	/**
	 * Moves the manifest name to position index, counted before the old entry is removed. It then
	 * marks the entries from "from" on and rewrites from the manifest's old offset. Any failure
	 * closes the archive and is rethrown as IOException naming the loop position reached.
	 */
	public void insertManifestAt (int index, int from) throws IOException {
		
		logger.log(DEBUG, "JarFile: insertManifestAt at "+index+" from "+from);
		
		if (names == null) {
		
			logger.severe("JarFile: insert manifest at with names null");
			return;	
			
		}

		ZipFileHeader manhdr = getFileList().get(Manifest.MANIFEST);
		
		// load the MANIFEST image if it has no location yet
		
		if (manhdr.getLocation() == -1) {
			
			// An entry without a location has its bytes loaded from the archive first. A read
			// failure here is only printed, and the move goes on.
			try {
		
				manhdr.setImage(rafzip, getDirList().get(Manifest.MANIFEST));	

			}
			catch (IOException ioex) {
				
				ioex.printStackTrace();
			
			}
			
		}
		
		long manloc = manhdr.getLocation(); 
				
		logger.log(DEBUG, "JarFile: moving MANIFEST from "+from+" to "+index+" names size "+names.size());
		
		// When from is before index, removing after inserting leaves earlier positions alone. For
		// example, [A, M, B] with from 1 and index 3 becomes [A, M, B, M], then [A, B, M].
		if (from <= index) {
			
			names.insertElementAt(manhdr.getFileName(), index);
			names.removeElementAt(from);
			
		}
		else {
			
			// For example, [A, B, M] with index 0 and from 2 becomes [M, A, B, M], leaving the old
			// copy at 3.
			names.insertElementAt(manhdr.getFileName(), index);
			// subsequent items in the vector after the insertion have not yet moved
			// so remove at next location after insertion point
			names.removeElementAt(from + 1);
			
		}
		
		int i = 0;
		
		try {
		
			// The last position is left unmarked; when index is names.size(), that position holds
			// the moved manifest.
			for (i = from; i < names.size() - 1; i++) {
				
				getFileList().get(names.elementAt(i)).setFinish(true);
				
			}
		
			// manloc was read before the names moved, so the file pointer sits at the manifest's
			// former local header when finishWrite(from) runs.
			rafzip.seek(manloc);
			finishWrite (from);
			finish();
			
		}
		catch (Throwable tossed) {
			
			logger.log(Level.SEVERE,"JarFile: insertManifestAt - Error at "+i,tossed);
			close();
			throw new IOException("JarFile: insertManifestAt - Error at "+i, tossed);
			
		}
		
	}
	
	
	/**
	 * creates a new zip file structure on the file system
	 * 
	 * @param path - path of the file to create
	 * @return boolean, always true
	 */
	 @Override
	 public boolean createNewFile (String path) throws IOException {
		create (path);
		return true;
	}
	 
	 /**
	  * The new manifest is stored uncompressed and appended as the last name, in both the file
	  * list and the central directory.
	  */
	 void newManifest() throws IOException {
		 
		 logger.info ("JarFile: "+zipPath+" newManifest");
		 
		 manifest = new Manifest();
		 
		 ZipFileHeader filehdr = new ZipFileHeader(rafzip,Manifest.MANIFEST, Deflater.NO_COMPRESSION);
		 
		 getFileList().put(Manifest.MANIFEST,filehdr);
		 getDirList().put(Manifest.MANIFEST,new ZipDirHeader(filehdr));
		 
		 names.addElement(Manifest.MANIFEST);
		 
	 }
	
	public  Manifest getManifest () {
		
		return manifest;
	
	}
	
}
