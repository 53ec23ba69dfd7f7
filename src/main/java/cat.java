import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

///////////////////////////////////////////////////////////////////////////
//				Console file dump
//
// cat
//
// Usage:
//
// cat [filespec]
//
// where:
//	filespec	specifies the name (and path) of the file to dump.
//		If filespec is omitted, a dump of the stdin stream is done.
//	
public class cat
{
	public static void main( String[] args )
	{
		int i,j;
		// Copy buffer; each pass writes only the j bytes the read actually returned.
		byte[] buffer = new byte[2048];
		
		if ( args.length == 0 ) {
			try {
				BufferedInputStream in = new BufferedInputStream( System.in );
				while ( (j = in.read( buffer )) != -1 ) System.out.write(buffer,0,j);
				in.close();
			} catch ( IOException ioex ) {
				ioex.printStackTrace();
			}
		} else try {
			StringBuffer path = new StringBuffer( args[0] );
			// Arguments after the first are joined with single spaces, so a path with spaces still
			// opens without quoting.
			for (i = 1; i < args.length; i++) path.append( new StringBuilder(" ").append(args[i]).toString() );
			BufferedInputStream in = new BufferedInputStream( new FileInputStream(path.toString()) );
			while ( (j = in.read( buffer )) != -1 ) System.out.write(buffer,0,j);
			in.close();
		} catch ( IOException ioex ) {
			ioex.printStackTrace();
		}
	}
}
