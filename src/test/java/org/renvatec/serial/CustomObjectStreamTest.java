/*
 * Writes a Serializable holder whose field is a class without Serializable and reads it back with
 * the custom streams. The field returns as a new instance while the other field keeps its value. A
 * second round writes a BlankSerializableObject naming Integer and expects the read to fail with
 * an IOException.
 */
package org.renvatec.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.junit.jupiter.api.Test;

/** A non-serializable object without fields travels as a placeholder and comes back new. */
class CustomObjectStreamTest {

    /**
     * Not Serializable, with no fields and only a private constructor.
     */
    static class Blank {
        private Blank() {
        }
    }

    static class Holder implements Serializable {
        Blank blank = new Blank();
        String label = "kept";
    }

    @Test
    void blankComesBackAsNewInstance() throws Exception {
        Holder sent = new Holder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (CustomObjectOutputStream out = new CustomObjectOutputStream(bytes)) {
            out.writeObject(sent);
        }
        // The plain String field must come back unchanged.
        Holder got = (Holder) new CustomObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("kept", got.label);
        assertNotNull(got.blank);
        // The field is filled again, but with a different object from the one that was sent.
        assertNotSame(sent.blank, got.blank);

        // a placeholder whose class cannot be made again fails the read, it does not come back itself
        bytes.reset();
        try (CustomObjectOutputStream out = new CustomObjectOutputStream(bytes)) {
            // Names Integer as the class to make again; the following read must throw an
            // IOException.
            out.writeObject(new BlankSerializableObject(Integer.class.getName()));
        }
        assertThrows(IOException.class, () -> new CustomObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
    }
}
