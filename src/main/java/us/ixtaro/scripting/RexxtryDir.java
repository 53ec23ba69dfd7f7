/*
 * Unpacks the application's rexx.jar into the user folder's rexx directory and runs rexxtry.rex
 * from there on the engine named oorexx, inside this JVM. script needs the app.path system
 * property to locate the jar, and a missing jar raises an IllegalStateException that is not
 * caught. The user folder and its rexx subdirectory are created on demand before extraction.
 * Script, file and I/O errors are printed rather than rethrown.
 */
package us.ixtaro.scripting;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

public class RexxtryDir {
    /**
     * Built from the thread context loader, so engines visible to that loader can be found by
     * name.
     */
    private ScriptEngineManager factory = new ScriptEngineManager(
        Thread.currentThread().getContextClassLoader());

    public static void main( String...args ) {
        new RexxtryDir().script();
    }
    private void script() {
        try {
            Path rexxJar = Paths.get( System.getProperty("app.path"), "rexx.jar");
            // Not caught in this method, so a missing jar ends main with this exception.
            if (!Files.exists(rexxJar)) throw new IllegalStateException( "Missing application rexx jar");
            Path userDir = Application.getApplication(true).getFolder(DataTypes.USER);
            // createDirectory makes a single level, so the parent of userDir must already exist.
            if (!Files.exists(userDir)) Files.createDirectory(userDir);
            Path rexxDir = userDir.resolve( Paths.get("rexx") );
            if (!Files.exists( rexxDir ) ) Files.createDirectory(rexxDir);
            extractArchive(rexxJar, rexxDir);
            BufferedReader rdr = Files.newBufferedReader(rexxDir.resolve( "rexxtry.rex"));
            ScriptEngine engine = factory.getEngineByName("oorexx");
            engine.eval(rdr);
        } catch (ScriptException exception) {
            System.out.println(exception.getMessage());
            exception.printStackTrace();
        } catch (FileNotFoundException fnex) {
            fnex.printStackTrace();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * Extract a zip archive file
     *
     * @param archiveFile full path of zip archive file to extract
     * @param destPath directory to extract items to
     * @see Files
     */
    public static void extractArchive(final Path archiveFile, final Path destPath) throws IOException {
        // Creates destPath and any missing parents before any entry is written.
        Files.createDirectories(destPath);
        try (final ZipFile archive = new ZipFile( archiveFile.toFile())) {
            final Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Skips every entry under META-INF, including the manifest; the prefix test also
                // matches names such as META-INFO.
                if (entry.getName().startsWith("META-INF")) continue;
                FileTime archiveTime = entry.getLastModifiedTime();
                Path entryDest = destPath.resolve(entry.getName());
                if (entry.isDirectory()) Files.createDirectories(entryDest);
                // Directory entries, and file entries whose target is already a directory, stop
                // here once the directory exists.
                if (Files.isDirectory(entryDest)) continue;
                if (!Files.exists(entryDest)) {
                    // Parents are created because an archive may list a file before its directory
                    // entry or have no directory entry at all.
                    Files.createDirectories(entryDest.getParent());
                    Files.copy(archive.getInputStream(entry), entryDest);
                } else {
                    BasicFileAttributes destAttr = Files.readAttributes(entryDest,BasicFileAttributes.class);
                    // An existing file is replaced only when the entry's modification time is
                    // later than the file's creation time; e.g. a file created at 10:00 is
                    // overwritten by an entry stamped 10:05 but kept for one stamped 09:55.
                    if (archiveTime.compareTo(destAttr.creationTime()) > 0) {
                        Files.copy(archive.getInputStream(entry), entryDest,
                                StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        } catch (IOException ioex) {
            // Rethrown unchanged; the try-with-resources has already closed the ZipFile.
            throw ioex;
        }
    }

}
