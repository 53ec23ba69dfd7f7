/*
 * Evaluates one Java snippet per call to main in a JShell instance held in a static field, so
 * declarations survive across calls. Arguments are joined with spaces. "/imports", "/vars" and
 * "/env -class-path" are handled as commands. Other text gets a trailing semicolon if it lacks
 * one, and each resulting value is printed, up to five lines.
 */
package us.ixtaro.repl;

import java.util.List;

import jdk.jshell.JShell;
import jdk.jshell.SnippetEvent;

import org.cmdline.CommandParser;

public class JShellReplImpl  {
	private static final JShell shell = JShell.create();
	
	
	
	public static void main(String[] args) {

		if (args.length == 0) {
			System.out.println("JShellReplImpl: invoked with no statement");
			return;
		}
		
		if (args[0].equals("/imports")) {
			shell.imports().forEach(snippet -> 
				System.out.println(snippet.fullname())
			);
			return;
		}

		// Lists each variable as its type, name and current value.
		if (args[0].equals("/vars")) {
			shell.variables().forEach(snippet -> 
				System.out.println(snippet.typeName()+" "+snippet.name()
									+" = "+shell.varValue(snippet))
			);
		}
		
		StringBuilder sb = new StringBuilder(args[0]);
		
		if (args.length>1) {
			for (int i=1; i<args.length; i++) {
				sb.append(" ").append(args[i]);
			}
		}
		
		// An index of 0 means the joined text starts with the command. The path is the third
		// argument, as in "/env -class-path lib/x.jar", and it is passed through
		// CommandParser.varparse before being added to the class path.
		if (sb.indexOf("/env -class-path") == 0) {
			String path = CommandParser.varparse(args[2], null, null);
			System.out.println("jshell adding path "+path);
			shell.addToClasspath(path);
			return;
		}
		
		// add the ; if missing
		if (sb.charAt(sb.length()-1)!=';') {
			sb.append(";");
		}
		
		try {
			List<SnippetEvent> result = shell.eval(sb.toString());
			for (SnippetEvent evt : result) {
				// Stops at the first event that has no value, so no later event from the same
				// snippet is printed.
				if (evt.value() == null) {
					return;
				}
				// Long values are cut to their first five lines.
				evt.value().lines().limit(5).forEach(System.out::println );
			}
		}
		catch(Throwable tossed) {
			tossed.printStackTrace();
		}
	}
}
