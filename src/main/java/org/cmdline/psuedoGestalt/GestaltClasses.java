package org.cmdline.psuedoGestalt;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.cmdline.common.Configuration;

/**
 * Reflective calls by class and method name, Runners for a class's main, and the shell's exit.
 * Lookup: the exact classes of the arguments or, with bestMatch, the first
 * method/constructor of that name whose parameters accept the arguments.
 */
public class GestaltClasses
{
	/**
	 * Runs the exit listeners, then ends the JVM.
	 */
	public static void exit() {
		try {
			Configuration.runExitListeners();
		}
		finally {
			System.exit(0);
		}
	}

	/**
	 * Calls an instance method.
	 */
	public static Object invoke(Object target, String method, Object[] args) throws Exception {
		return(method(target.getClass(), method, args, false).invoke(target, args));
	}

	/**
	 * Calls a static method.
	 */
	public static Object invoke(String classname, String method, Object[] parms, boolean bestMatch) throws Exception {
		return(method(Class.forName(classname), method, parms, bestMatch).invoke(null, parms));
	}

	/**
	 * Constructs the class with cnstargs, then calls the method on it.
	 */
	public static Object invoke(String classname, Object[] cnstargs, String method, Object[] parms, boolean bestMatch) throws Exception {
		Object target = constructor(Class.forName(classname), cnstargs, bestMatch).newInstance(cnstargs);
		return(method(target.getClass(), method, parms, bestMatch).invoke(target, parms));
	}

	public static Object newInstance(String classname, Object[] args) throws Exception {
		return(constructor(Class.forName(classname), args, true).newInstance(args));
	}

	/**
	 * A Runner for the class's main; async 1 runs it in the background.
	 * Null (and a message) when the class cannot be found.
	 */
	public static Object getRunner(String classname, String[] args, int async, boolean bestMatch) {
		Class<?> cls;

		try {
			cls = Class.forName(classname);
		}
		catch (ClassNotFoundException cnfex) {
			System.err.println(classname + ": command not found");
			return(null);
		}
		Runner runner = new Runner(classname, cls, args);
		runner.setAsync(async == 1);
		return(runner);
	}

	private static Method method(Class<?> cls, String name, Object[] args, boolean bestMatch) throws NoSuchMethodException {
		Method found = findMethod(cls, name, args, bestMatch);

		// public members of a class that is not public
		found.trySetAccessible();
		return(found);
	}

	private static Method findMethod(Class<?> cls, String name, Object[] args, boolean bestMatch) throws NoSuchMethodException {
		try {
			return(cls.getMethod(name, types(args)));
		}
		catch (NoSuchMethodException nsmex) {
			if (bestMatch) {
				Method[] methods = cls.getMethods();

				for (int i = 0; i < methods.length; i++)
					if (methods[i].getName().equals(name) && accepts(methods[i].getParameterTypes(), args))
						return(methods[i]);
			}
			throw nsmex;
		}
	}

	private static Constructor<?> constructor(Class<?> cls, Object[] args, boolean bestMatch) throws NoSuchMethodException {
		Constructor<?> found = findConstructor(cls, args, bestMatch);

		found.trySetAccessible();
		return(found);
	}

	private static Constructor<?> findConstructor(Class<?> cls, Object[] args, boolean bestMatch) throws NoSuchMethodException {
		try {
			return(cls.getConstructor(types(args)));
		}
		catch (NoSuchMethodException nsmex) {
			if (bestMatch) {
				Constructor<?>[] cnsts = cls.getConstructors();

				for (int i = 0; i < cnsts.length; i++)
					if (accepts(cnsts[i].getParameterTypes(), args))
						return(cnsts[i]);
			}
			throw nsmex;
		}
	}

	private static Class<?>[] types(Object[] args) {
		Class<?>[] types = new Class<?>[args.length];

		for (int i = 0; i < args.length; i++)
			types[i] = (args[i] == null) ? Object.class : args[i].getClass();
		return(types);
	}

	private static boolean accepts(Class<?>[] params, Object[] args) {
		if (params.length != args.length)
			return(false);
		for (int i = 0; i < params.length; i++) {
			if (args[i] == null) {
				if (params[i].isPrimitive())
					return(false);
			}
			else if (! MethodType.methodType(params[i]).wrap().returnType().isInstance(args[i]))
				return(false);
		}
		return(true);
	}
}
