/**
 * This is a built-in command used to eliminate the
 * user from being able to run certain commands (i.e login).
 */
public class meepuser
{
  public static void main(String args[]) {
	// The blocked command name is expected as the first argument.
	System.out.println("NOT LOGGED IN: " + args[0] + " not allowed");
  }
}
