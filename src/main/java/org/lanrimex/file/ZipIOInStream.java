/*
 * Serves an in-memory byte image as an input stream that can also seek, mark and be written into.
 * currIdx tracks the logical position. Each call that moves it either adds what the inner
 * ByteArrayInputStream reported or rebuilds that reader over fileImage and skips it to the new
 * position, which keeps the two in step. setBytes must run before any read, seek or write, because
 * these use fileImage.
 */
package org.lanrimex.file;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipIOInStream extends InputStream 
{
  String filename;
  long size;
  /**
   * Logical position in fileImage. After seek it may lie past the end, and then reads return -1.
   */
  long currIdx = 0;
  long currmark = 0;
  byte[] fileImage;
  ByteArrayInputStream bis;
  
  /**
   * fileImage and bis stay null until setBytes is called.
   */
  public ZipIOInStream(String filename) {
    this.filename = filename; 
  }
  
  public ZipIOInStream(String filename, byte[] bytes) {
    this(filename);
    setBytes(bytes);
  }
  
  public void setSize(long size) {
    this.size = size;
  }
  
  /**
   * Reports the image length, not the value given to setSize.
   */
  public long getSize() {
    return(fileImage.length);
  }

  public void seek(long n) throws IOException {
    if (n < 0)
      throw new IOException("Invalid seek position");
    currIdx = n;

    // Past the end only currIdx moves. For example, seek(10) on a 4-byte image sets currIdx to 10,
    // and read then returns -1 because 10 > 4.
    if(n > fileImage.length)
      return;

    bis = new ByteArrayInputStream(fileImage);
    bis.skip(n);
  }
    
  public synchronized int read() throws IOException {
    if(currIdx > fileImage.length) { 
      return -1;
    }
    
    int n = bis.read();
    
    // The position advances only when a byte is actually returned.
    if (n != -1) {
      currIdx++;
    }
    
    return n;
  }
  
  public synchronized int read(byte b[], int off, int len) throws IOException {
    if(currIdx > fileImage.length) { 
      return -1;
    }
        
    int n = bis.read(b, off, len);
    
    if (n != -1)
      currIdx += n;
    
    return(n);
  }
  
  public synchronized int available() {
    if ((fileImage.length-currIdx) == -1) 
      return 0;
    
    return (int)(fileImage.length-currIdx);
  }
  
  public synchronized long skip(long n) {
    // Adds only what the reader really skipped, which stops at the image end.
    long skipped = bis.skip(n);
    currIdx += skipped;
    return(skipped);
  }
  
  public boolean markSupported() {
    return(bis.markSupported());
  }
  
  public void mark(int readlimit) {
    currmark = currIdx;
    bis.mark(readlimit);
  }
  
  public void reset() {
    currIdx = currmark;
    // Rebuilds the reader and skips to the saved position instead of calling bis.reset, because
    // seek and write replace bis after mark.
    bis = new ByteArrayInputStream(fileImage);
    bis.skip(currmark);
  }
  
  public synchronized long getFilePointer() {
   return currIdx; 
  }
  
  public synchronized void write(int b) 
  {
    int newcount = (int)currIdx + 1;
    // Grows to exactly the needed size. Writing at currIdx 3 into a 3-byte image yields a 4-byte
    // copy.
    if (newcount > fileImage.length) {
      byte newbuf[] = new byte[newcount];
      System.arraycopy(fileImage, 0, newbuf, 0, fileImage.length);
      fileImage = newbuf;
    }
    
    fileImage[(int)currIdx] = (byte)b;
    currIdx = newcount;  
    // The new reader is skipped past the written byte so that reading continues after it.
    bis = new ByteArrayInputStream(fileImage);
    bis.skip(currIdx);
  }
  
  public synchronized void write(byte b[], int off, int len) 
  {
    // The (off + len) < 0 test catches int overflow.
    if ((off < 0) || (off > b.length) || (len < 0) ||
        ((off + len) > b.length) || ((off + len) < 0)) {
        throw new IndexOutOfBoundsException();
    } 
    else if (len == 0) {
      return;
    }

    int newcount = (int)currIdx + len;
    if (newcount > fileImage.length) {
      byte newbuf[] = new byte[newcount];
      System.arraycopy(fileImage, 0, newbuf, 0, fileImage.length);
      fileImage = newbuf;
    }

    System.arraycopy(b, off, fileImage, (int)currIdx, len);
    currIdx = newcount;  
    bis = new ByteArrayInputStream(fileImage);
    bis.skip(currIdx);
  }

  public void close() throws IOException {
    fileImage = new byte[0];
    if(bis != null)
      bis.close();
    bis = null;
  }
  
  public byte[] getBytes() {
    return(fileImage);
  }
  
  public void setBytes(byte[] fileImage) {
    // Keeps the caller's array without copying and opens a reader at its start. currIdx is left
    // unchanged.
    this.fileImage = fileImage;
    bis = new ByteArrayInputStream(this.fileImage);
  }
}
