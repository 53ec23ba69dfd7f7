package org.lanrimex.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Static helpers for pathnames that pass through a zip file, plus hex dumps and big-endian packing
 * of values into byte buffers.
 */
public final class ZipFileUtils extends FFSFileUtils {
  /**Handled extensions for zip files.  
   */
  public static final String[] zips = {".jar", ".zip", ".jxe", ".jax"};

/**
   * Check if fullpath specified contains one of the {@link #zips} extensions 
   * and this pathname is handled as one.
   * @param fullpath Pathname specified by the client.
   * @return TRUE if this instance contains one and it is transparent (see {@link #isTransparent(String)})
   */
  public static final boolean isHandledInstance(String fullpath) {
    // A null result means no handled extension occurs anywhere in the pathname, so a plain
    // pathname is never handled.
    String[] paths = getZipPath(fullpath);
    if(paths == null)
      return(false);
    
    // Only the zip part decides; the path inside the zip plays no part.
    String fullzip = getFullPath(paths[0]);
    
    return(isTransparent(fullzip));
  }
  
  /**
   * Check the specified pathname will use this callback facility.
   * Property against which check is done is : zip.<i>fullpathname</i>.
   * If no property is specified then the <i>zip.default</i> will be used. 
   * On Windows the slashes of the pathname are turned into backslashes 
   * before the property is looked up.<br><br> 
   * @param fullpathname Pathname to be checked against property.
   * @return TRUE if fullpathname pathname instance will be handled against property.
   */
  public static final boolean isTransparent(String fullpathname) {
    if(fullpathname == null)
      return(false);
    
    
    String path = fullpathname;
    // On Windows the property key is built with backslashes, so it must be set in that form there.
    if(System.getProperty("os.name").startsWith("Win")) {
      path = path.replace('/', '\\');
    }
    
    // The key always starts with the separator, so "a/b.zip" and "/a/b.zip" look up the same
    // property.
    if(!path.startsWith(File.separator))
      path = new StringBuffer(File.separator).append(path).toString();
    
    String specific = System.getProperty(new StringBuffer("zip.").append(path).toString());
    
    // A specific property overrides zip.default even when it is false. Any value other than "true"
    // counts as false.
    if(specific != null) {
      return(specific.equals("true")? true:false);
    }
    
    // With neither property set the answer is false.
    String system = System.getProperty("zip.default", "false");
    
    return(system.equals("true")? true:false);
  }

  /**
   * Extract zip file and internal path from pathname.
   * @param fullpath A pathname possible containing a zip file
   * @return An array of string ([0]=zip file or jarfile | [1]=zip internal path)
   */
  public static final String[] getZipPath(String fullpath) {
    String[] paths = null;
    
    // Root resolution runs first, so the extensions are searched in the resolved pathname.
    fullpath = propertyCheck(fullpath);
    
    /* detects zip file in fullpath */
    for(int i=0;i < zips.length;i++) {
      paths = ZipFileUtils.getPaths(fullpath, zips[i]);

      if(paths != null)
        break;
    }
    
    return(paths);
  }
  
  /**
   * Prefix the pathname with the value of property trz.root.<i>first path element</i>, if that property is set.
   * @param fullpath Pathname to be resolved.
   * @return The resolved pathname, or fullpath when no such property exists.
   */
  public static final String propertyCheck(String fullpath) {
    // Takes the first path element, ignoring a leading separator. For example, "/data/x.zip/y"
    // looks up trz.root.data. If that is "/mnt", the result is "/mnt/data/x.zip/y". fullpath must
    // not be null.
    String root = fullpath;
    if(root.startsWith(separator))
      root = root.substring(1);

    if(root.indexOf(separator) > -1)
      root = root.substring(0, root.indexOf(separator));

    
    String rootprop = System.getProperty(new StringBuilder("trz.root.").append(root).toString());
    if (rootprop == null)
      return(fullpath);
    
    String resolved = null;
    StringBuffer transroot = new StringBuffer(rootprop);
    // A separator is added only when fullpath has none in front, so root and path are joined by
    // exactly one.
    if(fullpath.startsWith(separator))
      resolved = transroot.append(fullpath).toString();
    else
      resolved = transroot.append(separator).append(fullpath).toString();
      
    return(resolved);
  }

