/*
 * Static helpers that connect the script engine to native files, XML, widgets, regular expressions
 * and native events. File calls first pass a script path through resolvePath. They then use the
 * FileUtil store when the name starts with "jsdata:" or usesFileStore() is true; otherwise they
 * read bundle resources through PlatformUtil2 under basePath(). XML helpers keep the script-side
 * XMLElement child lists and the XmlHelper nodeData tree in step. UI and native-event helpers wrap
 * widgets for a CenteredBox document, and most end with requestRelayout. Shared state comes from
 * AppManager.currentApp, ScriptBridge.engine and Config.tempDir.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.dhs.AdapterDHS_Tools;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.engine.StreamUtils;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.widget.RelayoutUtil;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.TreeNode;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.Page;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.AttachmentPage;
import com.calvolia.widget.NavItem;
import com.calvolia.widget.Container;
import com.calvolia.widget.Container2;
import com.calvolia.widget.ListPanel;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.TabBar;
import com.calvolia.widget.TreeComboBox;
import com.calvolia.widget.GridPanel;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.FormItem;
import com.calvolia.widget.MapPoint;
import com.b.a.b.JsArray;
import com.b.a.b.JsSystem;
import com.b.a.b.JsFunction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static and reads the shared engine and app state at
 * call time, so results follow whichever app is current.
 */
public class FileHelper {

