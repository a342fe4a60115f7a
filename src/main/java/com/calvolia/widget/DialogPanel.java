/*
 * Builds and lays out a modal box on a full-screen form: a styled head, a body bubble and a
 * row-wrapped foot of buttons, plus popup placement for tree dropdowns, date grids and tips
 * anchored to a target. Styling lives in static state shared by every instance. resetStyles parses
 * the four strings stored per app, lets the XML head, body and foot elements fill only the values
 * still unset, and writes the merge back. Per instance, setContents and the button setters feed
 * layoutContent, which sizes the footer through countButtonRows before sizing the bubble, then
 * places the buttons with positionButtons. layoutAll picks one of four layouts from what the
 * focused container focuses, and touch handling either forwards to a held scroll container or
 * closes a non-modal box on a release outside every child.
 */
package com.calvolia.widget;

import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.css.CssHelper;
import com.calvolia.css.CssStyle;
import com.calvolia.settings.AppSettings;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modal container with styled head, body and foot sections.
 */
public class DialogPanel extends FormScreen {

	/**
	 * These tables mirror the four strings saved per app. resetStyles rebuilds each one with empty
	 * values so every key is present, and toQueryString turns each back into key=value pairs
	 * joined by '&'.
	 */
	public static Hashtable<String, String> headProps;
	public static Hashtable<String, String> headStyleProps;
	public static Hashtable<String, String> bodyProps;
	public static Hashtable<String, String> footProps;

	/**
	 * Head title text, taken from the stored head-text string or from the first font child of an
	 * XML head element.
	 */
	public static String headText;
	/**
	 * Percent of rowWidth that layoutButtonsHorizontal gives to each button's setHeight. 0, the
	 * value resetStyles sets, leaves buttons as they are, and setFontScale accepts only 10 to 90.
	 */
	private static int fontScalePercent;

	/**
	 * Slices cut from the background images by the load*Images helpers; each stays null until a
	 * background is seen.
	 */
	private static Object[] headImages;
	private static Object[] bodyImages;
	private static Object[] footImages;
	/**
	 * CSS parsed from the style values. Only font-size is read from them, for the title, the body
	 * frames and the buttons.
	 */
	private static CssStyle headFontStyle;
	private static CssStyle bodyFontStyle;
	private static CssStyle footFontStyle;

	/**
	 * Alignment codes come from ComponentBuilder.parseKindCode and stay 2 when unset.
	 * getTitleOffset treats 0 as no offset, 1 as the full offset and any other code as half of it.
	 */
	public static int headAlign = 2;
	private static int headColor = ColorTheme.headFontColor;
	public static int bodyColor = ColorTheme.headFontColor;
	public static int bodyAlign = 2;
	public static int buttonColor = ColorTheme.headFontColor;
	public static int buttonPressColor = ColorTheme.unusedColor11;

	/**
	 * Each flag records that its value has already been taken, from the stored strings or from
	 * XML. The first source to set a value wins: once resetStyles has parsed the store, XML only
	 * fills the values the store lacked. resetStyles clears every flag before either source is
	 * read.
	 */
	public static boolean displaySet = false;
	public static boolean displayTrue = false;
	public static boolean bgSet = false;
	public static boolean styleSet = false;
	public static boolean headColorSet = false;
	public static boolean headAlignSet = false;
	public static boolean headTextSet = false;
	public static boolean bodyColorSet = false;
	public static boolean bodyBgSet = false;
	public static boolean bodyAlignSet = false;
	public static boolean bodyStyleSet = false;
	public static boolean footBgSet = false;
	public static boolean btnBgSet = false;
	public static boolean btnPressBgSet = false;
	public static boolean btnBgDetailSet = false;
	public static boolean btnPressBgDetailSet = false;
	public static boolean btnVPosSet = false;
	public static boolean btnColorSet = false;
	public static boolean btnPressColorSet = false;
	public static boolean footStyleSet = false;

	/**
	 * Per-button background slices and their image heights come from btnbackground_detail and are
	 * indexed by button position. buttonBgIndex and buttonBgImages hold the single btnbackground
	 * image. In each case the image height becomes the button's setWidth value.
	 */
	private static int[] buttonBgIndexes;
	private static int buttonBgIndex;
	private static Object[] buttonBgImages;
	private static Object[] buttonBgImageSets;
	private static Object[] buttonPressImages;
	private static Object[] buttonPressImageSets;

	/**
	 * setScreenSize and updateScreenSize set these sizes. contentWidth and textWidth are
	 * dialogWidth less twice sidePadding and twice contentPadding. rowWidth, the span that buttons
	 * are packed into, equals dialogWidth.
	 */
	public static int dialogWidth;
	public static int maxHeight;
	public static int maxHeightLandscape;
	public static int contentWidth;
	public static int textWidth;
	public static int rowWidth;
	/**
	 * widthPercent drives dialogWidth, but updateScreenSize only applies it when it lies between
	 * 80 and 95.
	 */
	public static int widthPercent = 80;
	public static int widthPercentAlt = 80;
	public static int paddingDefault = 40;
	public static int minPadding = 25;
	public static int heightPercent = 60;
	public static int heightPercentLandscape = 60;
	/**
	 * The dialog style and layout in use; Config.applyScreenMetrics picks the large-screen pair on
	 * big low-density screens and the normal pair otherwise.
	 */
	public static Object normalStyle, largeScreenStyle, activeStyle, normalLayout, largeScreenLayout, activeLayout;

	/**
	 * Default text style at font size code 4. headPadding below is its font size plus two
	 * innerPaddings.
	 */
	public static Object textStyle = GraphicsUtil.setFontSizeCode(GraphicsUtil.createDefaultTextStyle(), 4);
	/**
	 * These finals multiply Config.scale once, when the class is initialised, so a later change to
	 * Config.scale does not reach them. With scale 2, headHeight is 20 and innerPadding is 4.
	 */
	public static final int headHeight = Config.scale * 10;
	public static final int innerPadding = Config.scale * 2;
	public static final int sidePadding = Config.scale * 10;
	public static int headPadding = GraphicsUtil.getFontSize(textStyle) + innerPadding * 2;
	public static final int contentTopPad = Config.scale * 10;
	public static final int footPadding = Config.scale * 5;
	public static final int contentPadding = Config.scale * 10;
	/**
	 * Also fixed when the class loads, from the values above.
	 */
	public static int headerTotal = headHeight + headPadding + footPadding;

	/**
	 * itemGap separates the button rows, and also the first row from the bubble. bottomPad closes
	 * the footer, and setButtonSpacing may replace it.
	 */
	public static final int itemGap = Config.scale * 7;
	public static int bottomPad = Config.scale * 10;
	public static int extraSpace = 0;
	/**
	 * The three button methods do nothing at all when there are more than maxButtons items.
	 */
	public static int maxButtons = 3;

	/**
	 * Body bubble, created on first use by initContentView. layoutContent sizes it and dispose
	 * clears it.
	 */
	public Paragraph contentBubble;
	TreeComboBox combo;
	/**
	 * Height budgets for the bubble. layoutContent recomputes them from maxHeight and
	 * maxHeightLandscape, less the head and the footer. buttonsTop is the y at which the first
	 * button row starts.
	 */
	public int contentHeight;
	public int contentHeightMax;
	public int buttonsTop;
	/**
	 * Widget inside the body whose popup or list width layoutContent matches to textWidth.
	 */
	public BaseWidget dialogContent;
	/**
	 * Box widget that holds the title, the bubble and the buttons; updateFocus appends into it.
	 */
	public IconTextButton container;
	/**
	 * Tag name of the target that positionNear last anchored to; showAt looks the element up by
	 * this name again.
	 */
	public String currentText;
	MessageBox page;
	boolean isDestroy = false;
	public TextListView titleLabel = null;
	private boolean hasExtra = false;
	/**
	 * Called with the current dialog's focused child when a non-modal box is dismissed by a
	 * release that no child takes.
	 */
	Converter cb_close = null;
	/**
	 * When false, onTouchUp closes the dialog on a release that no child takes.
	 */
	public boolean modal = true;
	/**
	 * Whether layoutArea tiles the backdrop image over the form.
	 */
	public boolean tiled = true;
	public boolean isClose = false;
	public int state = 0;
	public String elementName = "msc";
	public boolean isReflow = false;
	/** A show asked for before the native dialog handles arrived (MessageBox shows it then). */
	public boolean pendingShow = false;
	/** The box shows a toast or an input line; resetState clears both before each show. */
	public boolean toastMode = false;
	public boolean inputMode = false;
	public boolean displayWide = false;
	/**
	 * Takes 0, 1 or any other value; initContentView maps these to bubble horizontal codes 2, 1
	 * and 0.
	 */
	public int buttonAlign = 1;
	public TextItem okButton = null;
	public TextItem cancelButton = null;
	/**
	 * Height of the button area, set by countButtonRows. With more than one row it only ever
	 * grows.
	 */
	public int footerHeight = 0;
	/**
	 * Side hint stored by positionNear and reused by showAt. The values 'left', 'up' and 'down'
	 * change which placement positionNear picks.
	 */
	private String direction = null;
	/** The list whose selected item takes a cancel click (ComponentBuilder's command kind 3). */
	public CheckGroup pageRef = null;
	/** 3 marks a context menu, whose box IconTextButton draws with the menu frames. */
	public int dialogType = 0;
	/** Whether the box may be shown with an opening animation. */
	public boolean animated = true;
	/** An attachment page recording from this dialog; dismissing the dialog stops the recording. */
	public BaseWidget pendingAttachment = null;

	/**
	 * Centres the box on screen.
	 */
	public DialogPanel(String text, int x, int y, int width, int height, String elementName) {
		this(text, x, y, width, height, true, elementName);
	}

