import java.io.FileInputStream;

import org.cmdline.classes.ClassFile;

///////////////////////////////////////////////////////////////////////////
//			 Java Class File Contents Dump Utility
//
// dumpclass
//
// Usage:
//
// dumpclass filespec
//
// where:
//	filespec	specifies the name (and path) of the class to dump. The 
//		file is assumed to be in the "core Java binary .class format",
//		and every attempt is made to decode and display the entire
//		structure of same. 
//
public class dumpclass
{
	public static void main( String[] args )
	{
		int i;
		
			if ( args.length == 0 ) {
				System.out.println("Usage: dumpclass filespec");
				return;
			}
			String fname = args[0];
			// Remaining arguments are rejoined with single spaces, so a path split by the shell is
			// rebuilt.
			for (i = 1; i < args.length; i++) fname = new StringBuilder(fname).append(" ").append(args[i]).toString();
			
			try ( FileInputStream fi = new FileInputStream( fname ) ) {
				
				ClassFile cf = new ClassFile();
				// A false return ends the run without display; try-with-resources still closes the
				// stream.
				if ( !cf.read(fi) ) {
					System.out.println("Unable to read class file.");
					return;
				}
				cf.display( System.out );
			} catch ( Exception e ) {
				e.printStackTrace();
				return;
			} 
	}
}
