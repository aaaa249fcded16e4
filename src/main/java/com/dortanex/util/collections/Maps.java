package com.dortanex.util.collections;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * Map manipulation utilities
 */
public class Maps
{

	/**
	 * Returns a cloned Map containing only those entries where the key matches the supplied regular expression
	 * 
	 * @param keyPattern - matching all keys is "{@code (?s).*}"
	 * @param map
	 * @return
	 * @throws PatternSyntaxException
	 */
	@SuppressWarnings("unchecked")
	public static <T> Map<String, T> maskedClone(String keyPattern, Map<String, T> map) throws PatternSyntaxException
	{
		// A null map gives null, but a null pattern or an empty map gives an immutable empty map.
		// Otherwise the result is a new HashMap holding the same value references.
		if(map == null)
			return null;
		else if(keyPattern == null || map.isEmpty())
			return java.util.Collections.emptyMap();

		Map<String, T> masked = new HashMap<String, T>();

		for(Map.Entry<String, T> entry : map.entrySet())
		{
			// matches() must match the whole key, and null keys are dropped.
			if(entry.getKey() != null && entry.getKey().matches(keyPattern))
				masked.put(entry.getKey(), entry.getValue());
		}

		return masked;
	}


}
