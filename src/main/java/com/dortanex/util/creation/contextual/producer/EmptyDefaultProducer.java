/*
 * Always yields null. Contextually treats this class as the marker meaning "no default producer".
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

public class EmptyDefaultProducer implements ContextualPropertyProducer {

	public EmptyDefaultProducer() {}

	public < T > T produce(String resultPropertyName, Class< T > resultPropertyType, ContextuallySet configuration, Object context){return null;}

}
