import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;

import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;
import org.cmdline.widgets.impl.StyledInterface;

///////////////////////////////////////////////////////////////////////////
//				Hex File Dump Utility
//
// fzap
//
// Usage:
//
// fzap filespec [a] [adddress] [f] [from] [t] [to] [l] [len] [x]
//
// where:
//	a, address specifies the starting address on the file. No value
//		implies that the dump starts at location 0 on the file
//	f, from specifies the value to replace with the to parm in the area of file
//		beginning at the address parm. A match is looked for.
//	t, to specifies the value to replace the from parm with in the area of 
//		file beginning at the address parm.
//	l, len specifies the quantity bytes to dump. If the parm is omitted, a dump
//		of the entire file is done.
//	x suppressed the prompt for continuation during the dump loop.
//	filespec	specifies the name (and path) of the file to dump.
//	
//	A '?' prints the help text.
//	
//	Note that values for address, from, to and len are expected to be
//	hexadecimal unpadded values
//
//	fd and sfd in place of filespec pop up a file name dialog
//
public class fzap implements StyledInterface
{
	/**
	 * Parsed hex parameters: dump or zap start, zap values and dump length, where 0 means to end
	 * of file.
	 */
	static long	address,
		to,
		from,
		length;
	/**
	 * Zap width in bytes, taken from the digit counts of from and to; the two must match and be 1,
	 * 2, 4 or 8.
	 */
	private static int zaplen,
		zaplenf,
		zaplent;
	/**
	 * Once fNameDone is set, an unrecognised argument is an error instead of more of the file
	 * name.
	 */
	private static boolean prompt = true,
		fNameDone = false,
		sfdsw = false,
		fdsw = false,
		hadAddr = false,
		hadFrom,
		hadTo,
		debug = true;
	/**
	 * SFDlog is loaded by reflection, so fzap runs without it; sfd and sfddir hold one instance
	 * per mode.
	 */
	private static Class<?> sfdClass;
	private static Object sfd,
		sfddir;
	private static String fName;
	private static BufferedReader keyboardInput;
	
	static LoggerInterface logger = Logger.getInstance("root.org.cmd");

	///////////////////////////////////////////////////////////////////////
	// initVars - resets the parm state
	// 
	private static void initVars()
	{
		// Address and the zap widths are not reset here; main sets address to 0 when no address
		// parm is given.
		fNameDone = false;
		sfdsw = false;
		fdsw = false;
		hadAddr = false;
		hadFrom = false;
		hadTo = false;
		length = 0;
	}

	///////////////////////////////////////////////////////////////////////
	// initSFD - Initialize the SFDlog instance
	//  
	//	createNewLog - if true, the instance is kept in sfd, if false, in sfddir
	//
	private static boolean initSFD( Frame f, boolean createNewLog )
	{
		Class[] cnstID = null;
		Constructor cnst;
		Object[] cnstArgs;
		
		// if we don't have the sfd class yet, load by reflection
		if ( sfdClass == null ) {
			sfdClass = getClass("org.cmdline.common.SFDlog");
			if ( sfdClass == null ) return false; // unable to instantiate
		}
		// now create the dialog instance if we do not have it yet
		cnstID = new Class[2];
		// getConstructor matches parameter types exactly, so SFDlog needs a constructor taking
		// this frame's exact class and a boolean.
		cnstID[0] = f.getClass();
		cnstID[1] = boolean.class;
		try {
			cnst = sfdClass.getConstructor(cnstID);
			cnstArgs = new Object[2];
			cnstArgs[0] = f;
			cnstArgs[1] = new Boolean(createNewLog);
			
			if ( createNewLog ) {
				// An existing instance is reused; only the first call for each mode constructs
				// one.
				if ( sfd == null ) sfd = cnst.newInstance(cnstArgs);
			} else if ( sfddir == null ) sfddir = cnst.newInstance(cnstArgs);
		} catch ( Throwable tossed ) {
			// Any failure, including a missing constructor, yields false instead of an exception.
			return false;
		}
		return true;
	}

	///////////////////////////////////////////////////////////////////////
	// getClass - returns a Class for the String className argument (or null)
	//
	private static Class<?> getClass( String className )
	{
		Class<?> c = null;
		
		try {
			c = Class.forName(className);
		} catch ( ClassNotFoundException e ) {
			c = null;
		}
		return c;
	}

	///////////////////////////////////////////////////////////////////////
	// getStyleName - returns the Cmd style (mono) 
	//  
	public String getStyleName() { return "mono"; }

	///////////////////////////////////////////////////////////////////////
	// style - causes the GUI to update, if applicable, for the Cmd style
	//  
	public boolean style( String text, DefaultStyledDocument doc, int offset ) { return false; }

