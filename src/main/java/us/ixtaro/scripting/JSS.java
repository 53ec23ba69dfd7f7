/*
 * Runs JavaScript through the javax.script engine named "mozrhino". main builds the
 * ScriptEngineManager from this class's loader, and mainWithLoader builds it from a loader the
 * caller supplies. The manager is kept in a static field. script then picks the source: standard
 * input with no arguments, a file when the first argument names one, and otherwise the arguments
 * as lines of code.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class JSS {
	/**
	 * Must be set before script is called. Each entry point replaces it.
	 */
	private static ScriptEngineManager factory = null;
	
	public static void main(String[] args) {
		factory = new ScriptEngineManager(
				JSS.class.getClassLoader());
		script(args);
	}
	public static void mainWithLoader(String[] args, ClassLoader cl) {
		factory = new ScriptEngineManager(cl);
		script(args);
	}
	
	
	/**
	 * The standard-input and argument branches fall through to one eval at the end. The file
	 * branch evaluates the file itself and returns.
	 */
	public static void script(String args[]) {
		StringBuilder code = new StringBuilder();
		ScriptEngine engine = factory.getEngineByName("mozrhino");

		String line;
		
		if (args.length == 0) {
			BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
			line="";
			while(line != null) {
				line = null;
				try {
					line = kb.readLine();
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
		else if (new File(args[0]).exists()) {
			// read the file and process
			try {
				FileReader rdr = new FileReader(args[0]);
				engine.eval(rdr);
			}catch(IOException ioex) {
				ioex.printStackTrace();
			} catch (ScriptException exception) {
				exception.printStackTrace();
			}
			// File mode passes the reader straight to the engine and sets no argv binding.
			return;
		}
		else {
			for (int i=0; i<args.length; i++) {
				// Each argument becomes its own tab-indented line, so "a = 1" and "print(a)" run
				// as two statements.
				code.append("\t\t").append(args[i]).append("\n");
			}
		}
		
			
		try {
			engine.eval(code.toString());
		} catch (ScriptException exception) {
			exception.printStackTrace();
		}	
	}
}
