/*
 * Creates a JShell instance and prints its string form prefixed with "shell ".
 */
import jdk.jshell.JShell;

public class JShellTester
{
	public static void main( String[] args )
	{
		JShell shell = JShell.create();
		System.out.println( new StringBuilder("shell ").append(shell).toString() );
	}
}
