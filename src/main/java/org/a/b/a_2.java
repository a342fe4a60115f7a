package org.a.b;

import java.io.IOException;

import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML document in the shape of kXML's kdom Document: the root element with the comments and
 * other tokens around it.
 */
public class a_2 {
	private final b_2 content = new b_2();

	/** parse: reads the whole document from a parser at its start. */
	public void a(DhXmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextToken();
		content.parseChildren(parser);
		if (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			throw new XmlPullParserException("end tag without start tag");
		}
	}

	/** Whether the document holds a root element. */
	public boolean a() {
		return root() != null;
	}

	/** getRootElement */
	public b_2 b() {
		b_2 root = root();
		if (root == null) {
			throw new RuntimeException("Document has no root element");
		}
		return root;
	}

	private b_2 root() {
		for (int i = 0; i < content.f(); i++) {
			if (content.i(i) == XmlPullParser.START_TAG) {
				return (b_2) content.g(i);
			}
		}
		return null;
	}

	/** write: the whole document, then flushes. */
	public void a(org.a.a.b_2 serializer) throws IOException {
		serializer.startDocument();
		content.writeChildren(serializer);
		serializer.endDocument();
	}
}
