/*
 * Base for JSR-223 factories that run each script through an outside program: a subclass supplies
 * names, extensions, an output template and run, and getScriptEngine wraps the factory in a new
 * ProcessEngine. Each eval takes javax.script.argv from the context, using an empty array unless
 * it is a String[], and passes the whole script to run; a Reader is first read to its end. Other
 * exceptions from run come back wrapped in ScriptException.
 */
package stubs.scripting;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * Stand-in base for the JSR-223 engines of stubs/ that hand each script to an outside
 * interpreter program (ReginaEngineFactory, REngineFactory). The script's arguments are
 * the String[] the context holds as "javax.script.argv".
 */
public abstract class ProcessEngineFactory implements ScriptEngineFactory {
	private final String engineName;
	private final String language;
	private final String output;
	private final List<String> names;
	private final List<String> extensions;

	/**
	 * @param output the language's statement printing a string, %s standing for the quoted string
	 */
	protected ProcessEngineFactory(String engineName, String language, String output,
			String[] names, String[] extensions) {
		this.engineName = engineName;
		this.language = language;
		this.output = output;
		this.names = Collections.unmodifiableList(Arrays.asList(names));
		this.extensions = Collections.unmodifiableList(Arrays.asList(extensions));
	}

	/**
	 * Runs the script with its arguments, connected to the command's stdin/stdout/stderr.
	 *
	 * @return the script's value, or null
	 */
	protected abstract Object run(String script, String[] argv) throws Exception;

	@Override
	public String getEngineName() {
		return engineName;
	}

	@Override
	public String getEngineVersion() {
		return "stand-in";
	}

	@Override
	public List<String> getExtensions() {
		return extensions;
	}

	@Override
	public List<String> getMimeTypes() {
		return Collections.emptyList();
	}

	@Override
	public List<String> getNames() {
		return names;
	}

	@Override
	public String getLanguageName() {
		return language;
	}

	@Override
	public String getLanguageVersion() {
		return "stand-in";
	}

	@Override
	public Object getParameter(String key) {
		switch (key) {
		case ScriptEngine.ENGINE: return getEngineName();
		case ScriptEngine.ENGINE_VERSION: return getEngineVersion();
		case ScriptEngine.NAME: return names.get(0);
		case ScriptEngine.LANGUAGE: return getLanguageName();
		case ScriptEngine.LANGUAGE_VERSION: return getLanguageVersion();
		default: return null;
		}
	}

	@Override
	public String getMethodCallSyntax(String obj, String m, String... args) {
		return m + "(" + String.join(", ", args) + ")";
	}

	@Override
	public String getOutputStatement(String toDisplay) {
		return String.format(output, "'" + toDisplay.replace("'", "''") + "'");
	}

	@Override
	public String getProgram(String... statements) {
		return String.join("\n", statements) + "\n";
	}

	@Override
	public ScriptEngine getScriptEngine() {
		return new ProcessEngine(this);
	}

	/*
	 * The engine: each eval runs the whole script once.
	 */
	private static class ProcessEngine extends AbstractScriptEngine {
		private final ProcessEngineFactory factory;

		ProcessEngine(ProcessEngineFactory factory) {
			this.factory = factory;
		}

		@Override
		public Object eval(String script, ScriptContext context) throws ScriptException {
			Object argv = context.getAttribute("javax.script.argv");
			String[] args = (argv instanceof String[]) ? (String[]) argv : new String[0];
			try {
				return factory.run(script, args);
			} catch (ScriptException sex) {
				throw sex;
			} catch (Exception ex) {
				throw new ScriptException(ex);
			}
		}

		@Override
		public Object eval(Reader reader, ScriptContext context) throws ScriptException {
			StringBuilder script = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			try {
				while ((n = reader.read(buf)) != -1) {
					script.append(buf, 0, n);
				}
			} catch (IOException ioex) {
				throw new ScriptException(ioex);
			}
			return eval(script.toString(), context);
		}

		@Override
		public Bindings createBindings() {
			return new SimpleBindings();
		}

		@Override
		public ScriptEngineFactory getFactory() {
			return factory;
		}
	}
}
