/*
 * Checks DhXmlParser together with org.a.b.Document. The parse helper feeds a string to a fresh
 * parser and lets Document.parse build the tree, and most tests then read names, attributes and
 * typed children back from getRootElement. Malformed input must end in XmlPullParserException, and
 * an empty string must give a Document without a root. The last test writes a changed tree through
 * KXmlSerializer and parses the output again to show that nothing is lost.
 */
package org.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlparser.impl.DhXmlParser;
import org.xmlpull.v1.DhXmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The parser and the element tree, read and written the way XmlHelper joins them. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
	/**
	 * Each call builds its own parser, so no state carries between tests. A StringReader needs no
	 * encoding, unlike the byte stream in the control.xml test.
	 */
	private static org.a.b.Document parse(String xml) throws Exception {
		DhXmlPullParser parser = new DhXmlParser();
		parser.setInput(new StringReader(xml));
		org.a.b.Document document = new org.a.b.Document();
		document.parse(parser);
		return document;
	}

	@Test
	public void nestedElementsKeepTheirTextCdataAndAttributes() throws Exception {
		org.a.b.b_2 root = parse("<?xml version=\"1.0\"?><msc id=\"p\"><head><title>T &amp; U</title></head>"
				+ "<body><script><![CDATA[a<b]]></script></body></msc>").getRootElement();
		assertEquals("msc", root.getName());
		assertEquals("p", root.getAttributeValue("id"));
		org.a.b.b_2 title = root.getElement("head").getElement("title");
		// The text child carries 4, XmlPull's TEXT code, and &amp; comes back decoded as &.
		assertEquals(4, title.getType(0));
		assertEquals("T & U", title.getChild(0));
		org.a.b.b_2 script = root.getElement("body").getElement("script");
		// The CDATA child keeps its own code, 5 (CDSECT), and its < stays as text instead of being
		// read as markup.
		assertEquals(5, script.getType(0));
		assertEquals("a<b", script.getChild(0));
		// A missing child name yields null rather than an exception.
		assertNull(root.getElement("foot"));
	}

	@Test
	public void emptyElementsAndEmptyDocuments() throws Exception {
		org.a.b.Document doc = parse("<msc><a/><b></b></msc>");
		assertTrue(doc.hasRootElement());
		// The self-closing <a/> and the empty pair <b></b> both count as children of the root, and
		// neither has children of its own.
		assertEquals(2, doc.getRootElement().getChildCount());
		assertEquals(0, doc.getRootElement().getElement("a").getChildCount());
		assertEquals(0, doc.getRootElement().getElement("b").getChildCount());
		// Empty input is not an error at parse time; the missing root shows only through
		// hasRootElement and getRootElement.
		org.a.b.Document empty = parse("");
		assertFalse(empty.hasRootElement());
		try {
			empty.getRootElement();
			// fail throws AssertionError, which is an Error, so the RuntimeException catch below
			// cannot swallow it.
			fail("an empty document has no root");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void malformedInputIsRefused() throws Exception {
		// In order: an unclosed inner tag, an unclosed root, a stray end tag after the root, and
		// an unquoted attribute value.
		for (String xml : new String[] { "<msc><a></msc>", "<msc>", "<msc></msc></b>", "<msc a=1/>" }) {
			try {
				parse(xml);
				// Only XmlPullParserException is caught, so any other exception, or the
				// AssertionError from fail, fails the test.
				fail("parsed " + xml);
			} catch (XmlPullParserException expected) {
			}
		}
	}

	/** control.xml is read with the bare parser: an absent attribute takes the default, a present one (even empty) does not. */
	@Test
	public void attributeDefaultsAsControlXmlReadsThem() throws Exception {
		DhXmlPullParser parser = new DhXmlParser();
		parser.setInput(new ByteArrayInputStream(
				"<msc version=\"3.5\"><picviewKeyStep step=\"\"/><string name=\"AutoRunApplication\"> app1 </string></msc>"
						.getBytes("UTF-8")), "UTF-8");
		String version = null, platform = null, step = null, softkey = null, boot = null;
		// Walks every event until 1, XmlPull's END_DOCUMENT, and acts only on 2, a start tag.
		for (int type = parser.getEventType(); type != 1; type = parser.next()) {
			if (type == 2 && "msc".equals(parser.getName())) {
				// version is present, so 3.5 wins over the default; platform and primary are
				// absent, so they give "" and "left".
				version = parser.getAttributeValue2("version", "3.1");
				platform = parser.getAttributeValue2("platform", "");
				softkey = parser.getAttributeValue2("primary", "left");
			} else if (type == 2 && "picviewKeyStep".equals(parser.getName())) {
				// step="" is present, so the result is "" and not the default "80".
				step = parser.getAttributeValue2("step", "80");
			} else if (type == 2 && "string".equals(parser.getName())) {
				// Text is taken only when it is the very next event after <string>. Its spaces are
				// trimmed, so " app1 " becomes app1.
				if (parser.next() == 4) {
					boot = parser.getText().trim();
				}
			}
		}
		assertEquals("3.5", version);
		assertEquals("", platform);
		assertEquals("left", softkey);
		assertEquals("", step);
		assertEquals("app1", boot);
	}

	/** What XmlHelper.toBytes/saveXml write reads back the same (the upload list is kept this way). */
	@Test
	public void writtenTreeReadsBack() throws Exception {
		org.a.b.b_2 root = parse("<msc><file state=\"0\">x &lt; y</file><![CDATA[<raw>]]></msc>").getRootElement();
		// This replaces the parsed value 0, so the reparsed tree must show 1.
		root.getElement("file").setAttribute("state", "1");
		org.a.b.b_2 added = new org.a.b.b_2();
		added.setName("file");
		added.addChild(4, "z");
		// The new node comes after the parsed file and CDATA children, which the getChild(2) check
		// at the end expects.
		root.addChild(2, added);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(new OutputStreamWriter(bos, "utf-8"));
		root.write(serializer);
		// Without the flush, the encoded text can still sit in the OutputStreamWriter's buffer,
		// and bos would read back short or empty.
		serializer.flush();
		org.a.b.b_2 again = parse(bos.toString("utf-8")).getRootElement();
		assertEquals(3, again.getChildCount());
		assertEquals("1", again.getElement("file").getAttributeValue("state"));
		// The first parse decodes &lt; to <, so the serializer has to escape it again for the
		// second parse to succeed.
		assertEquals("x < y", again.getElement("file").getChild(0));
		// The CDATA child must come back as CDATA (code 5), not as escaped text.
		assertEquals(5, again.getType(1));
		assertEquals("z", ((org.a.b.b_2) again.getChild(2)).getChild(0));
	}
}
