/*
 * Checks FIFO as a queue and as a stack in one run: pop takes from the front, pull from the end,
 * and peek reads without removing, with indices counted from the front.
 */
package dalnolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** FIFO as a queue (pop from the front) and a stack (pull from the end). */
class FIFOTest {

    @Test
    void queueAndStack() {
        FIFO f = new FIFO(1);
        String a = "a", b = "b", c = "c";
        f.push(a);
        f.push(b);
        // A capacity of 1 only sets the start size; the third push must still be kept.
        f.push(c);                           // grows past the initial capacity
        assertEquals(3, f.getSize());
        assertEquals(a, f.peek());
        assertEquals(c, f.peek(2));
        // Reading past the last index gives null, while getObjectAt throws.
        assertNull(f.peek(3));
        assertEquals(1, f.search(b));
        // search compares by identity, so an equal but distinct string gives -1.
        assertEquals(-1, f.search(new String("b")));  // by identity
        assertEquals(a, f.pop());
        assertEquals(b, f.peek());
        assertEquals(c, f.pull());
        assertEquals(b, f.getObjectAt(0));
        assertThrows(IllegalArgumentException.class, () -> f.getObjectAt(1));
        assertEquals(b, f.pop());
        assertTrue(f.empty() && f.isEmpty());
        // An empty FIFO returns null from pop and pull rather than throwing.
        assertNull(f.pop());
        assertNull(f.pull());
    }
}