	///////////////////////////////////////////////////////////////////////
	// run - Reflects onto the specified class, creates the arg list, and invokes
	// the the specified method of the specified object instance, if the specified
	// method is found; errors are printed.
	// 
	// method - specifies the method name to invoke
	// callClass - specifies the Class for the object instance that method should 
	//		be invoked on - must exist when called
	// callInstance - specifies the instance of the object that method should be 
	//		invoked on - must exist when called
	// args - Vector of the arguments for the method.
	//
	private static void run( String method, Class<?> callClass, Object callInstance, Vector<String> args )
	{
		Method m;
		Class[] parmTypes;
		Object[] parms;
		
		try {
			parmTypes = new Class[args.size()];
			// Parameter types come from each argument's runtime class, so only methods declaring
			// String parameters can match.
			if ( args.size() != 0 ) for ( int i = 0; i < args.size(); i++ ) parmTypes[i] = (args.elementAt(i)).getClass();
			parms = new Object[args.size()];
			if ( args.size() != 0 ) for ( int i = 0; i < args.size(); i++ ) parms[i] = args.elementAt(i);
		
			// A missing method or an exception from the call is printed, not rethrown.
			m = callClass.getMethod(method, parmTypes);
			
			try {
				m.invoke(callInstance,parms);
			} catch ( InvocationTargetException ite ) {
				ite.printStackTrace();
			} catch ( IllegalAccessException iae ) {
				iae.printStackTrace();
			}
		} catch (java.lang.NoSuchMethodException nsme) {
			nsme.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////
	// runReturn - Reflects onto the specified class, creates the arg list, and invokes
	// the the specified method of the specified object instance, if the specified
	// method is found and returns the value of the method - if the return value
	// of the method is really void, this call should not be used.
	//
	// method - specifies the method name to invoke
	// callClass - specifies the Class for the object instance that method should
	//		be invoked on
	// callInstance - specifies the instance of the object that method should be
	//		invoked on
	// args - Vector of the arguments for the method.
	//
	private static Object runReturn( String method, Class<?> callClass, Object callInstance, Vector<String> args )
	{
		Method m;
		Class[] parmTypes;
		Object[] parms;
		
		try {
			parmTypes = null;
			parms = null;
			if ( args.size() != 0 ) {
				parmTypes = new Class[args.size()];
				for (int i = 0; i < args.size(); i++) parmTypes[i] = (args.elementAt(i)).getClass();
			} else parmTypes = new Class[0];
			if ( args.size() != 0 ) {
				parms = new Class[args.size()];
				for (int i = 0; i < args.size(); i++) parms[i] = args.elementAt(i);
			} else parms = new Object[0];
				
			// Returns null when the method is missing or throws.
			m = callClass.getMethod(method, parmTypes);
			
			try {
				return m.invoke( callInstance, parms );
			} catch ( InvocationTargetException ite ) {
				ite.printStackTrace();
				return null;
			} catch ( IllegalAccessException iae ) {
				iae.printStackTrace();
				return null;
			}
		} catch (java.lang.NoSuchMethodException nsme) {
			nsme.printStackTrace();
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// toHexString - returns the hex representation of one byte
	// 
	private static String toHexString( byte b )
	{
		char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		int theByte;

		// Bytes are signed; adding 256 maps -1 to 255, so 0xFF prints as FF.
		if ( b < 0 ) theByte = b + 256;
		else theByte = b;
		// Example: 0x3C is 60, giving high digit 3 and low digit C.
		int highOrder = theByte / 16;
		int lowOrder = theByte - highOrder * 16;
		
		return new StringBuilder(String.valueOf(String.valueOf(hexArray[highOrder]))).append(String.valueOf(hexArray[lowOrder])).toString();
	}

	///////////////////////////////////////////////////////////////////////
	// update - replaces the from value at address with the to value
	// 
	private static void update( File f )
	{
		RandomAccessFile r = null;
		try {
			// Nothing is written unless the current value at the address matches from.
			r = new RandomAccessFile( f, "rw" );
			r.seek( address );
			if ( check( f, r, from, "Verify of current value failed: " ) ) {
				// Each read advances the file pointer, so the position is reset before the write
				// and again before verification.
				r.seek( address );
				// Values are written big-endian; to fits in zaplen bytes because its digit count
				// set zaplen.
				if      ( zaplen == 1 ) r.writeByte( (byte) to );
				else if ( zaplen == 2 ) r.writeShort( (short) to );
				else if ( zaplen == 4 ) r.writeInt( (int) to );
				else if ( zaplen == 8 ) r.writeLong( to );
				r.seek( address );
				check( f, r, to, "Replace of new value set failed: " );
			}
		} catch ( Throwable tossed ) {
			// Any failure is logged, and the file is still closed below.
			logger.error("fzap: update - i/o error on update");
		}
		try {
			if ( r != null ) r.close();
		} catch ( IOException ioex ) {
			if ( debug ) ioex.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////////////////////////////
	// check - verifies that the file holds testVal at the current position
	// 
	static boolean check( File f, RandomAccessFile r, long testVal, String err )
	{
		long found = 0;
		byte za[] = new byte[zaplen];
		
		try {
			r.read(za);
			// values are compared unsigned, as parsed from the hex parms
			if      ( zaplen == 1 ) found = za[0] & 0xFFL;
			else if ( zaplen == 2 ) found = peekShort( za, 0 ) & 0xFFFFL;
			else if ( zaplen == 4 ) found = peekInt( za, 0 ) & 0xFFFFFFFFL;
			else if ( zaplen == 8 ) found = ((long) peekInt( za, 0 ) << 32) | (peekInt( za, 4 ) & 0xFFFFFFFFL);
			// On mismatch, 16 bytes beginning 8 before the address are dumped for context, clamped
			// at 0; address 0x20 dumps from 0x18.
			if ( found != testVal ) {
				logger.error(new StringBuilder(String.valueOf(err)).append(dumpBytes(za)).toString());
				length = 16;
				dump( f, Math.max(0,address - 8), 16);
				return false; // we're not done
			}
		} catch ( Throwable tossed ) {
			logger.error(new StringBuilder(String.valueOf(err)).append("Unknown verification error").toString());
		}
		return true; // we've done the update
	}

	///////////////////////////////////////////////////////////////////////
	// dumpBytes - dumps the byte array on to a single line
	// 
	private static String dumpBytes( byte[] a )
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < a.length; i++) sb.append(toHexString(a[i]));
		return new String( sb );
	}

	///////////////////////////////////////////////////////////////////////
	//  dump - prints the file in hex and characters, 16 bytes a line
	// 
	private static void dump( File f, long addr, long length )
	{
		long fSize = 0;
		int pcnt = 0;
		boolean toEod = false;
		
		RandomAccessFile r = null;
		byte[] ba = new byte[4];
		byte[] b = new byte[16];
		boolean done = false;
		
		try {
			r = new RandomAccessFile( f, "r" );
			fSize = r.length();
			// A length of zero means dump to end of file.
			if ( length == 0 ) toEod = true;
			if ( logger.isInfoEnabled() ) logger.info(new StringBuilder("fzap: dump - Dumping address ").append(addr).append(" for file ").append(f).toString());
			while ( !done ) {
				// Only the low 32 bits of the address appear in the 8-digit line prefix.
				pokeInt( ba, 0, (int) addr);
				r.seek( addr );
				r.read(b);
				StringBuffer hexLine = new StringBuffer();
				StringBuffer chars = new StringBuffer();
				hexLine.append(toHexString(ba[0]));
				hexLine.append(toHexString(ba[1]));
				hexLine.append(toHexString(ba[2]));
				hexLine.append(new StringBuilder(String.valueOf(toHexString(ba[3]))).append(" ").toString());
				for (int i = 0; i < 16; i++) {
					// pcnt counts bytes, so both the length test and the pause every 1024 bytes
					// (64 lines) are in bytes.
					pcnt++;
					if ( addr + i >= fSize ) {
						done = true;
						break;
					} else {
						if ( i % 4 == 0 ) hexLine.append(" ");
						hexLine.append(toHexString(b[i]));
						// Control characters, DEL and bytes 0x80 and up (negative as Java bytes)
						// print as dots.
						if ( b[i] < 32 || b[i] == 127 ) chars.append( "." );
						else chars.append( (char) b[i] );
					}
				}
				hexLine.append(" ");
				hexLine.append(chars);
				System.out.println(hexLine);
				if ( pcnt % 1024 == 0 ) if ( stop() ) done = true;
				// Length is tested only after a whole line, so output rounds up to 16 bytes; a
				// length of 14 prints one line.
				if ( !toEod ) if ( pcnt >= length ) done = true;
				// Stops once this line reached end of file.
				if ( addr + 16 >= fSize ) done = true;
				addr += 16;
			}
		} catch ( IOException ioex ) {
			logger.error(new StringBuilder("fzap: dump IOException on ").append(f.getName()).append(" with path ").append(f.getPath()).toString(), ioex);
		} catch ( Throwable tossed ) {
			logger.error(new StringBuilder("fzap: Errors on file ").append(f.getName()).toString());
			if ( debug ) tossed.printStackTrace();
		} 
		try {
			if ( r != null ) r.close();
		} catch ( IOException ioex ) {
			if ( debug ) ioex.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////
	// sayOptions - prints the syntax for the command and parm list
	// 
	private static void sayOptions()
	{
		System.out.println("fzap usage:");
	}

	///////////////////////////////////////////////////////////////////////
	// stop - returns true if the listing should be aborted
	// 
	private static boolean stop()
	{
		// With the x parm the listing never pauses.
		if ( !prompt ) return false;
		String xlist = "n";
		System.out.print("Stop the listing? [y/n] ");
		System.out.flush();
		try {
			xlist = keyboardInput.readLine();
		} catch ( IOException ioex ) {
			logger.error(new StringBuilder("Console I/O Exception : ").append(ioex).toString(), ioex);
		}
		// Only exactly y stops; any other reply, including an empty line, continues.
		if ( xlist.equals("y") ) return true;
		return false;
	}

	///////////////////////////////////////////////////////////////////////
	// pokeInt - puts an integer, high byte first, in to a byte array
	// starting at index in that array.
	//
	public static void pokeInt( byte[] a, int index, int i )
	{
		// Big-endian: 0x12345678 stores 12 34 56 78. Shifting left then right isolates each byte,
		// and the cast keeps its low 8 bits.
		a[index]   = (byte) (i >> 24);
		a[index+1] = (byte) ((i << 8) >> 24);
		a[index+2] = (byte) ((i << 16) >> 24);
		a[index+3] = (byte) ((i << 24) >> 24);
	}
	
	///////////////////////////////////////////////////////////////////////
	// peekShort - returns a short stored high byte first at a specified
	// index in a byte array
	//
	public static short peekShort( byte[] a, int index )
	{
		// Each byte is shifted to the top, then unsigned-shifted down to drop sign extension;
		// bytes 12 34 give 0x1234.
		return (short) ((a[index] << 24 | a[index+1] << 24 >>> 8) >>> 16);
	}
	
	///////////////////////////////////////////////////////////////////////
	// peekInt - returns an integer stored high byte first at a specified
	// index in a byte array
	//
	public static int peekInt( byte[] a, int index )
	{
		// Same technique over four bytes; 12 34 56 78 gives 0x12345678.
		return a[index] << 24 | a[index+1] << 24 >>> 8 | a[index+2] << 24 >>> 16 | a[index+3] << 24 >>> 24;
	}
	
	///////////////////////////////////////////////////////////////////////
	// peekByte - returns the byte at a specified index in a byte array
	//
	public static byte peekByte( byte[] a, int index )
	{
		return a[index];
	}
	
	///////////////////////////////////////////////////////////////////////
	// main entry point for the class
	// 
	public static void main( String[] args )
	{
		int i;
		boolean 
			zap = false;
		
		// Read only by stop for the continuation prompt.
		keyboardInput = new BufferedReader( new InputStreamReader(System.in) );
		prompt = true;
		int argcnt = args.length;
		String parm;
		
		initVars();
		
		if ( argcnt < 1 ) {
			logger.error("Missing parameters");
			sayOptions();
			return;
		}
		if ( args[0].equals("?") ) {
			sayOptions();
			return;
		}
		// fd and sfd take the name from a dialog, so later words are never joined into a file
		// name.
		if ( args[0].equals("fd") )	{
			fdsw = true;
			fNameDone = true;
		} else if ( args[0].equals("sfd") ) {
			sfdsw = true;
			fNameDone = true;
		} else fName = args[0];
		for ( i = 1; i < argcnt; i++ ) {
			parm = args[i];
			if ( args[i].equals(")") ) continue; // ignore...
			if ( parm.equals("x") ||  parm.equals("-x")) {
				prompt = false;
				fNameDone = true;
			} else if ( parm.equals("a") || parm.equals("addr") || parm.equals("address") ) {
				fNameDone = true;
				// Value-taking options consume the next argument, so the loop skips past it.
				parm = args[++i];
				// Longer values cannot fit a long; sixteen digits above 7FFFFFFFFFFFFFFF still
				// fail parseLong and are reported as invalid.
				if ( parm.length() > 16 ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" is an invalid address value").toString());
					return;
				}
				try {
					address = Long.parseLong(parm, 16);
				} catch ( NumberFormatException nfex ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" address parm is an invalid hex number").toString());
					return;
				}
				hadAddr = true;
			} else if ( parm.equals("f") || parm.equals("from") ) {
				fNameDone = true;
				parm = args[++i];
				if ( parm.length() > 16 ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" is an invalid zap from value").toString());
					return;
				}
				// Width rounds up from the digit count: FF gives 1, 123 gives 2, 1234567 gives 4.
				zaplenf = (parm.length() + 1) / 2;
				try {
					from = Long.parseLong(parm, 16);
				} catch ( NumberFormatException nfex ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" zap from parm is an invalid hex number").toString());
					return;
				}
				hadFrom = true;
			} else if ( parm.equals("t") || parm.equals("to") ) {
				fNameDone = true;
				parm = args[++i];
				if ( parm.length() > 16 ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" is an invalid zap to value").toString());
					return;
				}
				zaplent = (parm.length() + 1) / 2;
				try {
					to = Long.parseLong(parm, 16);
				} catch ( NumberFormatException nfex ) {
					logger.error(new StringBuilder("fzap: main - ").append(parm).append(" zap to parm is an invalid hex number").toString());
					return;
				}
				hadTo = true;
			} else if ( parm.equals("l") || parm.equals("length") ) {
				fNameDone = true;
				parm = args[++i];
				if ( parm.length() <= 16 ) {
					try {
						length = Long.parseLong(parm, 16);
					} catch ( NumberFormatException nfex ) {
						logger.error(new StringBuilder("fzap: main - ").append(parm).append(" dump length is an invalid hex number").toString());
						return;
					}
				} else logger.error(new StringBuilder("fzap: main - ").append(parm).append(" is an invalid dump length value").toString());
			} else {
				// Words before the first option are joined into the file name with spaces; after
				// an option they are errors.
				if ( fNameDone ) {
					logger.error(new StringBuilder("fzap: main - Unknown parameter: ").append(args[i]).toString());
					sayOptions();
					return;
				} else fName = new StringBuilder(fName).append(" ").append(args[i]).toString();
			}
		}
		if ( !hadAddr ) address = 0;
		// A zap needs from, to and address with equal widths of 1, 2, 4 or 8 bytes; to without
		// from is rejected.
		if ( hadFrom ) {
			if ( !hadTo ) {
				logger.error("fzap: main - Missing zap to parm");
				return;
			}
			if ( !hadAddr ) {
				logger.error("fzap: main - Missing required address parm for zap");
				return;
			}
			if ( zaplenf != zaplent ) {
				logger.error("fzap: main - Mismatched lengths for 'to' and 'from' for zap");
				return;
			}
			zaplen = zaplenf;
			if ( zaplen != 1 && zaplen != 2 && zaplen != 4 && zaplen != 8 ) {
				logger.error("fzap: main - Zap values must be 1, 2, 4 or 8 bytes long");
				return;
			}
			zap = true;
		} else if ( hadTo ) {
			logger.error("fzap: main - Missing zap from parm");
			return;
		}
		if ( fdsw ) { // filename via dialog
			Frame f = new Frame();
			FileDialog fd = new FileDialog(f,"Select File",FileDialog.LOAD);
			fd.setVisible(true);
			// A cancelled dialog leaves both parts null, giving the name nullnull, which the
			// existence check below rejects.
			fName = new StringBuilder(String.valueOf(fd.getDirectory())).append(fd.getFile()).toString();
			f.dispose();
		} else if ( sfdsw ) { // filename via dialog
			Frame f = new Frame();
			if ( sfd == null ) if ( !initSFD(f,true) ) {
				logger.error("fzap: main - Unable to obtain SFDlog class instance");
				return;
			}
			// The same empty list serves all three calls, since each takes no parameters.
			Vector<String> sfdV = new Vector<String>(0);
			run( "show", sfdClass, sfd, sfdV );
			String directory = (String) runReturn( "getDirectory", sfdClass, sfd, sfdV );
			String file = (String) runReturn( "getFile", sfdClass, sfd, sfdV );
			fName = new StringBuilder(String.valueOf(directory)).append(System.getProperty("file.separator")).append(file).toString();
		}
		// Existence and directory checks apply to both dump and zap.
		File tmpFile = new File(fName);
		if ( !tmpFile.exists() ) {
			logger.error(new StringBuilder("fzap: main - No file ").append(fName).append(" exists").toString());
			return;
		}
		if ( tmpFile.isDirectory() ) {
			logger.error("fzap: main - Can't zap or dump a directory");
			return;
		}
		// A zap writes the file and prints a dump only when verification fails.
		if ( zap ) try {
			update( tmpFile );
		} catch ( Throwable tossed ) {
			tossed.printStackTrace();
		}
		else dump( tmpFile, address, length );
		logger.info("fzap: main - complete");
	}
}
