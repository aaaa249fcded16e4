/*
 * Checks that the context from PolymorphicJAXBContextProducer lets subclass objects held in fields
 * of a base type survive a marshal and unmarshal round trip. After the round trip they must keep
 * their concrete type and their own fields.
 */
package com.dortanex.util.xml.bind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

public class PolymorphicJAXBContextProducerTest {

	/**
	 * No declared type in Zoo refers to Cat or Dog, so the producer has to find them from the
	 * object it is given.
	 */
	public static class Animal {
		public String name;
	}

	public static class Cat extends Animal {
		public int lives;
	}

	public static class Dog extends Animal {
		public String breed;
	}

	@XmlRootElement
	public static class Zoo {
		public Animal star;
		/**
		 * Initialised so the test can add to the list directly.
		 */
		public List<Animal> animals = new ArrayList<Animal>();
	}

	@Test
	public void subclassesInBaseTypedFieldsRoundTrip() throws Exception {
		Zoo zoo = new Zoo();
		Cat cat = new Cat();
		cat.lives = 9;
		zoo.star = cat;
		Dog dog = new Dog();
		dog.breed = "collie";
		zoo.animals.add(dog);

		// The context is derived from the zoo instance, which holds the concrete Cat and Dog.
		JAXBContext context = new PolymorphicJAXBContextProducer().getSuitableContextFor(zoo);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(zoo, xml);
		Zoo back = (Zoo) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

		// The XML serves as the failure message, so a wrong type shows what was written.
		assertTrue(back.star instanceof Cat, xml.toString());
		assertEquals(9, ((Cat) back.star).lives);
		assertTrue(back.animals.get(0) instanceof Dog, xml.toString());
		assertEquals("collie", ((Dog) back.animals.get(0)).breed);
	}
}
