package org.renvatec.serial;

/** Distinguish a blank object is serializable by default */
public interface BlankSerializable {;}
