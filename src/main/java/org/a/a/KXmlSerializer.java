/*
 * Adapts the platform XmlSerializer to the calls Document and b_2 make when writing. setOutput
 * must come before startDocument, then tags, attributes and typed tokens follow in document order,
 * and endDocument finishes. Every name goes out with a null namespace, so prefixed names are
 * written as they stand.
 */
package org.a.a;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the kdom-shaped tree (org.a.b) as XML text through the platform's XmlSerializer
 * (android.util.Xml).
 */
public class KXmlSerializer {
	private final XmlSerializer out = Xml.newSerializer();

	public void setOutput(Writer writer) throws IOException {
		out.setOutput(writer);
	}

	public void setOutput(OutputStream os, String encoding) throws IOException {
		out.setOutput(os, encoding);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void startDocument() throws IOException {
		out.startDocument(null, null);
	}

	/** Ends the document and flushes. */
	public void endDocument() throws IOException {
		out.endDocument();
	}

	public void startTag(String name) throws IOException {
		out.startTag(null, name);
	}

	public void attribute(String name, String value) throws IOException {
		out.attribute(null, name, value);
	}

	public void endTag(String name) throws IOException {
		out.endTag(null, name);
	}

	/** A child that is no element, written as its kind of token (text, CDATA, comment...). */
	public void token(int type, String text) throws IOException {
		// The type codes are the XmlPullParser token ids that b_2 stores. Text, and any id not
		// listed here, are written with text(), which escapes markup characters.
		switch (type) {
		case XmlPullParser.CDSECT:
			out.cdsect(text);
			break;
		case XmlPullParser.COMMENT:
			out.comment(text);
			break;
		case XmlPullParser.PROCESSING_INSTRUCTION:
			out.processingInstruction(text);
			break;
		case XmlPullParser.DOCDECL:
			out.docdecl(text);
			break;
		case XmlPullParser.IGNORABLE_WHITESPACE:
			out.ignorableWhitespace(text);
			break;
		default:
			out.text(text);
		}
	}
}
