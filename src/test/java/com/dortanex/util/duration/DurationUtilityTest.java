/*
 * Checks DurationUtility's conversion of an ISO 8601 duration string to milliseconds, and its
 * short approximate wording of a Duration.
 */
package com.dortanex.util.duration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

public class DurationUtilityTest {

	@Test
	public void lexicalDurationInMilliseconds() {
		// One hour plus 30 minutes is 3 600 000 + 1 800 000 = 5 400 000 ms.
		assertEquals(5400000L, DurationUtility.asMilliseconds("PT1H30M"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DurationUtility.asMilliseconds("90 minutes"));
		// Free text is rejected with a message that names the expected format, and null is
		// rejected the same way.
		assertTrue(e.getMessage().startsWith("Not a valid ISO8601 duration"));
		assertThrows(IllegalArgumentException.class, () -> DurationUtility.asMilliseconds(null));
	}

	@Test
	public void shortApproxRendering() throws Exception {
		DatatypeFactory factory = DatatypeFactory.newInstance();
		// 90 minutes stays in minutes rather than becoming hours, while P1DT5H is cut down to its
		// largest unit, a single day in the singular form.
		assertEquals("90 mins", DurationUtility.renderShortApproxDuration(factory.newDuration("PT90M")));
		assertEquals("1 day", DurationUtility.renderShortApproxDuration(factory.newDuration("P1DT5H")));
		// A zero duration still gets wording, while null input gives null.
		assertEquals("a moment", DurationUtility.renderShortApproxDuration(factory.newDuration("PT0S")));
		assertNull(DurationUtility.renderShortApproxDuration(null));
	}
}
