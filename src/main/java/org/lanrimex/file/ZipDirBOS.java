package org.lanrimex.file;

import java.io.ByteArrayOutputStream;

/**
 * Provides an Little Endian compatible Byte Array Output Stream for use with dir header
 */
public class ZipDirBOS extends ByteArrayOutputStream {
	
	byte [] shortA = new byte[2];
	byte [] intA = new byte[4];
	
	public ZipDirBOS() {
		super();
	}
	
	public ZipDirBOS(int i) {
		super(i);
	}
	
	/**
	 * Writes bytes 2 and 3 of the four that pokeInt fills, so the short's byte order follows
	 * pokeInt's.
	 */
	public void writeShort(int i) {
		ZipFileUtils.pokeInt(intA,0,i);
		write(intA,2,2);
	}
	public void writeInt(int i) {
		ZipFileUtils.pokeInt(intA,0,i);
		write(intA,0,4);
	}
}
