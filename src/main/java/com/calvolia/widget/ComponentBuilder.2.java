package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HTML组件构建工厂，负责将解析结果转换为各种UI控件
 *
 */
public class ComponentBuilder {

	/** 默认组件类型 */
	public static byte defaultKind = 0;

	// ========== 图片浏览 ==========

	/** 自定义图片浏览器 */
	public static void showPictures(Object node) {
		ArrayList<String> srcList = new ArrayList<>();
		ArrayList<String> widthList = new ArrayList<>();
		ArrayList<String> heightList = new ArrayList<>();
		ArrayList<String> orientationList = new ArrayList<>();
		java.util.Vector cloudFlags = new java.util.Vector();
		addOrientation(node, orientationList);
		int childCount = XmlHelper.getChildCount(node);
		for (int i = 0; i < childCount; i++) {
			Object child = XmlHelper.getChildAt(node, i);
			if (!XmlHelper.isElement(child)) continue;
			// A head child only supplies the page title. It has no src, so it is skipped just
			// after this block.
			if (XmlHelper.getName(child).equals("head")) {
				org.a.b.b_2 titleNode = XmlHelper.getChild(child, "title");
				if (titleNode != null) {
					PicViewActivity.pageTitle = XmlHelper.getText(titleNode);
				}
			}
			String src = XmlHelper.getAttr(child, "src");
			if (src == null) continue;
			srcList.add(src);
			boolean isCloudPic = false;
			String w = XmlHelper.getAttrOr(child, "width", String.valueOf(-1));
			// A percent width is scaled from Config.defaultWidth; for example, "50%" with
			// defaultWidth 480 gives 240. A non-numeric percent falls back to the full default
			// width and does not mark the picture as cloud.
			if (w.endsWith("%")) {
				w = w.substring(0, w.length() - 1);
				int percent = StringUtil.parseIntOr(w, -1);
				if (percent == -1) {
					w = String.valueOf(Config.defaultWidth);
				} else {
					isCloudPic = true;
					w = String.valueOf(percent * Config.defaultWidth / 100);
				}
			} else if (w.equals("-1")) {
				w = String.valueOf(-1);
			} else {
				isCloudPic = true;
				int widthValue = StringUtil.parseIntOr(w, Config.defaultWidth);
				w = String.valueOf(widthValue);
			}
			widthList.add(w);
			String h = XmlHelper.getAttrOr(child, "height", String.valueOf(-1));
			// Height follows the same rules as width, scaled from Config.defaultHeight.
			if (h.endsWith("%")) {
				h = h.substring(0, h.length() - 1);
				int percent = StringUtil.parseIntOr(h, -1);
				if (percent == -1) {
					h = String.valueOf(Config.defaultHeight);
				} else {
					isCloudPic = true;
					h = String.valueOf(percent * Config.defaultHeight / 100);
				}
			} else if (h.equals("-1")) {
				h = String.valueOf(-1);
			} else {
				isCloudPic = true;
				int heightValue = StringUtil.parseIntOr(h, Config.defaultHeight);
				h = String.valueOf(heightValue);
			}
			heightList.add(h);
			// A picture is flagged cloud if either its width or its height was given explicitly.
			// This flag list stays index-aligned with srcList, widthList and heightList because
			// children without src are skipped before any list is touched.
			cloudFlags.addElement(isCloudPic);
		}
		// The share button is only ever switched off here, never switched on, so an earlier false
		// survives this call.
		PicViewActivity.showShareButton = StringUtil.equalsText(XmlHelper.getAttr(node, "enableSave"), "false")
			? false : PicViewActivity.showShareButton;
		boolean canSelectPicture = StringUtil.sameValue((Object)"false", (Object)XmlHelper.getAttr(node, "autonavigater")) ? false : true;
		boolean[] pictureFlags = new boolean[cloudFlags.size()];
		for (int k = 0; k < pictureFlags.length; ++k) {
			pictureFlags[k] = ((Boolean)cloudFlags.elementAt(k)).booleanValue();
		}
		boolean showMenu = StringUtil.sameValue((Object)"false", (Object)XmlHelper.getAttr(node, "showMenu")) ? false : true;
		PlatformUtil2.openPicViewer(srcList, widthList, heightList, orientationList, null, canSelectPicture, pictureFlags, showMenu, XmlHelper.getAttr(node, "full"));
	}

	public static void addOrientation(Object node, ArrayList<String> list) {
		String value = XmlHelper.getAttrOr(node, "orientation", "inherit");
		list.add(normalizeOrientation(value));
	}

