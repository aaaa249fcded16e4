package com.dortanex.util.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to implement stripping of characters that are illegal in a
 * String context.
 * 
 */
public class IllegalCharsUtility {
	
	/**
	 * Remove characters that are illegal in an HTML document context from a given string.
	 */
	public static String removeIllegalHtmlChars(String s) {
		if( s == null ) {
			return s;
		}
		
		StringBuffer sb = new StringBuffer();
		Matcher m = ILLEGAL_HTML_CHARS.matcher(s);
		while (m.find()) {
			m.appendReplacement(sb, "");
		}
		m.appendTail(sb);
		return sb.toString();
	}
	
	
	private static final Pattern ILLEGAL_HTML_CHARS = Pattern.compile( "[\\x00-\\x08\\x0B\\x0E-\\x1F\\x7F-\\x9F]" );

}
