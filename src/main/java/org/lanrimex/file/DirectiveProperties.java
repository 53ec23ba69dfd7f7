package org.lanrimex.file;

import java.util.Properties;

/**
 * Subclass Properties to provide specific properties for directive file
 * 
 *
 */
public class DirectiveProperties extends Properties {
	
}
