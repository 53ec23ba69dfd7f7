/*
 * Prints each font name from the default AWT toolkit's font list, one per line, wrapped by start
 * and end info log messages.
 */
import java.awt.Toolkit;

import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;

public class fonts
{
	/**
	 * Named logger, used only for the two info messages around the listing.
	 */
	static LoggerInterface logger = Logger.getInstance("root.org.cmd");

    public static void main( String[] args )
    {
    	if ( logger.isInfoEnabled() ) logger.info("fonts: Default Toolkit font list");
    	String[] list = Toolkit.getDefaultToolkit().getFontList();
    	for (int i = 0; i < list.length; i++) System.out.println(list[i]);
    	if ( logger.isInfoEnabled() ) logger.info("fonts: List complete");
    }
}
