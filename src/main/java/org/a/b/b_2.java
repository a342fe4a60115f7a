/*
 * Builds and writes an element tree. parse reads a start tag's name and attributes, then
 * parseChildren adds each token until the matching end tag, recursing into child elements. write
 * sends the tree back out. Children and their types sit in two parallel lists that addChild and
 * removeChild always change together. setAttribute fills the namespace slot of new entries with an
 * empty string.
 */
package org.a.b;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML element in the shape of kXML's kdom Element: a name, attribute entries
 * {namespace, name, value} and typed children (2 element, 4 text, 5 CDATA, 9 comment, ...; the
 * XmlPullParser token ids) that are b_2 elements or Strings.
 */
public class b_2 {
	private String name;
	private final ArrayList<String[]> attributes = new ArrayList<String[]>();
	private final ArrayList<Object> children = new ArrayList<Object>();
	private final ArrayList<Integer> types = new ArrayList<Integer>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The attribute entries themselves, so removing one from the list removes the attribute. */
	public ArrayList<String[]> getAttributes() {
		return attributes;
	}

	/** The attribute entry of that name, or null. */
	public String[] getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			String[] kv = attributes.get(i);
			// Matches on the name slot alone and ignores the namespace slot.
			if (kv[1].equals(name)) {
				return kv;
			}
		}
		return null;
	}

	/** The value of the named attribute, or null when it has none. */
	public String getAttributeValue(String name) {
		String[] kv = getAttribute(name);
		return kv == null ? null : kv[2];
	}

	/** A null value removes the attribute. */
	public void setAttribute(String name, String value) {
		String[] kv = getAttribute(name);
		if (value == null) {
			attributes.remove(kv);
		} else if (kv != null) {
			// The entry is changed in place, so an array already handed out by getAttribute sees
			// the new value.
			kv[2] = value;
		} else {
			attributes.add(new String[] { "", name, value });
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Object getChild(int index) {
		return children.get(index);
	}

	/** The type of a child. */
	public int getType(int index) {
		return types.get(index);
	}

	public void removeChild(int index) {
		children.remove(index);
		types.remove(index);
	}

	/** Adds a child at the end. */
	public void addChild(int type, Object child) {
		children.add(child);
		types.add(type);
	}

	/** The first child element with that name, or null. */
	public b_2 getElement(String name) {
		for (int i = 0; i < children.size(); i++) {
			// types is checked first so that text children are never cast to b_2.
			if (types.get(i) == XmlPullParser.START_TAG && name.equals(((b_2) children.get(i)).name)) {
				return (b_2) children.get(i);
			}
		}
		return null;
	}

	/** Reads this element from the parser standing on its start tag, up to past its end tag. */
	void parse(DhXmlPullParser parser) throws IOException, XmlPullParserException {
		name = parser.getName();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			// Attributes go through setAttribute, so a repeated name keeps one entry holding the
			// last value.
			setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		parser.nextToken();
		// parseChildren returns on this element's end tag or at the end of the document, and only
		// the end tag is valid here.
		parseChildren(parser);
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			throw new XmlPullParserException("document ends inside <" + name + ">");
		}
		// Steps past the end tag so the caller's loop continues with the next sibling.
		parser.nextToken();
	}

	/** Adds the tokens up to the next end tag or the end of the document; text split by entities is joined. */
	void parseChildren(DhXmlPullParser parser) throws IOException, XmlPullParserException {
		int type = parser.getEventType();
		while (type != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				b_2 child = new b_2();
				addChild(type, child);
				// child.parse consumes everything through the child's end tag, which is why this
				// branch makes no nextToken call.
				child.parse(parser);
			} else {
				String text = parser.getText();
				int last = children.size() - 1;
				if (type == XmlPullParser.ENTITY_REF) {
					// Relabelling the reference as TEXT is what lets the check below join it. For
					// example, a&amp;b arrives as a, & and b and ends as the single child a&b.
					type = XmlPullParser.TEXT;
				}
				// Only a text child directly before is joined, so a CDATA section or comment in
				// between keeps the parts apart. Tokens whose text is null add no child.
				if (text != null && type == XmlPullParser.TEXT && last >= 0 && types.get(last) == type) {
					children.set(last, children.get(last) + text);
				} else if (text != null) {
					addChild(type, text);
				}
				parser.nextToken();
			}
			type = parser.getEventType();
		}
	}

	public void write(org.a.a.KXmlSerializer serializer) throws IOException {
		serializer.startTag(name);
		for (int i = 0; i < attributes.size(); i++) {
			serializer.attribute(attributes.get(i)[1], attributes.get(i)[2]);
		}
		writeChildren(serializer);
		serializer.endTag(name);
	}

	void writeChildren(org.a.a.KXmlSerializer serializer) throws IOException {
		for (int i = 0; i < children.size(); i++) {
			if (types.get(i) == XmlPullParser.START_TAG) {
				((b_2) children.get(i)).write(serializer);
			} else {
				serializer.token(types.get(i), String.valueOf(children.get(i)));
			}
		}
	}
}
