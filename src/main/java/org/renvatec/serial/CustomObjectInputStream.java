/*
 * Reads serialized objects, logs each class it resolves, and replaces placeholder objects found in
 * the stream with new instances built by reflection. A BlankSerializableObject becomes an instance
 * made with no arguments. A ParmedSerializable becomes an instance built from the constructor
 * types and values it reports, and then both objects get their serializeInit hooks. Every other
 * object is left as it is.
 */
package org.renvatec.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Vector;

import org.cmdline.logging.Logger;
import org.cmdline.logging.LoggerInterface;

/**
 *  Logs class descriptions during reading and replaces blank and
 *  parmed placeholders with new instances of the real objects.
 */
public class CustomObjectInputStream extends ObjectInputStream
{
	private final static LoggerInterface logger = Logger.getInstance("root.org.utils.serial");

	public CustomObjectInputStream(InputStream i)
			throws IOException, StreamCorruptedException
	{
		super(i);
		// Without this call the stream never passes objects to resolveObject, so the placeholders
		// would be returned unchanged.
		super.enableResolveObject(true);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass osc)
			throws IOException, ClassNotFoundException
	{
		if (logger.isDebugEnabled())
			logger.debug("CustomOIS: Current class: "+osc.getName());
		return(super.resolveClass(osc));
	}


	@Override
	protected Object resolveObject(Object obj) throws IOException
	{
		// The guard keeps obj.toString() from running when debug logging is off.
		if (logger.isDebugEnabled())
			logger.debug("CustomOIS: Class - "+obj.getClass()+" Object - "+obj.toString());

		if (obj instanceof BlankSerializableObject)
		{
			if (logger.isDebugEnabled())
				logger.debug("CustomOIS: Substituting new instance of "+
						((BlankSerializableObject)obj).getName()+" for blank serializable");
			try
			{
				// The empty arrays select the no-argument constructor. Any failure is wrapped in
				// an IOException, which ends the read in progress.
				return(SecurityBypass.getForcedObject(obj, new Class[] {}, new Object[] {}));
			}
			catch (Throwable tossed)
			{ throw new IOException("CustomOIS: cannot substitute for blank serializable "+((BlankSerializableObject)obj).getName(), tossed); }
		}
		else
			if (obj instanceof ParmedSerializable)
			{
				if (logger.isDebugEnabled())
					logger.debug("CustomOIS: Substituting new instance of "+
							((ParmedSerializable)obj).getName()+
							" for "+obj.getClass().getName());

				Vector<Class<?>> vc = new Vector<Class<?>>();
				Vector<Object> vp = new Vector<Object>();
				((ParmedSerializable)obj).getParms(vc, vp);

				// The vectors are copied in order, so classes[i] is the type of parms[i].
				Class[] carray = new Class[vc.size()];	// convert to an array
				for (int i=0; i<carray.length; i++)
					carray[i] = vc.elementAt(i);
				Object[] parms = new Object[vp.size()];	// convert to an array
				for (int i=0; i<parms.length; i++)
					parms[i] = vp.elementAt(i);

				// The placeholder is handed the new object first. The new object runs its own
				// serializeInit only if it also implements ParmedSerializable.
				Object retobj = SecurityBypass.getForcedObject(obj, carray, parms);
				((ParmedSerializable)obj).serializeInit(retobj);
				if (retobj instanceof ParmedSerializable)
					((ParmedSerializable)retobj).serializeInit();  // just one more time to help ensure initialized
				return(retobj);
			}

		return(super.resolveObject(obj));
	}
}
