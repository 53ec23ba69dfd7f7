/*
 * Holds the zip end-of-central-directory record: entry counts, the size and offset of the central
 * directory, and the archive comment. read fills the fields from a RandomAccessFile, and write
 * emits the whole record. Both leave EOF at the file pointer just past the record.
 */
package org.lanrimex.file;

import java.io.IOException;
import java.io.RandomAccessFile;

class ZipDirFooter {

    // end of central directory signature "PK\5\6"
    int recordHeader = ZipFile.END_SIGNATURE;
    short diskNumber;
    short centralDiskNumber;
    short diskCentralDirEntries;
    short centralDirEntries;
    int centralDirSize;
    int centralDirOffset;
    short zipCommentLength;
	  String zipComment;
	  /**
	   * Stays -1 until read or write has run.
	   */
	  long EOF=-1;
	  
  public ZipDirFooter() {
    	
    this.diskNumber = 0;
    this.centralDiskNumber = 0;
    this.diskCentralDirEntries = 0;
    this.centralDirEntries = 0;
    this.centralDirSize = 0;
    this.centralDirOffset = 0;
    this.zipCommentLength=0;
    this.zipComment="";
    
  }
  
  public ZipDirFooter (RandomAccessFile raf) throws IOException {
  	
  	this();
  	read(raf);
  	
  }

  /**
   * Reading starts at the disk number, so the caller must already have consumed the four signature
   * bytes. Each field passes through ZipFile.shuffleShort or shuffleInt, because zip fields are
   * little-endian and RandomAccessFile reads big-endian.
   */
  private void read(RandomAccessFile raf) throws IOException {

      diskNumber = (short)ZipFile.shuffleShort(raf.readShort());
      centralDiskNumber = (short)ZipFile.shuffleShort(raf.readShort());
      diskCentralDirEntries = (short)ZipFile.shuffleShort(raf.readShort());
      centralDirEntries = (short)ZipFile.shuffleShort(raf.readShort());
      centralDirSize = ZipFile.shuffleInt(raf.readInt());
      centralDirOffset = ZipFile.shuffleInt(raf.readInt());
      zipCommentLength = (short)ZipFile.shuffleShort(raf.readShort());
      // The length is a signed short, so a comment over 32767 bytes reads as negative and is
      // skipped. A short read keeps only the bytes got, and -1 at end of file gives an empty
      // string.
      if (zipCommentLength > 0) {
      	byte [] name = new byte [zipCommentLength];
      	int got = raf.read(name);
      	zipComment = new String(name,0,Math.max(got,0),"UTF-8");
      }
    	EOF = raf.getFilePointer();
  }

  /**
   * Write header data to the supplied stream
   */
  void write(RandomAccessFile raf) throws IOException	{
      raf.writeInt(recordHeader);
      // file/disk numbers are irrelevant
      raf.writeShort(ZipFile.shuffleShort(diskNumber));
      raf.writeShort(ZipFile.shuffleShort(centralDiskNumber));
      raf.writeShort(ZipFile.shuffleShort(diskCentralDirEntries));
      raf.writeShort(ZipFile.shuffleShort(centralDirEntries));
      raf.writeInt(ZipFile.shuffleInt(centralDirSize));
      raf.writeInt(ZipFile.shuffleInt(centralDirOffset));
      // The stored length is recomputed from the comment's UTF-8 bytes. With the defaults the
      // record is 22 bytes: 4 + 4*2 + 4 + 4 + 2.
      byte [] name = zipComment.getBytes("UTF-8");
  		zipCommentLength = (short)name.length;
      raf.writeShort(ZipFile.shuffleShort(zipCommentLength));
  		if (zipCommentLength > 0) {
  			raf.write(name);
  		}
    	EOF = raf.getFilePointer();
  }

  /**
   * The path argument is not used.
   */
  void write(RandomAccessFile raf, String path) throws IOException{
      
    write(raf);

  }
  
  public short getDirEntriesCnt () {

  	return centralDirEntries;
  	
	}
  
  public void setDirEntriesCnt (short cnt) {

  	centralDirEntries = cnt;
  	
	}
  
  public void setCentralDirOffset (int offset) {
  	
  	centralDirOffset =  offset;
  	
  }
  
  public int getCentralDirOffset () {
  	
  	return centralDirOffset;
  	
  }
  
  public long getEOF() {
  	
  	return EOF;
  	
  }

}
