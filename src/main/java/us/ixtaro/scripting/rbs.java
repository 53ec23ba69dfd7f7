package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.jruby.Ruby;
import org.jruby.RubyArray;
import org.jruby.RubyInstanceConfig;

/**
 * Simple bean-shell style script execution environment
 * 
 *   Run a script file or stdin input using the "jruby" script engine.
 *   (note that having no arguments implies a stdin script)
 *   
 *  **   The static initializer defines an HP class with the     **
 *  **   hp and hpQ methods that run org.cmdline commands.       **
 * 
 *
 */
public class rbs {

	static {

		// This is used only when no global runtime exists yet. Input comes from System.in, output
		// and errors both go to System.out, and ARGV starts empty.
		RubyInstanceConfig config = new RubyInstanceConfig() {
			{
				setInput(System.in);
				setOutput(System.out);
				setError(System.out);
				setArgv(new String[0]);
			}
		};

		// the engines run in the JVM's one runtime: HP goes there (a new one becomes it when it is the first)
		Ruby runtime = Ruby.isGlobalRuntimeReady() ? Ruby.getGlobalRuntime() : Ruby.newInstance(config);
		// The runtime may already hold HP from another load of this class, so HP is defined only
		// when it is missing.
		if ( runtime.getClass("HP") == null ) {
		// hp joins its arguments with spaces, runs them as one command and returns the collected
		// output lines. hpQ does the same through a QueueCmdOut.
		runtime.evalScriptlet("class HP\n" + 
				"require 'java'\n" + 
				"def hp(*cmd)\n" +
		        "  _ps = org.cmdline.cmdIO.ArrayCmdOut.getInstance()\n" +
				"  org.cmdline.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n" + 
				"  _result = _ps.getOutput()\n" +
				"end\n\n" + 
				"def hpQ(*cmd)\n" +
		        "  _ps = org.cmdline.cmdIO.QueueCmdOut.getInstance()\n" +
				"  org.cmdline.psuedoGestalt.CommandShell.new.command(cmd.join(\" \"),true,_ps,_ps);\n" + 
				"  _result = _ps.getOutput()\n" +
				"end\n" +
				"end");
		}
		
	}
	
	/**
	 * rbs - try to run stdin input, or args[0] if it is the name of a file,
	 * otherwise run the arguments as code
	 * 
	 * @param args
	 *            - if a script File exists where the name is args[0] then run
	 *            the script in args[0]
	 */
	public static void main(String[] args) {

		StringBuilder code = new StringBuilder();

		ScriptEngineManager factory = new ScriptEngineManager(rbs.class
				.getClassLoader());

		ScriptEngine engine = factory.getEngineByName("jruby");
		// the engines share the JVM's one runtime and its ARGV: each run sets its own (none for code)
		RubyArray argv = (RubyArray) Ruby.getGlobalRuntime().getObject().getConstant("ARGV");
		// Arguments left from an earlier run must not carry over into this one.
		argv.clear();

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
					ioex.printStackTrace();
				}
				if (line != null) {
					code.append(line).append("\n");
				}
			}
		} else {
			// Only a file run fills ARGV.
			if (new File(args[0]).exists()) {
				// script arguments are the ones after the file name
				String execArgs[] = new String[args.length - 1];
				System.arraycopy(args, 1, execArgs,
						0, execArgs.length);

				// For example, args {"x.rb", "a", "b"} runs x.rb with ARGV ["a", "b"].
				argv.addAll(Arrays.asList(execArgs));

				try {
					FileReader rdr = new FileReader(args[0]);
					engine.eval(rdr);
				} catch (IOException ioex) {
					ioex.printStackTrace();
				} catch (ScriptException exception) {
					exception.printStackTrace();
				}
				;
				// A file run never falls through to running the arguments as code.
				return;
			}
		}

		// not a file, no stdin read.. try code from arguments and quit..
		for (int i = 0; i < args.length; i++) {
			// Each argument becomes its own line indented by two tabs.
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
