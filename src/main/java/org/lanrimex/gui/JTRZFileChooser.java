/*
 * Wraps JFileChooser so that it browses a zip or jar archive. Every directory it is given is
 * turned into a rooted archive file through TRZFileSystemView, and setup then installs a
 * TRZFileSystemView built for that directory unless the caller supplied one. A starting directory
 * is mandatory: the constructors without one throw, as do those given null.
 */
package org.lanrimex.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

public class JTRZFileChooser extends JFileChooser {
  static final long serialVersionUID = 1541413557347493272L;
  File currentDirectory;
  FileFilter filter = null;

  public JTRZFileChooser() {
    throw new IllegalStateException("JTRZFileChooser with no file");
  }

  public JTRZFileChooser(String currentDirectoryPath) {
    this(currentDirectoryPath, null);
  }

  public JTRZFileChooser(File currentDirectory) {
    this(currentDirectory, null);
  }

  public JTRZFileChooser(FileSystemView fsv) {
    throw new IllegalArgumentException("JTRZFileChooser with file system view but no file");
  }

  public JTRZFileChooser(String currentDirectoryPath, FileSystemView fsv) {
    if (currentDirectoryPath == null)
      throw new NullPointerException("JTRZFileChooser with null file");

    // The path is rewrapped as a RootedZipFFSFile, whose parent lookup stops at the archive root.
    currentDirectory = TRZFileSystemView.getRooted(currentDirectoryPath);
    setup(fsv);
  }

  public JTRZFileChooser(File currentDirectory, FileSystemView fsv) {
    if (currentDirectory == null)
      throw new NullPointerException("JTRZFileChooser with null file");

    this.currentDirectory = TRZFileSystemView.getRooted(currentDirectory.getPath());
    setup(fsv);
  }

  public File getCurrentDirectory() {
    return currentDirectory;
  }

  public void setCurrentDirectory(File dir) {
    // A null directory is ignored, keeping the current rooted one.
    if (dir == null) return;
    this.currentDirectory = TRZFileSystemView.getRooted(dir.getPath());
    super.setCurrentDirectory(this.currentDirectory);
  }

  public FileSystemView getFileSystemView() {
    FileSystemView fsv = null;
    // Each call builds a new view, which registers the archive root again; before a directory is
    // set it returns null.
    if (currentDirectory != null) fsv = TRZFileSystemView.getFileSystemView(currentDirectory);
    return fsv;
  }

  public void setFileFilter(FileFilter filter) {
    this.filter = filter;
    super.setFileFilter(filter);
  }

  protected void setup(FileSystemView view) {
    if (view == null && getCurrentDirectory() != null) view = TRZFileSystemView.getFileSystemView(TRZFileSystemView.getRooted(getCurrentDirectory().getPath()));
    setFileSystemView(view);
    if (view != null) {
      // The UI is rebuilt so it picks up the new view, then the accept-all filter is selected.
      updateUI();
      setFileFilter(getAcceptAllFileFilter());
    }
  }
}
