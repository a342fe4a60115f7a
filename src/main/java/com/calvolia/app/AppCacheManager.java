/*
 * Keeps a per-id HTTP response cache: a Hashtable from URL to an entry string, stored as one
 * RecordStore row and backed by files under cachePath or Config.prefetchPath. The constructor
 * loads the row and drops expired, no-store and no-cache entries, and save adds each new entry to
 * both the row and the map. Lookups such as getCachedFile and getContentType read only the map.
 * saveCacheMap rewrites the row from the map and must come last, because it nulls the map.
 */
package com.calvolia.app;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 实现手机缓存的读取、添加
 */
public class AppCacheManager {

	private String cacheName = null;
	/**
	 * Maps each URL to its entry string; in the stored row, entries are written as key $2$ entry
	 * and joined by $1$.
	 */
	private Hashtable cacheMap = null;
	/**
	 * Always row 1, so the whole index lives in a single record.
	 */
	private int rowId = 1;
	String cachePath = null;

	/**
	 * Creates a cache manager for the given id and loads its stored entries
	 */
	public AppCacheManager(String id) {
		cacheMap = new Hashtable(1);
		// For id "news" the table is news_cache and the files live under Config.cacheRootPath +
		// "news/".
		cacheName = id + "_cache";
		cachePath = Config.cacheRootPath + id + "/";
		loadCacheMap();
	}

	/**
	 * Deletes the files and the table but leaves cacheMap as loaded.
	 */
	void deleteCache() {
		try {
			FileUtil.deleteAll((Object) cachePath);
			RecordStore.dropTable(cacheName);
		} catch (Exception e) {
			Logger2.logExceptionTagged("deleteCache ", e);
		}
	}

	public void remove(HttpRequest request) {
		remove(request.getUrl());
	}

	public void remove(String url) {
		if (StringUtil.isEmpty((Object) url))
			return;

		// Only the in-memory map changes here; the stored row keeps the entry until saveCacheMap
		// rewrites it. Prefetch entries point at files under Config.prefetchPath.
		String[] ss = StringUtil.split((String) cacheMap.remove(url), "$3$");
		if (ss != null) {
			try {
				if ("prefetch".equals(ss[1])) {
					FileUtil.delete(Config.prefetchPath + ss[0]);
				} else {
					FileUtil.delete(cachePath + ss[0]);
				}
				Logger2.log("cache", "delete " + ss[0]);
			} catch (IOException ex) {
				Logger2.log("cache", "exception delete" + ss[0] + ";data:" + ex.getMessage());
			}
		}
	}

	void loadCacheMap() {
		try {
			/** 装入cache数据 * */
			Object store = RecordStore.openTable(cacheName, true);

			// An empty table gets one blank row, so that row 1 exists for later reads and updates.
			if (RecordStore.count(store) <= 0) {
				RecordStore.insertValue(store, "");
				RecordStore.noop(store);
			} else {
				String data = RecordStore.readValue(store, rowId);
				String[] map_data = StringUtil.split(data, "$1$");
				String value = null;

				if (map_data != null) {
					String cc_str = null;
					for (int i = 0; i < map_data.length; i++) {
						String[] m = StringUtil.split(map_data[i], "$2$");

						if (m != null && m.length > 1) {
							value = m[1];
						}

						String[] v = null;
						if (value != null) {
							v = StringUtil.split(value, "$3$");
						}

						if (v != null && v.length > 1) {
							cc_str = v[1];
						}

						// Only entries whose control passes HttpRequest.isCacheDirective are
						// loaded; no-store and no-cache files are deleted, and expired max-age
						// entries lose their file and are skipped.
						if (HttpRequest.isCacheDirective(cc_str)) {
							if (cc_str.toLowerCase().equals("no-store") || (cc_str.toLowerCase().equals("no-cache"))) {
								FileUtil.delete(cachePath + v[0]);
							} else {
								if (cc_str.toLowerCase().startsWith("max-age")) {
									// The file name is expected to start with the save time in
									// milliseconds, followed by '-'; that time is checked against
									// the max age in v[2].
									String int_arg = v[0].substring(0, v[0].indexOf('-'));
									if (isExpired(v[2], int_arg)) {
										FileUtil.delete(cachePath + v[0]);
										continue;
									}
								}
								// A URL saved more than once appears several times in the row, and
								// the later put overwrites the earlier one.
								cacheMap.put(m[0], m[1]);
							}
						}
					}
				}
				RecordStore.noop(store);
			}
		} catch (Exception ex) {
			Logger2.logExceptionTagged("initCacheMap", ex);
		}
	}

