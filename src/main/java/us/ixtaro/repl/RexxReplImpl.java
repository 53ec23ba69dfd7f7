/*
 * Runs one Rexx statement per call to main through a BSF Rexx engine, which is loaded once when
 * the class is initialized. Arguments are joined with spaces and passed to the engine. Results
 * that are neither null nor Groovy closures are printed. Any exception is reported as the first
 * argument not being found, followed by its stack trace.
 */
package us.ixtaro.repl;

import groovy.lang.Closure;

import java.util.Vector;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class RexxReplImpl {
	private static final BSFManager mgr = new BSFManager();
	private static final BSFEngine engine;

	static {
		// If loading fails, the error is printed and engine stays null.
		BSFEngine temp = null;
		try {
			temp = mgr.loadScriptingEngine("rexx");
		} catch (BSFException bsfex) {
			bsfex.printStackTrace();
		}
		engine = temp;
	}
	
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("RexxReplImpl: invoked with no statement");
			return;
		}
		StringBuilder sb = new StringBuilder(args[0]);
		
		if (args.length>1) {
			for (int i=1; i<args.length; i++) {
				sb.append(" ").append(args[i]);
			}
		}
		
		try {
			Object o = engine.apply("RexxReplImpl.java", 0, 0,
					sb.toString(), null, new Vector<>());
			if (o != null) {
				if (!(o instanceof Closure))
					System.out.println(o.toString());
			}
		} 
		catch(Exception ex) {
			System.out.println(args[0]+" not found");
			ex.printStackTrace();
		}
	}
}
