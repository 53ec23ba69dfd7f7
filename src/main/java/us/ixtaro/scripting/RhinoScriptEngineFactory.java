/*
 * ScriptEngineFactory for the Rhino engine; it enters a Rhino Context when constructed and keeps
 * it in cx. getScriptEngine returns a new RhinoScriptEngine on each call, and that engine obtains
 * its own fresh factory through getFactory. The metadata methods return constant names, extension,
 * MIME type and version strings, and getParameter maps the standard ScriptEngine keys onto them.
 */
package us.ixtaro.scripting;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

public class RhinoScriptEngineFactory implements ScriptEngineFactory {
    /**
     * Rhino associates an entered Context with the thread that entered it, here the constructing
     * thread.
     */
    private final Context cx;

    /**
     * Returns null instead of throwing when construction fails, e.g. when the Rhino classes cannot
     * be loaded.
     */
    public static ScriptEngineFactory getFactory()
    {
        try {
            return new RhinoScriptEngineFactory();
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
        return null;
    }

    public RhinoScriptEngineFactory() {
        // When no Context is current on this thread, getCurrentContext returns null and a new
        // Context is entered.
        cx = new ContextFactory().enterContext(Context.getCurrentContext());
    }

    @Override
    public String getEngineName() {
        return "Rhino JavaScript Script Engine";
    }

    @Override
    public String getEngineVersion() {
        return "1.0.0";
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return new RhinoScriptEngine();
    }

    @Override
    public List<String> getExtensions() {
        final ArrayList<String> extList = new ArrayList<>();
        extList.add( "js" );
        return extList;
    }

    @Override
    public String getLanguageName() {
        return "JavaScript";
    }

    @Override
    public String getLanguageVersion() {
        // Reads the version from the thread's current Context rather than cx and returns Rhino's
        // integer version code as a decimal string.
        return Integer.valueOf(Context.getCurrentContext().getLanguageVersion()).toString();
    }

    @Override
    public Object getParameter(String key) {
        if (ScriptEngine.ENGINE.equals(key)) return getEngineName();
        if (ScriptEngine.ENGINE_VERSION.equals(key)) return getEngineVersion();
        // Returns the whole name list, not a single string.
        if (ScriptEngine.NAME.equals(key)) return getNames();
        if (ScriptEngine.LANGUAGE.equals(key)) return getLanguageName();
        if (ScriptEngine.LANGUAGE_VERSION.equals(key)) return getLanguageVersion();
        // Any other key, THREADING included, yields null.
        return null;
    }

    @Override
    public List<String> getNames() {
        final ArrayList<String> names = new ArrayList<>();
        names.add( "javascript" );
        names.add( "js" );
        names.add( "mozrhino" );
        return names;
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        // Wraps the text in a print call, e.g. "x" gives "System.out.print(x)".
        return new StringBuilder().append("System.out.print(")
                .append(toDisplay).append(")").toString();
    }

    @Override
    public List<String> getMimeTypes() {
        final ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add( "application/javascript" );
        return mimeTypes;
    }

    @Override
    public String getProgram(String ... statements) {
        return "";
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        // Arguments are joined with a comma and a space, e.g. ("o","f","a","b") gives "o.f(a, b)"
        // and no arguments gives "o.f()".
        String callSyntax = obj;

        callSyntax += "." + m + "(";
        for (int i = 0; i < args.length; i++) {
            callSyntax += args[i];
            if (i < args.length-1) callSyntax += ", ";
        }
        callSyntax += ")";
        return callSyntax;
    }

    Context getContext() {
        // Package-private accessor that RhinoScriptEngine's eval methods use to run scripts.
        return this.cx;
    }

}
