package org.renvatec.serial;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Creates the real object for a serialization placeholder through its
 * declared constructor, whatever its access.
 */
public class SecurityBypass
{
	/**
	 * @param placeholder  BlankSerializableObject or ParmedSerializable naming the class
	 * @param types        constructor parameter types
	 * @param args         constructor arguments
	 * @return new instance of the named class
	 */
	public static Object getForcedObject(Object placeholder, Class[] types, Object[] args)
			throws IOException
	{
		String name = (placeholder instanceof BlankSerializableObject)
				? ((BlankSerializableObject)placeholder).getName()
				: ((ParmedSerializable)placeholder).getName();
		try
		{
			Constructor<?> cnst = Class.forName(name).getDeclaredConstructor(types);
			cnst.setAccessible(true);
			return(cnst.newInstance(args));
		}
		catch (ReflectiveOperationException roe)
		{ throw new IOException("SecurityBypass: cannot create "+name, roe); }
	}
}
