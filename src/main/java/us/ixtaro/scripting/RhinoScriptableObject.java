/*
 * Acts as a Rhino top-level scope. The constructor installs the standard JavaScript built-ins into
 * the object itself and registers four static methods as script functions. print writes its
 * arguments to stdout. hp joins its arguments into a command line, runs it through CommandShell
 * and returns the captured lines as a JavaScript array. pidConnect passes a pid to PidConnect and
 * wraps the result for the script. load casts the top-level scope to this class, so it works only
 * when that scope is a RhinoScriptableObject, and calls processSource for each argument to
 * evaluate a file, a class loader resource or, for a null name, an interactive stdin loop.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;

import org.cmdline.cmdIO.ArrayCmdOut;
import org.cmdline.cmdIO.CommandOutput;
import org.cmdline.common.Configuration;
import org.cmdline.psuedoGestalt.CommandShell;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

public class RhinoScriptableObject extends ScriptableObject {

	static final long serialVersionUID = -1L;

	static final String CONNECTOR_ADDRESS =
		    "com.sun.management.jmxremote.localConnectorAddress";

	
	public RhinoScriptableObject( Context cx ){
		// Makes this object hold Object, Array and the other standard built-ins, so it can serve
		// as the scope scripts run in.
		cx.initStandardObjects(this);

		// Each name must match a public static method of this class with the (Context, Scriptable,
		// Object[], Function) signature. DONTENUM keeps the functions out of for-in enumeration of
		// the global object.
		String[] names = { "print", "hp", "pidConnect", "load" };
		defineFunctionProperties(names, RhinoScriptableObject.class,
				ScriptableObject.DONTENUM);
	}

	@Override
	public String getClassName() { return "global"; }

	public static void print( Context cx, Scriptable thisObj,
		    Object[] args, Function funObj)
		{
		    // Arguments are separated by single spaces and the call ends with a newline, so
		    // print("a", 1) writes "a 1".
		    for (int i=0; i < args.length; i++) {
		        if (i > 0)
		            System.out.print(" ");

		        // Convert the arbitrary JavaScript value into a string form.
		        String s = Context.toString(args[i]);

		        System.out.print(s);
		    }
		    System.out.println();
		}

	public static Scriptable hp(Context cx, Scriptable thisObj,
		    Object[] args, Function funObj) {
		
		String jargs[]=null;
		PrintStream ps = null;
		int idx=0;
		// A Java object passed from a script arrives wrapped, and unwrapping it lets the
		// PrintStream test below see the real object.
		if ( args[0] instanceof Wrapper ) {
			args[0] = ((Wrapper) args[0]).unwrap();
		}
		// A leading PrintStream is not part of the command, so jargs gets one slot fewer and idx
		// shifts the copy by one.
		if ( args[0] != null && args[0] instanceof PrintStream ) {
			ps = (PrintStream) args[0];
			jargs = new String[args.length-1];
			idx++;
		} else {
			jargs = new String[args.length];
		}
		
		for ( int i=idx; i<args.length; i++) {
			jargs[i-idx] = Context.toString(args[i]);
		}
		
		
		// The command text is the words joined by spaces, so hp("ls", "-l") builds "ls -l".
		StringBuilder sb = new StringBuilder(jargs[0]);
		    
		if (jargs.length > 1) {
			for (int i=1; i < jargs.length; i++) {		        
		        sb.append(" ").append(jargs[i]);
		    }
		}
		
		CommandShell cmdShell = new CommandShell();
		
		try {
			// One ArrayCmdOut is passed as both output streams to command, so stdout and stderr
			// lines end up in the same list that becomes the returned array.
			ps = new ArrayCmdOut();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		
		cmdShell.command(sb.toString(),true,ps, ps);
		
		// Convert the List<String> from the CommandOutput to a scriptable entity (JavaScript Array)
		
		return cx.newArray(getTopLevelScope(thisObj),((CommandOutput)ps).getOutput().toArray());
	}

	/** calls back to the engine to run a script
	 * 
	 * @param cx context
	 * @param thisObj scriptable
	 * @param args arguments here are file names to run
	 * @param funObj a function object
	 * 
	 */
	public static void load(Context cx, Scriptable thisObj, Object[] args, Function funObj) {

		// Arguments are converted to strings and evaluated in order in the same scope, so a later
		// file sees definitions made by an earlier one.
		for (int i = 0; i < args.length; i++) {
			((RhinoScriptableObject) getTopLevelScope(thisObj)).processSource(cx, Context.toString(args[i]));
		}
		
	}
	
	/** connects to the running java process whose pid is args[0]
	 *  
	 * @return the result of PidConnect.pidConnect as a Scriptable
	 * 
	 */
	public static Scriptable pidConnect(Context cx, Scriptable thisObj,
		    Object[] args, Function funObj) {

		Object result = null;
		try {
			// this may be a number - convert it to String
			if ( args[0] instanceof Number ) {
				args[0] = Context.toString(args[0]);
			}
			
			result = PidConnect.pidConnect((String)args[0]);
			result = Context.toObject(result, getTopLevelScope(thisObj));

		} catch (Throwable t) {
			// Failures are printed to the configured system output instead of being thrown back
			// into the script.
			t.printStackTrace(Configuration.getSysOut());
		}

		return (Scriptable) result;
	}

	   private void processSource(Context cx, String filename) {
			   // A null name starts a read-eval loop on stdin, with the prompt and results written
			   // to stderr.
			   if (filename == null) {
		            BufferedReader in = new BufferedReader
		                (new InputStreamReader(System.in));
		            String sourceName = "<stdin>";
		            int lineno = 1;
		            boolean hitEOF = false;
		            do {
		                // startline keeps the first line of the statement, so errors are reported
		                // where the statement began.
		                int startline = lineno;
		                System.err.print("js> ");
		                System.err.flush();
		                try {
		                    String source = "";
		                    // Lines are collected until stringIsCompilableUnit accepts the text,
		                    // so "function f() {" followed by "}" is evaluated once, after the
		                    // second line.
		                    for(;;) {
		                        String newline;
		                        newline = in.readLine();
		                        if (newline == null) {
		                            hitEOF = true;
		                            break;
		                        }
		                        source = source + newline + "\n";
		                        lineno++;
		                        // Check to see if the source is a complete javascript
		                        // statement.
		                        if (cx.stringIsCompilableUnit(source))
		                            break;
		                    }
		                    Object result = cx.evaluateString(this,
		                                                      source, sourceName, startline,
		                                                      null);
		                    // Undefined results, such as the value of a var statement, are not
		                    // echoed.
		                    if (result != Context.getUndefinedValue()) {
		                        System.err.println(Context.toString(result));
		                    }
		                } catch (WrappedException we) {
		                    // Some form of exception was caught by JavaScript and
		                    // propagated up.
		                    System.err.println(we.getWrappedException().
		                                       toString());
		                    we.printStackTrace();
		                } catch (EvaluatorException ee) {
		                    // Some form of JavaScript error.
		                    System.err.println("js: "+ee.getMessage());
		                } catch (JavaScriptException jse) {
		                    // Some form of JavaScript error.
		                    System.err.println("js: "+jse.getMessage());
		                } catch (IOException ioe) {
		                    System.err.println(ioe.toString());
		                }

		            } while (!hitEOF);
		            System.err.println();
		           
			   } else {
		        Reader in = null;
		        // A plain file path is tried first, and a missing file leaves in as null so the
		        // class loader lookup below runs.
		        try {
		            in = new FileReader(filename);
		        } catch (FileNotFoundException ex) {
		            // ignored
		        }
		        if (in == null) {
		            ClassLoader cl = Thread.currentThread().getContextClassLoader();
		            URL scriptURL = cl.getResource(filename);
		            if (scriptURL == null) {
		                Context.reportError("Couldn't open file \"" + filename + "\".");
		                return;
		            }
		            String protocol = scriptURL.getProtocol();
		            try {
		                // A resource inside a jar cannot be opened as a file, so it is read
		                // through the JarURLConnection stream. Any other URL is opened through its
		                // file part.
		                if (protocol.equals("jar")) {
		                	JarURLConnection conn = (JarURLConnection)scriptURL.openConnection();
		                	in = new InputStreamReader(conn.getInputStream());
		                } else {
		                	String path = scriptURL.getFile();
		                	if ( path == null ) {
		                		Context.reportError("Couldn't open file \"" + filename + "\". Path \"" + path + "\"");
		                		return;
		                	}
		                	in = new FileReader(path);
		                }
		            } catch (Exception ex) {
		                Context.reportError("Couldn't open file \"" + filename + "\".");
		                return;
		            }
		        }
		        try {
		            cx.evaluateReader(this, in, filename, 1, null);
		        } catch (WrappedException we) {
		            System.err.println(we.getWrappedException().toString());
		            we.printStackTrace();
		        } catch (EvaluatorException ee) {
		            System.err.println("js: "+ee.getMessage());
		        } catch (JavaScriptException jse) {
		            System.err.println("js: "+jse.getMessage());
		        } catch (IOException ioe) {
		            System.err.println(ioe.toString());
		        } finally {
		            // The reader is closed after evaluation whether or not the script threw.
		            try {
		                in.close();
		            } catch (IOException ioe) {
		                System.err.println(ioe.toString());
		            }
		        }
		    }
	    }

}
