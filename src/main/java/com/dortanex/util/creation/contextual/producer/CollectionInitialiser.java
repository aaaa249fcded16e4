/*
 * Supplies a new empty collection or map suited to the field's declared type, ignoring the field
 * name, annotation and context. Unmatched types throw.
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CollectionInitialiser implements ContextualPropertyProducer
{

	@SuppressWarnings("unchecked")
	public <T> T produce(String resultPropertyName, Class<T> resultPropertyType, ContextuallySet configuration, Object context)
	{
		// Order matters: SortedSet is tested before Set, or sorted-set fields would get a HashSet.
		// Plain Collection matches only exactly, after the more specific checks.
		if(List.class.isAssignableFrom(resultPropertyType))
			return (T) new ArrayList<Object>();
		else if(SortedSet.class.isAssignableFrom(resultPropertyType))
			return (T) new TreeSet<Object>();
		else if(Set.class.isAssignableFrom(resultPropertyType))
			return (T) new HashSet<Object>();
		else if(Map.class.isAssignableFrom(resultPropertyType))
			return (T) new HashMap<Object, Object>();
		else if(Collection.class.equals(resultPropertyType))
			return (T) new ArrayList<Object>();

		throw new RuntimeException("Unsupported collection type: " + resultPropertyType.getName());
	}

}
