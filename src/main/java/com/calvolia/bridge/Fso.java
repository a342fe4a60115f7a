/*
 * Maps script file-system calls onto FileHelper: each native id reads string, boolean or int
 * arguments from base+2 onward and writes FileHelper's result into slot base. The XML read and
 * write calls come in two variants that reach the same FileHelper methods, differing only in a
 * trailing flag, which the AES-named entries set to true. The object has no state of its own
 * beyond two numeric constants added at construction.
 */
package com.calvolia.bridge;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

/**
 * 实现文件访问对象
 */
public class Fso extends JsObject {
	public static final JsObject prototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
		.addNative("openAsXMLDocument", 	110003, 1)
		.addNative("writeXMLDocument", 		1110004, 2)
		.addNative("moveFile", 				110005, 2)
		.addNative("deleteFile", 			110006, 2)
		.addNative("fileExists", 			110007, 1)
		.addNative("copyFile", 				110009, 2)
		.addNative("createFolder", 			110010, 1)
		.addNative("folderExists", 			110011, 1)
		.addNative("listfiles", 			110008, 2)
		.addNative("deleteFolder", 			110012, 1)
		.addNative("openAESXMLDocument", 	110013, 1)//the same as "openAsXMLDocument", just for aes files.
		.addNative("writeAESXMLDocument", 	1110014, 2)//the same as "writeXMLDocument", just for aes file.
		.addNative("getFileSize", 			110015, 1);
	
	public Fso() {
		super(prototype);
		// Added per instance as script-visible numbers, so scripts can read them as
		// Fso.SORTBY_FILENAME_ASC and Fso.SORTBY_FILENAME_DES.
		addVar("SORTBY_FILENAME_ASC", new Double(110001.0));
		addVar("SORTBY_FILENAME_DES", new Double(110002.0));
	}
	
	public void evalNative(int index, JsArray group, int base, int count) {
		switch (index) {
			case 110000:
				break;
			case 110003:
				// The false flag selects the plain path; the AES cases below pass true to the same
				// method.
				group.set(base, FileHelper.openXmlDocument(group.getString(base+2), false));
				break;
	
			case 1110004:
				// The first argument must be an XMLDocument object, or the cast fails; the second
				// is the path string.
				group.set(base, FileHelper.writeXmlDocument((XMLDocument) group.getObject(base+2), group.getString(base+3), false));
				break;
			case 110005:
				group.set(base, FileHelper.moveFile(group.getString(base+2), group.getString(base+3)));
				break;
			case 110006:
				// The second argument is read as a boolean and passed straight to deleteFile.
				group.set(base, FileHelper.deleteFile(
						group.getString(base+2),
						group.getBoolean(base+3)));
				break;
			case 110007:
				group.set(base, FileHelper.fileExists(group.getString(base+2)));
				break;
			case 110009:
				group.set(base, FileHelper.copyFile(group.getString(base+2), group.getString(base+3)));
				break;
			case 110010:
				group.set(base, FileHelper.createFolder(group.getString(base+2)));
				break;
			case 110011:
				group.set(base, FileHelper.folderExists(group.getString(base+2)));
				break;
			case 110008:
				// The second argument is read as an int and passed to listFiles along with the
				// path.
				group.set(base, FileHelper.listFiles(group.getString(base+2), group.getInt(base+3)));
				break;
			case 110012:
				group.set(base, FileHelper.deleteFolder(group.getString(base+2)));
				break;
			//如下为AES实现部分
			case 110013:
				// Same call as case 110003 with the flag set to true.
				group.set(base, FileHelper.openXmlDocument(group.getString(base+2), true));
				break;
			case 1110014:
				group.set(base, FileHelper.writeXmlDocument((XMLDocument) group.getObject(base+2), group.getString(base+3), true));
				break;
			case 110015:
				group.set(base, FileHelper.getFileSize(group.getString(base+2)));
				break;
			default:
				super.evalNative(index, group, base, count);
		}
	}
	
	public String toString() {
		return "[object Fso]";
	}
}
