/*
 * Checks whether a named Java command exists, first in the bin directory of the running runtime
 * and then, on macOS, in a runtime found by running /usr/libexec/java_home, optionally for a given
 * version. Both checks only test that a file of that exact name exists. On other systems the
 * installed checks return false. rtexec runs the external helper and returns its combined output.
 */
package us.ixtaro.cmdline.cmds;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Figure out what to do for a specified Java command. This determines what's
 * built into the current JDK and what is populated by
 * the hardware/OS vendor's version of the JDK.
 * 
 */
public class JavaCmdAvailability {

    /**
     * Operating system name.
     */
    private static final String OS_NAME =
        System.getProperty("os.name", "N/A");
    
    /**
     * Cached bin directory of the default macOS runtime, filled on the first call to
     * isInstalled(String).
     */
    private static Path mac_bin = null;

    /**
     * Mac detection needs the exact os.name value, while Windows and Linux match on a prefix.
     */
    private static final boolean isMac = OS_NAME.equals("Mac OS X");
    private static final boolean isWindows = OS_NAME.startsWith("Windows");
    private static final boolean isLinux = OS_NAME.startsWith("Linux");
    private static final Runtime.Version version = Runtime.version();

    
    public static void main(String[] args) {
        if ( args.length == 1) {
            System.out.println(new StringBuilder()
                .append(args[0]).append(" available is ")
                .append( isEmbedded(args[0]) || isInstalled(args[0])).toString());
        } else {
            System.out.println(new StringBuilder()
                .append(args[0]).append(" version ")
                .append(args[1])
                .append(" available is ").append( 
                    isInstalled(args[0], args[1])).toString());
        }
     }

    /**
     * Check for jcmd in java_home/bin directory
     */
    public static boolean isEmbedded(String jcmd) {
        // The command name is used as given, with no platform suffix added.
        return Files.exists(
            Paths.get(
        	    System.getProperty("java.home"), "bin", jcmd));
    }

    public static boolean isInstalled(String jcmd) {
        if ( isMac ) {
            if (mac_bin == null) {
                mac_bin = Paths.get(rtexec(new String[] {
                        "/usr/libexec/java_home"}),  "bin" );
            }
        	return (Files.exists(mac_bin.resolve(jcmd)));
    	} else if ( isWindows ) { //TODO get Windows equivs here
    	}
    	return false;
    }
    
    public static boolean isInstalled(String jcmd, String version) {
        if ( isMac ) {
            String s = 
            	rtexec(new String[] { 
            	    "/usr/libexec/java_home", 
            	    "-v", 
            		version });
            // java_home prints this text when no runtime matches the requested version; otherwise
            // its trimmed output is taken as that runtime's home directory.
            if ( s.indexOf("Unable to find any JVMs matching") > -1 ) {
                return false;
            } else {
            	return (Files.exists(
            			Paths.get(s, "bin").resolve(jcmd) ) ); 
            }
        } else if ( isWindows ) { //TODO get Windows equivs here
    	}
    	return false;
	}
    
    /**
     * Waits for the process to finish, then reads standard error and standard output alternately
     * into one buffer until both streams report end of stream, so error text is mixed into the
     * result. Returns the trimmed text, or - when the command can't be run.
     */
    private static String rtexec(String[] args) {
	    StringBuffer execout = new StringBuffer();
	    try {
		    Process proc = Runtime.getRuntime().exec(args);
		    proc.waitFor();
	        InputStream inout = proc.getInputStream();
	        InputStream inerr = proc.getErrorStream();
	        byte[] buffer = new byte[256];  // any size would honestly work

	    	while ( true ) {
	    	    int stderrLen = 
			        inerr.read(buffer, 0, buffer.length);
	    	    if ( stderrLen > 0 ) {
	    	        execout.append(new String(buffer, 0, stderrLen));
	    	    }
		        int stdoutLen = 
			        inout.read(buffer, 0, buffer.length);
	    	    if ( stdoutLen > 0 ) {
	    	        execout.append(new String(buffer, 0, stdoutLen));
	    	    }
	            if ( stderrLen < 0 && stdoutLen < 0) {
                    break;
                }
            }
    	} catch ( Throwable tossed ) {
    	    tossed.printStackTrace();
    	    return "-";  // can't run the command; use a dash as placeholder
    	} 
    	return execout.toString().trim();  // returned trimmed string
    }
 }