	/**
	 * With flag set, the given x and y are ignored. Height is cut to the screen above the bottom
	 * bar and the box is centred, so height 1300 on a 1280 screen with a 100 bar becomes 1180 at y
	 * 50. The form itself always spans the full screen.
	 */
	public DialogPanel(String text, int x, int y, int width, int height, boolean flag, String elementName) {
		super(Config.screenWidth, Config.screenHeight);
		if (flag) {
			if (height >= Config.screenHeight - Config.bottomBarHeight) {
				height = Config.screenHeight - Config.bottomBarHeight;
			}
			y = (Config.screenHeight - height) / 2;
			x = (Config.screenWidth - width) / 2;
		}
		// A null or empty name keeps the default 'msc'.
		if (elementName != null && !elementName.equals("")) {
			this.elementName = elementName;
		}
		container = new IconTextButton(text, x, y, width, height);
		bgColor = -1;
		appendChild(container);
		// Clicks go to CommandHandler's shared instance.
		setListener(CommandHandler.getInstance());
	}

	/**
	 * Rebuilds the static style in steps whose order decides precedence. First it clears every
	 * flag, then loads the stored strings, which set a flag for each key present. It then takes
	 * XML values only where the flag is still clear. The merged tables are saved at the end, so
	 * the next call finds them in the store.
	 */
	public static void resetStyles(Object root) {
		fontScalePercent = 0;
		displaySet = false;
		displayTrue = false;
		bgSet = false;
		styleSet = false;
		headColorSet = false;
		headAlignSet = false;
		headTextSet = false;
		bodyColorSet = false;
		bodyBgSet = false;
		bodyAlignSet = false;
		bodyStyleSet = false;
		footBgSet = false;
		btnBgSet = false;
		btnPressBgSet = false;
		btnBgDetailSet = false;
		btnPressBgDetailSet = false;
		btnVPosSet = false;
		btnColorSet = false;
		btnPressColorSet = false;
		footStyleSet = false;

		// Each key is seeded with an empty value, so the saved string lists every key even when
		// nothing set it.
		headProps = new Hashtable<String, String>(2);
		headProps.put("display", "");
		headProps.put("background", "");
		headProps.put("style", "");

		headStyleProps = new Hashtable<String, String>(3);
		headStyleProps.put("color", "");
		headStyleProps.put("text", "");

		bodyProps = new Hashtable<String, String>(2);
		bodyProps.put("color", "");
		bodyProps.put("background", "");
		bodyProps.put("align", "");
		bodyProps.put("style", "");

		footProps = new Hashtable<String, String>(5);
		footProps.put("background", "");
		footProps.put("btnbackground", "");
		footProps.put("btnpressbackground", "");
		footProps.put("btnbackground_detail", "");
		footProps.put("btnpressbackground_detail", "");
		footProps.put("btnverticalposition", "");
		footProps.put("btncolor", "");
		footProps.put("btnpresscolor", "");
		footProps.put("style", "");

		AppManager.getInstance();
		// Rows 1 to 4 hold the head, head-text, body and foot strings, in the order saveProperties
		// inserts them.
		Object rs = RecordStore.openTable("DIALOG_PRORERTYS_" + AppManager.currentApp.appId, true);
		String headStr = null;
		String headStyleStr = null;
		String bodyStr = null;
		String footStr = null;

		if (rs != null && RecordStore.count(rs) > 0) {
			headStr = RecordStore.readValue(rs, 1);
			headStyleStr = RecordStore.readValue(rs, 2);
			bodyStr = RecordStore.readValue(rs, 3);
			footStr = RecordStore.readValue(rs, 4);
		}
		RecordStore.noop(rs);

		// The store is parsed before the XML so that stored values can block XML ones through the
		// flags.
		readByte(headStr);
		normalizeUrl(headStyleStr);
		applyBodyProps(bodyStr);
		applyFootProps(footStr);

		// Only the first font child of a head supplies color, align and text. Later head, body or
		// foot elements can only fill values that are still unset.
		if (root != null) {
			int count = XmlHelper.getChildCount(root);
			for (int z = 0; z < count; z++) {
				Object elem = XmlHelper.getChildAt(root, z);
				if (!XmlHelper.isElement(elem)) {
					continue;
				}
				String tagName = XmlHelper.getName(elem);

				if (StringUtil.equalsText(tagName, "head")) {
					String display = XmlHelper.getAttr(elem, "display");
					// display marks itself set only when it is 'true'. A false or other value is
					// stored, but a later head element may still replace it.
					if (!displaySet) {
						if (!StringUtil.isEmpty(display)) {
							headProps.put("display", display);
						}
						if (StringUtil.equalsText(display, "true")) {
							displaySet = true;
							displayTrue = true;
						}
					}

					String bg = XmlHelper.getAttr(elem, "background");
					if (!bgSet & !StringUtil.isEmpty(bg)) {
						headProps.put("background", bg);
						bgSet = true;
						loadHeadImages(bg);
					}

					String style = XmlHelper.getAttr(elem, "style");
					if (!styleSet & !StringUtil.isEmpty(style)) {
						headProps.put("style", style);
						styleSet = true;
						loadHeadFont(style);
					}

					Object firstChild = XmlHelper.getChildAt(elem, 0);
					if (XmlHelper.isElement(firstChild) && StringUtil.equalsText(XmlHelper.getName(firstChild), "font")) {
						String color = XmlHelper.getAttr(firstChild, "color");
						if (!headColorSet && !StringUtil.isEmpty(color)) {
							headStyleProps.put("color", color);
							headColorSet = true;
							headColor = StringUtil.parseColor(color, ColorTheme.headFontColor);
						}

						String align = XmlHelper.getAttr(firstChild, "align");
						if (!headAlignSet && !StringUtil.isEmpty(align)) {
							headStyleProps.put("align", align);
							headAlignSet = true;
							// An align that is not horizontal is recorded and blocks later aligns,
							// but it leaves headAlign unchanged.
							if (ComponentBuilder.isHorizontalAlign(align)) {
								headAlign = ComponentBuilder.parseKindCode(align);
							}
						}

						String text = XmlHelper.getText(firstChild);
						if (!headTextSet && !StringUtil.isEmpty(text)) {
							headStyleProps.put("text", text);
							headTextSet = true;
							headText = text;
						}
					}
				}

				if (StringUtil.equalsText(tagName, "body")) {
					String color = XmlHelper.getAttr(elem, "color");
					if (!bodyColorSet && !StringUtil.isEmpty(color)) {
						bodyProps.put("color", color);
						bodyColorSet = true;
						bodyColor = StringUtil.parseColor(color, ColorTheme.headFontColor);
					}

					String bg = XmlHelper.getAttr(elem, "background");
					if (!bodyBgSet && !StringUtil.isEmpty(bg)) {
						bodyProps.put("background", bg);
						bodyBgSet = true;
						loadBodyImages(bg);
					}

					String align = XmlHelper.getAttr(elem, "align");
					if (!bodyAlignSet && !StringUtil.isEmpty(align)) {
						bodyProps.put("align", align);
						bodyAlignSet = true;
						if (ComponentBuilder.isHorizontalAlign(align)) {
							bodyAlign = ComponentBuilder.parseKindCode(align);
						}
					}

					String style = XmlHelper.getAttr(elem, "style");
					if (!bodyStyleSet & !StringUtil.isEmpty(style)) {
						bodyProps.put("style", style);
						bodyStyleSet = true;
						loadBodyFont(style);
					}
				}

				if (StringUtil.equalsText(tagName, "foot")) {
					String bg = XmlHelper.getAttr(elem, "background");
					if (!footBgSet && !StringUtil.isEmpty(bg)) {
						footProps.put("background", bg);
						footBgSet = true;
						loadFootImages(bg);
					}

					String btnBg = XmlHelper.getAttr(elem, "btnbackground");
					// The names btn_bg.png and btn_bg_focus.png are never recorded, so those
					// values leave the button images unloaded.
					if (!btnBgSet && !StringUtil.isEmpty(btnBg) && !StringUtil.equalsText(btnBg, "btn_bg.png")) {
						footProps.put("btnbackground", btnBg);
						btnBgSet = true;
						loadButtonImage(btnBg);
					}

					String btnBgDetail = XmlHelper.getAttr(elem, "btnbackground_detail");
					if (!btnBgDetailSet && !StringUtil.isEmpty(btnBgDetail) && !StringUtil.equalsText(btnBgDetail, "btn_bg.png")) {
						footProps.put("btnbackground_detail", btnBgDetail);
						btnBgDetailSet = true;
						loadButtonImageSets(btnBgDetail);
					}

					String btnPressBg = XmlHelper.getAttr(elem, "btnpressbackground");
					if (!btnPressBgSet && !StringUtil.isEmpty(btnPressBg) && !StringUtil.equalsText(btnPressBg, "btn_bg_focus.png")) {
						footProps.put("btnpressbackground", btnPressBg);
						btnPressBgSet = true;
						loadButtonPressImage(btnPressBg);
					}

					String btnPressBgDetail = XmlHelper.getAttr(elem, "btnpressbackground_detail");
					if (!btnPressBgDetailSet && !StringUtil.isEmpty(btnPressBgDetail) && !StringUtil.equalsText(btnPressBgDetail, "btn_bg_focus.png")) {
						footProps.put("btnpressbackground_detail", btnPressBgDetail);
						btnPressBgDetailSet = true;
						loadButtonPressImageSets(btnPressBgDetail);
					}

					String btnVPos = XmlHelper.getAttr(elem, "btnverticalposition");
					if (!btnVPosSet && !StringUtil.isEmpty(btnVPos)) {
						footProps.put("btnverticalposition", btnVPos);
						btnVPosSet = true;
						// setButtonSpacing turns btnverticalposition into bottomPad. Text that
						// does not parse gives 0, which is ignored.
						setButtonSpacing(StringUtil.parseInt(btnVPos, 0));
					}

					String btnColor = XmlHelper.getAttr(elem, "btncolor");
					if (!btnColorSet && !StringUtil.isEmpty(btnColor)) {
						footProps.put("btncolor", btnColor);
						btnColorSet = true;
						buttonColor = StringUtil.parseColor(btnColor, ColorTheme.headFontColor);
					}

					String btnPressColor = XmlHelper.getAttr(elem, "btnpresscolor");
					if (!btnPressColorSet && !StringUtil.isEmpty(btnPressColor)) {
						footProps.put("btnpresscolor", btnPressColor);
						btnPressColorSet = true;
						buttonPressColor = StringUtil.parseColor(btnPressColor, ColorTheme.unusedColor11);
					}

					String style = XmlHelper.getAttr(elem, "style");
					if (!footStyleSet & !StringUtil.isEmpty(style)) {
						footProps.put("style", style);
						footStyleSet = true;
						loadFootFont(style);
					}
				}
			}
		}

		saveProperties();
	}