  /* splits fullpath at the last occurrence of the extension type */
  static final String[] getPaths(String fullpath, String type) {
    String[] paths = null;   
        
    // The split is at the last occurrence. For example, "/a.zip/b.zip/c" gives "/a.zip/b.zip" and
    // "c".
    if(fullpath.lastIndexOf(type) != -1) {
      paths = new String[2];
      
      paths[0] = fullpath.substring(0, fullpath.lastIndexOf(type))+type;
      // Stays null when nothing but an optional trailing separator follows the extension. For
      // example, "/d/a.jar" and "/d/a.jar/" both give null.
      paths[1] = null;
      
      if(fullpath.endsWith(separator)) {
        if(fullpath.length() > (paths[0].length()+1)) {
          // The +5 skips the four-character extension and the separator after it, which fits every
          // entry of zips. For example, "/d/a.jar/x/" gives "x/", with the trailing separator
          // kept.
          paths[1] = fullpath.substring(fullpath.lastIndexOf(type)+5);
          
          // Paths inside the zip always use '/', whatever the platform separator.
          if(!separator.equals("/"))
            paths[1] = paths[1].replace(File.separatorChar,'/');
        }
      }
      else if(fullpath.length() > (paths[0].length())) {
        paths[1] = fullpath.substring(fullpath.lastIndexOf(type)+5);
        
        if(!separator.equals("/"))
          paths[1] = paths[1].replace(File.separatorChar,'/');
      }
    }
        
    return(paths);
  }

  /**Convert one byte to a hex string.
   * 
   * @param b byte to be converted
   * @return hex string representation of the byte
   */   
  private static String toHexString(byte b)  {
    char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A','B','C','D','E','F'};
    int theByte;
    
    // Maps the signed byte to 0..255 so both digits index the table. For example, -1 becomes 255,
    // which gives "FF".
    if (b < 0)
      theByte = 256 + b;
    else
      theByte = b;
    
    int highOrder = theByte / 16;
    int lowOrder = theByte - (16 * highOrder);

    return(  "" + String.valueOf(hexArray[highOrder])
         + ""  + String.valueOf(hexArray[lowOrder])  );
  }

  /**Convert a byte array into hex string.
   * 
   * @param b byte array representing byte data to be converted
   * @return hex string representation of byte array
   */   
  public static String dumpBytes(byte[] b)
  {
    StringBuffer sb = new StringBuffer();
    // Two digits per byte, with no separators. An empty array gives "".
    for (int pos = 0; pos < b.length; ++pos) {
      sb.append(toHexString(b[pos]));
    }
    return(new String(sb));
  }
  
  /**Convert one long word into hex string.
   * 
   * @param l long data to be converted
   * @return hex string representation 
   */
  public static String dumpLong(long l)  {
    byte[] buf = new byte[8];
    
    // The high word goes first, so the 16 digits read big-endian. For example, 1L gives
    // "0000000000000001".
    pokeInt(buf, 0, (int) (l >> 32));
    pokeInt(buf, 4, (int) l);

    return(dumpBytes(buf));
  }
  
