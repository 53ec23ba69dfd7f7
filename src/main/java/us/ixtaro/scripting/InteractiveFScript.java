/*
 * Prompts with "fs> ", reads a line from standard input, runs it through FScript.processCocoa and
 * prints the result. This repeats until end of input or a read error. Using FScript triggers its
 * static initializer, which attempts to load the native library.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InteractiveFScript {
	
	public static void main(String[] args) {
		BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
		String line = "";
		
		// read and process each line until end of input
        while(line != null) {
        	// Clearing line first lets a failed read end the loop.
        	line = null;
        	System.out.print("fs> ");
        	try {
        		line = rdr.readLine();
        	} catch (IOException ioex) {
        		ioex.printStackTrace();
        	}
        	if (line == null)
        		;
        	else {
           
        		System.out.println(FScript.processCocoa(line));
        	}
        }	
        // Ends the prompt line before the exit message is printed.
        System.out.println("");
        System.out.println("FScript exited");
	}
}
