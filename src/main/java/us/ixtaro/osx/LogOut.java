/*
 * Lazily opens a single PrintStream on hp.log in the application's USER folder, appending with
 * autoflush on, and falls back to System.err if the file can't be opened.
 */
package us.ixtaro.osx;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/**
 * The application's log: a stream appending to hp.log in the USER folder.
 */
public class LogOut {
    private static PrintStream log = null;

    public static synchronized PrintStream getInstance() {
        if (log == null) {
            try {
                log = new PrintStream(new FileOutputStream(Application.getApplication(true)
                        .getFolder(DataTypes.USER).resolve("hp.log").toFile(), true), true);
            } catch (FileNotFoundException fnfex) {
                fnfex.printStackTrace();
                // The fallback is stored in log, so later calls return System.err instead of
                // retrying the file.
                log = System.err;
            }
        }
        return log;
    }
}
