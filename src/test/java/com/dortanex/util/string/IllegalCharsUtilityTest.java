package com.dortanex.util.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class IllegalCharsUtilityTest {

	@Test
	public void removesControlCharactersButKeepsWhiteSpace() {
		assertEquals("abc", IllegalCharsUtility.removeIllegalHtmlChars("a\u0000b\u0007c\u000B\u007F\u009F"));
		assertEquals("a\tb\r\n\fc d", IllegalCharsUtility.removeIllegalHtmlChars("a\tb\r\n\fc d"));
		assertNull(IllegalCharsUtility.removeIllegalHtmlChars(null));
	}
}
