/**
 * Prints its arguments joined by single spaces, ending with a newline unless the first argument is
 * -n; no arguments prints nothing.
 */
public class echo
{
	public static void main(String args[])
	{
		if ( args.length == 0 ) return;
		int idx = 0;
		boolean newline = true;
		if ( args[idx].equals("-n") ) {
			++idx;
			newline = false;
		}
		// With -n as the only argument, nothing is printed, not even a newline.
		if ( idx < args.length ) {
			StringBuffer argsout = new StringBuffer( args[idx++] );
			if ( idx < args.length ) {
				for (int i = idx; i < args.length; i++) argsout.append(new StringBuilder(" ").append(args[i]).toString());
			}
			if ( newline ) System.out.println( argsout.toString() );
			else System.out.print( argsout.toString() );
		}
	}
}
