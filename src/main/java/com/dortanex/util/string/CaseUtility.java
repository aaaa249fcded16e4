package com.dortanex.util.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class implementing case handling functions for strings.
 * 
 */
public class CaseUtility {
	/**
	 * Capitalise a string (upper-case the first character of each word)
	 * 
	 * @param s input string
	 */
	public static String capitalise(String s) {
		if( s == null || s.isEmpty() ) {
			return s;
		}

		Matcher m = firstWordCharPattern.matcher( s.toLowerCase() );
		StringBuffer sb = new StringBuffer();
		while( m.find() ) {
			m.appendReplacement(sb, m.group(1) + m.group(2).toUpperCase());
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String capFirstLowerRest(String s) {
		return s == null ? null : capitalise( s.toLowerCase() );
	}

	public static List<String> capFirstLowerRest(Collection<String> sentences) {
		if( sentences == null || sentences.isEmpty() ) {
			return Collections.emptyList();
		}

		List<String> outputs = new ArrayList<String>();
		for( String s : sentences ) {
			outputs.add(capFirstLowerRest(s));
		}

		return outputs;
	}

	/**
	 * The pattern used to capitalise the first letter of all words in a string.
	 * 
	 * There should be two groups: (1) the start-of-word character, and (2) the first character of the word. 
	 */
	private static final Pattern firstWordCharPattern = Pattern.compile( "(^|\\s)(\\w)" );

}
