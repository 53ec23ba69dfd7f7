package org.renvatec.serial;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.cmdline.common.Configuration;
import org.cmdline.logging.LoggerInterface;
import org.cmdline.logging.PrintlnLogger;
import org.cmdline.psuedoGestalt.GestaltClasses;

/** Gives a chance to swap out an object that is not serializable for
 * a placeholder object while writing.
 *@see java.io.ObjectOutputStream
 */
public class CustomObjectOutputStream extends ObjectOutputStream
{
	private final static LoggerInterface logger = new PrintlnLogger("");

	public CustomObjectOutputStream(OutputStream o) throws IOException
	{
		super(o);
		// If enabling fails, the exception is swallowed and replaceObject is never called.
		// Non-serializable objects then reach the stream unchanged.
		try {
			super.enableReplaceObject(true);
		}catch (Exception e) {}
	}

	@Override
	protected void annotateClass(Class<?> c) throws IOException
	{
		if (logger.isDebugEnabled())
			logger.debug("CustomOOS: Current class: "+c);
		super.annotateClass(c);
	}

	/**
	 * Strings, arrays, enums, Class, ObjectStreamClass and Serializable objects are written as
	 * they are. Only other objects are substituted.
	 */
	@Override
	protected Object replaceObject(Object obj) throws IOException
	{
		Class<?> clazz = obj.getClass();

		if(obj instanceof String)
		{
			return obj;
		}

		if(clazz.isArray())
		{
			return obj;
		}

		if((obj instanceof Enum))
		{
			return obj;
		}

		if(obj instanceof Class)
		{
			return obj;
		}

		if(obj instanceof ObjectStreamClass)
		{
			return obj;
		}

		if (obj instanceof Serializable)
		{
			return obj;
		}

		// Non-serializable AWT objects are dropped from the stream.

		if(clazz.getName().startsWith("java.awt."))
		{
			// Returning null writes null in place of the object, so such fields read back as null.
			// The prefix also covers subpackages such as java.awt.event.
			return(null);
		}

		// Matches any class whose name contains this text, including nested classes.
		if (clazz.getName().indexOf("AccessibleContainerHandler")>-1)
			return(null);

		Configuration.getSysOut().println("CustomOOS: replace "+obj);
		if (obj instanceof Component)
			Configuration.getSysOut().println("component name is "+
					((Component)obj).getName());

		return getSerializableObject(obj);

	}

	/**
	 * Only fields declared by the class itself are counted, so a subclass without its own fields
	 * is fieldless even if its superclass has state. A fieldless class with a no-arg constructor
	 * becomes a blank placeholder. This happens before the SwingWorker check, so a finished worker
	 * of that kind is written as a blank rather than null.
	 */
	private static Object getSerializableObject(Object obj)
	{
		boolean debug = false;
		Class<?> clazz = obj.getClass();
		Field[] fields = clazz.getDeclaredFields();
		Constructor[]	cnsts;

		if (fields.length==0)
		{
			if (debug) Configuration.getSysOut().println("COOS: no fields");

			cnsts = clazz.getDeclaredConstructors();
			// A class has at most one no-arg constructor, so the unspecified constructor order
			// does not affect the result. Private constructors count too.
			for (Constructor<?> cnst : cnsts)
			{
				Class[] parms = cnst.getParameterTypes();

				if (parms.length==0)
				{
					// no fields and a default constructor: a blank placeholder is enough
					Configuration.getSysOut().println("COOS blank serializable");
					return(new BlankSerializableObject(clazz.getName()));
				}
				else
				{
					Configuration.getSysOut().println("COOS cnst "+cnst+" parms length "+parms.length);
					if (debug) Configuration.getSysOut().println(parms[0]);
				}
			}
		}
		else
			cnsts = clazz.getDeclaredConstructors();

		// completed workers are not written
		if (obj instanceof SwingWorker)
		{ if (((SwingWorker)obj).isDone()) return(null); }

		Configuration.getSysOut().println("CustomOOS: falling through with no change for current class: "+
				clazz+" fields length "+fields.length+" declared "+clazz.getDeclaredFields().length);

		print_class(clazz, false);
		return(ParmedSerializableObject.getSerializableObject(cnsts, fields));
	}

