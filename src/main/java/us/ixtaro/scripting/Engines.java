/*
 * Starts a second JVM that runs EnginesProcess with this process's class path. Its output and
 * errors are relayed to System.out, and the call blocks until both streams close. The child gets
 * the app path, headless mode and a native library path led by the user folder's rexx/lib
 * directory. REXX_PATH is set to point at the user folder's rexx directory.
 */
package us.ixtaro.scripting;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class Engines {
	static final String ps = System.getProperty("path.separator");
	static final Path userDir = Application.getApplication(true).getFolder(DataTypes.USER);

	static final Path localPath = Paths.get("rexx","lib");
	
	/**
	 * The java binary is located relative to the app.path property. Library path entries are
	 * joined with the platform path separator, so rexx/lib is searched before the inherited path.
	 */
	private static final String[] procArgs ={
			System.getProperty("app.path")+"/../runtime/Contents/Home/bin/java",
			"-cp", System.getProperty("java.class.path"),
			"-Dapp.path="+System.getProperty("app.path"),
			"-Djava.awt.headless=true",
			"-Djava.library.path="+userDir.resolve(localPath).toString()
				+ps+System.getProperty("java.library.path"),
			"us.ixtaro.scripting.EnginesProcess"};
	
	public static void main(String... args) {
		
		OutWaiter waiter = null;

		ProcessBuilder pb = new  ProcessBuilder(procArgs);
		Map<String, String> environment = pb.environment();
		Path rexxPath = Application.getApplication(true).getFolder(DataTypes.USER)
				.resolve(Paths.get("rexx"));
		environment.put("REXX_PATH", rexxPath.toString());
				
		try {
			Process proc = pb.start();
			waiter = new OutWaiter(proc, System.out);
			// Returns once both copier threads have reached end of stream, which normally follows
			// the child closing its output and error streams.
			synchronized(waiter) {
				waiter.rtwait();
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (InterruptedException iex) {
			iex.printStackTrace();
		}
	}
}
