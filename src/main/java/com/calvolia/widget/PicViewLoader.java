/*
 * Drives image loading for PicViewActivity pages, numbered from 1 into PicViewActivity.items.
 * selectPage and load decide whether a page is fetched now or deferred while the next uncached
 * page is preloaded; requestPage and loadImage build the server request or decode a local path,
 * and answer from the response cache when possible. preloadNext walks ahead for the next remote
 * page without an image, bounded by the static loadState that cancel pushes to 5. preloadForward
 * and preloadBackward fetch 134x100 thumbnails one page at a time.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PicViewLoader implements Disposable {
	private static PicViewLoader sharedInstance = null;
	/**
	 * Pages recorded by selectPage when it moves on without a pending cache; clearLoaded and
	 * dispose set it to null.
	 */
	private ArrayList<Integer> loadedIndexes = new ArrayList<Integer>();
	// Counts started preloads; 5 means loading was cancelled
	public static int loadState = 1;
	/**
	 * Request for the page the user asked for; requestPage and dispose pass the previous one to
	 * the command processor with command 91.
	 */
	public PicReceiver currentRequest;
	public int currentIndex = 0;
	public boolean paused = false;
	public boolean preloadEnabled = false;
	public boolean preloading = false;
	public boolean blocked = false;
	public boolean cachePending = false;
	int pageCount = 1;
	boolean preloadReverse = false;

	private PicViewLoader() {
		if (loadedIndexes == null) {
			loadedIndexes = new ArrayList<Integer>();
		}
	}

	public static PicViewLoader getInstance() {
		if (sharedInstance == null) {
			sharedInstance = new PicViewLoader();
		}
		return sharedInstance;
	}

	/**
	 * Keeps the active request's page in step with the index.
	 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
		if (this.currentRequest != null) {
			this.currentRequest.page = index;
		}
	}

	public void cancel() {
		if (this.currentRequest != null) {
			this.currentRequest.setCancelled(true);
		}

		// 5 is above the preload limit of 2, so preloadNext stops, and it also skips its final
		// call.
		loadState = 5;
	}

	/**
	 * Shows directly when images are off. For a user request, a remote page without a cached image
	 * is fetched now; a remote page with one, or a local page, sets cachePending and preloads the
	 * next page instead, although non-Android platforms still show local pages. Preloads behave
	 * the same but never show local pages, and other calls follow the blocked flag.
	 */
	public void load(Object source, int page, boolean userRequested) {
		boolean showDirect = false;
		PicViewActivity.PicItem item;
		if (userRequested) {
			// A user request restarts the preload budget.
			loadState = 1;
		}

		if (!PicViewActivity.instance.imageFlag) {
			showDirect = true;
		} else {
			item = PicViewActivity.items[page - 1];
			if (userRequested) {
				if (item.remote) {
					if (item.imageCache == null) {
						showDirect = true;
					} else {
						this.cachePending = true;
						this.preloadNext();
						showDirect = false;
					}
				} else {
					this.cachePending = true;
					this.preloadNext();
					if (Config.platform == "Android") {
						showDirect = false;
					} else {
						showDirect = true;
					}
				}
			} else if (this.preloading) {
				if (item.remote) {
					if (item.imageCache == null) {
						showDirect = true;
					} else {
						this.cachePending = true;
						this.preloadNext();
						showDirect = false;
					}
				} else {
					this.cachePending = true;
					this.preloadNext();
					showDirect = false;
				}
			} else {
				showDirect = this.blocked;
			}
		}

		// A string source is fetched through requestPage; an image object is shown at once.
		if (showDirect && source != null) {
			if (source instanceof String) {
				this.requestPage((String) source, page);
			} else if (GraphicsUtil.isImageObject(source)) {
				this.showImage(source, page);
			}
		}

	}

	/**
	 * Publishes the image as the current one and clears the activity's loading flag before posting
	 * it.
	 */
	private void showImage(Object image, int page) {
		PicViewActivity.currentImage = image;
		PicViewActivity.instance.loading = false;
		PicViewActivity.instance.postImage(page, image);
	}

	// Local paths are decoded directly; remote and query paths are requested with size and rotation parameters
	private void loadImage(PicReceiver request, String path, int page, int width, int height, boolean thumbnail, boolean forceSize) {
		// Built with cacheHeight as rotation and cacheWidth as quality, e.g. page 3, 90 and 1 give
		// cacheDir plus picview3901.jpg; it is used only in load mode 1.
		String cacheName = buildCacheFileName(page, PicViewActivity.cacheHeight, PicViewActivity.cacheWidth, false);
		if (!path.startsWith("http://") && !path.startsWith("?")) {
			this.currentIndex = page;
			PicReceiver localReceiver = new PicReceiver();
			localReceiver.page = page;
			// Local paths ignore the passed request and feed a fresh receiver, only when the
			// source comes back as a CachedImage.
			Object result = UiManager.getInstance().processSource((byte) 5, path, null, null, null);
			if (result != null && result instanceof CachedImage) {
				localReceiver.processReceiveOver(((CachedImage) result).getImage());
			}
		} else {
			if (PicViewActivity.instance.loadMode == 1) {
				int cacheIndex = PicViewActivity.instance.indexOfCache(cacheName);
				// On a cache hit the page is loaded from file, and preloading continues only if it
				// is the page on screen.
				if (cacheIndex != -1) {
					PicViewActivity.instance.loadCachedPage(cacheIndex);
					if (page == PicViewActivity.pageIndex) {
						this.preloadNext();
					}

					return;
				}
			}

			// The spinner shows only for a full-size load of the visible page that is neither a
			// preload nor blocked, with images enabled.
			if (!thumbnail && !this.preloading && !this.blocked && PicViewActivity.pageIndex == page && PicViewActivity.instance.imageEnabled) {
				PicViewActivity.instance.sendProgress(1);
				PicViewActivity.instance.setSpinnerAlpha(255);
			}

			this.currentIndex = page;
			StringBuffer url = new StringBuffer();
			// An absolute http path is wrapped as a viewimageremote action with the path
			// URL-encoded, falling back to the raw path if encoding fails; a query path is used as
			// is.
			if (path.startsWith("http://")) {
				try {
					url.append("?action=viewimageremote&url=" + URLEncoder.encode(path, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					url.append("?action=viewimageremote&url=" + path);
				}
			} else {
				url.append(path);
			}

			// A page of 800 by 600 without forcing gives "&width=800&height=600&force=false";
			// thumbnails always ask for a forced 134 by 100.
			if (forceSize) {
				url.append("&width=");
				url.append(width);
				url.append("&height=");
				url.append(height);
				url.append("&force=true");
			} else if (thumbnail) {
				url.append("&width=134");
				url.append("&height=100");
				url.append("&force=true");
			} else {
				url.append("&width=");
				url.append(width);
				url.append("&height=");
				url.append(height);
				url.append("&force=false");
			}

			url.append("&rotate=");
			if (PicViewActivity.instance.rotateEnabled) {
				url.append(PicViewActivity.cacheHeight);
			} else {
				url.append("0");
			}

			request.setUrl(url.toString());
			request.page = page;
			request.loading = thumbnail;
			// A cached response is used only when its type is "imageview", taking element 5 on
			// Android and element 1 elsewhere; other cached types send nothing.
			Object[] cached = UiManager.readCachedResponse(request);
			if (cached != null) {
				if ("imageview".equals(cached[0])) {
					Logger2.log("cache", "imageview use cache url:" + request.getUrl());
					if (Config.platform.equals("Android")) {
						request.processReceiveOver(cached[5]);
					} else {
						request.processReceiveOver(cached[1]);
					}
				}
			} else {
				UiManager.getInstance().openHref((Object) request);
			}
		}

	}

	/**
	 * Size comes from the item's title and subtitle parsed as integers, defaulting to -1, and
	 * either value not positive switches both to the configured defaults; pathFlags supplies
	 * forceSize when it has an entry for the page.
	 */
	public void requestPage(String path, int page) {
		if (PicViewActivity.items[page - 1].remote && this.currentRequest != null) {
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, this.currentRequest);
		}

		this.currentRequest = new PicReceiver();
		this.currentRequest.setCacheable(false);
		int width = StringUtil.parseInt(PicViewActivity.items[page - 1].title, -1);
		int height = StringUtil.parseInt(PicViewActivity.items[page - 1].subtitle, -1);
		if (width <= 0 || height <= 0) {
			width = Config.defaultWidth;
			height = Config.defaultHeight;
		}

		if (PicViewActivity.pathFlags != null && PicViewActivity.pathFlags.length > page - 1) {
			this.loadImage(this.currentRequest, path, page, width, height, false, PicViewActivity.pathFlags[page - 1]);
		} else {
			this.loadImage(this.currentRequest, path, page, width, height, false, false);
		}

	}

	// Skips following pages that need no download and starts loading the first one that does
	public void preloadNext() {
		// Each started preload raises loadState by one, and the walk stops once it passes 2.
		if (loadState <= 2) {
			int nextIndex = this.currentIndex + 1;
			if (nextIndex <= PicViewActivity.pageCount) {
				boolean needsDownload = false;
				int offset = 1;
				// Example: on page 2 with page 3 local and page 4 remote without an image, offset
				// ends at 2 and page 4 is loaded.
				do {
					if (this.currentIndex + offset <= PicViewActivity.pageCount) {
						if (PicViewActivity.items[this.currentIndex + offset - 1].remote) {
							if (PicViewActivity.items[this.currentIndex + offset - 1].imageCache != null) {
								needsDownload = false;
							} else {
								needsDownload = true;
							}
						} else {
							needsDownload = false;
						}

						if (!needsDownload) {
							++offset;
						}
					}

					if (needsDownload || loadState > 2) {
						break;
					}
				} while (this.currentIndex + offset <= PicViewActivity.pageCount);

				// When the walk runs past the last page, nothing is loaded.
				if (loadState <= 2 && this.currentIndex + offset <= PicViewActivity.pageCount) {
					this.preloading = true;
					this.load(PicViewActivity.items[this.currentIndex + offset - 1].path, offset + this.currentIndex, false);
					++loadState;
					return;
				}

				if (loadState != 5) {
					this.noop();
				}
				return;
			}
		}

		if (loadState != 5) {
			this.noop();
		}
	}

	/**
	 * When idle, the current page is recorded unless a cache is pending and the requested page
	 * loads. When a preload or block is active on the same page, it reloads only with a cache
	 * pending; otherwise both flags are cleared and nothing loads.
	 */
	public void selectPage(int page) {
		boolean shouldLoad;
		if (!this.preloading && !this.blocked) {
			if (!this.cachePending) {
				this.addLoaded(this.currentIndex);
			}
			shouldLoad = true;
		} else if (this.currentIndex == page) {
			if (this.cachePending) {
				shouldLoad = true;
			} else {
				this.preloading = false;
				this.blocked = false;
				shouldLoad = false;
			}
		} else {
			shouldLoad = true;
		}

		if (shouldLoad) {
			this.load(PicViewActivity.items[page - 1].path, page, true);
		}

	}

	private synchronized void addLoaded(int index) {
		this.loadedIndexes.add(Integer.valueOf(index));
	}

	public boolean isLoaded(int index) {
		return this.loadedIndexes.contains(Integer.valueOf(index));
	}

	synchronized void removeLoaded(int index) {
		if (this.isLoaded(index)) {
			this.loadedIndexes.remove(Integer.valueOf(index));
		}

	}

	private void noop() {
	}

	/**
	 * Thumbnail preloading starts at the last page, so with a full item list it usually passes to
	 * preloadBackward(1).
	 */
	public void setPageCount(int count) {
		this.pageCount = count;
		this.preloadForward(count);
	}

	/**
	 * Runs only with preloading enabled. It skips local pages, pages with a thumbnail or image,
	 * and failed pages, then starts at most one thumbnail load; past the last item it continues
	 * with preloadBackward(1).
	 */
	public void preloadForward(int index) {
		if (this.preloadEnabled) {
			this.preloadReverse = false;
			if (index >= 1 && index <= PicViewActivity.items.length) {
				PicViewActivity.PicItem item = PicViewActivity.items[index - 1];
				if (item.remote && item.thumbCache == null && item.imageCache == null) {
					Logger2.log("Thumb image id:", String.valueOf(index));
					PicReceiver receiver = new PicReceiver();
					if (item.loadFailed) {
						++index;
						if (index > PicViewActivity.items.length) {
							this.preloadBackward(1);
						} else {
							this.preloadForward(index);
						}
					} else if (PicViewActivity.pathFlags != null && PicViewActivity.pathFlags.length > index - 1) {
						this.loadImage(receiver, item.path, index, 134, 100, true, PicViewActivity.pathFlags[index - 1]);
					} else {
						this.loadImage(receiver, item.path, index, 134, 100, true, false);
					}
				} else {
					++index;
					if (index > PicViewActivity.items.length) {
						this.preloadBackward(1);
					} else {
						this.preloadForward(index);
					}
				}

			}
		}
	}

	/**
	 * Despite walking upward from index, it covers pages below pageCount and starts one thumbnail
	 * load at the first remote page lacking both caches.
	 */
	public void preloadBackward(int index) {
		if (this.preloadEnabled) {
			this.preloadReverse = true;
			if (index >= 1 && index < this.pageCount) {
				PicViewActivity.PicItem item = PicViewActivity.items[index - 1];
				if (item.remote && item.thumbCache == null && item.imageCache == null) {
					PicReceiver receiver = new PicReceiver();
					if (item.loadFailed) {
						int nextIndex = index + 1;
						if (nextIndex < this.pageCount) {
							this.preloadBackward(nextIndex + 1);
						}
					} else {
						if (PicViewActivity.pathFlags != null && PicViewActivity.pathFlags.length > index - 1) {
							this.loadImage(receiver, PicViewActivity.items[index - 1].path, index, 134, 100, true, PicViewActivity.pathFlags[index - 1]);
						} else {
							this.loadImage(receiver, PicViewActivity.items[index - 1].path, index, 134, 100, true, false);
						}

					}
				} else {
					if (index < this.pageCount) {
						this.preloadBackward(index + 1);
					}
				}
			}
		}
	}

	public void clearLoaded() {
		if (this.loadedIndexes != null) {
			this.loadedIndexes.clear();
			this.loadedIndexes = null;
		}

	}

	/**
	 * Parts are joined without separators, e.g. page 3, rotation 90, quality 1 and thumbnail give
	 * cacheDir plus picview3901THUMB.jpg.
	 */
	public static String buildCacheFileName(int page, int rotation, int quality, boolean thumbnail) {
		StringBuffer name = new StringBuffer(Config.cacheDir);
		name.append("picview").append(page).append(String.valueOf(rotation)).append(quality);
		if (thumbnail) {
			name.append("THUMB");
		}

		name.append(".jpg");
		return name.toString();
	}

	/**
	 * Clears the activity's shared instance and this singleton so getInstance builds a new loader;
	 * the static loadState is left as it is.
	 */
	@Override
	public void dispose() {
		PicViewActivity.instance = null;
		this.clearLoaded();
		if (this.currentRequest != null) {
			UiManager.getInstance().commandProcessor.processCmd(null, (byte) 91, this.currentRequest);
			this.currentRequest = null;
		}

		this.loadedIndexes = null;
		sharedInstance = null;
		this.paused = false;
	}
}
