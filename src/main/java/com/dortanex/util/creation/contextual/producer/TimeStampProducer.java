/*
 * Fills a field with the current time as a Calendar, Date or Long. Any other declared type throws
 * an exception naming the property.
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

import java.util.Calendar;
import java.util.Date;

public class TimeStampProducer implements ContextualPropertyProducer
{

	@SuppressWarnings("unchecked")
	public <T> T produce(String resultPropertyName, Class<T> resultPropertyType, ContextuallySet configuration, Object context)
	{
		if(Calendar.class.isAssignableFrom(resultPropertyType))
		{
			return ((T) Calendar.getInstance());
		}
		else if(Date.class.isAssignableFrom(resultPropertyType))
		{
			return ((T) new Date());
		}
		else if(Long.class.isAssignableFrom(resultPropertyType))
		{
			// Milliseconds since the epoch. A primitive long field does not reach here, because
			// Long.class is not assignable from long.class.
			return ((T) Long.valueOf(new Date().getTime()));
		}
		else
		{
			throw new RuntimeException("Supported types for TimeStampProducer are java.util.Calendar, " +
			                           "java.util.Date, and java.lang.Long. Property '" +
			                           resultPropertyName +
			                           "' is of type " +
			                           resultPropertyType.getName());
		}
	}
}
