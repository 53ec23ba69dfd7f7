package org.renvatec.serial;

import java.io.Serializable;

/**
 * Class to wrap primitive like ints so they can be serialized
 * as they are passed around. Each constructor takes a single primitive 
 * value, and keeps its data in a Java wrapper.
 * 
 */
public class PrimitiveWrapper implements Serializable {
    /**
     * Holds a Boolean, Short, Integer, Long or Character, as set by the constructors.
     */
    Object wrapper;
    
    public PrimitiveWrapper( boolean primitive ) {
        wrapper = new Boolean(primitive);
    }
    
    public PrimitiveWrapper( short primitive ) {
        wrapper = new Short(primitive);
    }
    
    public PrimitiveWrapper( int primitive ) {
        wrapper = new Integer(primitive);
    }
    
    public PrimitiveWrapper( long primitive ) {
        wrapper = new Long(primitive);
    }
    
    public PrimitiveWrapper( char primitive ) {
        wrapper = new Character(primitive);
    }
    
    /**
     * Return a class storing the Java primitive type
     */
    public Class<?> getPrimitiveClass() {
        // Maps the boxed value back to its primitive class. Any other type prints a message and
        // returns null.
        Class<?> primitiveClass = null;
        
        if (wrapper instanceof Boolean) {
            primitiveClass = boolean.class;
        } else if (wrapper instanceof Short) {
            primitiveClass = short.class;
        } else if (wrapper instanceof Integer) {
            primitiveClass = int.class;
        } else if (wrapper instanceof Long) {
            primitiveClass = long.class;
        } else if (wrapper instanceof Character) {
            primitiveClass = char.class;
        } else {
            System.out.println(new StringBuilder()
                    .append("Unknown primitive class ").append(wrapper.getClass()
                    .getName()).toString());
        }
        return primitiveClass;
    }
    
    public Object getObject() {
        return wrapper;
    }
}
