/*
 * Starts a child JVM running RexxtryProcess and relays this console's input lines to it until end
 * of input or the word exit. The child's command line reuses the current java binary and class
 * path, passes app.path, forces headless mode and puts the user folder's rexx/lib ahead of the
 * existing native library path. The child's environment gets REXX_PATH pointing at the user
 * folder's rexx directory, and the child's output is handed to an RxOutWaiter together with
 * System.out.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class Rexxtry {

    /**
     * Assigned once the child has started, from the child process and System.out.
     */
    private static RxOutWaiter waiter = null;
    /**
     * Separator between entries of java.library.path, which differs by platform.
     */
    static final String ps = System.getProperty("path.separator");
    /**
     * Resolved during class initialization, so Application must be usable before main runs.
     */
    static final Path userDir = Application.getApplication(true).getFolder(DataTypes.USER);
    static final Path localPath = Paths.get("rexx", "lib");
    private static final String procArgs[] = { System.getProperty("java.home") + "/bin/java",
        "-cp",
        System.getProperty("java.class.path"),
        "-Dapp.path=" + System.getProperty("app.path"),
        "-Djava.awt.headless=true",
        "-Djava.library.path=" + userDir.resolve(localPath).toString() +
            ps + System.getProperty("java.library.path"),
        "us.ixtaro.scripting.RexxtryProcess"
    };

    /**
     * @param args the command line arguments
     */
    public static void main(String ... args) {
        ProcessBuilder pb = new ProcessBuilder(procArgs);
        Map<String,String> environment = pb.environment();
        Path rexxPath = Application.getApplication(true).getFolder(DataTypes.USER).resolve(Paths.get("rexx"));
        environment.put("REXX_PATH", rexxPath.toString());
        try {
            {
                Process proc = pb.start();
                waiter = new RxOutWaiter(proc, System.out);
                BufferedReader kb = new BufferedReader(new InputStreamReader(System.in));
                PrintStream procout = new PrintStream( proc.getOutputStream() );
                while ( true ) {
                    String line = kb.readLine();
                    // End of input or the exact word exit destroys the child; the comparison is
                    // exact, so " exit" or "EXIT" is forwarded as an ordinary line.
                    if ( line == null || line.equals( "exit" ) ) {
                        proc.destroy();
                        break;
                    } else {
                        procout.println( line );
                        // The PrintStream does not flush on its own, so each line is flushed to
                        // reach the child as soon as it is typed.
                        proc.getOutputStream().flush();
                    }
                }
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }

    }

}
