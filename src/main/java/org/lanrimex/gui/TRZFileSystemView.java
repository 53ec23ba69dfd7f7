/*
 * Presents a zip or jar archive to JFileChooser as a folder tree. A static shared view acts as
 * factory: getRooted always binds new RootedZipFFSFile objects to it, so their parent lookups use
 * the root held by that shared view. Views built by getFileSystemView(File) register the archive
 * under a zip. system property and hand their root to the shared view when it has none or the new
 * path does not contain it. The overrides rewrap paths and listings as rooted files so navigation
 * stays inside the archive and stops at its root.
 */
package org.lanrimex.gui;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.filechooser.FileSystemView;

import org.lanrimex.ffs.ForeignFSFile;
import org.lanrimex.ffs.ZipForeignFSFile;
import org.lanrimex.file.FFSFileUtils;

/**
 * A JFileChooser-compliant FileSystemView for a zip or jar file
 * Registers the ability to handle it with - 
 * System.getProperties().put("zip.[ROOT PATH]","true")
 *
 */
public class TRZFileSystemView extends FileSystemView {
  // Current root ZipForeignFSFile instance
  private ForeignFSFile rootDir = null;
  
  // Current FileSystemView instance
  private static TRZFileSystemView instance = null;

  //##### Ctors
  private TRZFileSystemView() {
  }

