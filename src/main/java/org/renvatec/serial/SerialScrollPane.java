/*
 * AWT ScrollPane subclass that overrides serialization for its own class level.
 */
package org.renvatec.serial;

import java.awt.ScrollPane;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable ScrollPane object
 * 
 */
public class SerialScrollPane extends ScrollPane implements Serializable {
    public SerialScrollPane(int scrollbarDisplayPolicy) {
        super(scrollbarDisplayPolicy);
    }
    
    /**
     * Only prints a trace line; this class declares no fields, so nothing of its own is written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        System.out.println("SerialScrollList: writeObject");
    }
}
