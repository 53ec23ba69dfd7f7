/*
 * Browses the jrt file system of the running runtime, which exposes the module contents. With one
 * argument it prints an indented tree below that directory, and with none it prints the top-level
 * entries of each root. With two it searches depth first for an entry ending in the second
 * argument, across all roots when the first is * or else below the directory named by the first.
 */
package us.ixtaro.cmdline.cmds;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 *     Search directories of the jrt file system to list
 *     all existing modules contents.
 */
public class JRTLister {

    public static void main(String[] args) {
    	FileSystem jrtFs = null;
        try {
	        // Gets the jrt file system that is already available rather than creating a new one.
	        jrtFs = FileSystems.getFileSystem(new URI("jrt:/"));
	    } catch ( Exception ex ) {
	        ex.printStackTrace();
	    }
        Path userpath = null;
        if ( args.length == 1 ) {
            userpath = jrtFs.getPath(args[0]);
            if ( ! Files.isDirectory(userpath)) {
                System.err.println(new StringBuilder()
                    .append("JRTLister: Path ").append(userpath)
                    .append(" is not a directory").toString());
                return;  // argument must be a directory
            } 
            listDirectory(userpath, 0);
        } else if ( args.length <= 1 ) {
            for ( Path root : jrtFs.getRootDirectories() ) { 
                try ( DirectoryStream<Path> directoryStream = 
                        Files.newDirectoryStream(root) ) {
                    for ( Path path : directoryStream ) {
                        System.out.println(path);
                    } 
                } catch ( IOException ioex ) { 
                    ioex.printStackTrace();
                }
            } 
        } else if ( args[0].equals("*")) {
            Path target = jrtFs.getPath(args[1]);
            for ( Path root : jrtFs.getRootDirectories() ) { 
                Path found = searchDirectory(root, target);
                // Printed once for each root that holds no match.
                if ( found == null ) {  // targeted module not found here
                    System.out.println(new StringBuilder()
                        .append("JRTLister: ").append(target)
                        .append(" not found").toString());
                } else {  // we have a match
                    System.out.println(found);
                } 
            } 
        } else { // args[0] contains and args[1] is target
            userpath = jrtFs.getPath(args[0]);
            Path target = jrtFs.getPath(args[1]);
            Path found = searchDirectory(userpath, target);
            if ( found == null ) {  // targeted module not found here
                System.out.println(new StringBuilder()
                    .append("JRTLister: ").append(target)
                    .append(" not found").toString());
            } else {  // we have a match
                System.out.println(found);
            } 
        }
    }

    /**
     * Depth-first search returning the first entry whose trailing name elements equal target, so
     * target java.base matches a path ending in java.base; returns null when nothing below dir
     * matches or the listing fails.
     */
    private static Path searchDirectory(Path dir, Path target) {
        
        try ( DirectoryStream<Path> directoryStream = 
                Files.newDirectoryStream(dir) ) {
            for ( Path path : directoryStream ) {
                if ( path.endsWith(target)) {
                    return path;
                } 
                // The search stops at the first hit, so later siblings are not visited.
                if ( Files.isDirectory(path)) {
                    Path found = searchDirectory(path, target);
                    if ( found != null ) {
                        return found;
                    }
                } 
            } 
        } catch ( IOException ioex ) { 
            ioex.printStackTrace();
        }
    
        return null;
    }

    /**
     * cnt is the depth, and each entry is indented cnt + 1 spaces, so the top level gets one space
     * and its children two.
     */
    private static void listDirectory(Path dir, int cnt) {
        
        try ( DirectoryStream<Path> directoryStream = 
                Files.newDirectoryStream(dir) ) {
            for ( Path path : directoryStream ) {
                for ( int i = 0; i <= cnt; i++ ) {
                    System.out.print(' ');
                } 
                System.out.println(path);
                if ( Files.isDirectory(path)) {
                    listDirectory(path, cnt + 1);
                } 
            } 
        } catch ( IOException ioex ) { 
            ioex.printStackTrace();
        }
    
    }
}
