/*
 * JSONUtils classes a value by its JSON text: this holds for parsed JSON values, plain Java lists
 * and maps, and null, which is neither.
 */
package org.json;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** What JSON text a value gives decides array or object. */
class JSONUtilsTest {

    @Test
    void arrayOrObject() {
        JSONObject o = new JSONObject("{\"r\":[1],\"s\":\"[x\",\"m\":{\"a\":1}}");
        assertTrue(JSONUtils.isJSONArray(o.get("r")));
        assertFalse(JSONUtils.isJSONObject(o.get("r")));
        assertTrue(JSONUtils.isJSONObject(o.get("m")));
        // The value "[x" starts with a bracket, but its JSON text starts with a quote, so it is no
        // array.
        assertFalse(JSONUtils.isJSONArray(o.get("s")));   // a string is quoted
        assertTrue(JSONUtils.isJSONArray(List.of(1)));
        assertTrue(JSONUtils.isJSONObject(Map.of("a", 1)));
        assertFalse(JSONUtils.isJSONArray(null) || JSONUtils.isJSONObject(null));
    }
}
