/*
 * Checks that ClasspathDelegatingURIResolver, once installed on a TransformerFactory, lets a
 * stylesheet include another stylesheet found on the classpath. It also checks that a
 * TransformerException is raised for a classpath resource that does not exist and for a file: URI.
 */
package com.dortanex.util.xml.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

public class ClasspathDelegatingURIResolverTest {

	@Test
	public void includesClasspathStylesheet() throws Exception {
		TransformerFactory factory = TransformerFactory.newInstance();
		ClasspathDelegatingURIResolver.applyTo(factory);
		// Read from a stream with no system id, so the include in main.xsl has to be resolved
		// through the installed resolver.
		StreamSource xsl = new StreamSource(getClass().getResourceAsStream("main.xsl"));
		StringWriter out = new StringWriter();
		factory.newTransformer(xsl).transform(new StreamSource(new StringReader("<a/>")), new StreamResult(out));
		// The output is exactly the text written by the included stylesheet.
		assertEquals("hello from the included stylesheet", out.toString());
	}

	@Test
	public void unresolvableUris() {
		ClasspathDelegatingURIResolver resolver = new ClasspathDelegatingURIResolver(getClass().getClassLoader(), null);
		assertThrows(TransformerException.class, () -> resolver.resolve("classpath:com/dortanex/util/xml/transform/missing.xsl", null));
		// A file: URI is rejected as well, not only missing classpath resources.
		assertThrows(TransformerException.class, () -> resolver.resolve("file:included.xsl", null));
	}
}
