/*
 * Strategy that computes a value for one field from its name, type, annotation and context.
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

public interface ContextualPropertyProducer
{

	<T> T produce(String resultPropertyName, Class<T> resultPropertyType, ContextuallySet configuration, Object context);

}
