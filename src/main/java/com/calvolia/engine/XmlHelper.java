/*
 * Wraps trees of org.a.b.b_2 nodes and org.a.b.Document objects in static helpers that take and
 * return plain Object. parseXml and loadXml read a stream as UTF-8 through DhXmlParser and close
 * it in a finally block. The get, set, append and remove helpers cast or type-check the passed
 * Object as b_2 and work on its attributes and children. toBytes, saveXml and toXmlString turn a
 * tree back into output. Each child carries an int type code, and the code here handles 2, 4 and
 * 5. Several differently named methods only forward to one shared helper.
 */
package com.calvolia.engine;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.app.AppManager;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.security.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.DhXmlPullParser;

public class XmlHelper {
	/**
	 * If StringUtil.isEmpty judges getAttr's result empty, defaultValue is returned in its place;
	 * a non-b_2 element makes getAttr give "", so it also falls back here.
	 */
	public static String getAttrOr(Object element, String attrName,
			String defaultValue) {
		String value = getAttr(element, attrName);
		if (StringUtil.isEmpty(value)) {
			value = defaultValue;
		}
		return value;
	}

	public static String getAttribute(Object element, String attrName, String defaultValue) {
		return getAttrOr(element, attrName, defaultValue);
	}

	public static String getAttributeDefault(Object element, String attrName, String defaultValue) {
		return getAttrOr(element, attrName, defaultValue);
	}

	public static String getAttributeOrDefault(Object element, String attrName, String defaultValue) {
		return getAttrOr(element, attrName, defaultValue);
	}

	/**
	 * The default is turned into text so it goes through the same empty check as any attribute
	 * value, and the text is then parsed by StringUtil.toIntOr with 0 as its own fallback; a
	 * missing attribute with default 5 goes through as "5".
	 */
	public static int getAttrInt(Object element, String attrName,
			int defaultValue) {
		String value = getAttrOr(element, attrName, String.valueOf(defaultValue));
		return StringUtil.toIntOr(value, 0);
	}

	/**
	 * Returns null only for a null element; a non-b_2 object is logged and gives "", and a found
	 * value is trimmed, so " 12 " reads as "12".
	 */
	public static String getAttr(Object element, String attrName) {
		if (element == null) {
			return null;
		}
		String attrValue = "";
		if (element instanceof org.a.b.b_2) {
			attrValue = ((org.a.b.b_2) element).getAttributeValue(attrName);
			if (!StringUtil.isEmpty(attrValue)) {
				attrValue = attrValue.trim();
			}
		} else {
			Logger2.logMsc("Element cast Error");
		}
		return attrValue;

	}

	public static String getAttribute(Object element, String attrName) {
		return getAttr(element, attrName);
	}

