package org.lanrimex.util;

import java.util.zip.CRC32;

/**
 * The zip CRC-32 of an entry's bytes, handed on to java.util.zip.CRC32.
 */
public class CyclicRedundancyCheck {

	CRC32 crc = new CRC32();

	public void update32(byte [] bytes) {
		crc.update(bytes);
	}

	public int result32() {
		return (int) crc.getValue();
	}

}
