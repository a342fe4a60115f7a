/*
 * Holds an element's DOM data and style values in public fields, and turns markup and CSS into
 * them. applyAttributes reads the node's tag, attributes, id, name, class, inline style and event
 * scripts, then calls applyStyleSet. That method matches this element through the CssNode getters,
 * merges linked sheets and the inline style, and passes the result to applyStyle. applyStyle fills
 * margins, paddings, borders, colours, background, font family, size and alignment using the url,
 * number, length and parseBox parsers. The script wrapper is cached per document, and clone and
 * dispose decide which references a copy or a disposed element keeps.
 */
package com.calvolia.widget;

import com.calvolia.bridge.CenteredBox;
import com.calvolia.bridge.FunctionHolder;
import com.calvolia.bridge.OverlayWrapper;
import java.util.ArrayList;

import android.graphics.Typeface;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.css.CssHelper;
import com.calvolia.css.CssNode;
import com.calvolia.css.CssStyle;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

/**
 * Root of every element: the DOM node (tag, id, class, attributes, parent) that the CSS matcher
 * reads, and the style values (margins, paddings, borders, background, font) that CSS fills and
 * that layout and painting read.
 */
public abstract class StyledElement extends DefaultEventAdapter implements CssNode, Cloneable {

	/** Font shared by elements that set none of their own. */
	// The page font, a Typeface: the app's font file replaces it (MscAppController, ApplicationObject).
	public static Object defaultFont = android.graphics.Typeface.DEFAULT;
	/** Base font that relative font sizes start from. */
	public static Object baseFont = GraphicsUtil.createDefaultTextStyle();

	// DOM node
	public String tagName = null;
	public String id = null;
	public String className = null;
	public String name = null;
	public String type = null;
	public String value = null;
	public String elementType = null;
	public String inputType = null;
	public String label = null;
	public String tag = null;
	public String align = null;
	public String actionData = null;
	/**
	 * DOM parent that getParent returns for selector matching; getParentPage uses it only when it
	 * is a widget.
	 */
	public StyledElement parent = null;
	public LineLayout lineLayout = null;
	/**
	 * Pairs of {name, value}; applyAttributes replaces the list from the node, setAttribute edits
	 * or appends an entry, and clone copies each pair.
	 */
	public ArrayList<String[]> attributes = null;
	public int kind = 0;
	public int status = 0;
	public BaseWidget focusedChild = null;
	public int layoutMode = 0;
	public int layoutType = 0;
	public int blockType = 0;
	public int alignment = 0;
	public boolean focusable = false;
	public boolean active = false;
	public boolean adjustable = false;
	/**
	 * Starts true, while the other private flags start false.
	 */
	private boolean enabled2 = true;
	private boolean locked = false;
	private boolean readOnly = false;
	/**
	 * applyAttributes sets this to true unless the node's visible attribute is exactly "false", so
	 * a missing attribute also gives true.
	 */
	private boolean strict = false;
	private boolean defaultCommand = false;

	// style sources and the matched style
	public String style = null;
	public String styleSource = null;
	public String styleSourceCopy = null;
	public String styleSourceBackup = null;
	public String styleSourceBackupAlt = null;
	public String styleOverride = null;
	/**
	 * The last non-null merged style; applyStyleSet keeps the old one when nothing matched,
	 * getStyleValue reads it and dispose clears it.
	 */
	public CssStyle styleSet = null;
	public String normalStyleName = null;
	public String focusStyleName = null;
	public String downStyleName = null;
	public String disabledStyleName = null;
	public String textA = null;
	public String textAAlt = null;
	public String textB = null;
	public String textBAlt = null;
	public String textC = null;
	public String textCAlt = null;
	public String textD = null;
	public String tagValue = null;