	public static String normalizeOrientation(String orientation) {
		String key = null;
		if (orientation != null) {
			key = orientation.toLowerCase();
			if (AppManager.currentApp != null) {
				if (key.equals("auto")) {
					key = "auto";
				} else if (key.equals("normal")) {
					key = "normal";
				} else if (key.equals("rotate270")) {
					key = "rotate270";
				} else if (key.equals("rotatehorizon")) {
					key = "rotateHorizon";
				} else {
					// While an app is running, any unrecognised value, including "inherit", takes
					// the app's default orientation. Without an app, only "inherit" is mapped to
					// auto and other values pass through lower-cased. A null input returns null.
					key = AppManager.currentApp.defaultOrientation;
				}
			} else if (key.equals("inherit")) {
				key = "auto";
			}
		}
		return key;
	}


	// ========== 图片编辑 ==========

	/** 收集图片编辑参数并交给平台处理 */
	public static void setupPicEdit(Object dom) {
		ArrayList<String> srcList = new ArrayList<>();
		ArrayList<String> widthList = new ArrayList<>();
		ArrayList<String> heightList = new ArrayList<>();
		ArrayList<String> textList = new ArrayList<>();
		String targetName = XmlHelper.getAttrOr(dom, "target", "_self");
		PicEditActivity.targetFrame = UiManager.parseTarget(targetName);
		int cnt = XmlHelper.getChildCount(dom);
		for (int i = 0; i < cnt; i++) {
			Object child = XmlHelper.getChildAt(dom, i);
			if (!XmlHelper.isElement(child)) continue;

			String src = XmlHelper.getAttr(child, "src");
			if (src != null) {
				srcList.add(src);
				// The form's action is appended once per child that has a src, so textList repeats
				// it and has the same length as srcList. If action is absent, textList stays
				// empty.
				String action = XmlHelper.getAttr(dom, "action");
				if (action != null) {
					textList.add(action);
				}
				// Unlike the viewer, the editor defaults a missing width or height to
				// Config.defaultWidth or Config.defaultHeight instead of -1, so every entry is a
				// concrete pixel count.
				String val = XmlHelper.getAttrOr(child, "width", String.valueOf(Config.defaultWidth));
				if (val.endsWith("%")) {
					val = val.substring(0, val.length() - 1);
					int n = StringUtil.parseIntOr(val, -1);
					if (n == -1) {
						val = String.valueOf(Config.defaultWidth);
					} else {
						val = String.valueOf(n * Config.defaultWidth / 100);
					}
				} else {
					int n = StringUtil.parseIntOr(val, Config.defaultWidth);
					val = String.valueOf(n);
				}
				widthList.add(val);

				val = XmlHelper.getAttrOr(child, "height", String.valueOf(Config.defaultHeight));
				if (val.endsWith("%")) {
					val = val.substring(0, val.length() - 1);
					int n = StringUtil.parseIntOr(val, -1);
					if (n == -1) {
						val = String.valueOf(Config.defaultHeight);
					} else {
						val = String.valueOf(n * Config.defaultHeight / 100);
					}
				} else {
					int n = StringUtil.parseIntOr(val, Config.defaultHeight);
					val = String.valueOf(n);
				}
				heightList.add(val);
			}

			String tag = XmlHelper.getName(child).toLowerCase();
			if (tag.equals("input")) {
				String type = XmlHelper.getAttrOr(child, "type", "")
					.toLowerCase();
				if (type.equals("hidden")) { continue; }
			}
		}
		if (PlatformInfo.handlePicedit(srcList, widthList, heightList, textList)) {
		}
		// The lists are emptied after the platform call, whatever it returned.
		PlatformUtil2.clearList(srcList);
		PlatformUtil2.clearList(widthList);
		PlatformUtil2.clearList(heightList);
		PlatformUtil2.clearList(textList);
	}

	// ========== 文字 ==========

	/** 创建一个文字控件 */
	public static CheckGroup createTextNode(Object node, int widthHint, byte kind,
			ComponentListener listener, Object dom, BaseWindow window, StyledElement composite) {
		// The control is widened by the composite's left and right padding so the content area
		// keeps the requested width hint.
		int width = composite != null ? composite.getPaddingLeft() + widthHint
			+ composite.getPaddingRight() : widthHint;
		CheckGroup text = new CheckGroup(width);
		ComponentBuilder.populateListView(node, text, dom, window, composite);
		String value = XmlHelper.getAttrOr(node, "value", "");
		text.setValue(value);
		text.setPendingValue((Object)value);
		text.kind = kind;
		text.setListener(listener);
		return text;
	}

