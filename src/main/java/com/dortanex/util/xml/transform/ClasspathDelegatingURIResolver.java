package com.dortanex.util.xml.transform;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * Uses a classloader to locate resources referenced by <code>classpath:</code> URI prefix.
 * These classpath references are searched using the context class loader on the currently running thread
 * at the time resolution is requested. If an alternative classloader has been provided during construction
 * of this resolver, it will be used instead to resolve classpath resources.
 * 
 * If a URI with another prefix is provided, resolution is delegated to the nested resolver.
 * 
 */
public class ClasspathDelegatingURIResolver implements URIResolver {

	public ClasspathDelegatingURIResolver(ClassLoader resourceLoader, URIResolver delegate) {
		this.resourceLoader = resourceLoader;
		this.delegate = delegate;
	}

	/**
	 * Called by the processor when it encounters
	 * an xml:include, i.e. in a stylesheet or
	 * during the parsing of a schema.
	 * @param href An href attribute, which may be relative or absolute.
	 * @return A Source object for the resolved URI.
	 * @throws javax.xml.transform.TransformerException
	 * if the resource is not found or the URI
	 * cannot be resolved.
	 */
	@Override
	public Source resolve(String href, String base)
			throws TransformerException {
		if ( href.startsWith(CLASSPATH_PREFIX) ) {
			String resourcePath = href.substring( CLASSPATH_PREFIX.length() );
			ClassLoader loader = resourceLoader != null ? resourceLoader : Thread.currentThread().getContextClassLoader();

			InputStream resource = loader.getResourceAsStream( resourcePath );
			if ( resource != null ) {
				return new StreamSource( resource, loader.getResource(resourcePath).toString() );
			}
			else {
				throw new TransformerException( "Resource not found: " + href, new FileNotFoundException( resourcePath ) );
			}
		}
		else if ( delegate != null ) {
			return delegate.resolve(href, base);
		}
		else {
			// No delegate available to handle non-classpath URIs
			throw new TransformerException( "Unable to resolve " + href + " (no delegate resolver provided)" );
		}
	}

	/**
	 * Create a ClasspathDelegatingURIResolver and install it in the given factory, using the thread context class loader.
	 * @param factory TransformerFactory instance to configure.
	 */
	public static void applyTo(TransformerFactory factory) {
		factory.setURIResolver( new ClasspathDelegatingURIResolver(null, factory.getURIResolver()) );
	}

	/**
	 * Create a ClasspathDelegatingURIResolver and install it in the given factory.
	 * @param factory TransformerFactory instance to configure.
	 * @param loader An alternative classloader to use in locating the resources.
	 */
	public static void applyTo(TransformerFactory factory, ClassLoader loader) {
		factory.setURIResolver( new ClasspathDelegatingURIResolver(loader, factory.getURIResolver()) );
	}

	private URIResolver delegate;

	private static final String CLASSPATH_PREFIX = "classpath:";

	private ClassLoader resourceLoader;
}
