/*
 * Exercises Contextually.create, which builds an instance of a class and fills its annotated
 * fields from the context objects it is given. A field can be copied from a context field with the
 * same name or with a source annotation, made by a producer class, parsed from a default string,
 * or set to the context object itself. The nested types are fixtures. The second test covers
 * failures: a context type that InContextOf does not list, an empty InContextOf list, and a field
 * that declares both a default value and a default producer.
 */
package com.dortanex.util.creation.contextual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortanex.util.creation.contextual.producer.CollectionInitialiser;
import com.dortanex.util.creation.contextual.producer.TimeStampProducer;
import com.dortanex.util.creation.contextual.producer.UUIDProducer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

public class ContextuallyTest
{

	/**
	 * Runtime retention lets reflection see the marker on Parent.cat when Child.animal looks for
	 * its source.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FromParent
	{
	}

	public enum Colour { RED, GREEN }

	public static class Parent
	{
		public String name = "parent";
		@FromParent
		public String cat = "meow";
	}

	public static class Child
	{
		/**
		 * With no options the value comes from the context field of the same name, so name
		 * receives "parent".
		 */
		@ContextuallySet
		public String name;
		/**
		 * The field names differ here, so the source is the Parent field marked with FromParent.
		 */
		@ContextuallySet(sourceAnnotation = FromParent.class)
		public String animal;
		@ContextuallySet(producer = UUIDProducer.class)
		public String id;
		@ContextuallySet(producer = TimeStampProducer.class)
		public Date created;
		@ContextuallySet(producer = CollectionInitialiser.class)
		public List<String> tags;
		/**
		 * The default string is converted to the field type: "42" becomes the int 42, and below,
		 * "green" becomes GREEN even though the case differs.
		 */
		@ContextuallySet(defaultValue = "42")
		public int answer;
		@ContextuallySet(defaultValue = "green")
		public Colour colour;
		/**
		 * A producer used for a default value on a UUID field; the test only checks that the field
		 * is not null.
		 */
		@ContextuallySet(defaultProducer = UUIDProducer.class)
		public UUID fallback;
		/**
		 * Receives the context object itself, which the test checks by identity.
		 */
		@ContextReference
		public Parent parent;
	}

	@InContextOf(Parent.class)
	public static class ParentOnly
	{
	}

	/**
	 * An empty list permits no context type, so even a Parent is rejected.
	 */
	@InContextOf({})
	public static class NoContext
	{
	}

	public static class BothDefaults
	{
		/**
		 * Declaring both kinds of default is expected to make creation fail.
		 */
		@ContextuallySet(defaultValue = "x", defaultProducer = UUIDProducer.class)
		public String value;
	}

	@Test
	public void createsInContext()
	{
		Parent parent = new Parent();
		// Read before creation so the produced timestamp can be bounded from below.
		long before = System.currentTimeMillis();
		Child child = Contextually.create(Child.class, parent);

		assertEquals("parent", child.name);
		assertEquals("meow", child.animal);
		// UUID.fromString throws on malformed text, so this checks that the produced id is in UUID
		// text form.
		assertNotNull(UUID.fromString(child.id));
		assertTrue(child.created.getTime() >= before);
		assertTrue(child.tags.isEmpty());
		assertEquals(42, child.answer);
		assertEquals(Colour.GREEN, child.colour);
		assertNotNull(child.fallback);
		assertSame(parent, child.parent);
	}

	@Test
	public void rejectsBadContextsAndDefaults()
	{
		assertNotNull(Contextually.create(ParentOnly.class, new Parent()));
		// A String is not among the types that InContextOf permits for ParentOnly.
		assertThrows(RuntimeException.class, () -> Contextually.create(ParentOnly.class, "a string"));
		assertThrows(RuntimeException.class, () -> Contextually.create(NoContext.class, new Parent()));
		// Created with no context at all; the only field of BothDefaults declares both defaults.
		assertThrows(RuntimeException.class, () -> Contextually.create(BothDefaults.class));
	}
}
