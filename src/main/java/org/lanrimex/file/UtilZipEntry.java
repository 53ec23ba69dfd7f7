package org.lanrimex.file;

import java.util.Date;

/**
 * First pass implementation of ZIPEntry for the utility that copies the
 * jar into FFS form
 */
public class UtilZipEntry {
    short compressionMethod;
    Date modifiedTimeAndDate;
    int crc32;
    int compressedSize;
    int uncompressedSize;
    String filename;
    byte[] extraField;
    String fileComment;

    /**
     * Copies the header fields. The extraField array is shared with the header, not duplicated.
     */
    public UtilZipEntry(ZipDirHeader dir) {

			compressionMethod = dir.compressionMethod;
			modifiedTimeAndDate = dir.modifiedTimeAndDate;
			crc32 = dir.crc32;
			compressedSize = dir.compressedSize;
			uncompressedSize = dir.uncompressedSize;
			filename = dir.filename;
			extraField = dir.extraField;
			fileComment = dir.fileComment;

    }

	// Get the comment for this entry, or null if there is none.
    public String getComment() {
				return fileComment;
    }

    // Get the CRC32 checksum for this entry as an unsigned value.
    public long getCrc() {
            // An int CRC of -1 comes back as 4294967295 rather than a negative value.
            return crc32 & 0xffffffffL;
    }
    
    // Get the application extra field for this entry, or null.
    public byte[] getExtra() {
				return extraField;
    }

    // Get the compression method for this entry, low byte only.
    public int getMethod() {
        // For example, a stored method of 0x0108 reports 8.
        return compressionMethod & 0xff; 
    }

    // Get the name for this entry.
    public String getName() {
				return filename;
    }

    // Get the uncompressed size for this entry as an unsigned value.
    public long getSize() {
            return uncompressedSize & 0xffffffffL; 
    }

    // Get the time of last modification to the ZIP entry.
    public long getTime() {
				// A header without a date makes this throw NullPointerException.
				return modifiedTimeAndDate.getTime();
    } 
}
