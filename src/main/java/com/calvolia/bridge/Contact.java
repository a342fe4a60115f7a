/*
 * Wraps an engine contact handle for scripts. Each instance asks the engine for a handle when
 * constructed, and evalNative forwards field reads and writes on that handle to
 * ScriptBridge.engine or PlatformUtil2. The static methods take the same (id, array, base, count)
 * arguments as evalNative and work on contacts passed in from scripts: checking, validating,
 * finding by name and listing. listContacts builds one Contact per engine result and overwrites
 * the handle each constructor fetched with that result.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformUtil2;
import com.b.a.b.JsArray;
import com.b.a.b.JsObject;

public class Contact extends JsObject {
	public final static JsObject contactPrototype = new JsObject(JsObject.OBJECT_PROTOTYPE)
			.addNative("setField", 0x493E1, 3)
			.addNative("getFieldValue", 0x493E6, 2)
			.addNative("addField", 0x493E8, 2)
			.addNative("getFieldCount", 0x493E9, 1);

	/**
	 * Passed along on every call. It stays null until the engine returns one, and listContacts
	 * replaces it for listed contacts.
	 */
	Object nativeContact = null;

	public Contact() {
		super(contactPrototype);
		nativeContact = ScriptBridge.engine.processSrc(
				(byte) 52, null, null,
				this, null);
	}

	@Override
	public void evalNative(int i, JsArray v, int base, int n) {
		switch (i) {
		case 0x493E0:
			break;
		case 0x493E1: {
			// Reads type, value and index from the three script arguments and returns whatever
			// processCmd gives back, unchanged.
			String type = v.getString(base + 2);
			String value = v.getString(base + 3);
			int index = v.getInt(base + 4);
			v.set(base, ScriptBridge.engine.processCmd(null,
					(byte) 67, new Object[] {
							nativeContact, type, value, index }));
		}
			break;
		case 0x493E6: {
			String param2 = v.getString(base + 2);
			int param3 = v.getInt(base + 3);
			// The result is cast to String, so an engine answer of any other non-null type throws
			// ClassCastException.
			String data = (String) ScriptBridge.engine.processSrc(
					(byte) 57, new Object[] {
							nativeContact, param2, param3, }, null, this, null);
			v.set(base, data);
		}
			break;
		case 0x493E8: {
			String param2 = v.getString(base + 2);
			String param3 = v.getString(base + 3);
			v.set(base, PlatformUtil2.getVersionIntPair(nativeContact, param2,
					param3));
		}
			break;
		case 0x493E9: {
			String param2 = v.getString(base + 2);
			v.set(base, PlatformUtil2.getStoreValue(nativeContact, param2));
		}
			break;
		default:
			super.evalNative(i, v, base, n);
			break;
		}
	}

	public static void initialize() {
		PlatformUtil2.loadContactPhoto();
	}

	/**
	 * Returns 0 when the engine answers with the string true for this contact's handle, and -1
	 * otherwise. It also returns -1 when the argument is not a Contact.
	 */
	public static void isSameContact(int i, JsArray v, int base, int n) {
		Object contact = v.getObject(base + 2);
		if (contact != null && (contact instanceof Contact)) {
			Contact c = (Contact) contact;
			Object result = ScriptBridge.engine
					.processSrc((byte) 53, c.nativeContact, null,
							Contact.class, null);
			v.set(base, "true".equals(result) ? 0 : -1);
		} else {
			v.set(base, -1);
		}
	}

	public static void isContactValid(int i, JsArray v, int base, int n) {
		Object contact = v.getObject(base + 2);
		// A missing or non-Contact argument returns false without calling the platform.
		if (contact != null && (contact instanceof Contact))
			v.set(base,
					PlatformUtil2.isVersionTrue(((Contact) contact).nativeContact));
		else
			v.set(base, false);
	}

	public static void findContact(int i, JsArray v, int base, int n) {
		String name = v.getString(base + 2);
		Object result = ScriptBridge.engine
				.processSrc((byte) 54, name,
						null, Contact.class, null);
		// Only the exact string true counts as found; any other result, null included, gives
		// false.
		v.set(base, "true".equals(result));
	}

	public static void listContacts(int i, JsArray v, int base, int n) {
		// n is the script argument count. Three arguments send fields, methods and a type string.
		// Two send fields with either a method array or one method string. One sends a field array
		// or one string. Any other count asks with no arguments.
		Object[] result = null;
		Object type;
		JsArray rst = new JsArray();
		if (n == 3) {
			Object field = v.getObject(base + 2);
			Object method = v.getObject(base + 3);
			type = v.getObject(base + 4);
			if ((field instanceof JsArray) && (method instanceof JsArray)
					&& (type instanceof String)) {
				JsArray f = (JsArray) field;
				JsArray m = (JsArray) method;
				String tmp = (String) type;
				// Both copies are sized from the field array. If the argument types do not match
				// any branch, result stays null and the script gets null.
				int t = f.size();

				String[] fieldStr = new String[t];
				String[] methodStr = new String[t];
				f.copyInto(fieldStr);
				m.copyInto(methodStr);

				result = (Object[]) ScriptBridge.engine
						.processSrc((byte) 55, new Object[] {
								fieldStr, methodStr, tmp }, null,
								Contact.class, null);
			}

		} else if (n == 2) {
			Object field = v.getObject(base + 2);
			Object method = v.getObject(base + 3);
			if ((field instanceof JsArray) && (method instanceof JsArray)) {
				JsArray f = (JsArray) field;
				JsArray m = (JsArray) method;
				int t = f.size();

				String[] fieldStr = new String[t];
				String[] methodStr = new String[t];
				f.copyInto(fieldStr);
				m.copyInto(methodStr);

				result = (Object[]) ScriptBridge.engine
						.processSrc((byte) 55, new Object[] {
								fieldStr, methodStr }, null, Contact.class,
								null);
			} else if ((field instanceof JsArray) && (method instanceof String)) {
				JsArray f = (JsArray) field;
				int t = f.size();
				String s = (String) method;
				String[] fieldStr = new String[t];
				f.copyInto(fieldStr);
				result = (Object[]) ScriptBridge.engine
						.processSrc((byte) 55, new Object[] {
								fieldStr, s }, null, Contact.class, null);
			}
		} else if (n == 1) {
			Object field = v.getObject(base + 2);
			if (field instanceof JsArray) {
				JsArray f = (JsArray) field;
				int t = f.size();

				String[] fieldStr = new String[t];
				f.copyInto(fieldStr);

				result = (Object[]) ScriptBridge.engine
						.processSrc((byte) 55,
								new Object[] { fieldStr }, null,
								Contact.class, null);
			} else if (field instanceof String) {
				String s = (String) field;
				result = (Object[]) ScriptBridge.engine
						.processSrc((byte) 55, new Object[] { s },
								null, Contact.class, null);
			}

		} else {
			result = (Object[]) ScriptBridge.engine.processSrc(
					(byte) 55, null, null, Contact.class, null);
		}
		// Each engine result becomes a new Contact. The constructor's own engine request runs
		// first and its handle is then replaced, so listing k contacts makes k extra engine calls.
		// An empty array gives an empty list, while null gives null.
		if (result != null) {
			for (int k = 0, length = result.length; k < length; k++) {
				Contact newCot = new Contact();
				newCot.nativeContact = result[k];
				rst.set(rst.size(), newCot);
			}
			v.set(base, rst);
		} else {
			v.set(base, null);
		}
	}

	@Override
	public String toString() {
		return "[object Contact]";
	}
}