	/**
	 * Substitution driven by the serial.blank.* and serial.* system
	 * properties and by the BlankSerializable and ParmedSerializable
	 * marker interfaces.
	 */
	public static Object oldGetSerializableObject(Object obj)
	{

		// "serial.blank.<class>" is checked first. If its value equals the class name, a blank
		// placeholder is used; otherwise the named class is built with no arguments. Only when
		// that property is absent is "serial.<class>" consulted, building the named class with obj
		// as the single argument.
		String s = null;
		boolean blankArray = false;
		boolean parmedArray = false;

		s = System.getProperty(
			"serial.blank."+obj.getClass().getName());
		if (s != null)
			try
			{
				if (s.equals(obj.getClass().getName()))
				{
					if (logger.isDebugEnabled())
						logger.debug("CustomOOS: Wrapping public default constructor in BlankSerializableObject");
					return(new BlankSerializableObject(s));
				}
				if (logger.isDebugEnabled())
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for "+s+" for "+obj+" as placeholder only");
				return(GestaltClasses.newInstance(s, new Object[] {}));
			}
			catch (Exception ex)
			{ ex.printStackTrace(); }
		else
		{
			s = System.getProperty("serial."+obj.getClass().getName());
			if (s != null)
			{
				if (logger.isDebugEnabled())
					logger.debug("CustomOOS: Substituting ParmedSerializableObject for "+s+" for "+obj);

				try
				{ return(GestaltClasses.newInstance(s, new Object[] {obj})); }
				catch (Exception ex)
				{ ex.printStackTrace(); }
			}
		}

		// Reached when no property was set or construction failed. The marker interfaces decide,
		// otherwise obj is written unchanged.
		if (obj instanceof BlankSerializable || blankArray)
		{
			if (logger.isDebugEnabled())
				logger.debug("CustomOOS: Substituting BlankSerializableObject for "+obj);
			return(new BlankSerializableObject(obj.getClass().getName()));
		}

		else if (obj instanceof ParmedSerializable || parmedArray)
		{
			if (logger.isDebugEnabled())
				logger.debug("CustomOOS: Substituting ParmedSerializableObject for "+obj);
			return(getParmedSerializableObject(obj.getClass().getName(), obj));
		}

		return(obj);
	}


	/**
	 *  wraps the constructor parameters of a ParmedSerializable
	 *  in a ParmedSerializableObject placeholder.
	 */
	private static Object getParmedSerializableObject(String name, Object obj)
	{
		// Types and values are collected in step and passed to the placeholder in that order.
		Vector<Class<?>> vc = new Vector<Class<?>>();
		Vector<Object> vp = new Vector<Object>();

		((ParmedSerializable)obj).getParms(vc, vp);

		Class[] classes = new Class[vc.size()];	// convert to an array
		for (int i=0; i<classes.length; i++)
			classes[i] = vc.elementAt(i);

		Object[] parms = new Object[vp.size()];	// convert to an array
		for (int i=0; i<parms.length; i++)
			parms[i] = vp.elementAt(i);

		return(new ParmedSerializableObject(((ParmedSerializable)obj).getName(),
				classes, parms));
	}

	/**
	 * For troubleshooting scanned objects to find out
	 * the problems.
	 */
	public static void print_class(Class<?> c, boolean display_super)
	{
		// Print class modifiers, name and superclass
		if (c.isInterface())
			System.out.print(Modifier.toString(c.getModifiers())+
					" "+c.getName());
		else
			System.out.print(Modifier.toString(c.getModifiers())+
					" class "+c.getName()+" extends "+
					c.getSuperclass().getName());

		// If the class or interface implements or extends
		// anything, print that out.
		Class<?>[] interfaces = c.getInterfaces();
		if ((interfaces != null) && (interfaces.length > 0))
		{
			if (c.isInterface())
				System.out.println(" extends ");
			else
				System.out.print(" implements ");

			for(int i = 0; i < interfaces.length; i++)
			{
				if (i > 0)
					System.out.print(", ");
				System.out.print(interfaces[i].getName());
			}
		}

		System.out.println(" {");

		// Print constructors
		System.out.println(" // Constructors");
		// With display_super, only public members are listed, including inherited ones. Otherwise
		// all members declared by this class are listed.
		Constructor[] constructors = null;
		if (display_super)
			constructors = c.getConstructors();
		else
			constructors = c.getDeclaredConstructors();

		for (int i = 0; i < constructors.length; i++)
			print_method_or_constructor(constructors[i]);

		// Print Fields
		System.out.println(" // Fields");
		Field[] fields = c.getDeclaredFields();
		for (int i = 0; i < fields.length; i++)
			print_field(fields[i]);

		System.out.println(" // Methods");

		// Print Methods
		Method[] methods = null;
		if (display_super)
			methods = c.getMethods();
		else
			methods = c.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++)
			// Print Methods too.
			print_method_or_constructor(methods[i]);

