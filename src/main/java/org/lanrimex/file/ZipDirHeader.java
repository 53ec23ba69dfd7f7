/*
 * Holds one central directory record of a zip entry and moves it between the file and a ZipDirBOS.
 * ZipFile.load builds one from the RandomAccessFile after matching the signature; ZipFile.finish
 * calls set with the entry's local header and then write, so the directory always repeats what was
 * last written locally. CRC, sizes, lengths, attributes and offset are held as little endian
 * values, swapped by ZipFile.shuffleShort and shuffleInt around the big endian readShort/readInt
 * and writeShort/writeInt.
 */
package org.lanrimex.file;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * Central directory header of a zip entry.  Read from the file after its
 * signature, written with it; the byte order is the one ZipFileHeader uses
 * (version, flag and method kept unswapped).
 */
public class ZipDirHeader {

	int recordHeader = ZipFile.DIR_SIGNATURE;
	/**
	 * Unswapped, so writeShort puts byte 0x14 then 0x00 in the file.
	 */
	short versionMadeBy = 0x1400;
	short extractVersion = 0x1400;
	short generalPurposeBitFlag = 0;
	short compressionMethod = 0;
	Date modifiedTimeAndDate = new Date();
	int crc32 = 0;
	int compressedSize = 0;
	int uncompressedSize = 0;
	short diskNumberStart = 0;
	short internalAttributes = 0;
	int externalAttributes = 0;
	int relativeOffset = 0;
	String filename = "";
	byte extraField[] = new byte[0];
	String fileComment = "";

	public ZipDirHeader(ZipFileHeader filehdr) {
		set(filehdr);
		// set never copies the extra field, so only construction takes it; a null keeps the empty
		// array that write's length field needs.
		if (filehdr.extraField != null) extraField = filehdr.extraField;
	}

	public ZipDirHeader(RandomAccessFile raf) throws IOException {
		read(raf);
	}

	/**
	 * take the values of the entry's local header, as last written
	 */
	void set(ZipFileHeader filehdr) {
		extractVersion = filehdr.extractVersion;
		generalPurposeBitFlag = filehdr.generalPurposeBitFlag;
		compressionMethod = filehdr.compressionMethod;
		modifiedTimeAndDate = filehdr.modifiedTimeAndDate;
		crc32 = filehdr.crc32;
		compressedSize = filehdr.compressedSize;
		uncompressedSize = filehdr.uncompressedSize;
		filename = filehdr.filename;
		// Offsets past 2^31 become negative here; ZipFile masks them with 0xffffffffL before
		// seeking.
		relativeOffset = (int) filehdr.getLocation();
	}

	void read(RandomAccessFile raf) throws IOException {
		versionMadeBy = raf.readShort();
		extractVersion = raf.readShort();
		generalPurposeBitFlag = raf.readShort();
		compressionMethod = raf.readShort();
		// Passed unswapped because timeAndDate swaps them itself; readShort's sign extension is
		// harmless since shuffleShort masks each byte.
		int time = raf.readShort();
		int date = raf.readShort();
		modifiedTimeAndDate = ZipFile.timeAndDate(time, date);
		crc32 = ZipFile.shuffleInt(raf.readInt());
		compressedSize = ZipFile.shuffleInt(raf.readInt());
		uncompressedSize = ZipFile.shuffleInt(raf.readInt());
		// shuffleShort yields 0 to 65535, e.g. bytes 0x34 0x12 read as 0x3412 become 0x1234, so
		// long names never give a negative length.
		int filenameLength = ZipFile.shuffleShort(raf.readShort());
		int extraFieldLength = ZipFile.shuffleShort(raf.readShort());
		int fileCommentLength = ZipFile.shuffleShort(raf.readShort());
		// A value above 0x7fff turns negative in the short, and write's shuffleShort masks it back
		// to the same two bytes.
		diskNumberStart = (short) ZipFile.shuffleShort(raf.readShort());
		internalAttributes = (short) ZipFile.shuffleShort(raf.readShort());
		externalAttributes = ZipFile.shuffleInt(raf.readInt());
		relativeOffset = ZipFile.shuffleInt(raf.readInt());
		byte name[] = new byte[filenameLength];
		raf.readFully(name);
		filename = new String(name, ZipFile.encoding);
		extraField = new byte[extraFieldLength];
		raf.readFully(extraField);
		byte comment[] = new byte[fileCommentLength];
		raf.readFully(comment);
		fileComment = new String(comment, ZipFile.encoding);
	}

	/**
	 * Write the header, signature first, to the directory being built
	 */
	void write(ZipDirBOS bos) throws IOException {
		// Encoded first so the length fields count bytes, not characters: in UTF-8, "é" is two
		// bytes.
		byte name[] = filename.getBytes(ZipFile.encoding);
		byte comment[] = fileComment.getBytes(ZipFile.encoding);
		bos.writeInt(recordHeader);
		bos.writeShort(versionMadeBy);
		bos.writeShort(extractVersion);
		bos.writeShort(generalPurposeBitFlag);
		bos.writeShort(compressionMethod);
		bos.writeShort(ZipFile.zipTime(modifiedTimeAndDate));
		bos.writeShort(ZipFile.zipDate(modifiedTimeAndDate));
		bos.writeInt(ZipFile.shuffleInt(crc32));
		bos.writeInt(ZipFile.shuffleInt(compressedSize));
		bos.writeInt(ZipFile.shuffleInt(uncompressedSize));
		bos.writeShort(ZipFile.shuffleShort(name.length));
		bos.writeShort(ZipFile.shuffleShort(extraField.length));
		bos.writeShort(ZipFile.shuffleShort(comment.length));
		bos.writeShort(ZipFile.shuffleShort(diskNumberStart));
		bos.writeShort(ZipFile.shuffleShort(internalAttributes));
		bos.writeInt(ZipFile.shuffleInt(externalAttributes));
		bos.writeInt(ZipFile.shuffleInt(relativeOffset));
		bos.write(name);
		bos.write(extraField);
		bos.write(comment);
	}

	public int getRelativeOffset() {
		return relativeOffset;
	}

	public int getCompressedSize() {
		return compressedSize;
	}

	public int getUncompressedSize() {
		return uncompressedSize;
	}

	public int getCRC() {
		return crc32;
	}

	/**
	 * ZipFile.finish calls set before writing, which replaces this and the other set values with
	 * the local header's.
	 */
	public void setCRC(int crc32) {
		this.crc32 = crc32;
	}

	public void setCompressedSize(int compressedSize) {
		this.compressedSize = compressedSize;
	}

	public void setUncompressedSize(int uncompressedSize) {
		this.uncompressedSize = uncompressedSize;
	}

	public void setLastModified(long time) {
		modifiedTimeAndDate = new Date(time);
	}

}
