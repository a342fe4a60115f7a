/*
 * Serves the widget layer's skin images from one static cache: each getter joins Config.imagePath
 * with a file name, loads the file through CachedImageFactory on first use and keeps the result in
 * a private static field. A second set of getters cuts those images into three-part or nine-part
 * slice arrays with ImageUtil and caches the arrays the same way. The slice insets are multiplied
 * by Config.scale. Class initialization already loads a few images, creates a paint object, slices
 * one navigation image and runs initScreenScale. Config's image path, scale and screen size must
 * therefore be set before any member of this class is first touched. Values read from Config when
 * a cache is filled stay in that cache, so later changes to Config do not reach images or slices
 * already built.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;

/**
 * All members are static and nothing clears a cache, so an image or slice array, once stored, is
 * returned unchanged for the rest of the process. A getter loads again only while its field is
 * still null, and that includes the case where the previous load returned null.
 */
public class Resources {
	/**
	 * None of the plain cache fields from here down carries an initializer. They start null and
	 * hold whatever their getter stores, and no later initializer resets them to null.
	 */
	private static CachedImage renewImage;
	private static CachedImage navBackImage;
	private static CachedImage navMenuImage;
	private static CachedImage navMoreImage;
	private static CachedImage progressSnowImage1;
	private static CachedImage progressBgImage1;
	private static CachedImage progressBgImage2;
	private static CachedImage progressBgSnowImage1;
	private static CachedImage progressBgSnowImage2;
	private static CachedImage btnBgFocusImage;
	private static CachedImage btnBgImage;
	private static CachedImage btnBgDisableImage;
	private static CachedImage btnBgDownImage;
	private static CachedImage seekBarBgImage1;
	private static CachedImage seekBarBgImage2;

	private static CachedImage gridBgDownImage;
	private static CachedImage gridBgFocusImage;
	private static CachedImage gridBgImage;

	private static CachedImage textInputBgImage;
	private static CachedImage textInputBgDisableImage;
	private static CachedImage textInputBgDownImage;
	private static CachedImage textInputBorderDownImage;
	private static CachedImage textInputBorderDisableImage;

	private static CachedImage textInputRoundDownImage;
	private static CachedImage textInputRoundDisableImage;
	private static CachedImage textInputRoundErrorImage;

	private static CachedImage listItemBgMulImage;
	private static CachedImage lineImage;
	private static CachedImage radioBgImage;
	private static CachedImage radioBgDisableImage;
	private static CachedImage radioBgDownImage;
	private static CachedImage radioBgDisableDownImage;
	private static CachedImage radioBgFocusImage;
	private static CachedImage radioBgFocusDownImage;
	/**
	 * The android-prefixed radio and checkbox fields load files with the same names from the
	 * android/ subfolder of Config.imagePath, so each of these states has two separate caches and
	 * two getters.
	 */
	private static CachedImage androidRadioBgFocusImage;
	private static CachedImage androidRadioBgImage;
	private static CachedImage androidRadioBgDisableImage;
	private static CachedImage androidRadioBgDownImage;
	private static CachedImage androidRadioBgDisableDownImage;
	private static CachedImage androidRadioBgFocusDownImage;

	private static CachedImage checkBoxBgImage;
	private static CachedImage checkBoxBgDisableImage;
	private static CachedImage checkBoxBgDownImage;
	private static CachedImage checkBoxBgDisableDownImage;
	private static CachedImage checkBoxBgFocusDownImage;
	private static CachedImage checkBoxBgFocusImage;
	private static CachedImage androidCheckBoxBgFocusImage;
	private static CachedImage androidCheckBoxBgImage;
	private static CachedImage androidCheckBoxBgDisableImage;
	private static CachedImage androidCheckBoxBgDownImage;
	private static CachedImage androidCheckBoxBgDisableDownImage;
	private static CachedImage androidCheckBoxBgFocusDownImage;

	private static CachedImage treeCloseImage;
	private static CachedImage treeOpenImage;
	private static CachedImage treeCloseWImage;
	private static CachedImage treeOpenWImage;
	private static CachedImage treeRadioImage;
	private static CachedImage treeOpenImg;
	private static CachedImage treeCloseImg;

	private static CachedImage listItemBgFocusImage;
	private static CachedImage listItemBgImage;
	private static CachedImage treeErrorImage;
	private static CachedImage treeToppathBgImage;
	private static CachedImage treeToppathImage;

	private static CachedImage selectBgImage;
	private static CachedImage selectBgDisableImage;
	private static CachedImage selectBgDownImage;
	private static CachedImage selectBgFocusImage;
	private static CachedImage selectFocusImage;
	private static CachedImage selectArrowImage;
	private static CachedImage selectArrowNoImage;
	private static CachedImage selectArrowBgImage;

	private static CachedImage dateTimeLineImage;
	private static CachedImage listItemIconImage;
	private static CachedImage pushImage;
	private static CachedImage lineImage2;
	private static CachedImage editImage;
	private static CachedImage editAltImage;
	private static CachedImage deleteImage;
	/**
	 * Filled by getDeleteFrames, which loads the delete image first if it is not cached yet.
	 */
	private static Object[] deleteFrames;
	private static CachedImage listItemIconRightImage;
	private static CachedImage listItemIconOpenImage;
	private static CachedImage listItemBgDownMulImage;
	private static CachedImage menuBgImage;
	private static CachedImage menuBgFocusImage;
	private static CachedImage menuBgBugImage;
	private static CachedImage menuBgBug2Image;
	private static CachedImage menuBgBug3Image;
	private static CachedImage menuBgLineImage;

	private static CachedImage navBgImage;
	private static CachedImage navLineImage;
	private static CachedImage navBtnLeftImage;
	private static CachedImage navBtnLeftFocusImage;
	private static CachedImage navBtnRightImage;
	private static CachedImage navBtnRightFocusImage;
	private static CachedImage moveImage;
	private static CachedImage moveAltImage;

	private static CachedImage listItemBgImage2;
	private static CachedImage listItemBgDownImage;
	private static CachedImage listItemBgFocusImage2;

	private static CachedImage msgBoxBgImage;
	private static CachedImage msgBoxFunImage;
	private static CachedImage loginBgImage;
	private static Object[] loginFrames;
	/**
	 * The avatar and wheel images are built in memory by ImageUtil instead of being read from
	 * files, so Config.imagePath plays no part in them.
	 */
	private static Object avatarImage;

	private static Object wheelImageA;
	private static Object wheelImageB;
	private static Object wheelImageC;

	/**
	 * Slice arrays for the plain text input states. Each is cut on its first request from the
	 * matching background image, with smallInset on all four edges and the middle sized from the
	 * image.
	 */
	private static Object[] textInputFrames;
	private static Object[] textInputDownFrames;
	private static Object[] textInputDisableFrames;
	private static Object[] textInputErrorFrames;
	private static Object[] textInputBorderFrames;
	private static Object[] textInputBorderDownFrames;
	private static Object[] textInputBorderDisableFrames;
	private static Object[] textInputErrorBorderFrames;

	/**
	 * Slice arrays for the rounded input states. They are cut with mediumInset and frameCapHeight,
	 * whose values come from initScreenScale at class init.
	 */
	private static Object[] roundFrames;
	private static Object[] roundDownFrames;
	private static Object[] roundDisableFrames;
	private static Object[] roundErrorFrames;

	/**
	 * Three-part slice arrays for navigation, grid, button and seek bar backgrounds, each cut with
	 * a fixed end width from its source image.
	 */
	private static Object[] progressBgFrames;
	private static Object[] navLeftFrames;
	private static Object[] navRightFrames;
	private static Object navBarImage;
	private static Object navFocusBarImage;
	private static Object[] navFocusFrames;
	private static Object[] gridFrames;
	private static Object[] gridDownFrames;
	private static Object[] gridFocusFrames;
	private static Object[] buttonFrames;
	private static Object[] buttonFocusFrames;
	private static Object[] buttonDownFrames;
	private static Object[] buttonDisableFrames;

	private static Object[] seekBarFrames;
	private static Object[] seekBarFrames2;

	/**
	 * Nine-part slice arrays for the menu and message boxes, which pass fixed scaled sizes for
	 * every region instead of sizes taken from the image.
	 */
	private static Object[] menuFrames;
	private static Object[] msgBoxFrames;
	private static Object[] msgBoxFunFrames;

