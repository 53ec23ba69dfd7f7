package us.ixtaro.scripting;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.psuedoGestalt.CommandShell;

/**
 * RscriptEval
 * 
 *   Writes a String to an R temp file, executes it through Rscript
 *   and returns the output as ArrayList 
 *   
 *   Rscript is a command that is part of the R System where R is an Open Source
 *   statistical analysis environment. - http://www.r-project.org
 * 
 *
 */
public class RscriptEval {

	/**
	 * Cause the supplied String to be run as an Rscript, return the
	 * output in an ArrayList
	 * 
	 * @param arg - if this String is a well formed Rscript, evaluate it
	 * @return the output from evaluating the input String
	 */
	public static ArrayList<String> eval(String arg) {
		
		Path path = null;
		
		try {
			// Creates a file named Rscript_, then random characters, then .R.
			path = Files.createTempFile("Rscript_","."+"R");
		} catch (IOException ioex ) {
			ioex.printStackTrace();
			// Callers get null when no temp file can be created.
			return null;
		}
					   		  
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {
		  writer.write(arg, 0, arg.length());
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
					   
		StringBuilder cmd = new StringBuilder("exec ");
		// The Rscript path comes from the rscript.cmd system property and defaults to
		// /usr/local/bin/Rscript.
		cmd.append(System.getProperty("rscript.cmd","/usr/local/bin/Rscript"));
		cmd.append(" ").append(path);
		CommandShell cmdShell = new CommandShell();
		ArrayCmdOut out = null;
		try {
			out = new ArrayCmdOut();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		// Stdout and stderr both go to out, so the returned list mixes R output and errors.
		cmdShell.command(cmd.toString(),true, out, out);
					   		
	 	return out.getOutput();
	}


}
