/*
 * Exposes a mail draft to scripts as a JsObject whose methods nativeTable lists by name, native id
 * and argument count. Script calls arrive in evalNative, which reads arguments from groups
 * starting at argsBase + 2 and updates the subject, recipient, content or attachment lists. It
 * writes its result back to groups at argsBase, true on success and false on rejected or duplicate
 * input. MailLauncher later reads these public fields to build the outgoing intent.
 */
package com.calvolia.adapter.mail;

import android.net.Uri;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.bridge.FileHelper;
import com.calvolia.bridge.OverlayWrapper;
import com.calvolia.engine.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class MailMessage extends JsObject {
	public String subject;

	/**
	 * The add methods keep these lists free of duplicates and empty strings; the NATIVE_BASE path
	 * adds a recipient without the duplicate check.
	 */
	public ArrayList<String> recipients = new ArrayList<String>();
	public ArrayList<String> ccRecipients = new ArrayList<String>();
	public ArrayList<String> bccRecipients = new ArrayList<String>();

	/**
	 * A mixed list of strings, OverlayWrapper elements and image Uris, which MailLauncher reads in
	 * order; appended pieces are separated by CRLF string entries.
	 */
	public ArrayList<Object> content = new ArrayList<Object>();
	public ArrayList<Uri> attachments = new ArrayList<Uri>();

	/**
	 * Each id is an offset from this base, so every native name maps to a distinct id within this
	 * class.
	 */
	public static final int NATIVE_BASE = 470000;
	public static final int NATIVE_SETSUBJECT = NATIVE_BASE + 1;
	public static final int NATIVE_SETCONTENT = NATIVE_BASE + 2;
	public static final int NATIVE_ADDCONTENT = NATIVE_BASE + 3;
	public static final int NATIVE_ADDCONTENTWITHELEMENT = NATIVE_BASE + 4;
	public static final int NATIVE_ADDRECIPIENTS = NATIVE_BASE + 5;
	public static final int NATIVE_ADDCCRECIPIENTS = NATIVE_BASE + 6;
	public static final int NATIVE_ADDBCCRECIPIENTS = NATIVE_BASE + 7;
	public static final int NATIVE_ADDATTACHMENT = NATIVE_BASE + 8;
	public static final int NATIVE_ADDCONTENTWITHIMAGE = NATIVE_BASE + 9;

	public MailMessage() {
		super(nativeTable);
	}

	@Override
	public void evalNative(int nativeId, JsArray groups, int argsBase,
			int length) {
		switch (nativeId) {
		// Reads the recipient, subject and text from argsBase + 2 to + 4, keeps only the non-empty
		// ones, and returns the object itself rather than a boolean.
		case NATIVE_BASE:
			String toRecipient = groups.getString(argsBase + 2);
			String subject = groups.getString(argsBase + 3);
			String contentStr = groups.getString(argsBase + 4);

			if (!StringUtil.isEmpty((Object) toRecipient)) {
				recipients.add(toRecipient);
			}
			if (!StringUtil.isEmpty((Object) subject)) {
				this.subject = subject;
			}
			if (!StringUtil.isEmpty((Object) contentStr)) {
				content.add(contentStr);
			}

			groups.set(argsBase, this);
			break;

		case NATIVE_SETSUBJECT:
			String subjectStr = groups.getString(argsBase + 2);
			try {
				// A value equal to the text null is rejected just like a real null.
				if (subjectStr != null && !"null".equals(subjectStr)) {
					this.subject = subjectStr;
					groups.set(argsBase, true);
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_SETCONTENT:
			String content = groups.getString(argsBase + 2);
			try {
				if (content != null && !"null".equals(content)) {
					// Replaces all earlier content, including images and elements, with this
					// single string.
					this.content.clear();
					this.content.add(content);
					groups.set(argsBase, true);
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDCONTENT:
			String addContent = groups.getString(argsBase + 2);
			try {
				if (addContent != null && !"null".equals(addContent)) {
					// A CRLF entry is inserted only between pieces. Adding a and then b gives a,
					// CRLF, b, which MailLauncher joins into two lines.
					if (!this.content.isEmpty()) {
						this.content.add("\r\n");
					}
					this.content.add(addContent);
					groups.set(argsBase, true);
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDCONTENTWITHELEMENT:
			Object ele = groups.getObject(argsBase + 2);
			// Only OverlayWrapper values are stored. MailLauncher later takes their text and the
			// image paths found under their element.
			if (ele instanceof OverlayWrapper) {
				if (!this.content.isEmpty()) {
					this.content.add("\r\n");
				}
				this.content.add(ele);
				groups.set(argsBase, true);
			} else {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDRECIPIENTS:
			String toStr = groups.getString(argsBase + 2);
			try {
				if (!StringUtil.isEmpty((Object) toStr)) {
					// A repeated address returns false and leaves the list unchanged; the CC and
					// BCC cases below follow the same rule.
					if (this.recipients.contains(toStr)) {
						groups.set(argsBase, false);
					} else {
						this.recipients.add(toStr);
						groups.set(argsBase, true);
					}
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDCCRECIPIENTS:
			String ccStr = groups.getString(argsBase + 2);
			try {
				if (!StringUtil.isEmpty((Object) ccStr)) {
					if (this.ccRecipients.contains(ccStr)) {
						groups.set(argsBase, false);
					} else {
						this.ccRecipients.add(ccStr);
						groups.set(argsBase, true);
					}
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDBCCRECIPIENTS:
			String bccStr = groups.getString(argsBase + 2);
			try {
				if (!StringUtil.isEmpty((Object) bccStr)) {
					if (this.bccRecipients.contains(bccStr)) {
						groups.set(argsBase, false);
					} else {
						this.bccRecipients.add(bccStr);
						groups.set(argsBase, true);
					}
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDATTACHMENT:
			String filePathStr = groups.getString(argsBase + 2);
			try {
				if (!StringUtil.isEmpty((Object) filePathStr)) {
					// The path goes through FileHelper.resolvePath and becomes a file Uri, and
					// duplicates are judged on that Uri. Unlike addContentWithImage, the file need
					// not exist.
					String filePath = FileHelper.resolvePath(filePathStr);
					Uri uri = Uri.fromFile(new File(filePath));
					if (this.attachments.contains(uri)) {
						groups.set(argsBase, false);
					} else {
						this.attachments.add(uri);
						groups.set(argsBase, true);
					}
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;
		case NATIVE_ADDCONTENTWITHIMAGE:
			String picPathStr = groups.getString(argsBase + 2);
			try {
				// Requires a non-blank path that StringUtil.isImagePath accepts and a file that
				// exists. The image then becomes a content item, which appears as a placeholder in
				// the body and is attached by MailLauncher.
				if (!StringUtil.isBlank(picPathStr)) {
					String picPath = FileHelper.resolvePath(picPathStr);
					File file = new File(picPath);
					if (StringUtil.isImagePath(picPath) && file.exists()) {
						Uri uri = Uri.fromFile(file);
						if (!this.content.isEmpty()) {
							this.content.add("\r\n");
						}
						this.content.add(uri);
						groups.set(argsBase, true);
					} else {
						groups.set(argsBase, false);
					}
				} else {
					groups.set(argsBase, false);
				}
			} catch (Exception e) {
				groups.set(argsBase, false);
			}
			break;

		default:
			// Ids not handled here, such as inherited methods, are passed on to JsObject.
			super.evalNative(nativeId, groups, argsBase, length);
			break;
		}
	}

	@Override
	public String toString() {
		return "[object Mail]";
	}

	/**
	 * Each entry declares one argument, matching the single value that evalNative reads at
	 * argsBase + 2. This static table is passed to every MailMessage constructor.
	 */
	public static final JsObject nativeTable = new JsObject(
			OBJECT_PROTOTYPE)
			.addNative("setSubject", NATIVE_SETSUBJECT, 1)
			.addNative("setContent", NATIVE_SETCONTENT, 1)
			.addNative("addContent", NATIVE_ADDCONTENT, 1)
			.addNative("addContentWithElement",
					NATIVE_ADDCONTENTWITHELEMENT, 1)
			.addNative("addRecipients", NATIVE_ADDRECIPIENTS, 1)
			.addNative("addCcRecipients", NATIVE_ADDCCRECIPIENTS, 1)
			.addNative("addBccRecipients", NATIVE_ADDBCCRECIPIENTS, 1)
			.addNative("addAttachment", NATIVE_ADDATTACHMENT, 1)
			.addNative("addContentWithImage", NATIVE_ADDCONTENTWITHIMAGE, 1);
}
