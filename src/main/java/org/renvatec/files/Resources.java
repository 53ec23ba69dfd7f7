package org.renvatec.files;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;

import org.cmdline.cmdIO.PropertyEditor;
import org.cmdline.common.Configuration;
import org.cmdline.common.ExitListener;
import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipFileAccess;
import org.lanrimex.file.ZipIOInStream;
import org.lanrimex.file.ZipIOOutStream;
import org.lanrimex.gui.ResourceInfo;
import org.renvatec.serial.CustomObjectInputStream;
import org.renvatec.serial.CustomObjectOutputStream;

/** ResourceFiles.  This class handles the resources for the application,
 *  kept in a resources jar under the application's Contents/Resources/Java
 *  directory.  It provides streams, property files, serialized objects and
 *  project listings stored in that jar.
 */
public class Resources implements ExitListener
{
	/**
	 * Created lazily by getInstance(). The static helpers rootAdd, rootExtract and getOutputStream
	 * dereference it, so getInstance() must have run before any of them.
	 */
	static Resources instance=null;
	ResourceInfo info=null;
	JarFile resjar=null;
	boolean open=true;

	/**
	 * Built once when the class loads. With user.dir "/home/u" and app "x.app" it holds
	 * "/home/u/x.app/Contents/Resources/Java/".
	 */
	private static final StringBuffer respath=new StringBuffer();
	String relativePath = "";

	private static final int DEFAULT_LEVEL=Deflater.DEFAULT_COMPRESSION;
	int level = DEFAULT_LEVEL;
	short method = ZipEntry.DEFLATED;

	static
	{
		String userdir = System.getProperty("user.dir");

		// A separator is added only where user.dir lacks one, so the path has exactly one at its
		// start and one before the app name.
		if (!userdir.startsWith(File.separator))
			respath.append(File.separator);
		respath.append(userdir);

		if (!userdir.endsWith(File.separator))
			respath.append(File.separator);
		// If the "app" property is not set, StringBuffer appends the text "null" here.
		respath.append(System.getProperty("app"));

		respath.append(File.separator);
		respath.append("Contents").append(File.separator);
		respath.append("Resources").append(File.separator);
		respath.append("Java").append(File.separator);
	}

