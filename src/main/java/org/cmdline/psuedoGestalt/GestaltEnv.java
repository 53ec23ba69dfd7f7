package org.cmdline.psuedoGestalt;

import java.util.Properties;

/**
 * Shell variables that CommandParser.varparse substitutes after the system properties.
 */
public class GestaltEnv
{
	private static final Properties sysProps = new Properties();

	public static void addSysProp(String name, String value) {
		sysProps.put(name, value);
	}

	public static Properties getSysProps() {
		return(sysProps);
	}
}
