/*
 * Checks that CaseUtility puts the first letter of each word in upper case and the rest in lower
 * case, for single strings and for collections. It also covers null and empty input.
 */
package com.dortanex.util.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

public class CaseUtilityTest {

	@Test
	public void capitalisesEachWord() {
		assertEquals("Hello World", CaseUtility.capitalise("hELLO wORLD"));
		// The collection overload returns one result per element, in input order.
		assertEquals(Arrays.asList("One Two", "X"), CaseUtility.capFirstLowerRest(Arrays.asList("ONE two", "x")));
	}

	@Test
	public void nullAndEmptyInputs() {
		assertNull(CaseUtility.capitalise(null));
		assertEquals("", CaseUtility.capitalise(""));
		// A null string gives null, while a null collection gives an empty result rather than
		// null.
		assertNull(CaseUtility.capFirstLowerRest((String) null));
		assertTrue(CaseUtility.capFirstLowerRest((Collection<String>) null).isEmpty());
		assertTrue(CaseUtility.capFirstLowerRest(Collections.<String>emptyList()).isEmpty());
	}
}