	/**
	 * 加载xml文件，decrypt为true时先对文件内容解密
	 */
	protected static Object openXmlDocument(String filename, boolean decrypt) {
		Object fd = null;
		InputStream fis = null;
		try {
			// A non-null name must end in ".xml"; a null name passes this check and goes on to the
			// lookups below.
			if (filename != null && !filename.endsWith(".xml")) {
				return null;
			}
			// The store is used for "jsdata:" names or when the current app is in store mode; any
			// other name is opened as a bundle resource under basePath().
			if (isJsData(filename) || usesFileStore()) {
				fd = com.calvolia.adapter.database.FileUtil.open(resolvePath(filename));
				// A missing store file gives null quietly instead of throwing.
				if (!com.calvolia.adapter.database.FileUtil.exists(fd)) {
					return null;
				}
				fis = com.calvolia.adapter.database.FileUtil.openInputStream(fd);
			} else {
				fis = PlatformUtil2.openStream(basePath() + filename);
			}
			
			// Decryption reads the whole stream as UTF-8 text and builds a key from the current
			// app's appKey. It passes both to the "DECODE" call and then replaces the stream with
			// the decoded bytes, so loadXml always sees the decoded content.
			if(decrypt){
				String data = new String(StringUtil.readBytes(fis), "UTF-8");
				String key = AppManager.buildCipherKey(AppManager.currentApp.appKey);
				byte[] bytes = (byte[])ClassFactory.invoke("DECODE", new Object[]{data,key.getBytes()});
				fis = new ByteArrayInputStream(bytes);
			}
			
			
			Object node = XmlHelper.loadXml(fis);
			fis.close();
			if (fd != null)
				com.calvolia.adapter.database.FileUtil.close(fd);

			if (node != null) {
				// The parsed root node is wrapped in a new XMLDocument; a null node falls through
				// to the null return.
				return new XMLDocument().parse(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存xml文件，只处理jsdata:开头的文件
	 */
	protected static boolean writeXmlDocument(XMLDocument document,
			String filename,boolean encrypt) {
		// Documents without a source node, and names that do not start with "jsdata:", always
		// return false.
		if (document != null && document.source != null) {
			if (isJsData(filename)) {
				String temp = "";
				String file = filename;
				try {
					file = resolvePath(filename);
					Object fd = com.calvolia.adapter.database.FileUtil.open(file);
					if (!com.calvolia.adapter.database.FileUtil.exists(fd)) {
						// A new file is created directly; create returning -1 is the failure
						// signal here and below.
						if (com.calvolia.adapter.database.FileUtil.create(fd) == -1) {
							return false;
						}
					} else {
						Logger2.logMsc("writeXMLDocument backup " + file);
						// An existing target is renamed to "temp" in its own directory as a backup
						// before it is recreated, for example "x/y/a.xml" backs up to "x/y/temp".
						com.calvolia.adapter.database.FileUtil.rename(file, "temp");
						if (com.calvolia.adapter.database.FileUtil.create(fd) == -1) {
							// Setting temp equal to the target tells the finally block to restore
							// the backup.
							temp = file;
							return false;
						} else {
							// temp stays equal to the target until saving completes, so an
							// exception thrown by saveXml leads to the restore path.
							temp = file;
						}
					}
					XmlHelper.saveXml(document.source, fd,encrypt);
					// Reached only after a successful save; temp now names the backup sibling, so
					// the finally block deletes it.
					temp = file.substring(0, file.lastIndexOf('/') + 1) + "temp";
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					// 成功时删除备份，失败时从备份恢复
					try {
						// This block also runs on every return inside the try. A temp equal to the
						// target deletes the new file and renames the backup back to the original
						// name. Any other non-empty temp is a backup to delete.
						if (temp.equals(file)) {
							com.calvolia.adapter.database.FileUtil.delete(temp);
							String path = file.substring(0, file.lastIndexOf('/') + 1);
							String fn = file.substring(file.lastIndexOf('/') + 1);
							Logger2.logMsc("writeXMLDocument failed" + " ; restore "
									+ fn + " from backup");
							com.calvolia.adapter.database.FileUtil.rename(path + "temp", fn);
						} else if (!StringUtil.isEmpty(temp)) {
							Logger2.logMsc("writeXMLDocument success"
									+ " ;delete backup " + temp);
							com.calvolia.adapter.database.FileUtil.delete(temp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	/**
	 * 复制文件内容到目标文件后删除源文件，源和目标都须为jsdata:开头
	 */
	protected static boolean copyFile(String srcName, String destName) {
		try {
			// Both names must use the "jsdata:" prefix; the copy then runs entirely inside the
			// FileUtil store.
			if (!isJsData(srcName) || !isJsData(destName)) {
				return false;
			}
			srcName = resolvePath(srcName);
			destName = resolvePath(destName);
			Object src = com.calvolia.adapter.database.FileUtil.openWithMode(srcName, 3);
			// An unreadable source returns false without touching the destination.
			if (com.calvolia.adapter.database.FileUtil.canRead(src)) {
				Object dest = com.calvolia.adapter.database.FileUtil.open(destName);
				// The destination is created before its output stream is opened.
				com.calvolia.adapter.database.FileUtil.create(dest);
				OutputStream os = com.calvolia.adapter.database.FileUtil.openOutputStream(dest, false, 0);
				InputStream in = com.calvolia.adapter.database.FileUtil.openInputStream(src);
				// Content is copied in 50 KB chunks; the loop ends when read returns 0 or -1.
				byte[] bytes = new byte[50 * 1024];
				int len = -1;
				while ((len = in.read(bytes)) > 0) {
					os.write(bytes, 0, len);
				}
				os.close();
				in.close();
				com.calvolia.adapter.database.FileUtil.close(dest);
				// The source is deleted only after both streams and the destination are closed, so
				// a failed copy leaves the source in place.
				com.calvolia.adapter.database.FileUtil.delete(src);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除文件
	 */
	protected static boolean deleteFile(String filename, boolean rmFolder) {
		try {
			filename = resolvePath(filename);
			if (!com.calvolia.adapter.database.FileUtil.pathExists(filename)) {
				return false;
			}
			// Both branches call deletePath the same way; any status other than -1 counts as
			// success.
			if (rmFolder) {
				return com.calvolia.adapter.database.FileUtil.deletePath(filename) != -1;
			} else {
				return com.calvolia.adapter.database.FileUtil.deletePath(filename) != -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 计算文件的大小
	 */
	protected static long getFileSize(String filename) {
		try {
			filename = resolvePath(filename);
			// A missing path and any exception both give -1.
			if (!com.calvolia.adapter.database.FileUtil.pathExists(filename)) {
				return -1;
			}
			// sizeOfEntry reports its own failures as 0, not -1, so that case returns 0.
			long len = sizeOfEntry(filename);
			if (len != -1) {
				return len;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 列出目录下的文件
	 * @param order 为110001或110002时对结果排序
	 */
	protected static Object listFiles(String filename, int order) {
		JsArray files = new JsArray();
		Object[] arr = null;
		try {
			boolean isDataFile = isJsData(filename);
			String dirName = resolvePath(filename);
			// A trailing slash is added so the resolved name always addresses a directory.
			if (dirName != null && !dirName.endsWith("/")) {
				dirName = dirName + "/";
			}
			if (usesFileStore() || isDataFile) {
				Object dir = com.calvolia.adapter.database.FileUtil.open(dirName);
				if (com.calvolia.adapter.database.FileUtil.exists(dir)) {
					arr = com.calvolia.adapter.database.FileUtil.list(dir);
					com.calvolia.adapter.database.FileUtil.close(dir);
				} else {
					// A missing store directory is created, and the result stays empty.
					com.calvolia.adapter.database.FileUtil.create(dir);
				}
			} else {
				arr = PlatformUtil2.listDirectory(dirName);
			}
			if (arr != null) {
				// Only the values 110001 and 110002 sort, passing true and false to sortArray; any
				// other value keeps the listing order.
				if (order == 110001) {
					arr = PlatformUtil2.sortArray(arr, true);
				} else if (order == 110002) {
					arr = PlatformUtil2.sortArray(arr, false);
				}
				for (int i = 0; i < arr.length; i++) {
					files.put(i, arr[i]);
				}
			}
		} catch (IOException e) {
			Logger2.logExceptionTagged("DHS_Tools.listFiles", e);
		}
		// Always returns a JsArray, empty when nothing was listed.
		return files;
	}

	/********* basic action that about UI *********/
	protected static Object getElementById(Object root, String id, CenteredBox doc) {
		// A miss is logged and returns null; a MapPoint becomes a Position, a StyledElement
		// returns its wrapper for doc, and any other type returns null.
		Object finder = UiManager.findElement(root, id);
		if (finder == null) {
			Logger2.logMsc("Not find the Controler that id is \"" + id + "\".");
			return null;
		}
		if (finder instanceof MapPoint) {
			return new Position(finder);
		}

		if (finder instanceof StyledElement) {
			return ((StyledElement) finder).getWrapper(doc);
		}
		return null;
	}

	protected static Object getElements(Object root, String name, CenteredBox doc, boolean surpported, boolean strict) {
		Object[] elements = UiManager.getInstance().collectElements(root, name, strict);
		Object result = null;
		// No matches gives an empty JsArray, not null.
		if (elements == null || elements.length <= 0) {
			result = new JsArray();
			System.out.println("Not find the Controler that name is \"" + name + "\".");
			return result;
		}
		// With surpported set, every match is wrapped into an array; otherwise only the first
		// match's wrapper is returned. Each element is cast to StyledElement.
		if (surpported) {
			JsArray pi = new JsArray();
			for (int i = 0; i < elements.length; i++) {
				pi.put(i, ((StyledElement) elements[i]).getWrapper(doc));
			}
			result = pi;
		} else {
			result = ((StyledElement) elements[0]).getWrapper(doc);
		}
		return result;
	}

	protected static Object getBody(Object root, CenteredBox doc) {
		// Only a FormScreen root has a body, taken from its contentWidget; other roots give null.
		if (root instanceof FormScreen) {
			return ((FormScreen) root).contentWidget.getWrapper(doc);
		}
		return null;
	}

	
	protected static JsArray toScriptArray(CenteredBox doc, Object container) {
		NativeObjectBridge pi = new NativeObjectBridge(container);
		List items = null;
		// The first matching instanceof test picks where the children come from, so a broader
		// check moved above a narrower one would take its containers. An unmatched type leaves
		// items null, and the result stays empty.
		if (container instanceof AttachmentPage)
			items = UiManager.getPageChildren((AttachmentPage) container);
		else if (container instanceof SelectBox)
			items = UiManager.getContainerChildren(((SelectBox)container).popup.contentWidget);
		else if (container instanceof ListPanel)
			items = UiManager.getContainerChildren((Container2)((ListPanel) container));
		else if (container instanceof CheckGroup)
			items = UiManager.getContainerChildren((Container2) container);
		else if (container instanceof TabBar)
			items = ((TabBar) container).getTabs();
		else if (container instanceof TreeComboBox || container instanceof FormItem) {
			// Tree nodes are copied into a fresh list so appendItems gets a List of StyledElement.
			List<? extends StyledElement> tmp = UiManager.getTreeNodes(container);
			items = new ArrayList<StyledElement>();
			for (int i = 0; i < tmp.size(); i++) {
				items.add(tmp.get(i));
			}
		} else if (container instanceof TreeNode) {
			ArrayList tmp = UiManager.getChildNodes((TreeNode) container);
			items = new ArrayList<StyledElement>();
			// A null or empty child list leaves items empty.
			if (!StringUtil.isEmpty(tmp)) {
				for (int i = 0; i < tmp.size(); i++) {
					items.add(tmp.get(i));
				}
			}
		} else if (container instanceof GridPanel)
			items = UiManager.getContainerChildren((GridPanel) container);
		else if (container instanceof Container2)
			items = UiManager.getContainerChildren((Container2) container);
		else if (container instanceof Container)
			items = ((Container) container).children;
		// 将items加入pi中
		appendItems(doc, items, pi);
		return pi;
	}
	
	protected static JsArray listItems(CenteredBox doc, Object container) {
		NativeObjectBridge pi = new NativeObjectBridge(container);
		List<StyledElement> items = new ArrayList<StyledElement>();
		// Only a ListPanel contributes items, namely its checked ones; any other container yields
		// an empty array.
		if(container instanceof ListPanel){
			items = ((ListPanel) container).getCheckedItems();
		}
		appendItems(doc, items, pi);
		return pi;
	}

	private static void appendItems(CenteredBox doc, List<StyledElement> items, NativeObjectBridge pi){
		// Wrappers are appended after any existing entries at pi.length(); a null or empty list
		// adds nothing.
		if(pi!=null && items!=null && items.size()>0){
			for (int i = 0; items != null && i < items.size(); i++) {
				OverlayWrapper oi = items.get(i)
						.getWrapper(doc);
				pi.put(pi.length(), oi);
			}
		}
	}
	
	protected static void addNavItem(Object container, AttachmentPage navigator, NavItem nitem) {
		// container must be a Page; any other type fails the cast.
		navigator.addItem(nitem, (Page) container);
	}

	public static void requestRelayout(Object element) {
		// Engine command 73 is sent only when RelayoutUtil reports a pending relayout; otherwise
		// this is a no-op.
		if (RelayoutUtil.hasPendingRelayout()) {
			ScriptBridge.engine.processCmd(null, (byte) 73, null);
		}
	}

	protected static Object findByAttribute(XMLElement element, String attrName, String attrValue) {
		// Depth-first, pre-order search that returns the first element, starting with this one,
		// whose attribute equals attrValue. A null attrValue never matches.
		if (attrValue != null&& attrValue.equals(XmlHelper.getAttribute(element.nodeData, attrName))) {
			return element;
		} else {
			int childCount = element.childNodeList.length();
			if (childCount > 0) {
				for (int i = 0; i < childCount; i++) {
					Object node = element.childNodeList.get(i);
					if (node instanceof XMLElement) {
						Object result = findByAttribute((XMLElement) node,attrName, attrValue);
						// Compared by identity against UNDEFINED so the search stops at the first
						// hit found in any subtree.
						if (result != com.b.a.b.JsSystem.UNDEFINED) {
							return result;
						}
					}
				}
			}
			// A miss returns JsSystem.UNDEFINED rather than null, which the caller above relies
			// on.
			return JsSystem.UNDEFINED;
		}
	}
	
	protected static void collectByTagName(XMLElement element, String name, JsArray bag) {
		// Pre-order walk: this element is appended before its descendants. A null name collects
		// nothing but still walks the tree.
		if (name != null	&& StringUtil.isEqual(name, XmlHelper.getName(element.nodeData))) {
			bag.put(bag.length(), element);
		}
		int childCount = element.childNodeList.length();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				Object node = element.childNodeList.get(i);
				if (node instanceof XMLElement) {
					collectByTagName((XMLElement) node, name, bag);
				}
			}
		}
	}

	protected static Object findByTagName(XMLElement element, String name) {
		Object res = null;
		// Unlike findByAttribute, a miss or a null name returns null.
		if (name != null) {
			if (StringUtil.isEqual(name, XmlHelper.getName(element.nodeData))) {
				res = element;
			} else {
				int childCount = element.childNodeList.length();
				if (childCount > 0) {
					for (int i = 0; i < childCount; i++) {
						Object node = element.childNodeList.get(i);
						if (node instanceof XMLElement) {
							res = findByTagName((XMLElement) node, name);
							if (res != null) {
								break;
							}
						}
					}
				}
			}
		}
		return res;
	}

	protected static Object getFirstChild(XMLElement element) {
		// An element with no children gives null here, while getLastChild gives UNDEFINED.
		if (element.childNodeList.length() > 0) {
			return element.childNodeList.get(0);
		} else {
			return null;
		}
	}

	protected static Object getLastChild(XMLElement element) {
		Object res = JsSystem.UNDEFINED;
		int cc = element.childNodeList.length();
		if (cc > 0) {
			res = element.childNodeList.get(cc - 1);
		}
		return res;
	}

	protected static Object getAttributes(XMLElement element) {
		JsArray bag = new JsArray();
		ArrayList attrs = XmlHelper.getAttributes(element.nodeData);
		// A null attribute list is treated as empty.
		int as = (attrs == null ? 0 : attrs.size());
		if (as > 0) {
			for (int i = 0; i < attrs.size(); i++) {
				// Each entry is a three-string array, passed to setAttribute in its stored order.
				String[] kv = (String[]) attrs.get(i);
				XmlAttribute attr = new XmlAttribute().setAttribute(kv[0], kv[1], kv[2]);
				bag.put(bag.length(), attr);
			}
		}
		return bag;
	}

	protected static Object removeChild(XMLElement element, XMLNode node) {
		// Rebuilds the script-side child list from the entries that are kept, removing matches
		// from nodeData at the old list index i. Entries that are neither XMLElement nor XMLText
		// are always kept. The method always returns null.
		int childCount = element.childNodeList.length();
		if (childCount > 0) {
			JsArray list = new JsArray();
			for (int i = 0; i < childCount; i++) {
				XMLNode someNode = (XMLNode) element.childNodeList.get(i);
				if (someNode instanceof XMLElement) {
					if (node.equals(someNode)) {
						XmlHelper.removeChildAt(element.nodeData, i);
						continue;
					}
				} else if (someNode instanceof XMLText) {
					if (node.equals(someNode)) {
						XmlHelper.removeChildAt(element.nodeData, i);
						continue;
					}
				}
				list.put(list.length(), someNode);
			}
			// The rebuilt list replaces the old one only when there were children to scan.
			element.childNodeList = null;
			element.childNodeList = list;
		}
		return null;
	}

	protected static void removeAttribute(Object node, String attr) {
		XmlHelper.removeAttr(node, attr);
	}

	protected static XMLDocument createDocument() {
		return new XMLDocument();
	}
	
	protected static XMLElement createElement(XMLDocument root, Object tagName) {
		XMLElement element = new XMLElement();
		// The new element gets the document's rootElement for both of its first two init
		// arguments.
		element.init(root.rootElement, root.rootElement, tagName);
		return element;
	}
	
	protected static Object createElement(Object element, String sid, CenteredBox mscDocument) {
		OverlayWrapper ow = null;
		Object created = ComponentBuilder.createElement(element, sid);
		// A created object that is not a StyledElement gives null.
		if (created instanceof StyledElement) {
			ow = ((StyledElement) created).getWrapper(mscDocument);
		}
		return ow;
	}
	
	protected static XMLDocument load(XMLDocument root, String file) {
		Logger2.logMsc("xml load file:" + file);
		InputStream fis = null;
		try {
			boolean isDataFile = isJsData(file);
			// Uses the same store-or-bundle choice as openXmlDocument, but parses into the
			// caller's document rather than a new one.
			if (usesFileStore() || isDataFile) {
				Object fd = com.calvolia.adapter.database.FileUtil.open(resolvePath(file));
				if (!com.calvolia.adapter.database.FileUtil.exists(fd))
					return null;
				fis =  com.calvolia.adapter.database.FileUtil.openInputStream(fd);
				Object node = XmlHelper.loadXml(fis);
				com.calvolia.adapter.database.FileUtil.close(fd);
				return root.parse(node);
			} else {
				fis = PlatformUtil2.openStream(basePath() + file);
				Object node = XmlHelper.loadXml(fis);
				return root.parse(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// The stream is closed on every path, including early returns and exceptions.
			StreamUtils.closeQuietly(fis);
		}
		return null;
	}
	
	protected static XMLDocument parseDocument(XMLDocument document, String str) {
		try {
			// The string is encoded as UTF-8 before parsing. A null string throws inside the try,
			// so it prints the error and returns null, like a parse failure.
			InputStream fis = new ByteArrayInputStream(str.getBytes("utf-8"));
			Object node = XmlHelper.loadXml(fis);
			if (node != null) {
				return document.parse(node);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static boolean test(Object regex, String text) {
		Object result = ClassFactory.invoke("test", new Object[]{regex,text});
		// The native "test" result counts as true only when it equals the string "true".
		return result.equals("true");
	}
	
	public static Integer indexOfIn(Object pattern, String src) {
		Integer result = null;
		// A plain String uses indexOf, so indexOfIn("lo", "hello") gives 3. A PullDownList uses
		// the native "search" call. Any other pattern type gives null.
		if (pattern instanceof String) {
			result = src.indexOf((String) pattern);
		} else if (pattern instanceof PullDownList) {
			result = (Integer) ClassFactory.invoke("search", new Object[]{((PullDownList)pattern).nativeRegex,src});
		}
		
		return result;
	}

	protected static Object compile(String pattern, String flags) {
		// Pattern and flags go to the native "initRE" call as a String array; its result is
		// returned unchanged.
		return ClassFactory.invoke("initRE", new String[]{pattern,flags});
	}

	public static String replaceRegex(Object pattern, String src, String repl) {
		// pattern must be a PullDownList, because its nativeRegex is what the native call
		// receives; the same holds for matchRegex.
		return (String)ClassFactory.invoke("replace", new Object[]{((PullDownList)pattern).nativeRegex,src,repl});
	}

	public static JsArray matchRegex(Object pattern, String src) {
		return (JsArray)ClassFactory.invoke("match", new Object[]{((PullDownList)pattern).nativeRegex,src});
	}

	protected static Object invokeNative(Object caller,Object target,int opcode,Object args){
		// need stays true for every opcode except 30 with a NativeWebWindow target, which skips
		// the final relayout request.
		boolean need = true;
		Object transfered = null;
		switch(opcode){
			case 1:
				SmsHandler.getInstance().invokeWithObject(args);
				break;
			case 2:
				SmsHandler.getInstance().invokeWithString((String)args);
				break;
			case 3:
				if (target instanceof XMLHttpRequest)
					((XMLHttpRequest)target).fireReadyStateChange();
				break;
			case 4:
				if (target instanceof LoginModule) {
					((LoginModule)target).fireResult();
				}
				break;
			case 5:
				if (target instanceof NativeWebWindow) {
					((NativeWebWindow)target).onclose();
					FileHelper.requestRelayout(((NativeWebWindow)target).parent);
				}
				break;
			case 6:
				if (target instanceof Gps) {
					((Gps)target).fireEvent();
				}
				break;
			case 7:
				if (target instanceof Camera2) {
					((Camera2)target).invokeCallback(args);
				}
				break;
			case 8:
				if (target instanceof Recorder) {
					((Recorder)target).dispatchResult(args);
				}
				break;
			case 9:
				if (target instanceof CallManager) {
					((CallManager)target).fireStateChange();
				}
				break;
			case 10:
				if (target instanceof SusManager) {
					((SusManager)target).fireCallback();
				}
				break;
			case 11:
				if (target instanceof Uploader) {
					((Uploader)target).fireCallback(args);
				}
				break;
			case 12:
				if(target instanceof NativeWebWindow){
					((NativeWebWindow)target).onload();
				}
				break;
			case 13:
				if(target instanceof NativeWebWindow){
					// Opcodes 13, 15 and 16 are the only listed cases whose handler result is
					// returned to the caller.
					transfered = ((NativeWebWindow)target).onUnload();
				}
				break;
			case 14:
				if(target instanceof NativeWebWindow){
					((NativeWebWindow)target).onresize();
				}
				break;
			case 15:
				if(target instanceof NativeWebWindow){
					transfered = ((NativeWebWindow)target).onreset();
				}
				break;
			case 16:
				if(target instanceof NativeWebWindow){
					transfered = ((NativeWebWindow)target).onSubmit();
				}
				break;
			case 17:
				if (target instanceof MapObject) {
					((MapObject)target).fireLocationEvent(args);
				}
				break;
			case 18:
				if (target instanceof SearchObject) {
					((SearchObject)target).fireCallback();
				}
				// 没有break，继续执行下面的分支
			case 24:
				// Opcode 24 starts here and also runs the opcode 28 handlers; opcode 18 reaches
				// all three. Each handler checks the target type, so only the ones matching the
				// target run.
				if (target instanceof Position) {
					((Position)target).dispatch();
				}
				// 没有break，继续执行下面的分支
			case 28:
				if (target instanceof NativeWebWindow) {
					((NativeWebWindow)target).onResume();
				}
				if (target instanceof ApplicationObject) {
					((ApplicationObject)target).callResumeHandler();
				}
				break;
			case 20:
				if (target instanceof Downloader) {
					((Downloader)target).fireStateChange(args);
				}
				break;
			case 29:
				if (target instanceof PhoneBook) {
					// args must be an Object[] with at least two entries; the second is passed as
					// a string.
					Object[] item = (Object[])args;
					((PhoneBook)target).dispatchItem(item[0],String.valueOf(item[1]));
				}
				break;
			case 30:
				if (target instanceof NativeWebWindow) {
					((NativeWebWindow)target).onLayoutend();
					need = false;
				}
				break;
			case 31:
				if (target instanceof NativeWebWindow) {
					((NativeWebWindow)target).ontouchmove(args);
				}
				break;
			case 32:
				if (target instanceof SystemModule) {
					((SystemModule)target).dispatchEvent(args);
				}
				break;
			case 33:
				if(target instanceof PlusWebview) {
					((PlusWebview)target).fireFinish();
				}
				break;
			case 34:
				if (target instanceof ApplicationObject) {
					((ApplicationObject)target).callSuspendHandler();
				}
				break;
			default:
				// Opcodes not listed above go to AdapterDHS_Tools.executeFunction, and its return
				// value is returned.
				transfered = AdapterDHS_Tools.executeFunction(caller, target, opcode, args);
		}
		if(need){
			// The relayout request is made even when the target's type matched no handler.
			requestRelayout(caller);
		}
		return transfered;
	}

	public static Object callHandler(Object callback, Object window, Object extraArgs) {
		int result = 0;
		Object transfered = null;
		// Anything other than a JsFunction callback with a NativeWebWindow returns null without
		// calling or relaying out.
		if(callback instanceof JsFunction && window instanceof NativeWebWindow){
			// Slots 0 and 1 hold the window, slot 2 the callback, and extras start at slot 3. For
			// extraArgs {a, b} the array is [w, w, cb, a, b] and result is 2.
			JsArray args = new JsArray();
			args.put(0, window);
			args.put(1, window);
			args.put(2, callback);
			if(extraArgs!=null){
				if(extraArgs instanceof Object[]){
					Object[] params = (Object[])extraArgs;
					result = params.length;
					for(int i=0;i<result;i++){
						args.put(3+i, params[i]);
					}
				}else if(extraArgs instanceof Object){
					args.put(3, extraArgs);
					result = 1;
				}
			}
			JsFunction handler = (JsFunction)callback;
			handler.call(args, 1, result);
			// Slot 1 is read back after the call and returned.
			transfered = args.get(1);
			requestRelayout(window);
		}
		return transfered;
	}

	private static String basePath() {
		// The app directory name comes from engine source code 43 and is placed as
		// "/apps/<name>/".
		Object srcName = ScriptBridge.engine.processSrc((byte) 43, null, null, null, null);
		return "/apps/" + srcName + "/";
	}

	protected static boolean fileExists(String pathname) {
		boolean isData = isJsData(pathname);
		pathname = resolvePath(pathname);
		boolean exists = false;
		// IOException from the store counts as not existing.
		if (usesFileStore() || isData) {
			try {
				exists = com.calvolia.adapter.database.FileUtil.pathExists(pathname);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			exists = PlatformUtil2.exists(pathname);
		}
		return exists;
	}

	private static boolean isJsData(String filename) {
		return StringUtil.startsWith(filename, "jsdata:");
	}
	
	private static  boolean isSdcardPair(String first,String second){
		// Both paths must start with "/sdcard"; moveFile then uses the store's move.
		return StringUtil.startsWith(first, "/sdcard")&&StringUtil.startsWith(second, "/sdcard");
	}

	/**
	 * 将文件名解析成操作系统的文件名
	 */
	public static String resolvePath(String filename) {
		String physicalPath = "";
		// 判断是否为JS虚拟文件
		if (StringUtil.startsWith(filename, "jsdata:")) {
			// One leading slash after the prefix is dropped, then dot segments are collapsed. For
			// "jsdata:/a/../b.xml" this gives "jsdata:b.xml", and with base P from code 35 the
			// result below becomes P + "jsdata/b.xml".
			String tmp = filename.substring("jsdata:".length());
			if(tmp.startsWith("/")){
				filename = "jsdata:" + filename.substring("jsdata:".length() + 1);
			}
			filename = "jsdata:" + collapseDotSegments(filename.substring("jsdata:".length()));
			physicalPath = (String)ScriptBridge.engine.processSrc((byte) 35, null, null, null, null);
		} else {
			// 判断是否为JS缓存文件
			if (StringUtil.startsWith(filename, "jscache")) {
				// "jscache" names get the same slash trim and base as jsdata, but their dot
				// segments are not collapsed.
				String tmp = filename.substring("jscache".length());
				if(tmp.startsWith("/")){
					filename = "jscache" + filename.substring("jscache".length() + 1);
				}
				physicalPath = (String)ScriptBridge.engine.processSrc((byte) 35, null, null, null, null);
			} else {
				// 判断是否为JS临时目录
				if (StringUtil.startsWith(filename, "temp")) {
					String path = "";
					if (StringUtil.isEqual(filename, "temp")) {
						path = Config.tempDir;
					} else {
						// One character after "temp" is skipped, so "temp/a.txt" gives
						// Config.tempDir + "a.txt"; plain "temp" returns the directory itself.
						path = Config.tempDir + filename.substring("temp".length() + 1);
					}
					return path;
				} else if ((StringUtil.isNormalized(filename))) {// 文件已经标准化
					return filename;
				} else if (StringUtil.startsWith(filename, PlatformInfo.rootDisk)) {// 为根磁盘路径
					return filename;
				}
				physicalPath = (String)ScriptBridge.engine.processSrc((byte) 44, null, null, null, null);
			}
		}
		// 如果包含file协议关键字
		if (StringUtil.startsWith(filename, "file://")) {
			filename = filename.substring("file://".length());
		} else {
			// 如果又不存在物理前缀，那就需要加上基本路径
			if (!StringUtil.startsWith(filename, physicalPath)) {
				// Every colon becomes a slash, so the "jsdata:" prefix turns into a "jsdata/"
				// directory under the base.
				filename = physicalPath + filename.replace(':', '/'); // 转化文件路径
			}
		}

		return filename;
	}

	/**
	 * 读取文件的全部文字，失败时返回null
	 */
	public static String readText(String filename) {
		try {
			// Any failure prints and returns null, so callers cannot tell a missing file from a
			// read error.
			return FileUtil.readText(resolvePath(filename));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 处理相对路径中的"."和".."，使结果始终位于基本路径之下
	 */
	private static String collapseDotSegments(String relative) {
		// Colons count as separators, and the -1 limit keeps empty segments, so "a//b" and a
		// trailing slash survive.
		String[] parts = relative.replace(':', '/').split("/", -1);
		ArrayList<String> kept = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.equals("..")) {
				// A ".." with nothing left to remove is dropped, so the result never climbs above
				// its start: "a/./b/../../../c" becomes "c".
				if (!kept.isEmpty()) {
					kept.remove(kept.size() - 1);
				}
			} else if (!part.equals(".")) {
				kept.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(kept.get(i));
		}
		return sb.toString();
	}

	public static long sizeOfEntry(String p) {
		long fl = 0L;
		try {
			// Failures are logged and give 0, not -1.
			Object fd = com.calvolia.adapter.database.FileUtil.open(p);
			fl = com.calvolia.adapter.database.FileUtil.fileSize(fd);
		} catch (Exception e) {
			Logger2.logException(e);
		}
		return fl;
	}

	public static boolean moveFile(String from, String to) {
		// The destination must use the "jsdata:" prefix; an empty source returns false.
		if (!isJsData(to)) {
			return false;
		}
		if (StringUtil.isEmpty(from)) {
			return false;
		}
		boolean isDataFile = isJsData(from);
		from = resolvePath(from);
		to = resolvePath(to);
		boolean bothInSdcard = isSdcardPair(from,to);
		// The store's move is used for store-mode apps, jsdata sources, or two /sdcard paths; any
		// other pair goes to PlatformUtil2. IOException gives false.
		if (usesFileStore() || isDataFile || bothInSdcard) {
			try {
				int status = FileUtil.move(from, to);
				return status != -1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return PlatformUtil2.moveFile(from, to, null);
		}
		return false;
	}

	public static boolean createFolder(String pathname) {
		if (StringUtil.isEmpty(pathname)) {
			return false;
		}
		boolean isDataFile = isJsData(pathname);
		// Only "jsdata:" folders can be created here.
		if (!isDataFile) {
			return false;
		}
		pathname = resolvePath(pathname);
		try {
			// A trailing slash is ensured, matching how the other methods here address
			// directories.
			int ret = FileUtil.create((!pathname.endsWith("/")) ? (pathname + "/") : pathname);
			return ret != -1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean usesFileStore() {
		// Reads AppManager.currentApp on every call, so a change to its mode takes effect at once;
		// currentApp must be set.
		return AppManager.currentApp.mode == 2;
	}

	public static boolean folderExists(String pathname) {
		boolean isDataFile = isJsData(pathname);
		pathname = FileHelper.resolvePath(pathname);
		// The slash is added after resolving so the check always targets a directory path.
		if (!pathname.endsWith("/")) {
			pathname = pathname + "/";
		}
		boolean ret = false;
		if (usesFileStore() || isDataFile) {
			try {
				ret = FileUtil.pathExists(pathname);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ret = PlatformUtil2.exists(pathname);
		}
		return ret;
	}

	public static void assignName(Object window, String windowId) {
		// Only a NativeWebWindow takes the id; other objects are ignored.
		if (window instanceof NativeWebWindow) {
			((NativeWebWindow) window).windowId = windowId;
		}
	}
	
	public static com.calvolia.bridge.CDataSection createCDATASection(XMLDocument document, String data) {
		CDataSection cd = new CDataSection();
		// The section is initialized with the document's root element and the given text.
		cd.initText(document.rootElement, data);
		return cd;
	}

	protected static String wrapScript(String url) {
		// Null and empty strings are returned as is; otherwise the text is trimmed and one leading
		// "script:" is removed, so " script:f() " becomes "f()".
		if (url == null || url.equals("")) {
			return url;
		}
		url = url.trim();
		if (url.startsWith("script:")) {
			url = url.substring("script:".length());
		}
		return url;
	}

	protected static String findText(Object node, String key) {
		String res;
		String mtype = XmlHelper.getAttribute(node, "type");
		// Nodes whose type attribute is not "servermsg" always give "1", whatever the key.
		// Otherwise the text of the first direct child named key is returned, or null.
		if (StringUtil.isEqual("servermsg", mtype)) {
			int count = XmlHelper.getChildCount(node);
			for (int i = 0; i < count; i++) {
				Object child = XmlHelper.getChild(node, i);
				if (StringUtil.isEqual(XmlHelper.getName(child), key)) {
					res = XmlHelper.getText(child);
					return res;
				}
			}
			return null;
		} else {
			return "1";
		}

	}
	
	public static boolean deleteFolder(String dir){
		// The unresolved name must end with "/"; true is returned once deletePath returns without
		// throwing.
		if(dir==null || !dir.endsWith("/"))return false;
		dir = resolvePath(dir);
		if(!dir.endsWith("/")){
			dir += "/";
		}
		try {
			if(FileUtil.exists(dir)){
				FileUtil.deletePath(dir);
				return true;
			}
		} catch (IOException e) {
			Logger2.logMsc("deleteFolder exception");
		}
		return false;
	}
	
	public static Object listPfx(){
		try {
			// The directory comes from engine source code 49; its listing is sorted with true
			// passed to sortArray.
			String dir = (String)ScriptBridge.engine.processSrc((byte) 49, null, null, null, null);
			Object dirFile = FileUtil.open(dir);
			if(FileUtil.exists(dirFile)){
				Object[] files = PlatformUtil2.sortArray(FileUtil.list(dirFile), true);
				// A missing directory, an empty listing or an IOException gives null. A listing
				// with no ".dat" String entries gives an empty array.
				if(files==null || files.length==0)return null;
				JsArray list = new JsArray();
				for(int i=0,cnt=files.length;i<cnt;i++){
					if(files[i] instanceof String){
						if(((String)files[i]).endsWith(".dat")){
							list.put(list.length(), (String)files[i]);
						}
					}
				}
				return list;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static void deletePfxFile(String tableName,String keyPrefix){
		Object store = RecordStore.openTable(tableName,false);
		int i=RecordStore.count(store);
		// Rows are visited from count down to 1, and every row whose key ends with keyPrefix is
		// deleted.
		while(i>0){
			String key = RecordStore.readValue(store, i);
			if(key!=null){
				if(key.endsWith(keyPrefix)){
					RecordStore.deleteRow(store, i);
				}
			}
			i--;
		}
	}
	
	protected static String readPfxAlias(String tableName,String keyPrefix){
		Object store = RecordStore.openTable(tableName,false);
		int i=RecordStore.count(store);
		while(i>0){
			String key = RecordStore.readValue(store, i);
			if(key!=null){
				if(key.endsWith(keyPrefix)){
					// The highest-numbered matching row wins, and the text before its last '_' is
					// returned, so "alias_abc" with keyPrefix "abc" gives "alias". A matching key
					// without '_' makes substring throw.
					key = key.substring(0, key.lastIndexOf('_'));
					return key;
				}
			}
			i--;
		}
		return null;
	}
	
	public static void setArguments(ApplicationObject ao, String[] args) {
		ao.appendArguments(args);
	}
	
	public static void setItem(Object pulldown, int vi, Object option) {
		if (pulldown instanceof StyledElement && option instanceof OverlayWrapper) {
			Object rawData = null;
			// An element that already has a parent is cloned; a detached one is used directly.
			// Only a CheckGroup then receives it at index vi.
			if (((OverlayWrapper) option).element.parent != null) {
				rawData = ((OverlayWrapper) option).element.clone();
			} else {
				rawData = ((OverlayWrapper) option).element;
			}
			if (pulldown instanceof CheckGroup) ((CheckGroup) pulldown).setItemAt(vi, rawData);
		}
	}
	
	public static void removeItem(Object el,int locked){
		// Only a CheckGroup is truncated; other elements are ignored.
		if(el instanceof CheckGroup){
			((CheckGroup)el).truncate(locked);
		}
	}

	public static Object splitText(PullDownList regex, String src, int limited) {
		// The native "split" call gets the regex, source and limit, and its String array becomes a
		// JsArray.
		return toMatchGroups((String[])ClassFactory.invoke("split", new Object[]{regex.nativeRegex,src, Integer.valueOf(limited)}));
	}
	
	public static JsArray toMatchGroups(String[] ary) {
		int len = 0;
		JsArray list = null;
		// A null array gives null rather than an empty JsArray; otherwise the entries are copied
		// in order.
		if (ary != null) {
			len = ary.length;
			list = new JsArray();
			for (int i = 0; i < len; i++) {
				list.put(i,ary[i]);
			}
		}
		return list;
	}
}