	public void saveCacheMap() {
		if (cacheMap != null) {
			try {
				Object store = RecordStore.openTable(cacheName, true);
				Enumeration keys = cacheMap.keys();
				StringBuffer buff = new StringBuffer();
				String str_key = null;
				String str_value = null;
				while (keys.hasMoreElements()) {
					/** 删除过期的缓存 * */
					try {
						str_key = (String) keys.nextElement();
						str_value = (String) cacheMap.get(str_key);
						String[] cc_value = StringUtil.split(str_value, "$3$");
						String cc_str = cc_value[1];

						if (HttpRequest.isCacheDirective(cc_str)) {
							if (cc_str.toLowerCase().equals("no-store") || (cc_str.toLowerCase().equals("no-cache"))) {
								FileUtil.delete(cachePath + cc_value[0]);
								Logger2.log("cache", "delete str_key:" + str_key);
								continue;
							}
							if (cc_str.toLowerCase().startsWith("max-age")) {
								String int_arg = cc_value[0].substring(0, cc_value[0].indexOf('-'));
								if (isExpired(cc_value[2], int_arg)) {
									FileUtil.delete(cachePath + cc_value[0]);
									Logger2.log("cache", "delete str_key:" + str_key);
									continue;
								}
							}
							buff.append(str_key).append("$2$").append(str_value).append("$1$");
						} else if ("prefetch".equals(cc_str)) {
							FileUtil.delete(Config.prefetchPath + cc_value[0]);
						}
					} catch (Exception ex) {
						Logger2.logExceptionTagged("str_key:" + str_key + ";str_value" + str_value, ex);
					}
				}
				RecordStore.updateValue(store, rowId, buff.toString());
				RecordStore.noop(store);
			} catch (Exception ex) {
				Logger2.logExceptionTagged("AppCacheManager saveChacheMap", ex);
			}
			// After this, getEntry, save and remove on this instance throw NullPointerException,
			// so call it only when finished with the cache.
			cacheMap = null;
		}
	}

	public void save(HttpRequest r) {
		String responseData = (String) r.userData;
		String key = r.getUrl();
		// entry: file $3$ cache control $3$ max age $3$ headers (name $5$ value, joined by $4$)
		StringBuffer file = new StringBuffer();
		file.append(responseData).append("$3$");
		file.append(r.cacheControl).append("$3$");
		// For "max-age=3600" the text after '=' gives a maxAge of "3600"; any other control keeps
		// whatever maxAge the request already holds.
		if (r.cacheControl != null && r.cacheControl.startsWith("max-age")) {
			int index = r.cacheControl.indexOf('=') + 1;
			r.maxAge = r.cacheControl.substring(index);
		}
		file.append(r.maxAge).append("$3$");
		ArrayList headers = StringUtil.parseHeaders(r.responseHeaders);
		if (headers != null) {
			for (int i = 0, size = headers.size(); i < size; i++) {
				String[] head = (String[]) headers.get(i);
				file.append(head[0]).append("$5$").append(head[1]);
				if (i != size - 1)
					file.append("$4$");
			}
		}
		// The entry is appended to the stored row without removing an older one for the same URL,
		// and is then put in the map.
		saveEntry(key, file.toString());
		cacheMap.put(key, file.toString());
		Logger2.log("cache", "save successful file:" + file.toString() + ";url:" + key);
	}

