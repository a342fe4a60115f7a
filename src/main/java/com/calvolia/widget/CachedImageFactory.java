/*
 * Static helpers that create CachedImage objects, complete their source address and start loading,
 * or reuse and release existing ones. Each helper that loads calls resolveSource first, so short
 * names become full addresses before load() sees them.
 */
package com.calvolia.widget;

import com.calvolia.callback.ResultCallback;
import com.calvolia.device.Config;
import com.calvolia.engine.ImageLoader;
import com.calvolia.engine.StringUtil;

import java.io.InputStream;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class CachedImageFactory {
	public static CachedImage newImage() {
		return new CachedImage();
	}

	public static CachedImage loadImage(String url) {

		// For "res:a.png" the flag is false. For null, http or any other address it is true.
		return loadImageWithMode(url, !(url != null && (url.startsWith("res:") || url.startsWith("/res") || url.startsWith(Config.resRoot))));
	}

	public static CachedImage loadImageWithMode(String url, boolean permanentCache) {
		CachedImage image = CachedImageFactory.newImage();
		resolveSource(image, url);
		image.reload(permanentCache);
		return image;
	}

	/** 通过流加载图片 **/
	public static CachedImage loadImageFromStream(InputStream in, String url) {
		CachedImage image = CachedImageFactory.newImage();
		resolveSource(image, url);
		image.loadStream(in);
		return image;
	}

	public static CachedImage loadImageWithListener(String url, ResultCallback listener, int policy) {
		CachedImage image = CachedImageFactory.newImage();

		// Policy and listener are set before loading so that a synchronous load can already call
		// back. A ValueField listener also gets this image as its data source.
		image.setPolicy(policy);
		image.listener = listener;
		if (listener instanceof ValueField) {
			((ValueField) listener).dataSource = image;
		}
		resolveSource(image, url);
		image.loadUrl();
		return image;
	}

	/** 补全资源地址 **/
	public static void resolveSource(CachedImage image, String url) {
		// Empty, resource, jsdata:, app, local, HTTP and storage paths are kept as given. Anything
		// else gets the value of UiManager.dispatch(1, 11, ...) prepended, so "a.png" becomes that
		// value + "a.png".
		if (StringUtil.isEmpty(url) || url.startsWith("res:") || url.startsWith("/res") || url.startsWith("jsdata:")
				|| StringUtil.hasPrefix(url, "apps/") || url.startsWith(Config.resRoot) || StringUtil.hasPrefix(url, Config.localRoot)
				|| StringUtil.isHttpUrl(url) || url.startsWith("/mnt/sdcard/")
				|| url.startsWith("/HWUserData") || url.startsWith("/storage")) {
			image.setUrl(url);
		} else {
			url = UiManager.dispatch(1, 11, null, null) + url;
			image.setUrl(url);
		}
	}

	public static CachedImage loadNamedImage(String url, String named, ResultCallback listener) {
		CachedImage image = CachedImageFactory.newImage();
		image.key = named;
		image.listener = listener;

		resolveSource(image, url);
		image.loadUrl();
		return image;
	}

	/** 复用图片 **/
	public static CachedImage reuseImage(CachedImage image, String url) {
		return reuseImageWithListener(image, url, (ResultCallback) null, 0);
	}

	/** 复用图片 **/
	public static CachedImage reuseImageWithListener(CachedImage image, String url, ResultCallback listener, int policy) {
		CachedImage image2;
		// The check compares getPath(), which drops any scheme prefix and host part, with the raw
		// new url. A match keeps the object and its old listener without reloading.
		if (image == null || StringUtil.isBlank(image.getPath())) {
			image2 = loadImageWithListener(url, listener, policy);
		} else if (StringUtil.isEqual(image.getPath(), url)) {
			image2 = image;
		} else {
			// The old source is passed to preload before the object is retargeted. The listener is
			// replaced, even by null.
			ImageLoader.preload(image.getUrl(), image.getTitle(), true);
			image.setPolicy(policy);
			image.listener = listener;
			resolveSource(image, url);
			image.loadUrl();
			image2 = image;
		}

		return image2;
	}

	public static void releaseImage(CachedImage image) {
		if (image != null) {
			ImageLoader.preload(image.getUrl(), image.getTitle(), true);
			image.dispose();
		}
	}
}
