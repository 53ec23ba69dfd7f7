package us.ixtaro.cmdline.cmds;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * head [-n lines] [file]
 * 
 * head displays the first 10 (by default, or n if specified) lines of the 
 * listed file, or of the standard input if no file is specified.
 * 
 */
public class Head {
    public static void main(String args[]) {
        BufferedReader inputReader = null;
        
        int num = 10;
        
        /* Read args to get a number of lines and/or a file */
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-n")) {
                    // -n uses the next argument as the line count, which must parse as an integer.
                    num = Integer.valueOf(args[i + 1]).intValue();
                    i++;
                    // If nothing follows the count, there is no file, so read standard input.
                    if ( i + 1 >= args.length ) {
                        inputReader = new BufferedReader(
                            new InputStreamReader(System.in));
                    }
                } else {
                    /* process this as a file */
                    try {
                        // With several file arguments, each replaces the previous reader, so the
                        // last one is read.
                        inputReader = new BufferedReader(
                            new InputStreamReader(
                            new FileInputStream(args[i])));
                    } catch ( IOException ioex ) {
                        ioex.printStackTrace();
                        return;
                    }
                }
            }
        } else {
            /* use standard input */
            inputReader = new BufferedReader(
                new InputStreamReader(System.in));
        }
        
        String line = null;
        // Stops after num lines or at end of input. A count of 0 or less prints nothing.
        for ( int i = 0; i < num; i++ ) { 
            try {
                line = inputReader.readLine();
                if ( line == null ) { 
                    break; 
                } 
                System.out.println(line);
            } catch ( IOException ioex ) {
                ioex.printStackTrace();
                break;
            }
        }
    
        try {
            // Also closes System.in when that was the source.
            inputReader.close();
        } catch ( IOException ioex ) {
            ioex.printStackTrace();
        }
    }
}
