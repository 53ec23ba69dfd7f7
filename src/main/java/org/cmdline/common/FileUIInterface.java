package org.cmdline.common;

/**
 * A file dialog: set where it starts, show it, then read the chosen
 * directory and file (the file is null when the dialog was cancelled).
 */
public interface FileUIInterface
{
	public void setStartDir(String dir);

	public void show();

	public String getFile();

	public String getDirectory();
}
