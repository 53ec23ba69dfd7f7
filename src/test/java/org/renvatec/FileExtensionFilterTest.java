/*
 * Checks FileExtensionFilter.accept by the name alone, with null as the folder.
 */
package org.renvatec;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Names ending in one of the extensions pass; no extensions pass everything. */
class FileExtensionFilterTest {

    @Test
    void acceptsByEnding() {
        assertTrue(new FileExtensionFilter().accept(null, "any.thing"));
        FileExtensionFilter f = new FileExtensionFilter(new String[] {".jar", ".zip"});
        assertTrue(f.accept(null, "a.zip"));
        assertTrue(f.accept(null, "b.jar"));
        // Only the final ending counts, so ".jar" in the middle of a name does not pass.
        assertFalse(f.accept(null, "c.jar.txt"));
        assertFalse(new FileExtensionFilter(".class").accept(null, "A.java"));
    }
}
