package org.lanrimex.ffs;

/**
 * A file of a foreign file system (an entry of a zip file) seen as a java.io.File.
 */
public interface ForeignFSFile
{
	// full path, the container's path followed by the entry's
	public String getPath();

	// whether the named method is handled by this file
	public boolean isHandledMethod(
		String signature
	);
}
