/*
 * A lazily created process-wide map of resources that only clear() empties.
 */
package com.calvolia.engine;

import java.util.HashMap;

/**
 * The resources kept while an app runs; emptied when the app is destroyed.
 */
public class ResourceCache {
	private static ResourceCache instance;
	private final HashMap<String, Object> resources = new HashMap<String, Object>();

	/**
	 * Synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	public synchronized void clear() {
		resources.clear();
	}
}
