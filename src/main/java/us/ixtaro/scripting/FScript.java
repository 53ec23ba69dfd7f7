/*
 * Runs an FScript script through the native method processCocoa. That method comes from the
 * fscript library, which is loaded when the class is initialized. main reads the script from
 * standard input when given no arguments, or from a file when the first argument names an existing
 * file. Otherwise the first argument itself is the script. The native result is then printed.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FScript {
	/**
	 * Set to true only when the native library loads. It stays false otherwise, and main then
	 * stops early.
	 */
	static boolean available;
	
	static {
		try {
			System.loadLibrary("fscript");
			available = true;
		} catch (UnsatisfiedLinkError notFound) {
			// not available
		}
	}
	
	
	public static native String processCocoa(String script);
	
	public static void main(String[] args) {
		if (!available) {
			System.out.println("FScript is not available");
			return;
		}
		StringBuilder code = new StringBuilder();
		String script = null;
		
		if (args.length == 0) {
			BufferedReader rdr = new BufferedReader(new InputStreamReader(System.in));
			read(rdr, code);
			script = code.toString();
		}
		else if (new File(args[0]).exists()) {
			// read the file and process
			try {
				BufferedReader rdr = new BufferedReader(new FileReader(args[0]));
				read(rdr, code);
			}catch(IOException ioex) {
				ioex.printStackTrace();
			}
			// On a read error, the script is whatever lines were collected before the error,
			// possibly none.
			script = code.toString();
		}
		else {
			// Only the first argument is used; later arguments are ignored.
			script = args[0];
		}
		
		System.out.println(processCocoa(script));
	}
	
	public static final boolean isAvailable() {
		return available;
	}
	
	/**
	 * Appends each line followed by "\n". For example, the lines "a" and "b" give "a\nb\n".
	 */
	private static void read(BufferedReader rdr, StringBuilder code) {
		String line = "";
		
		// collect every line until end of input
        while(line != null) {
        	// Resetting line before each read makes an IOException end the loop, because line is
        	// left null.
        	line = null;
        	try {
        		line = rdr.readLine();
        	} catch (IOException ioex) {
        		ioex.printStackTrace();
        	}
        	if (line == null)
        		;
        	else {
        		code.append(line).append("\n");
        	}
        }
	}
}