	private static Object[] selectFrames;
	private static Object[] selectDisableFrames;
	private static Object[] selectFocusFrames;
	private static Object[] selectDownFrames;

	// 文件类型图标
	private static CachedImage docImage = null;
	/**
	 * Explicit null initializers run in textual order during class initialization. A field like
	 * these must not be filled by any initializer or static block placed above it, or that value
	 * would be overwritten with null.
	 */
	private static CachedImage jpgImage = null;
	private static CachedImage picImage = null;
	private static CachedImage pptImage = null;
	private static CachedImage xslImage = null;
	private static CachedImage txtImage = null;
	private static CachedImage pdfImage = null;
	private static CachedImage rarImage = null;
	private static CachedImage unknownImage = null;
	private static CachedImage htmlImage = null;
	private static CachedImage musicImage = null;
	private static CachedImage filmImage = null;
	private static CachedImage sursenImage = null;
	private static CachedImage cebImage = null;
	private static CachedImage aipImage = null;
	private static CachedImage xmlImage = null;

	/**
	 * Every simple getter follows this shape. The path is joined from the value of
	 * Config.imagePath at the first call. If CachedImageFactory.loadImage gives back null, the
	 * field stays null and the next call tries the file again.
	 */
	public static CachedImage getRenewImage() {
		if (renewImage == null) {
			renewImage = CachedImageFactory.loadImage(Config.imagePath	+ "renew.png");
		}
		return renewImage;
	}
	/**
	 * These three path strings are fixed when the class initializes, while the getters join
	 * Config.imagePath at their first call. renewPath names the same file that getRenewImage
	 * loads.
	 */
	public static String renewDownPath = Config.imagePath	+ "renew_down.png";
	public static String renewUpPath = Config.imagePath + "renew_up.png";
	public static String renewPath = Config.imagePath	+ "renew.png";

	public static CachedImage getNavBackImage() {
		if (navBackImage == null) {
			navBackImage = CachedImageFactory.loadImage(Config.imagePath	+ "nav_back.png");
		}
		return navBackImage;
	}

	public static CachedImage getNavMenuImage() {
		if (navMenuImage == null) {
			navMenuImage = CachedImageFactory.loadImage(Config.imagePath	+ "nav_menu.png");
		}
		return navMenuImage;
	}
	public static CachedImage getNavMoreImage() {
		if (navMoreImage == null) {
			navMoreImage = CachedImageFactory.loadImage(Config.imagePath	+ "nav_more.png");
		}
		return navMoreImage;
	}

	/**
	 * The progress file names here start with prograss_ as written, and the asset files must carry
	 * exactly that prefix for these paths to resolve.
	 */
	public static CachedImage getProgressSnowImage1() {
		if (progressSnowImage1 == null) {
			progressSnowImage1 = CachedImageFactory.loadImage(Config.imagePath	+ "prograss_snow1.png");
		}
		return progressSnowImage1;
	}

	public static CachedImage getProgressBgImage1() {
		if (progressBgImage1 == null) {
			progressBgImage1 = CachedImageFactory.loadImage(Config.imagePath	+ "prograss_bg1.png");
		}
		return progressBgImage1;
	}

	public static CachedImage getProgressBgImage2() {
		if (progressBgImage2 == null) {
			progressBgImage2 = CachedImageFactory.loadImage(Config.imagePath	+ "prograss_bg2.png");
		}
		return progressBgImage2;
	}

	public static CachedImage getProgressBgSnowImage1() {
		if (progressBgSnowImage1 == null) {
			progressBgSnowImage1 = CachedImageFactory.loadImage(Config.imagePath	+ "prograss_bg_snow1.png");
		}
		return progressBgSnowImage1;
	}

	/**
	 * getProgressBgImage2 is also the source for getProgressBgFrames, so the first request for
	 * those frames loads this image if it is not cached yet.
	 */
	public static CachedImage getProgressBgSnowImage2() {
		if (progressBgSnowImage2 == null) {
			progressBgSnowImage2 = CachedImageFactory.loadImage(Config.imagePath	+ "prograss_bg_snow2.png");
		}
		return progressBgSnowImage2;
	}

	/**
	 * Source image for getButtonFocusFrames.
	 */
	public static CachedImage getBtnBgFocusImage() {
		if (btnBgFocusImage == null) {
			btnBgFocusImage = CachedImageFactory.loadImage(Config.imagePath	+ "btn_bg_focus.png");
		}
		return btnBgFocusImage;
	}

