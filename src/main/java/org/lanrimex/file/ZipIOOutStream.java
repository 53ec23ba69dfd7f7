/*
 * Collects everything written into an in-memory buffer and carries, alongside it, the settings
 * needed to store those bytes as an entry: the name from ZipFile.usePath, a compression method and
 * level, an append flag and metadata bytes. Nothing here compresses; the getters simply hand these
 * values on.
 */
package org.lanrimex.file;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class ZipIOOutStream extends OutputStream {
  protected String filename;
  long size;
  ByteArrayOutputStream bos;
  short compressionMethod = 2048;
  /**
   * Deflater.DEFAULT_COMPRESSION is -1, which selects the deflater's default level.
   */
  int compressionLevel = Deflater.DEFAULT_COMPRESSION;
  boolean append = false;
  byte[] metainfo = new byte[0];

  public ZipIOOutStream(String filename) {
    this.filename = ZipFile.usePath(filename);
    // Starts with 4096 bytes of capacity and grows as needed.
    bos = new ByteArrayOutputStream(4096);
  }
  
  public ZipIOOutStream(String filename, byte[] metainfo) {
    this(filename);
    this.metainfo = metainfo;
  }
  
  public ZipIOOutStream(String filename, boolean append) {
    this(filename);
    this.append = append;
  }

  public ZipIOOutStream(String filename, byte[] metainfo, boolean append) {
    this(filename);
    this.metainfo = metainfo;
    this.append = append;
  }
  
  public int getSize() {
    return(bos.size());
  }
    
  public boolean isAppend() {
    return append;
  }

  public void setAppend(boolean append) {
    this.append = append;
  }

  public void setMeta(byte[] metainfo) {
    this.metainfo = metainfo;
  }
  
  public byte[] getMeta() {
    return(metainfo);
  }
  
  public synchronized void write(int b) 
  {
    bos.write(b);
  }
  
  public synchronized void write(byte b[], int off, int len) 
  {
    bos.write(b, off, len);
  }

  public synchronized void close() {
    // close empties and drops the buffer, so getBytes, getSize and write must come before it.
    if(bos != null) {
      bos.reset();
    }
    bos = null;
  }
  
  public byte[] getBytes() {
    // Returns a copy, so later writes don't change it.
    return(bos.toByteArray());
  }
  
  public String getName() {
    return(filename);
  }
  
  public short getMethod() {
    return compressionMethod;
  }

  public void setMethod(short method) {
    compressionMethod = method;
  }

  public int getLevel() {
    return compressionLevel;
  }
  
  public void setLevel(int level) {
    compressionLevel = level;
  }

}