		System.out.println("} ");
	}

	/**
	 * A utility method used to convert a Class type to a String type.
	 *
	 * @param  t    Class to convert to string
	 * @return String containing type converted
	 */
	public static String typename(Class<?> t)
	{
		// Class.getName() gives "[[I" for an int[][], so arrays are unwrapped first: int[][]
		// yields "int[][]".
		String brackets = "";
		while (t.isArray())
		{
			brackets = brackets + "[]";
			t = t.getComponentType();
		}
		return(t.getName() + brackets);
	}

	/**
	 * A utility used to convert modifiers to a String type.
	 *
	 * @param  m    integer modifier to be converted
	 * @return  String representation of the modifiers
	 */
	public static String modifiers(int m)
	{
		// The trailing space lets the result be placed directly before a type. Zero gives "" so no
		// stray space appears.
		if (m == 0)
			return("");
		else
			return(Modifier.toString(m) + " ");
	}

	/** prints a field declaration, with the static value of public int and short fields
	 */
	public static void print_field(Field f)
	{
		System.out.print("   "+modifiers(f.getModifiers())+
				typename(f.getType()) + " " +
				f.getName() + ";");

		Class<?> c = f.getType();

		// may have to set this to get the values
		// otherwise only see default values
		if (Modifier.toString(f.getModifiers()).indexOf("public")>-1 && Modifier.isStatic(f.getModifiers()))
		{
			// Only public static int and short values are printed, read with a null receiver since
			// the field is static. A failed read prints 0.
			if (c.equals(int.class))
			{
				int i = 0;
				System.out.print("\t\t\t// = ");
				try { i = f.getInt(null); }
				catch (Exception ex)
				{ ex.printStackTrace(); }
				System.out.print(i);
			}
			else
				if (c.equals(short.class))
				{
					short s = 0;
					System.out.print("\t\t\t// = ");
					try { s = f.getShort(null); }
					catch (Exception ex)
					{ ex.printStackTrace(); }
					System.out.print(s);
				}
				else
					if (c.equals(double.class))
					{
					}
					else
						if (c.equals(boolean.class))
						{
						}
						else
							if (c.equals(long.class))
							{
							}
							else
								if (c.equals(float.class))
								{
								}

		}

		System.out.print("\n");
	}

	/** prints a method or constructor signature
	 */
	public static void print_method_or_constructor(Member member)
	{
		Class<?> returntype = null;
		Class[] parameters;
		Class[] exceptions;

		if (member instanceof Method)
		{
			Method m = (Method)member;
			returntype = m.getReturnType();
			parameters = m.getParameterTypes();
			exceptions = m.getExceptionTypes();
		}
		else
		{
			Constructor<?> c = (Constructor<?>)member;
			parameters = c.getParameterTypes();
			exceptions = c.getExceptionTypes();
		}

		// Constructors have no return type, so that part is left out, for example "   public
		// Foo(int) throws java.io.IOException;".
		System.out.print("   " +
				modifiers(member.getModifiers())+
				((returntype!=null)?(typename(returntype) + "   "):"") +
				member.getName() + "(");
		for(int i = 0; i < parameters.length; i++)
		{
			if (i > 0)
				System.out.print(", ");
			System.out.print(typename(parameters[i]));
		}
		System.out.print(")");
		if (exceptions.length > 0) System.out.print(" throws ");
		for(int i = 0; i < exceptions.length; i++)
		{
			if (i > 0)
				System.out.print(", ");
			System.out.print(typename(exceptions[i]));
		}
		System.out.println(";");
	}
}