	// ========== 列表 ==========

	/** 创建一个带初始值的列表控件 */
	public static CheckGroup createInputNode(Object np, int widthHint, byte kind,
			ComponentListener listener, Object dom, BaseWindow window, StyledElement composite) {
		int width = composite != null ? composite.getPaddingLeft() + widthHint
			+ composite.getPaddingRight() : widthHint;
		ListPanel panel = new ListPanel(width);
		panel.parent = composite;
		panel.applyAttributes(np, window);
		ComponentBuilder.buildList(np, panel, dom, window);
		String value = XmlHelper.getAttrOr(np, "value", "");
		panel.setValue(value);
		panel.setPendingValue((Object)value);
		panel.kind = kind;
		panel.setListener(listener);
		return panel;
	}

	// ========== 间隔 ==========

	/** 创建一个LoginPanel控件 */
	public static LoginPanel createSpacer(int width) {
		return new LoginPanel(width);
	}

	// ========== 块元素 ==========

	/** 创建块元素 */
	public static Paragraph createBlock(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		// The block inherits the parent's border, padding, alignment and font size before
		// applyAttributes, so the node's own attributes can override them.
		Paragraph block = new Paragraph(widthHint, containerHeight);
		block.parent = composite;
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			block.setBorderStyle(p.getBorderStyle());
			block.setPaddingSource(p.getPaddingSource());
			block.toggleHorizontalAlign(p.getHorizontalAlign());
			block.getBackgroundAlign(p.getBackgroundAlignment());
			int fontSize = GraphicsUtil.getFontSizeValue(p.getPaint());
			GraphicsUtil.setFontSize(block.getPaint(), fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			block);
		return block;
	}

	// ========== 嵌入网页 ==========

