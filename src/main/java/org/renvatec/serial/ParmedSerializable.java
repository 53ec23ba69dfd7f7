package org.renvatec.serial;

import java.util.Vector;

/**
 * Lets an object be written as its constructor signature and arguments and rebuilt from them when
 * read.
 */
public interface ParmedSerializable {

	public String getName();   // name of the class to instantiate
	public String getSerializedName();  // name to access the class by at other end
	/**
	 * Fills both vectors in step: entry i of classes is the parameter type for entry i of values.
	 */
	public void getParms(Vector<Class<?>> classes, Vector<Object> values);
	public void serializeInit(Object desererialized);	// for initing the replacement object
	public void serializeInit();	// for initializing the replacement itself
}
