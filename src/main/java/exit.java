/*
 * Delegates to GestaltClasses.exit() and ignores all command-line arguments.
 */
import org.cmdline.psuedoGestalt.GestaltClasses;

public class exit
{
	public static void main(String args[])
	{
		GestaltClasses.exit();
	}
}
