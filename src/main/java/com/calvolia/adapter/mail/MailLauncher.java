/*
 * Hands mail to an external app through Android intents. sendMailMessage copies a MailMessage's
 * recipient lists into arrays and passes them to sendIntent. sendIntent turns the content list
 * into body text, gathers image files into the attachment list, and picks the send action and MIME
 * type from the attachment count. sendViewIntent opens a mailto view with plain text, and
 * openMailApp launches the first installed client from a fixed package/activity list, falling back
 * to a generic mailbox or mailto view.
 */
package com.calvolia.adapter.mail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.bridge.OverlayWrapper;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.widget.Container2;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.ValueField;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class MailLauncher {
	/**
	 * openMailApp reads the package and activity lists in pairs by index, so both must keep the
	 * same order and length.
	 */
	public static Vector<String> recipientPackages;
	public static Vector<String> recipientActivities;

	public static void initMailClients() {
		// The lists are filled only when null, so repeated calls keep the existing entries.
		if (recipientPackages == null) {
			recipientPackages = new Vector<String>();
			recipientPackages.add("com.android.email");
			recipientPackages.add("com.huawei.dsm.mail");
			recipientPackages.add("com.htc.android.mail");
			recipientPackages.add("com.sun.easymail");
		}

		if (recipientActivities == null) {
			recipientActivities = new Vector<String>();
			recipientActivities
					.add("com.android.email.activity.Welcome");
			recipientActivities
					.add("com.huawei.dsm.mail.activity.WelcomeActivity");
			recipientActivities
					.add("com.htc.android.mail.MailListTab");
			recipientActivities
					.add("com.android.email.activity.Welcome");
		}
	}

	public static void sendMailMessage(MailMessage message,
			String preferredClientPackage) {
		ArrayList<String> recipients = message.recipients;
		ArrayList<String> ccRecipients = message.ccRecipients;
		ArrayList<String> bccRecipients = message.bccRecipients;
		String subject = message.subject;
		ArrayList<Uri> attachments = message.attachments;
		ArrayList<Object> content = message.content;

		// toArray needs non-null lists. MailMessage initializes all three, so an empty list gives
		// an empty array, and sendIntent then leaves that array out of the CC or BCC extras.
		String[] toArray = toArray(recipients);
		String[] ccArray = toArray(ccRecipients);
		String[] bccArray = toArray(bccRecipients);
		sendIntent(preferredClientPackage, toArray, ccArray, bccArray, subject,
				content, attachments);

	}

	public static void sendIntent(String preferredClientPackage, String[] to,
			String[] cc, String[] bcc, String subject,
			ArrayList<Object> contents, ArrayList<Uri> attachments) {

		Intent i = new Intent();
		// A preferred client package restricts the intent to that app; without one, the system
		// chooses among the matching apps.
		if (!StringUtil.isEmpty((Object) preferredClientPackage)) {
			i.setData(Uri.parse("mailto:"));
			i.setPackage(preferredClientPackage);
		}

		i.putExtra(Intent.EXTRA_EMAIL, to);
		if (cc != null && cc.length > 0)
			i.putExtra(Intent.EXTRA_CC, cc);
		if (bcc != null && bcc.length > 0)
			i.putExtra(Intent.EXTRA_BCC, bcc);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (contents != null && contents.size() > 0) {
			StringBuffer buffer = new StringBuffer("");
			// Content items are added to the body in order: strings as they are, an OverlayWrapper
			// as its text followed by the image paths found under its element, and a Uri as a
			// placeholder. For example, Hi, a CRLF and the Uri of /sdcard/a.jpg give Hi, a line
			// break and [attachmentPicLabel:a.jpg], and a.jpg is attached.
			for (Object obj : contents) {
				if (obj instanceof String) {
					buffer.append(obj.toString());
				} else if (obj instanceof OverlayWrapper) {
					OverlayWrapper wrapper = (OverlayWrapper) obj;
					buffer.append(wrapper.getText(true));
					collectAttachments(attachments, wrapper.element, buffer);
				} else if (obj instanceof Uri) {
					Uri imageUri = (Uri) obj;

					// The attachment list belongs to the caller and is changed in place, so it
					// must be non-null when the content holds Uris or wrappers. The contains check
					// stops a Uri from being attached twice.
					if (!attachments.contains(imageUri)) {
						attachments.add(imageUri);
					}
					String name = getFileName(imageUri);
					buffer.append("["
							+ LanguageManager.attachmentPicLabel + ":"
							+ name + "]");
				}
			}
			i.putExtra(Intent.EXTRA_TEXT, buffer.toString());
		}

		if (attachments != null && attachments.size() > 0) {
			// A single attachment goes as one EXTRA_STREAM with ACTION_SEND; two or more need
			// ACTION_SEND_MULTIPLE with a list extra.
			if (attachments.size() == 1) {
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
			} else {
				i.setAction(Intent.ACTION_SEND_MULTIPLE);
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			}
			i.setType("application/octet-stream");
		} else {
			// With no attachments, the type is message/rfc822, the MIME type for an email message.
			i.setAction(Intent.ACTION_SEND);
			i.setType("message/rfc822");
		}

		// Started from PlatformUtil2.activityContext, which must be set; sendViewIntent and
		// openMailApp use the MscAppController activity instead.
		PlatformUtil2.activityContext.startActivity(i);
	}

	public static void sendViewIntent(String recipient, String subject,
			String content, String preferredClientPackage) {
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setData(Uri.parse("mailto:"));

		// Only non-empty values are added as extras.
		if (!StringUtil.isEmpty((Object) recipient)) {
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		}

		if (!StringUtil.isEmpty((Object) preferredClientPackage)) {
			i.setPackage(preferredClientPackage);
		}

		if (!StringUtil.isEmpty((Object) subject)) {
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!StringUtil.isEmpty((Object) content)) {
			i.putExtra(Intent.EXTRA_TEXT, content);
		}

		MscAppController.getActivity().startActivity(i);
	}

	public static void openMailApp() {
		initMailClients();
		if (PlatformUtil2.activityContext != null) {
			PackageManager packageManager = PlatformUtil2.activityContext
					.getPackageManager();

			// The pairs are tried in list order, and the first that resolves with
			// MATCH_DEFAULT_ONLY is started. The same intent is reused, with setClassName
			// replacing the target on each pass.
			if (recipientPackages != null && recipientPackages.size() > 0
					&& recipientActivities != null
					&& recipientActivities.size() > 0) {
				Intent iBase = new Intent("android.intent.action.VIEW");
				for (int i = 0; i < recipientPackages.size(); i++) {
					iBase.setClassName(recipientPackages.get(i),
							recipientActivities.get(i));
					ResolveInfo resolveInfo = packageManager
							.resolveActivity(iBase,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (resolveInfo != null) {
						MscAppController.getActivity()
								.startActivity(iBase);
						return;
					}
				}
			}
		}

		Intent i = new Intent(Intent.ACTION_VIEW);

		Uri data;

		// This is the fallback when no listed client resolves or no activity context is set. API
		// level 14 and up uses a mailbox content URI; older levels use a bare mailto: URI.
		if (PlatformInfo.androidSdkVersion >= 14) {
			data = Uri.parse("content://ui.email.android.com/view/mailbox");
		} else {
			data = Uri.parse("mailto:");
		}

		i.setData(data);

		MscAppController.getActivity().startActivity(i);
	}

	public static String[] toArray(ArrayList<String> items) {
		String[] itemsArray = new String[items.size()];
		items.toArray(itemsArray);
		return itemsArray;
	}

	public static void collectAttachments(ArrayList<Uri> attachments,
			StyledElement node, StringBuffer buffer) {
		// Walks the element tree depth-first. The display text of each ValueField is taken as a
		// file path and attached once; other element types add nothing.
		if (node instanceof Container2) {
			for (StyledElement child : ((Container2) node).listeners) {
				collectAttachments(attachments, child, buffer);
			}
		} else if (node instanceof ValueField) {
			ValueField field = (ValueField) node;
			String value = field.getDisplayText2();
			if (value != null) {
				Uri imageUri = Uri.fromFile(new File(value));
				if (!attachments.contains(imageUri)) {
					attachments.add(imageUri);
				}
			}
		}
	}

	public static String getFileName(Uri imageUri) {
		String path = imageUri.getPath();
		// Takes the text after the last slash, so /sdcard/pics/a.jpg gives a.jpg. A path with no
		// slash is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
