/*
 * Switches verbose console logging through CommandLine.setLogVerbose: 'on' enables it, 'off'
 * disables it, and any other or missing argument only prints a message.
 */
import org.cmdline.CommandLine;

public class log
{
  public static void main(String args[]) {

	if (args.length > 0) {
		if (args[0].equals("on"))  {
			CommandLine.setLogVerbose(true);
			System.out.println("log: console logging set verbose");
		}
		else if (args[0].equals("off"))  {
			CommandLine.setLogVerbose(false);
			System.out.println("log: verbose console logging turned off");	
		}
		else
			System.out.println("log: invalid parameter - " + args[0]);

	}
	else
		System.out.println("log: missing parameter");
  }
}
