package org.renvatec.serial;

import java.io.Serializable;

/**
 * Placeholder written in place of an object that is not serializable and
 * has no fields: only its class name travels, the reader makes a new one.
 */
public class BlankSerializableObject implements Serializable
{
	static final long serialVersionUID = 1L;
	String name;

	public BlankSerializableObject(String className)
	{
		name = className;
	}

	/** class to instantiate when read back */
	public String getName()
	{
		return(name);
	}
}
