/*
 * Holds one image together with the URL it came from and its measured width and height, and loads
 * it from the drawable cache, a cached file, a local path, an HTTP fetch through the command
 * processor, or a stream. Loading runs through load(), which normalises the URL, tries the
 * in-memory drawable cache, then a cache path, and otherwise hands the URL to the command
 * processor. Network bytes arrive through processReceiveCmd, processReceiveData and
 * processReceiveOver in that order, and these three share the buffer and request fields. When a
 * load ends without waiting on the network, or downloaded bytes decode, a non-null listener gets
 * onResult with the image and policy. onSignal releases reloadable, non-permanent images and stops
 * GIF tasks, and onStart reloads those images or restarts the GIF tasks.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.callback.ResultCallback;
import com.calvolia.device.Config;
import com.calvolia.request.HttpRequest;
import com.calvolia.engine.ImageLoader;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class CachedImage extends DefaultEventAdapter
		implements Converter, Disposable, ReceiveListener {
	/**
	 * Holds the raw address as last set. load() stores its argument here before normalising it, so
	 * backslashes and the res: form are kept.
	 */
	public String url = null;
	public Object image = null;
	/**
	 * Set by updatePermanent for res:, /res and Config.resRoot addresses. dispose() and onSignal
	 * keep the image when this is true.
	 */
	boolean permanent = false;
	public String key = null;
	/**
	 * Once useCache is on, resolveUrl returns cachePath in place of any URL, so local reloads read
	 * the cached file.
	 */
	private boolean useCache = false;
	private String cachePath = null;
	public ResultCallback listener;
	int width;
	private int height;
	/**
	 * Passed unchanged to every onResult call in this class. The value 4 also makes
	 * processReceiveOver save the bitmap itself when the cache write fails.
	 */
	private int policy = 1;

	/**
	 * Created by processReceiveCmd and consumed by processReceiveOver. processReceiveData needs
	 * processReceiveCmd to have run first.
	 */
	ByteArrayOutputStream buffer = null;
	HttpRequest request = null;

	public void setHeight(int height) {
		this.height = height;
	}

	protected CachedImage() {
	}

	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * Turning the cache off keeps the old cachePath. Only enabling it replaces the path, even with
	 * null.
	 */
	public void setUseCache(boolean useCache, String cachePath) {
		this.useCache = useCache;
		if (useCache) {
			this.cachePath = cachePath;
		}
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setPolicy(int policy) {
		this.policy = policy;
	}

	/**
	 * Width and height are read again after load(), because load() measures only when a listener
	 * is present.
	 */
	public void reload(boolean resetUrl) {
		load(url, resetUrl);
		if (image != null) {
			width = GraphicsUtil.getDrawableWidth(image);
			setHeight(GraphicsUtil.getDrawableHeight(image));
		}
	}

	public void loadStream(InputStream in) {
		loadNamedStream(in, url);
		if (image != null) {
			width = GraphicsUtil.getDrawableWidth(image);
			setHeight(GraphicsUtil.getDrawableHeight(image));
		}
	}

	public void loadUrl() {
		loadSource(url);
		if (image != null) {
			width = GraphicsUtil.getDrawableWidth(image);
			setHeight(GraphicsUtil.getDrawableHeight(image));
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * For url = Config.schemePrefix + "host/a/b.png", the prefix is removed and then everything up
	 * to the first '/', giving "a/b.png". If no '/' remains, indexOf returns -1 and the whole
	 * remainder is kept. Other URLs, and null, are returned unchanged.
	 */
	public String getPath() {
		String url = this.url;
		if (this.url != null) {
			if (this.url.startsWith(Config.schemePrefix)) {
				url = this.url.substring(Config.schemePrefix.length());
				url = url.substring(url.indexOf("/") + 1);
			}
		}
		return url;
	}

	/** The image's source URL, as the script bridge reads an element's src. */
	public String getSource() {
		return getUrl();
	}

	public String getUrl() {
		return this.url;
	}

	public void setPermanent(boolean v) {
		permanent = v;
	}

	/**
	 * A null or empty URL leaves permanent as it was.
	 */
	public void updatePermanent(String url) {
		if (!StringUtil.isEmpty(url)) {
			setPermanent(
					url.startsWith("res:") || url.startsWith(Config.resRoot) || url.startsWith("/res"));
		}
	}

	public int getWidth() {
		if (image instanceof GifImage) {
			GraphicsUtil.getDrawableWidth(image);
		}
		return width;
	}

	public int getHeight() {
		if (image instanceof GifImage) {
			GraphicsUtil.getDrawableWidth(image);
		}
		return height;
	}

	/**
	 * A null argument is ignored, so this cannot clear the image. Only dispose() and onSignal do
	 * that.
	 */
	public void setImage(Object image) {
		if (image != null) {
			this.image = image;
			width = GraphicsUtil.getDrawableWidth(this.image);
			setHeight(GraphicsUtil.getDrawableHeight(this.image));
		}
	}

	public Object getImage() {
		return this.image;
	}

	/**
	 * A null URL is ignored, leaving the url and image fields as they were.
	 */
	private void loadSource(String url) {
		if (url != null) {
			boolean v = !url.startsWith("res:") && !url.startsWith("/res") && !url.startsWith(Config.resRoot);
			load(url, v);
		}
	}

	/** 获得最终url **/
	private String resolveUrl(String url) {
		// With caching on, the cache path wins over any argument. Otherwise an empty argument
		// falls back to the stored url. onSignal passes null to get the stored location.
		return isUseCache() ? cachePath : (StringUtil.isEmpty(url) ? this.url : url);
	}

	/** 加载url **/
	private void load(String url, boolean resetUrl) {
		this.url = url;
		boolean updateCallback = false;

		if (url != null) {
			String url2;
			// Backslashes become forward slashes for lookup only, e.g. "res:img\a.png" becomes
			// "res:img/a.png".
			if (url.indexOf("\\") > -1) {
				url2 = url.replace('\\', '/');
			} else {
				url2 = url;
			}
			// A res: address is mapped under Config.resRoot by taking the part after the colon.
			// For "res:icons/a.png" the lookup path becomes Config.resRoot + "icons/a.png". A name
			// that already starts with resRoot is kept as is.
			if (url2.startsWith("res:")) {
				String fileName = StringUtil.split(url2, ":")[1];
				if (fileName != null) {
					if(!fileName.startsWith(Config.resRoot)) {
						url2 = Config.resRoot + fileName;
					}
				}
			}
			// Permanence is judged from the raw url, so a res: address counts as permanent even
			// after it is mapped.
			updatePermanent(this.url);
			// A hit in the drawable cache skips all loading but still sets updateCallback, so the
			// listener is told.
			image = ImageLoader.getCachedDrawable(url2);

			if (image == null) {
				if (StringUtil.isHttpUrl(url2)) {
					// 网络image
					if (isUseCache()) {
						// An existing cache path is read directly, without asking the command
						// processor.
						image = ImageLoader.loadImage(this, cachePath, true);
					} else {
						// Without caching, command 83 with "private" is asked for a cache path for
						// the raw url.
						cachePath = (String) UiManager.getInstance().commandProcessor
								.processSrc((byte) 83, this.url, "private", null,
										null);
						if (!StringUtil.isEmpty(cachePath)) {//private缓存
							image = ImageLoader.loadImage(this, cachePath, true);
						}
					}

					// A non-empty cache path counts as a hit even when loadImage returned null.
					// Caching is then switched on and no request is sent.
					if ((image != null) || (!StringUtil.isEmpty(cachePath))) {
						Logger2.log("cache", "usecache url:" + this.url);
						updateCallback = true;
						setUseCache(true, cachePath);
					} else {
						ComponentBuilder.logDebug(this.url);
						// On a miss, command 32 is sent with the normalised URL, the listener and
						// this object. Nothing is set here, so load() does not call the listener.
						// The result is reported from processReceiveOver.
						UiManager.getInstance().commandProcessor.processSrc((byte) 32, url2, null,
								listener, this);
					}
				} else if (url2.startsWith(Config.resRoot) || url2.startsWith("/res")
						|| url2.startsWith("apps/") || url2.startsWith(Config.localRoot)) {
					// 本地image
					image = ImageLoader.loadImage(this, resolveUrl(url2), false);
					// Local paths notify the listener even when loadImage returned null.
					updateCallback = true;
				} else {
					// Any other address goes to command 5. A non-null result is cast to
					// CachedImage and its image is borrowed.
					Object img = UiManager.getInstance().commandProcessor.processSrc((byte) 5, url2,
							null, listener, this);
					if (img != null) {
						image = ((CachedImage) img).image;
						updateCallback = true;
					}
				}
			} else {
				updateCallback = true;
			}

			if ((listener != null) && updateCallback) {
			
				// Dimensions are refreshed here only when a listener exists, so callers such as
				// reload and loadUrl measure again themselves.
				setHeight(GraphicsUtil.getDrawableHeight(image));
				width = GraphicsUtil.getDrawableWidth(image);
				listener.onResult(this, image, policy);
			}
			
		}
	}

	/**
	 * A name ending in ".gif", in any case, is decoded as a GIF. A ValueField listener supplies
	 * its percent, and others pass 0. A successful decode is cached under the name and getTitle(),
	 * and no listener is notified.
	 */
	public void loadNamedStream(InputStream in, String name) {
		image = GraphicsUtil.decodeStream(in,
				name != null && name.toLowerCase().endsWith(".gif"), name,
				listener instanceof ValueField ? ((ValueField) listener).getPercent() : 0);
		if (image != null) {
			ImageLoader.cacheImage(name, getTitle(), image);
		}
	}

	/** 图片绘制 **/
	public static void drawImage(int x, int y, int w, int h, int scrollY, int scrollX, CachedImage image, Object painter) {
		// The clip is always restored, because drawing exceptions are caught before restoreCanvas.
		// A null wrapper or image draws nothing.
		GraphicsUtil.clipCanvas(painter, x, y, w, h);
		try {
			if ((image != null) && (image.image != null)) {
				GraphicsUtil.drawImage(painter, image.image, x - scrollY, y - scrollX, 51);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GraphicsUtil.restoreCanvas(painter);
	}

	public static void drawImageAligned(int x, int y, int w, int h, int offsetX, int offsetY, CachedImage image,
			Object painter, int e) {
		// When e is 17, the clip is centred on (x, y): with x = 100 and w = 40 it starts at 80.
		// Any other value clips from (x, y).
		if (e == 17) {
			GraphicsUtil.clipCanvas(painter, x - w / 2, y - h / 2, w, h);
		} else {
			GraphicsUtil.clipCanvas(painter, x, y, w, h);
		}
		try {
			if (image.image != null) {
				GraphicsUtil.drawImage(painter, image.image, x - offsetX, y - offsetY, e);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		GraphicsUtil.restoreCanvas(painter);
	}

	@Override
	public void dispose() {
		// Permanent images keep their image reference, but the url, key, listener and cache state
		// are cleared either way, so getPath returns null afterwards.
		if (!permanent) {

			if (image instanceof GifImage) {
				((GifImage) image).dispose();
			}
			image = null;
		}
		listener = null;
		request = null;
		cachePath = null;
		url = null;
		key = null;
		buffer = null;
	}

	@Override
	public void processReceiveCmd(String[] headers, String[] values,
			int respCode, int length, HttpRequest req) {
		// Each response starts a fresh buffer, which discards bytes from any earlier request.
		buffer = new ByteArrayOutputStream();
		request = req;
	}

	@Override
	public void processReceiveData(byte[] bytes, int byteLength) {
		// Throws NullPointerException if called before processReceiveCmd, or after
		// processReceiveOver has set buffer to null on a successful decode.
		buffer.write(bytes, 0, byteLength);
	}

	@Override
	public void processReceiveOver(Object context) {
		// Only a null context is handled as a finished download. An empty body leaves the image
		// untouched and keeps request set.
		if (context == null && buffer != null) {
			try {
				byte[] bytes = buffer.toByteArray();
				if (bytes != null && bytes.length != 0) {
					image = GraphicsUtil.decodeImageBytes(bytes, 0, bytes.length);
					// A failed decode sets the size to 0 by 0 and notifies nobody.
					if (image == null) {
						this.width = 0;
						setHeight(0);
					} else {
						Logger2.log("XYZ","xyz\u524d-Surface processReceiveOverHeight:" + getHeight() +"Width\uff1a"+ this.width);
						setHeight(GraphicsUtil.getDrawableHeight(image));
						this.width = GraphicsUtil.getDrawableWidth(image);
						Logger2.log("XYZ","xyz\u540e-Surface processReceiveOverHeight:" + getHeight() +"Width\uff1a"+ this.width);
						if (this.listener != null) {
							listener.onResult(this, image, policy);
						}

						this.buffer.close();
						this.buffer = null;
						// After a successful cache write, the cache path becomes the string from
						// command 82 plus request.userData, and useCache is switched on so later
						// reloads read that file.
						boolean createSuccess = StringUtil.writeCache(bytes, request, ".png");
						if (createSuccess) {
							String cacheKey = (String) UiManager.getInstance().commandProcessor
									.processSrc((byte) 82, null, null, null, null);
							cacheKey += (String) request.userData;
							
							setUseCache(createSuccess, cacheKey);
							
							Logger2.log("image", "surface createImage success url(" + this.url + ")");
						} else if (policy == 4) {
							cachePath = Config.cacheDir + request.createId(".png");
							PlatformUtil2.saveBitmap(image, cachePath);
						} else {
							Logger2.log("image", "surface createImage faild url(" + this.url + ")");
						}
					}
					// request is cleared after any non-empty body, whether or not it decoded.
					request = null;
				}
			} catch (Throwable e) {
				// Any throwable, including one raised by the listener, is logged and swallowed. In
				// that case request may stay set.
				e.printStackTrace();
				Logger2.logExceptionTagged("Surface processReceiveOver", e);
			}
		}
	}

	@Override
	public void onSignal(byte signal) {
		// A GIF only loses its animation task and keeps its image. Other images are dropped only
		// when they are not permanent and can be read again, meaning the url is not remote or
		// caching is on. Then preload is called with resolveUrl(null) and the title.
		boolean willBeGC = false;
		if (image instanceof GifImage) {
			TaskEngine.getInstance().removeTask((GifImage) image);
		} else if (url != null && (!StringUtil.isRemoteUrl(url) || isUseCache())) {
			if (!permanent) {
				image = null;
				willBeGC = true;
			}
		}
		if (willBeGC) {
			ImageLoader.preload(resolveUrl(null), this.getTitle(), true);
		}
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onStart() {
		// The hasTask check keeps a GIF from being added twice. Other images are reloaded under
		// the same conditions onSignal uses to drop them, even if an image is still present.
		if (image instanceof GifImage) {
			if (!TaskEngine.getInstance().hasTask((GifImage) image)) {
				TaskEngine.getInstance().addTask((GifImage) image);
			}
		} else {
			if ((!StringUtil.isRemoteUrl(this.url) || isUseCache()) && (!permanent)) {
				this.load(this.url, false);
			}
		}
	}

	@Override
	public boolean handleEnter(boolean selectKeyPressed, Page page) {
		return false;
	}

	public int[] getSize() {
		return GraphicsUtil.getImageSize(image);
	}

	/**
	 * An int[] supplies width then height and needs at least two entries. A String is decoded as a
	 * new image. Only the String case notifies the listener and requests a redraw, and it does so
	 * even if decoding failed, reporting the old image. The method always returns null.
	 */
	@Override
	public Object convert(Object data) {
		if (data != null) {
			if (data instanceof int[]) {
				width = ((int[]) data)[0];
				setHeight(((int[]) data)[1]);
			} else if (data instanceof String) {
				Object img = ImageLoader.decodeNewImage((String) data);
				if (img != null) {
					image = img;
					width = GraphicsUtil.getDrawableWidth(image);
					setHeight(GraphicsUtil.getDrawableHeight(image));
				}
				if(listener != null) {
					listener.onResult(this, image, policy);
				}
				InputEventManager.requestUpdate();
			}
		}
		return null;
	}
}
