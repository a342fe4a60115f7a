/*
 * Holds a vector of child elements ("listeners") that a LineLayout wraps into lines, and fills it
 * from XML. parseChildren turns each element node into a nested widget or a text line. loadSrc
 * fetches a body from a URL on a background thread, or loads local XML on the caller's thread, and
 * hands it to parseDocument, which replaces the children and relays out the paragraph inside its
 * root page. layout sizes the box from the widest line and the content height, aligns the children
 * and positions the pull indicators. applyStyleSet reads style properties for scrolling, paging,
 * absolute placement and transitions. The font size, color, font name, typeface and language
 * setters pass their value on to children that have not set their own.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.calvolia.callback.Disposable;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.ElementView;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.settings.AppSettings;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.request.SimpleRequest;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Text container that lays out inline listeners through a LineLayout, can load its body from a URL
 * or local source, and can act as a clickable link; positioning, overflow, paging and transition
 * settings come from applyStyleSet.
 */
public class Paragraph extends PagedScrollContainer implements Command,
		Attributable {

	/**
	 * reloadUrl is loaded again by stopAnimation and handed to compare by reloadAt; delayedUrl is
	 * loaded by loadDelayed after a short pause.
	 */
	String reloadUrl, delayedUrl;

	/**
	 * reloadCached passes pageData and pageUrl to loadContent: a non-null pageData is parsed
	 * directly, otherwise pageUrl is loaded.
	 */
	public Object pageData;

	/**
	 * setStyleSrc and setAltStyleSrc both load into styleImage, so whichever of them was called
	 * last decides the image; pageUrl is also what onTransitionEnd passes to compare.
	 */
	public String pageUrl, styleSrc, altStyleSrc;

	/**
	 * The request whose response may still update this paragraph; the receiver drops callbacks
	 * from any other request, and it is cleared when a cached or local source is used, so a late
	 * reply from an older URL is ignored.
	 */
	HttpRequest loadRequest;

	/**
	 * Returned by getLine; the value "1" makes truncateOverflowingText return without hiding
	 * anything.
	 */
	private String state = "";

	/**
	 * Read through isEllipsis; when true, layout ends by hiding overflowing children and adding
	 * ellipses.
	 */
	private boolean hidden2 = false;

	private boolean expanded4 = false;

	public int transDuration = 0;

	/**
	 * Each axis has a pixel field and a percent field; a percent of -1 means the pixel value
	 * applies. setTransStartPos and setTransDestPos fill them.
	 */
	public float transDestX = 0, transDestXPercent = -1, transDestY = 0,
			transDestYPercent = -1, transStartX = 1, transStartXPercent = -1,
			transStartY = 1, transStartYPercent = -1;

	/**
	 * Set by setTransStartPos: true for each non-blank coordinate and false for a blank one, so
	 * when both are given the second decides.
	 */
	public boolean hasTransStart = false;

	private String label = null;

	boolean pinned = false;

	/**
	 * startTransition sets this, and setTransStartPos clears it whenever it reads a start
	 * coordinate.
	 */
	boolean stretched = false;

	boolean wrapped = false;

	public boolean dirty = false, fixed = false;

	/**
	 * Set when a width or height comes from an image size, a percent or whpercent; layout shrinks
	 * the box to its content only on an axis that is not fixed.
	 */
	boolean widthFixed = false, heightFixed = false;

	/**
	 * Set from overflow, overflow-x, overflow-y and pageWidth; getMaxScrollX and getMaxScrollY
	 * return 0 on an axis whose flag is off.
	 */
	public boolean horizontalScrollEnabled = false, verticalScrollEnabled = false;

	boolean showPageCounter = false;

	/** Whether a percent-width paragraph is still aligned when its content overflows it. */
	public boolean alignOverflow = false;

	/** scrollloop: the first and last pages repeat the other end, and get no counter dot. */
	boolean loop = false;

	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Line layout content height minus the gap between the outer top and the top, stored by
	 * layout; alignChildren and getMaxScrollY read it.
	 */
	int contentHeight = 0;

	/**
	 * layout scales, centres or fits these three images according to layer.
	 */
	CachedImage bgImage, styleImage, borderImage;

	/**
	 * For each event, a non-empty script wins over its URL in triggerAction.
	 */
	String longPressUrl, longPressScript, focusUrl, focusScript, hoverUrl, hoverScript;

	boolean hasFocusLink = false;

	boolean draggable = false;

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean locked3 = false;

	public float minWidth = -1, minHeight = -1;

	public int scrollX = 0, scrollY = 0;

	/**
	 * Both set by non-empty left and top styles, which switch the paragraph to layoutMode 7; a
	 * trans_area style clears both again.
	 */
	public boolean hasLeft = false, hasTop = false;

	/**
	 * After lines are laid out, 2 and 1 pick the alignment helpers that layout calls; other values
	 * leave the lines where they are.
	 */
	public int alignment = 0;

	private boolean needsRefresh = false;

	/**
	 * Besides opening on click, a non-null clickUrl is what allows the focus and hover actions to
	 * run.
	 */
	private String clickUrl = null;

	/**
	 * Doubles as the cache directive for load and click requests, and is passed to prefetch in
	 * handleEnter.
	 */
	private String altText = null;

	private boolean clickable2 = false;

	/**
	 * Applied to every Action this paragraph opens, through click, long press, focus or hover.
	 */
	private String target = "_self";

	/**
	 * The last font-size code applied by updateSize; repeating it makes updateSize return 0
	 * without doing anything.
	 */
	private String lastKey = null;

	/**
	 * These two flags are never reset in this class, so only the first pulltorefresh or
	 * pushtorefresh node this instance parses installs a panel.
	 */
	private boolean hasPullRefresh = false;

	private boolean hasPushRefresh = false;

	/**
	 * The line layout starts with mode 2, which alignChildren treats as no vertical shift, and
	 * verticalAlign 2; the text color starts as opaque white.
	 */
	public Paragraph(int width, int height) {
		super(width, height);
		// the paragraph's text style, which its text lines take
		nativeView = GraphicsUtil.createDefaultTextStyle();
		GraphicsUtil.setFontSizeCode(nativeView, 0);
		lineLayout = new LineLayout(width);
		lineLayout.mode = 2;
		lineLayout.verticalAlign = 2;
		lineLayout.setContainer(this);
		this.listeners = new Vector<StyledElement>();
		tagName = "span";
		focusGradientStart = ColorTheme.commonStartColor;
		focusGradientEnd = ColorTheme.commonEndColor;
		fontColor = 0xFFFFFFFF;
	}

	/**
	 * Returns the state field, not a line of text.
	 */
	public String getLine() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Reports hidden2, the flag that turns on ellipsis truncation in layout.
	 */
	public boolean isEllipsis() {
		return this.hidden2;
	}

	public void setHidden(boolean draft) {
		this.hidden2 = draft;
	}

	/**
	 * Reports the expanded4 flag that setExpanded stores.
	 */
	public boolean isLayoutSelf() {
		return this.expanded4;
	}

	public void setExpanded(boolean dirty2) {
		this.expanded4 = dirty2;
	}

	public String getLabelValue() {
		return this.label;
	}

	public void setLabel2(String label) {
		this.label = label;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isStretched() {
		return this.stretched;
	}

	public void setStretched(boolean stretched) {
		this.stretched = stretched;
	}

	public boolean isWrapped() {
		return this.wrapped;
	}

	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * layout stores the widest line width here, and getMaxScrollX uses it as the content width.
	 */
	public int getFixedHeight() {
		return this.fixedHeight;
	}

	public void setFixedHeight(int height) {
		this.fixedHeight = height;
	}

	public boolean isNeedsRefresh() {
		return this.needsRefresh;
	}

	public void setNeedsRefresh(boolean needsRefresh) {
		this.needsRefresh = needsRefresh;
	}

	/**
	 * Returns -1 and changes nothing when the value is already set; otherwise sets it and returns
	 * 1. For example, with verticalAlign 2, passing 2 gives -1 and passing 0 gives 1.
	 */
	public byte toggleVerticalAlign(byte alignment) {
		byte result = 1;
		if (lineLayout.verticalAlign == alignment) {
			result = -1;
		} else {
			lineLayout.verticalAlign = alignment;
		}
		return result;
	}

	/**
	 * Same contract as toggleVerticalAlign, applied to the line layout mode.
	 */
	public byte toggleHorizontalAlign(byte alignment) {
		byte result = 1;
		if (lineLayout.mode == alignment) {
			result = -1;
		} else {
			lineLayout.mode = alignment;
		}
		return result;
	}

	public byte getVerticalAlign() {
		return lineLayout.verticalAlign;
	}

	public byte getHorizontalAlign() {
		return lineLayout.mode;
	}

	/**
	 * Always returns 1; it marks the paragraph for refresh, and the new value only takes effect on
	 * the next layout pass.
	 */
	public byte setAlignment(int alignment) {
		lineLayout.align = alignment;
		this.alignment = alignment;
		setNeedsRefresh(true);
		return 1;
	}

	/**
	 * Returns -1 when the alignment is unchanged, so setAlignment and its refresh flag are
	 * skipped.
	 */
	public byte toggleAlignment(int alignment) {
		byte result = 1;
		if (this.alignment == alignment) {
			result = -1;
		} else {
			setAlignment(alignment);
		}
		return result;
	}

	/**
	 * Returns -1 without changes when mode equals the current one (mode 7 can always be
	 * re-applied), when mode is 4, or when owner is neither null nor an XmlDocument. Otherwise it
	 * switches layoutMode, may move the widget between the page's lists and cuts it out of the
	 * focus chain.
	 */
	public byte switchMode(Object linkedPage, byte mode) {
		byte result = 1;
		if ((layoutMode == mode) && (layoutMode != 7)) {
			result = -1;
		} else {	
			if (mode == 4) {
				result = -1;
			} else {
				if ((owner == null) || (owner instanceof XmlDocument)) {
					// linkedPage is cast without a check here, so it must be a Page whenever the
					// current mode is 4.
					if (layoutMode == 4) {
						((Page)linkedPage).absoluteWidget = null;
					}
					layoutMode = mode;
					
					Vector<StyledElement> normalVec = null;
					
					if (linkedPage instanceof Page) {
						// The normal list is the page's frame2 children; with no frame2, or when
						// linkedPage is not a Page, no list is moved.
						normalVec = ((Page) linkedPage).frame2 != null ? ((Page) linkedPage).frame2.listeners : null;

						if (layoutMode == 4) {
							((Page)linkedPage).absoluteWidget = this;
						}
					}
					if (normalVec != null) {
						// Mode 5 moves this widget from the page's normal list to the root
						// container's listeners; any other mode moves it back. Both moves are
						// skipped when the widget is already in the target list.
						if(mode == 5){
							if(normalVec.contains(this)){
								normalVec.remove(this);
								
								if(!((Page)linkedPage).listeners.contains(this)){
									((Page)linkedPage).listeners.add(this);
								}
							}
						}else{
							if(!normalVec.contains(this)){
								normalVec.add(this);
								
								if(((Page)linkedPage).listeners.contains(this)){
									((Page)linkedPage).listeners.remove(this);
								}
							}
						}
					}
					// Each neighbour's link to this widget is cleared, then the widget's own
					// links, so it leaves the focus chain.
					if (focusPrev != null) {
						focusPrev.focusNext = null;
					}
					if (focusNext != null) {
						focusNext.focusPrev = null;
					}
					focusNext = null;
					focusPrev = null;
				} else {
					result = -1;
				}
			}
		}
		return result;
	}

	/**
	 * Paragraphs with hidden set, as absolute or transition paragraphs are, are drawn at the
	 * origin with no parent. The relayout lock stops a relayout from seeing the temporary position
	 * and null parent, which are restored before the lock is released.
	 */
	public void draw(Canvas g) {
		if (hidden != true) {
			super.drawToCanvas(g);
		} else {
			synchronized (RelayoutUtil.LOCK) {
				int oleft = getLeft();
				int otop = getTop();
				Container2 temp = parent2;
				setInnerLeft(0);
				setInnerTop(0);
				parent2 = null;
				drawToCanvas(g);
				onDraw(g);
				setLeft(oleft);
				setTop(otop);
				parent2 = temp;
			}
		}
	}

	/**
	 * An outer paragraph draws its page counter with the background; an inner one draws it in
	 * onDraw after its contents, so each paragraph draws it once per frame.
	 */
	public void paintBackground(Object g) {
		super.paintBackground(g);
		if (!isInner()) {
			this.drawPageCounter(g);
		}
	}

	public void onDraw(Object g) {
		super.onDraw(g);
		getScreenX();
		getScreenY();
		getWidth();
		getHeight();
		if (isInner()) {
			this.drawPageCounter(g);
		}
	}

	/**
	 * Created on first use by showLoadingIndicator; releaseLoading and onSignal dispose it and set
	 * it to null, so the next load builds a new one.
	 */
	ProgressView loadingIndicator = null;

	/** False while src is loading; true once the loaded body (or nothing) is in place. */
	boolean contentReady = true;

	public void setContentReady(boolean contentReady) {
		this.contentReady = contentReady;
	}

	public ProgressView getLoadingIndicator() {
		return loadingIndicator;
	}

	/**
	 * The last non-empty source given to loadSrc.
	 */
	public String src = null;

	/**
	 * An empty src does nothing. A URL is fetched on a new thread, and a cached response is parsed
	 * on that thread; any other source is loaded with loadXml and parsed on the caller's thread.
	 * contentReady is false from here until content is in place or loading ends.
	 */
	public synchronized void loadSrc(final String src, final boolean enterPage) {
		if (!StringUtil.isEmpty(src)) {
			Logger2.log("loadsrc", "src:" + src);
			this.src = src;
			setContentReady(false);
			// New content always starts scrolled to the top-left.
			scrollTo(0, 0);

			if (StringUtil.isUrl(src)) {
				final Paragraph tempParagraph = this;
				new Thread() {
					@Override
					public void run() {
						loading = true;
						tempParagraph.showLoadingIndicator();
						final HttpRequest request = CommandFactory
								.createRequest(AppSettings.proxyName);
						loadRequest = request;
						request.setUrl(src);
						// add cache
						if (HttpRequest.isCacheDirective(altText)) {
							request.cacheControl = altText;
							if (request.cacheControl.startsWith("max-age")) {
								int num = request.cacheControl.indexOf('=');
								request.maxAge = request.cacheControl
										.substring(++num);
							}
						}
						request.prefetchMode = 2;
						request.setCacheable(false);

						// The cache entry is used only when element 0 is "form"; element 1 is the
						// document that gets parsed, and the indicator is attached to the
						// paragraph before either branch runs.
						Object[] cachedArgs = UiManager.readCachedResponse(request);
						LayoutManager.getInstance().attachCustomDialog(tempParagraph,
								loadingIndicator);
						if (UiManager.readCachedResponse(request) != null
								&& "form".equals(cachedArgs[0])) {
							Logger2.warn("use cache data!");
							loadRequest = null;
							parseDocument(cachedArgs[1], enterPage);
							hideLoadingIndicator();
							loading = false;
							setContentReady(true);
						} else {
							// States 2, 4 and 11 end the loading phase: the indicator is hidden
							// and the content is marked ready, but nothing is parsed here.
							request.setNetStateListener(new NetStateListener() {
								@Override
								public void netState(byte state,
										HttpRequest request) {
									if ((state == 2)
											|| (state == 4)
											|| (state == 11)) {
										hideLoadingIndicator();
										loading = false;
										setContentReady(true);
									}
								}
							});

							// The response body is gathered across callbacks: the command callback
							// records the request and opens a new buffer only for the current
							// loadRequest, data is appended, and the end callback parses it.
							ReceiveListener receiver = new ReceiveListener() {
								ByteArrayOutputStream buff = null;
								HttpRequest r = null;

								@Override
								public void processReceiveCmd(String[] outFields,
										String[] inFields, int totalLength,
										int pkgCount, HttpRequest request) {
									r = request;

									if (r == loadRequest) {
										buff = new ByteArrayOutputStream();
									}
								}

								@Override
								public void processReceiveData(byte[] data,
										int length) {
									if (r == loadRequest) {
										buff.write(data, 0, length);
									}
								}

								@Override
								public void processReceiveOver(Object extra) {
									// A response body that parses to a document creates a frame
									// for the request's target and caches the response with that
									// frame, so a later loadSrc of the same URL can take the cache
									// path.
									if (r == loadRequest) {
										try {
											// An empty body parses nothing, but the content is
											// still marked ready and the indicator hidden.
											if (buff != null
													&& buff.size() != 0) {
												Object doc = XmlHelper
														.parseXml(new ByteArrayInputStream(
																buff
																		.toByteArray()));
												if (doc != null) {
													BaseWindow p = FrameManager
															.createFrameChecked(
																	false,
																	doc,
																	r.getTarget(),
																	(byte) -1,
																	r.getCallback());
													if (p != null) {
														p.location = r
																.getTarget();
														UiManager.getInstance().cacheResponse(
																		doc,
																		r,
																		p);
													}
													parseDocument(doc, enterPage);
												}
											}
											setContentReady(true);
											hideLoadingIndicator();
											loading = false;
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											// The buffer is closed and dropped after every
											// completed response of the current request.
											try {
												buff.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											buff = null;
										}
									}
								}
							};

							request.listener = receiver;

							UiManager.getInstance().sendRequest(request);
						}
					}
				}.start();
			} else {
				// Clearing loadRequest makes any URL response still in flight fail the request
				// check and be ignored.
				loadRequest = null;
				parseDocument(AppManager.currentApp.loadXml(src, true), enterPage);
				loading = false;
				hideLoadingIndicator();
				setContentReady(true);
			}
		}
	}

	/**
	 * The existing indicator is reused; it is made square, with both sides equal to the height of
	 * the progress image.
	 */
	private void showLoadingIndicator() {
		if (loadingIndicator == null) {
			loadingIndicator = new ProgressView(true);
		}
		loadingIndicator.className = "prograss";
		loadingIndicator.setWidth(Resources.getProgressSnowImage1().getHeight());
		loadingIndicator.setHeight(Resources.getProgressSnowImage1().getHeight());
		loadingIndicator.setMode(6);
		loadingIndicator.setVisible(true);
	}

	private void hideLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.setVisible(false);
			DialogManager.insertView(this, loadingIndicator);
		}
	}

	/**
	 * Unlike hideLoadingIndicator, this disposes the indicator, so a later load creates a fresh
	 * one.
	 */
	public void releaseLoading() {
		if (loadingIndicator != null) {
			loadingIndicator.setVisible(false);
			loadingIndicator.dispose();
			loadingIndicator = null;
		}
	}

	/**
	 * Replaces the listeners with the document's body, then relays this paragraph out inside its
	 * page; entering the page happens only when requested and only for a Page.
	 */
	private synchronized void parseDocument(Object doc, boolean  enterPage) {
		// A null document leaves the current children unchanged; the indicator is hidden before
		// the body is read.
		if (doc != null) {
			hideLoadingIndicator();
			org.a.b.b_2 body = XmlHelper.getChild(doc, "body");
			BaseWindow parentPage = getRootContainer();
			setLoadedWidget(body, parentPage);
			if (parentPage instanceof Page) {
				// Only a Page root gets a relayout and, when requested, the enter handling; a
				// MapPage root also refreshes its view.
				RelayoutUtil.relayoutSingle(this, (Page) parentPage);
				if (enterPage) {
					super.handleEnter(false, (Page) parentPage);
				}
			}
			if (parentPage instanceof MapPage) {
				((MapPage) parentPage).refreshView();
			}
		}
	}

	public String getSrc() {
		return src;
	}

	/**
	 * For each element, the line layout first records the tag and any widget it implies, then the
	 * lower-cased tag name picks the nested widget to build. Text nodes become text lines through
	 * ComponentBuilder.
	 */
	protected void parseChildren(Object node, BaseWindow parent, int parentHeight) {
		String str = null;
		for (int i = 0, size = XmlHelper.getChildCount(node); i < size; i++) {
			Object itemNode = XmlHelper.getChild(node, i);
			int type = XmlHelper.getChildType(node, i);
			if (XmlHelper.isElement(itemNode)) {
				// The paragraph's text style is passed to addTag only while its font flag is set;
				// otherwise the tag gets null.
				if (GraphicsUtil.isFontFlagSet(nativeView)) {
					lineLayout.addTag(itemNode, fontColor, nativeView,
							parent, this, paint);
				} else {
					lineLayout.addTag(itemNode, fontColor, null,
							parent, this, paint);
				}
				lineLayout.addWidget(itemNode, parent, this);

				str = XmlHelper.getName(itemNode).toLowerCase();
				// A nested block whose mode is -1 takes this paragraph's mode when that is not -1;
				// for example, a child at -1 under a parent at 2 ends up at 2. The marquee and
				// iframe branches do the same.
				if ("span".equals(str) || "div".equals(str)) {
					Paragraph paragraph = ComponentBuilder.createBlock(itemNode, lineLayout.width,
							parentHeight, (byte) 5, lineLayout.radioGroups,
							lineLayout.parent, this);
					if (paragraph.lineLayout.mode == -1
							&& lineLayout.mode != -1) {
						paragraph.lineLayout.mode = lineLayout.mode;
					}
					addListener(paragraph);
				} else if ("marquee".equals(str)) {
					MarqueeWidget widget = ComponentBuilder.createMarquee(itemNode,
							lineLayout.width, parentHeight, (byte) 5,
							lineLayout.radioGroups, lineLayout.parent, this);
					if (widget.lineLayout.mode == -1 && lineLayout.mode != -1) {
						widget.lineLayout.mode = lineLayout.mode;
					}
					addListener(widget);
				}  
				else if (StringUtil.areEqual("tab", str)) {
					addListener((StyledElement) ComponentBuilder.buildTabBar(itemNode,
							lineLayout.width, parentHeight, lineLayout.parent, this));
				}
				else if (StringUtil.areEqual("wheel", str)) {
					addListener((StyledElement) ComponentBuilder.buildWheelPicker(itemNode,
							lineLayout.width, parentHeight, lineLayout.parent, this));
				} else if (StringUtil.areEqual("list", str)) {
					addListener((StyledElement) ComponentBuilder.createInputNode(itemNode, lineLayout.width,
							(byte) 5, null, paint, lineLayout.parent, this));
				}else if (StringUtil.areEqual("pulltorefresh", str)) {
					// A pull panel is installed only when the top indicator exists, is visible,
					// has both enabled flags set, and no panel has been installed yet; the panel
					// is as wide as the inner box.
					if (!hasPullRefresh
							&& getTopIndicator() != null
							&& getTopIndicator().visible
							&& getTopIndicator().enabledFirst
							&& getTopIndicator().enabledSecond) {
						ToggleAnimPanel pullFullPanel = ComponentBuilder.buildPullDownList(
								itemNode, getInnerWidth(), 0, lineLayout.parent);
						setTopIndicator(pullFullPanel);
						hasPullRefresh = true;
						addListener(pullFullPanel);
					}
				} else if (StringUtil.areEqual("pushtorefresh", str)) {
					// Same conditions as the pull panel, checked against the bottom indicator.
					if (!hasPushRefresh
							&& getBottomIndicator() != null
							&& getBottomIndicator().visible
							&& getBottomIndicator().enabledFirst
							&& getBottomIndicator().enabledSecond) {
						ToggleAnimPanelAlt pullFullPanel = ComponentBuilder.buildPushUpList(
								itemNode, getInnerWidth(), 0, lineLayout.parent);
						setBottomIndicator(pullFullPanel);
						hasPushRefresh = true;
						addListener(pullFullPanel);
					}
				} else if (StringUtil.areEqual("tree", str)) {
					appendTree(itemNode, lineLayout.parent, paint);
				} else 
				if(StringUtil.areEqual("iframe", str)){
					BasicBox box = ComponentBuilder.createScroller(itemNode,
							lineLayout.width, parentHeight, (byte) 5,lineLayout.radioGroups,lineLayout.parent,this);
					if (box.lineLayout.mode == -1 && lineLayout.mode != -1) {
						box.lineLayout.mode = lineLayout.mode;
					}
					addListener(box);
				} else if(StringUtil.areEqual("webview", str)){
					addListener((StyledElement) ComponentBuilder.createWebView(itemNode,
							lineLayout.width, parentHeight, (byte) 5,lineLayout.radioGroups,lineLayout.parent,this));
				}
				else if(StringUtil.areEqual("phonebook", str)){
					addListener((StyledElement) ComponentBuilder.createTreeNode(itemNode, paint,lineLayout.parent, this));
				}
				else if(StringUtil.areEqual("dial", str)){
					addListener((StyledElement) ComponentBuilder.createSlider(itemNode, lineLayout.width,20,(byte) 5,lineLayout.radioGroups,lineLayout.parent,this));
				} else if(StringUtil.areEqual("pdr", str)){
					addListener((StyledElement) ComponentBuilder.createFrame(itemNode, lineLayout.width,20,(byte) 5,lineLayout.radioGroups,lineLayout.parent,this));
				}
			} else if (XmlHelper.isString(itemNode)) {
				String content = XmlHelper.getText(itemNode);
				// type 5 is CDATA, whose whitespace is kept
				if (type != 5) {
					content = content.trim();
				}
				// Text that is empty after trimming adds nothing; the list is created on demand,
				// and the final argument tells addTextLines whether the text was CDATA.
				if (!content.equals("")) {
					if (listeners == null) {
						listeners = new Vector<StyledElement>();
					}
					ComponentBuilder.addTextLines(listeners, content, nativeView, fontColor,
							null, typeface, fontColorName, null,
							"_self", type == 5);
				}
			}
		}
	}

	private void appendTree(Object node, BaseWindow page, Object style) {
		// The tree gets the line width and the viewport length as its size, plus the style passed
		// in.
		addListener((StyledElement) ComponentBuilder.createExpandableTree(node, lineLayout.width, getViewportLength(), style, lineLayout.parent, this));
	}

	public void onParentWidthChanged(int parentWidth) {
	}

	/**
	 * Goes through the line layout's addItem, not through the listeners vector.
	 */
	@Override
	public int appendChild(BaseWidget child) {
		return this.lineLayout.addItem(child);
	}

	/**
	 * Lays out the listeners within the available width, then sizes, aligns and positions them.
	 * whpercent may force a fixed dimension for this pass only; it is undone at the end.
	 */
	public void layout(int parentWidth) {
		// The inner width is set first, because the page step and line widths below are derived
		// from it.
		setInnerWidth(parentWidth);

		lineLayout.computeContentX();
		lineLayout.computeContentHeight();
		// A percent page width becomes a pixel step: pageRatio 80 with an inner width of 400 gives
		// a pageStep of 320.
		if (paged && pageRatio != -1) {
			pageStep = (int) (pageRatio * getInnerWidth() / 100);
		}

		lineLayout.lineWidth = 0;
		// With a percent width, lines wrap at the inner width and specifiedWidth takes fixedWidth.
		if (widthPercent != -1) {
			lineLayout.width = getInnerWidth();
			specifiedWidth = fixedWidth;
		} else {

			if (widthFixed) {
				if (layoutMode != 5) {
					;
				} else if (parent2 == null) {
					if (specifiedWidth > Config.maxWidth) {
						lineLayout.width = Config.maxWidth;
					} else {
						lineLayout.width = getInnerWidth();
					}
				} else if (parent2 instanceof XmlDocument) {
					if (specifiedWidth > Config.maxWidth) {
						lineLayout.width = ((XmlDocument) parent2).viewWidth;
					} else {
						lineLayout.width = specifiedWidth;
					}
				} else if (parent2 instanceof Paragraph) {
					if (specifiedWidth > Config.maxWidth) {
						lineLayout.width = parent2.fixedWidth;
					} else {
						lineLayout.width = specifiedWidth;
					}
				} else {
					if (specifiedWidth > Config.maxWidth) {
						lineLayout.width = Config.maxWidth;
					} else {
						lineLayout.width = specifiedWidth;
					}
				}
				setWidth(specifiedWidth);
			}
			// Lines wrap at the inner width, which setWidth above has already updated when the
			// width is fixed.
			lineLayout.width = getInnerWidth();
		}

		// A percent height is taken from the content height: 30 percent of 500 gives ceil(150) =
		// 150, and the height counts as fixed.
		if (heightPercent != -1) {
			heightFixed = true;
			setHeight((int) Math.ceil((ComponentBuilder.getContentHeight(this) * heightPercent / 100)));
			specifiedHeight = getHeight();
		} 
		// a height from the attribute or style (parseHeight) fixes the vertical extent too
		boolean parsedHeight = heightIsPercent && !heightFixed;
		// A height from parseHeight is either heightValue in pixels or a percent of the content
		// height; it fixes the height only for this pass and is cleared at the end.
		if (parsedHeight) {
			heightFixed = true;
			specifiedHeight = heightPercentValue == -1 ? heightValue : (int) Math.ceil(ComponentBuilder.getContentHeight(this) * heightPercentValue / 100);
		}

		// These values are put back at the end when whpercent is set, so the dimension derived
		// from the ratio does not outlast this pass.
		boolean savedWidthFixed = widthFixed;
		boolean savedHeightFixed = heightFixed;
		int savedWidth = getWidth();
		int savedHeight = getHeight();

		// whpercent is width divided by height: a fixed height of 100 with 1.5 gives a width of
		// 150, and a fixed width of 300 with 1.5 gives a height of 200. When both or neither axis
		// is fixed, nothing changes.
		if (getWhPercent() != -1) {
			if (heightFixed && !widthFixed) {
				widthFixed = true;
				setWidth((int) Math.ceil((specifiedHeight * getWhPercent())));
				specifiedWidth = getWidth();
			}
			if (!heightFixed && widthFixed) {
				heightFixed = true;
				setHeight((int) Math.ceil((specifiedWidth / getWhPercent())));
				specifiedHeight = getHeight();
			}
		}

		// maxLineWidth is reset before the children are laid out; flushLine closes the last open
		// line so its width is counted.
		lineLayout.maxLineWidth = 0;
		RelayoutUtil.setLayoutPending(this, true);
		RelayoutUtil.relayoutChildList(this, listeners, lineLayout.width,
				0, paint);

		lineLayout.flushLine();
		// The widest line is stored in fixedHeight, which getMaxScrollX later treats as the
		// content width.
		setFixedHeight(lineLayout.maxLineWidth);

		// With the "rtl" setting, alignment 2 uses alignRight and 1 uses alignBottom; otherwise 2
		// uses centerHorizontal and 1 uses centerVertical.
		if (StringUtil.areEqual("rtl", AppSettings.secondarySource)) {
			if (this.alignment == 2) {
				RelayoutUtil.alignRight(lineLayout.width, lineLayout.maxLineWidth,
						this);
			} else if (this.alignment == 1) {
				RelayoutUtil.alignBottom(lineLayout.width, lineLayout.maxLineWidth,
						this);
			}
		} else {
			if (this.alignment == 2) {
				RelayoutUtil.centerHorizontal(lineLayout.width,
						lineLayout.maxLineWidth, this);
			} else if (this.alignment == 1) {
				RelayoutUtil.centerVertical(lineLayout.width, lineLayout.maxLineWidth,
						this);
			}
		}
		// A box without a fixed width shrinks to its widest line. With horizontal scrolling it
		// shrinks only when that line is narrower than fixedWidth: a line of 180 against 300 gives
		// an inner width of 180, while 450 leaves the width alone and stays scrollable.
		if (!widthFixed) {
			if (!horizontalScrollEnabled) {
				setInnerWidth(lineLayout.maxLineWidth);
			} else {
				if (lineLayout.maxLineWidth < fixedWidth) {
					setInnerWidth(lineLayout.maxLineWidth);
				}
				setFixedHeight(lineLayout.maxLineWidth);
			}
			lineLayout.width = lineLayout.maxLineWidth;

		}

		// Modes 5, 3, 2 and 7 take their inner height from the content when the height is not
		// fixed, less the gap between the outer top and the top.
		if (!heightFixed && (layoutMode == 5
				|| layoutMode == 3
				|| layoutMode == 2
				|| layoutMode == 7)) {
			setInnerHeight(lineLayout.getContentHeight()
					- (getOuterTop() - getTop()));
			setContentHeight(lineLayout.getContentHeight());
		} else {
			if (layoutMode == 0 || layoutMode == 1
					|| layoutMode == 7) {
			} else {
				setWidth(specifiedHeight);
			}
		}
		// Computed the same way in every mode; an absolute paragraph (mode 7) without a fixed
		// height also takes it as its outer height.
		contentHeight = lineLayout.getContentHeight()
				- (getOuterTop() - getTop());
		if (!heightFixed && layoutMode == 7) {
			setHeight(contentHeight);
		}
		refreshOffset();

		// Layer 3 scales the background to fixedWidth by fixedHeight and the other two images to
		// the box size; layers 4 to 6 and 7 to 9 go through centerImage and fitImage.
		if (layer == 3) {
			ComponentBuilder.applyParams(fixedWidth, fixedHeight, bgImage);
			ComponentBuilder.applyParams(getWidth(), getHeight(), styleImage);
			ComponentBuilder.applyParams(getWidth(), getHeight(), borderImage);
		} else if (layer == 4 || layer == 5
				|| layer == 6) {
			centerImage(bgImage);
			centerImage(styleImage);
			centerImage(borderImage);
		} else if (layer == 7 || layer == 8
				|| layer == 9) {
			fitImage(bgImage);
			fitImage(styleImage);
			fitImage(borderImage);
		}
		alignChildren(getWidth());
		updateHorizontalScroller();
		// Truncation runs after the children have their final positions, since it compares them
		// with the inner box.
		if (isEllipsis()) {
			truncateOverflowingText();
		}
		// The top indicator is parented to this paragraph, laid out and appended after the last
		// child in the focus chain; it becomes the only child when the chain is empty, and is not
		// linked again when it is already last.
		if (isTopPulling()) {
			getTopIndicator().parent2 = this;
			getTopIndicator().owner = this;
			getTopIndicator().layoutParts();
			if (lastChild != null && !lastChild.equals(getTopIndicator())) {
				lastChild.focusNext = getTopIndicator();
				getTopIndicator().focusPrev = lastChild;
				lastChild = getTopIndicator();
			} else if (lastChild == null) {
				firstChild = getTopIndicator();
				lastChild = getTopIndicator();
			}
		}
		// Same linking as the top indicator, done afterwards, so the bottom indicator ends up last
		// when both are present.
		if (isBottomPulling()) {
			getBottomIndicator().parent2 = this;
			getBottomIndicator().owner = this;
			getBottomIndicator().layoutParts();
			if (lastChild != null && !lastChild.equals(getBottomIndicator())) {
				lastChild.focusNext = getBottomIndicator();
				getBottomIndicator().focusPrev = lastChild;
				lastChild = getBottomIndicator();
			} else if (lastChild == null) {
				firstChild = getBottomIndicator();
				lastChild = getBottomIndicator();
			}
		}
		if (getWhPercent() != -1) {
			restoreDimensions(savedWidthFixed, savedHeightFixed, savedWidth, savedHeight);
		}
		// A height fixed only because parseHeight supplied one is released, so the next layout
		// evaluates it again.
		heightFixed &= !parsedHeight;
	}

	/** Layers 4-6 draw the image centred at its own size, so it is not scaled. */
	private void centerImage(CachedImage image) {
	}

	/** Layers 7-9 fit the image into the box, keeping its aspect ratio. */
	private void fitImage(CachedImage image) {
		// A null image is skipped.
		if (image != null) {
			fitImageToFrame(image);
		}
	}

	private void restoreDimensions(boolean savedWidthFixed, boolean savedHeightFixed,
			int savedWidth, int savedHeight) {
		// specifiedWidth and specifiedHeight get back the box size measured before the whpercent
		// step, not their earlier values.
		widthFixed = savedWidthFixed;
		heightFixed = savedHeightFixed;
		specifiedWidth = savedWidth;
		specifiedHeight = savedHeight;
	}

	/**
	 * Hides listeners that overflow the inner box and puts an ellipsis on the visible text item
	 * just before each one. Nothing is done when vertical scrolling is on or the state is "1".
	 * Errors are only logged.
	 */
	private void truncateOverflowingText() {
		// Walks the focus chain from firstChild, so only children linked into that chain are
		// checked.
		try {
			if (verticalScrollEnabled || "1".equals(getLine())) {
				return;
			}
			for (BaseWidget de = firstChild; de != null; de = de.focusNext) {
				// A child overflows when its bottom or right edge passes the inner box; for
				// example, a top of 90 and a height of 20 against an inner height of 100 gives
				// 110, so the child is hidden.
				if (de.getTop() + de.getHeight() > getInnerHeight()
						|| de.getLeft() + de.getWidth() > getInnerWidth()) {
					de.setVisible(false);
					if (de.focusPrev instanceof StringItem) {
						BaseWidget dt = de.focusPrev;
						if (dt.isVisible()) {
							StringItem ts = (StringItem) dt;
							if (ts.text != null) {
								String tag = ts.text;
								// The room after the preceding text is the inner width less its
								// left edge and measured width; for example, 200 - (10 + 170) =
								// 20. The ellipsis is appended when it fits in that room,
								// otherwise replaceEllipsis swaps it for the last two characters.
								int widgetWidth = getInnerWidth()
										- (ts.getLeft() + ts.getMeasuredWidth());
								int elipssisWidth = GraphicsUtil
										.measureTextWidth(ts.getData(), "\u2026",
												paint);
								if (widgetWidth > elipssisWidth) {
									ts.setText(ts.text + "\u2026");
								} else {
									replaceEllipsis(ts, "\u2026");
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the last two characters and appends the ellipsis, so "Hello" becomes "Hel…"; a text of
	 * two characters or fewer is left unchanged.
	 */
	public void replaceEllipsis(StringItem ts, String ellipsis) {
		String tag = ts.text;
		int len = tag.length();
		if (len > 2) {
			tag = tag.substring(0, len - 2) + ellipsis;
			ts.setText(tag);
		}
	}

	public int findChildIndex(BaseWidget child) {
		// Returns -1 when the child is not in the list, following Vector.indexOf.
		return listeners.indexOf(child);
	}

	@Override
	public void dispose() {
		// The indicator is only stopped here; releaseLoading and onSignal are the paths that
		// dispose it and drop the reference.
		super.dispose();
		if (lineLayout != null)
			lineLayout.dispose();
		if (loadingIndicator != null) {
			loadingIndicator.stop();
		}
	}

	public void appendElement(StyledElement element) {
		// The element is added first; its owner is set only when it is a BaseWidget.
		this.addListener(element);
		if (element instanceof BaseWidget) {
			((BaseWidget) element).owner = this;
		} else if (element instanceof BaseWidget) {
			((BaseWidget) element).owner = this;
		}
	}

	public void attachChildElement(Object node, StyledElement element) {
		// A null element is skipped.
		if (element != null) {
			super.addListener(element);
		}
	}

	@Override
	public void onLeftChanged(int x) {
		super.onLeftChanged(x);
	}

	public void alignChildren(int parentHeight) {
		// The available height is the argument less the top and bottom padding. Mode 1 centres and
		// mode 0 bottom-aligns, and both act only when the content is shorter than the inner box;
		// mode 2 and other modes shift nothing.
		int cellNumber = parentHeight - paddingTop
				- paddingBottom;
		int adjust = 0;
		if (!(lineLayout.mode == 1 && contentHeight < getInnerHeight())) {
			if (lineLayout.mode == 2) {
				;
			} else if (lineLayout.mode == 0
					&& contentHeight < getInnerHeight()) {
				// For example, with 200 px available and content of 150 px, the listeners move down
				// 50 px (25 px when centred).
				adjust = cellNumber - lineLayout.getContentHeight();
			}
		} else {
			adjust = (cellNumber - lineLayout.getContentHeight()) / 2;
		}

		// Every child in the focus chain moves down by the same amount, and nothing moves when the
		// shift is zero.
		if (adjust != 0) {
			for (BaseWidget child = firstChild; child != null; child = child.focusNext) {
				child.setInnerTop(child.getInnerTop() + adjust);
			}
		}
	}

	@Override
	public void onLongPress(int x, int y, int pressCode) {
		// Either a URL or a script is enough; the touch coordinates and press code do not affect
		// what runs.
		if (longPressUrl != null
				|| longPressScript != null) {
			triggerAction(longPressUrl,
					longPressScript);
		}
	}

	@Override
	public void onPressChanged(boolean mouse) {
		// Even with a focus URL or script set, applyFocusAction does nothing unless clickUrl is
		// non-null.
		if (focusUrl != null
				|| focusScript != null) {
			applyFocusAction();
		}
	}

	@Override
	public void onHoverChanged(boolean mouse) {
		super.onHoverChanged(mouse);
		if (hoverUrl != null
				|| hoverScript != null) {
			applyHoverAction();
		}
	}

	/** Runs an event's script, or else opens its URL in this paragraph's target. */
	private void triggerAction(String url, String script) {
		if (!StringUtil.isEmpty(script)) {
			compare(script, null);
		} else if (!StringUtil.isEmpty(url)) {
			// An empty script counts as absent, so a blank script falls through to the URL, and
			// the URL opens in this paragraph's target.
			Action action = CommandFactory.create(url, AppSettings.proxyName);
			action.setTarget(target);
			UiManager.getInstance().openHref(action);
		}
	}

	public void applyFocusAction() {
		// Focus actions are tied to link paragraphs: without a clickUrl, a focus URL or script is
		// never run.
		if (clickUrl != null) {
			triggerAction(focusUrl, focusScript);
		}
	}

	public void applyHoverAction() {
		if (clickUrl != null) {
			triggerAction(hoverUrl, hoverScript);
		}
	}

	/**
	 * Concatenates the text of visible listeners; with recursive set, images become a bracketed
	 * label with the file name, and spacings become CRLF.
	 */
	public String getText(boolean recursive) {
		// Hidden children add nothing. Nested paragraphs are read recursively with the same flag,
		// and without the flag only frames, containers and paragraphs contribute.
		StringBuffer buffer = new StringBuffer();
		int n1 = listeners.size();
		for (int i = 0; i < n1; i++) {
			StyledElement obj = listeners.elementAt(i);
			if (obj.isVisible()) {
				if (obj instanceof Frame) {
					Frame c = (Frame) obj;
					buffer.append(c.tag.trim());
				} else if (obj instanceof Container) {
					Container c = (Container) obj;
					buffer.append(c.getText());
				} else if (obj instanceof Paragraph) {
					Paragraph c = (Paragraph) obj;
					buffer.append(c.getText(recursive));
				} else if (recursive) {
					if (obj instanceof ValueField) {
						ValueField field = (ValueField) obj;
						String url = field.getValue3();
						String name = null;
						if (url != null) {
							int index = url.lastIndexOf('/');
							if (index > 0) {
								name = url.substring(index + 1);
							}
							buffer.append("[" + LanguageManager.imgLabel + ":" + name
									+ "]");
						}
					} else if (obj instanceof Spacing) {
						buffer.append("\r\n");
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Replaces all current listeners with a single text container; refObj is cast but not used
	 * afterwards.
	 */
	public byte appendText(String text, Object refObj) {
		// releaseChildren signals and disposes the old children before the single text container,
		// which shares this paragraph's text style, is added; the result is always 1.
		BaseWindow page = (BaseWindow) refObj;
		releaseChildren();
		Container c = new Container();
		c.nativeView = nativeView;
		c.setContent(null, text);
		addListener(c);
		return 1;
	}

	public byte setStyleSrc(String styleSrc) {
		// Both style setters load into styleImage and return 0.
		this.styleSrc = styleSrc;
		styleImage = CachedImageFactory.loadImage(styleSrc);
		return 0;
	}

	public byte setAltStyleSrc(String altStyleSrc) {
		this.altStyleSrc = altStyleSrc;
		styleImage = CachedImageFactory.loadImage(altStyleSrc);
		return 0;
	}

	@Override
	public void onSignal(byte sig) {
		// Unlike dispose, this disposes the indicator and drops it, so a later load creates a new
		// one.
		super.onSignal(sig);
		if (loadingIndicator != null) {
			loadingIndicator.dispose();
			loadingIndicator.stop();
			loadingIndicator = null;
		}
	}

	/**
	 * The shadow flag passed on is replaced by prefetch's result, which is computed from the click
	 * flag, the click URL and altText.
	 */
	@Override
	public boolean handleEnter(boolean shadow, Page refPage) {
		return super.handleEnter(prefetch(shadow, clickable2, clickUrl, altText), refPage);
	}

	public byte getKind() {
		return 0;
	}

	public String getAltText() {
		return altText;
	}

	@Override
	public ClickListener getListener() {
		return null;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public String getUrl() {
		return clickUrl;
	}

	/**
	 * Returns altText, the value that loads and clicks use as their cache directive.
	 */
	public String getCache() {
		return altText;
	}

	public boolean isClickable() {
		return clickable2;
	}

	public String getTarget() {
		return target;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	/**
	 * A non-empty URL makes the paragraph focusable and adds a listener that submits an HTTP
	 * request or a local action on each click; each call replaces the listener.
	 */
	public void setClickUrl(String clickUrl) {
		// The listener reads clickUrl when a click happens, so the latest value is the one opened.
		this.clickUrl = clickUrl;
		if (!StringUtil.isEmpty(this.clickUrl)) {
			hasFocusLink = true;
			setFocusable(true);
			ClickListener clickListener = new ClickListener() {
				@Override
				public void componentClick(BaseWidget source, int x, int y,
						int button) {
					Action action = null;
					String url = Paragraph.this.clickUrl;
					// An HTTP URL becomes a request with altText as its Cache-Control (no max-age
					// is split out here, unlike loadSrc); anything else becomes an internal
					// SimpleRequest.
					if (StringUtil.isHttpUrl(url)) {
						HttpRequest request = CommandFactory
								.createRequest(AppSettings.proxyName);
						request.setUrl(url);
						String cacheHeader = altText;
						if (HttpRequest.isCacheDirective(cacheHeader)) {
							request.cacheControl = cacheHeader;
						}
						action = request;
					} else {
						SimpleRequest cmd = CommandFactory.createAction(
								url, AppSettings.proxyName);
						action = cmd;
						cmd.setInternal(true);
					}
					action.setTarget(Paragraph.this.target);
					UiManager.getInstance().openHref(action);
				}
			};
			setListener(clickListener);
		} else {
			// With an empty URL, the paragraph stays focusable only while a long-press URL or
			// script is set.
			hasFocusLink = false;
			updateClickable();
		}
	}

	public void updateClickable() {
		// Focusable when any of the click URL, long-press URL or long-press script is non-empty.
		setFocusable(!StringUtil.isEmpty(clickUrl) || !StringUtil.isEmpty(longPressUrl) || !StringUtil.isEmpty(longPressScript));
	}

	public void setClickable(boolean clickable) {
		clickable2 = clickable;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public byte setAlignMode(String key, CachedImage image) {
		if (LanguageManager.moveBackgroundKey.equals(key)) {
			layer = 3;
		} else if (LanguageManager.foregroundKey.equals(key)) {
			layer = 1;
		} else if (LanguageManager.backgroundKey.equals(key)) {
			layer = 2;
		} else {
			layer = 0;
		}
		return super.setAlignMode(key, image);
	}

	private void drawPageCounter(Object g) {
		// Draws one dot per page, and only on a paged paragraph with the counter shown. The page
		// offset that matches the scroll offset (X when horizontal scrolling is on, Y otherwise)
		// gets the pressed image.
		if (paged && showPageCounter) {
			int x = getScreenX();
			int y = getScreenY();
			int offset;
			if (horizontalScrollEnabled) {
				offset = getOffsetX();
			} else {
				offset = getOffsetY();
			}
			// Despite its name, this is the dots' vertical position: the screen y plus the top
			// gap, the layout offset and half of pageWidth less pageStepSizeB, minus pageWidth for
			// an inner paragraph. It is also stored in pageEnd.
			int deltaX = y + (getOuterTop() - getTop())
					+ getLayoutOffset()
					+ (this.pageWidth - pageStepSizeB)
					/ 2
					- (isInner() ? pageWidth : 0);
			pageEnd = deltaX;
			for(int j = 0; j < pageTotal; j++){
				// with looping, the first and last pages are not drawn
				if((j != 0 && j != (pageTotal - 1))
					|| !isLoop()){
					// A dot is highlighted only when the scroll offset equals a page offset
					// exactly, so none is highlighted while the content sits between pages.
					if(offset == pageOffsets[j]){
						GraphicsUtil.drawImage(g,Resources.getRadioBgDownImage().getImage(),
								(isInner()?offset:0) + x + pageStart + pageStepSize * j, deltaX,
								0);
					}
					else{
						GraphicsUtil.drawImage(g,Resources.getRadioBgImage().getImage(),
								(isInner()?offset:0) + x + pageStart + pageStepSize * j, deltaX,
								0);
					}
				}
			}
		}
	}

	public byte setLoadedWidget(Object node, Object page) {
		// Always returns 1. The paragraph is first detached from its root container, and its
		// current height is the parent height given to parsing.
		byte result = 1;
		BaseWindow linkPage = getRootContainer();
		if (linkPage != null) {
			linkPage.detachWidget(this);
		}
		// Old listeners are removed without being disposed; releaseChildren is the path that
		// signals and disposes them.
		if (this.listeners != null) {
			this.listeners.removeAllElements();
		}
		this.parseChildren(node, (BaseWindow) page, getHeight());
		return result;
	}

	public void releaseChildren() {
		// Each child gets signal 0 if it is a UiElement and is disposed if it is Disposable; then
		// the list and the container's own children are cleared.
		UiManager.releaseFromManager(this);
		if (listeners != null) {
			int n1 = listeners.size();
			for (int i = 0; i < n1; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof UiElement) {
					((UiElement) obj).onSignal((byte) 0);
				}
				if (obj != null && obj instanceof Disposable) {
					((Disposable) obj).dispose();
				}
			}
		}
		if (listeners != null) {
			listeners.removeAllElements();
		}
		super.clearChildren();
	}

	@Override
	public void applyStyleSet(BaseWindow p) {
		// Absent properties leave the current values alone, except for the scroll property, which
		// turns scrolling on when it is missing.
		super.applyStyleSet(p);
		if (styleSet != null) {
			//scroll
			String b = styleSet.getProperty("scrollloop");
			// Only "true" turns looping on; no value turns it off here.
			if(b!=null && "true".equals(b)){
				setLoop(true);
			}
			// fontSize
			String fs = styleSet.getProperty("font-size");
			if (null != fs) {
				updateSize(fs);
			}
			// height
			String h = styleSet.getProperty("height");
			if (h != null) {
				// A height given as an image URL takes the image's height, falling back to
				// fixedHeight when that height is 0; the image is released right after it is
				// measured.
				if (StringUtil.isImageUrl(h)) {
					CachedImage i = CachedImageFactory
							.loadImage(h);
					if (i != null) {
						int h1 = i.getHeight();
						CachedImageFactory.releaseImage(i);
						setHeight(h1 == 0 ? fixedHeight : h1);
						heightFixed = true;
						specifiedHeight = getHeight();
					}
				} else {
					ComponentBuilder.parseHeight(h,
							this);
				}
			}

			// width
			String w = styleSet.getProperty("width");
			if (w != null) {
				if (StringUtil.isImageUrl(w)) {
					CachedImage i = CachedImageFactory
							.loadImage(w);
					if (i != null) {
						int w1 = i.getWidth();
						CachedImageFactory.releaseImage(i);
						setWidth(w1 == 0 ? fixedWidth : w1);
						widthFixed = true;
						specifiedWidth = getWidth();
					}
				} else {
					ComponentBuilder.parseWidth(w,
							this);
				}
			}
			String l = styleSet.getProperty("left");
			// hasLeft needs a non-empty value, but applyLeft runs for any non-null value,
			// including an empty one.
			if (!StringUtil.isEmpty(l)) {
				hasLeft = true;
			}
			if (l != null) {
				ComponentBuilder.applyLeft(this, l);
			}
			String t = styleSet.getProperty("top");
			if (!StringUtil.isEmpty(t)) {
				hasTop = true;
			}
			if (t != null) {
				ComponentBuilder.applyTop(this, t);
			}
			// With both left and top set, the paragraph becomes absolute (mode 7) and hidden,
			// which sends draw down its detached path; a paragraph already in mode 7 that lacks
			// either returns to mode 5.
			if (hasLeft && hasTop) {
				layoutMode = 7;
				hidden = true;
			} else if (layoutMode == 7) {
				layoutMode = 5;
			}
				// "scroll" turns on both axes, and any other non-null value turns both off;
				// overflow-x and overflow-y, read later, can override either axis.
				String overflow = styleSet.getProperty("overflow");
				if (overflow != null) {
					if (!"scroll".equals(overflow)) {
						horizontalScrollEnabled = false;
						verticalScrollEnabled = false;
					} else {
						horizontalScrollEnabled = true;
						verticalScrollEnabled = true;
					}
				}
				// A missing overflow also counts as not hidden, so the page counter and page width
				// are read in that case too.
				if (!"hidden".equals(overflow)) {

					String pageCounter = styleSet.getProperty("pageCounter");
            			// Runs of spaces or apostrophes become commas, so "show inner" turns into
            			// "show,inner".
            			if(pageCounter!=null){
            			    try{
            				   pageCounter = Pattern.compile("[' ']+").matcher(pageCounter).replaceAll(",");
            				} catch(Exception e){
            				  e.printStackTrace();
            					Logger2.warn("get pageCounterValue failed...");
            			}
            		}
					String pa[] = StringUtil.split(pageCounter,
							",");
					String show = null;
					String align = null;
					// The first field controls visibility and the second alignment, with empty
					// fields defaulting to "show" and "outer"; without a pageCounter the counter
					// is on, although it is drawn only on paged paragraphs.
					if (pa != null && pageCounter != null) {
						// Missing fields default to "show" and "outer"; fields beyond the fourth
						// are ignored.
						String tmppa[] = { "", "", "", "" };
						for (int l1 = 0; l1 < pa.length && l1 < tmppa.length; l1++) {
							tmppa[l1] = pa[l1];
						}

						show = (StringUtil.isEmpty(tmppa[0]) ? "show"
								: tmppa[0]);
						align = StringUtil.isEmpty(tmppa[1]) ? "outer"
								: tmppa[1];
					} else {
						show = "show";
						align = "outer";
					}
					if (!"hidden".equals(show)) {
						showPageCounter = true;
						// The alignment word goes to setLabel, not to the transition label that
						// setLabel2 stores.
						setLabel(align);
					} else {
						showPageCounter = false;
					}

					String pageWidth = styleSet.getProperty("pageWidth");
					// "80%" sets pageRatio to 80, which layout turns into a pixel step; "320" sets
					// pageStep directly. Either one turns on paging and horizontal scrolling,
					// while a value that parses to -1 is ignored.
					if (pageWidth != null && pageWidth != "") {
						if (pageWidth.endsWith("%")) {
							float pr = ComponentBuilder.parseNumber(pageWidth.substring(0, pageWidth.length() - 1),-1);
							if (pr >= 0) {
								pageRatio = pr;
								paged = true;
								horizontalScrollEnabled = true;
							}
						} else {
							int pr = (int) ComponentBuilder.parseNumber(pageWidth,
									-1);
							if (pr >= 0) {
								pageStep = pr;
								paged = true;
								horizontalScrollEnabled = true;
							}
						}
					}
				}

				String overflowX = styleSet.getProperty("overflow-x");
				if(overflowX!=null){
					if ("scroll".equals(overflowX)) {
						horizontalScrollEnabled = true;
					}
					else{
						horizontalScrollEnabled = false;
					}
				}
								
				String overflowY = styleSet.getProperty("overflow-y");
				if(overflowY!=null){
					if ("scroll".equals(overflowY)) {
						verticalScrollEnabled = true;
					}
					else{
						verticalScrollEnabled = false;
					}
				}
				String scroll = styleSet.getProperty("scroll");
				// Only "none" or "false" turn scrolling off; any other value, or none, turns it
				// on.
				setScrollEnabled(!(("none".equals(scroll))||("false".equals(scroll))));
				String trans_area = styleSet.getProperty("trans_area");
				// A transition area pins and hides the paragraph and forces mode 5, clearing the
				// left and top flags, which undoes the absolute mode chosen above.
				if(!StringUtil.isEmpty(trans_area)){
					setLabel2(trans_area);
					setPinned(true);
					hidden = true;
					hasLeft = false;
					hasTop = false;
					layoutMode = 5;
					String trans_stt_position = styleSet.getProperty("trans_stt_position");
					if(trans_stt_position != null){
						setTransStartPos(trans_stt_position);
					}
					String trans_dest_position = styleSet.getProperty("trans_dest_position");
					if(trans_dest_position != null){
						setTransDestPos(trans_dest_position);
					}
					// Called even when the property is absent; a null value leaves transDuration
					// unchanged.
					setTransDuration(styleSet.getProperty("trans_duration"));
				}
				ComponentBuilder.applyFontStyle(styleSet, (Attributable)this);
				String whPercentValue = styleSet.getProperty("whpercent");
				// An unparseable ratio is logged, and the previous whPercent is kept.
				if( whPercentValue!=null && whPercentValue!=""){

					try {
						setWhPercent(Float.valueOf(whPercentValue));
					} catch (NumberFormatException e) {
						Logger2.warn("get whpercent failed...");
					}

				}

		}
	}

	public Float getWhPercent() {
		return whPercent;
	}

	public void setWhPercent(Float percent) {
		this.whPercent = percent;
	}

	/**
	 * -1 means no width-to-height ratio.
	 */
	Float whPercent = -1f;

	public void setTransDuration(String trans_duration) {
		// Only values containing "s" are used: the text before the first "s" is taken as seconds
		// and multiplied by 1000, so "1.5s" gives 1500. Other values leave the duration unchanged.
		try {
			if (trans_duration != null
					&& (trans_duration.contains("s") || trans_duration
							.contains("S"))) { 
				trans_duration = trans_duration.toLowerCase(Locale
						.getDefault());
				trans_duration = trans_duration.substring(0, trans_duration
						.indexOf("s"));
				transDuration = (int) (ComponentBuilder
						.parseNumber(trans_duration, 0) * 1000);
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Logger2.log("Component_Paragraph",
					"setTransIntDuration failed...");
		}
	}

	public void setTransDestPos(String trans_dest_pos) {
		try {
			// The value is split on spaces into x and y. A "%" suffix sets the percent field; a
			// "px" suffix or a bare number sets the pixel field and resets the percent to -1. "50%
			// 20px" gives an x percent of 50 and a y of 20 pixels, and a blank part leaves that
			// axis unchanged.
			String posStrArray[] = StringUtil.split(
					trans_dest_pos, " ");
			if (posStrArray[0] != null) {
				posStrArray[0] = posStrArray[0].trim();
				if (StringUtil
						.hasText(posStrArray[0])) {
					if (posStrArray[0].endsWith("%")) {
						transDestXPercent = ComponentBuilder
								.parseNumber(posStrArray[0].substring(0,
										posStrArray[0].length() - 1), -1);
					} else {
						transDestXPercent = -1;
						if(StringUtil.endsWithIgnoreCase(posStrArray[0]
								,"px")){
							transDestX = (int)ComponentBuilder
									.parseNumber(posStrArray[0].substring(0,posStrArray[0].length()-2),0);
						}else{
							transDestX = (int)ComponentBuilder
									.parseNumber(posStrArray[0],0);
						}
					}
				}
			}

			if (posStrArray[1] != null) {
				posStrArray[1] = posStrArray[1].trim();
				if (StringUtil
						.hasText(posStrArray[1])) {
					if (posStrArray[1].endsWith("%")) {
						transDestYPercent = ComponentBuilder
								.parseNumber(posStrArray[1].substring(0,
										posStrArray[1].length() - 1), -1);
					} else {
						transDestYPercent = -1;
						if(StringUtil.endsWithIgnoreCase(posStrArray[1]
								,"px")){
							transDestY = (int)ComponentBuilder
									.parseNumber(posStrArray[1].substring(0,posStrArray[1].length()-2),0);
						}else{
							transDestY = (int)ComponentBuilder
								.parseNumber(posStrArray[1],0);
						}
					}
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Logger2.log("Component_Paragraph",
					"setTransDestPos failed...");
		}
	}

	public void setTransStartPos(String trans_stt_pos) {
		try {
			// Parses like setTransDestPos, and also records whether a start was given and clears
			// stretched for each non-blank coordinate.
			String posStrArray[] = StringUtil.split(
					trans_stt_pos, " ");
			if (posStrArray[0] != null) {
				posStrArray[0] = posStrArray[0].trim();
				if (StringUtil
						.hasText(posStrArray[0])) {
					if (posStrArray[0].endsWith("%")) {
						transStartXPercent = ComponentBuilder
								.parseNumber(posStrArray[0].substring(0,
										posStrArray[0].length() - 1), -1);
					} else {
						transStartXPercent = -1;
						if(StringUtil.endsWithIgnoreCase(posStrArray[0]
								,"px")){
							transStartX = (int)ComponentBuilder
									.parseNumber(posStrArray[0].substring(0,posStrArray[0].length()-2),0);
						}else{
							transStartX = (int)ComponentBuilder
									.parseNumber(posStrArray[0],0);
						}
					}
					hasTransStart = true;
					setStretched(false);
				}else{
					hasTransStart = false;
				}
			}

			if (posStrArray[1] != null) {
				posStrArray[1] = posStrArray[1].trim();
				if (StringUtil
						.hasText(posStrArray[1])) {
					if (posStrArray[1].endsWith("%")) {
						transStartYPercent = ComponentBuilder
								.parseNumber(posStrArray[1].substring(0,
										posStrArray[1].length() - 1), -1);
					} else {
						transStartYPercent = -1;
						if(StringUtil.endsWithIgnoreCase(posStrArray[1]
								,"px")){
							transStartY = (int)ComponentBuilder
									.parseNumber(posStrArray[1].substring(0,posStrArray[1].length()-2),0);
						}else{
							transStartY = (int)ComponentBuilder
								.parseNumber(posStrArray[1],0);
						}
					}
					hasTransStart = true;
					setStretched(false);
				}else{
					hasTransStart = false;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Logger2.log("Component_Paragraph",
					"setTransStartPos failed...");
		}
	}

	public void replaceChild(StyledElement ref, StyledElement dropped) {
		if (lineLayout != null) {
			// ref must be in the list, since Vector.set rejects the -1 that indexOf returns for a
			// missing element.
			listeners.set(listeners.indexOf(ref), dropped);
		}
	}

	@Override
	public Object clone() {
		// super.clone() copies fields, so the clone's listeners and lineLayout would be shared with
		// this instance until they are replaced on the next two lines.
		Paragraph clone = (Paragraph) super.clone();
		// Children are cloned one by one below and replace the original entries at the same index
		// in the shallow vector copy.
		clone.listeners = (Vector<StyledElement>) this.listeners.clone();
		clone.lineLayout = (LineLayout) lineLayout.clone();

		if (listeners != null) {
			for (int i = 0, n = this.listeners.size(); i < n; i++) {
				// A child's clone replaces the copied entry only when it is a StyledElement;
				// otherwise the clone keeps the original child.
				Object obj = this.listeners.elementAt(i).clone();
				if (obj instanceof StyledElement) {
					clone.listeners.set(i, (StyledElement) obj);
				}
			}
		}
		return clone;
	}

	public void setTextStyle(Object parentView, Object attrs) {
		this.nativeView = parentView;
		// paint is replaced by copyPaint's result, and the text style is then applied to that new
		// paint.
		paint = GraphicsUtil.copyPaint(attrs);
		GraphicsUtil.applyTextStyle(null, this.nativeView, paint);
	}

	/**
	 * Returns -1 for an empty code and 0 when the code matches the last one applied; otherwise the
	 * size is applied here and passed on to listeners that have not set their own.
	 */
	public byte updateSize(String code) {
		byte result = 1;
		if (StringUtil.isEmpty(code)) {
			result = -1;
		} else if ((lastKey != null && lastKey.equals(code))) {
			result = 0;
		} else {
			// The code is recorded before use, so the same code sent again returns 0 early.
			lastKey = code;
			ComponentBuilder.setFontSize(this.nativeView, lastKey);
			this.setTextStyle(this.nativeView, this.paint);
			if (listeners != null) {
				String key2 = code;
				for (int i = 0, size = listeners.size(); i < size; i++) {
					Object obj = listeners.elementAt(i);
					if (obj instanceof Container) {
						Container c = (Container) obj;
						// A container with its own size key keeps it.
						if (c.sizeKey == null) {
							c.applySize(key2);
						}
					} else if (obj instanceof TextItem) {
						// For text items, the code sets a size code on this paragraph's own text
						// style, not on the item: l 16, m 0, s 8, xl 20, xxl 32, xxxl 40, xs 4;
						// other codes change nothing. After the first text item the code stays
						// lower-cased for the children that follow.
						key2 = key2.toLowerCase();
						if (key2.equals("l")) {
							GraphicsUtil.setFontSizeCode(nativeView, 16);
						} else if (key2.equals("m")) {
							GraphicsUtil.setFontSizeCode(nativeView, 0);
						} else if (key2.equals("s")) {
							GraphicsUtil.setFontSizeCode(nativeView, 8);
						} else if (key2.equals("xl")) {
							GraphicsUtil.setFontSizeCode(nativeView, 20);
						} else if (key2.equals("xxl")) {
							GraphicsUtil.setFontSizeCode(nativeView, 32);
						} else if (key2.equals("xxxl")) {
							GraphicsUtil.setFontSizeCode(nativeView, 40);
						} else if (key2.equals("xs")) {
							GraphicsUtil.setFontSizeCode(nativeView, 4);
						}
					} else if (obj instanceof Attributable) {
						Attributable elm = (Attributable) obj;
						elm.setTextStyle(nativeView, paint);
						elm.applySize(key2);
					}
				}
			}
		}
		return result;
	}

	public void setLanguage(String language) {
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof Container) {
					Container c = (Container) obj;
					// A container with its own language keeps it; other attributable children
					// always take the new one.
					if (c.lang == null) {
						c.setLanguage(language);
					}
				} else if (obj instanceof Attributable) {
					((Attributable) obj).setLanguage(language);
				}
			}
		}
	}

	public String getLastKey() {
		return this.lastKey;
	}

	public void setFontColor(int color) {
		this.fontColor = color;
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof Container) {
					Container c = (Container) obj;
					// A container with its own color name keeps its color; other attributable
					// children always take the new one.
					if (c.fontColorName == null) {
						c.setFontColor(color);
					}
				} else if (obj instanceof Attributable) {
					((Attributable) obj).setFontColor(color);
				}
			}
		}
	}

	public int getFontSizeLevel() {
		return this.fontColor;
	}

	public Object getView() {
		return nativeView;
	}

	public boolean applySize(String name) {
		return false;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getMaxScrollY() {
		// The vertical scroll range is the content height less the inner height, so 600 - 400
		// gives 200. The result is 0 when vertical scrolling is off or the content fits.
		int result = 0;
		if (verticalScrollEnabled) {
			result = contentHeight - getInnerHeight();
		} else {
			result = 0;
		}
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	public int getMaxScrollX() {
		// Uses fixedHeight, where layout stores the widest line, as the content width: 500 - 320
		// gives 180; the result is never below 0.
		int result = 0;
		if (horizontalScrollEnabled) {

			result = fixedHeight - getInnerWidth();
		} else {
			result = 0;
		}
		if (result < 0) {
			result = 0;
		}
		return result;
	}

	boolean loading=false;
	
	/** Shows an already parsed document when one is given, else loads src. */
	void loadContent(String src, Object doc, boolean enterPage) {
		if (doc != null) {
			parseDocument(doc, enterPage);
		} else {
			loadSrc(src, enterPage);
		}
	}

	public void reloadCached(){
			// wrapped is cleared even when there is nothing to reload; load errors are only
			// printed.
			setWrapped(false);
			if(pageUrl!=null || pageData!=null){
						try {
							loadContent(pageUrl,pageData,true);
						} catch (Exception err) {
							err.printStackTrace();
						}
			}
	}
	
	/** A floating paragraph's view goes into the view of the element it was declared in. */
	public String getTargetId() {
		// null for a paragraph without a parent.
		return parent != null ? parent.id : null;
	}

	/** A paragraph that cannot be dragged has its movement locked. */
	public boolean isMoveLocked() {
		// A draggable paragraph is the only kind that is not move-locked.
		return !draggable;
	}

	public void setMoveLocked(boolean locked) {
		setDraggable(!locked);
	}

	public boolean needsRelayout() {
		return needsLayout;
	}

	/** Runs the ondrag handler while the paragraph is dragged. */
	public void reloadAt() {
		// Hands reloadUrl, the value stopAnimation loads, to compare.
		compare(reloadUrl, null);
	}

	/** Runs the ontransend handler once the paragraph's transition animation has ended. */
	public void onTransitionEnd() {
		// Hands pageUrl, the value reloadCached loads, to compare.
		compare(pageUrl, null);
	}

	public void setView(ElementView view) {
		setLayout(view);
	}

	public void startTransition(){
		// Marks the paragraph stretched and wrapped before attaching it to the current page;
		// reloadCached clears wrapped again.
		setStretched(true);
		setWrapped(true);
		LayoutManager.getInstance().attachToCurrentPage(this);
	}

	public void clearViewAnimation(){
		// Only a layout object that is an Android View has its animation cleared.
		if(getLayout() instanceof android.view.View){
			((android.view.View) getLayout()).clearAnimation();
		}
	}

	public void stopAnimation(){
		// Reloads only when reloadUrl is set and a content layout exists, and always enters the
		// page.
		if(reloadUrl!=null && LayoutManager.contentLayout!=null){
			loadContent(reloadUrl, null, true);
		}
	}
	
	public void loadDelayed(){
		StringUtil.runInBackground(new Runnable(){
			@Override
			public void run(){
				try {
					// After the 20 ms pause delayedUrl is read, so a change made during the pause
					// is the one loaded; an interrupted pause is printed and the load still goes
					// ahead.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(delayedUrl!=null){
					loadContent(delayedUrl, null, true);
				}
			}
		});
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
		// The typeface is taken from owner, which must not be null here.
		this.typeface = owner.typeface;
		GraphicsUtil.setPaintTypeface(typeface, paint);
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof Container) {
					Container c = (Container) obj;
					// A container with its own font name keeps it; the paragraph's typeface comes
					// from owner, not from fontName.
					if (c.fontName == null) {
						c.setFontName(this.fontName);
					}
				} else if (obj instanceof Attributable) {
					((Attributable) obj).setFontName(this.fontName);
				}
			}
		}
	}

	public void setTextColor(String textColor) {
		this.fontColorName = textColor;
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof Container) {
					Container c = (Container) obj;
					if (c.fontColorName == null) {
						// The color name is parsed again for each child that takes it; a container
						// with its own color name keeps its color.
						c.setFontColor(StringUtil.parseColor(this.fontColorName));
					}
				} else if (obj instanceof Attributable) {
					((Attributable) obj).setFontColor(StringUtil.parseColor(this.fontColorName));
				}
			}
		}
	}
	
	public String getFontFamily() {
		return null;
	}

	public String getFontName() {
		return fontName;
	}

	@Override
	public void setTypeface(Typeface tf) {
		this.typeface = tf;
		GraphicsUtil.setPaintTypeface(this.typeface,paint);
		if (listeners != null) {
			for (int i = 0, size = listeners.size(); i < size; i++) {
				Object obj = listeners.elementAt(i);
				if (obj instanceof Container) {
					Container c = (Container) obj;
					// Containers without a font name receive the font name again rather than the
					// typeface; other attributable children get the typeface itself.
					if (c.fontName == null) {
						c.setFontName(fontName);
					}
				} else if (obj instanceof Attributable) {
					((Attributable) obj).setTypeface(this.typeface);
				}
			}
		}
		
	}

	public String getBackgroundAlign(Object attrs){
		// "topleft" is returned when the attribute is missing.
		return XmlHelper.getAttribute(attrs,
				"backgroundalign",
				"topleft");
	}
}
