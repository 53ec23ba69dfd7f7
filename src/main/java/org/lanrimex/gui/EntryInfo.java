package org.lanrimex.gui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;

import org.lanrimex.file.JarFile;
import org.lanrimex.file.ZipDirHeader;
import org.lanrimex.file.ZipFileHeader;

/**
 * What ZipInfo shows of one jar entry; sizes and CRC come from the
 * central directory, which holds them even when the local header defers
 * them to a data descriptor.
 */
public class EntryInfo {
  String name;
  String modified;
  int compressed;
  int uncompressed;
  String method;
  int crc;

  public EntryInfo(JarFile jfile, ZipFileHeader hdr) {
    name = hdr.getName();
    // The entry must be in the directory list, or dir is null.
    ZipDirHeader dir = jfile.getDirList().get(name);
    // Shown in the default time zone.
    modified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(jfile.lastModified(name)));
    compressed = dir.getCompressedSize();
    uncompressed = dir.getUncompressedSize();
    crc = dir.getCRC();
    // Any method other than stored is shown as Deflated.
    method = (hdr.getMethod() == ZipEntry.STORED) ? "Stored" : "Deflated";
  }

  public String getName() {
    return name;
  }

  public String getModified() {
    return modified;
  }

  public int getCompressed() {
    return compressed;
  }

  public int getUncompressed() {
    return uncompressed;
  }

  public String getMethod() {
    return method;
  }

  public int getCRC() {
    return crc;
  }
}
