package org.cmdline.widgets;

/**
 * A frame of the shell a Project keeps by its title.
 */
public interface FrameInterface
{
	/**
	 * The frame's key in a Project, so keep it unchanged while the frame is kept.
	 */
	public String getTitle();

	public void setVisible(boolean visible);
}