	/**
	 * Parses the stored head string, a list of '&'-joined key=value pairs, for display, background
	 * and style. The value starts one character past the key, skipping the '='. 'display=true'
	 * (length 12, key 7) yields 'true', 'display=' yields an empty value, and a bare 'display'
	 * yields null, which marks the key set but stores nothing. Keys match by prefix, so any pair
	 * that begins with a key counts as that key.
	 */
	public static void readByte(String configStr) {
		if (!StringUtil.isEmpty(configStr)) {
			String[] pairs = StringUtil.split(configStr, "&");
			if (pairs != null && pairs.length > 0) {
				for (int i = 0; i < pairs.length; i++) {
					String value = null;
					String pair = pairs[i];

					int len = pair.length();
					if (StringUtil.startsWith(pair, "display")) {
						int len2 = "display".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						// displayTrue comes only from an exact 'true'; any other stored value
						// turns it off.
						displaySet = true;
						if (value != null) {
							headProps.put("display", value);
							if (StringUtil.equalsText(value, "true")) {
								displayTrue = true;
							} else {
								displayTrue = false;
							}
						}
					} else if (StringUtil.startsWith(pair, "background")) {
						int len2 = "background".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						bgSet = true;
						if (value != null) {
							headProps.put("background", value);
							loadHeadImages(value);
						}
					} else if (StringUtil.startsWith(pair, "style")) {
						int len2 = "style".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						styleSet = true;
						if (value != null) {
							headProps.put("style", value);
							loadHeadFont(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Parses the stored head-text string in the same way, for color, align and text. Unlike the
	 * XML path, an align that is not horizontal resets headAlign to 2.
	 */
	public static void normalizeUrl(String configStr) {
		if (!StringUtil.isEmpty(configStr)) {
			String[] pairs = StringUtil.split(configStr, "&");
			if (pairs != null && pairs.length > 0) {
				for (int i = 0; i < pairs.length; i++) {
					String value = null;
					String pair = pairs[i];

					int len = pair.length();
					if (StringUtil.startsWith(pair, "color")) {
						int len2 = "color".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						headColorSet = true;
						if (value != null) {
							headStyleProps.put("color", value);
							headColor = StringUtil.parseColor(value, ColorTheme.headFontColor);
						}
					} else if (StringUtil.startsWith(pair, "align")) {
						int len2 = "align".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						headAlignSet = true;
						if (value != null) {
							headStyleProps.put("align", value);
							if (ComponentBuilder.isHorizontalAlign(value)) {
								headAlign = ComponentBuilder.parseKindCode(value);
							} else {
								headAlign = 2;
							}
						}
					} else if (StringUtil.startsWith(pair, "text")) {
						int len2 = "text".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						headTextSet = true;
						if (value != null) {
							headStyleProps.put("text", value);
							headText = value;
						}
					}
				}
			}
		}
	}

	/**
	 * Body counterpart for color, background, align and style, following the same value rules as
	 * readByte.
	 */
	public static void applyBodyProps(String configStr) {
		if (!StringUtil.isEmpty(configStr)) {
			String[] pairs = StringUtil.split(configStr, "&");
			if (pairs != null && pairs.length > 0) {
				for (int i = 0; i < pairs.length; i++) {
					String value = null;
					String pair = pairs[i];

					int len = pair.length();
					if (StringUtil.startsWith(pair, "color")) {
						int len2 = "color".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						bodyColorSet = true;
						if (value != null) {
							bodyProps.put("color", value);
							bodyColor = StringUtil.parseColor(value, ColorTheme.headFontColor);
						}
					} else if (StringUtil.startsWith(pair, "background")) {
						int len2 = "background".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						bodyBgSet = true;
						if (value != null) {
							bodyProps.put("background", value);
							loadBodyImages(value);
						}
					} else if (StringUtil.startsWith(pair, "align")) {
						int len2 = "align".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						bodyAlignSet = true;
						if (value != null) {
							bodyProps.put("align", value);
							if (ComponentBuilder.isHorizontalAlign(value)) {
								bodyAlign = ComponentBuilder.parseKindCode(value);
							} else {
								bodyAlign = 2;
							}
						}
					} else if (StringUtil.startsWith(pair, "style")) {
						int len2 = "style".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						bodyStyleSet = true;
						if (value != null) {
							bodyProps.put("style", value);
							loadBodyFont(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Foot counterpart. Because keys match by prefix, each longer key is tested before the key it
	 * begins with: btnbackground_detail before btnbackground, and btnpressbackground_detail before
	 * btnpressbackground. In the other order, 'btnbackground_detail=x' would be read as
	 * btnbackground with the value 'detail=x'.
	 */
	public static void applyFootProps(String configStr) {
		if (!StringUtil.isEmpty(configStr)) {
			String[] pairs = StringUtil.split(configStr, "&");
			if (pairs != null && pairs.length > 0) {
				for (int i = 0; i < pairs.length; i++) {
					String value = null;
					String pair = pairs[i];

					int len = pair.length();
					if (StringUtil.startsWith(pair, "background")) {
						int len2 = "background".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						footBgSet = true;
						if (value != null) {
							footProps.put("background", value);
							loadFootImages(value);
						}
					} else if (StringUtil.startsWith(pair, "btnbackground_detail")) {
						int len2 = "btnbackground_detail".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnBgDetailSet = true;
						// A detail value must be non-empty and not the default name; otherwise it
						// only marks the key set.
						if (!StringUtil.isEmpty(value) && !StringUtil.equalsText(value, "btn_bg.png")) {
							footProps.put("btnbackground_detail", value);
							loadButtonImageSets(value);
						}
					} else if (StringUtil.startsWith(pair, "btnbackground")) {
						int len2 = "btnbackground".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnBgSet = true;
						if (value != null && !StringUtil.equalsText(value, "btn_bg.png")) {
							footProps.put("btnbackground", value);
							loadButtonImage(value);
						}
					} else if (StringUtil.startsWith(pair, "btnpressbackground_detail")) {
						int len2 = "btnpressbackground_detail".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnPressBgDetailSet = true;
						if (value != null && !StringUtil.equalsText(value, "btn_bg_focus.png")) {
							footProps.put("btnpressbackground_detail", value);
							loadButtonPressImageSets(value);
						}
					} else if (StringUtil.startsWith(pair, "btnverticalposition")) {
						int len2 = "btnverticalposition".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnVPosSet = true;
						// An empty or missing position value is not stored.
						if (!StringUtil.isEmpty(value)) {
							footProps.put("btnverticalposition", value);
							setButtonSpacing(StringUtil.parseInt(value, 0));
						}
					} else if (StringUtil.startsWith(pair, "btnpressbackground")) {
						int len2 = "btnpressbackground".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnPressBgSet = true;
						if (value != null && !StringUtil.equalsText(value, "btn_bg_focus.png")) {
							footProps.put("btnpressbackground", value);
							loadButtonPressImage(value);
						}
					} else if (StringUtil.startsWith(pair, "btncolor")) {
						int len2 = "btncolor".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnColorSet = true;
						if (value != null) {
							footProps.put("btncolor", value);
							buttonColor = StringUtil.parseColor(value, ColorTheme.headFontColor);
						}
					} else if (StringUtil.startsWith(pair, "btnpresscolor")) {
						int len2 = "btnpresscolor".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						btnPressColorSet = true;
						if (value != null) {
							footProps.put("btnpresscolor", value);
							buttonPressColor = StringUtil.parseColor(value, ColorTheme.unusedColor11);
						}
					} else if (StringUtil.startsWith(pair, "style")) {
						int len2 = "style".length() + 1;
						if (len2 < len) {
							value = pair.substring(len2);
						} else if (len2 == len) {
							value = "";
						}
						footStyleSet = true;
						if (value != null) {
							footProps.put("style", value);
							loadFootFont(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Joins the entries as key=value& and drops the trailing '&'. So {color=red, text=} gives
	 * 'color=red&text=' or 'text=&color=red', since Hashtable enumeration order is unspecified;
	 * the parsers read each pair on its own. A null table gives an empty string.
	 */
	public static String toQueryString(Hashtable<String, String> props) {
		String result = "";
		if (props != null) {
			StringBuffer sb = new StringBuffer();
			Enumeration<String> keys = props.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = props.get(key);
				sb.append(key).append("=").append(value).append("&");
			}
			result = sb.substring(0, sb.length() - 1);
		}
		return result;
	}

	/**
	 * Updates rows 1 to 4 when the table already has rows. Otherwise it inserts the four strings
	 * in head, head-text, body, foot order, matching the reads in resetStyles.
	 */
	public static void saveProperties() {
		String headStr = toQueryString(headProps);
		String headStyleStr = toQueryString(headStyleProps);
		String bodyStr = toQueryString(bodyProps);
		String footStr = toQueryString(footProps);

		AppManager.getInstance();
		Object rs = RecordStore.openTable("DIALOG_PRORERTYS_" + AppManager.currentApp.appId, true);
		if (rs != null) {
			if (RecordStore.count(rs) > 0) {
				RecordStore.updateValue(rs, 1, headStr);
				RecordStore.updateValue(rs, 2, headStyleStr);
				RecordStore.updateValue(rs, 3, bodyStr);
				RecordStore.updateValue(rs, 4, footStr);
			} else {
				RecordStore.insertValue(rs, headStr);
				RecordStore.insertValue(rs, headStyleStr);
				RecordStore.insertValue(rs, bodyStr);
				RecordStore.insertValue(rs, footStr);
			}
		}
		RecordStore.noop(rs);
	}

	/**
	 * Creates the body bubble at textWidth by contentHeight. In the wide layout both height
	 * budgets are recomputed first, and the bubble sits below the head at headHeight plus
	 * headPadding plus footPadding; otherwise it starts at contentTopPad. hasStyle gives it the
	 * message box background with its insets.
	 */
	public void initContentView(int align, boolean wrapContent, boolean hasStyle) {
		if (displayWide) {
			contentHeight = maxHeight - headHeight - headPadding - footPadding - footerHeight;
			contentHeightMax = maxHeightLandscape - headHeight - headPadding - footPadding - footerHeight;
		}

		contentBubble = new Paragraph(textWidth, contentHeight);
		if (hasStyle) {
			contentBubble.backgroundRepeat = LanguageManager.patch9Key;
			contentBubble.background = Resources.getMsgBoxBgImage();
			contentBubble.backgroundPatch = Resources.msgBoxInsets;
		}

		contentBubble.setAlignment(align);
		// buttonAlign values 0, 1 and any other map to horizontal codes 2, 1 and 0.
		if (buttonAlign == 0) {
			contentBubble.toggleHorizontalAlign((byte) 2);
		} else if (buttonAlign == 1) {
			contentBubble.toggleHorizontalAlign((byte) 1);
		} else {
			contentBubble.toggleHorizontalAlign((byte) 0);
		}
		contentBubble.widthValue = textWidth;

		if (displayWide) {
			contentBubble.setTop(headHeight + headPadding + footPadding);
		} else {
			contentBubble.setTop(contentTopPad);
		}
		contentBubble.setLeft(contentPadding);
		contentBubble.wrapContent = wrapContent;
		contentBubble.widthIsPercent = true;
		contentBubble.setAutoHeight(true);
	}

	/**
	 * Only the two mode flags are cleared. The title, bubble and buttons stay, to be reused on the
	 * next show.
	 */
	public void resetState() {
		toastMode = false;
		inputMode = false;
	}

	public void reset() {
		resetState();
	}

	/** Selects the dialog, which hands the selection on to its first focusable item. */
	public void setFlags(boolean selected, boolean directCallback) {
		updateSelected(selected, directCallback);
	}

	public void setButtonAlign(int align) {
		buttonAlign = align;
	}

	/**
	 * Shows msgText trimmed, or MessageBox.title when msgText is empty. The first call builds
	 * titleLabel with the head colour, the text style and any head font-size. Later calls only
	 * recolour and retext it, and clear its focus links so it can be appended again. In both cases
	 * the label is re-added to the container with its offset from getTitleOffset.
	 */
	public void setTitle3(String msgText) {
		String displayText;
		if (StringUtil.isEmpty(msgText)) {
			displayText = MessageBox.title;
		} else {
			displayText = msgText.trim();
		}

		if (titleLabel == null) {
			titleLabel = new TextListView(displayText, contentWidth, 1);
			titleLabel.setWidth(headPadding);
			titleLabel.setTop(headHeight);
			titleLabel.setLeft(sidePadding);
			titleLabel.setOffsetY2(innerPadding);
			titleLabel.setColor(headColor);
			titleLabel.setContent(textStyle);
			if (headFontStyle != null) {
				applyFontSize(headFontStyle.getProperty("font-size"), titleLabel.textFont, titleLabel.renderContext);
			}
		} else {
			titleLabel.setColor(headColor);
			titleLabel.updateText(displayText);
			titleLabel.focusNext = null;
			titleLabel.focusPrev = null;
		}

		int yOffset = getTitleOffset();
		titleLabel.setOffsetX2(yOffset);
		updateFocus(titleLabel);
	}

	/**
	 * Returns the offset of the title's first line within its label: the label's getHeight less
	 * the measured line width, for example 200 - 120 = 80. headAlign 0 gives 0, 1 keeps 80, and
	 * other codes halve it to 40. With no head align set, 'ltr' in AppSettings.secondarySource
	 * gives 0 and anything else keeps the full offset. titleLabel must be set and hold at least
	 * one line.
	 */
	public int getTitleOffset() {
		int yOffset = titleLabel.getHeight() - GraphicsUtil.measureTextWidth(textStyle, titleLabel.lines[0], renderContext);
		if (headAlignSet) {
			if (headAlign == 0) {
				yOffset = 0;
			} else if (headAlign != 1) {
				yOffset >>= 1;
			}
		} else if (StringUtil.isEqual("ltr", AppSettings.secondarySource)) {
			yOffset = 0;
		}
		return yOffset;
	}

	/**
	 * Derives the dialog sizes from one screen dimension. At 720 with the default percents,
	 * dialogWidth is 576, maxHeight 432 and maxHeightLandscape 648. With Config.scale 2,
	 * contentWidth and textWidth are both 576 - 40 = 536. ScalablePanel.computeContentSize runs
	 * between the two groups.
	 */
	public static void setScreenSize(int screenWidth) {
		dialogWidth = widthPercent * screenWidth / 100;
		maxHeight = heightPercent * screenWidth / 100;
		maxHeightLandscape = screenWidth * 90 / 100;
		ScalablePanel.computeContentSize();
		contentWidth = dialogWidth - sidePadding * 2;
		textWidth = dialogWidth - contentPadding * 2;
		rowWidth = dialogWidth;
	}

	/**
	 * Re-lays the whole box. It walks the container's children along focusNext, collecting
	 * TextItems as buttons and reflowing any TextListView title. countButtonRows then fixes
	 * footerHeight, which the height budgets subtract, so it must run before the bubble is sized.
	 * The container size and buttonsTop follow from the bubble, and positionButtons runs last
	 * because it reads buttonsTop.
	 */
	public void layoutContent() {
		Vector children = new Vector();
		BaseWidget child = container.firstChild;
		while (child != null) {
			if (child instanceof TextItem) {
				children.addElement(child);
			} else if (child instanceof TextListView) {
				TextListView tl = (TextListView)child;
				tl.setHeight(contentWidth);
				tl.reflow();
				tl.setOffsetX2(getTitleOffset());
			}
			child = child.focusNext;
		}

		TextItem[] items = new TextItem[children.size()];
		children.copyInto(items);
		countButtonRows(items);

		if (displayWide) {
			contentHeight = maxHeight - headHeight - headPadding - footPadding - footerHeight;
			contentHeightMax = maxHeightLandscape - headHeight - headPadding - footPadding - footerHeight;
		} else {
			contentHeight = maxHeight - contentTopPad - footerHeight;
			contentHeightMax = maxHeightLandscape - contentTopPad - footerHeight;
		}

		if (contentBubble != null) {
			// Picks the bubble height from its measured fixedWidth. Above the landscape budget it
			// is capped there, and above the normal budget it keeps its own size. With no buttons
			// it gets two extra headPaddings; otherwise it takes the normal budget. With
			// contentHeight 220, contentHeightMax 440 and fixedWidth 300, the second case applies
			// and gives 300.
			if (contentBubble.fixedWidth > contentHeightMax) {
				contentBubble.heightValue = contentHeightMax;
			} else if (contentBubble.fixedWidth > contentHeight) {
				contentBubble.heightValue = contentBubble.fixedWidth;
			} else if (children.size() == 0) {
				contentBubble.heightValue = contentBubble.fixedWidth + headPadding * 2;
			} else {
				contentBubble.heightValue = contentHeight;
			}

			contentBubble.setHeight(textWidth);
			contentBubble.widthValue = textWidth;
			contentBubble.setWidth(contentBubble.heightValue);

			if (displayWide) {
				contentBubble.setTop(headHeight + headPadding + footPadding);
			} else {
				contentBubble.setTop(contentTopPad);
			}

			if (dialogContent != null) {
				if (dialogContent instanceof DateTimeComponent) {
					((DateTimeComponent)dialogContent).setPopupWidth(textWidth);
				} else if (dialogContent instanceof SelectBox) {
					((SelectBox)dialogContent).setListWidth(textWidth);
				}
			}

			int yOffset;
			if (displayWide) {
				yOffset = headHeight + headPadding + footPadding + contentBubble.heightValue + footerHeight;
				buttonsTop = headHeight + headPadding + footPadding + contentBubble.heightValue;
			} else {
				yOffset = contentTopPad + contentBubble.heightValue + footerHeight;
				buttonsTop = contentTopPad + contentBubble.heightValue;
			}

			// The overall size is the bubble plus what sits above it plus footerHeight. The left
			// edge centres the box: (720 - 576) >> 1 = 72, because the shift binds after the
			// subtraction.
			container.setWidth(yOffset);
			container.setHeight(dialogWidth);
			container.setLeft(Config.screenWidth - dialogWidth >> 1);

			contentBubble.layout(contentBubble.widthValue);
			contentBubble.setHeight(textWidth);
			if (contentBubble.bottomAnimator != null) {
				contentBubble.bottomAnimator.setDelay(2000);
			}
		}

		positionButtons(items);
	}

	/**
	 * Styles up to maxButtons buttons and appends them to the container. With an 'rtl' setting the
	 * array is reversed in place, so the caller's array order changes too. Each button takes its
	 * own detail background if one exists for its index, else the single btnbackground image, and
	 * that image's height becomes its width. Press backgrounds are chosen the same way, and
	 * btncolor and btnpresscolor are applied only when set.
	 */
	public void layoutButtonsHorizontal(TextItem[] buttons) {
		if (buttons != null && buttons.length > 0 && buttons.length <= maxButtons) {
			int btnCount = buttons.length;
			if (StringUtil.isEqual("rtl", AppSettings.secondarySource)) {
				for (int i = 0; i < btnCount / 2; i++) {
					TextItem temp = buttons[i];
					buttons[i] = buttons[btnCount - 1 - i];
					buttons[btnCount - 1 - i] = temp;
				}
			}

			for (int i = 0; i < btnCount; i++) {
				TextItem button = buttons[i];
				Object[] images = null;
				Object[] pressImages = null;
				int bgIndex = 0;
				boolean setBg = false;
				boolean setPressBg = false;

				if (btnBgDetailSet && buttonBgImageSets != null && i < buttonBgImageSets.length && buttonBgImageSets[i] != null) {
					if (buttonBgIndexes != null && i < buttonBgIndexes.length) {
						bgIndex = buttonBgIndexes[i];
					}
					images = (Object[])buttonBgImageSets[i];
					setBg = true;
				} else if (btnBgSet && buttonBgImages != null) {
					bgIndex = buttonBgIndex;
					images = buttonBgImages;
					setBg = true;
				} else {
					bgIndex = Resources.getBtnBgImage().getHeight();
				}

				if (setBg) {
					button.setFrames(images);
				}

				if (button != null) {
					// fontScalePercent sizes each button relative to the row; for example, 30
					// percent of a 576 row is 172.
					if (fontScalePercent > 0) {
						button.setHeight(rowWidth * fontScalePercent / 100);
					}
					if (footFontStyle != null) {
						String fontSize = footFontStyle.getProperty("font-size");
						if (button.textModel != null) {
							applyFontSize(fontSize, button.textModel.getPaint(), button.renderContext);
						}
					}
					if (btnColorSet) {
						button.setFontSize(buttonColor);
					}
					if (btnPressColorSet) {
						button.setFontColor(buttonPressColor);
					}

					if (images != null && bgIndex > 0) {
						button.setWidth(bgIndex);
					}

					if (btnPressBgDetailSet && buttonPressImageSets != null && i < buttonPressImageSets.length && buttonPressImageSets[i] != null) {
						pressImages = (Object[])buttonPressImageSets[i];
						setPressBg = true;
					} else if (btnPressBgSet && buttonPressImages != null) {
						pressImages = buttonPressImages;
						setPressBg = true;
					}

					if (setPressBg) {
						button.setAltFrames(pressImages);
					}

					updateFocus(button);
				}
			}
		}
	}

	/**
	 * Packs buttons greedily, by getHeight, into rows of rowWidth and counts the extra rows. With
	 * rowWidth 576 and three buttons of 300, the second and third each start a new row, giving 2.
	 * Row height is the first button's getWidth, or TextItem.lineHeight when that button is null.
	 * One row sets footerHeight to row + itemGap + bottomPad, e.g. 40 + 14 + 20 = 74 at scale 2.
	 * Each extra row adds row + itemGap, so 2 extra rows give 182, which is kept only if it is
	 * larger than the current footerHeight.
	 */
	public void countButtonRows(TextItem[] buttons) {
		if (buttons != null && buttons.length > 0 && buttons.length <= maxButtons) {
			int btnCount = buttons.length;
			int rowUsed = 0;
			int rowCount = 0;

			for (int i = 0; i < btnCount; i++) {
				rowUsed += (buttons[i]).getHeight();
				if (rowUsed > rowWidth) {
					rowCount++;
					rowUsed = (buttons[i]).getHeight();
				}
			}

			int gapSize = TextItem.lineHeight;
			TextItem first = buttons[0];
			if (first != null) {
				gapSize = first.getWidth();
			}

			if (rowCount > 0) {
				int totalHeight = gapSize + itemGap + bottomPad + (gapSize + itemGap) * rowCount;
				if (totalHeight > footerHeight) {
					footerHeight = totalHeight;
				}
			} else {
				footerHeight = gapSize + itemGap + bottomPad;
			}
		}
	}

	/**
	 * Places the buttons row by row with the same packing as countButtonRows, first shrinking any
	 * button wider than rowWidth. When a button overflows, the row before it is spread out: the
	 * leftover space is split into one more gap than there are buttons, and half the remainder is
	 * added to the first gap. Two 200-wide buttons in 576 leave 176, so the gap is 176 / 3 = 58
	 * and the start is 58 + 1 = 59; they sit at 59 and 317. Row n is placed itemGap + n × (itemGap
	 * + row height) below buttonsTop.
	 */
	public void positionButtons(TextItem[] buttons) {
		if (buttons != null && buttons.length > 0 && buttons.length <= maxButtons) {
			int lastIdx = buttons.length - 1;
			int gapSize = TextItem.lineHeight;
			TextItem first = buttons[0];
			if (first != null) {
				gapSize = first.getWidth();
			}

			int startRow = 0;
			int rowWidth_local = 0;
			int rowCount = 0;

			for (int i = 0; i <= lastIdx; i++) {
				if (buttons[i].getHeight() > rowWidth) {
					buttons[i].updateHeight(rowWidth);
				}

				int newRowWidth = rowWidth_local + buttons[i].getHeight();
				if (newRowWidth > rowWidth) {
					int gap = (rowWidth - rowWidth_local) / (i - startRow + 1);
					int xPos = gap + (rowWidth - rowWidth_local) % (i - startRow + 1) / 2;
					int yPos = itemGap + (itemGap + gapSize) * rowCount;

					for (int j = startRow; j < i; j++) {
						buttons[j].setLeft(xPos);
						buttons[j].setTop(buttonsTop + yPos);
						xPos += buttons[j].getHeight();
						xPos += gap;
					}

					rowWidth_local = buttons[i].getHeight();
					rowCount++;
					startRow = i;
				} else {
					rowWidth_local = newRowWidth;
				}
			}

			// The last row is spread the same way; lastIdx + 1 - startRow is its button count.
			int gap = (rowWidth - rowWidth_local) / (lastIdx + 1 - startRow + 1);
			int xPos = gap + (rowWidth - rowWidth_local) % (lastIdx + 1 - startRow + 1) / 2;
			int yPos = itemGap + (gapSize + itemGap) * rowCount;

			for (int i = startRow; i <= lastIdx; i++) {
				buttons[i].setLeft(xPos);
				buttons[i].setTop(buttonsTop + yPos);
				xPos += buttons[i].getHeight();
				xPos += gap;
			}
		}
	}

	@Override
	public void onDraw(Object g) {
		// The backdrop is drawn before the form's children, so they appear on top of it.
		layoutArea(g);
		super.onDraw(g);
	}

	/**
	 * Fills the bubble with items, creating it on first use or otherwise clearing its focus links
	 * so it can be appended again. Alignment stays 2 unless a Frame's text is wider than the
	 * bubble or contains a newline; then bodyAlign is used. The items replace the bubble's
	 * listeners only when items are given, and null entries are skipped. The bubble is laid out
	 * before layoutContent, which reads its measured size, and is then re-added to the container.
	 */
	public void setContents(StyledElement[] items) {
		int align = 2;
		if (contentBubble == null) {
			initContentView(2, true, false);
		} else {
			contentBubble.focusNext = null;
			contentBubble.focusPrev = null;
		}

		if (items != null && items.length > 0) {
			align = 2;
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof Paragraph) {
					((Paragraph)items[i]).parent = contentBubble;
				}
				if (items[i] instanceof Frame) {
					Frame frame = (Frame)items[i];
					if (GraphicsUtil.getTextWidth(frame.textFont, frame.tag, frame.nativeView) > contentBubble.widthValue || frame.tag.indexOf("\n") != -1) {
						align = bodyAlign;
					}
				}
			}
		}
		contentBubble.setAlignment(align);

		if (items != null && items.length > 0) {
			contentBubble.listeners.removeAllElements();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					contentBubble.listeners.addElement(items[i]);
				}
			}
		}

		contentBubble.layout(contentBubble.widthValue);
		contentBubble.needsLayout = true;

		layoutContent();
		updateFocus(contentBubble);
	}

	/**
	 * Builds or reuses the OK item and its native button handle. The Converter forwards a native
	 * click to listener.componentClick with the OK item and zero coordinates. Only a FileBrowser
	 * listener is also passed as the right-button listener. A null listener leaves the button
	 * unchanged.
	 */
	public void setOkButton(ClickListener listener) {
		if (listener != null) {
			if (okButton == null) {
				okButton = new TextItem(LanguageManager.okDialog);
			} else {
				// Focus links are cleared so that the reused item can be appended again without
				// keeping its old neighbours.
				okButton.focusNext = null;
				okButton.focusPrev = null;
				okButton.updateText(LanguageManager.okDialog);
			}

			ClickListener rightButtonListener = null;
			if (listener instanceof FileBrowser) {
				rightButtonListener = listener;
			}

			okButton.animationHandle = GraphicsUtil.createDialogButtons(LanguageManager.okDialog, new Converter() {
				@Override
				public Object convert(Object result) {
					listener.componentClick(okButton, 0, 0, 0);
					return null;
				}
			}, rightButtonListener);

			okButton.setListener(listener);
		}
	}

	/**
	 * Works like setOkButton, but for the cancel item and its text.
	 */
	public void setCancelButton(ClickListener listener) {
		if (listener != null) {
			if (cancelButton == null) {
				cancelButton = new TextItem(LanguageManager.cancelDialog);
			} else {
				cancelButton.focusNext = null;
				cancelButton.focusPrev = null;
				cancelButton.updateText(LanguageManager.cancelDialog);
			}

			ClickListener rightButtonListener = null;
			if (listener instanceof FileBrowser) {
				rightButtonListener = listener;
			}

			cancelButton.animationHandle = GraphicsUtil.createDialogButtons(LanguageManager.cancelDialog, new Converter() {
				@Override
				public Object convert(Object result) {
					listener.componentClick(cancelButton, 0, 0, 0);
					return null;
				}
			}, rightButtonListener);

			cancelButton.setListener(listener);
		}
	}

	public void setMessage(String text) {
		container.readByte(text);
	}

	public void showContent() {
		container.reset();
	}

	/**
	 * Draws the form backdrop. When graphics is given and the progress background image is loaded,
	 * a tiled box covers its area with that image in steps of the image size. Tiles outside the
	 * clip, or blocked by DialogManager, are skipped, and the method returns true; otherwise it
	 * returns false. w and h come from getHeight and getWidth and bound the columns and the rows.
	 */
	public boolean layoutArea(Object graphics) {
		int x = getScreenX();
		int y = getScreenY();
		int w = getHeight();
		int h = getWidth();

		GraphicsUtil.setPaintColor(graphics, ColorTheme.unusedColor3, renderContext);
		// The paint colour and the full-screen clip are set even when nothing is drawn.
		GraphicsUtil.clipCanvas(graphics, x, y, Config.screenWidth, Config.screenHeight);

		if (graphics != null && Resources.getProgressBgImage1().getImage() != null) {
			if (tiled) {
				GraphicsUtil.clipCanvas(graphics, x, y, w, h);
				if (Resources.getProgressBgImage1().getImage() != null) {
					int sliceH = GraphicsUtil.getDrawableHeight(Resources.getProgressBgImage1().getImage());
					int sliceW = GraphicsUtil.getDrawableWidth(Resources.getProgressBgImage1().getImage());
					for (int row = 0; row < h; row += sliceH) {
						if (GraphicsUtil.clipIntersects(graphics, x, y + row, w, sliceH) && !DialogManager.isBlocked(x, y + row, w, sliceH)) {
							for (int col = 0; col < w; col += sliceW) {
								if (GraphicsUtil.clipIntersects(graphics, x + col, y + row, sliceW, sliceH) && !DialogManager.isBlocked(x + col, y + row, sliceW, sliceH)) {
									GraphicsUtil.clipCanvas(graphics, x + col, y + row, sliceW, sliceH);
									GraphicsUtil.drawImage(graphics, Resources.getProgressBgImage1().getImage(), x + col, y + row, 0);
									GraphicsUtil.restoreCanvas(graphics);
								}
							}
						}
					}
				}
				GraphicsUtil.restoreCanvas(graphics);
			}
			GraphicsUtil.restoreCanvas(graphics);
			return true;
		}
		return false;
	}

	public IconTextButton getContainer() {
		return container;
	}

	/**
	 * Appends widget to the container. Callers clear a reused widget's focus links before passing
	 * it in.
	 */
	public void updateFocus(BaseWidget widget) {
		if (container != null) {
			container.appendChild(widget);
		}
	}

	/**
	 * The NavBar is created and added only once, on the first true value.
	 */
	public void setHasExtra(boolean flag) {
		hasExtra = flag;
		if (hasExtra && layoutData == null) {
			layoutData = new NavBar();
			super.appendChild(layoutData);
		}
	}

	/**
	 * Disposes the container and the bubble before the base form, and nulls them so that a later
	 * call skips them.
	 */
	@Override
	public void dispose() {
		if (container != null) {
			container.dispose();
			container = null;
		}
		if (contentBubble != null) {
			contentBubble.dispose();
			contentBubble = null;
		}
		super.dispose();
	}

	public void setClickListener(Converter listener) {
		cb_close = listener;
	}

	public Converter getClickListener() {
		return cb_close;
	}

	/**
	 * Sets hitPending, then offers the press to the children from the last, topmost one backwards
	 * along focusPrev, stopping at the first that takes it.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		hitPending = true;
		BaseWidget child = lastChild;
		while (child != null && !dispatchPointer(child, x, y)) {
			child = child.focusPrev;
		}
	}

	/**
	 * Chooses the layout from the focused container's own focus. A GridPanel gets the date tip
	 * layout, a FormItem the tree dropdown, a ScalablePanel first child the anchored tip, and
	 * anything else the centred box. Any exception is printed and swallowed, so it never reaches
	 * the caller, and setEditorText is then skipped.
	 */
	@Override
	public void layoutAll() {
		try {
			if (focused instanceof IconTextButton) {
				IconTextButton btn = (IconTextButton)focused;
				if (btn.focused instanceof GridPanel) {
					layoutTipWithArrow();
				} else if (btn.focused instanceof FormItem) {
					layoutBubbleWithArrow();
				} else if (btn.firstChild instanceof ScalablePanel) {
					showAt(false);
				} else {
					layoutDefault();
				}
			} else {
				layoutDefault();
			}
			LayoutManager.getInstance().setEditorText(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layouts store Config.screenWidth through setHeight, so a different getHeight means the
	 * screen has changed since the last layout.
	 */
	public boolean refreshIfResized() {
		if (getHeight() != Config.screenWidth) {
			layoutAll();
			return true;
		}
		return false;
	}

	private void layoutDefault() {
		setHeight(Config.screenWidth);
		setWidth(Config.screenHeight);
		layoutContent();
	}

	/**
	 * Sizes and places the tree dropdown of the focused FormItem, using the combo field as the
	 * anchor. measureSubtree gives two extents, and an empty tree returns early. The first extent
	 * is raised to at least half the screen width and the combo's height field, then capped at
	 * screenWidth - 2. The second is raised to at least half of Config.viewHeight.
	 */
	private void layoutBubbleWithArrow() {
		TreeComboBox combo = this.combo;
		setHeight(Config.screenWidth);
		setWidth(Config.screenHeight);
		if (hasExtra) {
			layoutData.resetLayout();
		}
		TreeComboBox.dropdownPopup.container.setHeight(combo.getHeight());
		FormItem formItem = (FormItem)((IconTextButton)focused).focused;
		TreeView treeView = formItem.getModel();
		int[] sizes = treeView.measureSubtree(treeView.getRoot(), new int[]{0, 0}, 2, 0);

		if (sizes[0] == 0) {
			return;
		}

		if (sizes[0] < Config.screenWidth / 2) {
			sizes[0] = Config.screenWidth / 2;
		}
		if (sizes[0] < combo.height) {
			sizes[0] = combo.height;
		}

		if (sizes[1] < Config.viewHeight / 2) {
			sizes[1] = Config.viewHeight / 2;
		}

		if (sizes[0] < Config.screenWidth - 2) {
			treeView.setHeight(sizes[0]);
		} else {
			treeView.setHeight(Config.screenWidth - 2);
		}
		treeView.setWidth(sizes[1]);
		TreeComboBox.dropdownPopup.container.setWidth(sizes[1]);
		TreeComboBox.dropdownPopup.container.setHeight(sizes[0] + 2);
		treeView.setTop(2);
		treeView.setLeft(1);

		// Vertically the popup goes below the combo, at its top plus SelectBox.panelHeight plus 2,
		// if it fits above the bottom bar. Otherwise it goes above the combo, then flush with the
		// bottom bar, and as a last resort at the top bar with a reduced size.
		if (sizes[1] + combo.getScreenY() + combo.getWidth() < Config.screenHeight - Config.bottomBarHeight) {
			TreeComboBox.dropdownPopup.container.setTop(combo.getScreenY() + SelectBox.panelHeight + 2);
		} else if (combo.getScreenY() - sizes[1] > Config.topBarHeight + 2) {
			TreeComboBox.dropdownPopup.container.setTop(combo.getScreenY() - sizes[1]);
		} else if (Config.screenHeight - 2 - Config.bottomBarHeight - sizes[1] > Config.topBarHeight + 2) {
			TreeComboBox.dropdownPopup.getContainer().setTop(Config.screenHeight - Config.bottomBarHeight - sizes[1] - 2);
		} else {
			TreeComboBox.dropdownPopup.container.setTop(Config.topBarHeight + 2);
			TreeComboBox.dropdownPopup.getContainer().setWidth(Config.viewHeight - 2);
			treeView.setWidth(Config.viewHeight - 4);
		}

		// Horizontally the popup starts at the combo or ends at it. Failing both it is
		// right-aligned, and failing that it spans the screen.
		if (sizes[0] < Config.screenWidth - 2 - combo.getScreenX()) {
			TreeComboBox.dropdownPopup.container.setLeft(combo.getScreenX());
		} else if (sizes[0] < combo.getScreenX()) {
			TreeComboBox.dropdownPopup.container.setLeft(combo.getScreenX() - sizes[0]);
		} else if (Config.screenWidth - 2 - sizes[0] > 2) {
			TreeComboBox.dropdownPopup.container.setLeft(Config.screenWidth - sizes[0]);
		} else {
			TreeComboBox.dropdownPopup.container.setLeft(1);
			TreeComboBox.dropdownPopup.container.setHeight(Config.screenWidth - 3);
			treeView.setHeight(Config.screenWidth - 3);
		}

		treeView.scrollTo(treeView.getOuterHeight());
		if (treeView.topAnimator != null) {
			treeView.topAnimator.setTop(treeView.getWidth() - Config.scrollBarSize);
		}
		if (treeView.bottomAnimator != null) {
			treeView.bottomAnimator.setLeft(treeView.getHeight() - Config.scrollBarSize);
		}
		TreeComboBox.dropdownPopup.container.setHeight(treeView.getOuterHeight());
		formItem.resize(treeView.getOuterHeight(), treeView.getOuterWidth());
	}

	/**
	 * Places the date grid popup next to its dateField, trying below, above, then flush with the
	 * bottom bar, and then at, left of, or right-aligned to the anchor. If no option fits, that
	 * coordinate is left as it was.
	 */
	private void layoutTipWithArrow() {
		setHeight(Config.screenWidth);
		setWidth(Config.screenHeight);
		GridPanel tip = (GridPanel)((IconTextButton)focused).focused;
		DateTimeComponent anchor = tip.dateField;
		int popupWidth = tip.getWidth();
		int popupHeight = tip.getHeight();

		if (anchor.getScreenY() + popupWidth + anchor.getWidth() < Config.screenHeight - Config.bottomBarHeight) {
			container.setTop(anchor.getScreenY() + SelectBox.panelHeight + 2);
		} else if (anchor.getScreenY() - popupWidth > Config.topBarHeight + 2) {
			container.setTop(anchor.getScreenY() - popupWidth);
		} else if (Config.screenHeight - 2 - Config.bottomBarHeight - popupWidth > Config.topBarHeight + 2) {
			container.setTop(Config.screenHeight - Config.bottomBarHeight - popupWidth - 2);
		}

		if (popupHeight < Config.screenWidth - 2 - anchor.getScreenX()) {
			container.setLeft(anchor.getScreenX());
		} else if (popupHeight < anchor.getScreenX()) {
			container.setLeft(anchor.getScreenX() - popupHeight);
		} else if (Config.screenWidth - 2 - popupHeight > 2) {
			container.setLeft(Config.screenWidth - popupHeight);
		}
	}

	/**
	 * Looks up the element named by currentText in the current frame and anchors the tip to it,
	 * reusing the stored direction. isTouch becomes positionNear's scroll flag.
	 */
	public void showAt(boolean isTouch) {
		setHeight(Config.screenWidth);
		setWidth(Config.screenHeight);

		UiManager.getInstance();
		Object target = UiManager.findElement((Object)FrameManager.getCurrentFrame(), currentText);
		positionNear(target, isTouch, direction);
	}

	/**
	 * Anchors a tip popup to the centre of target, adding the parent Paragraph's scroll when
	 * considerScroll is set. Side placement is tried first, then placement above or below centred
	 * on the target. If both fail, or the target is off screen or not a widget, the popup is
	 * centred with no arrow. Does nothing unless the bubble is a ScalablePanel.
	 */
	public void positionNear(Object target, boolean considerScroll, String direction) {
		if (contentBubble instanceof ScalablePanel) {
			ScalablePanel scalablePanel = (ScalablePanel)contentBubble;
			layoutTip(scalablePanel);

			int contentHeight = scalablePanel.getHeight();
			int contentWidth = scalablePanel.getWidth();
			scalablePanel.setInnerTop(ScalablePanel.headerHeight);
			scalablePanel.setInnerLeft(ScalablePanel.padding);
			int x = 0;
			// popupWidth and popupHeight add the panel padding, and the header and footer, to the
			// measured panel size.
			int popupWidth = contentHeight + ScalablePanel.padding * 2;
			int popupHeight = contentWidth + (ScalablePanel.headerHeight + ScalablePanel.footerHeight);
			int popupSide = -1;
			int y = 0;
			boolean posOk = false;
			int popupY = 0;
			int popupX = 0;

			// The popup's own form is never used as a target.
			if ((target instanceof BaseWidget || target instanceof Container) && !target.equals(this)) {
				currentText = ((StyledElement)target).getTagName();

				if (target instanceof BaseWidget) {
					BaseWidget widget = (BaseWidget)target;
					x = widget.getAbsoluteY() + (widget.getOuterHeight() >> 1);
					y = widget.getAbsoluteX() + (widget.getOuterWidth() >> 1);

					if (considerScroll && widget.getParent2() instanceof Paragraph) {
						Paragraph parent = (Paragraph)widget.getParent2();
						x += parent.scrollX;
						y += parent.scrollY;
					}
				} else if (target instanceof Container) {
					int[] bounds = ((Container)target).getBounds();
					x = bounds[0] + (bounds[2] - bounds[0] >> 1);
					y = (bounds[3] - bounds[1] >> 1) + bounds[1];
				}

				// An anchor outside the screen skips both placements and leads to the centred
				// fallback.
				if (x > 0 && x < Config.screenWidth && y > 0 && y < Config.screenHeight) {
					int rightArrowHalf = Resources.getMenuBgBug4Image().getWidth() >> 1;
					int leftArrowHalf = Resources.getMenuBgBug3Image().getWidth() >> 1;
					int upArrowHalf = Resources.getMenuBgBugImage().getHeight() >> 1;
					int downArrowHalf = Resources.getMenuBgBug2Image().getHeight() >> 1;

					// Worked case: screen 720 wide, target x 600, popupWidth 300, arrow halves 10.
					// rightOverflow is 600 + 10 - 6 + 300 - 720 = 184, so there is no room on the
					// right, while popupX = 3 + 590 - 300 = 293 fits on the left.
					int rightOverflow = x + rightArrowHalf - 6 + popupWidth - Config.screenWidth;
					popupX = 3 + (x - leftArrowHalf) - popupWidth;
					popupY = y - (popupHeight >> 1);
					int popupBottom = (popupHeight >> 1) + y;
					int aboveY = 7 + (y - upArrowHalf) - popupHeight;
					int belowOverflow = y + downArrowHalf - 1 + popupHeight - Config.screenHeight;
					int centeredLeft = x - (popupWidth >> 1);
					int centeredRight = (popupWidth >> 1) + x;

					this.direction = direction;

					// Try placing the popup beside the target first, then above or below it.
					if (rightOverflow <= 0 || popupX >= 0) {
						// Vertical centring beside the target is kept if it fits. Otherwise it is
						// pinned to the top or bottom edge, provided the target is at least
						// ScalablePanel.spacing from that edge.
						if (popupY >= 0 && popupBottom <= Config.screenHeight) {
							posOk = true;
						} else if (popupY < 0 && y >= ScalablePanel.spacing) {
							posOk = true;
							popupY = 0;
						} else if (popupBottom > Config.screenHeight && Config.screenHeight - y >= ScalablePanel.spacing) {
							posOk = true;
							popupY = Config.screenHeight - popupHeight;
						} else {
							popupY = 0;
							posOk = false;
						}

						if (posOk) {
							// Side codes passed to setIconPosition are 0 for popup left of the
							// target, 1 right, 2 below, 3 above, and -1 for none. The right side
							// is used only with a direction hint that is not 'left', or that is
							// 'left' without room on the left. With no hint the left side is used
							// if it fits; otherwise side placement fails.
							if (rightOverflow <= 0 && direction != null) {
								if (direction.equals("left") && popupX >= 0) {
									popupSide = 0;
								} else {
									popupX = rightArrowHalf + x - 6;
									popupSide = 1;
								}
							} else if (popupX >= 0) {
								popupSide = 0;
							} else {
								popupX = 0;
								posOk = false;
								popupSide = -1;
							}

							// An 'up' or 'down' hint, with room in that direction, discards the
							// side placement.
							if ("up".equals(direction) && aboveY >= 0 || "down".equals(direction) && belowOverflow <= 0) {
								posOk = false;
							}
						} else {
							popupX = 0;
							popupSide = -1;
						}
					} else {
						popupY = 0;
						popupSide = -1;
						popupX = 0;
						posOk = false;
					}

					// The popup is centred on x, or clamped to a screen edge under the same
					// spacing rule. Above is preferred unless the hint is 'down' and below fits.
					if (!posOk && (aboveY >= 0 || belowOverflow <= 0)) {
						if (centeredLeft >= 0 && centeredRight <= Config.screenWidth) {
							posOk = true;
							popupX = centeredLeft;
						} else if (centeredLeft < 0 && x >= ScalablePanel.spacing) {
							posOk = true;
							popupX = 0;
						} else if (centeredRight > Config.screenWidth && Config.screenWidth - x >= ScalablePanel.spacing) {
							posOk = true;
							popupX = Config.screenWidth - popupWidth;
						}

						if (posOk) {
							if (aboveY >= 0) {
								if ("down".equals(direction) && belowOverflow <= 0) {
									popupY = y + downArrowHalf - 1;
									popupSide = 2;
								} else {
									popupY = aboveY;
									popupSide = 3;
								}
							} else if (belowOverflow <= 0) {
								popupY = y + downArrowHalf - 1;
								popupSide = 2;
							} else {
								posOk = false;
							}
						}
					}
				} else {
					popupY = 0;
					posOk = false;
					popupX = 0;
					popupSide = -1;
				}
			}

			// On success the container's selected state, arrow side and hit point are set, and
			// auto-centring stops. On failure the popup is centred on screen.
			if (posOk) {
				container.setSelected(true);
				container.setIconPosition(popupSide);
				container.hitTestChild(x, y);
				container.setAutoCenter(false);
			} else {
				container.setSelected(false);
				popupX = Config.screenWidth - popupWidth >> 1;
				popupY = Config.screenHeight - popupHeight >> 1;
			}

			container.setInnerLeft(popupX);
			container.setInnerTop(popupY);
			container.setHeight(popupWidth);
			container.setWidth(popupHeight);
		}
	}

	/**
	 * Lays the panel out at its default percent of the screen width less the padding, for example
	 * 720 × 80 / 100 - 20 = 556. Each inner size then shrinks to the measured content when that is
	 * below ScalablePanel.contentWidth or contentHeight, but never below innerWidth or
	 * innerHeight. Focus links are cleared and scrolling is turned off.
	 */
	private void layoutTip(ScalablePanel panel) {
		int contentWidth = Config.screenWidth * panel.defaultPercent / 100 - ScalablePanel.padding * 2;
		panel.setInnerWidth(contentWidth);
		panel.widthValue = panel.getHeight();
		panel.widthIsPercent = true;
		panel.setInnerHeight(ScalablePanel.contentHeight);
		panel.heightValue = panel.getWidth();
		panel.wrapContent = true;
		panel.needsLayout = true;

		panel.focusNext = null;
		panel.focusPrev = null;
		panel.layout(contentWidth);

		if (panel.fixedHeight < ScalablePanel.contentWidth) {
			panel.setInnerWidth(panel.fixedHeight);
			panel.widthValue = panel.getHeight();
		}

		if (panel.fixedHeight < ScalablePanel.innerWidth) {
			panel.setInnerWidth(ScalablePanel.innerWidth);
			panel.widthValue = panel.getHeight();
		}

		if (panel.fixedWidth < ScalablePanel.contentHeight) {
			panel.setInnerHeight(panel.fixedWidth);
			panel.heightValue = panel.getWidth();
		}

		if (panel.fixedWidth < ScalablePanel.innerHeight) {
			panel.setInnerHeight(ScalablePanel.innerHeight);
			panel.heightValue = panel.getWidth();
		}

		panel.relayout();
		panel.setScrollEnabled(false);
	}

	public void setPage(MessageBox msgBox) {
		page = msgBox;
	}

	public MessageBox getPage() {
		return page;
	}

	/**
	 * While a scroll container holds the gesture, it gets the release in its own coordinates and
	 * is then let go. Otherwise the children are tried in order. A release that none of them takes
	 * closes a non-modal dialog, calling cb_close first with the current dialog's focused child.
	 * Errors while clearing the frame's dirty flag are printed and ignored.
	 */
	@Override
	public void onTouchUp(int x, int y) {
		PagedScrollContainer sc2 = getFocusedItem();
		if (sc2 == null) {
			hitPending = false;
			boolean consumed = false;

			BaseWidget child = firstChild;
			while (child != null) {
				if (releaseChild(child, x, y)) {
					consumed = true;
					break;
				}
				child = child.focusNext;
			}

			if (!consumed && !modal) {
				if (cb_close != null && DialogManager.currentDialog != null) {
					cb_close.convert((Object)DialogManager.currentDialog.focused);
				}
				DialogManager.closeCurrentDialog();
			}

			try {
				FrameManager.getCurrentFrame().setLayoutDirty(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sc2.onTouchUp(x - sc2.getScreenX(), y - sc2.getScreenY());
			setFocusedItem((PagedScrollContainer)null);
			setLayoutDirty(false);
		}
	}

	/**
	 * While a scroll container is held, moves go to it, in its own coordinates.
	 */
	@Override
	public boolean[] onTouchMove(int x, int y) {
		PagedScrollContainer sc2 = getFocusedItem();
		return sc2 != null ? sc2.onTouchMove(x - sc2.getScreenX(), y - sc2.getScreenY()) : super.onTouchMove(x, y);
	}

	/**
	 * Slices the head background with sliceNinePatchRect at 30 for every argument and then
	 * releases the cached image; the body and foot slicers below use 20.
	 */
	private static void loadHeadImages(String url) {
		CachedImage img = CachedImageFactory.loadImage(url);
		headImages = ImageUtil.sliceNinePatchRect(img.getImage(), 30, 30, 30, 30, 30, 30);
		CachedImageFactory.releaseImage(img);
	}

	private static void loadBodyImages(String url) {
		CachedImage img = CachedImageFactory.loadImage(url);
		bodyImages = ImageUtil.sliceNinePatchRect(img.getImage(), 20, 20, 20, 20, 20, 20);
		CachedImageFactory.releaseImage(img);
	}

	private static void loadFootImages(String url) {
		CachedImage img = CachedImageFactory.loadImage(url);
		footImages = ImageUtil.sliceNinePatchRect(img.getImage(), 20, 20, 20, 20, 20, 20);
		CachedImageFactory.releaseImage(img);
	}

	/**
	 * Keeps the image height in buttonBgIndex, which layoutButtonsHorizontal passes to setWidth,
	 * and keeps its slices cut with Resources.buttonInsets. A null image leaves both unchanged.
	 */
	private static void loadButtonImage(String url) {
		CachedImage img = CachedImageFactory.loadImage(url);
		if (img != null) {
			buttonBgIndex = img.getHeight();
			buttonBgImages = ImageUtil.sliceNinePatch(img.getImage(), Resources.buttonInsets);
		}
		CachedImageFactory.releaseImage(img);
	}

	/**
	 * Keeps one entry per comma-separated URL. String.split drops trailing empty strings, so
	 * 'a.png,,b.png' gives three entries and 'a.png,' gives one. An empty entry copies
	 * buttonBgIndex and buttonBgImages as they stand at that moment, so it reuses the
	 * btnbackground image only if that was loaded first, as the XML path in resetStyles does.
	 */
	private static void loadButtonImageSets(String csvUrls) {
		String[] urls = csvUrls.split(",");
		if (urls != null && urls.length != 0) {
			buttonBgIndexes = new int[urls.length];
			buttonBgImageSets = new Object[urls.length];
			for (int i = 0; i < urls.length; i++) {
				if (StringUtil.isEmpty(urls[i])) {
					buttonBgIndexes[i] = buttonBgIndex;
					buttonBgImageSets[i] = buttonBgImages;
				} else {
					CachedImage img = CachedImageFactory.loadImage(urls[i]);
					buttonBgIndexes[i] = img.getHeight();
					buttonBgImageSets[i] = ImageUtil.sliceNinePatch(img.getImage(), Resources.buttonInsets);
					CachedImageFactory.releaseImage(img);
				}
			}
		}
	}

	private static void loadButtonPressImage(String url) {
		CachedImage img = CachedImageFactory.loadImage(url);
		if (img != null) {
			buttonPressImages = ImageUtil.sliceNinePatch(img.getImage(), Resources.buttonInsets);
		}
		CachedImageFactory.releaseImage(img);
	}

	/**
	 * Press counterpart of loadButtonImageSets, without heights; empty entries copy
	 * buttonPressImages.
	 */
	private static void loadButtonPressImageSets(String csvUrls) {
		String[] urls = csvUrls.split(",");
		if (urls != null && urls.length != 0) {
			buttonPressImageSets = new Object[urls.length];
			for (int i = 0; i < urls.length; i++) {
				if (StringUtil.isEmpty(urls[i])) {
					buttonPressImageSets[i] = buttonPressImages;
				} else {
					CachedImage img = CachedImageFactory.loadImage(urls[i]);
					buttonPressImageSets[i] = ImageUtil.sliceNinePatch(img.getImage(), Resources.buttonInsets);
					CachedImageFactory.releaseImage(img);
				}
			}
		}
	}

	public static Object[] getHeadImages() {
		return headImages;
	}

	public static Object[] getBodyImages() {
		return bodyImages;
	}

	public static Object[] getFootImages() {
		return footImages;
	}

	/**
	 * An empty style leaves the previously parsed style in place.
	 */
	private static void loadHeadFont(String pathStr) {
		if (!StringUtil.isEmpty(pathStr)) {
			headFontStyle = CssHelper.parseStyle(pathStr);
		}
	}

	private static void loadBodyFont(String pathStr) {
		if (!StringUtil.isEmpty(pathStr)) {
			bodyFontStyle = CssHelper.parseStyle(pathStr);
		}
	}

	private static void loadFootFont(String pathStr) {
		if (!StringUtil.isEmpty(pathStr)) {
			footFontStyle = CssHelper.parseStyle(pathStr);
		}
	}

	/**
	 * Applies the body font-size to a frame's text, and does nothing until a body style has been
	 * parsed.
	 */
	public static void applyFont(Frame frame) {
		if (frame != null && bodyFontStyle != null) {
			applyFontSize(bodyFontStyle.getProperty("font-size"), frame.textFont, frame.nativeView);
		}
	}

	/**
	 * Skips an empty size or a missing text model. Otherwise it sets the size through
	 * ComponentBuilder and reapplies the style with the render context.
	 */
	private static void applyFontSize(String sizeStr, Object textModel, Object renderCtx) {
		if (!StringUtil.isEmpty(sizeStr) && textModel != null) {
			ComponentBuilder.setFontSize(textModel, sizeStr);
			GraphicsUtil.applyTextStyle(null, textModel, renderCtx);
		}
	}

	/**
	 * Values outside 10 to 90 are ignored and keep the previous percent.
	 */
	public static void setFontScale(int percent) {
		if (percent >= 10 && percent <= 90) {
			fontScalePercent = percent;
		}
	}

	/**
	 * Halves the value before scaling, so 15 at scale 2 gives 7 × 2 = 14. Values under 2,
	 * including negatives, give no positive gap and are ignored.
	 */
	public static void setButtonSpacing(int spacing) {
		int gap = spacing / 2 * Config.scale;
		if (gap > 0 && gap != bottomPad) {
			bottomPad = gap;
		}
	}

	/**
	 * Recomputes dialogWidth from the shorter screen side; for example, 90 percent of 720 on a 720
	 * × 1280 screen is 648. This happens only when widthPercent is between 80 and 95. Outside that
	 * range dialogWidth keeps its previous value and only the derived widths are refreshed.
	 */
	public static void updateScreenSize() {
		if (widthPercent >= 80 && widthPercent <= 95) {
			if (Config.screenWidth < Config.screenHeight) {
				dialogWidth = Config.screenWidth * widthPercent / 100;
			} else {
				dialogWidth = Config.screenHeight * widthPercent / 100;
			}
		}
		contentWidth = dialogWidth - sidePadding * 2;
		textWidth = dialogWidth - contentPadding * 2;
		rowWidth = dialogWidth;
	}
}
