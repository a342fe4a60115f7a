/*
 * Holds the top-level tokens of an XML file in a b_2 with no name, reusing its child parsing and
 * writing. The root is the first element among those tokens. write sends the same tokens back
 * through KXmlSerializer, and no tag is written for the holder itself.
 */
package org.a.b;

import java.io.IOException;

import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML document in the shape of kXML's kdom Document: the root element with the comments and
 * other tokens around it.
 */
public class Document {
	private final b_2 content = new b_2();

	/** Reads the whole document from a parser at its start. */
	public void parse(DhXmlPullParser parser) throws IOException, XmlPullParserException {
		// Steps off the start-of-document event to the first real token.
		parser.nextToken();
		content.parseChildren(parser);
		// parseChildren also stops on an end tag, and at this level an end tag has no matching
		// start.
		if (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("end tag without start tag");
		}
	}

	/** Whether the document holds a root element. */
	public boolean hasRootElement() {
		return root() != null;
	}

	public b_2 getRootElement() {
		b_2 root = root();
		if (root == null) {
			throw new RuntimeException("Document has no root element");
		}
		return root;
	}

	private b_2 root() {
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getType(i) == XmlPullParser.START_TAG) {
				return (b_2) content.getChild(i);
			}
		}
		return null;
	}

	/** Writes the whole document, then flushes. */
	public void write(org.a.a.KXmlSerializer serializer) throws IOException {
		serializer.startDocument();
		content.writeChildren(serializer);
		serializer.endDocument();
	}
}
