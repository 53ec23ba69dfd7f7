/*
 * Runs R code on the script engine registered as "REngine" and takes that code from one of three
 * places. With no arguments the code is read from standard input. If the first argument names an
 * existing file, that file is run as a script and the remaining arguments are passed to it.
 * Otherwise the arguments themselves become the code. A static block tries to load the native jri
 * library and records the outcome in available.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class RS {
    static ScriptEngineManager factory =
        new ScriptEngineManager(RS.class.getClassLoader());
    /**
     * Looked up once through a manager built on this class's loader; getEngineByName returns null
     * when no engine has that name.
     */
    final static ScriptEngine engine = factory.getEngineByName("REngine");

    static boolean available;

    static
    {
        // Catching Throwable covers UnsatisfiedLinkError and SecurityException, so a missing
        // library leaves available false instead of failing class initialization.
        boolean result = false;
        try
        {
            System.loadLibrary("jri");
            result = true;
        } catch (Throwable tossed)
        {
            // not available
        } finally
        {
            available = result;
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        {
            StringBuilder code = new StringBuilder();
            if ( args.length == 0 ) {
                BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
                String line = "";
                while (line != null) {
                    // Reset before each read so that an IOException ends the loop instead of
                    // repeating the previous line.
                    line = null;
                    try {
                        line = kb.readLine();
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                    }
                    if (line != null) {
                        // Newlines are re-added because readLine strips them, which keeps
                        // multi-line R statements intact.
                        code.append( line ).append( "\n" );
                    }
                }
            } else if ( new File( args[0]).exists() ) {
                // The remaining arguments go into the global bindings as javax.script.argv; e.g.
                // args {"a.R","x","y"} give argv {"x","y"}.
                Bindings bindings = engine.getBindings(ScriptContext.GLOBAL_SCOPE);
                String argvs[] = new String[ args.length - 1 ];
                // script arguments follow the script file name
                System.arraycopy(args, 1, argvs, 0, argvs.length);
                bindings.put("javax.script.argv", argvs);

                try {
                    FileReader rdr = new FileReader( args[0] );
                    engine.eval(rdr);
                } catch (IOException ioex ) {
                    ioex.printStackTrace();
                } catch (ScriptException se ) {
                    se.printStackTrace();
                }
                // File mode returns here, so its eval result is not printed as it is in the other
                // two modes.
                return;
            } else {
                for (int i = 0; i < args.length; i++) {
                    // Each argument becomes its own tab-indented line, e.g. args {"1+1"} produce
                    // the code "\t\t1+1\n".
                    code.append("\t\t").append(args[i]).append("\n");
                }
            }

            try {
                // Prints the value of the last evaluated expression; a null result prints as
                // "null".
                System.out.println(engine.eval(code.toString()));
            } catch ( ScriptException se ) {
                se.printStackTrace();
            }
        }
    }

}
