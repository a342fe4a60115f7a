/*
 * Declares the reading calls that Document and b_2 make and that DhXmlParser implements, so the
 * tree code does not depend on the platform parser. Callers step with next or nextToken and read
 * the current event's name, text and attributes.
 */
package org.xmlpull.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The pull parser the app reads its XML with: XmlPullParser's event ids (1 end of document, 2 start
 * tag, 3 end tag, 4 text), with attributes looked up by name alone.
 */
public interface DhXmlPullParser {
	void setInput(Reader reader) throws XmlPullParserException;

	void setInput(InputStream in, String encoding) throws XmlPullParserException;

	int getEventType() throws XmlPullParserException;

	int next() throws XmlPullParserException, IOException;

	/** Like next(), but also reports comments, CDATA sections and the other markup tokens. */
	int nextToken() throws XmlPullParserException, IOException;

	String getName();

	/**
	 * Returns null for a start or end tag, and the token's content for text, comments and the
	 * other tokens.
	 */
	String getText();

	int getAttributeCount();

	String getAttributeName(int index);

	String getAttributeValue(int index);

	/** The value of the named attribute of the current start tag, or null when it has none. */
	String getAttributeValue(String name);

	/** As getAttributeValue(name), but defaultValue when the attribute is absent. */
	String getAttributeValue2(String name, String defaultValue);
}
