/*
 * Checks the null-skipping add and replace helpers of Collections, and its lookups of the first
 * element, the first element of a type and the first non-null value. Each test builds its own
 * input and asserts the exact list or element that results.
 */
package com.dortanex.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CollectionsTest
{

	@Test
	public void addAndReplaceSkipNulls()
	{
		List<String> list = new ArrayList<String>();
		// Nulls among the varargs are dropped, so only the two strings end up in the list.
		Collections.safeAdd(list, "a", null, "b");
		assertEquals(Arrays.asList("a", "b"), list);

		// The collection overload appends to what the list already holds, and the null collection
		// adds nothing.
		Collections.safeAdd(list, Arrays.asList("c"), null);
		assertEquals(Arrays.asList("a", "b", "c"), list);

		// Replace empties the list of its three elements first, so only the new contents remain.
		Collections.safeReplace(list, Arrays.asList("x"), null);
		assertEquals(Arrays.asList("x"), list);
		Collections.safeReplace(list, "y", null);
		assertEquals(Arrays.asList("y"), list);
	}

	@Test
	public void firstAndFilterByType()
	{
		List<Object> mixed = Arrays.<Object>asList("s", 1, 2L, 3.0);
		assertEquals("s", Collections.getFirst(mixed));
		assertEquals(Integer.valueOf(1), Collections.getFirst(mixed, Integer.class));
		// Integer, Long and Double all pass the Number filter and keep their order, while the
		// String is left out.
		assertEquals(Arrays.<Number>asList(1, 2L, 3.0), Collections.filterByType(mixed, Number.class));
		// No element is a Character, so the typed lookup gives null instead of throwing.
		assertNull(Collections.getFirst(mixed, Character.class));
		assertEquals("x", Collections.getFirstNonNull(null, "x", "y"));
		// The cast passes a single null element, so there is no non-null value to return.
		assertNull(Collections.getFirstNonNull((String) null));
	}
}
