package org.cmdline.common;

import java.awt.Frame;

/**
 * The file dialog fzap's sfd loads by name: an open dialog for a file
 * when files, for a directory otherwise.
 */
public class SFDlog extends JSFDlog
{
	public SFDlog(Frame owner, boolean files)
	{
		super(!files, owner, true, true, files);
	}
}
