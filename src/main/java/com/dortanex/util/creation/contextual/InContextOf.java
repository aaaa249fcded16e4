package com.dortanex.util.creation.contextual;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies that the annotated class may only be instantiated within the context of the specified classes.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface InContextOf
{
	// The default {Object.class} accepts any non-null context. An empty array makes creation fail.
	Class<?>[] value() default {Object.class};
}
