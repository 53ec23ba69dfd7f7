/*
 * Declares per-entry operations on a foreign file system, each taking an entry path relative to
 * it; every method matches a signature in ForeignFSContainer, minus listing, creation and
 * permission checks.
 */
package org.lanrimex.ffs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Operations on the entries of a foreign file system.
 */
public interface ForeignFileSystem
{
	public long    length(String relentry);
	public boolean delete(String relentry);
	public long    lastModified(String relentry);
	public boolean setLastModified(String relentry,
								   long time);
	public boolean renameTo(String oldname,
							String newname);
	public void    read(String relentry,
						OutputStream oos)
		throws IOException;
	public void    write(String relentry,
						 InputStream iis)
		throws IOException;
	public void    close(int options)
		throws IOException;
}
