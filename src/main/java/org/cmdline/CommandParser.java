package org.cmdline;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

import org.cmdline.psuedoGestalt.GestaltEnv;
import org.cmdline.psuedoGestalt.Runner;

/**
 * Turns a command line into Runners: ';' separates commands, a trailing '&'
 * runs one in the background, double or single quotes group words, the first word is
 * looked up as "alias.<word>" and names the command's class, and $name or
 * ${name} in the other words is substituted unless "<word>.parse" is "none".
 */
public class CommandParser
{
	private int defaultAsync = 0;

	static {
		CommandLine.loadProperties();
	}

	/**
	 * 1: commands run in the background unless the caller waits.
	 */
	public void setDefaultAsync(int async) {
		defaultAsync = async;
	}

	/**
	 * One Runner per command of the line; a null for a command not found,
	 * null for an empty line.
	 */
	public Runner[] parse(String line) {
		if (line == null)
			return(null);

		Vector<Runner> runs = new Vector<Runner>();
		Vector<String> cmds = split(line);

		for (int i = 0; i < cmds.size(); i++) {
			String cmd = cmds.elementAt(i).trim();
			boolean async = (defaultAsync == 1);

			if (cmd.endsWith("&")) {
				async = true;
				cmd = cmd.substring(0, cmd.length() - 1);
			}

			Vector<String> words = words(cmd);

			if (words.size() == 0)
				continue;

			String word = words.elementAt(0);
			String alias = System.getProperty("alias." + word);

			if (alias != null) {
				words.removeElementAt(0);
				words.addAll(0, words(alias));
				if (words.size() == 0)
					continue;
			}

			String cname = words.elementAt(0);
			String[] args = new String[words.size() - 1];
			boolean subst = ! "none".equals(System.getProperty(word + ".parse"));

			for (int j = 0; j < args.length; j++)
				args[j] = subst ? varparse(words.elementAt(j + 1), null, null) : words.elementAt(j + 1);

			Class<?> cls = command(cname);

			if (cls == null) {
				System.err.println(word + ": command not found");
				runs.addElement(null);
				continue;
			}

			Runner runner = new Runner(word, cls, args);
			runner.setAsync(async);
			runs.addElement(runner);
		}

		if (runs.size() == 0)
			return(null);
		return(runs.toArray(new Runner[runs.size()]));
	}

	/**
	 * Replaces $name and ${name} by their values from vars (null: the system
	 * properties), env (null: GestaltEnv's) or the process environment;
	 * unknown names are left as they are.
	 */
	public static String varparse(String text, Properties vars, Properties env) {
		if (text == null)
			return(null);
		if (vars == null)
			vars = System.getProperties();
		if (env == null)
			env = GestaltEnv.getSysProps();

		StringBuilder sb = new StringBuilder();
		int i = 0;

		while (i < text.length()) {
			char c = text.charAt(i);
			int start, end, next;

			if ((c != '$') || (i + 1 == text.length())) {
				sb.append(c);
				i++;
				continue;
			}

			if (text.charAt(i + 1) == '{') {
				start = i + 2;
				end = text.indexOf('}', start);
				if (end < 0) {
					sb.append(c);
					i++;
					continue;
				}
				next = end + 1;
			}
			else {
				start = end = i + 1;
				while ((end < text.length()) && (Character.isLetterOrDigit(text.charAt(end)) || (text.charAt(end) == '_') || (text.charAt(end) == '.')))
					end++;
				while ((end > start) && (text.charAt(end - 1) == '.'))
					end--;
				next = end;
			}

			String name = text.substring(start, end);
			String value = null;

			if (name.length() > 0) {
				value = vars.getProperty(name);
				if (value == null)
					value = env.getProperty(name);
				if (value == null)
					value = System.getenv(name);
			}

			if (value == null)
				sb.append(text, i, next);
			else
				sb.append(value);
			i = next;
		}
		return(sb.toString());
	}

	/*
	 * The class of a command word when it has a static main(String[]), else null.
	 */
	private static Class<?> command(String name) {
		try {
			Class<?> cls = Class.forName(name, false, CommandParser.class.getClassLoader());
			Method main = cls.getMethod("main", String[].class);

			if (Modifier.isStatic(main.getModifiers()))
				return(cls);
		}
		catch (ClassNotFoundException | NoSuchMethodException | LinkageError ex) {
		}
		return(null);
	}

	/*
	 * The commands of a line: the text between ';' outside quotes.
	 */
	private static Vector<String> split(String line) {
		Vector<String> cmds = new Vector<String>();
		char quote = 0;
		int start = 0;

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);

			if (((c == '"') || (c == '\'')) && ((quote == 0) || (quote == c)))
				quote = (quote == 0) ? c : 0;
			else if ((c == ';') && (quote == 0)) {
				cmds.addElement(line.substring(start, i));
				start = i + 1;
			}
		}
		cmds.addElement(line.substring(start));
		return(cmds);
	}

	/*
	 * The words of a command: split on blanks, double or single quotes group (and are removed).
	 */
	private static Vector<String> words(String cmd) {
		Vector<String> words = new Vector<String>();
		StringBuilder word = new StringBuilder();
		char quote = 0;
		boolean inword = false;

		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);

			if (((c == '"') || (c == '\'')) && ((quote == 0) || (quote == c))) {
				quote = (quote == 0) ? c : 0;
				inword = true;
			}
			else if (Character.isWhitespace(c) && (quote == 0)) {
				if (inword)
					words.addElement(word.toString());
				word.setLength(0);
				inword = false;
			}
			else {
				word.append(c);
				inword = true;
			}
		}
		if (inword)
			words.addElement(word.toString());
		return(words);
	}
}
