/*
 * Byte codes for resource kinds and for the wrapper kinds of each toolchain.
 */
package org.renvatec.files;

public interface ResourceMetaConstants {

	public static final byte WRAPPER_SER=1;
	public static final byte PROPERTIES=2;
	public static final byte KEYSTORE=3;

	//Java JDK metawrappers
	public static final byte JAVACJWRAP=1;
	/**
	 * The wrapper codes reuse 1 and 2 from the resource-kind codes, so only context tells which
	 * group a byte belongs to.
	 */
	public static final byte JIKESWRAP=2;

	//GCC JDK metawrappers
	public static final byte GCCJWRAP=3;
	public static final byte GCJJWRAP=4;
	public static final byte JAVAHJWRAP=5;
	public static final byte KEYTOOLJWRAP=6;
}