  /**Static routine to view byte data in hex. format.
   * @param bin byte data to be printed, 16 bytes per line
   */
  public static void dump(byte[] bin){ 
    // Each line holds an 8-digit offset, up to 16 bytes in groups of four, then their characters.
    // Bytes below 32 and 127 are shown as '.'.
    StringBuffer hex  = new StringBuffer();
    StringBuffer asc  = new StringBuffer();  
    int pcnt          = 0;
    int addr          = 0;
    byte[] baddr      = new byte[4];  
    byte[] d          = new byte[16];

    try {
      int to = addr + bin.length;

      while (addr < to){
        pokeInt(baddr, 0, addr);

        hex  = new StringBuffer();
        asc  = new StringBuffer();

        hex.append(ZipFileUtils.toHexString(baddr[0]));
        hex.append(ZipFileUtils.toHexString(baddr[1]));
        hex.append(ZipFileUtils.toHexString(baddr[2]));
        hex.append(ZipFileUtils.toHexString(baddr[3])+" ");
        
        // On the last, shorter line d still holds older bytes past the copy. pcnt counts bytes
        // printed overall and stops the line before them, because `to` equals bin.length.
        System.arraycopy(bin, addr, d, 0, Math.min(16, to - addr));

        for (int i = 0; i < 16; i++){
          pcnt += 1;

          if (pcnt > to)
            break;
          
          if((i % 4) == 0) hex.append(" ");          
          hex.append(ZipFileUtils.toHexString(d[i]));

          // Bytes above 127 are negative here, so they are not replaced by '.'.
          if (d[i] < 32 || d[i] == 127) {
            asc.append(".");
          }
          else {
            asc.append((char) d[i]);
          }
        }

        hex.append(" ");
        hex.append(asc);

        System.out.println(hex);
        
        addr += 16;
      }
    }
    catch (Throwable t) {
    }
  }
  
  /**Static routine to view byte data in hex. format.
   * @param raf file to read the data from
   * @param addr file position to start at
   * @param extLength number of bytes to print
   */
  public static void dump(RandomAccessFile raf, long addr, long extLength) {
    StringBuffer hex    = new StringBuffer();
    StringBuffer asc    = new StringBuffer();  
    long pcnt     = 0;
    byte[] baddr  = new byte[4];  
    byte[] d      = new byte[16];
    boolean done  = false;

    try {
      if(addr < 0)
        addr = 0;

      // Printing stops at end of file or after extLength bytes, whichever comes first. For
      // example, length 100, addr 90 and extLength 50 print 10 bytes.
      long mlen = Math.min((raf.length() - addr), extLength);
      long to = addr + mlen ;

      // Nothing is printed when addr is at or past the end, or when extLength is not positive.
      if (to <= addr)
        return;

      while (!done){
        // The offset column is cut to an int, so positions above 2^31-1 print wrapped.
        pokeInt(baddr, 0, (int)addr);
        raf.seek(addr);
        // The read may return fewer than 16 bytes; pcnt against mlen limits what is printed.
        raf.read(d);

        hex  = new StringBuffer();
        asc  = new StringBuffer();

        hex.append(ZipFileUtils.toHexString(baddr[0]));
        hex.append(ZipFileUtils.toHexString(baddr[1]));
        hex.append(ZipFileUtils.toHexString(baddr[2]));
        hex.append(ZipFileUtils.toHexString(baddr[3])+" ");
        
        for (int i = 0; i < 16; i++){
          pcnt++;

          if (pcnt > mlen){
            done = true;
            break;
          }
          
          if((i % 4) == 0)
            hex.append(" ");
          
          hex.append(ZipFileUtils.toHexString(d[i]));

          if (d[i] < 32 || d[i] == 127){
            asc.append(".");
          }
          else {
            asc.append((char) d[i]);
          }
        }
        
        hex.append(" ");
        hex.append(asc);
        
        System.out.println(hex);
        
        // Also ends when a line closes exactly on the last byte, so no empty line follows.
        if(pcnt >= mlen)
          done = true;
        
        addr += 16;

      }
    }
    catch(IOException ex) {
    }
    catch (Throwable t) {
    }
  }
  
