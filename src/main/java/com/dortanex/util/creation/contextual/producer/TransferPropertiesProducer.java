/*
 * Copies a value from a public field of the context object, returning null when there is no
 * context, no matching field, or no access. If the annotation names a sourceAnnotation other than
 * ContextuallySet, the first public field carrying that annotation is used. Otherwise the field
 * with the same name is used. Either way, the source field's type must be assignable to the target
 * type.
 */
package com.dortanex.util.creation.contextual.producer;

import com.dortanex.util.creation.contextual.ContextuallySet;

import java.lang.reflect.Field;
import java.util.logging.Logger;

public class TransferPropertiesProducer implements ContextualPropertyProducer
{

	private static final Logger logger = Logger.getLogger(TransferPropertiesProducer.class.getName());


	@SuppressWarnings("unchecked")
	public <T> T produce(String resultPropertyName, Class<T> resultPropertyType, ContextuallySet configuration, Object context)
	{
		if(context != null)
		{
			if(configuration.sourceAnnotation() != null &&
			   !ContextuallySet.class.equals(configuration.sourceAnnotation()))
			{
				for(Field field : context.getClass().getFields())
				{
					if(field.isAnnotationPresent(configuration.sourceAnnotation()) &&
					   resultPropertyType.isAssignableFrom(field.getType()))
					{
						try
						{
							return (T) field.get(context);
						}
						catch(IllegalAccessException e)
						{
							// Access failure is logged and answered with null, so create falls
							// back to the field's defaults.
							logger.warning("No access to field '" +
							               field.getName() +
							               "' in " +
							               context.getClass().getName() +
							               ": No value returned");
							return null;
						}
					}
				}
			}
			else
			{
				for(Field field : context.getClass().getFields())
				{
					if(field.getName().equals(resultPropertyName) &&
					   resultPropertyType.isAssignableFrom(field.getType()))
					{
						try
						{
							return (T) field.get(context);
						}
						catch(IllegalAccessException e)
						{
							logger.warning("No access to field '" +
							               field.getName() +
							               "' in " +
							               context.getClass().getName() +
							               ": No value returned");
							return null;
						}
					}
				}
			}
		}

		return null;
	}

}
