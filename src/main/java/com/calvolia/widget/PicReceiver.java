/*
 * Downloads one picture page over HTTP for the picture viewer and acts as its own receive and
 * network-state listener. Each response body is gathered in buffer and decoded when the transfer
 * ends. The image is then handed to PicViewActivity.instance.onImageLoaded, and the next page is
 * queued through the shared PicViewLoader. The loading flag picks between the preload path and the
 * direct display path, and page is one-based, so item lookups use page - 1.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.ByteArrayOutputStream;

public class PicReceiver extends HttpRequest implements ReceiveListener,
		NetStateListener {

	boolean loading = false;
	int page = 1;
	public ByteArrayOutputStream buffer = null;

	/**
	 * Registers itself as both listeners, so the callbacks below run for its own request.
	 */
	public PicReceiver() {
		super(AppSettings.proxyName);
		listener = this;
		cancelled = false;
		finished = false;
		setNetStateListener(this);
	}

	public void processReceiveCmd(String[] codes, String[] headers,
			int statusCode, int bodySize, HttpRequest request) {
		buffer = null;
		// A fresh buffer per response drops any bytes from an earlier request; data callbacks need
		// this to have run first, since buffer starts null.
		buffer = new ByteArrayOutputStream();
	}

	public void processReceiveData(byte[] data, int length) {
		// A repaint is requested for every received chunk.
		InputEventManager.requestUpdate();
		buffer.write(data, 0, length);
	}

	public void processReceiveOver(Object image) {
		try {
			PicViewLoader.getInstance().cachePending = true;
			StringUtil.releaseMemory();
			byte[] bytes = null;
			// With no image object, the buffered bytes are decoded; running out of memory leaves
			// image null after a gc, and any other error is swallowed the same way.
			if (image == null && buffer != null) {
				try {
					image = null;
					bytes = buffer.toByteArray();
					image = GraphicsUtil.decodeImageBytesForDensity(bytes, 0,
							bytes.length, 4);
				} catch (OutOfMemoryError t) {
					image = null;
					System.gc();
				} catch (Throwable t) {
				}
			} else if (image instanceof byte[]) {
				bytes = (byte[]) image;
				image = GraphicsUtil.decodeImageBytesForDensity(bytes, 0,
						bytes.length, 4);
			}
			if (loading) {
				// Only an item whose image cache is still empty gets the result and moves the
				// preload chain on.
				if (PicViewActivity.items[page - 1].imageCache == null) {
					PicViewActivity.instance.onImageLoaded(buffer, image,
							bytes, page, loading, PicViewLoader
									.getInstance());
					int np = page + 1;
					// In reverse mode the next page is queued backward only while it is within
					// pageCount. Otherwise, past the last item it also queues page 1 backward.
					// Example: page 5 of 5 items queues backward 1, then forward 6.
					if (PicViewLoader.getInstance().preloadReverse) {
						if (np <= PicViewLoader.getInstance().pageCount)
							PicViewLoader.getInstance()
									.preloadBackward(np);
					} else {
						if (np > PicViewActivity.items.length)
							PicViewLoader.getInstance().preloadBackward(1);
						PicViewLoader.getInstance().preloadForward(np);
					}
				}
			} else {
				if (PicViewLoader.getInstance().paused) {
					PicViewActivity.instance.onImageLoaded(buffer, image,
							bytes, page, loading, PicViewLoader
									.getInstance());
				} else {
					// The loaded mark for this page is cleared before delivery. Delivery is
					// skipped only while preloading with no buffer and a non-blank url.
					if (PicViewLoader.getInstance().isLoaded(page))
						PicViewLoader.getInstance().removeLoaded(page);
					if (!PicViewLoader.getInstance().preloading
							|| buffer != null
							|| StringUtil.isBlank(url))
						PicViewActivity.instance.onImageLoaded(buffer,
								image, bytes, page, false, PicViewLoader
										.getInstance());
					// The next preload waits while the viewer is being dragged or animated.
					if (!PicViewActivity.instance.isDragging()
							&& !PicViewActivity.instance.isAnimating())
						PicViewLoader.getInstance().preloadNext();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Logger2.logExceptionTagged("picviewactivity", t);
		}
	}

	public void netState(byte state, HttpRequest request) {
		if (PicViewActivity.instance.isDestroyed())
			return;
		// States 1, 2, 10 and 11 flag the item as true and keep the preload chain moving as in
		// processReceiveOver; every other state flags it false.
		if (state == 2
				|| state == 1 || state == 10
				|| state == 11) {
			PicViewActivity.instance.setItemFlag(page - 1, loading, true);
			if (loading) {
				int np = page + 1;
				if (PicViewLoader.getInstance().preloadReverse) {
					if (np <= PicViewLoader.getInstance().pageCount)
						PicViewLoader.getInstance().preloadBackward(np);
				} else {
					if (np > PicViewActivity.items.length)
						PicViewLoader.getInstance().preloadBackward(1);
					PicViewLoader.getInstance().preloadForward(np);
				}
			}
		} else {
			PicViewActivity.instance.setItemFlag(page - 1, loading, false);
		}
	}

}
