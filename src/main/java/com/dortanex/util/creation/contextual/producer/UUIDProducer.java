/*
 * Fills a field with a newly generated random UUID, either as the object or as its text. Other
 * types throw.
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

import java.util.UUID;

public class UUIDProducer implements ContextualPropertyProducer
{

	@SuppressWarnings("unchecked")
	public <T> T produce(String resultPropertyName, Class<T> resultPropertyType, ContextuallySet configuration, Object context)
	{
		// Each call generates a new random value, so every created object gets its own identifier.
		if(String.class.isAssignableFrom(resultPropertyType))
			return ((T) UUID.randomUUID().toString());
		else if(UUID.class.isAssignableFrom(resultPropertyType))
			return ((T) UUID.randomUUID());
		else
			throw new RuntimeException("UUID only supported for java.lang.String or java.util.UUID: Property '" +
			                           resultPropertyName +
			                           "' is of type " +
			                           resultPropertyType.getName());
	}

}