	// box
	public int marginTop = 0;
	public int marginBottom = 0;
	public int marginLeft = 0;
	public int marginRight = 0;
	public int paddingTop = 0;
	public int paddingBottom = 0;
	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int borderTop = 0;
	public int borderBottom = 0;
	public int borderLeft = 0;
	public int borderRight = 0;
	/**
	 * These colours stay -1 until a border shorthand with a colour token, or a border-color
	 * declaration, sets all four sides at once.
	 */
	public int borderColor = -1;
	public int borderTopColor = -1;
	public int borderBottomColor = -1;
	public int borderLeftColor = -1;
	public int borderRightColor = -1;
	public String borderStyle = null;
	/** Percent values (of the container width) that the relayout turns into pixels. */
	public boolean marginAll = false;
	public boolean paddingAll = false;
	public boolean borderAll = false;
	public float marginAllValue = 0;
	public float marginTopValue = 0;
	public float marginBottomValue = 0;
	public float marginLeftValue = 0;
	public float marginRightValue = 0;
	public float paddingAllValue = 0;
	public float paddingTopValue = 0;
	public float paddingBottomValue = 0;
	public float paddingLeftValue = 0;
	public float paddingRightValue = 0;
	public float borderAllValue = 0;
	public float borderTopValue = 0;
	public float borderBottomValue = 0;
	public float borderLeftValue = 0;
	public float borderRightValue = 0;
	/**
	 * applyStyle writes these from non-percent width and height values; a percent value leaves
	 * them as they were.
	 */
	public int widthValue = 0;
	public int heightValue = 0;
	public float widthPercentValue = 0;
	public float heightPercentValue = 0;
	/**
	 * Recomputed on every width declaration, but a percent value read from an earlier declaration
	 * is not cleared.
	 */
	public boolean widthIsPercent = false;
	public boolean heightIsPercent = false;
	public boolean clipContent = false;
	public boolean atTop = true;

	// background
	public int bgColor = -1;
	public int color = -1;
	public int backgroundColor = -1;
	public int focusBackgroundColor = -1;
	public int downBackgroundColor = -1;
	public int pressedBackgroundColor = -1;
	public int backgroundGradientStart = -1;
	public int backgroundGradientEnd = -1;
	public int focusGradientStart = -1;
	public int focusGradientEnd = -1;
	public int downGradientStart = -1;
	public int downGradientEnd = -1;
	public CachedImage background = null;
	public CachedImage backgroundFocus = null;
	public CachedImage backgroundDown = null;
	public String backgroundRepeat = null;
	public String backgroundFocusRepeat = null;
	public String backgroundDownRepeat = null;
	public Object[] backgroundNormalParts = null;
	public Object[] backgroundFocusParts = null;
	public Object[] backgroundDownParts = null;
	public int[] backgroundOffset = new int[4];
	public int[] backgroundFocusOffset = new int[4];
	public int[] backgroundDownOffset = new int[4];
	public int[] backgroundPatch = new int[4];
	public int[] backgroundFocusPatch = new int[4];
	public int[] backgroundDownPatch = new int[4];
	public Object cachedImage = null;
	public Object cachedFocusImage = null;
	/** The compiled script function the element runs for its onclick handler. */
	public FunctionHolder functionHolder = null;
	/** The element's script object, made on first use in a document. */
	private OverlayWrapper wrapper = null;
	/**
	 * The document the cached wrapper was made for; getWrapper compares it by identity.
	 */
	private CenteredBox wrapperDocument = null;

	// font and text
	public Object font = GraphicsUtil.createDefaultTextStyle();
	public Object textFont = GraphicsUtil.createDefaultTextStyle();
	public Object textStyle = GraphicsUtil.createDefaultTextStyle();
	public Object defaultTextStyle = null;
	public Object currentFont = null;
	public Object paint = null;
	public Object data = null;
	public Typeface typeface = null;
	public Object captionStyle = null;
	public Object fontFlags = null;
	public int fontColor = -1;
	public String fontColorName = null;
	public String fontName = null;
	public String fontFamily = null;

	// native peers and script handlers
	public Object nativeView = null;
	public Object nativeHandle = null;
	public Object handler = null;
	public Object secondHandler = null;
	public Object thirdHandler = null;
	public Object fourthHandler = null;
	public Object handlerValue = null;
	public Object secondHandlerValue = null;
	public Object thirdHandlerValue = null;
	public String handlerScript = null;
	public String onClickScript = null;
	public String onFocusScript = null;
	public String onBlurScript = null;
	public String onLoadScript = null;

	@Override
	public String getTagName() {
		return tagName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public CssNode getParent() {
		return parent;
	}

	@Override
	public ArrayList<String[]> getAttributes() {
		return attributes;
	}

	@Override
	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		// Stores the toString form, so getValue returns a String even when a number was passed;
		// null stays null.
		this.value = value == null ? null : value.toString();
	}

	public boolean isEnabled2() {
		return enabled2;
	}