	private Resources()
	{
		try
		{
			// This appends to the shared static buffer. After construction, getPath() therefore
			// returns the jar file's own path, ending in "resources.jar".
			String res_jar_path = respath.append("resources.jar").toString();
			System.getProperties().put("zip."+res_jar_path, "true");

			// If opening fails, the exception is only printed and resjar stays null. Every later
			// call that touches the jar then throws NullPointerException.
			resjar = ZipFileAccess.getInstance(hashCode()).getZipFile(res_jar_path, "rw");

			// The listener is registered only when the jar opened, so exit() closes the property
			// editor only in that case.
			Configuration.addExitListener(this);
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/** obtain an absolute path to the resource jar
	 *@return    accessable absolute path to resource jar
	 */
	public static String getPath()
	{ return respath.toString(); }

	/** currently always an empty list
	 */
	public static String[] getWrappers()
	{ return(new String[] {}); }

	/**
	 * Open a stream.  This is here so that all resources can come from a
	 * single storehouse.
	 *
	 * @param  file    (path)name of resource within current repositories
	 * @return  resource streamed from current repository
	 * @exception  IOException              (from java.io package)
	 */
	public InputStream getInputStream(String file) throws IOException
	{
		// The stream is sized from the entry length first. The jar then writes the entry's
		// contents into zstate, which is handed back for reading.
		ZipIOInStream zstate = new ZipIOInStream(file);
		zstate.setSize(resjar.length(file));
		resjar.write(file, zstate);
		return(zstate);
	}

	/**
	 * Open an output stream.
	 *
	 * @param  file      (path)name within current repository to write to
	 * @return  stream being written to
	 * @exception  IOException              (from java.io package)
	 */
	public static OutputStream getOutputStream(String file) throws IOException
	{ return(instance.new ResourceOutputStream(file)); }

	/** append file or directory to currently open jar file
	 */
	public void appendFile(String name)
	{
		try
		{
			// Directories are added recursively with append=true. For a single file, method and
			// level are passed only when storing uncompressed; otherwise the jar's own defaults
			// apply. IO errors are printed, not thrown.
			if (new File(name).isDirectory())
				recurseDir(name, true);
			else
				if (method == ZipEntry.STORED)
					resjar.appendFile(name, method, level);
				else
					resjar.appendFile(name);
		}
		catch (IOException ioex) { ioex.printStackTrace(); }
	}

	/** select resource based on filtering extension
	 *@return resource object from casting the non-wrapped wrapper to the proper wrapper
	 *@see #open
	 */
	public Object selectResource(String fileext) throws IOException
	{
		try
		{
			// The chooser is built once and reused. If building it fails, null is returned instead
			// of a resource.
			if (info == null)
				info = new ResourceInfo(resjar);
		}
		catch (IOException ioex)
		{ ioex.printStackTrace(); return(null); }

		info.setVisible(true);

		String path = info.getSelectedFile().getPath();
		// Strips the jar path from the selected path to get the entry name. With jar "/a/r.jar"
		// and selection "/a/r.jar/x.ser" this opens "/x.ser".
		return(open(path.substring(resjar.getPath().length())));
	}

	/** add the files of a directory tree to the jar, keeping their relative paths
	 */
	public void recurseDir(String dir, boolean append) throws IOException, IllegalArgumentException
	{
		// relativePath is instance state shared across the recursion. It starts empty, grows by
		// "name/" for each subdirectory and is trimmed back afterwards. Calls must therefore not
		// overlap.
		File d = new File(dir);

		if (!d.isDirectory())
			throw new IllegalArgumentException("Resources: not a directory:  "+dir);

		String[] entries = d.list();
		for (int i=0; i<entries.length; i++)
		{
			File f = new File(d, entries[i]);

			String zpath = null;

			if (f.isDirectory())
			{
				relativePath += entries[i] + File.separator;
				recurseDir(f.getAbsolutePath(), append);

				// Come up a directory
				String tmpPath = this.relativePath.substring(0,
						this.relativePath.lastIndexOf(File.separator));
				// Trims one level. For "a/b/", tmpPath is "a/b" and the result is "a/". From "a/",
				// tmpPath is "a" and the result is "".
				this.relativePath = tmpPath.substring(0,
						tmpPath.lastIndexOf(File.separator)+1);

			}
			else
			{
				// The entry name is the current relative prefix plus the file name, for example
				// "a/b/" + "f.txt" gives "a/b/f.txt". At the top level it is just the name.
				if (this.relativePath.lastIndexOf(File.separator) > -1)
				{
					zpath = new String(this.relativePath.substring(0,
							this.relativePath.lastIndexOf(File.separator)+1)+f.getName());
				}
				else
					zpath = f.getName();

				if (zpath.startsWith(File.separator))
					zpath = zpath.substring(1);

				RandomAccessFile ze = new RandomAccessFile(f, "r");

				// Appending passes method and level. Creating uses addFile without a level for
				// NO_COMPRESSION and with the level otherwise.
				if (append)
					resjar.appendFile(ze, zpath, method, level);
				else // create new or append
					if (level == Deflater.NO_COMPRESSION)
						resjar.addFile(ze, zpath);
					else
						resjar.addFile(ze, zpath, level);
			}
		}
	}

	/** append file to bag jar root and give it file's name
	 *@param path path and name (optional) of file to append
	 */
	public static void rootAdd(String path)
	{
		try
		{
			instance.appendFile(path);
			// The file is added under its given path, then the entry is renamed to the bare file
			// name so it sits at the jar root. For example, "/tmp/x/conf.properties" becomes
			// "conf.properties".
			instance.resjar.renameTo(path, new File(path).getName());
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 *  extract a file to the current working directory keeping the same name.
	 *@param path path and name of file to be extracted
	 */
	public static void rootExtract(String path)
	{
		try
		{
			// The output path is used as given, so a relative path resolves against the working
			// directory.
			FileOutputStream fos = new FileOutputStream(path);
			DataInputStream dis = new DataInputStream(instance.getInputStream(path));
			// The buffer is sized by available(). The whole entry comes out in one read only if
			// the stream reports its full remaining length.
			byte[] b = new byte[dis.available()];
			dis.readFully(b);
			fos.write(b, 0, b.length);
			fos.close();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * get entries from resource that end with fileext
	 * @param  fileext          suffix to filter against
	 * @return  array of entries matched
	 */
	public String[] getEntries(String fileext)
	{
		// generate a listing of resources ending with fileext
		ArrayList<String> list = new ArrayList<>();
		// An empty fileext matches every entry.
		String[] all = resjar.list();
		for (int i=0; i<all.length; i++)
			if (all[i].endsWith(fileext))
				list.add(all[i]);
		// convert list to an array
		return(list.toArray(new String[0]));
	}

	/** get projects from the jar
	 */
	public String[] projects()
	{
		// get list that begins with project/ strip that then view non qualified
		// entries as projects

		ArrayList<String> list = new ArrayList<>();
		String[] all = resjar.list();

		for (int i=0; i<all.length; i++)
		{
			// Directory entries are skipped. The project is the first segment after "project/":
			// "project/demo/a.ser" gives "demo", while "project/x.ser" gives "x.ser" itself.
			// Duplicates are dropped and first-seen order is kept.
			if (all[i].startsWith("project/") && !all[i].endsWith("/"))
			{
				String project = all[i].substring(8);
				if (project.indexOf("/")>-1)
					project = project.substring(0, project.indexOf("/"));
				if (!list.contains(project))
					list.add(project);
			}
		}

		return(list.toArray(new String[list.size()]));
	}

	/**
	 * List the wraps stored under a project.
	 *@param project the <b>relative</b> path name of the project to extract the wraps from
	 */
	public String[] projectWraps(String project)
	{
		ArrayList<String> list = new ArrayList<>();
		String[] all = resjar.list();

		for (int i=0; i<all.length; i++)
		{
			if (all[i].startsWith("project/") && !all[i].endsWith("/"))
			{
				String found = all[i].substring(8);
				String found_project = found;
				if (found.indexOf("/")>-1)
					found_project = found.substring(0, found.indexOf("/"));

				System.out.println("found: "+found);

				// On a match, the part after the project segment is listed, so
				// "project/demo/a.ser" under project "demo" gives "a.ser". Every candidate entry
				// is also printed to stdout.
				if (project.equals(found_project))
					list.add(found.substring(found.indexOf("/")+1));
				else
					System.out.println("no match on "+found);

			}
		}

		return(list.toArray(new String[list.size()]));
	}

	/**
	 * Same result as getEntries(".properties").
	 */
	public String[] getProperties()
	{
		String[] all = resjar.list();
		Vector<String> props = new Vector<String>();
		for (int i=0; i<all.length; i++)
			if (all[i].endsWith(".properties"))
				props.addElement(all[i]);
		String[] names = new String[props.size()];
		for (int i=0; i<props.size(); i++)
			names[i] = props.elementAt(i);
		return(names);
	}

	/** loads a property file from the current resource jar
	 */
	public Properties resload(String propfile)
	{
		try
		{
			Properties props = new Properties();
			// Reads through the static instance, not this. On any failure the error is printed and
			// null is returned.
			props.load(new BufferedInputStream(instance.getInputStream(propfile)));
			return(props);
		}
		catch (Exception ex)
		{ ex.printStackTrace(); }
		return(null);
	}

	/** loads a property file from the current resource jar
	 */
	public Properties resload(String propfile, Properties props)
	{
		try
		{
			// Errors are only printed and the same props object comes back, so a failed load looks
			// like an empty file.
			props.load(new BufferedInputStream(instance.getInputStream(propfile)));
		}
		catch (Exception ex)
		{ ex.printStackTrace(); }
		return(props);
	}

	/**
	 * load the given property file from the resource jar.
	 *
	 * @param  propfile  property file to load
	 * @return          loaded properites
	 */
	public Properties load(String propfile)
	{ return(resload(propfile)); }

	/**
	 * save properties under specified jarfile
	 *
	 * @param  props     properties object
	 * @param  filename   jarfile to store the properties under
	 */
	public void store(Properties props, String filename) throws IOException
	{
		// All properties are written into the buffer before the jar takes it. Properties.store
		// still writes a timestamp comment line even with a null comment.
		ZipIOOutStream zstate = new ZipIOOutStream(filename);
		props.store(zstate, null);
		resjar.read(filename, zstate);
		zstate.close();
	}

	/**
	 * Open a wrapped object.  Objects that are not serializable by default
	 * are resolved through CustomObjectInputStream.
	 *
	 * @param  filename    Name of the serialized object to open.
	 * @return  The object deserialized from the file.
	 * @exception  IOException
	 */
	public Object open(String filename) throws IOException
	{
		// Returns null if the class cannot be found, as well as when the stored object is null. IO
		// errors propagate.
		CustomObjectInputStream serialized =
				new CustomObjectInputStream(getInputStream(filename));

		Object obj = null;
		try
		{
			obj = serialized.readObject();
			serialized.close();
		}
		catch (ClassNotFoundException cnfe) { cnfe.printStackTrace(); }

		return(obj);
	}

	public void save(Object obj, String filename) throws IOException
	{ save(obj, filename, new byte[]{}); }

	/** Save object later on the event dispatch thread; metainfo is currently unused */
	public void save(final Object obj, final String filename, byte[] metainfo)
			throws IOException
	{
		// The stream is created now, but serialization and the jar update happen later on the
		// event dispatch thread. save returns before the entry exists, and obj is written in
		// whatever state it has at that time. Failures are only printed.
		final ZipIOOutStream zstate = new ZipIOOutStream(filename);
		final CustomObjectOutputStream out =
				new CustomObjectOutputStream(zstate);

		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					out.writeObject(obj);
					resjar.read(filename, zstate);
					out.close();
				}
				catch (IOException ioex)
				{ ioex.printStackTrace(); }
				catch (Throwable tossed)
				{ tossed.printStackTrace(); }
			}
		});
	}

	/**
	 * Not synchronized, so the first call should come from a single thread, otherwise two
	 * instances could be created.
	 */
	public static Resources getInstance()
	{
		if (instance==null)
			instance = new Resources();

		return(instance);
	}

	@Override
	public void exit()
	{ close(); }

	/** closes the property editor
	 */
	public static void close()
	{ PropertyEditor.close(); }
	
	/**
	 * Buffers everything written and commits it to the jar only in close(). If resjar is null,
	 * close() neither commits nor closes the buffer.
	 */
	class ResourceOutputStream extends ZipIOOutStream
	{

		boolean open = false;

		public ResourceOutputStream(String filename)
		{
			super(filename);
			open = true;
		}

		public ResourceOutputStream(String filename, boolean append)
		{
			super(filename, append);
			open = true;
		}

		/** writes the buffered data into the resource jar before closing
		 */
		@Override
		public synchronized void close()
		{
			if (resjar != null)
			{
				try
				{
					// The jar must take the buffered bytes before super.close() runs.
					resjar.read(filename, this);
				}
				catch (IOException ioex)
				{ ioex.printStackTrace(); }
				super.close();
			}
		}
	}
}
