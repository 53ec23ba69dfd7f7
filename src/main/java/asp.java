import org.cmdline.exec.ExecutableInterface;
import org.cmdline.exec.RuntimeExecutable;

///////////////////////////////////////////////////////////////////////////
//			 Apple System Profiler launcher
//
// asp
//
// Usage:
//
// asp
//
public class asp
{
	public static void main( String args[] )
	{
		ExecutableInterface asp = new RuntimeExecutable("/usr/sbin/AppleSystemProfiler");
		
		// the first parm is skipped, the rest are passed on
		String[] execargs = null;
		// With zero or one argument an empty array is passed, never null.
		if ( args.length > 1 ) {
			execargs = new String[args.length - 1];
			System.arraycopy( args, 1, execargs, 0, execargs.length );
		} else execargs = new String[0];
		
		asp.exec(execargs);
	}
}