	private void saveEntry(String key, String value) {
		Object store = RecordStore.openTable(cacheName, true);
		String data = RecordStore.readValue(store, rowId);

		if (data != null) {
			// Adds the $1$ separator only when the row does not already end with one, so entries
			// stay split correctly.
			if (!data.endsWith("$1$")) {
				data += "$1$";
			}
		} else {
			data = "";
		}
		data += key + "$2$" + value;
		RecordStore.updateValue(store, rowId, data);
		RecordStore.noop(store);
	}

	public String getEntry(String key) {
		if (StringUtil.isEmpty((Object) key))
			return null;

		return (String) cacheMap.get(key);
	}

	public String getCachedFile(String url, String control) {
		String cachedFile = null;
		String str = getEntry(url);

		String[] cacheValue = StringUtil.split(str, "$3$");
		String cacheControl = null;

		if (cacheValue == null) {
			return null;
		}

		cacheControl = cacheValue[1];

		if (StringUtil.isEmpty((Object) cacheControl)) {
			return null;
		}

		// A control equal to the caller's control skips this branch. no-store still returns the
		// file path, while an expired max-age entry has its file deleted, is removed from the map
		// and gives null; no-cache and other directives fall through.
		if (HttpRequest.isCacheDirective(cacheControl) && !cacheControl.equals(control)) {
			if (cacheControl.toLowerCase().equals("no-store")) {
				return cachePath + cacheValue[0];
			}

			if (cacheControl.toLowerCase().startsWith("max-age")) {
				String str_int = cacheValue[0].substring(0, cacheValue[0].indexOf('-'));
				if (isExpired(cacheValue[2], str_int)) {
					try {
						FileUtil.delete(cachePath + cacheValue[0]);
						this.remove(url);
					} catch (IOException ex) {

					}
					return null;
				} else
					return cachePath + cacheValue[0];
			}
		}
		// Prefetch entries resolve under Config.prefetchPath; anything else yields null.
		if ("prefetch".equals(cacheControl)) {
			return Config.prefetchPath + cacheValue[0];
		}

		return cachedFile;
	}

	public String getCacheControl(String url) {
		String str = getEntry(url);

		if (str == null) {
			return null;
		}

		String[] cacheValue = StringUtil.split(str, "$3$");

		if (cacheValue == null) {
			return null;
		}

		String cacheControl = cacheValue[1];

		if (StringUtil.isEmpty((Object) cacheControl)) {
			return null;
		}

		return cacheControl;
	}

	/**
	 * Parses the file at the given path with XmlHelper; a missing file or an IOException returns
	 * null.
	 */
	public Object readCached(String url) {

		Object fc = null;
		InputStream is = null;
		Object data = null;

		try {
			if (FileUtil.exists(url)) {

				fc = FileUtil.open(url);

				is = FileUtil.openInputStream(fc);

				data = XmlHelper.parse(is);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
					FileUtil.close(fc);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return data;

	}

	public String getContentType(String url) {
		String str = getEntry(url);

		String[] cacheValue = StringUtil.split(str, "$3$");

		String headers = null;

		// Needs all four fields. The headers are name $5$ value pairs joined by $4$, matched
		// case-insensitively, and the first content-type value is returned.
		if (cacheValue != null && cacheValue.length == 4) {
			headers = cacheValue[3];
		} else {
			return null;
		}

		String[] heads = StringUtil.split(headers, "$4$");
		if (heads != null) {
			int count = heads.length;
			for (int i = 0; i < count; i++) {
				String[] head = StringUtil.split(heads[i], "$5$");
				if (head != null) {
					if (head[0].toLowerCase().equals("content-type")) {
						return head[1];
					}
				}
			}
		}
		return null;
	}

	/**
	 * As the callers pass them, requestTime carries the max age in seconds and expiredTime the
	 * save time in milliseconds. For a max age of "60", a save time of 1000000 and now at 1070000,
	 * the age is 70000 ms, which is at least 60000, so the entry is expired.
	 */
	private boolean isExpired(String requestTime, String expiredTime) {
		long expiredMilli = Long.parseLong(requestTime) * 1000;
		long cachedMilli = Long.parseLong(expiredTime);
		long res = System.currentTimeMillis() - cachedMilli;
		return expiredMilli <= res;
	}
}
