/*
 * Implements DhXmlPullParser by forwarding to one platform XmlPullParser made at construction. The
 * constructor turns namespace processing off before any input is set, as that feature requires. As
 * a result, names come back with their prefixes and attribute lookups go by the full written name.
 */
package org.xmlparser.impl;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DhXmlPullParser over the platform's XmlPullParser (android.util.Xml).
 */
public class DhXmlParser implements DhXmlPullParser {
	private final XmlPullParser parser = Xml.newPullParser();

	public DhXmlParser() {
		try {
			// prefixed names are read as they stand, as kXML's parser does by default
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		} catch (XmlPullParserException e) {
			// If the parser refuses the setting, construction fails with an unchecked error.
			throw new IllegalStateException(e);
		}
	}

	public void setInput(Reader reader) throws XmlPullParserException {
		parser.setInput(reader);
	}

	public void setInput(InputStream in, String encoding) throws XmlPullParserException {
		parser.setInput(in, encoding);
	}

	public int getEventType() throws XmlPullParserException {
		return parser.getEventType();
	}

	public int next() throws XmlPullParserException, IOException {
		return parser.next();
	}

	public int nextToken() throws XmlPullParserException, IOException {
		return parser.nextToken();
	}

	public String getName() {
		return parser.getName();
	}

	public String getText() {
		return parser.getText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	public String getAttributeValue(String name) {
		// With namespaces off, attributes carry no namespace, so the null namespace matches each
		// attribute by its written name, prefix included.
		return parser.getAttributeValue(null, name);
	}

	public String getAttributeValue2(String name, String defaultValue) {
		// Only an absent attribute, which the parser reports as null, gives defaultValue.
		String value = getAttributeValue(name);
		return value == null ? defaultValue : value;
	}
}
