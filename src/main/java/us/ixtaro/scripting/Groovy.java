/*
 * Runs Groovy code through the javax.script engine named "groovy", looked up with this class's
 * loader. With no arguments, the code is read from standard input. "-s name [k=v,...]" runs the
 * resource Scripts/name with the given string variables and prints its result. An existing file
 * path runs that file with the remaining arguments as javax.script.argv. Otherwise each argument
 * becomes a line of code.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class Groovy {
	
	public static void main(String[] args) {
		StringBuilder code = new StringBuilder();
		ScriptEngineManager factory = new ScriptEngineManager(
				Groovy.class.getClassLoader());

		ScriptEngine engine = factory.getEngineByName("groovy");

		String line = null;
		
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
		else if (args[0].equals("-s")) {
			if (args.length == 1)  { // no script name
				System.out.println("Groovy no script provided.");
				return;
			}
			// A loader with no URLs of its own can find Scripts/name only through its parent, the
			// system class loader.
			URLClassLoader cl = new URLClassLoader(new URL[0]);
			URL script;
		    InputStreamReader rdr = null;
		    try {
		    	// getResource returns null when no such script exists. The NullPointerException
		    	// from openStream is then caught below.
		    	script = cl.getResource("Scripts/"+args[1]);
		    	if (args.length > 2) {
			    	String[] vars = args[2].split(",");
			    	String[] parts;
			    	for (String var : vars) {
			    		parts = var.split("=");
			    		// Example: "a=1,b=x" puts a as "1" and b as "x", both as strings. A pair
			    		// without '=' throws when parts[1] is read, and the catch below reports it
			    		// before the script runs.
			    		engine.put(parts[0], parts[1]);
			    	}
		    	}
		    	rdr = new InputStreamReader(script.openStream());
		    	System.out.println(engine.eval(rdr));
		    	rdr.close();
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
		    
		    try {
		    	cl.close();
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    }
			
		}
		else if (new File(args[0]).exists()) {
			// copy the args array (less 1 element) as script args
			Bindings b = engine.getBindings(ScriptContext.GLOBAL_SCOPE);
			String[] execArgs = new String[args.length-1];
			System.arraycopy(args, 1, execArgs, 0, execArgs.length);
			// Example: "run.groovy x y" gives the script an argv of {"x", "y"}.
			b.put("javax.script.argv", execArgs);

			try {
				FileReader rdr = new FileReader(args[0]);
				engine.eval(rdr);
			}catch(IOException ioex) {
				ioex.printStackTrace();
			} catch (ScriptException exception) {
				exception.printStackTrace();
			}
			// Returning here keeps the shared evaluation at the end of main from running.
			return;
		}
		else {
			for (int i=0; i<args.length; i++) {
				// Each argument becomes its own line prefixed by two tabs. For example, "x = 2"
				// and "println x" run as two statements.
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
