package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Simple bean-shell style script execution environment
 * 
 *   Run a script file, a class loader resource or stdin input using the
 *   "oorexx" script engine.
 *   (note that having no arguments implies a stdin script)
 * 
 *
 */
public class RxS {

	/**
	 * Set by main or mainWithLoader, and must be set before script runs.
	 */
	private static ScriptEngineManager factory = null;

	/**
	 * RxS - try to run stdin input, or args[0] if it is the name of a file
	 * or of a class loader resource
	 * 
	 * @param args
	 *            - if a script File exists where the name is args[0] then run
	 *            the script in args[0]
	 */
	public static void main(String[] args) {

		// Engines are looked up through this class loader, so "oorexx" must be visible to it.
		factory = new ScriptEngineManager(RxS.class.getClassLoader());

		new RxS().script(args);

	}

	public RxS() {
	}

	public static void mainWithLoader(String args[], ClassLoader cl) {

		factory = new ScriptEngineManager(cl);

		new RxS().script(args);

	}

	public void script(String args[]) {
		StringBuilder code = new StringBuilder();

		// getEngineByName returns null when no "oorexx" engine is registered.
		ScriptEngine engine = factory.getEngineByName("oorexx");
		// With no arguments, all of stdin up to end of input is run as one script.
		if (args.length == 0) {

			BufferedReader kb = new BufferedReader(new InputStreamReader(
					System.in));

			String line = "";
			while (line != null) {
				line = null;
				try {
					line = kb.readLine();
				} catch (IOException ioex) {
					// A read error leaves line null, which ends the loop.
					ioex.printStackTrace();
				}
				if (line != null) {
					code.append(line).append("\n");
				}
			}
		} else {
			// An existing file takes precedence, and the arguments after args[0] are ignored.
			if (new File(args[0]).exists()) {

				try {
					FileReader rdr = new FileReader(args[0]);
					engine.eval(rdr);
				} catch (IOException ioex) {
					ioex.printStackTrace();
				} catch (ScriptException exception) {
					exception.printStackTrace();
				}
				;
				
				return;
			} else {
				try {
					InputStream is = this.getClass().getClassLoader()
							.getResourceAsStream(args[0]);
					// If args[0] is not a file, it is tried as a resource. If that is absent too,
					// the arguments run as code.
					if (is != null) {
						InputStreamReader rdr = new InputStreamReader(is);
						engine.eval(rdr);
						return;
					}
				} catch (ScriptException exception) {
					exception.printStackTrace();
					return;
				}
			}
		}

		// not a file, no stdin read.. try code from arguments and quit..
		for (int i = 0; i < args.length; i++) {
			// Each argument becomes its own line indented by two tabs. For example, "say 1" "say
			// 2" gives "\t\tsay 1\n\t\tsay 2\n".
			code.append("\t\t").append(args[i]).append("\n");
		}

		// run all code - stdin or args[]
		try {
			engine.eval(code.toString());
		} catch (ScriptException exception) {
			exception.printStackTrace();
		}
	}
}
