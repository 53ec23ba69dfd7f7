package stubs.scripting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptException;

/**
 * Stand-in for the JSR-223 R engine "REngine" (used by us.ixtaro.scripting.RS): hands each
 * script to Debian's `Rscript` (package r-base-core), its arguments (javax.script.argv) as
 * commandArgs(trailingOnly = TRUE), with the command's stdin and stdout. Top-level values are
 * printed as Rscript prints them; eval returns the script's last value as text (toString in R),
 * or null when that is NULL.
 */
public class REngineFactory extends ProcessEngineFactory {

	private static final String RUN =
		"v <- source(Sys.getenv('RENGINE_SCRIPT'), print.eval = TRUE)$value; " +
		"if (!is.null(v)) writeLines(toString(v), Sys.getenv('RENGINE_VALUE'))";

	public REngineFactory() {
		super("Rscript (stand-in for REngine)", "R", "cat(%s)",
				new String[] { "REngine" }, new String[] { "R" });
	}

	@Override
	protected Object run(String script, String[] argv) throws Exception {
		Path file = ScriptProcess.scriptFile(script, ".R");
		Path value = Files.createTempFile("value_", ".txt");
		try {
			List<String> cmd = new ArrayList<>(Arrays.asList("Rscript", "-e", RUN));
			cmd.addAll(Arrays.asList(argv));
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.environment().put("RENGINE_SCRIPT", file.toString());
			pb.environment().put("RENGINE_VALUE", value.toString());
			int rc = ScriptProcess.run(pb);
			if (rc != 0) {
				throw new ScriptException("Rscript ended with exit code " + rc);
			}
			String result = Files.readString(value);
			return result.isEmpty() ? null : result.stripTrailing();
		} finally {
			Files.deleteIfExists(file);
			Files.deleteIfExists(value);
		}
	}
}