  /**
   * Writes the header of one entry to a file named after the entry with ".dmp" appended, creating
   * parent folders first. An existing dump is never overwritten; later ones get ".dmp.1", ".dmp.2"
   * and so on.
   */
  public static void dumpEntry(RandomAccessFile raf, ZipFileHeader fhdr) throws IOException {
    // The name is checked before any folder is made, so a rejected name creates nothing.
    checkEntryName(fhdr.getFileName());
    File target = new File(fhdr.getFileName()+".dmp");
    
    StringTokenizer t = new StringTokenizer(target.getPath(), File.separator);
    StringBuffer currpath = new StringBuffer();
    // Every token but the last is a folder. Each level is made in turn, and mkdir's result is
    // ignored because the folder may already exist.
    while(t.countTokens() > 1) {
      currpath.append(t.nextToken()).append(File.separator);
      
      File crd = new File(FFSFileUtils.getFullPath(currpath.toString()));
      crd.mkdir();
    }

    int copynum = 0;
    while(target.exists()) {
      target = new File(FFSFileUtils.getFullPath(fhdr.getFileName())+".dmp."+(++copynum));
    }

    RandomAccessFile rafout = new RandomAccessFile(target, "rw");

    // Finish is forced true only for this write, then restored, so the caller's header keeps its
    // flag.
    boolean current = fhdr.getFinish();
    fhdr.setFinish(true);
    fhdr.write(rafout);
    fhdr.setFinish(current);
    rafout.close();
  }

  /* an entry name must be relative and must not step out of its folder */
  private static void checkEntryName(String name) throws IOException {
    // Null and absolute names are rejected.
    if(name == null || new File(name).isAbsolute())
      throw new IOException("Invalid entry name: " + name);

    // Splits on both slash kinds and the platform separator, so ".." is found whichever style
    // separates it. A single "." passes.
    StringTokenizer t = new StringTokenizer(name, "/\\" + File.separator);
    while(t.hasMoreTokens()) {
      if(t.nextToken().equals(".."))
        throw new IOException("Invalid entry name: " + name);
    }
  }
  
  /**Poke a short type into buffer.
   * 
   * @param index index to poke value
   * @param s  short value to intro bufer
   */   
  public final static void pokeShort(byte[] buf, int index, short s){
    // Big-endian, high byte first. For example, 0x1234 gives 0x12, 0x34. The cast keeps the low 8
    // bits.
    buf[index]   = (byte)(s >> 8);
    buf[index+1] = (byte)((s << 8) >> 8);
  }

  /**Poke an integer into buffer follow familly's poke data.
   * To peek the value function peekInt shall be used afterwards.
   * 
   * @param index index to poke value
   * @param i integer to poke into
   * @see #peekInt
   */
  public final static void pokeInt(byte[] buf, int index, int i){
    // Big-endian, so 0x01020304 gives 01 02 03 04. index+3 must lie inside buf.
    buf[index]    = (byte)(i >> 24);
    buf[index+1]  = (byte)((i << 8) >> 24);
    buf[index+2]  = (byte)((i << 16) >> 24);
    buf[index+3]  = (byte)((i << 24) >> 24);
  }

  /**Poke a single byte to buffer.
   * 
   * @param index index to poke
   * @param value byte to poke
   */
  public final static void pokeByte(byte[] buf, int index, byte value){
    buf[index] = value;
  }
  
  /**Peek a short type from buffer.
   * 
   * @param index index to peek value.
   * @exception ArrayIndexOutOfBoundsException
   */
  public final static short peekShort(byte[] buf, int index){
    // Big-endian. The <<24>>>8 drops the sign bits of the low byte, so bytes 0x12, 0xFF give
    // 0x12FF.
    return((short)(((buf[index] << 24) | (buf[index+1] << 24>>> 8)) >>> 16));
  }
  
  /**Peek an integer from buffer. Used to peek simmetric with the pokeInt function.
   * 
   * @param index index to peek value.
   * @see #pokeInt
   * @exception ArrayIndexOutOfBoundsException
   */
  public final static int peekInt(byte[] buf, int index) {
    // Inverse of pokeInt. Each byte is moved to the top, then shifted down unsigned so negative
    // bytes spread no sign bits. For example, FF 00 00 01 gives 0xFF000001.
    return((buf[index]   << 24) | 
           (buf[index+1] << 24>>> 8) | 
           (buf[index+2] << 24>>> 16) | 
           (buf[index+3] << 24>>> 24));
  }

  /**Peek a byte from <i>buf.</i>.
   * 
   * @param index index to peek value.
   * @exception ArrayIndexOutOfBoundsException
   */
  public final static byte peekByte(byte[] buf, int index){
    return buf[index];
  }


}
