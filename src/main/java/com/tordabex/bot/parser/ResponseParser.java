/*
 * Parses an XML answer into an Answer, then converts that Answer into a BotResult. parse2 reads
 * the root's child elements case-insensitively. Type sets a number, Content sets text after
 * normalizeName, Call and Plugin go to parseCall and parsePlugin, and Record sets a flag. convert
 * picks the plugin or the call and maps its name through mapIntent to an intent and an optional
 * source. It then spreads the arguments over source and messages. On failure answer is set to null
 * and null is returned.
 */
package com.tordabex.bot.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.d.d.BotResult;

public class ResponseParser {
	/**
	 * Holds the Answer from the latest parse2 call, or null if it failed; parseCall and
	 * parsePlugin write into this shared field.
	 */
	public Answer answer = null;
	public HashMap<String, String> lookup = new HashMap<String, String>();

	public BotResult parse2(InputStream input) {
		answer = new Answer();
		BotResult converted = null;
		boolean parsed = true;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// parser does not support these features
			}
			DocumentBuilder db = factory.newDocumentBuilder();
			// Here the stream is passed as bytes, so the parser takes the encoding from the XML
			// declaration or its default.
			Document doc = db.parse(input);

			NodeList nodes = doc.getDocumentElement().getChildNodes();
			String name;
			if (nodes != null && nodes.getLength() > 0) {
				Node node = nodes.item(0);
				Node firstNode = nodes.item(0);
				while (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						name = node.getNodeName();
						if (name.compareToIgnoreCase("Type") == 0) {
							// An empty Type raises a SAXException so it ends in the same null
							// result as malformed XML; non-numeric text ends there too through the
							// NumberFormatException handler.
							if (node.getFirstChild() == null)
								throw new SAXException("Empty Type element");
							answer.type = Integer.parseInt(node.getFirstChild().getNodeValue());
						} else if (name.compareToIgnoreCase("Content") == 0) {
							// Content is optional; when it is absent or empty, the empty default
							// stays.
							if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
								answer.content = normalizeName(node.getFirstChild().getNodeValue());
						} else if (name.compareToIgnoreCase("Call") == 0) {
							parseCall(node);
						} else if (name.compareToIgnoreCase("Plugin") == 0) {
							parsePlugin(node);
						} else if (name.compareToIgnoreCase("Record") == 0) {
							// Record is a presence flag: any Record element sets it, whatever it
							// contains.
							answer.record = true;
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
		} catch (NumberFormatException e) {
			parsed = false;
			System.out.println("NumberFormatException " + e.toString());
		}

		if (!parsed)
			answer = null;
		else
			converted = convert(answer);

		return converted;
	}

	private BotResult convert(Answer ans) {
		int type = 0;
		BotResult botResult = new BotResult();
		botResult.resultCode = ans.type;
		botResult.text = ans.content;
		botResult.done = ans.record;
		// The literal NULL marks a result that has neither a plugin nor a call.
		botResult.extra = "NULL";

		// A named plugin takes precedence over a call; with type 0 only the result code, text and
		// done flag are filled.
		if (ans.plugin == null) {
			if (ans.call != null)
				type = 1;
		} else if (ans.plugin.getName() != null) {
			type = 2;
		} else if (ans.call != null) {
			type = 1;
		}

		if (type == 1) {
			ArrayList<String> intent = mapIntent(ans.call.getName());
			botResult.extra = intent.get(0);
			if (intent.size() > 1)
				botResult.source = intent.get(1);

			// The first argument becomes the source only when the intent gave none. For example,
			// "weather" with args x and y gives extra Weather, source x and message y. "map" with
			// the same args gets its source from the intent, so both x and y become messages.
			int cnt = ans.call.getArgs().size();
			for (int i = 0; i < cnt; ++i) {
				if (i == 0 && botResult.source == null)
					botResult.source = ans.call.getArgs().get(i);
				else
					botResult.addMessage(ans.call.getArgs().get(i));
			}
		} else if (type == 2) {
			ArrayList<String> intent = mapIntent(ans.plugin.getName());
			botResult.extra = intent.get(0);
			if (intent.size() > 1)
				botResult.source = intent.get(1);

			int cnt = ans.plugin.getArgs().size();
			for (int i = 0; i < cnt; ++i) {
				if (i == 0 && botResult.source == null)
					botResult.source = ans.plugin.getArgs().get(i);
				else
					botResult.addMessage(ans.plugin.getArgs().get(i));
			}
		}

		return botResult;
	}

	/**
	 * Matches case-insensitively against a fixed table. The first entry is the intent and the
	 * optional second is a fixed target used as the source. An unknown name is returned unchanged
	 * as the single entry, so the list always has at least one element for convert's get(0).
	 */
	private ArrayList<String> mapIntent(String src) {
		ArrayList<String> result = new ArrayList<String>();
		if (src.compareToIgnoreCase("weather") == 0) {
			result.add("Weather");
		} else if (src.compareToIgnoreCase("remind") == 0) {
			result.add("Schedule");
		} else if (src.compareToIgnoreCase("contacts") == 0) {
			result.add("Contacts");
		} else if (src.compareToIgnoreCase("phone") == 0) {
			result.add("PhoneCall");
		} else if (src.compareToIgnoreCase("map") == 0) {
			result.add("OpenProgram");
			result.add("地图");
		} else if (src.compareToIgnoreCase("browser") == 0) {
			result.add("OpenWeb");
		} else if (src.compareToIgnoreCase("volumnup") == 0) {
			result.add("Setting");
			result.add("volumnup");
		} else if (src.compareToIgnoreCase("volumndown") == 0) {
			result.add("Setting");
			result.add("volumndown");
		} else if (src.compareToIgnoreCase("wifion") == 0) {
			result.add("Enable");
			result.add("wifi");
		} else if (src.compareToIgnoreCase("wifioff") == 0) {
			result.add("Disable");
			result.add("wifi");
		} else if (src.compareToIgnoreCase("sendback") == 0) {
			result.add("sendback");
		} else if (src.compareToIgnoreCase("music") == 0){
			result.add("OpenProgram");
			result.add("音乐");
		} else if (src.compareToIgnoreCase("sms") == 0){
			result.add("SMS");
		} else {
			result.add(src);
		}
		return result;
	}

	private void parseCall(Node node) {
		answer.createCall();
		// Under DOM, getAttribute gives an empty string when the attribute is missing, so the name
		// is not null.
		answer.call.setName(((Element) node).getAttribute("name"));
		NodeList nodes = node.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {
			Node node2 = nodes.item(0);
			String tagName, tmpStr;
			while (node2 != null) {
				if (node2.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node2.getNodeName();
					if (node2.getFirstChild() != null) {
						tmpStr = node2.getFirstChild().getNodeValue();
						// Only Arg children with a text value are kept, in document order; other
						// children are ignored.
						if (tagName.compareToIgnoreCase("Arg") == 0 && tmpStr != null) {
							answer.call.addArg(tmpStr);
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
	/**
	 * Plain literal, case-sensitive replacements applied in order, so longer forms must come
	 * first. For example, "xiaoi" is replaced whole; if "xiao" ran first, a stray "i" would be
	 * left behind.
	 */
	private String normalizeName(String orig) {
		String res = orig.replace("xiaoi", "示例助手");
		res = res.replace("xiao i", "示例助手");
		res = res.replace("xiao  i", "示例助手");
		res = res.replace("xiao", "示例助手");
		res = res.replace("小i", "示例助手");
		res = res.replace("小 i", "示例助手");
		res = res.replace("小  i", "示例助手");
		res = res.replace("小艾", "示例助手");
		res = res.replace("小爱", "示例助手");
		res = res.replace("小哎", "示例助手");
		res = res.replace("小唉", "示例助手");
		return res;
	}

	private void parsePlugin(Node node) {
		answer.createPlugin();
		// The name and id come from attributes and are empty strings when those attributes are
		// missing.
		answer.plugin.setName(((Element) node).getAttribute("name"));
		answer.plugin.setId(((Element) node).getAttribute("id"));
		NodeList nodes = node.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {
			Node node2 = nodes.item(0);
			String tagName, tmpStr;
			while (node2 != null) {
				if (node2.getNodeType() == Node.ELEMENT_NODE) {
					tagName = node2.getNodeName();
					if (node2.getFirstChild() != null) {
						tmpStr = node2.getFirstChild().getNodeValue();
						// The argument list is created on the first Arg, so a plugin without Arg
						// children keeps a null list.
						if (tagName.compareToIgnoreCase("Arg") == 0) {
							answer.plugin.addArg(tmpStr);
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
}
