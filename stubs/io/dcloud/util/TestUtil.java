// Stand-in for the embedded web-app runtime SDK (io.dcloud) class TestUtil: start-up timing; record
// marks a moment, print logs the time since it.
package io.dcloud.util;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.adapter.util.Logger;

public class TestUtil {
	private static final Map<String, Long> marks = new HashMap<String, Long>();

	public static void record(String name) {
		synchronized (marks) {
			marks.put(name, System.currentTimeMillis());
		}
	}

	public static void record(String name, Thread thread) {
		record(name);
	}

	public static void print(String name) {
		Long start;
		synchronized (marks) {
			start = marks.get(name);
		}
		if (start != null) {
			Logger.d("TestUtil", name + " took " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
