package org.rexxla.bsf.engines.rexx;

import org.apache.bsf.BSFException;
import org.apache.bsf.util.BSFEngineImpl;

import stubs.scripting.ReginaEngineFactory;

/**
 * Stand-in for BSF4ooRexx's BSF engine, the class BSF 2.4's Languages.properties names for
 * "rexx" (used by us.ixtaro.repl.RexxReplImpl through BSFManager): each eval, and apply
 * (which BSFEngineImpl hands to eval), runs the script with Debian's `regina`, with the
 * command's stdin and stdout. Rexx has no value to give back: the result is null.
 */
public class RexxEngine extends BSFEngineImpl {

	@Override
	public Object eval(String source, int lineNo, int columnNo, Object script) throws BSFException {
		int rc;
		try {
			rc = ReginaEngineFactory.rexx(script.toString(), new String[0]);
		} catch (Exception ex) {
			throw new BSFException(BSFException.REASON_EXECUTION_ERROR, source + ": " + ex, ex);
		}
		if (rc != 0) {
			throw new BSFException(BSFException.REASON_EXECUTION_ERROR,
					source + ": regina ended with exit code " + rc);
		}
		return null;
	}

	@Override
	public Object call(Object object, String method, Object[] args) throws BSFException {
		throw new BSFException(BSFException.REASON_UNSUPPORTED_FEATURE,
				"RexxEngine: call is not supported by the regina stand-in");
	}
}
