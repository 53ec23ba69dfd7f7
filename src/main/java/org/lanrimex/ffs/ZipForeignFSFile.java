/*
 * Presents a zip archive and the entries inside it as java.io.File objects. The constructor splits
 * a path into the zip's path and an entry name, then opens the zip read-only as a
 * ForeignFSContainer through ZipFileAccess. Queries go to that container, and directories are
 * inferred from entry-name prefixes. Before a change, the container is closed and reopened
 * read-write, and finalize closes it and releases its ZipFileAccess registration.
 */
package org.lanrimex.ffs;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.Deflater;

import org.cmdline.psuedoGestalt.GestaltClasses;
import org.lanrimex.file.ZipFileAccess;
import org.lanrimex.file.ZipFileUtils;
import org.lanrimex.file.ZipIOOutStream;

/**
 * Support zip files as directories.
 *
 */
public class ZipForeignFSFile
extends File
implements ForeignFSFile
{
	/**
	 * Signatures occurring anywhere in this string are refused by isHandledMethod.
	 */
	String notHandled = "";

	// expect zippath to be a full path
	String zippath = null;

	/**
	 * Full normalised path of this file; getPath, getAbsolutePath and getCanonicalPath return it
	 * instead of the File superclass path.
	 */
	String path;
	/**
	 * Entry name inside the zip; null when this object stands for the zip file itself.
	 */
	String entryname;
	/**
	 * Opened read-only by the constructor and replaced by a read-write container before changes;
	 * stays null if opening failed or the zip is not transparent.
	 */
	ForeignFSContainer zfile;
	/**
	 * Handle on the zip as a plain file, queried reflectively by exists and isAbsolute.
	 */
	Object primZip;
	public static final String separator = System.getProperty("file.separator");
	boolean open = false;
	/**
	 * Gates stack-trace printing in the query methods.
	 */
	boolean debug = true;

	public ZipForeignFSFile(
		String in
	)
	{
		// The superclass gets a placeholder path; the path queries are overridden to use the
		// fields here.
		super("NULL");
		String oldZipPath;
		this.path = in;
		String[] paths = ZipFileUtils.getZipPath(path);
		// A path that cannot be split into zip and entry leaves every field but path unset.
		if(paths==null){
		 return;
		}
		oldZipPath = paths[0];
		entryname = paths[1];
		// expect zippath to be a full path
		primZip = ZipFileUtils.primFile(oldZipPath);
		path = ZipFileUtils.getFullPath(ZipFileUtils.propertyCheck(in));
		zippath = ZipFileUtils.getFullPath(oldZipPath);
		// Zips that are not transparent are not opened, so zfile stays null.
		if ( !isTransparent() )
		{
			return;
		}
		if (!zippath.equals(oldZipPath))
		{
			primZip = ZipFileUtils.primFile(zippath);
		}
		try
		{
			if (zippath != null)
			{
				// The container is registered with ZipFileAccess under this object's hashCode, the
				// key that finalize later removes.
				zfile = ZipFileAccess.getInstance(hashCode()).getZipFile(zippath, "r"); // open.
			}
		}
		catch(IOException ioex)
			{
			ioex.printStackTrace();
			}
		catch(Throwable tossed)
		{
			tossed.printStackTrace();
		}
	}


	public ZipForeignFSFile(
		String parent,
		String child
	)
	{
		this(parent+separator+child);
	}


	public ZipForeignFSFile(
		File parent,
		String child
	)
	{
		// Child paths are joined with the system separator and then parsed as a single path.
		this(parent.getAbsolutePath()+separator+child);
	}


	/**
	 * get instance of ZipForeignFSFile
	 *
	 * @param in
	 *      path of zipfile
	 *
	 * @return  ZipForeignFSFile or null if not a zipfile
	 */
	public final static ForeignFSFile getInstance(
		String in
	)
	{
		if (!isHandledInstance(in))
		{
			return null;
		}
		return new ZipForeignFSFile(in);
	}


	/**
	 * see if a method is allowed on file
	 *
	 * @return handled
	 */
	public final boolean isHandledMethod(
		String signature
	)
	{
		// Any signature found inside notHandled is refused; otherwise the answer follows whether
		// the zip is transparent.
		if (notHandled.lastIndexOf(signature)>-1)
		{
			return false;
		}
		return isTransparent();
	}


	/**
	 * So I can see if I want to have one of mine take this.
	 *
	 * @return  will this file be handled by ZipForeignFSFile
	 */
	public final static boolean isHandledInstance(
		String path
	)
	{
		return ZipFileUtils.isHandledInstance(path);
	}


	private final boolean isTransparent()
	{
		return ZipFileUtils.isTransparent(zippath);
	}


	/**
	 * Returns the text after the last separator of the entry name, or of the zip path when this
	 * object is the zip itself.
	 */
	public final String getName()
	{
		if (entryname != null)
		{
			/* assumes not calling getName on childen when working with the archive */
			if (entryname.lastIndexOf(separator)!=-1)
			{
				return entryname.substring(entryname.lastIndexOf(separator) + 1);
			}
			else
			{
				return entryname;
			}
		}

		if (zippath.lastIndexOf(separator)!=-1)
		{
			return zippath.substring(zippath.lastIndexOf(separator) + 1);
		}
		else
		{
			return zippath;
		}
	}


	public final String getPath()
	{
		return path;
	}


	public final String getAbsolutePath()
	{
		return path;
	}


	public final String getCanonicalPath()
	throws IOException
	{
		return path;
	}


	public String getParent()
	{
		String tmppath = path;
		if (tmppath.equals(separator)) {
		 return null;
		}
		if (tmppath.endsWith(separator)) {
		 tmppath = tmppath.substring(
			 0, tmppath.lastIndexOf(separator) - 1
		 );
		}
		// A path with no separator counts as directly under the root, so the separator itself is
		// returned; 'x/a.zip' yields 'x'.
		int lastsep = tmppath.lastIndexOf(separator);
		if (lastsep == -1) {
		 return separator;
		} // parent is root
		return tmppath.substring(0, lastsep);
	}


	public final boolean exists()
	{
		// For the zip itself, existence is asked reflectively of the plain-file handle, and any
		// failure counts as absent.
		if (entryname==null)
		{
			if (zippath == null) return false;
			if (primZip == null) return false;
			try {
				return(((Boolean)GestaltClasses.invoke(primZip, "exists", new Object[0])).booleanValue());
			} catch (Throwable tossed) {
				if (debug) tossed.printStackTrace();
				return false;
			}
		}

		// Directories inferred from entry prefixes exist even without an entry of their own, while
		// files must appear by exact name in the listing.
		if (isDirectory()) return true;

		String[] entries = zfile.list();
		int i;
		if (entries == null) return false;
		for(i=0; i<entries.length ; i++)
		{
			if (entryname.equals(entries[i]))
			{
				return true;
			}
		}
		return false;
	}


	final boolean dirExists() {
		if (zfile == null) return false;
		String[] entries = zfile.list();
		int i;
		if (entries == null) return false;
		for(i=0; i<entries.length ; i++)
		{
			// An entry counts as a directory when its exact name is listed with length 0, or when
			// some other entry lies under name + '/'; e.g. entryname 'docs' with entry
			// 'docs/a.txt' yields true.
			if (entries[i].equals(entryname) && zfile.length(entries[i])==0){
				return true;
			}
			if (entries[i].startsWith(entryname.endsWith("/") ? entryname : entryname + "/") && !entries[i].equals(entryname))
			 {
			  return true;
			 }
		}
		return false;
	}


	public boolean canWrite()
	{
		// Requires a transparent zip, an existing entry or directory, and the container's
		// permission; the container is not reopened here, so a read-only container reports false.
		if (isTransparent() && (isDirectory()||exists()) && zfile.canWrite())
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public boolean canRead()
	{
		if (isTransparent() && (isDirectory()||exists()) && zfile.canRead())
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public boolean isFile() {
		// The zip itself counts as a file when its path equals the zip path.
		if (path.equals(zippath)) return true;

		if (exists())
		{
			return !isDirectory();
		} else {
			return false;
		}
	}


	public final boolean setLastModified(
		long time
	)
	{
		System.out.println("setLastModified: "+path);

		boolean timechanged = false;

		if (exists())
		{
			// A read-only container is closed and reopened read-write before the timestamp is set;
			// if reopening fails, the error is only printed.
			if (!zfile.canWrite())
			{
				try
				{
					zfile.close(); // close.
					zfile = ZipFileAccess.getInstance(hashCode()).getZipFile(zippath, "rw"); // reopen.
				}
				catch(IOException ioex)
					{
					ioex.printStackTrace();
					}
				catch(Throwable tossed)
				{
					tossed.printStackTrace();
				}
			}

			zfile.setLastModified(entryname, time);
			// True is reported whenever the entry exists, whatever the container's own result.
			timechanged = true;
		}

		return(timechanged);
	}


	public boolean isDirectory()
	{
		// A null entry name means the zip itself, which is browsed as a directory.
		if (entryname == null) return true;
		if (entryname.endsWith(separator)) return true;
		return dirExists();
	}


	public final boolean isAbsolute()
	{
		try
		{
			return(( (Boolean) GestaltClasses.invoke(primZip, "isAbsolute", new Object[0])).booleanValue());
		}
		catch (Exception ex)
		{
			if (debug) ex.printStackTrace();
		}
		return false;
	}


	public final long lastModified()
	{

		long lastTime = 0; // default.

		if (exists())
		{
			lastTime = zfile.lastModified(entryname);
		}

		return(lastTime);
	}


	public final long length()
	{
		try
		{
			if (!exists())
			{
				// Absent entries and any throwable both yield 0.
				return 0; // exit early.
			}

			return(zfile.length(entryname));
		}
		catch (Throwable tossed)
		{
			if (debug)
			{
				tossed.printStackTrace();
			}
			return 0;
		}
	}


	public final boolean createNewFile()
	throws IOException
	{
		return zfile.createNewFile();
	}


	public final boolean mkdir()
	{
		setWrite();

		// The trailing separator marks the entry as a directory name and stays on entryname
		// afterwards.
		if (!entryname.endsWith(separator))
		{
			entryname += separator;
		}
		if (dirExists()) return true;

		// The directory entry is made through an uncompressed ZipIOOutStream named after the entry
		// and handed to the container's read for that name; the stream is closed on both the
		// success and the failure path.
		ZipIOOutStream zstate = new ZipIOOutStream(entryname);
		zstate.setLevel(Deflater.NO_COMPRESSION);

		try
		{
			zfile.read(entryname, zstate);
		}
		catch (Throwable tossed)
		{
			if (debug)
			{
				tossed.printStackTrace();
			}
			zstate.close();
			return false;
		}
		zstate.close();

		return true;
	}


	public final boolean renameTo(
		File dest
	)
	{
		// Only destinations the zip handler accepts are renamed, and only dest's final name
		// component becomes the new entry name; e.g. dest 'x.zip/a/b.txt' renames the entry to
		// 'b.txt'.
		if (isHandledInstance(dest.getPath()))
		{
			try
			{
				String toname = dest.getName();
				setWrite();
				return(zfile.renameTo(entryname, toname));
			}
			catch(Throwable tossed)
			{
				tossed.printStackTrace();
			}
		}
		return(false);
	}


	/**
	 * No parents are created; this does exactly what mkdir does.
	 */
	public final boolean mkdirs()
	{
		return mkdir();
	}


	/**
	 * Used by mkdir and renameTo: closes a read-only container and replaces it with a read-write
	 * one under the same hashCode key; failures are only printed.
	 */
	private void setWrite()
	{
		if (!zfile.canWrite())
		 {
			try
			{
				zfile.close();
				zfile = ZipFileAccess.getInstance(hashCode()).getZipFile(zippath, "rw");
			}
			catch(Throwable tossed)
			{
				tossed.printStackTrace();
			}
		 }
	}


	public String[] list()
	{
		// Returns null for non-directories or an unopened container, and an empty array when the
		// container lists nothing.
		if (!isDirectory())
		{
			return null;
		}

		if (zfile==null)
		{
			System.out.println("ZipForeignFSFile: list " + path + " null zip file?");
			return null;
		}

		String[] all = zfile.list();

		if (all == null)
		{
			return new String[0];
		}

		Vector<String> indir = new Vector<String>();
		String listname;
		int i;
		// At the zip root, entries without '/' are listed as they are, and nested ones contribute
		// their first segment once each.
		if (entryname == null)
		{
			/* directory is zipfile */
			for(i=0; i<all.length; i++)
			{
				if (all[i].indexOf("/") == -1)
				{
					indir.addElement(all[i]);
				}
				else
				{
					listname = all[i].substring(0, all[i].indexOf("/"));
					if (!indir.contains(listname))
						indir.addElement(listname);
				}
			}

		}
		else
		{
			// Children are the next path segment after dirname; e.g. entryname 'a' with entries
			// 'a/x.txt', 'a/b/c.txt' and 'ab.txt' lists 'x.txt' and 'b', since 'ab.txt' lacks the
			// 'a/' prefix.
			String dirname = entryname.endsWith("/") ? entryname : entryname + "/";
			for(i=0; i<all.length; i++)
			{
				// an entry like "path/dir.something" is no child of "path/dir"
				// be careful - handling missing directory entries
				if (all[i].equals(entryname))
				{
					continue;
				}
				if (all[i].startsWith(dirname))
				{
					listname = all[i].substring(dirname.length());

					if (listname.equals(""))
						continue;

					if (listname.indexOf("/")>-1)
						listname = listname.substring(0,listname.indexOf("/"));

					if (!indir.contains(listname))
					  indir.addElement(listname);
				}
			}
		}
		String[] dirlist = new String[indir.size()];
		for (i=0; i<indir.size(); i++)
		{
			dirlist[i] = indir.elementAt(i);
		}

		return dirlist;

	}


	public String[] list(
		FilenameFilter filter
	)
	{
		// must be a directory to be successful
		String dirlist[] = list();
		if (dirlist == null)
		{
			return null;
		}
		Vector<String> filtered = new Vector<String>();
		for (int i=0; i<dirlist.length; i++)
		{
			// The filter receives a new File for this path as its directory argument, not this
			// object.
			if (filter.accept(new File(path), dirlist[i]))
			{
				filtered.addElement(dirlist[i]);
			}
		}
		String listout[] = new String[filtered.size()];
		for (int i=0; i<filtered.size(); i++)
		{
			listout[i] = filtered.elementAt(i);
		}
		return listout;
	}

	public final boolean delete()
	{
		try
		{
			// Deleting needs a read-write container, so a read-only one is reopened first; an
			// IOException while closing makes delete return false.
			if (!zfile.canWrite())
			{
				zfile.close();

				try {
					zfile = ZipFileAccess.getInstance(hashCode()).getZipFile(zippath, "rw"); // open.
				}
				catch(IOException ioex)
				{
					ioex.printStackTrace();
				}
				catch(Throwable tossed)
				{
					tossed.printStackTrace();
				}
			}

			return(zfile.delete(entryname));
		}
		catch (IOException e)
		{
			return(false);
		}
	}

	public final boolean equals(
		Object obj
	)
	{
		try
		{
			// Objects whose class name ends in 'ffs.ZipForeignFSFile' are accepted even when the
			// instanceof test fails, and their getPath is called reflectively; equality is by path
			// string.
			if (obj == null || !(obj instanceof ZipForeignFSFile) && !obj.getClass().getName().endsWith("ffs.ZipForeignFSFile"))
			{
				return(false);
			}
			return(path.equals(GestaltClasses.invoke(obj, "getPath", new Object[0])));
		}
		catch(Exception ex)
		{
			if (debug)
			 {
				ex.printStackTrace();
			 }
		}
		return(false);
	}


	/**
	 * Closes the container and drops this object's hashCode entry from ZipFileAccess.
	 */
	protected void finalize()
	{
		if (zfile != null)
		{
			try {
				zfile.close();
			} catch (IOException ioex) {
				if (debug) {
					ioex.printStackTrace();
				}
			}
		}

		ZipFileAccess.remove(this.hashCode());
	}
}