  private TRZFileSystemView(File jfile) {
    if (jfile != null) {
      //##### Register the zip/jar root
      try {
        String rootpath = FFSFileUtils.getFullPath(jfile.getPath());
        System.getProperties().put("zip." + rootpath, "true");
        // getRooted creates the shared view before the next line reads it.
        rootDir = (ForeignFSFile)getRooted(rootpath);
        // The shared instance keeps its root until a root outside it (another zip) comes
        if (instance.rootDir == null || rootpath.indexOf(instance.rootDir.getPath()) == -1) instance.rootDir = rootDir;
      }

      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  //#region Static
  public static FileSystemView getFileSystemView() {
    if(instance == null) instance = new TRZFileSystemView();
    return instance;
  }
  
  public static FileSystemView getFileSystemView(File jfile) {
    // Create a new instance each time
    return new TRZFileSystemView(jfile);
  }
  //#endregion
  
  //#region Overrides
  //##### True if f is a root ZipForeignFSFile
  public boolean isRoot(File f) {
    // Only a ZipForeignFSFile that reports being both directory and file counts as root.
    if(f instanceof ZipForeignFSFile) {
      if(f.isDirectory() && f.isFile()) return true;
      else                              return false;
    }
    else return false;
  }

  public File createNewFolder(File containingDir) throws IOException {
    try {
      File f = new File(containingDir, "Untitled Folder");
      File rFolder = getRooted(f.getPath());
      // A failed mkdir gives null; any exception is rethrown as an IOException carrying its text.
      if(rFolder.mkdir() == false) return null;
      return new ZipForeignFSFile(containingDir, "Untitled Folder");
    }

    catch (Exception ex) {
      throw new IOException(ex.toString());
    }
  }

  public boolean isHiddenFile(File file) {
    return false;
  }
    
  //##### Get an array holding the root, if any
  public File[] getRoots() {
    // Empty until a root has been registered; getHomeDirectory likewise returns null then.
    if(rootDir == null) return new File[0];
    else                return new File[] {(File)rootDir};
  }

  public File getHomeDirectory() {
    return (File)rootDir;
  }

  public File createFileObject(File dir, String filename) {
    try {
      // A null directory means the name is taken as a whole path; any failure yields null.
      if(dir == null) return getRooted(filename);
      else            return getRooted(dir.getPath() + File.separator + filename);
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public File createFileObject(String path) {
    if(path == null) return null;
    // A bare name is handed back, for Swing to resolve it in the current folder
    if(!new File(path).isAbsolute()) return new File(path);
    // An absolute path that does not contain the current root path is rejected with null.
    if(rootDir != null && path.indexOf(rootDir.getPath()) == -1 ) return null;
    try {
      return getRooted(path);
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  //##### True for a folder of the zip/jar, whichever File stands for its path
  public Boolean isTraversable(File f) {
    return Boolean.valueOf(getRooted(f).isDirectory());
  }

  public File[] getFiles(File dir, boolean useFileHiding) {
    if(dir == null) return new RootedZipFFSFile[0];
    Vector<File> files = new Vector<File>();
    String[] names = dir.list();
    // A null listing counts as empty.
    int nameCount = (names == null) ? 0 : names.length;
    for (int i = 0; i < nameCount; i++) {
      // Each listed name is rebuilt through createFileObject so that every child is a rooted file.
      File f = createFileObject(dir, names[i]);
      if (useFileHiding && !isHiddenFile(f)) {
        files.addElement(f);
      }
      else {
        files.addElement(f);
      }
    }
    File[] fileArray = new File[files.size()];
    files.copyInto(fileArray);
    return fileArray;
  }

  public File getParentDirectory(File dir) {
    try {
      // A rooted file uses its own root-aware parent; any other File is first wrapped so the same
      // rule applies, and any exception gives null.
      if(dir instanceof RootedZipFFSFile) return getRooted(dir.getParent());
      else if(dir == null)                return null;
      else                                return getRooted(getRooted(dir).getParent());
    }
    catch(Exception e) {
      return null;
    }
  }
  //#endregion
  
  //#region Statics
  public static File getRooted(File f) {
    // Both factories go through the shared view so every rooted file reads the same root.
    TRZFileSystemView view = (TRZFileSystemView)getFileSystemView();
    return view.new RootedZipFFSFile(f);
  }

  public static File getRooted(String path) {
    TRZFileSystemView view = (TRZFileSystemView)getFileSystemView();
    return view.new RootedZipFFSFile(path);
  }
  //#endregion
  
  /**
   * A custom ZipForeignFSFile for our compliant FileSystemView  
   *
   */
  public class RootedZipFFSFile extends ZipForeignFSFile {
    //#region Ctors
    public RootedZipFFSFile(String path) {
      super(path);
    }
    
    public RootedZipFFSFile(File f) {
      this(f.getPath());
    }
    //#endregion
    
    //#region Overrides
    public boolean isDirectory() {
      return super.isDirectory();
    }

    public boolean isFile() {
      return super.isFile();
    }

    public String getParent() {
      // The parent is hidden at the root and for paths outside it, so upward navigation stops at
      // the archive: with root /lib/a.jar, /lib/a.jar gives null and /lib/a.jar/x gives its normal
      // parent.
      if(rootDir == null                                          ||
         getPath().indexOf(rootDir.getPath()) == -1               ||
         getPath().equals(rootDir.getPath())) return null;
      else return super.getParent();
    }

    public String[] list() {
      return super.list();
    }

    public String[] list(FilenameFilter filter) {
      return super.list(filter);
    }

    public File[] listFiles() {
      File[] infiles = super.listFiles();
      RootedZipFFSFile[] outfiles = new RootedZipFFSFile[infiles.length];
      if(infiles.length > 0) {
        // Children are rewrapped so they keep the root-aware parent; three entries give three
        // rooted files, none gives an empty array.
        for(int i=0;i<outfiles.length;i++) outfiles[i] = new RootedZipFFSFile(infiles[i]);
        return outfiles;
      }
      else return outfiles;
    }

    public File[] listFiles(FilenameFilter filter) {
      File[] infiles = super.listFiles(filter);
      RootedZipFFSFile[] outfiles = new RootedZipFFSFile[infiles.length];
      if(infiles.length > 0) {
        // The filtered listing is rewrapped the same way.
        for(int i=0;i<outfiles.length;i++) outfiles[i] = new RootedZipFFSFile(infiles[i]);
        return outfiles;
      }
      else return outfiles;
    }
    //#endregion
  }
}
