/*
 * Checks that the least recently used entry is evicted first and that replacing a key keeps the
 * size. CacheContained values are asked canRemove before eviction and get cleanup when they leave.
 */
package org.lanrimex.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The least recently used entry leaves first; a CacheContained can refuse. */
class CapacityCacheTest {

    /**
     * Records whether cleanup ran; removable fixes the answer that canRemove gives.
     */
    static class Held implements CacheContained {
        boolean removable, cleaned;
        Held(boolean removable) { this.removable = removable; }
        public void cleanup() { cleaned = true; }
        public boolean canRemove() { return removable; }
    }

    @Test
    void evictsLeastRecentlyUsed() throws Exception {
        CapacityCache cache = new CapacityCache(2);
        cache.put("a", "A");
        cache.put("b", "B");
        assertEquals("A", cache.get("a"));   // b is now the oldest
        cache.put("c", "C");
        assertNull(cache.get("b"));
        assertEquals("A", cache.get("a"));
        cache.put("c", "C2");                // replacing keeps the size
        assertEquals(2, cache.size());
        // keys lists the entries from least to most recently used: a was read before c was
        // replaced.
        assertEquals("[a, c]", Collections.list(cache.keys()).toString());
        assertEquals("C2", cache.get("c"));
        cache.remove("a");
        assertEquals(1, cache.size());

        Held keep = new Held(false), go = new Held(true);
        cache = new CapacityCache(1);
        cache.put("k", keep);
        cache.put("g", go);                  // k refuses, so the cache grows
        assertEquals(2, cache.size());
        cache = new CapacityCache(1);
        cache.put("g", go);
        cache.put("n", "N");
        // With capacity 1, putting n evicts g; its canRemove is true, so its cleanup runs first.
        assertTrue(go.cleaned);
        assertNull(cache.get("g"));
    }
}