	public void setEnabled2(boolean enabled2) {
		this.enabled2 = enabled2;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** Whether this is the default command of its form (script property "default"). */
	public boolean isDefault() {
		return defaultCommand;
	}

	public void setDefault(boolean defaultCommand) {
		this.defaultCommand = defaultCommand;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isVisible() {
		// Always true at this level; it does not read the strict flag.
		return true;
	}

	public void setMarginAll(int margin) {
		// Sets only the four pixel margins; marginAll and the percent values are left alone.
		marginTop = marginBottom = marginLeft = marginRight = margin;
	}

	public void setMarginTop(int margin) {
		marginTop = margin;
	}

	public void setMarginBottom(int margin) {
		marginBottom = margin;
	}

	public void setMarginLeft(int margin) {
		marginLeft = margin;
	}

	public void setMarginRight(int margin) {
		marginRight = margin;
	}

	public void setPaddingAll(int padding) {
		paddingTop = paddingBottom = paddingLeft = paddingRight = padding;
	}

	public void setPaddingTop(int padding) {
		paddingTop = padding;
	}

	public void setPaddingBottom(int padding) {
		paddingBottom = padding;
	}

	public void setPaddingLeft(int padding) {
		paddingLeft = padding;
	}

	public void setPaddingRight(int padding) {
		paddingRight = padding;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public void setBorderAll(int border) {
		borderTop = borderBottom = borderLeft = borderRight = border;
	}

	public void setBorderTop(int border) {
		borderTop = border;
	}

	public void setBorderBottom(int border) {
		borderBottom = border;
	}

	public void setBorderLeft(int border) {
		borderLeft = border;
	}

	public void setBorderRight(int border) {
		borderRight = border;
	}

	/**
	 * Reads the node's common attributes (tag, id, name, class, inline style and the event
	 * scripts), then applies the window's stylesheet and the inline style.
	 */
	public void applyAttributes(Object node, BaseWindow window) {
		// A null node leaves every field unchanged and applies no style.
		if (node == null) {
			return;
		}
		tagName = XmlHelper.getName(node);
		attributes = XmlHelper.getAttributes(node);
		// Each read passes the current field as the fallback, so a value set before this call
		// survives when the node lacks that attribute.
		id = XmlHelper.getAttrOr(node, "id", id);
		name = XmlHelper.getAttrOr(node, "name", name);
		className = XmlHelper.getAttrOr(node, "class", className);
		styleSource = XmlHelper.getAttrOr(node, "style", styleSource);
		onClickScript = XmlHelper.getAttrOr(node, "onclick", onClickScript);
		onFocusScript = XmlHelper.getAttrOr(node, "onfocus", onFocusScript);
		onBlurScript = XmlHelper.getAttrOr(node, "onblur", onBlurScript);
		onLoadScript = XmlHelper.getAttrOr(node, "onload", onLoadScript);
		// visible="false" hides the element (the script's visible property); layout skips it
		setStrict(!"false".equals(XmlHelper.getAttr(node, "visible")));
		// Runs last because the matcher reads tag, id, class and attributes through the getters,
		// which must already hold this node's values.
		applyStyleSet(window);
	}

	/**
	 * Matches this element against the window's stylesheet (its native handle holds the page's
	 * CSS parser) and the style sheets that the page links (a later one wins), lets the inline
	 * style win over them, and applies the result.
	 */
	public void applyStyleSet(BaseWindow window) {
		// With no window, both the sheet and the links are null, so only the inline style can
		// apply.
		CssStyle sheet = window != null ? CssHelper.matchStyle(window.nativeHandle, this) : null;
		ArrayList<String> links = window != null && window.pageInfo != null ? window.pageInfo.links : null;
		// Walks the links from last to first: with three links, the matches for index 2, then 1,
		// then 0 are merged, each time with the collected sheet as the first argument.
		for (int i = links == null ? 0 : links.size(); i-- > 0;) {
			sheet = CssHelper.mergeStyles(sheet, CssHelper.matchStyle(CssHelper.getCached(links.get(i)), this));
		}
		CssStyle inline = CssHelper.parseStyle(styleSource);
		// The inline style is passed as the first argument, the same position the collected sheet
		// takes in the loop.
		CssStyle css = CssHelper.mergeStyles(inline, sheet);
		// When nothing matched, styleSet and all style fields keep their earlier values.
		if (css != null) {
			styleSet = css;
			applyStyle(css);
		}
	}

	/**
	 * Fills the box, colour, background and font fields from the CSS declarations that are set.
	 */
	public void applyStyle(CssStyle css) {
		// Each shorthand is read before its longhands, and a missing longhand returns the value
		// just set. So margin "4 8" with margin-left "2" gives top 4, right 8, bottom 4 and left
		// 2.
		String v = css.getProperty("margin");
		if (v != null) {
			int[] box = parseBox(v);
			marginTop = box[0];
			marginRight = box[1];
			marginBottom = box[2];
			marginLeft = box[3];
		}
		marginTop = length(css.getProperty("margin-top"), marginTop);
		marginRight = length(css.getProperty("margin-right"), marginRight);
		marginBottom = length(css.getProperty("margin-bottom"), marginBottom);
		marginLeft = length(css.getProperty("margin-left"), marginLeft);
		v = css.getProperty("padding");
		if (v != null) {
			int[] box = parseBox(v);
			paddingTop = box[0];
			paddingRight = box[1];
			paddingBottom = box[2];
			paddingLeft = box[3];
		}
		paddingTop = length(css.getProperty("padding-top"), paddingTop);
		paddingRight = length(css.getProperty("padding-right"), paddingRight);
		paddingBottom = length(css.getProperty("padding-bottom"), paddingBottom);
		paddingLeft = length(css.getProperty("padding-left"), paddingLeft);
		v = css.getProperty("border");
		if (v != null) {
			// The width comes from the first token only: "2px solid red" gives 2 on every side,
			// but "solid 2px" gives 0 because that token holds no digits.
			String w = CssHelper.firstToken(v);
			setBorderAll(length(w, 0));
			String c = CssHelper.firstColorToken(v);
			if (c != null) {
				borderColor = StringUtil.parseColor(c);
				borderTopColor = borderBottomColor = borderLeftColor = borderRightColor = borderColor;
			}
		}
		// Per-side widths are read after the shorthand, so each one overrides it for its own side.
		borderTop = length(css.getProperty("border-top-width"), borderTop);
		borderBottom = length(css.getProperty("border-bottom-width"), borderBottom);
		borderLeft = length(css.getProperty("border-left-width"), borderLeft);
		borderRight = length(css.getProperty("border-right-width"), borderRight);
		v = css.getProperty("border-color");
		if (v != null) {
			// border-color overrides any colour taken from the shorthand and sets all four sides
			// to one value.
			borderColor = StringUtil.parseColor(v);
			borderTopColor = borderBottomColor = borderLeftColor = borderRightColor = borderColor;
		}
		borderStyle = css.getOrDefault("border-style", borderStyle);
		v = css.getProperty("background-color");
		if (v != null) {
			backgroundColor = StringUtil.parseColor(v);
			// bgColor mirrors backgroundColor whenever this declaration is present.
			bgColor = backgroundColor;
		}
		v = css.getProperty("background-image");
		if (v != null) {
			// The image is loaded again each time a background-image declaration is applied, after
			// url strips the url( ) wrapper and the quotes.
			background = CachedImageFactory.loadImage(url(v));
		}
		backgroundRepeat = css.getOrDefault("background-repeat", backgroundRepeat);
		v = css.getProperty("color");
		if (v != null) {
			// Keeps the raw colour text next to the parsed value.
			fontColorName = v;
			fontColor = StringUtil.parseColor(v);
		}
		fontFamily = css.getOrDefault("font-family", fontFamily);
		v = css.getProperty("width");
		if (v != null) {
			// The percent test runs on the trimmed text: "50%" gives widthPercentValue 50 and
			// leaves widthValue alone, while "120px" gives widthValue 120.
			widthIsPercent = v.trim().endsWith("%");
			if (widthIsPercent) {
				widthPercentValue = number(v);
			} else {
				widthValue = length(v, widthValue);
			}
		}
		v = css.getProperty("height");
		if (v != null) {
			heightIsPercent = v.trim().endsWith("%");
			if (heightIsPercent) {
				heightPercentValue = number(v);
			} else {
				heightValue = length(v, heightValue);
			}
		}
		align = css.getOrDefault("text-align", align);
	}

	/** "url(a.png)" or a plain path. */
	private static String url(String v) {
		// Example: " url('a.png') " is trimmed, loses the url( ) wrapper to become 'a.png', then
		// loses the quotes to become a.png.
		v = v.trim();
		if (v.startsWith("url(") && v.endsWith(")")) {
			v = v.substring(4, v.length() - 1).trim();
		}
		// When the text starts with a quote and is longer than one character, the first and last
		// characters are both dropped.
		if (v.length() > 1 && (v.charAt(0) == '\'' || v.charAt(0) == '"')) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	/**
	 * Reads the leading number: digits and dots, plus a minus only as the first kept character,
	 * stopping at the first other character. "12px" gives 12, "-3.5em" gives -3.5 and "px" gives
	 * 0; "1.2.3" or a lone "-" fail to parse and also give 0.
	 */
	private static float number(String v) {
		StringBuilder sb = new StringBuilder();
		for (char c : v.trim().toCharArray()) {
			if ((c >= '0' && c <= '9') || c == '.' || (c == '-' && sb.length() == 0)) {
				sb.append(c);
			} else {
				break;
			}
		}
		try {
			return sb.length() == 0 ? 0 : Float.parseFloat(sb.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A CSS length ("12", "12px") in pixels; a missing value keeps the old one. */
	static int length(String v, int old) {
		// A null or blank value returns old; any other text goes through number, so "auto" gives
		// 0.
		if (v == null || v.trim().length() == 0) {
			return old;
		}
		// The cast truncates toward zero: "12.7px" gives 12 and "-1.5" gives -1.
		return (int) number(v);
	}

	/** CSS shorthand: one to four lengths for top, right, bottom, left. */
	static int[] parseBox(String v) {
		// Splitting on runs of whitespace after trimming keeps "1  2" at two parts.
		String[] p = v.trim().split("\\s+");
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			// Maps each side to a part in top, right, bottom, left order. One part fills all four
			// sides; two give top/bottom and right/left; three give top, right/left and bottom, so
			// "1 2 3" gives [1, 2, 3, 2]. With four or more parts, any after the fourth are
			// ignored.
			int src = p.length == 1 ? 0 : p.length == 2 ? i % 2 : p.length == 3 ? (i == 3 ? 1 : i) : i;
			r[i] = length(p[Math.min(src, p.length - 1)], 0);
		}
		return r;
	}

	/**
	 * Runs an event handler of this element (onclick, onLongClick, onchange, ...) in the current
	 * window's script; the second form is used when the first is empty.
	 */
	public void compare(String script, String altScript) {
		// The first script is used unless it is empty. Nothing runs when both are empty or no
		// frame is current, and the script runs in the current frame, which need not be the one
		// holding this element.
		String run = !StringUtil.isEmpty(script) ? script : altScript;
		BaseWindow window = UiManager.getCurrentFrame();
		if (!StringUtil.isEmpty(run) && window != null) {
			window.runScript(run);
		}
	}

	/**
	 * The widget this element sits in: a widget's container, else the DOM parent when that is a
	 * widget; null at the top, so percent sizes and offsets can climb the chain.
	 */
	public BaseWidget getParentPage() {
		// For a widget, parent2 is checked first; a DOM parent that is not a widget gives null,
		// even when an ancestor further up is one.
		if (this instanceof BaseWidget && ((BaseWidget) this).parent2 != null) {
			return ((BaseWidget) this).parent2;
		}
		return parent instanceof BaseWidget ? (BaseWidget) parent : null;
	}

	/** A property of the element's style set (PageView answers its own url and loading colour). */
	public String getStyleValue(String name) {
		return styleSet != null ? styleSet.getProperty(name) : null;
	}

	/** The element's object for page scripts in the given document (one per document). */
	public OverlayWrapper getWrapper(CenteredBox doc) {
		// Compared by identity: going from document A to B and back to A makes a new wrapper each
		// time, and the earlier one is dropped.
		if (wrapper == null || wrapperDocument != doc) {
			wrapper = new OverlayWrapper(doc, this);
			wrapperDocument = doc;
		}
		return wrapper;
	}

	/** The inline style (style="...") that applyStyleSet lets win over the stylesheet. */
	public void setStyleSource(String styleSource) {
		this.styleSource = styleSource;
	}

	/** Sets (or adds) a DOM attribute, which attribute selectors then match. */
	public void setAttribute(String name, String value) {
		if (attributes == null) {
			// The list is created on first use when it is still null.
			attributes = new ArrayList<String[]>();
		}
		// The first entry with an equal name is updated in place, so names stay unique when only
		// this method adds them; the match is case-sensitive.
		for (String[] attr : attributes) {
			if (attr[0].equals(name)) {
				attr[1] = value;
				return;
			}
		}
		attributes.add(new String[] { name, value });
	}

	/** A field-by-field copy with its own attributes and no script object yet; containers override it to copy their children too. */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the copy shares the style set, images, font
			// objects and handlers with this element.
			StyledElement copy = (StyledElement) super.clone();
			if (attributes != null) {
				// A fresh list with cloned pairs, so setAttribute on the copy leaves this
				// element's attributes unchanged.
				copy.attributes = new ArrayList<String[]>();
				for (String[] attr : attributes) {
					copy.attributes.add(attr.clone());
				}
			}
			copy.wrapper = null;
			copy.wrapperDocument = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here; this branch
			// would return null.
			return null;
		}
	}

	public void dispose() {
		// Drops only the parent, the attributes and the style set; box, font and handler fields
		// keep their values, and getParent then returns null to the CSS matcher.
		parent = null;
		attributes = null;
		styleSet = null;
	}
}
