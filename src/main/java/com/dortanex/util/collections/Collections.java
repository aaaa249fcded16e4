package com.dortanex.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Collections
{

	/**
	 * A null collection or null array does nothing. Null elements are skipped, so this never adds
	 * a null to the collection.
	 */
	public static <T> void safeAdd(Collection<T> collection, T... values)
	{
		if(collection != null && values != null)
		{
			for(T val : values)
			{
				if(val != null)
					collection.add(val);
			}
		}
	}

	@SafeVarargs
    public static <T> void safeAdd(Collection<T> collection, Collection<? extends T>... values)
	{
		if(collection != null && values != null)
		{
			// Null member collections are skipped. Non-null ones are added whole, including any
			// nulls they hold.
			for(Collection<? extends T> f : values)
			{
				if(f != null)
					collection.addAll(f);
			}
		}
	}

	/**
	 * Gives null for a null or empty collection, and also when the first element is itself null.
	 * "First" follows the collection's iteration order.
	 */
	public static <T> T getFirst(Collection<T> collection)
	{
		if(collection == null || collection.isEmpty())
			return null;
	
		return collection.iterator().next();
	}

	/**
	 * Returns the first non-null object
	 * 
	 * @param objects
	 * @return
	 */
	public static <T> T getFirstNonNull(T... objects)
	{
		T first = null;
		
		if(objects != null)
		{
			for(T f : objects)
			{
				if(f != null)
				{
					first = f;
					break;
				}
					
			}
		}
		
		return(first);
	}
	
	/**
	 * Returns the first object in the collection that is of the specified type or one of its sub-classes
	 * 
	 * @param collection
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getFirst(Collection<?> collection, Class<T> type)
	{
		if(collection != null)
		{
			for(Object o : collection)
			{
				if(o != null && type.isAssignableFrom(o.getClass()))
					return((T) o);
			}
		}
		
		return null;
	}

	/**
	 * Returns a list containing only objects from the Collection that are of the specified type or one of its sub-classes
	 * 
	 * @param items
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")	
	public static <T> List<T> filterByType(Collection<?> items, Class<T> type)
	{
		// A null or empty input gives the shared immutable empty list. Any other input gives a new
		// mutable ArrayList, even when nothing matched.
		if(items != null && !items.isEmpty())
		{
			List<T> results = new ArrayList<T>();
			
			for(Object o : items)
			{
				if(o != null && type.isAssignableFrom(o.getClass()))
					results.add((T) o);
			}
			
			return(results);
		}
		
		return java.util.Collections.emptyList();
	}	

	/**
	 * Replaces all the objects contained in the Collection with the specified objects
	 * 
	 * @param collection
	 * @param values
	 */
	@SafeVarargs
    public static <T> void safeReplace(Collection<T> collection, Collection<? extends T>... values)
	{
		if(collection != null)
		{
			// The collection is cleared first, so null or all-null values leave it empty.
			collection.clear();
			safeAdd(collection, values);
		}
	}

	/**
	 * Replaces all the objects contained in the Collection with the specified objects
	 * 
	 * @param collection
	 * @param values
	 */
	public static <T> void safeReplace(Collection<T> collection, T... values)
	{
		if(collection != null)
		{
			collection.clear();
			safeAdd(collection, values);
		}
	}

}