	/**
	 * Concatenates string children and, recursively, the text of nested elements in document
	 * order; other child kinds are skipped. A text child is its own text.
	 */
	public static String getText(Object element) {
		if (element == null || element instanceof String) {
			return (String) element;
		}
		org.a.b.b_2 xe = (org.a.b.b_2) element;
		StringBuffer sb = new StringBuffer();
		int num = xe.getChildCount();
		for (int i = 0; i < num; i++) {
			Object node = xe.getChild(i);
			if (node instanceof org.a.b.b_2) {
				sb.append(getText(node));
			} else if (node instanceof String) {
				sb.append((String) node);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces every child with one child holding value. Removal runs from the last index down so
	 * the remaining indexes stay valid, and the type of the last child removed, at index 0, is
	 * reused for the new child. With no children the type stays 4, so a first child of type 5,
	 * which appendElement writes as CDATA, stays type 5.
	 */
	public static void setText(Object element, String value){
		if (element instanceof org.a.b.b_2) {
			org.a.b.b_2 xe = (org.a.b.b_2) element;
			int num = xe.getChildCount();
			int type = 4; 
			for (int i = num - 1; i >= 0; i--) {
				type = getChildType(xe, i);
				xe.removeChild(i);
			}
			
			xe.addChild(type, value);
		}else if (element instanceof String){
			System.out.println("wei shi xian text.textCotent = 'value';");
		}
	}

	public static String getName(Object element) {
		if (element instanceof org.a.b.b_2) {
			return ((org.a.b.b_2) element).getName();
		}
		return null;
	}

	public static org.a.b.b_2 getChild(Object element, String attrName) {
		if (element == null)
			return null;
		return ((org.a.b.b_2) element).getElement(attrName);
	}

	public static Object getChild(Object element, int i) {
		return getChildAt(element, i);
	}

	public static int getChildCount(Object element) {
		if (element == null)
			return 0;
		return ((org.a.b.b_2) element).getChildCount();
	}

	public static Object getChildAt(Object element, int i) {
		if (element == null)
			return null;
		return ((org.a.b.b_2) element).getChild(i);
	}

	public static int getChildType(Object element, int i) {
		if (element == null)
			return -1;
		return ((org.a.b.b_2) element).getType(i);
	}

	public static boolean isElement(Object element) {
		return element instanceof org.a.b.b_2;
	}

	public static Object createElement(Object document, String name) {
		org.a.b.b_2 xe = new org.a.b.b_2();
		xe.setName(name);
		return xe;
	}

	/**
	 * A null child is ignored; num goes into addChild's first argument, the same slot that setText
	 * and append fill with a type code.
	 */
	public static void setChildAt(Object element, Object child, int num) {
		if (child != null) {
			((org.a.b.b_2) element).addChild(num, child);
		}
	}

	/** Adds child at the end with the given child type (2 element, 4 text). */
	public static void append(Object element, Object child, int type) {
		setChildAt(element, child, type);
	}

	public static void removeChildAt(Object element, int index) {
		if (element instanceof org.a.b.b_2) {
			((org.a.b.b_2) element).removeChild(index);
		}
	}

	/**
	 * Only the first child that equals child is removed, and the loop stops there because a
	 * removal shifts every later index down by one.
	 */
	public static void removeChild(Object element, Object child) {
		if (!(element instanceof org.a.b.b_2) || child == null) {
			return;
		}
		int num = getChildCount(element);
		for (int i = 0; i < num; i++) {
			if (child.equals(getChildAt(element, i))) {
				removeChildAt(element, i);
				break;
			}
		}
	}

	public static void setAttr(Object element, String name, String value) {
		if (element instanceof org.a.b.b_2) {
			((org.a.b.b_2) element).setAttribute(name, value);
		}
	}

	public static void setAttribute(Object element, String name, String value) {
		setAttr(element, name, value);
	}

	/**
	 * Returns the root node rather than the Document, or null after printing any error; the stream
	 * is closed in the finally block, so callers cannot reuse it.
	 */
	public static Object parseXml(InputStream data) {
		Object doc = null;
		try {
			InputStreamReader isr = new InputStreamReader(data,
					"UTF-8");
			DhXmlPullParser parser = new org.xmlparser.impl.DhXmlParser();
			parser.setInput(isr);
			org.a.b.Document document = new org.a.b.Document();
			document.parse(parser);
			doc = document.getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	public static Object parse(InputStream data) {
		return parseXml(data);
	}

	/**
	 * Returns the root of a Document; for null or any other type the call or cast throws and null
	 * is returned.
	 */
	public static Object getDocument(Object element) {
		Object result;
		try {
			result = ((org.a.b.Document) element).getRootElement();
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the UTF-8 serialization of a b_2, or null for a null element or when writing fails;
	 * errors are printed, not thrown.
	 */
	public static byte[] toBytes(Object element) {
		byte[] result = null;
		if (element != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			try {
				org.a.a.KXmlSerializer serializer = new org.a.a.KXmlSerializer();
				serializer.setOutput(new OutputStreamWriter(bos, "utf-8"));
				try {
					((org.a.b.b_2) element).write(serializer);
					// The flush pushes buffered characters through the OutputStreamWriter into
					// bos, and reading bos before it could give a short array.
					serializer.flush();
					result = bos.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static ArrayList<String[]> getAttributes(Object element) {
		return element == null ? null : ((org.a.b.b_2) element)
				.getAttributes();
	}

	public static Object createDocument() {
		return new org.a.b.Document();
	}

	public static boolean isString(Object element) {
		return element instanceof String;
	}

	public static String asString(Object element) {
		if (element instanceof String) {
			return (String) element;
		} else {
			return null;
		}
	}

	/**
	 * When encode is set, the plain file is closed first so that readText sees all of it. The
	 * text's bytes and a key built from the current app's appKey are then passed to
	 * ClassFactory.invoke under the name "ENCODE". The file is overwritten with the hex form of
	 * the returned bytes. Exceptions are printed and not rethrown.
	 */
	public static void saveXml(Object document, Object file, boolean encode) {
		try {
			OutputStream os = FileUtil.openOutputStream(file);

			org.a.b.Document doc = (org.a.b.Document) document;
			org.a.a.KXmlSerializer serializer = new org.a.a.KXmlSerializer();
			serializer.setOutput(os, "utf-8");
			doc.write(serializer);
			os.flush();
			os.close();
			if (encode) {
				String content = FileUtil.readText(file);
				String key = AppManager.buildCipherKey(AppManager.currentApp.appKey);
				byte[] buff = (byte[])ClassFactory.invoke("ENCODE", new Object[]{content.getBytes(), key.getBytes()});
				
				FileWriter fw = new FileWriter(file.toString(), false);
				fw.write(AesCipher.bytesToHex(buff));
				fw.close();
			}
			FileUtil.closeFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike parseXml, returns the Document itself, and gives null when the parse finds no root
	 * element or throws anything, Errors included.
	 */
	public static Object loadXml(InputStream stream) {
		try {
			org.a.b.Document doc = new org.a.b.Document();
			org.xmlparser.impl.DhXmlParser reader = new org.xmlparser.impl.DhXmlParser();
			reader.setInput(stream, "utf-8");
			doc.parse(reader);
			if (doc.hasRootElement()) {
				return doc;
			} else {
				return null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}

	/**
	 * ArrayList.remove compares arrays by identity, so the entry is removed only when getAttribute
	 * returns the same array held in getAttributes; a missing attribute changes nothing.
	 */
	public static void removeAttr(Object element, String attrName) {
		if (element == null) {
			return;
		}
		String[] kv = ((org.a.b.b_2) element).getAttribute(attrName);
		if (null != kv) {
			((org.a.b.b_2) element).getAttributes().remove(kv);
		}
	}

	public static String toXmlString(Object element) {
		if (element != null) {
			if (element instanceof org.a.b.b_2) {
				StringBuffer sb = new StringBuffer();
				appendElement((org.a.b.b_2) element, sb);
				return sb.toString();
			} else if (element instanceof org.a.b.Document) {
				return toXmlString(((org.a.b.Document) element).getRootElement());
			} else {
				return element.toString();
			}
		}
		return null;
	}

	/**
	 * Appends ele and its subtree to sb and returns all of sb's content. An attribute entry gives
	 * its name at index 1 and its value at index 2. A node with no children is self-closed. Child
	 * type 2 recurses, 4 is copied as text, 5 is wrapped in CDATA, and other types and null
	 * children are dropped. For example, name a, attribute entry [_, x, 1] and one type-4 child
	 * "hi" give <a x="1">hi</a>.
	 */
	private static String appendElement(org.a.b.b_2 ele, StringBuffer sb) {
		sb.append("<" + ele.getName());
		ArrayList<String[]> attrs = ele.getAttributes();
		int num = attrs != null ? attrs.size() : 0;
		for (int i = 0; i < num; i++) {
			String[] kv = (String[]) attrs.get(i);
            sb.append(" ").append(kv[1]).append("=\"").append(kv[2]).append("\"");
		}
		int countChild = ele.getChildCount();
		if (countChild == 0){
			sb.append("/>");
		} else {
			sb.append(">");
		}
		
		for (int i = 0; i < countChild; i++) {
			int type = ele.getType(i);
			Object child = ele.getChild(i);
			if (child == null) {
				continue;
			}
			if (type == 5) {
				sb.append("<![CDATA[").append(child).append("]]>");
			} else if (type == 2) {
				appendElement((org.a.b.b_2) child, sb);
			} else if (type == 4) {
				sb.append(child);
			}
		}
		if (countChild != 0) {
			sb.append("</").append(ele.getName()).append(">");
		}
		return sb.toString();
	}

	/**
	 * Reads the attribute from the first direct child whose tag is tagName. String children have a
	 * null name and never match, and tagName must not be null.
	 */
	public static String getChildAttr(Object element, String tagName,
			String name) {
		int count = getChildCount(element);

		for (int i = 0; i < count; i++) {
			Object tmp = getChildAt(element, i);
			if (tagName.equals(getName(tmp))) {
				return getAttr(tmp, name);

			}
		}
		return null;
	}

	/**
	 * The match value is read from element's own attribute called name and compared with the same
	 * attribute on each direct child; a null element gives null.
	 */
	public static Object findChild(Object element, String name) {
		Object child = null;
		String eleId = getAttr(element, name);
		if (eleId != null) {
			int count = getChildCount(element);
			for (int i = 0; i < count; i++) {
				child = getChildAt(element, i);
				if (eleId.equals(getAttr(child, name))) {
					return child;
				}
			}
			return child;
		}
		return null;
	}
}
