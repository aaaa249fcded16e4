/*
 * Builds an object by reflection and fills its public fields from a context object. create first
 * checks the class's InContextOf limit against the context, then calls the no-argument
 * constructor, then fills each ContextuallySet field from its producer, falling back to a default
 * producer or a converted defaultValue text. Last, it stores the context itself in each
 * ContextReference field. Producers are built per field by getProducer, and reflection or
 * conversion failures are rethrown as RuntimeException.
 */
package com.dortanex.util.creation.contextual;

import com.dortanex.util.creation.contextual.producer.ContextualPropertyProducer;
import com.dortanex.util.creation.contextual.producer.EmptyDefaultProducer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Contextually
{

	private static final Logger logger = Logger.getLogger(Contextually.class.getName());



	/**
	 * With no context the InContextOf check is skipped, producers receive null as the context, and
	 * ContextReference fields are set to null.
	 */
	public static <T> T create(Class<T> type)
	{
		return Contextually.create(type, null);
	}

	public static <T> T create(Class<T> type, Object context)
	{
		if(logger.isLoggable(Level.FINE))
			logger.fine("Contextually creating instance of: " + type.getName());

		if(context != null)
		{
			// If the type we're being asked to create specifies that it should only exists in the context of certain classes then enforce it!
			if(type.isAnnotationPresent(InContextOf.class))
			{
				InContextOf contextLimitation = type.getAnnotation(InContextOf.class);

				// An empty class list is rejected. The annotation's default of Object.class
				// accepts any context, since every class is assignable to Object.
				if(contextLimitation.value() == null || contextLimitation.value().length <= 0)
					throw new RuntimeException("@" + InContextOf.class.getSimpleName() +
					                           " on class " + type.getName()
					                           + " must specify at least one class");

				boolean matchFound = false;

				// A listed class matches when the context's runtime class is that class or a
				// subtype; for example, a listed Number accepts an Integer context.
				for(Class allowableContextType : contextLimitation.value())
				{
					if(allowableContextType.isAssignableFrom(context.getClass()))
					{
						matchFound = true;
						break;
					}
				}

				if(!matchFound)
					throw new RuntimeException(type.getName() +
					                           " may only be contextually created from: " +
					                           Arrays.asList(contextLimitation.value()));
			}
		}

		T result = null;

		// Create an instance based on the supplied type!
		try
		{
			// Class.newInstance needs an accessible no-argument constructor. Any failure,
			// including one thrown by the constructor, is wrapped with the type name.
			result = type.newInstance();
		}
		catch(Exception e)
		{
			throw new RuntimeException("Failed to contextually create instance of " +
			                           type.getName() +
			                           ": " +
			                           e.getMessage(),
			                           e);
		}

		// Find any fields that are annotated with @ContextuallySet and handled them
		logger.finer("Scanning fields of: " + type.getName() + " for @" + ContextuallySet.class.getSimpleName());

		// getFields returns only public fields, inherited ones included, so non-public annotated
		// fields are never filled.
		for(Field field : type.getFields())
		{
			if(field.isAnnotationPresent(ContextuallySet.class))
			{
				if(logger.isLoggable(Level.FINEST))
					logger.finest("Handling contextually-set field: " + field.getName());

				// Obtain the info defined with the annotation
				ContextuallySet annotatonInfo = field.getAnnotation(ContextuallySet.class);

				/**
				 * Instantiate an instance of the configured {@link ContextualPropertyProducer}
				 * and obtain a value by calling the produce() method
				 */

				try
				{
					@SuppressWarnings("rawtypes") Class producerClass = annotatonInfo.producer();

					if(producerClass != null)
					{
						// A fresh producer is built for every field, so no producer instance is
						// shared between fields or calls.
						ContextualPropertyProducer producer = getProducer(producerClass);

						@SuppressWarnings({"unchecked"}) Object producedValue = producer.produce(field.getName(), field.getType(), annotatonInfo, context);

						// Only a null result brings in the defaults. A default producer with no
						// defaultValue runs that producer. Having both throws an error. Having
						// neither leaves whatever the constructor set. A defaultValue alone is
						// converted below.
						if(producedValue != null)
						{
							field.set(result, producedValue);
						}
						else if((annotatonInfo.defaultProducer() != null && !annotatonInfo.defaultProducer()
						                                                                   .equals(EmptyDefaultProducer.class)) ||
						        annotatonInfo.defaultValue() == null || annotatonInfo.defaultValue().equals("<null>"))
						{
							if((annotatonInfo.defaultProducer() != null &&
							    !annotatonInfo.defaultProducer().equals(EmptyDefaultProducer.class)) &&
							   (annotatonInfo.defaultValue() == null || annotatonInfo.defaultValue().equals("<null>")))
							{
								// Handle default producer
								@SuppressWarnings("rawtypes") Class defaultProducerClass = annotatonInfo.defaultProducer();

								ContextualPropertyProducer defaultProducer = getProducer(defaultProducerClass);

								@SuppressWarnings({"unchecked"}) Object defaultResult = defaultProducer.produce(field.getName(), field.getType(), annotatonInfo, context);
								if(defaultResult != null)
									field.set(result, defaultResult);
							}
							else if((annotatonInfo.defaultProducer() != null &&
							         !annotatonInfo.defaultProducer().equals(EmptyDefaultProducer.class)) &&
							        (annotatonInfo.defaultValue() != null &&
							         !annotatonInfo.defaultValue().equals("<null>")))
							{
								// This is thrown inside the enclosing try, so callers see it
								// wrapped in the "Failed contextually setting field" exception.
								throw new RuntimeException("@" + ContextuallySet.class.getSimpleName() +
								                           " may not specify both defaultValue and " +
								                           "defaultProducer (" +
								                           type.getName() +
								                           "#" +
								                           field.getName() +
								                           ")");
							}
						}
						else
						{
							// For example, defaultValue "8080" on an int field becomes Integer
							// 8080, which Field.set unboxes into the primitive.
							@SuppressWarnings({"unchecked"}) Object convertedDefaultValue = convertTo(field.getType(), annotatonInfo.defaultValue());
							if(convertedDefaultValue != null)
								field.set(result, convertedDefaultValue);
						}
					}
				}
				catch(Exception e)
				{
					throw new RuntimeException("Failed contextually setting field '" +
					                           field.getName() +
					                           "': " +
					                           e.getMessage(),
					                           e);
				}
			}
		}

		if(logger.isLoggable(Level.FINER))
			logger.finer("Scanning fields of " + type.getName() + " for @" + ContextReference.class.getSimpleName());

		// This pass runs after every ContextuallySet field has been handled, so a field carrying
		// both annotations ends up holding the context.
		for(Field field : type.getFields())
		{
			if(field.isAnnotationPresent(ContextReference.class))
			{
				try
				{
					if(logger.isLoggable(Level.FINEST))
						logger.finest("Inject context object into field " + type.getName() + "#" + field.getName());

					field.set(result, context);
				}
				catch(Exception e)
				{
					throw new RuntimeException("Failed injecting context object into @" + ContextReference.class.getSimpleName() +
					                           " field '" +
					                           field.getName() +
					                           "' in class " +
					                           result.getClass().getName(),
					                           e);
				}
			}
		}

		return (result);
	}



	/**
	 * Turns defaultValue text into the field's type. Null and "<null>" yield null. String, enums,
	 * and the Double, Float, Integer, Boolean and Byte wrappers and their primitives are handled,
	 * and any other type throws. Malformed numbers throw NumberFormatException, which create
	 * wraps.
	 */
	private static <T> T convertTo(Class<T> type, String s)
	{
		if(s == null || "<null>".equals(s))
			return null;

		if(type.equals(String.class))
		{
			return ((T) s);
		}
		else if(type.equals(Double.class) || type.equals(Double.TYPE))
		{
			return ((T) new Double(s));
		}
		else if(type.equals(Float.class) || type.equals(Float.TYPE))
		{
			return ((T) new Float(s));
		}
		else if(type.equals(Integer.class) || type.equals(Integer.TYPE))
		{
			return ((T) new Integer(s));
		}
		else if(type.equals(Boolean.class) || type.equals(Boolean.TYPE))
		{
			// Only "true", in any letter case, gives true; any other text, such as "yes", gives
			// false.
			return ((T) new Boolean(s));
		}
		else if(type.equals(Byte.class) || type.equals(Byte.TYPE))
		{
			return ((T) new Byte(s));
		}
		else if(type.isEnum())
		{
			// Constants are matched by toString ignoring case, so "red" finds RED unless toString
			// is overridden.
			for(Object c : type.getEnumConstants())
			{
				// Find a enum constant who's name matches, ignoring case
				if(c.toString().equalsIgnoreCase(s))
					return ((T) c);
			}

			throw new RuntimeException("Unknown enum constant for " + type.getName() + ": " + s);
		}

		throw new RuntimeException("Unable to convert default value '" +
		                           s +
		                           "' to " +
		                           type.getName());
	}



	/**
	 * Instantiates the given producer class
	 * 
	 * @param producerClass
	 * @return
	 */
	private static ContextualPropertyProducer getProducer(@SuppressWarnings("rawtypes") Class producerClass)
	{
		ContextualPropertyProducer producer;

		try
		{
			// A class that lacks an accessible no-argument constructor, or does not implement
			// ContextualPropertyProducer, fails here and is reported with the class.
			producer = (ContextualPropertyProducer) producerClass.newInstance();
		}
		catch(Exception e)
		{
			throw new RuntimeException("Failed to obtain instance of producer: " +
			                           producerClass,
			                           e);
		}

		return (producer);
	}


}
