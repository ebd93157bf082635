/*
 * Stand-in for the Android host's SAX parser factory, used when the app runs under Robolectric on
 * the JVM. Android's factory is namespace-aware, so androidsvg reads the element names of an SVG
 * map; the JVM's default one is not, and the map would read as an empty document. Named in
 * src/test/resources/META-INF/services/javax.xml.parsers.SAXParserFactory, it hands on to the
 * JVM's own factory with namespaces on.
 */
package com.yh.infogo.stub;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceSaxFactory extends SAXParserFactory {
	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public NamespaceSaxFactory() {
		jvm.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}
