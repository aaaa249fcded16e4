package com.dortanex.util.creation.contextual;

import com.dortanex.util.creation.contextual.producer.ContextualPropertyProducer;
import com.dortanex.util.creation.contextual.producer.EmptyDefaultProducer;
import com.dortanex.util.creation.contextual.producer.TransferPropertiesProducer;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This Annotation should be applied to fields inside the {@link Object}s you are wanting created in context.
 * 
 * <p>
 * To provide values for the fields, {@link ContextualPropertyProducer}s are used. Producers obtain the fields
 * value from the source and inject it.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ContextuallySet
{

	/**
	 * The producer used to provide the value for this field
	 *
	 * The producers handle property/variable/field initialisers
	 *
	 *
	 * @return
	 */
	Class<? extends ContextualPropertyProducer> producer() default TransferPropertiesProducer.class;

	/**
	 * The default producer to be used if {@link ContextuallySet#producer() producer} does not return a value
	 * @return
	 * 
	 * @see ContextuallySet#producer()
	 * @see ContextuallySet#defaultValue()
	 */
	Class<? extends ContextualPropertyProducer> defaultProducer() default EmptyDefaultProducer.class;

	/**
	 * A plain representation of the default value.
	 *  
	 * @return
	 *
	 * @see ContextuallySet#producer()
	 * @see ContextuallySet#defaultProducer()
	 */
	String defaultValue() default "<null>";

	/**
	* Only looked at when specifying {@link TransferPropertiesProducer} in {@link ContextuallySet#producer()} or {@link ContextuallySet#defaultProducer()}
	* 
	* When specified, {@link TransferPropertiesProducer} will look for a matching {@link Annotation} (as opposed to the name of the field being set)
	* on a public field in the context object and use its value.
	* 
	* For example.
	* 
	* <code>
	*  @ContextuallySet(producer=TransferPropertiesProducer.class)
	*  @FromParent
	* 	public String animal;
	* </code>
	* 
	* And in the context object:
	* <code>
	* 	@FromParent
	* 	public String cat = "meow";
	* </code>
	* 
	* Will result in the animal field being set with the value "meow"
	*
	* @return
	*/
	Class<? extends Annotation> sourceAnnotation() default ContextuallySet.class;
}
