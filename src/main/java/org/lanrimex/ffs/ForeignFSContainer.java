/*
 * Declares a container of named entries, each addressed by a path relative to the container, with
 * listing, creation, deletion, renaming, timestamps, sizes and stream transfer. ZipForeignFSFile
 * holds one per zip, checks canWrite before changes, and closes and reopens the container when it
 * is read-only.
 */
package org.lanrimex.ffs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ForeignFSContainer
{
	public abstract			 String[] list();
	public abstract			 boolean delete(String relentry);

	public abstract			 boolean canRead();
	public abstract			 boolean canWrite();
	public abstract			 void    close()
	  throws IOException;
	public abstract			 void    close(int options)
	  throws IOException;
	public abstract			 boolean createNewFile(String relentry)
	  throws IOException;
	public abstract 			 boolean createNewFile()
	  throws IOException;
	public abstract			 boolean setLastModified(String relentry,
													 long time);
	public abstract			 long    lastModified(String relentry);
	public abstract			 long    length(String relentry);
	public abstract			 void    write(String relentry,
										   InputStream iis)
	  throws IOException;
	public abstract			 void    read(String relentry,
										  OutputStream oos)
	  throws IOException;
	public abstract			 boolean renameTo(String oldname,
											  String newname);
}
