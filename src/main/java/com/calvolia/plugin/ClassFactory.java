/*
 * Reaches plugin classes by reflection, so the app still runs when they are absent. createInstance
 * keeps one instance for each class name in a shared Hashtable until clear empties it, and invoke
 * sends the cipher operations straight to AesCipher and every other name to that cached regex
 * service instance.
 */
package com.calvolia.plugin;

import com.calvolia.adapter.Logger2;
import com.calvolia.callback2.RegexService;
import com.calvolia.security.AesCipher;

import java.util.Hashtable;

/**
 * Loads plugin classes by name and keeps one instance of each until clear. invoke runs the named
 * operation: "ENCODE" and "DECODE" take {data, key} and return the AES result bytes (data may be
 * given as bytes or as a hex string); every other operation goes to the regular expression
 * service.
 */
public class ClassFactory {
	public static final String REGEX_SERVICE = "com.calvolia.regexp.REUtil";

	private static Hashtable<String, Object> instances = new Hashtable<String, Object>();

	/**
	 * Returns null when the class is absent or cannot be instantiated.
	 */
	public static Object createInstance(String className) {
		// A failed creation is not stored, so later calls try Class.forName again; catching
		// Throwable also covers class-loading errors such as NoClassDefFoundError.
		Object instance = instances.get(className);
		if (instance == null) {
			try {
				instance = Class.forName(className).newInstance();
				instances.put(className, instance);
			} catch (Throwable e) {
				Logger2.logMsc("ClassFactory no class " + className);
				return null;
			}
		}
		return instance;
	}

	/** The class of that name, or null when it is absent. */
	public static Object loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object invoke(String function, Object input) {
		if ("ENCODE".equals(function) || "DECODE".equals(function)) {
			// input has to be an Object[] of two or more elements with the key as byte[]; another
			// shape throws ClassCastException or ArrayIndexOutOfBoundsException.
			Object[] args = (Object[]) input;
			byte[] data = args[0] instanceof String ? AesCipher.hexToBytes((String) args[0]) : (byte[]) args[0];
			byte[] key = (byte[]) args[1];
			return "ENCODE".equals(function) ? AesCipher.encodeBytes(data, key) : AesCipher.decodeBytes(data, key);
		}
		// When the service class is absent, createInstance gives null and so does invoke, with no
		// exception.
		RegexService service = (RegexService) createInstance(REGEX_SERVICE);
		return service == null ? null : service.handle(function, input);
	}

	public static void clear() {
		instances.clear();
	}
}
