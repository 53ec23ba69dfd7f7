/*
 * '*' matches any run of characters, even none, and '?' exactly one. The whole text must match, so
 * "abcd" fails against "abc".
 */
package org.cmdline.strings;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The wildcards of set's pattern. */
class PatternMatcherTest {

	@Test
	void starQuestionMarkAndPlainCharacters() {
		assertTrue(PatternMatcher.match("java.*", "java.version"));
		assertTrue(PatternMatcher.match("*.ver*n", "java.version"));
		assertTrue(PatternMatcher.match("a?c", "abc"));
		assertTrue(PatternMatcher.match("*", ""));
		assertFalse(PatternMatcher.match("a?c", "ac"));
		assertFalse(PatternMatcher.match("java.*", "os.name"));
		assertFalse(PatternMatcher.match("abc", "abcd"));
	}
}