	/**
	 * Source image for getButtonFrames, which slices it with buttonRadius ends.
	 */
	public static CachedImage getBtnBgImage() {
		if (btnBgImage == null) {
			btnBgImage = CachedImageFactory.loadImage(Config.imagePath	+ "btn_bg.png");
		}
		return btnBgImage;
	}
	/**
	 * Source image for getButtonDisableFrames.
	 */
	public static CachedImage getBtnBgDisableImage() {
		if (btnBgDisableImage == null) {
			btnBgDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "btn_bg_disable.png");
		}
		return btnBgDisableImage;
	}
	/**
	 * Source image for getButtonDownFrames.
	 */
	public static CachedImage getBtnBgDownImage() {
		if (btnBgDownImage == null) {
			btnBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "btn_bg_down.png");
		}
		return btnBgDownImage;
	}
	/**
	 * Source image for getSeekBarFrames; the second seek bar image below feeds getSeekBarFrames2,
	 * and both are cut with barRadius ends.
	 */
	public static CachedImage getSeekBarBgImage1() {
		if (seekBarBgImage1 == null) {
			seekBarBgImage1 = CachedImageFactory.loadImage(Config.imagePath	+ "seekbar_bg1.png");
		}
		return seekBarBgImage1;
	}
	public static CachedImage getSeekBarBgImage2() {
		if (seekBarBgImage2 == null) {
			seekBarBgImage2 = CachedImageFactory.loadImage(Config.imagePath	+ "seekbar_bg2.png");
		}
		return seekBarBgImage2;
	}
	/**
	 * The three grid images feed getGridDownFrames, getGridFocusFrames and getGridFrames, each
	 * sliced with radiusMedium ends.
	 */
	public static CachedImage getGridBgDownImage() {
		if (gridBgDownImage == null) {
			gridBgDownImage = CachedImageFactory.loadImage(Config.imagePath	+ "grid-bg-down.png");
		}
		return gridBgDownImage;
	}
	public static CachedImage getGridBgFocusImage() {
		if (gridBgFocusImage == null) {
			gridBgFocusImage = CachedImageFactory.loadImage(Config.imagePath	+ "grid-bg-focus.png");
		}
		return gridBgFocusImage;
	}
	public static CachedImage getGridBgImage() {
		if (gridBgImage == null) {
			gridBgImage = CachedImageFactory.loadImage(Config.imagePath	+ "grid-bg.png");
		}
		return gridBgImage;
	}
	/**
	 * Source image for getTextInputFrames.
	 */
	public static CachedImage getTextInputBgImage() {
		if (textInputBgImage == null) {
			textInputBgImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_bg.png");
		}
		return textInputBgImage;
	}
	/**
	 * Source image for getTextInputDisableFrames.
	 */
	public static CachedImage getTextInputBgDisableImage() {
		if (textInputBgDisableImage == null) {
			textInputBgDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_bg_disable.png");
		}
		return textInputBgDisableImage;
	}
	/**
	 * Source image for getTextInputDownFrames.
	 */
	public static CachedImage getTextInputBgDownImage() {
		if (textInputBgDownImage == null) {
			textInputBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_bg_down.png");
		}
		return textInputBgDownImage;
	}

	/**
	 * This cache sits beside its getter and has an explicit null initializer. Only
	 * getTextInputBgErrorImage fills it, and both getTextInputErrorFrames and
	 * getTextInputErrorBorderFrames call that getter.
	 */
	private static CachedImage textInputBgErrorImageAlias = null;

	public static CachedImage getTextInputBgErrorImage() {
		if (textInputBgErrorImageAlias == null) {
			textInputBgErrorImageAlias = CachedImageFactory.loadImage(Config.imagePath+ "textinput_bg_error.png");
		}
		return textInputBgErrorImageAlias;
	}
	private static CachedImage textInputBorderBgImageAlias = null;
	/**
	 * Source image for getTextInputBorderFrames.
	 */
	public static CachedImage getTextInputBorderBgImage() {
		if (textInputBorderBgImageAlias == null) {
			textInputBorderBgImageAlias = CachedImageFactory.loadImage(Config.imagePath+ "textinput_border_bg.png");
		}
		return textInputBorderBgImageAlias;
	}
	/**
	 * Source image for getTextInputBorderDownFrames.
	 */
	public static CachedImage getTextInputBorderDownImage() {
		if (textInputBorderDownImage == null) {
			textInputBorderDownImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_border_down.png");
		}
		return textInputBorderDownImage;
	}
	/**
	 * Source image for getTextInputBorderDisableFrames.
	 */
	public static CachedImage getTextInputBorderDisableImage() {
		if (textInputBorderDisableImage == null) {
			textInputBorderDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_border_disable.png");
		}
		return textInputBorderDisableImage;
	}
	private static CachedImage textInputRoundBgImage;

	/**
	 * Source image for getRoundFrames, the rounded input background.
	 */
	public static CachedImage getTextInputRoundBgImage() {
		if (textInputRoundBgImage == null) {
			textInputRoundBgImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_round_bg.png");
		}
		return textInputRoundBgImage;
	}
	/**
	 * The down, disable and error round images feed getRoundDownFrames, getRoundDisableFrames and
	 * getRoundErrorFrames respectively.
	 */
	public static CachedImage getTextInputRoundDownImage() {
		if (textInputRoundDownImage == null) {
			textInputRoundDownImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_round_down.png");
		}
		return textInputRoundDownImage;
	}

	public static CachedImage getTextInputRoundDisableImage() {
		if (textInputRoundDisableImage == null) {
			textInputRoundDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_round_disable.png");
		}
		return textInputRoundDisableImage;
	}

	public static CachedImage getTextInputRoundErrorImage() {
		if (textInputRoundErrorImage == null) {
			textInputRoundErrorImage = CachedImageFactory.loadImage(Config.imagePath+ "textinput_round_error.png");
		}
		return textInputRoundErrorImage;
	}

	public static CachedImage getListItemBgMulImage() {
		if (listItemBgMulImage == null) {
			listItemBgMulImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg_mul.png");
		}
		return listItemBgMulImage;
	}

	/**
	 * getLineImage2 loads the same line.png into its own field with its own loadImage call, so the
	 * two getters keep separate caches.
	 */
	public static CachedImage getLineImage() {
		if (lineImage == null) {
			lineImage = CachedImageFactory.loadImage(Config.imagePath + "line.png");
		}
		return lineImage;
	}

	/**
	 * The radio images cover six states: plain, disable, down, disable_down, focus and focus_down.
	 * Each state has its own file and its own field.
	 */
	public static CachedImage getRadioBgImage() {
		if (radioBgImage == null) {
			radioBgImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg.png");
		}
		return radioBgImage;
	}
	public static CachedImage getRadioBgDisableImage() {
		if (radioBgDisableImage == null) {
			radioBgDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg_disable.png");
		}
		return radioBgDisableImage;
	}
	public static CachedImage getRadioBgDownImage() {
		if (radioBgDownImage == null) {
			radioBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg_down.png");
		}
		return radioBgDownImage;
	}
	public static CachedImage getRadioBgDisableDownImage() {
		if (radioBgDisableDownImage == null) {
			radioBgDisableDownImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg_disable_down.png");
		}
		return radioBgDisableDownImage;
	}
	public static CachedImage getRadioBgFocusImage() {
		if (radioBgFocusImage == null) {
			radioBgFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg_focus.png");
		}
		return radioBgFocusImage;
	}
	public static CachedImage getRadioBgFocusDownImage() {
		if (radioBgFocusDownImage == null) {
			radioBgFocusDownImage = CachedImageFactory.loadImage(Config.imagePath+ "radio_bg_focus_down.png");
		}
		return radioBgFocusDownImage;
	}
	/**
	 * Same six radio states as above, read from the android/ subfolder.
	 */
	public static CachedImage getAndroidRadioBgImage() {
		if (androidRadioBgImage == null) {
			androidRadioBgImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg.png");
		}
		return androidRadioBgImage;
	}
	public static CachedImage getAndroidRadioBgDisableImage() {
		if (androidRadioBgDisableImage == null) {
			androidRadioBgDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg_disable.png");
		}
		return androidRadioBgDisableImage;
	}
	public static CachedImage getAndroidRadioBgDownImage() {
		if (androidRadioBgDownImage == null) {
			androidRadioBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg_down.png");
		}
		return androidRadioBgDownImage;
	}
	public static CachedImage getAndroidRadioBgDisableDownImage() {
		if (androidRadioBgDisableDownImage == null) {
			androidRadioBgDisableDownImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg_disable_down.png");
		}
		return androidRadioBgDisableDownImage;
	}
	public static CachedImage getAndroidRadioBgFocusImage() {
		if (androidRadioBgFocusImage == null) {
			androidRadioBgFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg_focus.png");
		}
		return androidRadioBgFocusImage;
	}
	public static CachedImage getAndroidRadioBgFocusDownImage() {
		if (androidRadioBgFocusDownImage == null) {
			androidRadioBgFocusDownImage = CachedImageFactory.loadImage(Config.imagePath+ "android/radio_bg_focus_down.png");
		}
		return androidRadioBgFocusDownImage;
	}
	/**
	 * The checkbox images follow the same six-state layout as the radio images, with the file
	 * prefix checkbox_bg.
	 */
	public static CachedImage getCheckBoxBgImage() {
		if (checkBoxBgImage == null) {
			checkBoxBgImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg.png");
		}
		return checkBoxBgImage;
	}
	public static CachedImage getCheckBoxBgDisableImage() {
		if (checkBoxBgDisableImage == null) {
			checkBoxBgDisableImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg_disable.png");
		}
		return checkBoxBgDisableImage;
	}
	public static CachedImage getCheckBoxBgDownImage() {
		if (checkBoxBgDownImage == null) {
			checkBoxBgDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg_down.png");
		}
		return checkBoxBgDownImage;
	}
	public static CachedImage getCheckBoxBgDisableDownImage() {
		if (checkBoxBgDisableDownImage == null) {
			checkBoxBgDisableDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg_disable_down.png");
		}
		return checkBoxBgDisableDownImage;
	}
	public static CachedImage getCheckBoxBgFocusDownImage() {
		if (checkBoxBgFocusDownImage == null) {
			checkBoxBgFocusDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg_focus_down.png");
		}
		return checkBoxBgFocusDownImage;
	}
	public static CachedImage getCheckBoxBgFocusImage() {
		if (checkBoxBgFocusImage == null) {
			checkBoxBgFocusImage = CachedImageFactory.loadImage(Config.imagePath
					+ "checkbox_bg_focus.png");
		}
		return checkBoxBgFocusImage;
	}
	/**
	 * Same six checkbox states, read from the android/ subfolder.
	 */
	public static CachedImage getAndroidCheckBoxBgImage() {
		if (androidCheckBoxBgImage == null) {
			androidCheckBoxBgImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg.png");
		}
		return androidCheckBoxBgImage;
	}
	public static CachedImage getAndroidCheckBoxBgDisableImage() {
		if (androidCheckBoxBgDisableImage == null) {
			androidCheckBoxBgDisableImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg_disable.png");
		}
		return androidCheckBoxBgDisableImage;
	}
	public static CachedImage getAndroidCheckBoxBgDownImage() {
		if (androidCheckBoxBgDownImage == null) {
			androidCheckBoxBgDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg_down.png");
		}
		return androidCheckBoxBgDownImage;
	}
	public static CachedImage getAndroidCheckBoxBgDisableDownImage() {
		if (androidCheckBoxBgDisableDownImage == null) {
			androidCheckBoxBgDisableDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg_disable_down.png");
		}
		return androidCheckBoxBgDisableDownImage;
	}
	public static CachedImage getAndroidCheckBoxBgFocusDownImage() {
		if (androidCheckBoxBgFocusDownImage == null) {
			androidCheckBoxBgFocusDownImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg_focus_down.png");
		}
		return androidCheckBoxBgFocusDownImage;
	}
	public static CachedImage getAndroidCheckBoxBgFocusImage() {
		if (androidCheckBoxBgFocusImage == null) {
			androidCheckBoxBgFocusImage = CachedImageFactory.loadImage(Config.imagePath
					+ "android/checkbox_bg_focus.png");
		}
		return androidCheckBoxBgFocusImage;
	}
	public static CachedImage getTreeCloseImage() {
		if (treeCloseImage == null) {
			treeCloseImage = CachedImageFactory.loadImage(Config.imagePath+ "tree_close.png");
		}
		return treeCloseImage;
	}
	public static CachedImage getTreeOpenImage() {
		if (treeOpenImage == null) {
			treeOpenImage = CachedImageFactory.loadImage(Config.imagePath	+ "tree_open.png");
		}
		return treeOpenImage;
	}
	/**
	 * The _w variants are separate files from tree_close.png and tree_open.png, with their own
	 * caches.
	 */
	public static CachedImage getTreeCloseWImage() {
		if (treeCloseWImage == null) {
			treeCloseWImage = CachedImageFactory.loadImage(Config.imagePath+ "tree_close_w.png");
		}
		return treeCloseWImage;
	}
	public static CachedImage getTreeOpenWImage() {
		if (treeOpenWImage == null) {
			treeOpenWImage = CachedImageFactory.loadImage(Config.imagePath + "tree_open_w.png");
		}
		return treeOpenWImage;
	}
	public static CachedImage getTreeRadioImage() {
		if (treeRadioImage == null) {
			treeRadioImage = CachedImageFactory.loadImage(Config.imagePath + "tree_radio.png");
		}
		return treeRadioImage;
	}

	/**
	 * tree_open_img.png is a different file from the tree_open.png that getTreeOpenImage loads,
	 * and the same holds for the close pair below, so these getters are not interchangeable.
	 */
	public static CachedImage getTreeOpenImg() {
		if (treeOpenImg == null) {
			treeOpenImg = CachedImageFactory.loadImage(Config.imagePath+ "tree_open_img.png");
		}
		return treeOpenImg;
	}
	public static CachedImage getTreeCloseImg() {
		if (treeCloseImg == null) {
			treeCloseImg = CachedImageFactory.loadImage(Config.imagePath + "tree_close_img.png");
		}
		return treeCloseImg;
	}
	/**
	 * getListItemBgFocusImage2 loads the same listitem_bg_focus.png into a separate field.
	 */
	public static CachedImage getListItemBgFocusImage() {
		if (listItemBgFocusImage == null) {
			listItemBgFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg_focus.png");
		}
		return listItemBgFocusImage;
	}
	/**
	 * getListItemBgImage2 loads the same listitem_bg.png into a separate field.
	 */
	public static CachedImage getListItemBgImage() {
		if (listItemBgImage == null) {
			listItemBgImage = CachedImageFactory.loadImage(Config.imagePath	+ "listitem_bg.png");
		}
		return listItemBgImage;
	}
	/**
	 * The file name tree_erro_img.png is used exactly as written, and the asset must match it.
	 */
	public static CachedImage getTreeErrorImage() {
		if (treeErrorImage == null) {
			treeErrorImage = CachedImageFactory.loadImage(Config.imagePath	+ "tree_erro_img.png");
		}
		return treeErrorImage;
	}
	public static CachedImage getTreeToppathBgImage() {
		if (treeToppathBgImage == null) {
			treeToppathBgImage = CachedImageFactory.loadImage(Config.imagePath+ "tree_toppath_bg.png");
		}
		return treeToppathBgImage;
	}
	public static CachedImage getTreeToppathImage() {
		if (treeToppathImage == null) {
			treeToppathImage = CachedImageFactory.loadImage(Config.imagePath+ "tree_toppath_img.png");
		}
		return treeToppathImage;
	}
	/**
	 * The four select background states feed getSelectFrames, getSelectDisableFrames,
	 * getSelectDownFrames and getSelectFocusFrames.
	 */
	public static CachedImage getSelectBgImage() {
		if (selectBgImage == null) {
			selectBgImage = CachedImageFactory.loadImage(Config.imagePath + "select_bg.png");
		}
		return selectBgImage;
	}
	public static CachedImage getSelectBgDisableImage() {
		if (selectBgDisableImage == null) {
			selectBgDisableImage = CachedImageFactory.loadImage(Config.imagePath+ "select_bg_disable.png");
		}
		return selectBgDisableImage;
	}
	public static CachedImage getSelectBgDownImage() {
		if (selectBgDownImage == null) {
			selectBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "select_bg_down.png");
		}
		return selectBgDownImage;
	}
	public static CachedImage getSelectBgFocusImage() {
		if (selectBgFocusImage == null) {
			selectBgFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "select_bg_focus.png");
		}
		return selectBgFocusImage;
	}
	public static CachedImage getSelectFocusImage() {
		if (selectFocusImage == null) {
			selectFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "select_focus.png");
		}
		return selectFocusImage;
	}
	public static CachedImage getSelectArrowImage() {
		if (selectArrowImage == null) {
			selectArrowImage = CachedImageFactory.loadImage(Config.imagePath+ "select_arrow.png");
		}
		return selectArrowImage;
	}
	public static CachedImage getSelectArrowNoImage() {
		if (selectArrowNoImage == null) {
			selectArrowNoImage = CachedImageFactory.loadImage(Config.imagePath+ "select_arrow_no.png");
		}
		return selectArrowNoImage;
	}
	public static CachedImage getSelectArrowBgImage() {
		if (selectArrowBgImage == null) {
			selectArrowBgImage = CachedImageFactory.loadImage(Config.imagePath+ "select_arrow_bg.png");
		}
		return selectArrowBgImage;
	}
	public static CachedImage getDateTimeLineImage() {
		if (dateTimeLineImage == null) {
			dateTimeLineImage = CachedImageFactory.loadImage(Config.imagePath+ "datetime_line.png");
		}
		return dateTimeLineImage;
	}

	/**
	 * Loaded eagerly during class initialization. The getter's null check below therefore only
	 * reloads the image when that first load returned null.
	 */
	private static CachedImage dateTimeNowBgImageAlias = CachedImageFactory
			.loadImage(Config.imagePath + "datetime_now_bg.png");

	public static CachedImage getDateTimeNowBgImage() {
		if (dateTimeNowBgImageAlias == null) {
			dateTimeNowBgImageAlias = CachedImageFactory.loadImage(Config.imagePath+ "datetime_now_bg.png");
		}
		return dateTimeNowBgImageAlias;
	}
	public static CachedImage getListItemIconImage() {
		if (listItemIconImage == null) {
			listItemIconImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_icon.png");
		}
		return listItemIconImage;
	}
	public static CachedImage getPushImage() {
		if (pushImage == null) {
			pushImage = CachedImageFactory.loadImage(Config.imagePath + "push.png");
		}
		return pushImage;
	}
	/**
	 * Loads line.png again into lineImage2, separate from the lineImage cache that getLineImage
	 * fills.
	 */
	public static CachedImage getLineImage2() {
		if (lineImage2 == null) {
			lineImage2 = CachedImageFactory.loadImage(Config.imagePath + "line.png");
		}
		return lineImage2;
	}
	public static CachedImage getEditImage() {
		if (editImage == null) {
			editImage = CachedImageFactory.loadImage(Config.imagePath + "edit.png");
		}
		return editImage;
	}
	/**
	 * edit_.png is a separate file from edit.png, and each has its own cache.
	 */
	public static CachedImage getEditAltImage() {
		if (editAltImage == null) {
			editAltImage = CachedImageFactory.loadImage(Config.imagePath + "edit_.png");
		}
		return editAltImage;
	}
	public static CachedImage getDeleteImage() {
		if (deleteImage == null) {
			deleteImage = CachedImageFactory.loadImage(Config.imagePath + "delete.png");
		}
		return deleteImage;
	}
	/**
	 * Width of each end slice of the delete image; with Config.scale 2 it is 10.
	 */
	final public static int deleteIconInset = 5 * Config.scale;
	/**
	 * Cuts the delete image into three parts with deleteIconInset ends. The image is loaded first
	 * if needed, and the slice array is then kept for all later calls.
	 */
	public static Object[] getDeleteFrames() {
		if (deleteFrames == null) {
			deleteFrames = ImageUtil.sliceThreePart(getDeleteImage().getImage(),
					deleteIconInset);
		}

		return deleteFrames;
	}
	public static CachedImage getListItemIconRightImage() {
		if (listItemIconRightImage == null) {
			listItemIconRightImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_icon_right.png");
		}
		return listItemIconRightImage;
	}
	public static CachedImage getListItemIconOpenImage() {
		if (listItemIconOpenImage == null) {
			listItemIconOpenImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_icon_open.png");
		}
		return listItemIconOpenImage;
	}
	public static CachedImage getListItemBgDownMulImage() {
		if (listItemBgDownMulImage == null) {
			listItemBgDownMulImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg_down_mul.png");
		}
		return listItemBgDownMulImage;
	}
	/**
	 * Source image for getMenuFrames.
	 */
	public static CachedImage getMenuBgImage() {
		if (menuBgImage == null) {
			menuBgImage = CachedImageFactory.loadImage(Config.imagePath + "menu_bg.png");
		}
		return menuBgImage;
	}
	public static CachedImage getMenuBgFocusImage() {
		if (menuBgFocusImage == null) {
			menuBgFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "menu_bg_focus.png");
		}
		return menuBgFocusImage;
	}

	public static CachedImage getMenuBgBugImage() {
		if (menuBgBugImage == null) {
			menuBgBugImage = CachedImageFactory.loadImage(Config.imagePath + "menu_bg_bug.png");
		}
		return menuBgBugImage;
	}

	public static CachedImage getMenuBgBug2Image() {
		if (menuBgBug2Image == null) {
			menuBgBug2Image = CachedImageFactory.loadImage(Config.imagePath + "menu_bg_bug2.png");
		}
		return menuBgBug2Image;
	}

	public static CachedImage getMenuBgBug3Image() {
		if (menuBgBug3Image == null) {
			menuBgBug3Image = CachedImageFactory.loadImage(Config.imagePath + "menu_bg_bug3.png");
		}
		return menuBgBug3Image;
	}

	/**
	 * Loaded eagerly during class initialization like dateTimeNowBgImageAlias. The getter reloads
	 * only when that load returned null.
	 */
	private static CachedImage menuBgBug4Image = CachedImageFactory
			.loadImage(Config.imagePath + "menu_bg_bug4.png");

	public static CachedImage getMenuBgBug4Image() {
		if (menuBgBug4Image == null) {
			menuBgBug4Image = CachedImageFactory.loadImage(Config.imagePath+ "menu_bg_bug4.png");
		}
		return menuBgBug4Image;
	}

	public static CachedImage getMenuBgLineImage() {
		if (menuBgLineImage == null) {
			menuBgLineImage = CachedImageFactory.loadImage(Config.imagePath+ "menu_bg_line.png");
		}
		return menuBgLineImage;
	}
	/**
	 * Source image for getNavBarImage, which keeps a copy at 80 percent of the image height.
	 */
	public static CachedImage getNavBgImage() {
		if (navBgImage == null) {
			navBgImage = CachedImageFactory.loadImage(Config.imagePath + "nav_bg.png");
		}
		return navBgImage;
	}
	public static CachedImage getNavLineImage() {
		if (navLineImage == null) {
			navLineImage = CachedImageFactory.loadImage(Config.imagePath + "nav_line.png");
		}
		return navLineImage;
	}
	/**
	 * Source image for getNavLeftFrames.
	 */
	public static CachedImage getNavBtnLeftImage() {
		if (navBtnLeftImage == null) {
			navBtnLeftImage = CachedImageFactory.loadImage(Config.imagePath+ "nav_btn_left.png");
		}
		return navBtnLeftImage;
	}
	/**
	 * Besides its own callers, this getter runs during class initialization through the
	 * navLeftFocusFrames2 initializer. getNavFocusBarImage also uses it as the source of its
	 * shortened copy.
	 */
	public static CachedImage getNavBtnLeftFocusImage() {
		if (navBtnLeftFocusImage == null) {
			navBtnLeftFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "nav_btn_left_focus.png");
		}
		return navBtnLeftFocusImage;
	}
	/**
	 * Source image for getNavRightFrames.
	 */
	public static CachedImage getNavBtnRightImage() {
		if (navBtnRightImage == null) {
			navBtnRightImage = CachedImageFactory.loadImage(Config.imagePath+ "nav_btn_right.png");
		}
		return navBtnRightImage;
	}
	public static CachedImage getNavBtnRightFocusImage() {
		if (navBtnRightFocusImage == null) {
			navBtnRightFocusImage = CachedImageFactory.loadImage(Config.imagePath+ "nav_btn_right_focus.png");
		}
		return navBtnRightFocusImage;
	}
	public static CachedImage getMoveImage() {
		if (moveImage == null) {
			moveImage = CachedImageFactory.loadImage(Config.imagePath + "move.png");
		}
		return moveImage;
	}
	/**
	 * move_.png is a separate file from move.png, and each has its own cache.
	 */
	public static CachedImage getMoveAltImage() {
		if (moveAltImage == null) {
			moveAltImage = CachedImageFactory.loadImage(Config.imagePath + "move_.png");
		}
		return moveAltImage;
	}
	/**
	 * Same listitem_bg.png as getListItemBgImage, but held in this separate field and loaded by
	 * its own call.
	 */
	public static CachedImage getListItemBgImage2() {
		if (listItemBgImage2 == null) {
			listItemBgImage2 = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg.png");
		}
		return listItemBgImage2;
	}
	public static CachedImage getListItemBgDownImage() {
		if (listItemBgDownImage == null) {
			listItemBgDownImage = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg_down.png");
		}
		return listItemBgDownImage;
	}

	public static CachedImage getListItemBgFocusImage2() {
		if (listItemBgFocusImage2 == null) {
			listItemBgFocusImage2 = CachedImageFactory.loadImage(Config.imagePath+ "listitem_bg_focus.png");
		}
		return listItemBgFocusImage2;
	}
	/**
	 * Source image for getMsgBoxFrames.
	 */
	public static CachedImage getMsgBoxBgImage() {
		if (msgBoxBgImage == null) {
			msgBoxBgImage = CachedImageFactory.loadImage(Config.imagePath + "msgbox_bg.png");
		}
		return msgBoxBgImage;
	}
	/**
	 * Source image for getMsgBoxFunFrames.
	 */
	public static CachedImage getMsgBoxFunImage() {
		if (msgBoxFunImage == null) {
			msgBoxFunImage = CachedImageFactory.loadImage(Config.imagePath + "msgbox_fun.png");
		}
		return msgBoxFunImage;
	}
	/**
	 * Source image for getLoginFrames.
	 */
	public static CachedImage getLoginBgImage() {
		if (loginBgImage == null) {
			loginBgImage = CachedImageFactory.loadImage(Config.imagePath + "login_bg.png");
		}
		return loginBgImage;
	}
	/**
	 * Corner sizes of the login background; with Config.scale 2 both are 80 pixels.
	 */
	final public static int loginCornerX = 40 * Config.scale;
	final public static int loginCornerY = 40 * Config.scale;
	final public static int defaultInset = 5 * Config.scale;

	/**
	 * The arguments follow the pattern of every nine-part call here: left edge, image width minus
	 * both edges, right edge, then top edge, middle height, bottom edge. Java evaluates arguments
	 * left to right, so getLoginBgImage() fills loginBgImage before loginBgImage.getWidth() is
	 * read. For example, a 200 by 160 image at scale 1 gives 40, 120, 40 across and 40, 80, 40
	 * down.
	 */
	public static Object[] getLoginFrames() {
		if (loginFrames == null) {
			loginFrames = ImageUtil.sliceNinePatchRect(getLoginBgImage().getImage(),
					loginCornerX, (loginBgImage.getWidth() - (loginCornerX * 2)),
					loginCornerX, loginCornerY,
					(loginBgImage.getHeight() - (loginCornerY * 2)),
					loginCornerY);
		}
		return loginFrames;
	}

	/**
	 * Solid colour image, 100x100, built once from ColorTheme.unusedColor46 with the alpha value
	 * 127.
	 */
	public static Object getAvatarImage() {
		if (avatarImage == null) {
			avatarImage = ImageUtil.createColorImage(127, ColorTheme.unusedColor46, 100, 100);
		}
		return avatarImage;
	}

	/**
	 * The three wheel getters differ only in the pair of ColorTheme values they pass. Each hands
	 * rotateImage 90 and the shared defaultPaint.
	 */
	public static Object getWheelImageA() {
		if (wheelImageA == null) {
			wheelImageA = ImageUtil.rotateImage(ColorTheme.selectDownBgColor, ColorTheme.selectNormalLa, 90, defaultPaint);
		}
		return wheelImageA;
	}
	public static Object getWheelImageB() {
		if (wheelImageB == null) {
			wheelImageB = ImageUtil.rotateImage(ColorTheme.selectInputBgColor, ColorTheme.selectNormalLa, 90, defaultPaint);
		}
		return wheelImageB;
	}
	public static Object getWheelImageC() {
		if (wheelImageC == null) {
			wheelImageC = ImageUtil.rotateImage(ColorTheme.selectDisableBgColor, ColorTheme.selectDisableLa, 90, defaultPaint);
		}
		return wheelImageC;
	}

	/**
	 * Created once during class initialization and shared by all wheel images. Initialization
	 * finishes before any outside call can reach a wheel getter, so the paint is already assigned
	 * when they use it.
	 */
	private static Object defaultPaint = GraphicsUtil.createDefaultPaint();

	/**
	 * Edge size for the text input slices; with Config.scale 2 it is 10 pixels.
	 */
	public final static int smallInset = 5 * Config.scale;
	/**
	 * The size is read from the raw drawable through GraphicsUtil, not from CachedImage. For a 40
	 * by 30 image at scale 1, the call passes 5, 30, 5 across and 5, 20, 5 down, so the middle
	 * stretches while the 5-pixel edges stay fixed.
	 */
	public static Object[] getTextInputFrames() {
		if (textInputFrames == null) {
			Object i = getTextInputBgImage().getImage();
			textInputFrames = ImageUtil.sliceNinePatchRect(i, smallInset,
					GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputFrames;
	}

	/**
	 * Same slicing as getTextInputFrames, applied to the pressed background.
	 */
	public static Object[] getTextInputDownFrames() {
		if (textInputDownFrames == null) {
			Object i = getTextInputBgDownImage().getImage();
			textInputDownFrames = ImageUtil.sliceNinePatchRect(i, smallInset,
					GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputDownFrames;
	}
	/**
	 * Same slicing as getTextInputFrames, applied to the disabled background.
	 */
	public static Object[] getTextInputDisableFrames() {
		if (textInputDisableFrames == null) {
			Object i = getTextInputBgDisableImage().getImage();
			textInputDisableFrames = ImageUtil.sliceNinePatchRect(i,
					smallInset, GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);
		}
		return textInputDisableFrames;
	}

	/**
	 * Same slicing as getTextInputFrames, applied to the error background.
	 */
	public static Object[] getTextInputErrorFrames() {
		if (textInputErrorFrames == null) {
			Object i = getTextInputBgErrorImage().getImage();
			textInputErrorFrames = ImageUtil.sliceNinePatchRect(i, smallInset,
					GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);
		}
		return textInputErrorFrames;
	}

	/**
	 * Same smallInset slicing, applied to the border background image.
	 */
	public static Object[] getTextInputBorderFrames() {
		if (textInputBorderFrames == null) {
			Object i = getTextInputBorderBgImage().getImage();
			textInputBorderFrames = ImageUtil.sliceNinePatchRect(i, smallInset,
					GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputBorderFrames;
	}

	public static Object[] getTextInputBorderDownFrames() {
		if (textInputBorderDownFrames == null) {
			Object i = getTextInputBorderDownImage().getImage();
			textInputBorderDownFrames = ImageUtil.sliceNinePatchRect(i,
					smallInset, GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputBorderDownFrames;
	}
	public static Object[] getTextInputBorderDisableFrames() {
		if (textInputBorderDisableFrames == null) {
			Object i = getTextInputBorderDisableImage().getImage();
			textInputBorderDisableFrames = ImageUtil.sliceNinePatchRect(i,
					smallInset, GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputBorderDisableFrames;
	}
	/**
	 * Slices the same error background image as getTextInputErrorFrames with the same insets, but
	 * stores the result in its own field. The two getters therefore cut the image once each.
	 */
	public static Object[] getTextInputErrorBorderFrames() {
		if (textInputErrorBorderFrames == null) {
			Object i = getTextInputBgErrorImage().getImage();
			textInputErrorBorderFrames = ImageUtil.sliceNinePatchRect(i,
					smallInset, GraphicsUtil.getDrawableWidth(i)  - (smallInset * 2),
					smallInset, smallInset, GraphicsUtil.getDrawableHeight(i) - (smallInset * 2),
					smallInset);

		}
		return textInputErrorBorderFrames;
	}

	/**
	 * These two are not final because initScreenScale overwrites them. When neither screen
	 * threshold is met, they keep these starting values of 10 and 8 times Config.scale.
	 */
	public static int mediumInset = 10 * Config.scale;
	public static int frameCapHeight = 8 * Config.scale;

	// 按屏幕短边与长边调整圆角输入框的切片尺寸
	public static void initScreenScale() {
		int width;
		int height;
		// Puts the shorter side in width and the longer in height. A 1920 by 1080 landscape screen
		// and a 1080 by 1920 portrait screen then both give width 1080 and height 1920.
		if (Config.screenWidth < Config.screenHeight) {
			width = Config.screenWidth;
			height = Config.screenHeight;
		} else {
			width = Config.screenHeight;
			height = Config.screenWidth;
		}

		// The first branch wins when either side reaches its threshold. A 1080 by 1920 screen sets
		// mediumInset to 10 times scale and frameCapHeight to 4 times scale.
		if (width >= 1080 || height >= 1920) {
			mediumInset = 10 * Config.scale;
			frameCapHeight = 4 * Config.scale;
		} else if (width >= 640 || height >= 960) {
			// These two values are plain pixels, not multiplied by Config.scale as in the other
			// branch. A 720 by 1280 screen fails the first test, since 720 < 1080 and 1280 < 1920,
			// but passes this one, giving 26 and 22.
			mediumInset = 26;
			frameCapHeight = 22;
		}
	}
	static {
		// This block must stay below the mediumInset and frameCapHeight declarations. Static
		// initializers run in textual order, so if the block moved above them, their initializers
		// would overwrite what initScreenScale set.
		initScreenScale();
	}
	/**
	 * The middle height is a fixed 2 pixels between two frameCapHeight caps, while the middle
	 * width is the image width minus both mediumInset edges. For a 60-pixel-wide image with
	 * mediumInset 26, that is 26, 8, 26 across and 22, 2, 22 down.
	 */
	public static Object[] getRoundFrames() {
		if (roundFrames == null) {
			Object i = getTextInputRoundBgImage().getImage();
			roundFrames = ImageUtil.sliceNinePatchRect(i, mediumInset,
					GraphicsUtil.getDrawableWidth(i)  - (mediumInset * 2), mediumInset, frameCapHeight,
					2, frameCapHeight);
		}
		return roundFrames;
	}
	/**
	 * Same rounded slicing as getRoundFrames, applied to the pressed round image.
	 */
	public static Object[] getRoundDownFrames() {
		if (roundDownFrames == null) {
			Object i = getTextInputRoundDownImage().getImage();
			roundDownFrames = ImageUtil.sliceNinePatchRect(i, mediumInset,
					GraphicsUtil.getDrawableWidth(i)  - (mediumInset * 2), mediumInset, frameCapHeight,
					2, frameCapHeight);
		}
		return roundDownFrames;
	}
	/**
	 * Same rounded slicing as getRoundFrames, applied to the disabled round image.
	 */
	public static Object[] getRoundDisableFrames() {
		if (roundDisableFrames == null) {
			Object i = getTextInputRoundDisableImage().getImage();
			roundDisableFrames = ImageUtil.sliceNinePatchRect(i, mediumInset,
					GraphicsUtil.getDrawableWidth(i)  - (mediumInset * 2), mediumInset, frameCapHeight,
					2, frameCapHeight);
		}
		return roundDisableFrames;
	}
	/**
	 * Same rounded slicing as getRoundFrames, applied to the error round image.
	 */
	public static Object[] getRoundErrorFrames() {
		if (roundErrorFrames == null) {
			Object i = getTextInputRoundErrorImage().getImage();
			roundErrorFrames = ImageUtil.sliceNinePatchRect(i, mediumInset,
					GraphicsUtil.getDrawableWidth(i)  - (mediumInset * 2), mediumInset, frameCapHeight,
					2, frameCapHeight);
		}
		return roundErrorFrames;
	}
	/**
	 * All three edges equal 10 times Config.scale; getProgressBgFrames uses them both as edges and
	 * as the fixed middle sizes.
	 */
	public final static int cornerEdgeA = 10 * Config.scale;
	public final static int cornerEdgeB = 10 * Config.scale;
	public final static int cornerEdgeC = 10 * Config.scale;

	/**
	 * Every region size is a fixed scaled value rather than one taken from the image. At
	 * Config.scale 2, all six arguments are 20, so the slices cover a 60 by 60 area of the second
	 * progress background.
	 */
	public static Object[] getProgressBgFrames() {
		if (progressBgFrames == null) {
			progressBgFrames = ImageUtil.sliceNinePatchRect(getProgressBgImage2().getImage(),
					cornerEdgeA, cornerEdgeA, cornerEdgeC, cornerEdgeA,
					cornerEdgeB, cornerEdgeC);
		}
		return progressBgFrames;
	}
	/**
	 * End width for the navigation three-part slices; with Config.scale 2 it is 10.
	 */
	public final static int radiusSmall = 5 * Config.scale;
	public static Object[] getNavLeftFrames() {
		if (navLeftFrames == null) {
			navLeftFrames = ImageUtil.sliceThreePart(
					getNavBtnLeftImage().getImage(), radiusSmall);
		}
		return navLeftFrames;
	}

	/**
	 * Built eagerly during class initialization from the left button focus image. That load
	 * therefore happens as soon as the class is first touched.
	 */
	private static Object[] navLeftFocusFrames2 = ImageUtil.sliceThreePart(
			getNavBtnLeftFocusImage().getImage(), radiusSmall);

	/**
	 * Returns the array built at class initialization, and only slices again when that array is
	 * null.
	 */
	public static Object[] getNavLeftFrames2() {
		if (navLeftFocusFrames2 == null) {
			navLeftFocusFrames2 = ImageUtil.sliceThreePart(getNavBtnLeftImage().getImage(),
					radiusSmall);
		}
		return navLeftFocusFrames2;
	}
	public static Object[] getNavRightFrames() {
		if (navRightFrames == null) {
			navRightFrames = ImageUtil.sliceThreePart(
					getNavBtnRightImage().getImage(), radiusSmall);
		}
		return navRightFrames;
	}
	/**
	 * Copies the navigation background at full width and 80 percent height, with the cast cutting
	 * off any fraction. A 45-pixel-high image gives 36, and a 50-pixel one gives 40.
	 */
	public static Object getNavBarImage() {
		if (navBarImage == null) {
			Object i = getNavBgImage().getImage();
			navBarImage = GraphicsUtil.cloneDrawableWithState(i, GraphicsUtil.getDrawableWidth(i) ,
					(int) (GraphicsUtil.getDrawableHeight(i)  * 0.8));
		}
		return navBarImage;
	}

	/**
	 * Same 80 percent copy as getNavBarImage, made from the left button focus image instead.
	 */
	public static Object getNavFocusBarImage() {
		if (navFocusBarImage == null) {
			Object i = getNavBtnLeftFocusImage().getImage();
			navFocusBarImage = GraphicsUtil.cloneDrawableWithState(i, GraphicsUtil.getDrawableWidth(i) ,
					(int) (GraphicsUtil.getDrawableHeight(i)  * 0.8));
		}
		return navFocusBarImage;
	}

	/**
	 * Slices the shortened copy from getNavFocusBarImage, not a CachedImage. Calling that getter
	 * here builds the copy first if it does not exist yet.
	 */
	public static Object[] getNavFocusFrames() {
		if (navFocusFrames == null) {
			navFocusFrames = ImageUtil.sliceThreePart(getNavFocusBarImage(),
					radiusSmall);
		}
		return navFocusFrames;
	}
	/**
	 * End width for the grid slices; with Config.scale 2 it is 22 pixels.
	 */
	public final static int radiusMedium = 11 * Config.scale;
	public static Object[] getGridFrames() {
		if (gridFrames == null) {
			gridFrames = ImageUtil.sliceThreePart(getGridBgImage().getImage(),
					radiusMedium);
		}
		return gridFrames;
	}
	public static Object[] getGridDownFrames() {
		if (gridDownFrames == null) {
			gridDownFrames = ImageUtil.sliceThreePart(getGridBgDownImage().getImage(),
					radiusMedium);
		}
		return gridDownFrames;
	}
	public static Object[] getGridFocusFrames() {
		if (gridFocusFrames == null) {
			gridFocusFrames = ImageUtil.sliceThreePart(
					getGridBgFocusImage().getImage(), radiusMedium);
		}
		return gridFocusFrames;
	}
	/**
	 * End width for every button slice array; with Config.scale 2 it is 10.
	 */
	public final static int buttonRadius = 5 * Config.scale;
	/**
	 * The same button end width on all four sides, for button images a page names itself.
	 */
	public static int[] buttonInsets = { buttonRadius, buttonRadius, buttonRadius, buttonRadius };
	public static Object[] getButtonFrames() {
		if (buttonFrames == null) {
			buttonFrames = ImageUtil.sliceThreePart(getBtnBgImage().getImage(),
					buttonRadius);
		}
		return buttonFrames;
	}
	public static Object[] getButtonFocusFrames() {
		if (buttonFocusFrames == null) {
			buttonFocusFrames = ImageUtil.sliceThreePart(
					getBtnBgFocusImage().getImage(), buttonRadius);
		}
		return buttonFocusFrames;
	}
	public static Object[] getButtonDownFrames() {
		if (buttonDownFrames == null) {
			buttonDownFrames = ImageUtil.sliceThreePart(
					getBtnBgDownImage().getImage(), buttonRadius);
		}
		return buttonDownFrames;
	}
	public static Object[] getButtonDisableFrames() {
		if (buttonDisableFrames == null) {
			buttonDisableFrames = ImageUtil.sliceThreePart(
					getBtnBgDisableImage().getImage(), buttonRadius);
		}
		return buttonDisableFrames;
	}

	/**
	 * End width for both seek bar slice arrays, 2 times Config.scale.
	 */
	public final static int barRadius = 2 * Config.scale;
	public static Object[] getSeekBarFrames() {
		if (seekBarFrames == null) {
			seekBarFrames = ImageUtil.sliceThreePart(
					getSeekBarBgImage1().getImage(), barRadius);
		}
		return seekBarFrames;
	}
	public static Object[] getSeekBarFrames2() {
		if (seekBarFrames2 == null) {
			seekBarFrames2 = ImageUtil.sliceThreePart(
					getSeekBarBgImage2().getImage(), barRadius);
		}
		return seekBarFrames2;
	}
	/**
	 * Fixed region sizes for the menu background, later passed as three across and three down.
	 */
	public final static int menuInsetLarge = 20 * Config.scale;
	public final static int menuInsetSide = 7 * Config.scale;
	public final static int menuInsetBottom = 10 * Config.scale;

	/**
	 * At Config.scale 1, the call passes 20, 20, 20 across and 20, 7, 10 down. The menu image must
	 * be at least 60 by 37 pixels for these regions to fit.
	 */
	public static Object[] getMenuFrames() {
		if (menuFrames == null) {
			menuFrames = ImageUtil.sliceNinePatchRect(getMenuBgImage().getImage(),
					menuInsetLarge, menuInsetLarge, menuInsetLarge,
					menuInsetLarge, menuInsetSide, menuInsetBottom);
		}
		return menuFrames;
	}
	/**
	 * Fixed region sizes for the message box background, shared with msgBoxInsets below.
	 */
	public final static int dialogInsetLarge = 20 * Config.scale;
	public final static int dialogInsetBottom = 22 * Config.scale;
	public final static int dialogInsetSide = 7 * Config.scale;
	public final static int dialogInsetSmall = 10 * Config.scale;

	/**
	 * At Config.scale 1, the call passes 20, 20, 20 across and 22, 7, 10 down. These are the same
	 * numbers msgBoxInsets lists as left 20, top 22, right 20, bottom 10.
	 */
	public static Object[] getMsgBoxFrames() {
		if (msgBoxFrames == null) {
			msgBoxFrames = ImageUtil.sliceNinePatchRect(getMsgBoxBgImage().getImage(),
					dialogInsetLarge, dialogInsetLarge, dialogInsetLarge,
					dialogInsetBottom, dialogInsetSide, dialogInsetSmall);
		}
		return msgBoxFrames;
	}
	/**
	 * The message box slices as insets (left, top, right, bottom), for a bubble that slices the
	 * image itself.
	 */
	public static int[] msgBoxInsets = { dialogInsetLarge, dialogInsetBottom, dialogInsetLarge, dialogInsetSmall };
	/**
	 * Both sizes are 5 times Config.scale, so every region of the msgbox_fun slicing is the same
	 * size.
	 */
	public final static int msgInsetSide = 5 * Config.scale;
	public final static int msgInsetSmall = 5 * Config.scale;

	/**
	 * At Config.scale 2, all six regions passed for the msgbox_fun image are 10 pixels.
	 */
	public static Object[] getMsgBoxFunFrames() {
		if (msgBoxFunFrames == null) {
			msgBoxFunFrames = ImageUtil.sliceNinePatchRect(getMsgBoxFunImage().getImage(),
					msgInsetSide, msgInsetSide, msgInsetSide, msgInsetSmall,
					msgInsetSmall, msgInsetSmall);
		}
		return msgBoxFunFrames;
	}
	/**
	 * Edge size for the select slices. It equals smallInset, both being 5 times Config.scale.
	 */
	public final static int selectInset = 5 * Config.scale;

	/**
	 * The middle height subtracts twice smallInset while the edges use selectInset. Since both are
	 * 5 times Config.scale, a 30-pixel-high image at scale 1 gives 5, 20, 5 down. Changing either
	 * constant alone would make the middle and edges disagree.
	 */
	public static Object[] getSelectFrames() {
		if (selectFrames == null) {
			Object i = getSelectBgImage().getImage();
			selectFrames = ImageUtil.sliceNinePatchRect(i, selectInset,
					GraphicsUtil.getDrawableWidth(i)  - (selectInset * 2), selectInset, selectInset,
					GraphicsUtil.getDrawableHeight(i) - (smallInset * 2), selectInset);
		}
		return selectFrames;
	}
	/**
	 * Same select slicing as getSelectFrames, applied to the disabled background.
	 */
	public static Object[] getSelectDisableFrames() {
		if (selectDisableFrames == null) {
			Object i = getSelectBgDisableImage().getImage();
			selectDisableFrames = ImageUtil.sliceNinePatchRect(i, selectInset,
					GraphicsUtil.getDrawableWidth(i)  - (selectInset * 2), selectInset, selectInset,
					GraphicsUtil.getDrawableHeight(i) - (smallInset * 2), selectInset);
		}
		return selectDisableFrames;
	}
	/**
	 * Same select slicing as getSelectFrames, applied to the focused background.
	 */
	public static Object[] getSelectFocusFrames() {
		if (selectFocusFrames == null) {
			Object i = getSelectBgFocusImage().getImage();
			selectFocusFrames = ImageUtil.sliceNinePatchRect(i, selectInset,
					GraphicsUtil.getDrawableWidth(i)  - (selectInset * 2), selectInset, selectInset,
					GraphicsUtil.getDrawableHeight(i) - (smallInset * 2), selectInset);
		}
		return selectFocusFrames;
	}
	/**
	 * Same select slicing as getSelectFrames, applied to the pressed background.
	 */
	public static Object[] getSelectDownFrames() {
		if (selectDownFrames == null) {
			Object i = getSelectBgDownImage().getImage();
			selectDownFrames = ImageUtil.sliceNinePatchRect(i, selectInset,
					GraphicsUtil.getDrawableWidth(i)  - (selectInset * 2), selectInset, selectInset,
					GraphicsUtil.getDrawableHeight(i)  - (smallInset * 2), selectInset);
		}
		return selectDownFrames;
	}

	/**
	 * The file-type icon getters use the same lazy pattern; each icon name maps to one file
	 * directly under Config.imagePath.
	 */
	public static CachedImage getDocImage() {
		if (docImage == null) {
			docImage = CachedImageFactory.loadImage(Config.imagePath + "doc.png");
		}
		return docImage;
	}
	public static CachedImage getJpgImage() {
		if (jpgImage == null) {
			jpgImage = CachedImageFactory.loadImage(Config.imagePath + "jpg.png");
		}
		return jpgImage;
	}
	public static CachedImage getPicImage() {
		if (picImage == null) {
			picImage = CachedImageFactory.loadImage(Config.imagePath + "pic.png");
		}
		return picImage;
	}
	public static CachedImage getPptImage() {
		if (pptImage == null) {
			pptImage = CachedImageFactory.loadImage(Config.imagePath + "ppt.png");
		}
		return pptImage;
	}
	public static CachedImage getXslImage() {
		if (xslImage == null) {
			xslImage = CachedImageFactory.loadImage(Config.imagePath + "xsl.png");
		}
		return xslImage;
	}
	public static CachedImage getTxtImage() {
		if (txtImage == null) {
			txtImage = CachedImageFactory.loadImage(Config.imagePath + "txt.png");
		}
		return txtImage;
	}
	public static CachedImage getPdfImage() {
		if (pdfImage == null) {
			pdfImage = CachedImageFactory.loadImage(Config.imagePath + "pdf.png");
		}
		return pdfImage;
	}
	public static CachedImage getRarImage() {
		if (rarImage == null) {
			rarImage = CachedImageFactory.loadImage(Config.imagePath + "rar.png");
		}
		return rarImage;
	}
	/**
	 * The file name is unknow.png exactly as written, and the asset must match it.
	 */
	public static CachedImage getUnknownImage() {
		if (unknownImage == null) {
			unknownImage = CachedImageFactory.loadImage(Config.imagePath+ "unknow.png");
		}
		return unknownImage;
	}
	public static CachedImage getHtmlImage() {
		if (htmlImage == null) {
			htmlImage = CachedImageFactory.loadImage(Config.imagePath + "html.png");
		}
		return htmlImage;
	}
	public static CachedImage getMusicImage() {
		if (musicImage == null) {
			musicImage = CachedImageFactory.loadImage(Config.imagePath + "music.png");
		}
		return musicImage;
	}
	public static CachedImage getFilmImage() {
		if (filmImage == null) {
			filmImage = CachedImageFactory.loadImage(Config.imagePath+ "film.png");
		}
		return filmImage;
	}
	public static CachedImage getSursenImage() {
		if (sursenImage == null) {
			sursenImage = CachedImageFactory.loadImage(Config.imagePath+ "sursen.png");
		}
		return sursenImage;
	}
	public static CachedImage getCebImage() {
		if (cebImage == null) {
			cebImage = CachedImageFactory.loadImage(Config.imagePath+ "ceb.png");
		}
		return cebImage;
	}
	public static CachedImage getAipImage() {
		if (aipImage == null) {
			aipImage = CachedImageFactory.loadImage(Config.imagePath + "aip.png");
		}
		return aipImage;
	}
	public static CachedImage getXmlImage() {
		if (xmlImage == null) {
			xmlImage = CachedImageFactory.loadImage(Config.imagePath + "xml.png");
		}
		return xmlImage;
	}

	/**
	 * These three icon fields are public and have no getter. Nothing in this class assigns them a
	 * value other than null.
	 */
	public static CachedImage iconInfo = null;
	public static CachedImage iconWarning = null;
	public static CachedImage iconQuestion = null;

	/**
	 * 记录应用分类。
	 */
	public static String category = "msc";
}
