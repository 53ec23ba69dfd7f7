/*
 * JSR-223 engine that evaluates JavaScript with Rhino. Each eval first copies the context's global
 * bindings and then its engine bindings onto the scope object sobj as properties. It then runs the
 * script against that scope with the Context held by its factory. Properties written this way stay
 * on sobj across later calls.
 */
package us.ixtaro.scripting;

import java.io.IOException;
import java.io.Reader;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class RhinoScriptEngine extends AbstractScriptEngine {
    /**
     * Supplies the Rhino Context used by both eval methods; it stays null if the factory lookup
     * throws.
     */
    RhinoScriptEngineFactory factory = null;
    ScriptableObject sobj = null;

    /**
     * Builds its own scope from the factory's Context; a failure is printed and leaves sobj null.
     */
    public RhinoScriptEngine() {
        try {
            factory = (RhinoScriptEngineFactory) RhinoScriptEngineFactory.getFactory();
            this.sobj = new RhinoScriptableObject(factory.getContext());
        } catch ( Throwable tossed ) {
            tossed.printStackTrace();
        }
    }

    /**
     * Uses the scope the caller supplies instead of creating one.
     */
    public RhinoScriptEngine(ScriptableObject sobj ) {
        this.sobj = sobj;
        try {
            factory = (RhinoScriptEngineFactory) RhinoScriptEngineFactory.getFactory();
        } catch (Throwable tossed) {
            tossed.printStackTrace();
        }
    }

    @Override
    public Bindings createBindings() {
        // A plain map with no link to sobj; its values reach the script only when bind copies them
        // at eval time.
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return this.factory;
    }

    @Override
    public Object eval(String script, ScriptContext context) throws ScriptException {
        bind(context);
        return factory.getContext().evaluateString(sobj, script,
            "RhinoScriptEngine", 1, null);
    }

    @Override
    public Object eval(Reader reader, ScriptContext context) throws ScriptException {
        bind(context);
        try {
            // Unlike the string form, no source name is passed here.
            return factory.getContext().evaluateReader(this.sobj, reader,
                    null, 1, null);
        } catch(IOException ioex) {
            throw new ScriptException( ioex );
        }
    }

    /** the context's bindings (the engine's over the global ones) as the script's variables */
    private void bind(ScriptContext context) {
        // Because engine scope is copied last, it wins on a shared name; e.g. global x=1 and
        // engine x=2 leave x as 2.
        for (int scope : new int[] { ScriptContext.GLOBAL_SCOPE, ScriptContext.ENGINE_SCOPE }) {
            Bindings bindings = context.getBindings(scope);
            if (bindings != null) {
                for (String name : bindings.keySet()) {
                    // javaToJS turns the Java value into a Rhino value scoped to sobj before it is
                    // stored.
                    ScriptableObject.putProperty(sobj, name, Context.javaToJS(bindings.get(name), sobj));
                }
            }
        }
    }

}
