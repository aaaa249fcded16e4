/*
 * Checks that maskedClone returns a new map holding only the entries whose keys match a regular
 * expression, and that the source map is left as it was. It also covers a null map and a pattern
 * that is not valid.
 */
package com.dortanex.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

public class MapsTest
{

	@Test
	public void keepsOnlyMatchingKeys()
	{
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("db.url", 1);
		map.put("db.user", 2);
		map.put("mydb.url", 3);

		Map<String, Integer> expected = new HashMap<String, Integer>();
		expected.put("db.url", 1);
		expected.put("db.user", 2);
		// The expected result shows the pattern must match the whole key: "mydb.url" contains
		// "db." but does not start with it, so it is excluded.
		assertEquals(expected, Maps.maskedClone("db\\..*", map));
		// The source still has all three entries, so building the clone did not remove anything
		// from it.
		assertEquals(3, map.size());
	}

	@Test
	public void nullMapAndBadPattern()
	{
		assertNull(Maps.maskedClone(".*", null));
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("a", 1);
		// The unbalanced parenthesis is not caught, and the PatternSyntaxException reaches the
		// caller.
		assertThrows(PatternSyntaxException.class, () -> Maps.maskedClone("(", map));
	}
}
