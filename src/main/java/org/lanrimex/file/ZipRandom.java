/*
 * Wraps a byte image in a ByteArrayInputStream and passes read, skip and available straight to it.
 * setBytes must be called before any of these or close, since they use the reader it creates.
 */
package org.lanrimex.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZipRandom {
  String filename;
  long rafpos;
  long size;
  long currIdx = 0;
  byte[] fileImage;
  ByteArrayInputStream bis;
  ByteArrayOutputStream bos;
  
  public ZipRandom(String filename) {
    this.filename = filename; 
  }

  public void setSize(long size) {
    this.size = size;
  }

  public synchronized int read() {
    return bis.read();
  }
  
  public synchronized int read(byte[] b, int off, int len) {
    return bis.read(b, off, len);
  }
  
  public synchronized int available() {
    return bis.available();
  }
  
  public synchronized long skip(long n) {
    return(bis.skip(n));
  }
  
  public void close() throws IOException {
    // Empties the image before closing the reader, so getBytes then returns a zero-length array.
    fileImage = new byte[0];
    bis.close();
  }
  
  public byte[] getBytes() {
    return(fileImage);
  }
  
  public void setBytes(byte[] fileImage) {
    this.fileImage = fileImage;
    bis = new ByteArrayInputStream(this.fileImage);
  }
}
