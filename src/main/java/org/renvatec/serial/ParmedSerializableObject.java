/*
 * Holds a class name with the ordered parameter types and values for one of its constructors, in a
 * form that can itself be serialized. The constructor boxes boolean, short, int and long
 * parameters into PrimitiveWrapper entries, and getParms reverses this when a caller rebuilds the
 * type and value lists. getSerializableObject scores a set of constructors against a set of fields
 * by exact type matches.
 */
package org.renvatec.serial;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Bundle extracted parameter lists from an arbitrary object to serialize
 * 
 */
public class ParmedSerializableObject implements Serializable, 
        ParmedSerializable {
    String name;
    /**
     * Parameter types in constructor order, with the four converted primitive types replaced by
     * PrimitiveWrapper.class; parms holds the values in the same positions.
     */
    Class<?>[] classes;
    Object[] parms;
    
    /**
     * Constructor from object parameters extracted during serialization
     * 
     * @param name      Class name to create
     * @param classes   Types and order of constructor parameters
     * @param parms     Values of parameters to be passed to constructor
     */
    public ParmedSerializableObject(String name, Class<?>[] classes, 
            Object[] parms) {
        this.name = name;
        
        // Fresh arrays are built, so the caller's arrays are not shared; the loop runs over
        // classes.length, so parms must be at least that long.
        this.classes = new Class[classes.length];
        this.parms = new Object[parms.length];
        for (int i = 0; i < classes.length; i++) {
            // Each primitive slot needs the matching boxed value in parms, for example Boolean for
            // boolean.class. Another box type throws ClassCastException and a null value throws
            // NullPointerException. char and all other types are copied through unchanged.
            if (classes[i] == boolean.class) {
                PrimitiveWrapper typewrap = 
                    new PrimitiveWrapper(((Boolean)parms[i]).booleanValue());
                this.classes[i] = typewrap.getClass();
                this.parms[i] = typewrap;
            } else if (classes[i] == short.class) {
                PrimitiveWrapper typewrap = 
                    new PrimitiveWrapper(((Short)parms[i]).shortValue());
                this.classes[i] = typewrap.getClass();
                this.parms[i] = typewrap;
            } else if (classes[i] == int.class) {
                PrimitiveWrapper typewrap = 
                    new PrimitiveWrapper(((Integer)parms[i]).intValue());
                this.classes[i] = typewrap.getClass();
                this.parms[i] = typewrap;
            } else if (classes[i] == long.class) {
                PrimitiveWrapper typewrap = 
                    new PrimitiveWrapper(((Long)parms[i]).longValue());
                this.classes[i] = typewrap.getClass();
                this.parms[i] = typewrap;
            } else {
                this.classes[i] = classes[i];
                this.parms[i] = parms[i];
            }
        }
    }
    
    public void serializeInit() {
    }
    
    public void serializeInit(Object o) {
    }
    
    public static ParmedSerializableObject getSerializableObject(
            Constructor<?>[] cnsts, Field[] fields) {
        ParmedSerializableObject serialObject = null;
        
        System.out.println(new StringBuilder()
                .append("getSerializableObject with ")
                .append(cnsts.length).append(" constructors ")
                .append(fields.length).append(" fields").toString()
                );
        
        // cnstsUsed counts, per constructor, the field-type matches its parameters found;
        // cnstAmbiguous flags a constructor where some parameter type matched more than one field.
        int[] cnstsUsed = new int[cnsts.length];
        int[] cnstAmbiguous = new int[cnsts.length];
        for (int cnstIdx = 0; cnstIdx < cnsts.length; cnstIdx++) {
            Class[] parms = cnsts[cnstIdx].getParameterTypes();
            for (int parmsIdx = 0; parmsIdx < parms.length; parmsIdx++) {
                Class<?> parmClazz = parms[parmsIdx];
                System.out.println(new StringBuilder()
                        .append("parm class is ").append(parmClazz).toString()
                        );
                int cnt = 0;
                int first = -1;
                for (int fieldsIdx = 0; fieldsIdx < fields.length; fieldsIdx++) {
                    System.out.println(new StringBuilder()
                    .append("field class is ")
                    .append(fields[fieldsIdx].getType()).toString()
                    );
                    // Matching is exact Class equality, with no subtype or boxing match, so an int
                    // parameter does not match an Integer field.
                    if (parmClazz.equals(fields[fieldsIdx].getType())) {
                        System.out.println("got a match"); 
                        cnstsUsed[cnstIdx]++;
                        if (first == -1) {
                            first = fieldsIdx;
                        }
                        cnt++;
                    }
                }
                // A parameter with no matching field disqualifies the constructor by zeroing its
                // score, and one with several matches marks it ambiguous; either way its remaining
                // parameters are skipped. Example: fields String name and int count score a
                // (String, int) constructor 2, while a second int field flags it ambiguous.
                if (first == -1) {
                    cnstsUsed[cnstIdx] = 0;
                    break;
                } else {
                    if (cnt > 1) {
                        cnstAmbiguous[cnstIdx] = 1;
                        break;
                    }
                }
            }
        }
        // The first constructor with a positive score and no ambiguity becomes the starting pick;
        // a no-argument constructor scores 0 and is never picked.
        int best = -1;
        for (int cnstIdx = 0; cnstIdx < cnsts.length; cnstIdx++) {
            if (cnstsUsed[cnstIdx] > 0 && cnstAmbiguous[cnstIdx] == 0) {
                System.out.println("factory found a best");
                best = cnstIdx;
                break;
            }
        }
        // A later constructor replaces the pick only when its score is strictly higher, so ties
        // keep the earlier one.
        if (best != -1 && best < cnsts.length - 1) {
            for (int cnstIdx = best; cnstIdx < cnsts.length; cnstIdx++) {
                if (cnstsUsed[cnstIdx] > cnstsUsed[best] && cnstAmbiguous[cnstIdx] == 0) {
                    best = cnstIdx;
                }
            }
        }
        
        return serialObject;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Appends to the caller's vectors without clearing them, turning each PrimitiveWrapper entry
     * back into its primitive class and boxed value; an int parameter 5 comes back as int.class
     * and Integer 5.
     */
    public void getParms(Vector<Class<?>> c, Vector<Object> p) {
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] == PrimitiveWrapper.class) {
                c.addElement(((PrimitiveWrapper)parms[i]).getPrimitiveClass());
            } else {
                c.addElement(classes[i]);
            }
        }
        for (int i = 0; i < parms.length; i++) {
            if (classes[i] == PrimitiveWrapper.class) {
                p.addElement(((PrimitiveWrapper)parms[i]).getObject());
            } else {
                p.addElement(parms[i]);
            }
        }
    }

    public String getSerializedName() {
        return name;
    }
    
    /**
     * Explicit serialization identifier, used instead of one computed from the class's shape.
     */
    static final long serialVersionUID = 6437648825117615334L;
}
