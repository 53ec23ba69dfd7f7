package stubs.scripting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptException;

/**
 * Stand-in for the ooRexx JSR-223 engine "oorexx" (used by us.ixtaro.scripting.RxS, Rexxtry,
 * RexxtryDir, RexxtryProcess): hands each script to Debian's Regina interpreter (`regina`,
 * package regina-rexx), its arguments (javax.script.argv) as the script's separate arguments
 * (arg(1), arg(2), ...), with the command's stdin and stdout.
 */
public class ReginaEngineFactory extends ProcessEngineFactory {

	public ReginaEngineFactory() {
		super("Regina Rexx (stand-in for ooRexx)", "rexx", "say %s",
				new String[] { "oorexx" }, new String[] { "rex", "rexx" });
	}

	@Override
	protected Object run(String script, String[] argv) throws Exception {
		int rc = rexx(script, argv);
		if (rc != 0) {
			throw new ScriptException("regina ended with exit code " + rc);
		}
		return null;
	}

	/**
	 * Runs a Rexx script with regina (also used by the BSF stand-in RexxEngine).
	 *
	 * @return regina's exit code
	 */
	public static int rexx(String script, String[] argv) throws Exception {
		Path file = ScriptProcess.scriptFile(script, ".rex");
		try {
			List<String> cmd = new ArrayList<>(Arrays.asList("regina", "-a", file.toString()));
			cmd.addAll(Arrays.asList(argv));
			return ScriptProcess.run(new ProcessBuilder(cmd));
		} finally {
			Files.deleteIfExists(file);
		}
	}
}
