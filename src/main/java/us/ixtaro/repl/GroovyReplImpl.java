/*
 * Evaluates one Groovy statement per call to main. The shell and binding live in static fields, so
 * variables and recorded imports persist across calls while the class stays loaded. A two-argument
 * "import X" call only records the import. Every later statement is prefixed with all recorded
 * imports before it is evaluated, and results that are neither null nor closures are printed.
 */
package us.ixtaro.repl;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.MissingPropertyException;

public class GroovyReplImpl {
	/**
	 * Shared binding, so a variable assigned by one statement stays visible to later statements.
	 */
	private static final Binding context = new Binding();
	private static final GroovyShell shell = new GroovyShell(context);
	
	private static final StringBuilder imported = new StringBuilder();
	
	public static void main(String[] args) {
		
		if (args.length == 0) {
			System.out.println("GroovyReplImpl: invoked with no statement");
			return;
		}
		
		// Only the exact two-argument form is recorded. "import a b" falls through and is
		// evaluated as a statement.
		if (args[0].equals("import") && args.length==2) {
			imported.append("import ").append(args[1]).append("\n");
			return;
		}
		
		StringBuilder sb = new StringBuilder(args[0]);
		
		if (args.length>1) {
			for (int i=1; i<args.length; i++) {
				sb.append(" ").append(args[i]);
			}
		}
		
		// Example: after "import java.time.*", the statement "LocalDate.now()" is evaluated as
		// "import java.time.*\nLocalDate.now()".
		if (imported.length()>0) {
			sb.insert(0, imported.toString());
		}
		
		try {
			Object o = shell.evaluate(sb.toString());
			if (o != null) {
				if (!(o instanceof Closure))
					System.out.println(o.toString());
			}
		} 
		catch(MissingPropertyException mpe) {
			System.out.println(args[0]+" not found");
			mpe.printStackTrace();
		}
	}
}