	/** 创建嵌入网页控件 */
	public static PageView createWebView(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		PageView webView = new PageView();
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			webView);
		if ("false".equals(XmlHelper.getAttrOr(node, "focusable", "true"))) {
			webView.applyPulling(false);
		} else {
			webView.applyPulling(true);
		}
		if ("false".equals(XmlHelper.getAttrOr(node, "scroll", "true"))) {
			webView.setCacheEnabled(false);
		} else {
			webView.setCacheEnabled(true);
		}
		webView.setUrl(XmlHelper.getAttrOr(node, "url", ""));
		// With the -1 default the null check always passes. A missing loadingbgcolor uses
		// Defaults.white in hex form; any other value is passed through as written.
		String value = XmlHelper.getAttrOr(node, "loadingbgcolor", String.valueOf(-1));
		if (value != null) {
			if (value.equals(String.valueOf(-1))) {
				webView.setLoadingBgColor(Integer.toHexString(Defaults.white));
			} else {
				webView.setLoadingBgColor(value);
			}
		}
		value = XmlHelper.getAttrOr(node, "request", "");
		webView.setTransparent(StringUtil.equalsText(value, "post"));
		value = XmlHelper.getAttrOr(node, "parameter", "");
		webView.setLoadingText(value);
		// Full-screen mode and the navigator switch apply only when the web view sits directly in
		// an XmlDocument inside a FavoritePage.
		if (webView != null && window instanceof FavoritePage
				&& composite instanceof XmlDocument) {
			webView.setFullscreen(true);
			value = XmlHelper.getAttrOr(node, "shownavigater", "true");
			webView.setScrollEnabled2(StringUtil.equalsText(value, "false") ? false : true);
		}
		// Width and height default to 100% only if the node's own width or height attribute did
		// not already set them during applyAttributes.
		if (!webView.heightSet) {
			ComponentBuilder.parseHeight("100%", webView);
		}
		if (!webView.widthSet) {
			ComponentBuilder.parseWidth("100%", webView);
		}
		return webView;
	}

	// ========== 旋转指示器 ==========

	/** 创建旋转指示器控件 */
	public static BackgroundLayout createSlider(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		BackgroundLayout wheel = new BackgroundLayout();
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			wheel);
		String value = XmlHelper.getAttrOr(node, "value", "");
		wheel.setWidthPercentText(value);
		value = XmlHelper.getAttrOr(node, "minposition", "");
		// The min and max positions are applied only when numeric; otherwise the wheel keeps its
		// own angles.
		if (!StringUtil.isEmptyValue((Object)value) && StringUtil.isNumericText(value)) {
			int min = StringUtil.parseIntValue(value, 0);
			wheel.setStartAngle(min);
		}
		value = XmlHelper.getAttrOr(node, "maxposition", "");
		if (!StringUtil.isEmptyValue((Object)value) && StringUtil.isNumericText(value)) {
			int max = StringUtil.parseIntValue(value, 270);
			wheel.setEndAngle(max);
		}
		int i = 0;
		int cnt = XmlHelper.getChildCount(node);
		while (i < cnt) {
			Object child = XmlHelper.getChildAt(node, i);
			// Every indicator child is read in order, so with several indicators the last one's
			// values win.
			if (XmlHelper.isElement(child) && StringUtil.equalsText(XmlHelper.getName(child), "indicator")) {
				String strValue = XmlHelper.getAttrOr(child, "indicatorsrc", "");
				wheel.setBackgroundPath(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotatetime", "");
				if (!StringUtil.isEmptyValue((Object)strValue) && StringUtil.isNumericText(strValue)) {
					int duration = StringUtil.parseIntValue(strValue, 3000);
					wheel.setDuration(duration);
				}
				strValue = XmlHelper.getAttrOr(child, "rotatemode", "");
				wheel.setEasing(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotateX", "");
				wheel.setHeightPercentText(strValue);
				strValue = XmlHelper.getAttrOr(child, "rotateY", "");
				wheel.setYPercentText(strValue);
			}
			++i;
		}
		wheel.isBottomBounce();
		return wheel;
	}

	// ========== Frame ==========

	/** 创建框架控件 */
	public static PdrComponent createFrame(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		PdrComponent frame = new PdrComponent(0, 0);
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			frame);
		String value = XmlHelper.getAttrOr(node, "url", "");
		frame.setSubtitle(value);
		return frame;
	}

	// ========== 面板 ==========

	/** 创建一个可以设置最大宽度/边框的面板控件 */
	public static ScalablePanel createPanel(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		ScalablePanel panel = new ScalablePanel(widthHint, containerHeight);
		String maxStr = XmlHelper.getAttr(node, "maxwidth");
		// Only a percent maxwidth between 80 and 100 inclusive is accepted. For example, "90%"
		// gives 90, while "50%", a plain number or a bad value leave defaultPercent unchanged.
		if (!StringUtil.isEmptyValue((Object)maxStr) && StringUtil.contains(maxStr, "%")) {
			int index = maxStr.length();
			if (index > 1) {
				int percent = StringUtil.parseIntValue(maxStr.substring(0, index - 1), 0);
				if (percent >= 80 && percent <= 100) {
					panel.defaultPercent = percent;
				}
			}
		}
		if (StringUtil.equalsText(XmlHelper.getAttr(node, "showborder"), "false")) {
			panel.applyPulling(false);
		}
		if (StringUtil.equalsText(XmlHelper.getAttr(node, "unique"), "false")) {
			panel.setEnabledFlag(false);
		}
		// Border, padding source and font size are copied from the parent before applyAttributes,
		// so the node's own attributes can override them.
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			panel.setBorderStyle(p.getBorderStyle());
			panel.setPaddingSource(p.getPaddingSource());
			int fontSize = GraphicsUtil.getFontSizeValue(p.getPaint());
			GraphicsUtil.setFontSize(panel.getPaint(), fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			panel);
		panel.setCollapsibleFlag(true);
		return panel;
	}

	// ========== 分组 ==========

	/** 创建分组控件 */
	public static NodeView createGroup(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		NodeView group = new NodeView(widthHint, containerHeight);
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			group.setBorderStyle(p.getBorderStyle());
			group.setPaddingSource(p.getPaddingSource());
			int fontSize = GraphicsUtil.getFontSizeValue(p.getPaint());
			GraphicsUtil.setFontSize(group.getPaint(), fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			group);
		return group;
	}

	// ========== 滚动器 ==========

	/** 创建滚动容器 */
	public static BasicBox createScroller(Object node, int widthHint, int containerHeight,
			byte kind, Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite) {
		BasicBox scroller = new BasicBox(widthHint, containerHeight);
		if (composite instanceof BaseWidget) {
			BaseWidget p = (BaseWidget)composite;
			scroller.setBorderStyle(p.getBorderStyle());
			scroller.setPaddingSource(p.getPaddingSource());
			int fontSize = GraphicsUtil.getFontSizeValue(p.getPaint());
			GraphicsUtil.setFontSize(scroller.getPaint(), fontSize);
		}
		ComponentBuilder.applyAttributes(node, widthHint, kind, styleRules, window, composite,
			scroller);
		return scroller;
	}

	// ========== 内部方法 ==========

	/** 应用DOM属性到组件（背景、边框、对齐、布局、刷新、拖动等） */
	private static void applyAttributes(Object node, int widthHint, byte kind,
			Hashtable<String, ToggleGroup> styleRules, BaseWindow window,
			StyledElement composite, Paragraph panel) {
		panel.style.owner = window;
		panel.style.applyStyles(styleRules);
		// Kind 4 means "keep the widget's own kind": the caller's kind is copied onto the panel
		// only when it is not 4.
		if (kind != 4) {
			panel.kind = kind;
		}
		String strValue = XmlHelper.getAttrOr(node, "layoutself", "false");
		if ("true".equals(strValue)) {
			panel.setExpanded(true);
		}
		// An absent or unrecognised verticalalign value gives code 1, the same as center. Top maps
		// to 2 and bottom maps to 0.
		strValue = XmlHelper.getAttrOr(node, "verticalalign", "center");
		if (strValue.equals("top")) {
			panel.style.verticalAlign = 2;
		} else if (strValue.equals("bottom")) {
			panel.style.verticalAlign = 0;
		} else {
			panel.style.verticalAlign = 1;
		}
		// The valign attribute writes horizontalAlign with the same top=2, center=1, bottom=0
		// codes as verticalalign. An unrecognised valign value leaves horizontalAlign unchanged,
		// while an absent valign forces 2.
		strValue = XmlHelper.getAttr(node, "valign");
		if (strValue != null) {
			if (strValue.equals("top")) {
				panel.style.horizontalAlign = 2;
			} else if (strValue.equals("center")) {
				panel.style.horizontalAlign = 1;
			} else if (strValue.equals("bottom")) {
				panel.style.horizontalAlign = 0;
			}
		} else {
			panel.style.horizontalAlign = 2;
		}
		panel.styleSrc = XmlHelper.getAttr(node, "background_focus");
		panel.altStyleSrc = XmlHelper.getAttr(node, "background_down");
		// One border attribute sets all four sides. A missing or non-numeric value gives 0.
		panel.borderLeft = StringUtil.parseIntValue(XmlHelper.getAttrOr(node, "border", "0"), 0);
		panel.borderRight = panel.borderLeft;
		panel.borderTop = panel.borderLeft;
		panel.borderBottom = panel.borderLeft;
		strValue = XmlHelper.getAttr(node, "target");
		panel.setTarget(UiManager.parseTarget(strValue));
		strValue = XmlHelper.getAttr(node, "cache");
		panel.setAltText(strValue);
		strValue = XmlHelper.getAttr(node, "prefetch");
		panel.setPrefetch("true".equals(strValue));
		strValue = XmlHelper.getAttr(node, "href");
		panel.setClickUrl(strValue);
		strValue = XmlHelper.getAttrOr(node, "bgcolor", String.valueOf(-1));
		ComponentBuilder.setFontFamily((Component)panel, strValue);
		String strValue2 = XmlHelper.getAttrOr(node, "background", "");
		panel.parent = composite;
		String string = panel.parseBackgroundRepeat(node);
		// A stretch repeat mode taken from the node is replaced by left-top before it is used
		// below as the fallback background mode.
		if (LanguageManager.stretchKey.equals(string)) {
			string = LanguageManager.leftTopKey;
		}
		if (!strValue2.equals("")) {
			panel.background = strValue2;
		}
		String strValue3 = XmlHelper.getAttr(node, "align");
		// Only the three literal values right, left and center set the refresh flag. Any other
		// non-empty align value still reaches parseKindCode below but leaves the flag unset.
		if (!StringUtil.isEmptyValue((Object)strValue3) && (strValue3.equals("right")
				|| strValue3.equals("left") || strValue3.equals("center"))) {
			panel.setNeedsRefresh(true);
		}
		strValue3 = XmlHelper.getAttrOr(node, "align", "left");
		panel.alignment = ComponentBuilder.parseKindCode(strValue3);
		panel.style.alignCode = panel.alignment;
		strValue3 = XmlHelper.getAttrOr(node, "height", "");
		ComponentBuilder.parseHeight(strValue3, panel);
		strValue3 = XmlHelper.getAttrOr(node, "width", "");
		ComponentBuilder.parseWidth(strValue3, panel);
		strValue3 = XmlHelper.getAttrOr(node, "left", "0");
		// The presence test reads the raw attribute rather than strValue3. The "0" default only
		// supplies a value once the attribute is known to be present and non-empty, so an absent
		// left never sets hasLeft.
		if (!StringUtil.isEmptyValue((Object)XmlHelper.getAttr(node, "left"))) {
			panel.hasLeft = true;
			ComponentBuilder.applyLeft(panel, strValue3);
		}
		strValue3 = XmlHelper.getAttrOr(node, "top", "0");
		// Same presence rule as left: an absent or empty top leaves hasTop false and skips
		// applyTop.
		if (!StringUtil.isEmptyValue((Object)XmlHelper.getAttr(node, "top"))) {
			panel.hasTop = true;
			ComponentBuilder.applyTop(panel, strValue3);
		}
		// Kind 7 is set only when both left and top are given. A panel that arrives with kind 7
		// but lacks either coordinate drops to kind 5, so kind 7 always implies hasLeft && hasTop.
		if (panel.hasLeft && panel.hasTop) {
			panel.kind = 7;
		} else if (panel.kind == 7) {
			panel.kind = 5;
		}
		strValue = XmlHelper.getAttrOr(node, "scroll", "false");
		if ("true".equals(strValue)) {
			panel.scrollable = true;
		}
		// This must run before the background-mode choice below, which reads
		// panel.backgroundRepeat as it stands after this call.
		panel.applyAttributes(node, window);
		// If applyAttributes set no backgroundRepeat, the mode parsed earlier from the node is
		// used. Otherwise the panel's own mode wins, except when it already equals the parsed mode
		// or is a 9-patch or 3-patch key; those are left to the panel.
		if (StringUtil.isEmptyValue((Object)panel.backgroundRepeat)) {
			ComponentBuilder.setBackgroundMode((Component)panel, string);
		} else if (!StringUtil.sameValue((Object)string, (Object)panel.backgroundRepeat) && !StringUtil.sameValue((Object)panel.backgroundRepeat, (Object)LanguageManager.patch9Key) && !StringUtil.sameValue((Object)panel.backgroundRepeat, (Object)LanguageManager.patch3Key)) {
			ComponentBuilder.setBackgroundMode((Component)panel, panel.backgroundRepeat);
		}
		strValue = XmlHelper.getAttrOr(node, "pulltorefresh", "false");
		if ("true".equals(strValue)) {
			panel.setIndicator(ComponentBuilder.createPullIndicator(null, panel.getBackground(), 0, window));
			panel.setPullRefresh(true);
		}
		panel.onPullRefresh = XmlHelper.getAttr(node, "onpulltorefresh");
		strValue = XmlHelper.getAttrOr(node, "pushtorefresh", "false");
		if ("true".equals(strValue)) {
			panel.setIndicator(ComponentBuilder.createPushIndicator(null, panel.getBackground(), 0, window));
			panel.setPushRefresh(true);
		}
		panel.onPushRefresh = XmlHelper.getAttr(node, "onpushtorefresh");
		// Content size is captured after style, size and refresh attributes are applied and before
		// the second applyAttributes pass and loading of src.
		panel.style.contentSize = panel.getValueSize();
		panel.src = XmlHelper.getAttr(node, "src");
		panel.applyAttributes(node, window, 0);
		panel.loadSrc(panel.src, false);
		ComponentBuilder.applyLayoutAttributes(panel, node);
		panel.updateClickable();
		panel.displayPage = StringUtil.parseIntValue(XmlHelper.getAttrOr(node, "displayPage", "0"), 0);
		panel.onPageChanged = XmlHelper.getAttr(node, "onpagechanged");
		panel.pageUrl = XmlHelper.getAttr(node, "ontransend");
		// The panel is added as a child of the window only when bounceLeft() returns true.
		// Otherwise the caller decides where it goes.
		if (panel.bounceLeft()) {
			window.addChild(panel);
		}
		if (panel.parent instanceof XmlDocument && window instanceof FavoritePage) {
			panel.locked3 = true;
		}
		strValue = XmlHelper.getAttrOr(node, "ellipsis", "false");
		if ("true".equals(strValue)) {
			panel.setHidden(true);
		}
		strValue = XmlHelper.getAttrOr(node, "line", "");
		panel.setState(strValue);
		strValue = XmlHelper.getAttrOr(node, "draggable", "false");
		if ("true".equals(strValue)) {
			panel.setDraggable(true);
		}
		panel.reloadUrl = XmlHelper.getAttr(node, "ondrag");
		panel.delayedUrl = XmlHelper.getAttr(node, "onDragEnd");
	}

}
