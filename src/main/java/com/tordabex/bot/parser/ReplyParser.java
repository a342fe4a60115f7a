/*
 * Parses an XML reply, read as GBK text, into a BotResult. parse walks the root's direct child
 * elements. An errors element goes to parseErrors, which fills the error code and message. A reply
 * element sets the text. A func element goes to parseFunc, which fills extra, source and messages.
 * All helpers write into the shared result field, which parse resets on every call, so one
 * instance should handle one parse at a time. An I/O, XML or configuration failure, an empty root,
 * or a reply with no child makes parse return null.
 */
package com.tordabex.bot.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.d.d.BotResult;

public class ReplyParser {
	/**
	 * Filled by parse and its helpers; after a failed parse it is set to null.
	 */
	BotResult result = null;

	/**
	 * xml解释服务的具体实现方法，接受返回的文字，输出解释之后的结果，将IOException
	 * ,SAXException,ParserConfigurationException捕捉并打印输出，有错误信息则返回null
	 * 
	 * @param input
	 *            : 接受的文字流
	 * @return 解释后的结果
	 */
	public BotResult parse(InputStream input) {
		result = new BotResult();
		boolean parsed = true;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Turns off loading of external entities; a parser that rejects these features
				// still goes on with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			// Because a Reader is passed, the bytes are decoded as GBK whatever encoding the XML
			// declaration names.
			InputStreamReader reader = new InputStreamReader(input, "gbk");
			Document doc = db.parse(new InputSource(reader));

			// Element names are matched case-insensitively; text nodes, comments and unknown
			// elements are skipped.
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			String name;
			if (nodes != null && nodes.getLength() > 0) {
				Node node = nodes.item(0);
				Node firstNode = nodes.item(0);
				while (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						name = node.getNodeName();
						if (name.compareToIgnoreCase("errors") == 0) {
							parseErrors(node);
						} else if (name.compareToIgnoreCase("reply") == 0) {
							// The reply text is the value of its first child with line feeds
							// removed and the ends trimmed; an empty reply element fails the whole
							// parse.
							if (node.getFirstChild() != null)
								result.text = cleanText(node.getFirstChild().getNodeValue());
							else
								parsed = false;
						} else if (name.compareToIgnoreCase("func") == 0) {
							parseFunc(node);
						}
					}
					if (node != firstNode.getLastChild())
						node = node.getNextSibling();
					else
						break;
				}
			} else {
				// a document without children counts as a failed parse
				parsed = false;
			}

		} catch (IOException e) {
			parsed = false;
			System.out.println("IOException " + e.toString());
		} catch (SAXException e) {
			parsed = false;
			System.out.println("SAXException " + e.toString());
		} catch (ParserConfigurationException e) {
			parsed = false;
			System.out.println("ParserConfigurationException " + e.toString());
		}

		// Drops partial results so callers see either a complete result or null.
		if (!parsed)
			result = null;

		return result;
	}

	private void parseErrors(Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {
			Node node2 = nodes.item(0);
			String tagName;
			String text;
			while (node2 != null) {
				if (node2.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node2.getNodeName();
					if (node2.getFirstChild() != null) {
						text = node2.getFirstChild().getNodeValue();
						if (tagName.compareToIgnoreCase("code") == 0) {
							result.errorCode = Integer.parseInt(text.trim());
							// A code of 0 stops reading at once, so a later description is
							// ignored; a code of 5 followed by a description of x sets both
							// fields.
							if (result.errorCode == 0)
								return;
						} else if (tagName.compareToIgnoreCase("description") == 0)
							result.errorMessage = cleanText(text);
					}
				}
				if (node2 != node.getLastChild())
					node2 = node2.getNextSibling();
				else
					return;
			}
		}
	}

	private void parseFunc(Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {
			Node node2 = nodes.item(0);
			String tagName;
			String value;
			while (node2 != null) {
				if (node2.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node2.getNodeName();
					if (node2.getFirstChild() != null) {
						value = node2.getFirstChild().getNodeValue();
						if (tagName.compareToIgnoreCase("action") == 0) {
							// Unlike the other fields, the action value is only trimmed, so inner
							// line feeds stay.
							result.extra = value.trim();
						} else if (tagName.compareToIgnoreCase("content") == 0) {
							result.source = cleanText(value);
						} else if (tagName.compareToIgnoreCase("item1") == 0) {
							// item1, item2 and item3 each append one message in document order.
							result.addMessage(cleanText(value));
						} else if (tagName.compareToIgnoreCase("item2") == 0) {
							result.addMessage(cleanText(value));
						} else if (tagName.compareToIgnoreCase("item3") == 0) {
							result.addMessage(cleanText(value));
						}
					}
				}
				if (node2 != node.getLastChild())
					node2 = node2.getNextSibling();
				else
					return;
			}
		}
	}

	private String cleanText(String src) {
		// Removes every line feed and then trims both ends, so " a\nb " becomes "ab".
		return src.replaceAll("\n", "").trim();
	}
}
