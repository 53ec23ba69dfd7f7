package us.ixtaro.hp.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The application: the one instance that knows where its data folders are.
 * DOCUMENTS is ${user.home}/Documents, USER is ${user.home}/.hp.
 */
public class Application {
    private static Application application = null;

    private Application() {
    }

    public static Application getApplication() {
        return getApplication(false);
    }

    /**
     * @param create - make the USER folder when it is missing
     */
    public static synchronized Application getApplication(boolean create) {
        if (application == null) {
            application = new Application();
        }
        if (create) {
            try {
                Files.createDirectories(application.getFolder(DataTypes.USER));
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
        return application;
    }

    public Path getFolder(DataTypes type) {
        Path home = Paths.get(System.getProperty("user.home"));
        switch (type) {
        case DOCUMENTS:
            return home.resolve("Documents");
        default:
            return home.resolve(".hp");
        }
    }
}
