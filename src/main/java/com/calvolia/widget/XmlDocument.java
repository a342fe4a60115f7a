/*
 * Builds a scrolling page body from a parsed XML root. loadXml reads the root's key-handler and
 * refresh attributes, then hands each child node to parseChild. Elements go through the tag
 * dispatch in parseElement, and text runs go through ComponentBuilder into listeners. Built
 * widgets enter through addListener, which files every widget outside layer 5 in itemList, and
 * each element is also fed to lineLayout. onScroll and relayout rerun RelayoutUtil at the current
 * inner width and push the content height into setContentHeight; onComponentEvent turns item link
 * clicks into Actions opened through UiManager.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.MusicPlayer;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.settings.AppSettings;

import java.util.Vector;

public class XmlDocument extends PagedScrollContainer implements ComponentListener {

	/**
	 * Taken from the page id when setParent receives a Page; any other parent leaves it as it was.
	 */
	String pageKey;
	/**
	 * Holds widgets added outside layer 5. removeChild prunes Paragraphs from it, and dispose sets
	 * it to null, so adding widgets is valid only before dispose.
	 */
	public Vector<StyledElement> itemList;
	/**
	 * Set once a layer-4 widget is added; nothing here clears it again.
	 */
	boolean hasFixedSection;

	public Object pendingNode;
	public Object contextNode;

	public Object parsedRoot;
	public String source=null;

	public String onKeyPress;
	public String onKeyDown;
	public String onKeyUp;
	/** The script functions set for the key handlers; the attribute text runs while none is. */
	public Object onKeyPressScope;
	public Object onKeyDownScope;
	public Object onKeyUpScope;

	/**
	 * Screen width captured at construction; it is the virtual width for blocks whose align is not
	 * 5 and for pictures docked as 4.
	 */
	public int screenWidth;
	/**
	 * Inner width, refreshed by relayout, onScroll and updateViewWidth; it serves as the layout
	 * width and as the real width given to built widgets.
	 */
	protected int viewWidth;

	StringBuffer buffer;

	public XmlDocument(int width, int height,int padding) {
		super(width, height);
		itemList=new Vector<StyledElement>();
		buffer=null;
		hasFixedSection=false;
		screenWidth = Config.screenWidth;

		pageKey = null;
		buffer = null;

		viewWidth=this.getHeight();

		GraphicsUtil.setFontStyleFlags(this.textStyle, 0);
		this.paddingLeft = padding;
		this.paddingRight = padding;

		this.setLeft(this.marginLeft);

		buffer = new StringBuffer();
		// The layout is built from the inner width read after the paddings are set, and the
		// earlier height-based value is discarded.
		viewWidth=this.getInnerWidth();
		lineLayout = new LineLayout(viewWidth);
		lineLayout.mode = 2;
		// setContainer ties the layout back to this page, and appendChild routes children into it.
		lineLayout.setContainer(this);
		lineLayout.width = viewWidth;
		lineLayout.computeContentX();
		lineLayout.lineWidth = 0;

		edgeAction = 2;
		navMode = 2;
		setShown(true);
		overscrolled = true;
	}

	/**
	 * Runs a key handler in the page's script window with args (key code, modifiers) and returns
	 * its result; async posts the script text and returns null.
	 */
	public Object callFunction(String script, Object function, boolean async, Object[] args) {
		BaseWindow window = getRootContainer();
		// The scope is the root window's nativeView, or null without a root window; a supplied
		// function wins over both the async flag and the script text.
		Object scope = window != null ? window.nativeView : null;
		if (function != null) {
			return ScriptBridge.callWith(scope, function, args);
		}
		if (async) {
			ScriptBridge.postJs(script, scope);
			return null;
		}
		return ScriptBridge.executeJs(script, scope);
	}

	/** The height the page's foot bar takes below the body; 0 without one. */
	public int getOffset() {
		// Only a FormScreen parent whose layoutData is shown counts, and the value is that bar's
		// getWidth.
		if (parent2 instanceof FormScreen && ((FormScreen) parent2).layoutData != null
				&& ((FormScreen) parent2).layoutData.isShown()) {
			return ((FormScreen) parent2).layoutData.getWidth();
		}
		return 0;
	}

	@Override
	public void setParent(Container2 c) {
		this.parent2 = c;

		// Any container is stored as parent2, but only a Page updates pageKey.
		if (c instanceof Page) {
			if (c != null) {
				pageKey = ((Page) c).pageId;

			}
		}

	}

	/** A map page's point: kept among this layer's elements (the page's script finds it there). */
	public void loadXml(MapPoint point) {
		addPoint(point);
	}

	public void addPoint(MapPoint point) {
		// Membership is checked first, so adding the same point twice keeps one entry; removePoint
		// does nothing for an absent point.
		if (!listeners.contains(point)) {
			listeners.addElement(point);
		}
	}

	public void removePoint(MapPoint point) {
		listeners.removeElement(point);
	}

	public void loadXml(Object xmlRoot) {

		int childCount;
		Object elem;
		int type;

		// Root attributes are applied before any child is built.
		applyAttributes(xmlRoot, this.lineLayout.parent);
		onKeyPress = XmlHelper.getAttr(xmlRoot, "onkeypress");
		onKeyDown = XmlHelper.getAttr(xmlRoot, "onkeydown");
		onKeyUp = XmlHelper.getAttr(xmlRoot, "onkeyup");

		// Only the exact text "true" turns the pull indicator on. The indicator is built with no
		// node and at the page's height, and pulling is then enabled.
		boolean pullRefresh = ("true".equals(XmlHelper.getAttrOr(xmlRoot, "pulltorefresh", "false")));
		if (pullRefresh) {
			ToggleAnimPanel pulldown = ComponentBuilder.buildPullDownList(null, getHeight(), 0, this.lineLayout.parent);
			this.setTopIndicator(pulldown);
			this.setTopPulling(true);
		}

		boolean pushRefresh = ("true".equals(XmlHelper.getAttrOr(xmlRoot, "pushtorefresh", "false")));
		if (pushRefresh) {
			ToggleAnimPanelAlt pullup = ComponentBuilder.buildPushUpList(null, getHeight(), 0, this.lineLayout.parent);
			this.setBottomIndicator(pullup);
			this.setBottomPulling(true);
		}

		// loop on all nodes
		childCount = XmlHelper.getChildCount(xmlRoot);
		for (int i = 0; i < childCount; i++) {

			elem = XmlHelper.getChildAt(xmlRoot, i);
			type = XmlHelper.getChildType(xmlRoot, i);

			// Each child is parsed under its own catch, so a failing node is logged and skipped
			// while later siblings still load.
			try {
				this.parseChild(elem, type);
			} catch (Throwable e) {
				Logger2.logExceptionTagged("load xml 5:", e);
				e.printStackTrace();
			}

		}
	}

	public synchronized void relayout() {
		// Skipped once dispose has nulled the layout, though alignment still runs. The width is
		// set before relayout, and the line is flushed before the content height is read.
		if (this.lineLayout != null) {
			this.viewWidth = this.getInnerWidth();
			this.lineLayout.width = this.viewWidth;
			RelayoutUtil.relayout(XmlDocument.this, this.lineLayout.getContentX(), this.viewWidth, 0, renderContext);
			this.lineLayout.flushLine();
			this.setContentHeight(this.lineLayout.getContentHeight());
			this.refreshOffset();
		}
		applyAlignment();
	}

	private void parseChild(Object node, int type) {
		String text;

		if (XmlHelper.isElement(node)) {

			// Elements get viewWidth as their real width and screenWidth as their virtual width.
			parseElement(node, this.viewWidth, this.screenWidth, this);

		} else if (XmlHelper.isString(node)) {

			text = XmlHelper.asString(node);
			// type 5 keeps the text's whitespace
			if (type != 5) {
				text = text.trim();
			}
			// Blank text is dropped after trimming; with type 5, only an empty string is dropped.
			if (text.length() < 1) {
				return;
			}
			if (this.listeners == null) {
				this.listeners = new Vector<>();
			}
			ComponentBuilder.addTextLines(this.listeners, text, this.textStyle, ColorTheme.fontColor, null, this.typeface, this.fontName, null, "_self", (type == 5));

		}

	}

	public void parseNode(Object node, BaseWindow bg, StyledElement p) {
		try {

			// The tag is registered with the layout before its widget. Any error is logged under
			// the tag name and swallowed, so loading carries on.
			this.lineLayout.addTag(node, -1, null, bg, p, renderContext);
			this.lineLayout.addWidget(node, bg, p);

		} catch (Throwable e) {
			e.printStackTrace();

			Logger2.logExceptionTagged("parse " + XmlHelper.getName(node) + " ", e);
		}

	}

	/**
	 * Each tag gets its widget from ComponentBuilder. The node is always passed to parseNode at the
	 * end, whether or not the tag matched.
	 */
	private void parseElement(Object node, int parentRealWidth, int parentVirtualWidth, XmlDocument parentContainer) {
		String tag;
		StyledElement pb;
		pb = null;
		byte align;
		tag = XmlHelper.getName(node).toLowerCase();

		// bgsound sits outside the chain below and matches none of its tags, so it still reaches
		// parseNode.
		if (tag.equals("bgsound")) {

			this.parseBgSound(node, this.lineLayout.parent, this);

		}

		if (tag.equals("picbox")) {

			this.parseDockedImage(node, this.lineLayout.parent, this);

		} else if (tag.equals("tab")) {

			pb = (StyledElement) ComponentBuilder.buildTabBar(node, parentRealWidth, 20, this.lineLayout.parent, this);
			this.addListener(pb);

		} else if (tag.equals("wheel")) {

			pb = (StyledElement) ComponentBuilder.buildWheelPicker(node, parentRealWidth, 20, this.lineLayout.parent, this);
			this.addListener(pb);

		} else if (tag.equals("tree")) {

			this.parseItem(node, parentRealWidth, this.lineLayout.parent, this.renderContext);

		} else if (tag.equals("listbox")) {

			this.parseListBox(node, this.lineLayout.parent, this);

		} else if (tag.equals("list")) {

			this.parseList(node, this.lineLayout.parent, this);

		} else if (tag.equals("table")) {

			this.parseTable(node, this.lineLayout.parent, this);

		} else if (tag.equals("canvas")) {
			this.parseBox(node, this.lineLayout.parent, this);

		} else if (tag.equals("span") || tag.equals("div")) {

			// Setting both left and top forces align 7, and dock 4 is treated as 5. Align 5 sizes
			// the block to viewWidth and any other align to screenWidth, so a div with left="10"
			// and top="20" gets screenWidth.
			align = ComponentBuilder.parseAlignValue(XmlHelper.getAttrOr(node, "dock", "none"));
			if (!StringUtil.isEmpty(XmlHelper.getAttr(node, "left")) && !StringUtil.isEmpty(XmlHelper.getAttr(node, "top"))) {
				align = 7;
			}

			if (align == 4) {
				align = 5;
			}

			if (align == 5) {
				pb = ComponentBuilder.createBlock(node, parentRealWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			} else {
				pb = ComponentBuilder.createBlock(node, parentVirtualWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			}
			parentContainer.addListener(pb);

		} else if (tag.equals("marquee")) {

			align = ComponentBuilder.parseAlignValue(XmlHelper.getAttrOr(node, "dock", "none"));

			if (align == 4) {
				align = 5;
			}
			if (align == 5) {
				pb = ComponentBuilder.createMarquee(node, parentRealWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			} else {
				pb = ComponentBuilder.createMarquee(node, parentVirtualWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			}
			parentContainer.addListener(pb);

		} else if (tag.equals("pulltorefresh")) {

			// Replaces the top indicator only when one is already in place, visible, and with both
			// enabled flags set; otherwise the tag adds nothing. The bottom indicator follows the
			// same rule.
			if (this.getTopIndicator() != null && this.getTopIndicator().visible && this.getTopIndicator().enabledFirst && this.getTopIndicator().enabledSecond) {
				ToggleAnimPanel pulldown = ComponentBuilder.buildPullDownList(node, this.getInnerWidth(), 0, this.lineLayout.parent);
				this.setTopIndicator(pulldown);
				pb = pulldown;
				parentContainer.addListener(pb);
			}
		} else if (tag.equals("pushtorefresh")) {

			if (this.getBottomIndicator() != null && this.getBottomIndicator().visible && this.getBottomIndicator().enabledFirst && this.getBottomIndicator().enabledSecond) {
				ToggleAnimPanelAlt pullup = ComponentBuilder.buildPushUpList(node, this.getInnerWidth(), 0, this.lineLayout.parent);
				this.setBottomIndicator(pullup);
				pb = pullup;
				parentContainer.addListener(pb);
			}
		} else if (tag.equals("contextmenu")) {

			// Sized to ScalablePanel's content width and height rather than to this page.
			pb = ComponentBuilder.createPanel(node, ScalablePanel.contentWidth, ScalablePanel.contentHeight, (byte) 5, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			parentContainer.addListener(pb);
		} else if (tag.equals("prograss")) {

			pb = ComponentBuilder.createGroup(node, ScalablePanel.contentWidth, ScalablePanel.contentHeight, (byte) 5, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			parentContainer.addListener(pb);

		} else if (tag.equals("iframe")) {

			align = ComponentBuilder.parseAlignValue(XmlHelper.getAttrOr(node, "dock", "none"));

			if (align == 4) {
				align = 5;
			}
			if (align == 5) {
				pb = ComponentBuilder.createScroller(node, parentRealWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			} else {
				pb = ComponentBuilder.createScroller(node, parentVirtualWidth, 20, align, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			}
			parentContainer.addListener(pb);

		} else if (tag.equals("phonebook")) {

			this.parseFrame(node, this.lineLayout.parent, this.renderContext);

		}

		else if (tag.equals("webview")) {

			// webview, dial and pdr always use the virtual width, whatever their dock.
			pb = ComponentBuilder.createWebView(node, parentVirtualWidth, 20, (byte) 5, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			parentContainer.addListener(pb);

		} else if (tag.equals("dial")) {

			pb = ComponentBuilder.createSlider(node, parentVirtualWidth, 20, (byte) 5, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			parentContainer.addListener(pb);

		} else if (tag.equals("pdr")) {

			pb = ComponentBuilder.createFrame(node, parentVirtualWidth, 20, (byte) 5, this.lineLayout.radioGroups, this.lineLayout.parent, this);
			parentContainer.addListener(pb);

		}

		this.parseNode(node, this.lineLayout.parent, this);
	}

	private void parseBox(Object node, BaseWindow bg, StyledElement p) {

		// Integer.parseInt throws on a non-numeric width or height. That aborts this node before
		// parseNode, and loadXml's catch logs it.
		int width = Integer.parseInt(XmlHelper.getAttrOr(node, "width", "0"));
		int height = Integer.parseInt(XmlHelper.getAttrOr(node, "height", "0"));
		int color = StringUtil.parseColorOrDefault(XmlHelper.getAttrOr(node, "color", "-1"), ColorTheme.white);

		Canvas2 t = new Canvas2(width, height, color);
		t.id = XmlHelper.getAttrOr(node, "id", "");
		t.textB = XmlHelper.getAttr(node, "onclick");
		this.addListener(t);
		// The parent is set only after the canvas has been added, and then the node's attributes
		// are applied.
		t.parent = p;
		t.applyAttributes(node, bg);
	}

	public void addChild(StyledElement l) {
		this.addListener(l);

		// ToggleFields attach through attachTo, other widgets get setParent, and non-widget
		// elements are only added.
		if (l instanceof ToggleField) {
			((ToggleField) l).attachTo(this);
		} else if (l instanceof BaseWidget) {
			((BaseWidget) l).setParent(this);
		}
	}

	@Override
	public void addListener(StyledElement l) {
		if (l != null) {
			if (l instanceof BaseWidget) {
				BaseWidget wg = (BaseWidget) l;
				// A layer-4 widget both flags the fixed section and, being outside layer 5, lands
				// in itemList, where contains keeps out duplicates.
				if (wg.layer == 4) {
					this.hasFixedSection = true;
				}
				// widgets outside layer 5 are kept apart from the scrolled content
				if (wg.layer != 5) {
					if (!this.itemList.contains(wg)) {
						this.itemList.add(wg);
					}
				} else {
					super.addListener(wg);
				}
			} else {
				super.addListener(l);
			}
		}
	}

	private void parseTable(Object node, BaseWindow bg, StyledElement p) {
		// the table page's grid, as wide as the page and as tall as its rows (read on a thread of its own)
		TableView table = new TableView(0, 0, this.viewWidth, 0, false, null);
		// The table is registered and parented before its attributes and rows are loaded.
		this.addChild(table);
		table.parent = p;
		table.applyAttributes(node, bg);
		table.loadTable(node);
	}

	private void parseItem(Object node, int realWidth, BaseWindow bg, Object p) {
		// The tree is sized to the real width passed in and the viewport length, with
		// renderContext as its parent object.
		this.addListener(ComponentBuilder.createExpandableTree(node, realWidth, this.getViewportLength(), p, this.lineLayout.parent, this));

	}

	private void parseFrame(Object node, BaseWindow g2, Object p) {
		PhoneBookComponent treeNode = ComponentBuilder.createTreeNode(node, p, this.lineLayout.parent, this);
		this.addListener(treeNode);

	}

	private void parseListBox(Object node, BaseWindow bg, StyledElement p) {

		StyledElement pb = ComponentBuilder.createTextNode(node, this.viewWidth, (byte) 5, this, renderContext, this.lineLayout.parent, this);

		this.addListener(pb);

	}

	private void parseList(Object node, BaseWindow bg, StyledElement p) {

		StyledElement pb = ComponentBuilder.createInputNode(node, this.viewWidth, (byte) 5, this, renderContext, this.lineLayout.parent, this);

		this.addListener(pb);

	}

	private void parseDockedImage(Object node, BaseWindow bg, StyledElement p) {
		byte align = ComponentBuilder.parseAlignValue(XmlHelper.getAttrOr(node, "dock", "none"));

		PixelMaskItem pb;
		// A picture docked as 4 spans screenWidth; any other dock uses viewWidth.
		if (align == 4) {
			pb = ComponentBuilder.createButton(node, this.screenWidth, align, this.lineLayout.parent);
		} else {
			pb = ComponentBuilder.createButton(node, this.viewWidth, align, this.lineLayout.parent);
		}

		this.addListener(pb);

		// type keeps the element name's original case, unlike the lowercased tag used for
		// dispatch.
		pb.type = XmlHelper.getName(node);

		pb.parent = this;

	}

	private void parseBgSound(Object node, BaseWindow bg, StyledElement p) {
		String s;
		int t;
		int h;
		Object musicplayer;
		String url;

		// A missing loop reads as "1". A missing volume uses the platform attenuation, which is
		// also passed as parseInt's default.
		t = StringUtil.parseInt(XmlHelper.getAttrOr(node, "loop", "1"), 1);
		s = XmlHelper.getAttr(node, "volume");
		if (StringUtil.isEmpty(s)) {
			h = PlatformUtil2.getVolumeAttenuation();
		} else {
			h = StringUtil.parseInt(s, PlatformUtil2.getVolumeAttenuation());
		}

		url = XmlHelper.getAttrOr(node, "src", "");
		String id = XmlHelper.getAttr(node, "id");

		// The converter returns the player unchanged, and the result is added to the playlist.
		musicplayer = PlatformUtil2.callJsAdapter(new Converter() {
			@Override
			public Object convert(Object player) {
				return player;
			}
		}, url, t, h, id);

		PlatformUtil2.addToPlaylist(musicplayer);

	}

	@Override
	public int appendChild(BaseWidget child) {
		// Children live in the line layout, which supplies the return value.
		return this.lineLayout.addItem(child);
	}

	@Override
	public void clearChildren() {

		// The layout's content height is recomputed right after the list is cleared.
		super.clearChildList(false);
		this.lineLayout.computeContentHeight();

	}

	@Override
	public boolean removeChild(BaseWidget w) {

		// Null goes straight to the superclass. Only Paragraphs outside layer 5 are pruned from
		// itemList and from a root Page's listeners; other widget types stay in itemList.
		if (w == null) {
			return super.removeChild(w);
		}

		if (w instanceof Paragraph) {
			if ((((Paragraph) w).layer != 5)) {
				if (this.itemList.contains(w)) {
					this.itemList.remove(w);

					BaseWidget p = this.getRootContainer();
					if (p instanceof Page) {
						if (((Page) p).listeners.contains(w)) {
							((Page) p).listeners.remove(w);
						}
					}

				}
			}
		}

		return super.removeChild(w);
	}

	@Override
	public void onScroll(int delta) {

		// Ignores delta and reruns the whole layout: width, then height, then RelayoutUtil, then a
		// line reset and flush before the content height is stored. Unlike relayout, it makes no
		// null check on the layout and does not realign.
		this.viewWidth = this.getInnerWidth();

		this.lineLayout.width = this.viewWidth;

		this.lineLayout.computeContentHeight();
		RelayoutUtil.relayout(XmlDocument.this, this.lineLayout.getContentX(), this.viewWidth, 0, renderContext);
		this.lineLayout.lineWidth = 0;
		this.lineLayout.flushLine();
		this.setContentHeight(this.lineLayout.getContentHeight());
	}

	public void setContentHeight(int len) {
		// The content length lives in fixedWidth, which getHorizontalSlack reads. A page that
		// cannot scroll drops bottomAnimator, and nothing here recreates it.
		this.fixedWidth = len;

		if (this.canScroll() && this.bottomAnimator != null) {
			this.refreshOffset();

			this.bottomAnimator.setPosition(this.getOffsetY());
		} else {
			if (bottomAnimator != null) {
				this.bottomAnimator = null;
			}
		}

	}

	@Override
	public void dispose() {
		// The superclass is disposed first, then the layout. onScroll, appendChild and
		// clearChildren dereference lineLayout, so they must not run afterwards.
		super.dispose();
		if (lineLayout != null) {
			lineLayout.dispose();
			lineLayout = null;
		}
		this.itemList = null;
	}

	public void onComponentEvent(final ListContainer scroller, BaseWidget2 item, int iconX, int iconY, int passedIndex) {

		// Clicks on nothing, on an item's icon, or on an item without a URL are ignored.
		if (item == null || item.hitsIcon(iconX, iconY) || StringUtil.isEmpty(item.getUrl())) {
			return;
		}

		PopupManager.hideCurrentPopup();
		this.onRelease();

		Action r = null;

		String url = item.getUrl();
		// A URL becomes an HttpRequest, which takes the caption as cache control when HttpRequest
		// accepts it as a directive. Anything else goes to CommandFactory with the URL text. The
		// item's target is copied either way.
		if (StringUtil.isUrl(url)) {
			HttpRequest req = CommandFactory.create(AppSettings.proxyName);
			req.setUrl(url);
			String title = item.caption;
			if (HttpRequest.isCacheDirective(title)) {
				req.cacheControl = title;
			}
			r = req;
		} else {
			r = CommandFactory.create(url, AppSettings.proxyName);
		}

		r.setTarget(item.getTarget());

		UiManager.getInstance().openHref(r);

	}

	public void updateViewWidth() {
		this.viewWidth = this.getInnerWidth();
	}

	@Override
	public void applyStyleSet(BaseWindow window) {
		super.applyStyleSet(window);
		// A bgcolor property recolours the layout's parent window.
		if (this.styleSet != null) {
			String bgcolor = this.styleSet.getProperty("bgcolor");
			if (bgcolor != null) {
				this.lineLayout.parent.bgColor = StringUtil.parseColor(bgcolor);
			}
		}
	}

	public String getText(boolean images) {
		StringBuffer sb = new StringBuffer();
		int total = listeners.size();
		for (int i = 0; i < total; i++) {
			DefaultEventAdapter l = listeners.elementAt(i);
			// Disabled elements are skipped, and the first matching type wins.
			if (!l.isEnabled()) {
				continue;
			}
			if (l instanceof Frame) {
				sb.append(((Frame) l).tag.trim());

			} else if (l instanceof Container) {
				sb.append(((Container) l).getText());
			} else if (l instanceof Paragraph) {
				sb.append(((Paragraph) l).getText(images));
			} else if (images) {

				// Only with images on, a ValueField adds "[label:name]" using the text after its
				// last '/', so "res/a.png" gives a.png. Without a '/' past the first character,
				// img stays null and prints as "null". A Spacing adds a line break.
				if (l instanceof ValueField) {
					String text = ((ValueField) l).getDisplayText2();

					String img = null;
					if (text != null) {
						int p2 = text.lastIndexOf('/');
						if (p2 > 0)
							img = text.substring(p2 + 1);

						sb.append("[" + LanguageManager.imgLabel + ":" + img + "]");
					}

				} else if (l instanceof Spacing) {
					sb.append("\r\n");
				}
			}

		}

		return sb.toString();
	}

	public int getHorizontalSlack() {
		int max = 0;
		// Content length minus inner height while overscrolled, clamped at 0: 1200 and 800 give
		// 400, while 600 and 800 give 0.
		if (overscrolled) {
			max = this.fixedWidth - this.getInnerHeight();
		}
		return (max < 0 ? 0 : max);
	}

	public int getVerticalSlack() {
		int max2 = 0;
		// The same clamp applies to fixedHeight minus inner width while pullingBottom.
		if (this.pullingBottom) {
			max2 = this.fixedHeight - this.getInnerWidth();
		}
		return (max2 < 0 ? 0 : max2);
	}

	@Override
	public void applyAlignment() {
		super.applyAlignment();

		// The two parent checks are independent, so a parent matching both runs both steps.
		if (parent instanceof FavoritePage) {
			this.setHasLayout(true);
			((FavoritePage) parent).updateSelection();
		}
		if (parent instanceof Page) {
			((Page) parent).fireLayoutEnd();
		}

	}

}
