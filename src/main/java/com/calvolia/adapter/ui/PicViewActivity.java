/*
 * Full-screen picture viewer that pages through a list of images with drag-to-flip, pinch zoom,
 * quarter-turn rotation, a thumbnail grid and a save action. The caller fills the public statics
 * first; onCreate builds PicItem entries from them and asks the PicViewLoader singleton for the
 * first page, which answers through onImageLoaded. Touch code, animation listeners, timers and
 * loader callbacks post numbered messages, and the Handler from initHandler makes the view
 * changes. pageIndex is the page shown, currentIndex the page being moved to, and pendingIndex a
 * neighbour fetched during a drag. Closing by the back key or an error goes through
 * releaseResources, which resets these statics and deletes the cache files.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.app.AppManager;
import com.calvolia.app2.MainApplication;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.ImageLoader;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.CardGridLayout;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.PicReceiver;
import com.calvolia.widget.PicViewLoader;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.Resources;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Besides being an activity, it answers touches on the image and toolbar buttons (onTouch), menu
 * item clicks (componentClick), the save callback (convert) and periodic TaskEngine ticks
 * (excute), for which it registers in onCreate.
 */
public class PicViewActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, Converter, ClickListener, Task {
	/**
	 * Bitmap with LanguageManager.imagePlaceholderText drawn in white, shown for an empty list or
	 * for a page that failed to load. Code compares currentImage with it to refuse zoom, rotation
	 * and saving while the placeholder is shown.
	 */
	public static BitmapDrawable placeholderDrawable;
	public static int maxIndex;
	/**
	 * One entry per path, built in onCreate from the parallel arrays paths, titles and
	 * itemSubtitles, so the last two must be at least as long as paths. Page numbers are 1-based,
	 * so page p lives at items[p - 1]; releaseResources sets the array to null.
	 */
	public static PicItem[] items;
	public static String[] titles;
	public static String[] itemSubtitles;
	/**
	 * Only element 0 is read: "normal" locks portrait, "rotate270" or "rotateHorizon" lock
	 * landscape, and anything else, or a null or empty array, leaves the sensor orientation.
	 */
	public static String[] orientationSetting;
	/**
	 * When "width" or "height", fitImage and prepareNextPage scale the image to fill that screen
	 * dimension, enlarging if needed; when empty, an image is only ever shrunk, and only if it
	 * exceeds the screen.
	 */
	public static String scaleMode;
	/**
	 * Set in onCreate; convert uses it to build the intent that relaunches this class.
	 */
	public static PicViewActivity instance = null;

	/**
	 * Held as Object because decoders may return other types, but only a BitmapDrawable is drawn;
	 * anything else leaves the view empty and shows the spinner. nextImage is the neighbouring
	 * page dragged in beside the current one and is cleared whenever that drag is abandoned.
	 */
	public static Object currentImage = null;
	public static Object nextImage = null;

	/**
	 * currentIndex is the page being switched to and pageIndex the page on screen; switchPage and
	 * updateCurrentPage copy the first into the second. pendingIndex is the neighbour requested by
	 * prepareNextPage, with 0 meaning none; when a drag is dropped its path goes back through
	 * openFile(path, false).
	 */
	public static int currentIndex = 1;
	public static int pendingIndex = 0;
	public static int pageCount = 1;
	public static int pageIndex = 1;

	/**
	 * Optional image for page 1 given by the caller instead of a path: encoded bytes, or a Bitmap
	 * that onCreate encodes to PNG on a background thread. Either one is cached as frame 1 and
	 * handed to the loader.
	 */
	public static byte[] pendingBytes = null;
	public static Bitmap sourceBitmap = null;

	/**
	 * Size values folded into every cache file name by PicViewLoader.buildCacheFileName, so
	 * writers and readers must use the same pair; releaseResources restores both pairs to 10 and
	 * 0.
	 */
	public static int cacheWidthDefault = 10;
	public static int cacheHeightDefault = 0;
	public static int cacheWidth = cacheWidthDefault;
	public static int cacheHeight = cacheHeightDefault;

	/**
	 * Names of every cache file written, thumbnails included; indexOfCache searches it and
	 * releaseResources deletes each file on a background thread. Created once in onCreate and kept
	 * across openings.
	 */
	public static Vector<String> cacheFiles = null;
	public static boolean showShareButton = true;
	public static String[] paths = null;
	public static boolean[] pathFlags = null;
	/**
	 * Movement in pixels a single finger must exceed, in either axis, before a touch becomes a
	 * drag. onCreate overwrites this static with 10 on screens denser than 1.0.
	 */
	public static float touchSlop = 5.0F * Config.scale;
	/**
	 * Gap in pixels kept between the current page and the neighbour placed beside it by
	 * prepareNextPage.
	 */
	public static final int edgeOffset = Config.scale * 5;
	public static boolean pendingFlag = false;
	/**
	 * returning is set by the save action so onPause skips PlatformUtil2.pauseApn once, and
	 * onPause clears it. finishing is set by releaseResources and makes the encoding thread in
	 * onCreate drop its bytes.
	 */
	public static boolean returning = false;
	public static boolean finishing = false;
	public static boolean exitRequested = false;
	/**
	 * When false, scheduleHide starts no timer and a tap on the image never hides the toolbar.
	 */
	public static boolean autoHide = true;
	public static String titleSource = "";
	public static ArrayList<MenuItem2> menuItems = null;
	/**
	 * When false, onCreate and the flip listener keep the menu button and its control bar hidden.
	 */
	public static boolean controlsVisible = true;
	// Read by the main activity and the loader: the viewer was opened and its closing should restart the page.
	public static boolean pendingPicResume = false, picResumeRequested = false, picViewShown = false,
			picViewBackPending = false, picViewCancelled = false, picViewLocked = false;
	public boolean rotateEnabled = false;

	public Handler handler;

	/**
	 * Offset in pixels of the last snap animation. Because that animation keeps its end state,
	 * message 7 adds this offset to currentMatrix after clearing the animation, so the image stays
	 * where the animation left it.
	 */
	float translateX;
	float translateY;
	/**
	 * Spinner alpha set by dragPage when there is no image; alphaFading is true while the spinner
	 * is shown, and only then is the alpha faded and restored.
	 */
	private int overlayAlpha;
	private boolean alphaFading;
	private TextView titleView;
	private RelativeLayout toolbar;
	private DHImageView leftButton;
	/**
	 * Layout params of the touched or current image view. Their x and y are added to touch and
	 * image coordinates throughout, turning view coordinates into screen coordinates when the view
	 * is laid out wider than the screen at a negative offset.
	 */
	AbsoluteLayout.LayoutParams imageParams;
	/**
	 * Degrees of quarter turns applied through the rotate menu items, kept within -270..270 by the
	 * % 360 in messages 18 and 19; fitImage applies it last and readMatrixScale uses it to find
	 * the scale entries.
	 */
	int rotation;
	/**
	 * Previous finger position, x in screen coordinates; both zero means no previous move, and
	 * onTouch then measures from downPoint.
	 */
	float lastTouchX;
	float lastTouchY;
	private DHImageView backButton;
	private LayoutInflater inflater;
	private AbsoluteLayout flipLayout;
	private DisplayMetrics displayMetrics;
	/**
	 * Distance between the two fingers when the pinch began; zoomImage divides the current
	 * distance by it.
	 */
	float pinchSpacing;

	DHImageView currentView;
	DHImageView nextView;
	GridView gridView;
	ProgressBar loadingBar;

	/**
	 * currentMatrix and nextMatrix drive the two image views. The saved copies are snapshots from
	 * touch down and pinch start: zoomImage restarts from savedMatrix on every move so its factor
	 * is relative to the gesture start, and dragPage and flipPage compare against it to see how
	 * far the page moved.
	 */
	Matrix currentMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix nextMatrix = new Matrix();
	Matrix savedNextMatrix = new Matrix();
	private PointF downPoint = new PointF();
	private PointF midPoint = new PointF();

	// touch modes: no gesture, dragging, pinch zooming
	final int modeNone = 0;
	final int modeDrag = 1;
	final int modeZoom = 2;
	/**
	 * Set to -1 while an animation disables gestures, which matches none of the three modes, so a
	 * move continuing after the animation cannot become a drag before the next touch down.
	 */
	int touchMode = 0;

	/**
	 * Toggle used by message 16: when the scale differs from the page's fit scale and this is
	 * true, the image is first re-centred at its current zoom and the flag cleared; the next
	 * message 16 then refits it.
	 */
	public boolean ready = true;
	public boolean destroyed = false;
	/**
	 * Set when a touch lands on the menu or back button, so move and release handling for the
	 * image is skipped until that button is released.
	 */
	public boolean touchBusy = false;
	int screenWidth = Config.screenWidth;
	int screenHeight = Config.screenHeight;
	private boolean menuHidden = false;
	private final int animDuration = 400;
	public boolean imageFlag = false;
	/**
	 * Width and height used for layout and centring when no bitmap is available.
	 */
	public int defaultSize = 72;
	public boolean loading = true;
	public byte loadMode = 1;
	public boolean memoryError = false;
	public final String defaultName = "NoName.jpg";
	/**
	 * Direction of the running rotation: true for the left item (-90°, ending in message 18),
	 * false for the right one (+90°, message 19).
	 */
	private boolean forwardFlip = true;
	/**
	 * Auto-hide timer for the toolbar. scheduleHide creates a new Timer each time and stores it
	 * here; cancelHide stops only the stored one.
	 */
	public TimerTask hideTask = null;
	public Timer hideTimer = null;
	public Message pendingMessage = null;
	/**
	 * A third of the screen width: a page edge dragged further than this inside the screen turns
	 * the page on release.
	 */
	int edgeThreshold = screenWidth / 3;
	boolean fullscreen = false;
	/**
	 * gridEnabled is false while the thumbnail grid is shown, which disables the menu button and
	 * toolbar taps; imageEnabled is false in the same state and makes onTouch ignore finger
	 * releases.
	 */
	private boolean gridEnabled = true;
	public boolean imageEnabled = true;
	/**
	 * First line of titleSource clipped to the width between the two navigation buttons; used as
	 * the title in grid mode.
	 */
	private String titleText = "";
	private TouchCanvasView controlBar = null;
	/**
	 * Loader request of the current page; convert writes its buffer when no cache file exists for
	 * that page.
	 */
	public PicReceiver currentCache = null;
	private AbsoluteLayout.LayoutParams controlParams = null;
	private ThumbnailAdapter thumbAdapter = null;

	/**
	 * Control bar geometry in pixels: width of the menu grid content, side padding, right margin,
	 * and the gaps above and below the grid.
	 */
	int controlWidth = 0;
	int controlPadding = 12;
	final int controlMarginRight = 6;
	final int controlHeaderGap = 8;
	final int controlBottomGap = 14;

	/**
	 * Position of the neighbouring page inside nextView, set by prepareNextPage; message 7
	 * restores nextMatrix to it after a snap.
	 */
	float pageOffsetX = 0.0F;
	float pageOffsetY = 0.0F;
	/**
	 * Cleared when a pinch ends, so the release of the remaining finger is not also treated as a
	 * drag; set again by the next touch down or second finger.
	 */
	private boolean dragAllowed = true;
	/**
	 * Cleared by a second finger so the remaining finger cannot start a drag until the next touch
	 * down.
	 */
	private boolean touchMoved = true;
	private boolean zoomCentered = false;
	/**
	 * True until a drag first pushes a page edge past the screen edge; dragPage then sets one
	 * swipe flag and clears this, so the neighbour is prepared once. A release turns the page only
	 * when this is false, that is, when a neighbour was prepared.
	 */
	public boolean firstMove = true;
	/**
	 * One-shot requests for prepareNextPage, which clears both.
	 */
	public boolean swipeNext = false;
	public boolean swipePrev = false;
	/**
	 * Set when a release commits a page turn; switchPage then adopts the dragged-in neighbour
	 * through updateCurrentPage instead of reloading. Message 9 clears it after the turn.
	 */
	public boolean swipeCommitted = false;
	/**
	 * Cleared at the start of every zoom, slide and snap animation and restored by the message
	 * each posts when it ends; onTouch ignores input meanwhile.
	 */
	boolean gestureEnabled = true;
	/**
	 * Decided on drag release: which way the page should turn. Message 9 reads them when the slide
	 * ends and calls turnPage accordingly.
	 */
	boolean showPrevHint = false;
	boolean showNextHint = false;
	boolean showHint = false;
	/**
	 * Filled by readMatrixScale: the current matrix scale and the page's fit scale, both
	 * sign-adjusted for the rotation.
	 */
	float curScaleX = 0.0F;
	float curScaleY = 0.0F;
	float fitScaleX = 0.0F;
	float fitScaleY = 0.0F;
	/**
	 * Largest zoom (2) and the fraction of the fit scale below which a pinch opens the grid (0.5);
	 * readMatrixScale negates both when the rotation makes the scale entries negative.
	 */
	float zoomLimit = 2.0F;
	float zoomLimitRatio = 0.5F;
	/**
	 * Image size in density pixels, multiplied by the scale in fitImage, so afterwards it is the
	 * displayed size used by dragPage.
	 */
	private float baseWidth = 0.0F;
	private float baseHeight = 0.0F;
	long tickCount = 0L;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Any failure during setup posts message 5, which releases and finishes with a failure
		// toast; if it happens before initHandler, handler is still null and nothing is posted.
		try {
			instance = this;
			picViewShown = true;
			imageParams = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
			// The "from" extra is null on a normal opening and set when convert relaunches this
			// class, in which case the items and images kept in the statics by the previous
			// instance are reused.
			Intent intent = getIntent();
			String str = intent.getStringExtra("from");
			displayMetrics = getResources().getDisplayMetrics();
			screenWidth = displayMetrics.widthPixels;

			// In fullscreen the whole display height is usable; otherwise Config.statusBarHeight
			// is subtracted, and every later centring uses screenHeight.
			if (MainApplication.fullscreen) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				screenHeight = displayMetrics.heightPixels;
				fullscreen = true;
			} else {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				screenHeight = displayMetrics.heightPixels - Config.statusBarHeight;
			}
			int i = ResourceIds.picviewLayout;
			setContentView(i);
			int orientation = PlatformInfo.sensor;
			String str2 = "auto";
			if ((orientationSetting != null) && (orientationSetting.length > 0)) {
				str2 = orientationSetting[0];
			}
			if (str2.equals("normal")) {
				orientation = PlatformInfo.portrait;
			} else {
				if ((str2.equals("rotate270"))
						|| (str2.equals("rotateHorizon"))) {
					orientation = PlatformInfo.landscape;
				}
			}
			setRequestedOrientation(orientation);

			loadingBar = ((ProgressBar) findViewById(ResourceIds.loadingBarId));
			// The loading bar is placed so a 72-pixel box would be centred; on a 480 x 800
			// fullscreen display that is x 204, y 364.
			AbsoluteLayout.LayoutParams paras = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, (screenWidth - 72) / 2,
					(screenHeight - 72) / 2);
			loadingBar.setLayoutParams(paras);
			View picview = findViewById(ResourceIds.searchBackId);
			if ((picview instanceof DHImageView)) {
				currentView = (DHImageView) picview;
			}
			currentView.setOnTouchListener(this);
			nextView = ((DHImageView) findViewById(ResourceIds.searchContentNameId));

			// Side padding that centres the menu icon on the button background: half the width
			// difference, halved again, times Config.scale, plus 2. Widths 60 and 40 at scale 1
			// give tmp 10 and padding 7.
			int tmp = (Resources.getNavBtnLeftFocusImage().getWidth() - Resources.getNavMenuImage().getWidth()) >> 1;
			int padding = tmp / 2 * Config.scale + 2;
			leftButton = ((DHImageView) findViewById(ResourceIds.videoViewId));
			leftButton.setPadding(padding, 0, padding, 0);
			tmp = (Resources.getNavBtnLeftFocusImage().getWidth() - Resources.getNavBackImage().getWidth()) >> 1;
			padding = tmp / 2 * Config.scale + 1;
			backButton = ((DHImageView) findViewById(ResourceIds.backImageViewId));
			backButton.setPadding(padding, 0, padding, 0);
			toolbar = ((RelativeLayout) findViewById(ResourceIds.trafficMapViewId));
			paras = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					GraphicsUtil.getDrawableHeight(Resources.getNavBgImage().getImage()), 0, 0);
			toolbar.setLayoutParams(paras);
			flipLayout = ((AbsoluteLayout) findViewById(ResourceIds.searchSureId));
			// initControls creates controlBar, so it must run before the bar is added to the flip
			// layout.
			initControls();
			flipLayout.addView(controlBar);
			leftButton.setOnTouchListener(this);
			if (!controlsVisible) {
				leftButton.setVisibility(View.GONE);
				controlBar.setVisibility(View.GONE);
			}

			backButton.setOnTouchListener(this);
			toolbar.setOnClickListener(this);
			titleView = ((TextView) findViewById(ResourceIds.idcardRightLayoutId));
			titleView.setTextSize(FontSizes.getMediumSize()
					/ displayMetrics.density);
			titleView.setTypeface((Typeface) StyledElement.defaultFont);

			// Denser screens use a fixed 10-pixel slop; this overwrites the shared static.
			if (PlatformInfo.density > 1.0f) {
				touchSlop = 10.0f;
			}
			// Fresh opening: new matrices, and one PicItem per path with backslashes turned into
			// slashes and remote set by StringUtil.isRemotePath. pageCount becomes the number of
			// paths.
			if (str == null) {
				currentMatrix = new Matrix();
				savedMatrix = new Matrix();
				nextMatrix = new Matrix();
				savedNextMatrix = new Matrix();
				downPoint = new PointF();
				midPoint = new PointF();
				if (cacheFiles == null) {
					cacheFiles = new Vector<String>();
				}
				items = new PicItem[paths.length];
				for (int j = 0; j < items.length; j++) {
					items[j] = new PicItem();
					items[j].subtitle = itemSubtitles[j];
					items[j].title = titles[j];
					items[j].path = paths[j];
					if (items[j].path != null) {
						if (StringUtil.isRemotePath(items[j].path)) {
							items[j].remote = true;
						}
						if (items[j].path.indexOf("\\") > -1) {
							items[j].path = items[j].path.replace('\\', '/');
						}
					}
				}
				pageCount = paths.length;
			}
			// Choosing a thumbnail posts message 13, which starts the flip animation; its end
			// posts message 11 to open that page. Preloading stays off until message 12 runs on
			// the next opening of the grid.
			gridView = ((GridView) findViewById(ResourceIds.searchListId));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> paramAdapterView,
						View paramView, int position, long paramLong) {
					Message msg = Message.obtain();
					msg.what = 13;
					msg.arg1 = position;
					handler.sendMessage(msg);
					PicViewLoader.getInstance().preloadEnabled = false;
				}
			});

			// Four columns in landscape, three in portrait, with extra row spacing on portrait
			// screens at least 480 pixels wide.
			if (getResources().getConfiguration().orientation == 2) {
				gridView.setNumColumns(4);
			} else if (getResources().getConfiguration().orientation == 1) {
				gridView.setNumColumns(3);
				if (displayMetrics.widthPixels >= 480) {
					gridView.setVerticalSpacing((int) (20.0 * displayMetrics.density));
				}
			}
			// The handler must exist before any of the messages posted below.
			initHandler();

			// Empty list: the title reads "0/0" when pageIndex is 1, the placeholder text is drawn
			// centred, the hide timer starts, and the method returns without loading anything or
			// registering with TaskEngine.
			if ((items != null) && (items.length == 0)) {
				titleView.setText((pageIndex - 1) + "/" + 0);
				Paint textPaint = GraphicsUtil.createDefaultPaint();
				GraphicsUtil.setFontSizeCode(
						GraphicsUtil.readTextStyle(textPaint, textPaint), 0);
				// Bitmap sized to the measured text width and the text size plus 2 pixels.
				float bitmapWidth = Math.abs(textPaint
						.measureText(LanguageManager.imagePlaceholderText));
				placeholderDrawable = ((BitmapDrawable) GraphicsUtil
						.createEmptyBitmap((int) bitmapWidth,
								(int) textPaint.getTextSize() + 2));

				if (placeholderDrawable != null) {
					Canvas canvas = new Canvas(
							placeholderDrawable.getBitmap());
					int color = textPaint.getColor();
					textPaint.setColor(-1);
					GraphicsUtil.drawText(canvas, LanguageManager.imagePlaceholderText, 0, 0, 0,
							textPaint);
					textPaint.setColor(color);
					AbsoluteLayout.LayoutParams parent = new AbsoluteLayout.LayoutParams(
							displayMetrics.widthPixels,
							displayMetrics.heightPixels, 0, 0);
					currentView.setVisibility(View.VISIBLE);
					// Horizontal centring of the text: a 480-pixel screen and 120-pixel text give
					// x 180; y is half the screen height.
					currentMatrix.postTranslate(screenWidth / 2 - bitmapWidth
							/ 2.0F, screenHeight / 2);
					currentView.setImageMatrix(currentMatrix);
					currentView.setImageBitmap(placeholderDrawable.getBitmap());
					currentView.setLayoutParams(parent);
				}
				currentImage = placeholderDrawable;
				scheduleHide();
				return;
			}
			// Non-empty list: the placeholder is built with the shared paint, and message 2 fits
			// the image once the handler runs.
			if (str == null) {
				placeholderDrawable = (BitmapDrawable) GraphicsUtil
						.createEmptyBitmap(
								(int) Math.abs(GraphicsUtil.sharedPaint
										.measureText(LanguageManager.imagePlaceholderText)),
								(int) (GraphicsUtil.sharedPaint.getTextSize()));
				if (placeholderDrawable != null) {
					Canvas canvas = new Canvas(
							placeholderDrawable.getBitmap());
					int color = GraphicsUtil.sharedPaint.getColor();
					GraphicsUtil.sharedPaint.setColor(-1);
					GraphicsUtil.drawText(canvas, LanguageManager.imagePlaceholderText, 0, 0, 0,
							GraphicsUtil.sharedPaint);
					GraphicsUtil.sharedPaint.setColor(color);
				}
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			if (str == null) {
				// A caller-supplied Bitmap is encoded to PNG off the UI thread and, unless the
				// viewer is already closing, cached as frame 1 with the file objects stored on
				// items[0].
				if (sourceBitmap != null) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								PicViewActivity.pendingBytes = GraphicsUtil
										.encodeBitmapPng(PicViewActivity.sourceBitmap);
								if (PicViewActivity.pendingBytes != null) {
									if (!PicViewActivity.finishing) {
										if (GraphicsUtil
												.decodeImage(PicViewActivity.pendingBytes) != null) {
											Object[] objs = PicViewActivity.this
													.cacheImage(
															PicViewActivity.pendingBytes,
															1, false);
											if ((PicViewActivity.items != null)
													&& (objs != null)) {
												PicViewActivity.items[0].imageCache = objs[0];
												PicViewActivity.items[0].thumbCache = objs[1];
											}
										}
									} else {
										PicViewActivity.pendingBytes = null;
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					thread.start();
				}
				// With no supplied image the loader fetches the first path as currentIndex;
				// otherwise supplied bytes are decoded and cached here, or the Bitmap is wrapped,
				// and the result goes to the loader as page 1.
				if ((pendingBytes == null) && (sourceBitmap == null)) {
					PicViewLoader.getInstance().load(items[0].path, currentIndex,
							true);
				} else {
					Object localObject2;
					if (pendingBytes != null) {
						localObject2 = GraphicsUtil.decodeImage(pendingBytes);

						Object[] objs = cacheImage(pendingBytes, 1, false);
						if (objs != null) {
							items[0].imageCache = objs[0];
							items[0].thumbCache = objs[1];
						}
					} else {
						localObject2 = new BitmapDrawable(sourceBitmap);
					}
					if (localObject2 != null) {
						PicViewLoader.getInstance().load(localObject2, 1, true);
					}
				}
			} else {
				// Relaunch from convert: reuse the image already held, or reload the path of the
				// page being shown.
				currentView.setVisibility(View.VISIBLE);
				loadMode = 1;
				if (currentImage == null) {
					PicViewLoader.getInstance().load(
							PicViewActivity.items[(PicViewActivity.pageIndex - 1)].path,
							PicViewActivity.currentIndex, true);
				} else {
					PicViewLoader.getInstance().load(currentImage,
							PicViewActivity.currentIndex, true);
				}
			}
			titleView.setText(pageIndex + "/" + pageCount);
			// Registers for periodic excute calls; releaseResources and the save action remove it.
			TaskEngine.getInstance().addTask(this);
		} catch (Throwable t) {
			t.printStackTrace();
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = LanguageManager.loadedFailedText;
				handler.sendMessage(msg);
			}
		}
		// Title width is the screen width minus both navigation icons and 20 plus 32 pixels of
		// margins times Config.scale; a 480-pixel screen with 40-pixel icons at scale 1 leaves
		// 348.
		titleText = TextWrapper.create().firstLine(
				titleSource,
				screenWidth - Resources.getNavBackImage().getWidth() - Resources.getNavMenuImage().getWidth()
						- Config.scale * 10 * 2 - Config.scale * 8 * 4,
				GraphicsUtil.createTextStyle(0, 0, 0),
				GraphicsUtil.createDefaultPaint());
		// Starts the 4-second auto-hide countdown.
		scheduleHide();
	}

	/**
	 * Builds the shared menu items once and the control bar once per instance. The items live in a
	 * static list, so a later opening reuses them until releaseResources or the save action clear
	 * it; the save entry exists only if showShareButton was true when the list was built.
	 * componentClick tells the items apart by label text.
	 */
	private void initControls() {
		if (menuItems == null) {
			menuItems = new ArrayList<MenuItem2>();

			MenuItem2 mi = new MenuItem2();
			mi.readByte(LanguageManager.leftRotateLabel);
			mi.setListener(this);
			menuItems.add(mi);

			mi = new MenuItem2();
			mi.readByte(LanguageManager.rightRotateLabel);
			mi.setListener(this);
			menuItems.add(mi);

			mi = new MenuItem2();
			mi.readByte(LanguageManager.thumbLabel);
			mi.setListener(this);
			menuItems.add(mi);
			if (showShareButton) {
				mi = new MenuItem2();
				mi.readByte(LanguageManager.saveLocalLabel);
				mi.setListener(this);
				menuItems.add(mi);
			}
		}
		if (controlBar == null) {
			// The menu grid gets half the screen width; the bar adds padding on both sides and
			// sits right-aligned, 6 pixels from the edge, just under the navigation bar. A
			// 480-pixel screen with 200-pixel content gives width 224 at x 250.
			CardGridLayout grid = new CardGridLayout(screenWidth >> 1);
			grid.layoutForPopup();
			controlWidth = grid.getContentWidth();

			controlBar = new TouchCanvasView(this, grid);
			int btnHeight = Resources.getMenuBgBugImage().getHeight();
			int controlHeight = grid.getContentHeight() + btnHeight + controlHeaderGap + controlBottomGap;

			controlParams = new AbsoluteLayout.LayoutParams(controlWidth
					+ controlPadding * 2, controlHeight, screenWidth
					- controlWidth - controlPadding * 2 - controlMarginRight,
					Resources.getNavBgImage().getHeight());

			grid.setOffsetX(controlPadding);
			grid.setOffsetY(Resources.getMenuBgBugImage().getHeight() + controlHeaderGap);

			controlBar.setOffsetX(controlPadding);
			controlBar.setOffsetY(btnHeight + controlHeaderGap);
			controlBar.setLayoutParams(controlParams);
			// Starts hidden; the menu button toggles it.
			controlBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping the visible toolbar restarts its hide timer, except in grid mode.
	 */
	@Override
	public void onClick(View localView) {
		if ((this.gridEnabled)
				&& (localView.getId() == this.toolbar.getId())
				&& (this.toolbar.getVisibility() == 0)) {
			cancelHide();
			scheduleHide();
		}
	}

	/**
	 * Turns the view about its centre (pivot type 1, relative to self, at 0.5) in 400 ms. The end
	 * state is kept until message 18 or 19 clears the animation, refits and bakes the quarter turn
	 * into currentMatrix.
	 */
	public Animation createRotateAnimation(float paramFloat1, float paramFloat2) {
		Animation localAnimation = new RotateAnimation(paramFloat1, paramFloat2,
				1, 0.5F, 1, 0.5F);
		localAnimation.setDuration(400L);
		localAnimation.setFillAfter(true);
		localAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation paramAnimation) {
						Message localMessage = Message.obtain();
						if (PicViewActivity.this.forwardFlip) {
							localMessage.what = 18;
							PicViewActivity.this.handler
									.sendMessage(localMessage);
						} else {
							localMessage.what = 19;
							PicViewActivity.this.handler
									.sendMessage(localMessage);
						}
					}

					@Override
					public void onAnimationRepeat(Animation paramAnimation) {
					}

					@Override
					public void onAnimationStart(Animation paramAnimation) {
					}
				});
		return localAnimation;
	}

	/**
	 * Refreshes the thumbnail grid through message 15 after 700 ms.
	 */
	public void onItemLoaded(int paramInt,
			PicViewActivity.PicItem paramPicItem) {
		Message localMessage = Message.obtain();
		localMessage.what = 15;
		localMessage.obj = paramPicItem;
		localMessage.arg1 = paramInt;
		handler.sendMessageDelayed(localMessage, 700L);
	}

	/**
	 * A nonzero paramInt shows the cell's progress bar and 0 hides it; the cell then shows the
	 * name label instead of the image when its thumbnail failed.
	 */
	public void updateHolder(int paramInt,
			PicViewActivity.ViewHolder paramViewHolder,
			PicViewActivity.PicItem paramPicItem) {
		if (paramViewHolder.progress != null) {
			if (paramInt == 0) {
				if (paramViewHolder.progress.getVisibility() != View.GONE) {
					paramViewHolder.progress.setVisibility(View.GONE);
				}
			} else {
				if (paramViewHolder.progress.getVisibility() != View.VISIBLE) {
					paramViewHolder.progress.setVisibility(View.VISIBLE);
				}
			}
			paramViewHolder.progress.invalidate();
		}
		if (paramPicItem.thumbFailed) {
			setHolderLoading(paramViewHolder, true);
		} else {
			setHolderLoading(paramViewHolder, false);
		}
	}

	/**
	 * Shows (nonzero) or hides (0) the loading bar through message 15, so loader callbacks can
	 * call it and the view change still runs on the handler's thread.
	 */
	public void sendProgress(int paramInt) {
		Message localMessage = Message.obtain();
		localMessage.what = 15;
		localMessage.obj = this.loadingBar;
		localMessage.arg1 = paramInt;
		handler.sendMessage(localMessage);
	}

	public void showSpinner() {
		this.alphaFading = true;
		setSpinnerAlpha(255);
	}

	public void hideSpinner() {
		this.alphaFading = false;
		setSpinnerAlpha(0);
	}

	/**
	 * Values outside 0..255 are ignored.
	 */
	public void setSpinnerAlpha(int paramInt) {
		if ((paramInt < 0) || (paramInt > 255)) {
			return;
		}
		System.out.println("snow alpha:" + paramInt);
		this.loadingBar.getIndeterminateDrawable().setAlpha(paramInt);
	}

	/**
	 * Handles rotation in place: cancels any gesture, drops the prepared neighbour, recomputes the
	 * screen size and edge threshold, re-lays out the image view and posts message 16 to refit.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		this.touchMode = 0;
		this.touchMoved = false;
		if (paramConfiguration.orientation == 2) {
			if (this.gridView != null) {
				this.gridView.setNumColumns(4);
			}
		} else {
			if (this.gridView != null) {
				this.gridView.setNumColumns(3);
			}
		}
		resetMatrices();
		this.screenWidth = this.displayMetrics.widthPixels;
		if (this.fullscreen) {
			this.screenHeight = this.displayMetrics.heightPixels;
		} else {
			this.screenHeight = (this.displayMetrics.heightPixels - Config.statusBarHeight);
		}
		this.edgeThreshold = (this.screenWidth / 3);
		AbsoluteLayout.LayoutParams localLayoutParams;
		// Layout rule shared with showImage and updateCurrentPage: an image under a third of a
		// screen dimension gets a view of screen size at 0, a larger one three screens at minus
		// one screen so it can be panned. Width 200 on a 480 screen gives 1440 pixels at x -480.
		if (items.length != 0) {
			if (this.imageEnabled) {
				if ((currentImage == null)
						|| (!(currentImage instanceof BitmapDrawable))) {
					this.baseWidth = this.defaultSize;
					this.baseHeight = this.defaultSize;
				} else {
					this.baseWidth = GraphicsUtil
							.getImageWidthDensity((BitmapDrawable) currentImage);
					this.baseHeight = GraphicsUtil
							.getImageHeightDensity((BitmapDrawable) currentImage);
				}
				float f1;
				if (this.baseWidth * 3.0F < this.screenWidth) {
					f1 = this.screenWidth;
				} else {
					f1 = this.screenWidth * 3;
				}
				float f2;
				if (this.baseHeight * 3.0F < this.screenHeight) {
					f2 = this.screenHeight;
				} else {
					f2 = this.screenHeight * 3;
				}
				float f3;
				if (this.baseWidth * 3.0F < this.screenWidth) {
					f3 = 0.0F;
				} else {
					f3 = -this.screenWidth;
				}
				float f4;
				if (this.baseHeight * 3.0F < this.screenHeight) {
					f4 = 0.0F;
				} else {
					f4 = -this.screenHeight;
				}
				localLayoutParams = new AbsoluteLayout.LayoutParams((int) f1,
						(int) f2, (int) f3, (int) f4);
				this.currentView.setLayoutParams(localLayoutParams);

				Message localMessage = Message.obtain();
				localMessage.what = 16;
				this.handler.sendMessage(localMessage);
			}
			localLayoutParams = new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(this.screenWidth - 72) / 2, (this.screenHeight - 72) / 2);
			this.loadingBar.setLayoutParams(localLayoutParams);
		} else {
			// Empty list: re-centre the placeholder text for the new size.
			float f1 = Math.abs(GraphicsUtil.sharedPaint
					.measureText(LanguageManager.imagePlaceholderText));
			localLayoutParams = new AbsoluteLayout.LayoutParams(
					this.screenWidth, this.screenHeight, 0, 0);
			this.currentMatrix.reset();
			this.currentMatrix.postTranslate(this.screenWidth / 2 - f1 / 2.0F,
					this.screenHeight / 2);
			this.currentView.setImageMatrix(this.currentMatrix);
			this.currentView.setLayoutParams(localLayoutParams);
			this.currentView.setVisibility(View.VISIBLE);
		}
		// Only grid mode shows titleText, so only then is it clipped again to the new width.
		if (!this.imageEnabled) {
			this.titleText = TextWrapper.create()
					.firstLine(
							titleSource,
							this.screenWidth
									- Resources.getNavBackImage().getWidth()
									- Resources.getNavMenuImage().getWidth()
									- Config.scale * 10 * 2
									- Config.scale * 8 * 4,
							GraphicsUtil.createTextStyle(0, 0, 0),
							GraphicsUtil.createDefaultPaint());
			this.titleView.setText(this.titleText);
		}
		// Keeps the control bar anchored to the right edge.
		if (this.controlParams != null) {
			this.controlParams.x = (this.screenWidth - this.controlWidth
					- this.controlPadding * 2 - this.controlMarginRight);
		}
	}

	@Override
	public void onStop() {
		Logger2.log("PICVIEW", "PICVIEW onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Logger2.log("PICVIEW", "PICVIEW onStart");
		super.onStart();
	}

	/**
	 * Pauses the APN through PlatformUtil2 unless the viewer is closing or leaving for the save
	 * browser; the returning flag is used once.
	 */
	@Override
	public void onPause() {
		Logger2.log("PICVIEW", "PICVIEW onPause");
		if ((!finishing) && (!returning)) {
			PlatformUtil2.pauseApn();
		}
		if (returning) {
			returning = false;
		}
		PlatformUtil2.invokeCallback("selfImageView", (Object) null);
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger2.log("PICVIEW", "PICVIEW onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle paramBundle) {
		Logger2.log("PICVIEW", "PICVIEW onSaveInstanceState");
		super.onSaveInstanceState(paramBundle);
	}

	/**
	 * Creates the single handler every other part posts to. It is built in onCreate, so each case
	 * runs on the UI thread, and nothing runs once destroyed is set.
	 */
	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (PicViewActivity.this.destroyed) {
						return;
					}
					switch (msg.what) {
					// 0 and 3: show the image in obj, or keep currentImage when obj is null.
					case 0:
						PicViewActivity.this.showImage(msg.obj);
						break;
					// 1: adopt the dragged-in neighbour after a committed swipe.
					case 1:
						PicViewActivity.this.updateCurrentPage();
						break;
					// 2: fit the current image to the screen.
					case 2:
						PicViewActivity.this.fitImage(true);
						break;
					case 3: {
						Object picBitmapDrawable3 = msg.obj;
						PicViewActivity.this.showImage(picBitmapDrawable3);
						break;
					}
					case 4:
						if (msg.obj instanceof String) {
							PicViewActivity.this.showToast((String) msg.obj);
						}
						break;
					// 5: fatal load error; the toast uses PlatformUtil2's context because this
					// activity is finishing.
					case 5:
						try {
							PicViewActivity.this.releaseResources();
							PicViewActivity.this.finish();
							if ((msg.obj instanceof String)) {
								PlatformUtil2.showToast((String) msg.obj,
										PlatformUtil2.activityContext);
							}
						} catch (Exception arg3) {
							arg3.printStackTrace();
						}
						break;
					// 7: a snap animation ended. The current page keeps the visual offset by
					// adding translateX/translateY to its matrix; the neighbour's matrix returns
					// to its resting place, the neighbour is dropped and the path fetched for it
					// goes through openFile(path, false).
					case 7:
						if ((msg.obj != null)
								&& ((msg.obj instanceof DHImageView))) {
							DHImageView imageView = (DHImageView) msg.obj;
							imageView.clearAnimation();
							imageView.setAnimation(null);
							if (imageView.equals(PicViewActivity.this.currentView)) {
								PicViewActivity.this.currentMatrix
										.postTranslate(
												PicViewActivity.this.translateX,
												PicViewActivity.this.translateY);
								PicViewActivity.this.applyMatrix(imageView,
										PicViewActivity.this.currentMatrix);
								PicViewActivity.this.gestureEnabled = true;
							} else if (imageView
									.equals(PicViewActivity.this.nextView)) {
								PicViewActivity.this.imageParams = ((AbsoluteLayout.LayoutParams) PicViewActivity.this.nextView
										.getLayoutParams());

								PicViewActivity.this.nextMatrix.reset();
								PicViewActivity.this.nextMatrix
										.postTranslate(
												PicViewActivity.this.pageOffsetX
														+ PicViewActivity.this.imageParams.x,
												PicViewActivity.this.pageOffsetY);

								PicViewActivity.this.applyMatrix(imageView,
										PicViewActivity.this.nextMatrix);
								PicViewActivity.this.gestureEnabled = true;
								if ((PicViewActivity.pendingIndex > 0)
										&& (PicViewActivity.pendingIndex <= PicViewActivity.items.length)) {
									PicViewActivity.this
											.openFile(
													PicViewActivity.items[(PicViewActivity.pendingIndex - 1)].path,
													false);
									PicViewActivity.pendingIndex = 0;
								}
								PicViewActivity.nextImage = null;
								PicViewActivity.this.nextView
										.setImageBitmap(null);
							}
						}
						break;
					// 8: a zoom-back animation ended; the matrix is scaled about the view centre
					// by fit over current so it matches what the animation showed. Current 0.5 and
					// fit 1 give a factor of 2.
					case 8:
						if ((msg.obj != null)
								&& ((msg.obj instanceof DHImageView))) {
							DHImageView imageView2 = (DHImageView) msg.obj;
							imageView2.clearAnimation();
							imageView2.setAnimation(null);
							if (imageView2.equals(PicViewActivity.this.currentView)) {
								float[] scale = new float[9];
								PicViewActivity.this.currentMatrix
										.getValues(scale);
								PicViewActivity.this.readMatrixScale(scale);
								PicViewActivity.this.currentMatrix.postScale(
										PicViewActivity.this.fitScaleX
												/ PicViewActivity.this.curScaleX,
										PicViewActivity.this.fitScaleY
												/ PicViewActivity.this.curScaleY,
										imageView2.getWidth() / 2.0F,
										imageView2.getHeight() / 2.0F);

								PicViewActivity.this.applyMatrix(imageView2,
										PicViewActivity.this.currentMatrix);

								PicViewActivity.this.gestureEnabled = true;
							}
						}
						break;
					// 9: a page slide ended; the old page is cleared and the page turns in the
					// hinted direction. switchPage inside turnPage reads swipeCommitted, so it is
					// cleared only afterwards.
					case 9:
						if ((msg.obj != null)
								&& ((msg.obj instanceof DHImageView))) {
							DHImageView imgView = (DHImageView) msg.obj;

							imgView.clearAnimation();
							if (imgView.equals(PicViewActivity.this.currentView)) {
								PicViewActivity.this.currentView
										.setImageBitmap(null);

								if (PicViewActivity.this.showPrevHint) {
									PicViewActivity.this.turnPage(5);
								}
								if (PicViewActivity.this.showNextHint) {
									PicViewActivity.this.turnPage(6);
								}
								PicViewActivity.this.swipeCommitted = false;
							} else if (imgView.equals(PicViewActivity.this.nextView)) {
								PicViewActivity.this.gestureEnabled = true;
							}
						}
						break;
					// 10: a thumbnail finished loading.
					case 10:
						PicViewActivity.this.thumbAdapter
								.notifyDataSetChanged();
						break;
					// 11: a grid cell was chosen; arg1 is the 0-based cell, so the page is arg1 +
					// 1. When it is the page already shown, only a missing image is replaced.
					// Another page is decoded from its cache file if remote and cached, requested
					// from the loader if it has not failed, or taken from UiManager's image source
					// when local; anything unusable shows the placeholder.
					case 11: {
						PicViewActivity.nextImage = null;
						PicViewActivity.this.rotation = 0;
						PicViewActivity.this.translateX = 0.0F;

						boolean cached = true;
						int newPage = msg.arg1 + 1;

						if (PicViewActivity.pageIndex == newPage) {
							if (PicViewActivity.currentImage == null) {
								if (PicViewActivity.items[(newPage - 1)].remote) {
									if (PicViewActivity.items[(newPage - 1)].imageCache != null) {
										InputStream is = null;
										try {
											is = FileUtil
													.openInputStream(PicViewActivity.items[(newPage - 1)].imageCache);
										} catch (IOException e1) {
											e1.printStackTrace();
										}

										if (is != null) {
											Object obj = GraphicsUtil
													.decodeStreamWithConfig(
															is, 4, false);
											PicViewActivity.setCurrentImage(obj);
											try {
												is.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else {
											if (PicViewActivity.placeholderDrawable != null) {
												PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
											}
										}
									} else if (!PicViewActivity.items[(newPage - 1)].loadFailed) {
										PicViewLoader.getInstance().load(
												PicViewActivity.items[(newPage - 1)].path,
												newPage, true);
										cached = false;
									} else if (PicViewActivity.placeholderDrawable != null) {
										PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
									}
								} else if (PicViewActivity.placeholderDrawable != null) {
									PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
								}
							}
						} else {
							if (PicViewActivity.items[(newPage - 1)].remote) {
								PicViewActivity.setCurrentImage((Object) null);

								if (PicViewActivity.items[(newPage - 1)].imageCache != null) {
									InputStream is = null;
									try {
										is = FileUtil
												.openInputStream(PicViewActivity.items[(newPage - 1)].imageCache);
									} catch (IOException e1) {
										e1.printStackTrace();
									}

									if (is != null) {
										Object obj = GraphicsUtil
												.decodeStreamWithConfig(is, 4,
														false);
										PicViewActivity.setCurrentImage(obj);
									} else {
										if (PicViewActivity.placeholderDrawable != null) {
											PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
										}
									}
								} else if (!PicViewActivity.items[(newPage - 1)].loadFailed) {
									PicViewLoader.getInstance().load(
											PicViewActivity.items[(newPage - 1)].path,
											newPage, true);
									cached = false;
								} else if (PicViewActivity.placeholderDrawable != null) {
									PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
								}
							} else {
								String url = PicViewActivity.items[(newPage - 1)].path;
								Object obj = UiManager.getInstance().processSource((byte) 5, url, null, null, null);

								if ((obj == null)
										|| (!(obj instanceof CachedImage))) {
									if (PicViewActivity.placeholderDrawable != null) {
										PicViewActivity.currentImage = PicViewActivity.placeholderDrawable;
									}
								} else {
									Object obj1 = ((CachedImage) obj)
											.getImage();
									PicViewActivity.setCurrentImage(obj1);
								}
							}
							// Runs before setPageIndex, so this is the path of the page being
							// left, given to openFile with true as releaseResources does for every
							// item.
							PicViewActivity.this
									.openFile(
											PicViewActivity.items[(PicViewActivity.pageIndex - 1)].path,
											true);
						}
						PicViewActivity.setPageIndex(newPage);
						PicViewActivity.currentIndex = newPage;
						PicViewActivity.this.showImage(PicViewActivity.currentImage);
						// When no loader request was needed, the loader is told the new page and
						// asked to preload its neighbour.
						if (cached) {
							PicViewLoader.getInstance().cachePending = true;
							PicViewLoader.getInstance().setCurrentIndex(newPage);
							PicViewLoader.getInstance().preloadNext();
						}
						break;
					}
					// 12: the grid opened; stop the current load, re-enable preloading and pass
					// pageIndex to the loader's setPageCount.
					case 12:
						PicViewLoader.getInstance().cancel();
						PicViewLoader.getInstance().preloadEnabled = true;
						PicViewLoader.getInstance().setPageCount(
								PicViewActivity.pageIndex);
						break;
					// 13: start the first half of the page flip for the chosen cell.
					case 13:
						PicViewActivity.this.startFlip(0.0F, 90.0F, msg.arg1);
						break;
					// 14: the auto-hide timer fired. The control bar always closes; with the grid
					// visible the toolbar stays and the timer is cancelled, otherwise the toolbar
					// slides away.
					case 14:
						PicViewActivity.this.controlBar
								.setVisibility(View.GONE);
						if (PicViewActivity.this.gridView.getVisibility() == 0) {
							PicViewActivity.this.cancelHide();
						} else {
							PicViewActivity.this.toolbar.setVisibility(View.GONE);
							PicViewActivity.this.hideToolbar();
						}
						break;
					// 15: a PicItem refreshes the grid; the loading bar is shown for a nonzero
					// arg1 and hidden for 0, with the spinner alpha changed only when the
					// visibility actually changes.
					case 15:
						if ((msg.obj instanceof PicViewActivity.PicItem)) {
							PicViewActivity.this.thumbAdapter
									.notifyDataSetChanged();
						} else if ((msg.obj instanceof ProgressBar)) {
							if ((ProgressBar) msg.obj != null) {
								if (msg.arg1 == 0) {
									if (((ProgressBar) msg.obj)
											.getVisibility() != View.GONE) {
										((ProgressBar) msg.obj)
												.setVisibility(View.GONE);
										PicViewActivity.this.hideSpinner();
									}
								} else {
									if (((ProgressBar) msg.obj)
											.getVisibility() != View.VISIBLE) {
										((ProgressBar) msg.obj)
												.setVisibility(View.VISIBLE);
										PicViewActivity.this.showSpinner();
									}
								}
							}
						}

						PicViewActivity.this.currentView.invalidate();
						break;
					// 16: refit after a configuration change. The first time the zoom differs from
					// the page's fit scale, fitImage(false) re-centres at the current zoom;
					// otherwise, or on the next message 16, the image is fitted again.
					case 16: {
						float[] scale = new float[9];
						PicViewActivity.this.currentMatrix.getValues(scale);
						PicViewActivity.this.readMatrixScale(scale);
						if ((Math.abs(PicViewActivity.this.curScaleX) != PicViewActivity.items[(PicViewActivity.pageIndex - 1)].scaleX)
								&& (PicViewActivity.this.ready)) {
							PicViewActivity.this.ready = false;
							PicViewActivity.this.fitImage(false);
						} else {
							PicViewActivity.this.ready = true;
							PicViewActivity.this.fitImage(true);
						}
						break;
					}
					// 17: arg1 and arg2 are page numbers passed to openFile(path, true); a value
					// outside 1..pageCount, such as 0, is skipped.
					case 17: {
						int a = msg.arg1;
						if ((a > 0) && (a <= PicViewActivity.pageCount)) {
							PicViewActivity.this.openFile(
									PicViewActivity.items[(a - 1)].path, true);
						}
						int b = msg.arg2;
						if ((b > 0) && (b <= PicViewActivity.pageCount)) {
							PicViewActivity.this.openFile(
									PicViewActivity.items[(b - 1)].path, true);
						}
						break;
					}
					// 18 and 19: a rotate animation ended. The image is refitted with the old
					// rotation, then the quarter turn is applied about the view centre and added
					// to rotation, so four left turns go 0, -90, -180, -270, 0.
					case 18:
						PicViewActivity.this.currentView.clearAnimation();
						PicViewActivity.this.currentView.setAnimation(null);
						PicViewActivity.this.fitImage(true);
						PicViewActivity.this.currentMatrix.postRotate(-90.0F,
								PicViewActivity.this.currentView.getWidth() / 2,
								PicViewActivity.this.currentView.getHeight() / 2);

						PicViewActivity.this.applyMatrix(
								PicViewActivity.this.currentView,
								PicViewActivity.this.currentMatrix);

						PicViewActivity.this.rotation -= 90;
						PicViewActivity.this.rotation %= 360;
						break;
					case 19:
						PicViewActivity.this.currentView.clearAnimation();
						PicViewActivity.this.currentView.setAnimation(null);
						PicViewActivity.this.fitImage(true);
						PicViewActivity.this.currentMatrix.postRotate(90.0F,
								PicViewActivity.this.currentView.getWidth() / 2.0F,
								PicViewActivity.this.currentView.getHeight() / 2.0F);

						PicViewActivity.this.applyMatrix(
								PicViewActivity.this.currentView,
								PicViewActivity.this.currentMatrix);

						PicViewActivity.this.rotation += 90;
						PicViewActivity.this.rotation %= 360;
						break;
					default:
						break;
					}
				}
			};
		}
	}

	/**
	 * Loads the neighbouring page into the second view while the current one is
	 * dragged past the screen edge.
	 */
	private void prepareNextPage() {
		this.nextMatrix.reset();
		int page = pageIndex;
		int target = currentIndex;
		float f1 = 0.0F;
		this.pageOffsetX = 0.0F;
		this.pageOffsetY = 0.0F;
		float offsetX = 0.0F;
		// The current image's rectangle now and at the last touch down, both in view coordinates.
		RectF localRectF = getImageRect(currentImage);
		this.currentMatrix.mapRect(localRectF);
		imageParams = ((AbsoluteLayout.LayoutParams) this.currentView
				.getLayoutParams());
		RectF originalRectF = getImageRect(currentImage);
		this.savedMatrix.mapRect(originalRectF);
		// The target page is one step in the swipe direction, clamped to 1..pageCount.
		if ((page >= 1) && (page <= pageCount)
				&& ((this.swipePrev) || (this.swipeNext))) {
			if (this.swipePrev) {
				target--;
				if (target < 1) {
					target = 1;
				}
			} else if (this.swipeNext) {
				target++;
				if (target > pageCount) {
					target = pageCount;
				}
			}
			pendingIndex = target;
			// A remote neighbour appears only if its full image is already cached; loadCachedPage
			// decodes it into nextImage because a swipe flag is still set. A local one is
			// requested with the current flag false, and onImageLoaded later stores it in
			// nextImage, so it may appear only on a later move.
			if (items[(target - 1)].remote) {
				int m = indexOfCache(PicViewLoader.buildCacheFileName(target,
						cacheHeight, cacheWidth, false));
				if (m != -1) {
					loadCachedPage(m);
				}
			} else {
				PicViewLoader.getInstance().paused = true;
				PicViewLoader.getInstance().load(items[(target - 1)].path, target, false);
			}
		}
		if ((nextImage != null) && (nextImage instanceof BitmapDrawable)) {
			this.nextView.setImageBitmap(((BitmapDrawable) nextImage)
					.getBitmap());
			float d3 = GraphicsUtil
					.getImageWidthDensity((BitmapDrawable) nextImage);
			float d4 = GraphicsUtil
					.getImageHeightDensity((BitmapDrawable) nextImage);
			// Same fit rule as fitImage(true). A 960 x 640 image on a 480 x 800 screen with no
			// scaleMode is only too wide, so scale is 0.5, it shows as 480 x 320 and sits 240
			// pixels down.
			float scale = 1.0F;
			if (!StringUtil.isEmpty((Object) scaleMode)) {
				if (StringUtil.isEqual((Object) scaleMode, (Object) "width")) {
					scale = this.screenWidth / d3;
				} else if (StringUtil.isEqual((Object) scaleMode, (Object) "height")) {
					scale = this.screenHeight / d4;
				}
			} else if ((d3 > this.screenWidth) && (d4 > this.screenHeight)) {
				scale = Math.min(this.screenWidth / d3, this.screenHeight / d4);
			} else if (d3 > this.screenWidth) {
				scale = this.screenWidth / d3;
			} else if (d4 > this.screenHeight) {
				scale = this.screenHeight / d4;
			}
			float d1 = scale * d3;
			float d2 = scale * d4;

			// Previous page: nextView is two screens wide starting one screen to the left, and the
			// page goes at its centring offset plus f1, the current image's left edge on screen
			// less its centring gap and edgeOffset, so it ends up just left of the current page.
			if ((page >= 1) && (page <= pageCount) && (this.swipePrev)) {
				if (d1 < screenWidth) {
					this.pageOffsetX = ((this.screenWidth - d1) / 2.0F);
				} else {
					this.pageOffsetX = 0.0F;
				}
				if ((currentImage != null)
						&& ((nextImage instanceof BitmapDrawable))) {
					if (localRectF.right - localRectF.left <= this.screenWidth) {
						f1 = localRectF.left
								+ imageParams.x
								- (this.screenWidth - (localRectF.right - localRectF.left))
								/ 2.0F;
					} else {
						f1 = localRectF.left + imageParams.x;
					}
				}
				f1 -= (float) edgeOffset;
				offsetX = this.pageOffsetX + f1;
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						this.screenWidth * 2, this.screenHeight,
						-this.screenWidth, 0);
				this.nextView.setLayoutParams(params);
			}
			// Next page: nextView is two screens wide at 0 and the page starts one screen to the
			// right, centred, pulled left by f4: how far the current image's right edge has moved
			// in from its saved place, or its gap to the screen edge when wider than the screen.
			// Only a page before the last qualifies.
			if ((page >= 1) && (page < pageCount) && (this.swipeNext)) {
				if (d1 < this.screenWidth) {
					this.pageOffsetX = (this.screenWidth + (this.screenWidth - d1) / 2.0F);
				} else {
					this.pageOffsetX = this.screenWidth;
				}
				float f4;
				if ((currentImage != null)
						&& ((nextImage instanceof BitmapDrawable))) {
					if (localRectF.right - localRectF.left <= this.screenWidth) {
						f4 = originalRectF.right
								+ imageParams.x
								- (localRectF.right + imageParams.x);
					} else {
						f4 = this.screenWidth
								- (localRectF.right + imageParams.x);
					}
				} else {
					f4 = f1;
				}
				f4 -= edgeOffset;
				offsetX = this.pageOffsetX - f4;
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						this.screenWidth * 2, this.screenHeight, 0, 0);
				this.nextView.setLayoutParams(params);
			}
			if (d2 <= this.screenHeight) {
				this.pageOffsetY = ((this.screenHeight - d2) / 2.0F);
			} else {
				this.pageOffsetY = 0.0F;
			}
			// Scale first, then translate, so the offsets stay in screen pixels; the result is
			// also kept as savedNextMatrix for the next touch down.
			this.nextMatrix.postScale(scale, scale);
			this.nextMatrix.postTranslate(offsetX, this.pageOffsetY);
			this.savedNextMatrix.set(this.nextMatrix);
			applyMatrix(this.nextView, this.nextMatrix);
		} else {
			this.nextView.setImageBitmap(null);
		}
		// Both flags are one-shot.
		this.swipePrev = false;
		this.swipeNext = false;
		this.nextView.invalidate();
	}

	private void applyMatrix(DHImageView paramImageView,
			Matrix paramMatrix) {
		if (paramImageView != null) {
			paramImageView.setImageMatrix(paramMatrix);
		}
	}

	public static void setCurrentImage(Object paramObject) {
		currentImage = paramObject;
	}

	/**
	 * Puts currentImage in currentView. A BitmapDrawable hides the spinner and sets the base size
	 * from the image; anything else clears the view, uses defaultSize and shows the spinner. The
	 * view is then laid out by the third-of-screen rule, the image fitted, and the title shows
	 * page/count.
	 */
	private void showImage(Object paramObject) {
		if (paramObject != null) {
			setCurrentImage(paramObject);
		}
		float f1;
		float f2;
		float f3;
		float f4;
		if ((currentImage instanceof BitmapDrawable)) {
			sendProgress(0);
			setCurrentImage(currentImage);
			Bitmap localBitmap = ((BitmapDrawable) currentImage).getBitmap();
			this.currentView.setImageBitmap(localBitmap);
			this.savedMatrix.set(this.currentView.getImageMatrix());
			this.baseWidth = GraphicsUtil
					.getImageWidthDensity((BitmapDrawable) currentImage);
			this.baseHeight = GraphicsUtil
					.getImageHeightDensity((BitmapDrawable) currentImage);
		} else {
			this.currentView.setImageBitmap(null);
			this.baseWidth = this.defaultSize;
			this.baseHeight = this.defaultSize;
			sendProgress(1);
		}
		if (this.baseWidth * 3.0F < this.screenWidth) {
			f1 = this.screenWidth;
		} else {
			f1 = this.screenWidth * 3;
		}
		if (this.baseHeight * 3.0F < this.screenHeight) {
			f2 = this.screenHeight;
		} else {
			f2 = this.screenHeight * 3;
		}
		if (this.baseWidth * 3.0F < this.screenWidth) {
			f3 = 0.0F;
		} else {
			f3 = -this.screenWidth;
		}
		if (this.baseHeight * 3.0F < this.screenHeight) {
			f4 = 0.0F;
		} else {
			f4 = -this.screenHeight;
		}

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) f1, (int) f2,
				(int) f3, (int) f4);
		this.currentView.setLayoutParams(params);
		fitImage(true);
		this.titleView.setText(pageIndex + "/" + pageCount);
		this.currentView.invalidate();
	}

	/**
	 * Switches to the neighbour prepared during a committed swipe: nextImage becomes currentImage
	 * and nextView is cleared. Message 17 then gets the page two steps back along the swipe and
	 * the page being left; moving from 3 to 4 posts arg1 2 and arg2 3, with arg1 0 when page 2 has
	 * the same path as page 4. Without a neighbour the view is cleared and the spinner shown.
	 */
	private void updateCurrentPage() {
		if ((nextImage instanceof BitmapDrawable)) {
			sendProgress(0);
			setCurrentImage(nextImage);

			applyMatrix(currentView, nextMatrix);
			savedMatrix.set(currentView.getImageMatrix());

			if (currentImage != null) {
				currentView
						.setImageBitmap(((BitmapDrawable) currentImage)
								.getBitmap());
			} else {
				currentView.setImageBitmap(null);
			}

			baseWidth = GraphicsUtil
					.getImageWidthDensity((BitmapDrawable) currentImage);
			baseHeight = GraphicsUtil
					.getImageHeightDensity((BitmapDrawable) currentImage);

			nextImage = null;
			nextView.setImageBitmap(null);

			int idx;
			if (currentIndex > pageIndex) {
				idx = pageIndex - 1;
			} else {
				idx = pageIndex + 1;
			}
			int releaseIdx = (idx > 0) && (idx <= pageCount)
					&& (items[(idx - 1)].path.equals(items[(currentIndex - 1)].path)) ? 0 : idx;

			Message msg = Message.obtain();
			msg.what = 17;
			msg.arg1 = releaseIdx;
			msg.arg2 = pageIndex;
			handler.sendMessage(msg);
		} else {
			currentView.setImageBitmap(null);
			baseWidth = defaultSize;
			baseHeight = defaultSize;
			sendProgress(1);
		}
		// pageIndex changes only here, after the message above captured the old value.
		setPageIndex(currentIndex);

		float f1;
		if (baseWidth * 3.0F < screenWidth) {
			f1 = screenWidth;
		} else {
			f1 = screenWidth * 3;
		}
		float f2;
		if (baseHeight * 3.0F < screenHeight) {
			f2 = screenHeight;
		} else {
			f2 = screenHeight * 3;
		}
		float f3;
		if (baseWidth * 3.0F < screenWidth) {
			f3 = 0.0F;
		} else {
			f3 = -screenWidth;
		}
		float f4;
		if (baseHeight * 3.0F < screenHeight) {
			f4 = 0.0F;
		} else {
			f4 = -screenHeight;
		}

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams((int) f1, (int) f2,
				(int) f3, (int) f4);
		currentView.setLayoutParams(params);
		fitImage(true);
		titleView.setText(pageIndex + "/" + pageCount);
		currentView.invalidate();
	}

	/**
	 * Consumes every key. Menu shows the toolbar if hidden and restarts its timer; back closes the
	 * viewer after releaseResources.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			if (this.toolbar.getVisibility() == 8) {
				this.toolbar.setVisibility(View.VISIBLE);
				showToolbar();
				scheduleHide();
			}
		} else {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				releaseResources();
				finish();
			}
		}
		return true;
	}

	/**
	 * Scales about the view centre in 200 ms, disabling gestures at the start; the end posts
	 * message 8 with the view so its matrix can be set to match.
	 */
	protected Animation createZoomAnimation(float from_x, float to_x,
			float from_y, float to_y, final Object image) {
		Animation anim = new ScaleAnimation(from_x, to_x, from_y, to_y, 1, 0.5F, 1, 0.5F);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				PicViewActivity.this.gestureEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				Message localMessage = Message.obtain();
				localMessage.what = 8;
				localMessage.obj = image;
				PicViewActivity.this.handler.sendMessage(localMessage);
			}
		});
		anim.setDuration(200L);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	/**
	 * 100 ms slide used for page turns; the end posts message 9.
	 */
	protected Animation createSlideAnimation(final float from_x, final float to_x,
			final float from_y, final float to_y, final Object image) {
		Animation anim = new TranslateAnimation(from_x, to_x, from_y, to_y);
		anim.setDuration(100L);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				PicViewActivity.this.gestureEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				Message localMessage = Message.obtain();
				localMessage.what = 9;
				localMessage.obj = image;
				PicViewActivity.this.handler.sendMessage(localMessage);
			}
		});
		return anim;
	}

	/**
	 * 100 ms slide used to snap a page back; the end posts message 7, which bakes the offset into
	 * the matrix.
	 */
	protected Animation createSnapAnimation(float from_x, float to_x,
			float from_y, float to_y, final Object image) {
		Animation anim = new TranslateAnimation(from_x, to_x, from_y, to_y);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
				PicViewActivity.this.gestureEnabled = false;
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				Message localMessage = Message.obtain();
				localMessage.what = 7;
				localMessage.obj = image;
				PicViewActivity.this.handler.sendMessage(localMessage);
			}
		});
		anim.setDuration(100L);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Shared listener for the image view and both toolbar buttons. Masked actions: 0 down, 1 up, 2
	 * move, 5 second finger down, 6 a finger up. After any handled action both matrices are pushed
	 * to their views, and true is always returned so the views get the whole gesture.
	 */
	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		if (!this.gestureEnabled) {
			this.touchMode = -1;
		} else {
			float[] arrayOfFloat = new float[9];
			if ((paramView.getLayoutParams() instanceof AbsoluteLayout.LayoutParams)) {
				this.imageParams = ((AbsoluteLayout.LayoutParams) paramView
						.getLayoutParams());
			}

			switch (paramMotionEvent.getAction() & 0xFF) {
			case 0: {
				touchMode = modeNone;
				touchMoved = true;

				// On touch down, an image narrower or shorter than the screen but partly off it is
				// moved back to centre. Screen 480, image 200 wide with its left edge at -380 on
				// screen: dx is 380 + 140, putting the edge at 140, the centred position.
				if ((currentImage != null)
						&& ((imageParams.x < 0) || (imageParams.y < 0))) {
					RectF localRectF4 = getImageRect(currentImage);
					currentMatrix.mapRect(localRectF4);
					float f4 = localRectF4.right - localRectF4.left;
					float f5 = localRectF4.bottom - localRectF4.top;
					float dx;
					if (f4 <= screenWidth) {
						if (localRectF4.left + imageParams.x < 0.0F) {
							dx = -(localRectF4.left + imageParams.x)
									+ (screenWidth - f4) / 2.0F;
						} else {
							dx = 0.0F;
						}
						if (localRectF4.right + imageParams.x > screenWidth) {
							dx = -(localRectF4.right + imageParams.x - screenWidth)
									- (screenWidth - f4) / 2.0F;
						}
					} else {
						dx = 0.0F;
					}

					float dy;
					if (f5 <= screenHeight) {
						if (localRectF4.top + imageParams.y < 0.0F) {
							dy = -(localRectF4.top + imageParams.y)
									+ (screenHeight - f5) / 2.0F;
						} else {
							dy = 0.0F;
						}
						if (localRectF4.bottom + imageParams.y > screenHeight) {
							dy = -(localRectF4.bottom + imageParams.y - screenHeight)
									- (screenHeight - f5) / 2.0F;
						}
					} else {
						dy = 0.0F;
					}

					if ((dx != 0.0F) || (dy != 0.0F)) {
						currentMatrix.postTranslate(dx, dy);
					}
				}

				// Snapshots for zoomImage, dragPage and flipPage, and the first finger position in
				// screen coordinates.
				savedMatrix.set(currentMatrix);
				savedNextMatrix.set(nextMatrix);
				if (imageParams != null) {
					downPoint.set(paramMotionEvent.getX() + imageParams.x,
							paramMotionEvent.getY());
					dragAllowed = true;
					firstMove = true;
					lastTouchX = (paramMotionEvent.getX() + imageParams.x);
					lastTouchY = paramMotionEvent.getY();
				}
				// The menu button highlights, toggles the control bar and holds off auto-hide; it
				// is ignored while the toolbar slides away or in grid mode.
				if ((!menuHidden) && (gridEnabled)
						&& (this.leftButton.equals(paramView))) {
					touchBusy = true;
					leftButton.setBackgroundDrawable(asBitmapDrawable(
							Resources.getNavBtnRightFocusImage().getImage()));
					if (controlBar.getVisibility() == View.GONE) {
						controlBar.setVisibility(View.VISIBLE);
					} else {
						controlBar.setVisibility(View.GONE);
					}
					cancelHide();
					controlBar.invalidate();
				}
				if ((!menuHidden) && (this.backButton.equals(paramView))) {
					touchBusy = true;
					this.backButton.setBackgroundDrawable(asBitmapDrawable(
							Resources.getNavBtnLeftFocusImage().getImage()));
				}
				break;
			}
			// Release of the menu button restarts the hide timer; release of the back button
			// closes the viewer. After a pinch dragAllowed is false and the remaining finger's
			// release is ignored.
			case 1:
				if (this.leftButton.equals(paramView)) {
					scheduleHide();
					this.touchBusy = false;
					this.leftButton.setBackgroundDrawable(null);
					return true;
				}
				if (this.backButton.equals(paramView)) {
					this.touchBusy = false;
					releaseResources();
					finish();
					return true;
				}
				if (!dragAllowed) {
					return true;
				}
				// fall through: a released finger is handled like a released pointer
			case 6:
				// A released finger first zooms back to the fit scale if the image is smaller.
				// When fitScaleX is negative because of rotation the comparison flips: fit -1 and
				// current -0.6 counts as smaller and animates by 1.67.
				if ((!this.imageEnabled) || (this.touchBusy)) {
					return true;
				}
				this.currentMatrix.getValues(arrayOfFloat);
				if (items.length != 0) {
					readMatrixScale(arrayOfFloat);
					if (this.fitScaleX > 0.0F) {
						if (this.curScaleX < this.fitScaleX) {
							this.currentView.startAnimation(createZoomAnimation(
									1.0F, this.fitScaleX / this.curScaleX,
									1.0F, this.fitScaleY / this.curScaleY,
									this.currentView));
						}
					} else if (this.curScaleX > this.fitScaleX) {
						this.currentView.startAnimation(createZoomAnimation(
								1.0F, this.fitScaleX / this.curScaleX, 1.0F,
								this.fitScaleY / this.curScaleY, this.currentView));
					}
				}

				// End of a pinch: clearing dragAllowed makes the last finger's release ignored.
				if ((this.touchMode == modeZoom) && (this.dragAllowed)) {
					this.dragAllowed = false;
					this.touchMode = modeNone;
				} else if (this.touchMode == modeDrag) {
					if (this.toolbar.getVisibility() == View.VISIBLE
							&& this.hideTimer != null) {
						cancelHide();
						this.toolbar.setVisibility(View.GONE);
						this.controlBar.setVisibility(View.GONE);
						hideToolbar();
					}
					if (items.length != 0) {
						Matrix localMatrix = this.currentView.getImageMatrix();
						RectF localRectF4 = getImageRect(currentImage);
						localMatrix.mapRect(localRectF4);
						float f1 = localRectF4.right - localRectF4.left;
						this.showPrevHint = false;
						this.showNextHint = false;
						this.showHint = false;
						if (f1 < this.screenWidth) {
							if (localRectF4.right + imageParams.x
									+ (screenWidth - f1) / 2.0F < screenWidth
									- edgeThreshold) {
								if (pageIndex < pageCount) {
									this.showNextHint = true;
									this.showHint = true;
								}
							} else if (localRectF4.left + imageParams.x
									- (screenWidth - f1) / 2.0F > edgeThreshold
									&& pageIndex > 1) {
								this.showPrevHint = true;
								this.showHint = true;
							}
						} else if (localRectF4.right + imageParams.x < screenWidth
								- edgeThreshold) {
							if (pageIndex < pageCount) {
								this.showNextHint = true;
								this.showHint = true;
							}
						} else if (localRectF4.left + imageParams.x > edgeThreshold
								&& pageIndex > 1) {
							this.showPrevHint = true;
							this.showHint = true;
						}
						// The page turns only if a neighbour was prepared during this drag
						// (firstMove false); otherwise it snaps back and the spinner returns to
						// full alpha.
						if ((this.showHint) && (!this.firstMove)) {
							pendingIndex = 0;
							this.swipeCommitted = true;
							flipPage(localRectF4);
						} else {
							snapBack(localRectF4);

							if (this.alphaFading && overlayAlpha < 255) {
								this.setSpinnerAlpha(255);
								Animation fadeIn = new AlphaAnimation(overlayAlpha / 255.0F, 1.0F);
								fadeIn.setDuration(100L);
								fadeIn.setFillAfter(true);
								this.loadingBar.setAnimation(fadeIn);
							}
						}
						lastTouchX = 0.0F;
						lastTouchY = 0.0F;
						touchMode = modeNone;
						downPoint.set(0.0F, 0.0F);
						touchMoved = false;
					}
				} else {
					// A tap on the image toggles the toolbar; hiding happens only with autoHide,
					// and an open control bar closes first.
					if ((!paramView.equals(leftButton))
							&& (!paramView.equals(backButton))
							&& (!paramView.equals(toolbar))) {
						if (this.toolbar.getVisibility() == View.GONE) {
							this.toolbar.setVisibility(View.VISIBLE);
							showToolbar();
							scheduleHide();
						} else {
							if (this.toolbar.getVisibility() == View.VISIBLE) {
								if (this.controlBar.getVisibility() == View.VISIBLE) {
									this.controlBar.setVisibility(View.GONE);
								}
								if (autoHide) {
									cancelHide();
									this.toolbar.setVisibility(View.GONE);
									hideToolbar();
								}
							}
						}
					}
				}
				this.zoomCentered = false;
				break;
			// The step is measured from downPoint on the first move and from the last position
			// afterwards; the first step beyond touchSlop in any direction starts a drag, unless a
			// pinch cleared touchMoved.
			case 2: {
				if (this.touchBusy) {
					return true;
				}
				float f6x;
				float f7;
				if ((lastTouchX == 0.0F) && (lastTouchY == 0.0F)) {
					f6x = paramMotionEvent.getX() + imageParams.x - downPoint.x;
					f7 = paramMotionEvent.getY() - downPoint.y;
				} else {
					f6x = paramMotionEvent.getX() + imageParams.x - lastTouchX;
					f7 = paramMotionEvent.getY() - lastTouchY;
				}

				if ((this.touchMode == modeNone) && (touchMoved)
						&& ((f6x > touchSlop) || (f7 > touchSlop)
								|| (f6x < -touchSlop) || (f7 < -touchSlop))) {
					this.touchMode = modeDrag;
				}

				if (items.length == 0) {
					return true;
				}

				int i = 0;
				if (this.touchMode == modeDrag) {
					dragPage(paramMotionEvent);
					i = 1;
				} else if (this.touchMode == modeZoom) {
					zoomImage(paramMotionEvent);
					i = 1;
				}

				// Dragging or zooming the image closes an open control bar.
				if ((i != 0) && (!paramView.equals(this.leftButton))
						&& (!paramView.equals(this.backButton))
						&& (!paramView.equals(this.toolbar))
						&& (this.toolbar.getVisibility() == View.VISIBLE)
						&& (this.controlBar.getVisibility() == View.VISIBLE)) {
					this.controlBar.setVisibility(View.GONE);
				}
				break;
			}
			// Second finger: a running drag is undone by restoring savedMatrix and dropping the
			// neighbour. A pinch starts only with fingers more than 10 pixels apart, keeping
			// pinchSpacing, the later divisor, away from zero; zoomCentered records whether both
			// fingers and their midpoint are on the image.
			case 5:
				if (this.touchBusy) {
					return true;
				}
				System.out.println("VersionLevel.ACTION_POINTER_DOWN");
				this.dragAllowed = true;
				this.touchMoved = false;

				this.pinchSpacing = spacing(paramMotionEvent);
				if (this.touchMode == modeDrag) {
					this.currentMatrix.set(this.savedMatrix);
					resetMatrices();
					if (this.pinchSpacing > 10.0F) {
						this.touchMode = modeZoom;
					}
				} else if (this.pinchSpacing > 10.0F) {
					this.savedMatrix.set(this.currentMatrix);
					midPoint(this.midPoint, paramMotionEvent);
					Matrix m = this.currentView.getImageMatrix();
					RectF localRectF3 = getImageRect(currentImage);
					m.mapRect(localRectF3);
					if ((ViewUtils.getX(paramMotionEvent, 0) > localRectF3.left)
							&& (ViewUtils.getX(paramMotionEvent, 1) > localRectF3.left)
							&& (ViewUtils.getX(paramMotionEvent, 0) < localRectF3.right)
							&& (ViewUtils.getX(paramMotionEvent, 1) < localRectF3.right)
							&& (ViewUtils.getY(paramMotionEvent, 0) > localRectF3.top)
							&& (ViewUtils.getY(paramMotionEvent, 1) > localRectF3.top)
							&& (ViewUtils.getY(paramMotionEvent, 0) < localRectF3.bottom)
							&& (ViewUtils.getY(paramMotionEvent, 1) < localRectF3.bottom)
							&& (this.midPoint.x > localRectF3.left)
							&& (this.midPoint.x < localRectF3.right)
							&& (this.midPoint.y > localRectF3.top)
							&& (this.midPoint.y < localRectF3.bottom)) {
						this.zoomCentered = true;
					}

					this.touchMode = modeZoom;
				}
				break;
			default:
				break;
			}

			applyMatrix(currentView, currentMatrix);
			applyMatrix(nextView, nextMatrix);
			currentView.invalidate();
			nextView.invalidate();
		}

		return true;
	}

	/**
	 * Moves both pages by the finger step, in screen coordinates (view x plus the layout offset).
	 * Vertical movement is dropped when the image fits the screen height.
	 */
	private void dragPage(MotionEvent paramMotionEvent) {
		float f1 = paramMotionEvent.getX() + imageParams.x
				- lastTouchX;
		float f2 = paramMotionEvent.getY() - lastTouchY;
		RectF localRectF1 = getImageRect(currentImage);
		this.currentMatrix.mapRect(localRectF1);
		RectF localRectF2 = getImageRect(currentImage);
		this.savedMatrix.mapRect(localRectF2);
		boolean bool;
		// Checks whether this step carries the image centre across the screen centre; if a
		// neighbour was already prepared it is dropped and its path released through
		// openFile(path, false). On a 480 screen a centre at 230 moved by +20 reaches 250 and
		// crosses 240.
		if (f1 > 0.0F) {
			float center = localRectF1.left + imageParams.x
					+ (localRectF1.right - localRectF1.left) / 2.0F;
			bool = center < this.screenWidth / 2 && center + f1 >= this.screenWidth / 2;
		} else {
			float center = localRectF1.right + imageParams.x
					- (localRectF1.right - localRectF1.left) / 2.0F;
			bool = center > this.screenWidth / 2 && center + f1 <= this.screenWidth / 2;
		}
		// the image centre crossed the screen centre: drop the prepared neighbour
		if ((bool) && (!this.firstMove)) {
			nextImage = null;
			this.firstMove = true;
			this.nextView.setImageBitmap(null);
			currentIndex = pageIndex;
			if ((pendingIndex > 0) && (pendingIndex <= items.length)) {
				openFile(items[(pendingIndex - 1)].path, false);
				pendingIndex = 0;
			}
		}

		if (localRectF1.bottom - localRectF1.top <= this.screenHeight) {
			f2 = 0.0F;
		}

		this.currentMatrix.postTranslate(f1, f2);
		this.nextMatrix.postTranslate(f1, f2);
		RectF localRectF3 = getImageRect(currentImage);
		this.currentMatrix.mapRect(localRectF3);

		// With no image the spinner fades with horizontal distance from the touch-down position,
		// reaching 0 at a third of the screen. On 480 pixels (160) an 80-pixel drag gives 255 -
		// 80*1000/160*255/1000 = 128.
		if ((currentImage == null) && (alphaFading)) {
			overlayAlpha = 255 - (int) Math.abs(localRectF3.left - localRectF2.left) * 1000
					/ (screenWidth / 3) * 255 / 1000;
			if (overlayAlpha > 255) {
				overlayAlpha = 255;
			} else if (overlayAlpha < 0) {
				overlayAlpha = 0;
			}
			setSpinnerAlpha(overlayAlpha);
		}

		// Once a page edge crosses the screen edge (the centred edge for a page narrower than the
		// screen), one swipe flag is set, only on the first crossing, and prepareNextPage places
		// the neighbour. The next side is checked first and needs a later page; the previous side
		// needs an earlier one.
		int i = (int) baseWidth;
		if (i < this.screenWidth) {
			if ((pageIndex < pageCount)
					&& (localRectF3.right + imageParams.x + (this.screenWidth - i)
							/ 2 < this.screenWidth)) {
				if (this.firstMove) {
					this.swipeNext = true;
					this.firstMove = false;
				}
			} else if ((pageIndex > 1)
					&& (localRectF3.left + imageParams.x - (this.screenWidth - i)
							/ 2 > 0.0F) && (this.firstMove)) {
				this.swipePrev = true;
				this.firstMove = false;
			}
		} else {
			if ((pageIndex < pageCount)
					&& (localRectF3.right + imageParams.x < this.screenWidth)) {
				if (this.firstMove) {
					this.swipeNext = true;
					this.firstMove = false;
				}
			} else if ((pageIndex > 1)
					&& (localRectF3.left + imageParams.x > 0.0F)
					&& (this.firstMove)) {
				this.swipePrev = true;
				this.firstMove = false;
			}
		}
		if ((this.swipePrev) || (this.swipeNext)) {
			prepareNextPage();
		}
		this.lastTouchX = (paramMotionEvent.getX() + imageParams.x);
		this.lastTouchY = paramMotionEvent.getY();
	}

	/**
	 * Pinch zoom about the view centre. It runs only with exactly two fingers more than 10 pixels
	 * apart, a real image and the loading bar GONE (8). The factor is the current spacing over the
	 * starting spacing, applied to savedMatrix.
	 */
	private void zoomImage(MotionEvent paramMotionEvent) {
		int pointerCount = ViewUtils.getPointerCount(paramMotionEvent);
		float f1;
		if (pointerCount == 2) {
			f1 = spacing(paramMotionEvent);
		} else {
			f1 = 0.0F;
		}
		if ((f1 > 10.0F)
				&& (pointerCount == 2)
				&& (currentImage != placeholderDrawable)
				&& (this.loadingBar.getVisibility() == 8)) {
			this.currentMatrix.set(this.savedMatrix);
			float f2 = f1 / this.pinchSpacing;
			float[] arrayOfFloat = new float[9];
			this.currentMatrix.getValues(arrayOfFloat);
			readMatrixScale(arrayOfFloat);

			// Zooming in is capped at zoomLimit: scale 1.5 with factor 1.6 would give 2.4, so the
			// factor becomes 1.33. A factor capped to exactly 1 leaves the restored start matrix.
			if (f2 >= 1.0F) {
				if (this.zoomLimit > 0.0F) {
					if (this.curScaleX * f2 > this.zoomLimit) {
						f2 = this.zoomLimit / this.curScaleX;
					}
				} else {
					if (this.curScaleX * f2 < this.zoomLimit) {
						f2 = this.zoomLimit / this.curScaleX;
					}
				}

				if (f2 == 1.0D) {
					return;
				}
			} else {
				// Zooming out to at most half the fit scale opens the grid instead: fit 1, current
				// 1 and factor 0.4 give 0.4, below 0.5. With a negative fitScaleX the comparison
				// is mirrored.
				boolean shrunk = false;
				if (this.zoomLimitRatio > 0.0F) {
					if (this.curScaleX * f2 <= this.fitScaleX
							* this.zoomLimitRatio) {
						shrunk = true;
					}
				} else {
					if (this.curScaleX * f2 >= -(this.fitScaleX * this.zoomLimitRatio)) {
						shrunk = true;
					}
				}
				// pinching below the fit size switches to the thumbnail grid
				if (shrunk) {
					resetToFit();
					return;
				}
			}

			this.currentMatrix.postScale(f2, f2, this.currentView.getWidth()
					/ 2.0F, this.currentView.getHeight() / 2.0F);
		}
	}

	/**
	 * Unscaled image bounds at the origin; callers map them through a matrix to get the image
	 * rectangle in view coordinates.
	 */
	private static RectF getImageRect(Object paramObject) {
		int i = GraphicsUtil.getDrawableWidth(paramObject);
		int j = GraphicsUtil.getDrawableHeight(paramObject);
		return new RectF(0.0F, 0.0F, i, j);
	}

	/**
	 * Switches to the thumbnail grid: shows the toolbar, closes the control bar, stops image
	 * gestures, hides the spinner, clears the rotation, hides both image views and the menu
	 * button, and shows the grid with the clipped title. The adapter is created on first use;
	 * message 12 then stops the current load.
	 */
	private void resetToFit() {
		if (this.hideTimer != null) {
			cancelHide();
			this.toolbar.setVisibility(View.VISIBLE);
		} else {
			if (this.toolbar.getVisibility() == View.GONE) {
				this.toolbar.setVisibility(View.VISIBLE);
			}
		}

		if (this.controlBar.getVisibility() == View.VISIBLE) {
			this.controlBar.setVisibility(View.GONE);
		}

		this.touchMode = modeNone;
		this.imageEnabled = false;
		this.ready = true;
		sendProgress(0);
		setSpinnerAlpha(255);

		this.rotation = 0;
		this.translateX = 0.0F;

		if (this.gridView.getAdapter() == null) {
			this.thumbAdapter = new ThumbnailAdapter(this);
			this.gridView.setAdapter(this.thumbAdapter);
		}

		this.gridEnabled = false;
		this.menuHidden = false;
		this.currentView.setVisibility(View.GONE);
		this.nextView.setVisibility(View.GONE);
		this.leftButton.setVisibility(View.GONE);
		this.gridView.setVisibility(View.VISIBLE);

		this.titleView.setText(this.titleText);
		if (items.length != 0) {
			Message localMessage = Message.obtain();
			localMessage.what = 12;
			this.handler.sendMessage(localMessage);
		}
	}

	/**
	 * Slides both views so the current page leaves and the neighbour enters, over 100 ms, ending
	 * in message 9. For a page wider than the screen an edge moved a third of the screen inside
	 * triggers it: a left edge at 200 on a 480 screen slides right by 280, taking that edge to the
	 * screen edge.
	 */
	private void flipPage(RectF originalRectF) {
		this.imageParams = ((AbsoluteLayout.LayoutParams) this.currentView
				.getLayoutParams());

		if (originalRectF.right - originalRectF.left > this.screenWidth) {
			if ((originalRectF.left + this.imageParams.x > 0.0F)
					&& (originalRectF.left + this.imageParams.x >= this.screenWidth / 3)) {
				this.translateX = (this.screenWidth - (originalRectF.left + this.imageParams.x));
				this.currentView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.currentView));
				this.nextView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.nextView));
			} else if ((originalRectF.right + this.imageParams.x < this.screenWidth)
					&& (this.screenWidth - (originalRectF.right + this.imageParams.x) >= this.screenWidth / 3)) {
				this.translateX = (-(originalRectF.right + this.imageParams.x));
				this.currentView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.currentView));
				this.nextView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.nextView));
			}
		} else {
			RectF originalImageRect = getImageRect(currentImage);
			this.savedMatrix.mapRect(originalImageRect);

			// A narrower page moved right slides so its left edge ends one screen to the right of
			// its touch-down position.
			if ((originalRectF.left + this.imageParams.x > originalImageRect.left
					+ this.imageParams.x)
					&& (originalRectF.left + this.imageParams.x
							- (originalImageRect.left + this.imageParams.x) >= this.screenWidth / 3)) {
				float f1 = this.screenWidth
						- (originalRectF.left + this.imageParams.x);
				this.translateX = (originalImageRect.left + this.imageParams.x + f1);
				this.currentView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.currentView));
				this.nextView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.nextView));
			} else if ((originalRectF.right + this.imageParams.x < originalImageRect.right
					+ this.imageParams.x)
					&& (originalImageRect.right + this.imageParams.x
							- (originalRectF.right + this.imageParams.x) >= this.screenWidth / 3)) {
				// A narrower page moved left slides so its right edge ends one screen to the left
				// of its touch-down position.
				this.translateX = (-(originalRectF.right + this.imageParams.x
						+ this.screenWidth - (originalImageRect.right + this.imageParams.x)));
				this.currentView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.currentView));
				this.nextView.startAnimation(createSlideAnimation(0.0F,
						this.translateX, 0.0F, 0.0F, this.nextView));
			}
		}
	}

	/**
	 * Slides the page back when a drag does not turn it. A wide page returns its edge to the
	 * screen edge when it moved at most a third, or always on the first or last page; a narrow
	 * page returns to centre by a like rule; a tall page has its top or bottom edge returned. Left
	 * edge at 100 on a 480 screen on page 2 gives translateX -100. Both views get the same snap.
	 */
	private void snapBack(RectF paramRectF) {
		float f1 = 0.0F;

		this.translateX = 0.0F;
		this.translateY = 0.0F;
		this.imageParams = ((AbsoluteLayout.LayoutParams) this.currentView
				.getLayoutParams());
		float f2 = paramRectF.right - paramRectF.left;
		float f3 = paramRectF.bottom - paramRectF.top;

		if (f2 > this.screenWidth) {
			if ((paramRectF.left + this.imageParams.x > 0.0F)
					&& ((paramRectF.left + this.imageParams.x <= this.screenWidth / 3) || (pageIndex == 1))) {
				this.translateX = -(paramRectF.left + this.imageParams.x);
			} else if ((paramRectF.right + this.imageParams.x < this.screenWidth)
					&& ((this.screenWidth - (paramRectF.right + this.imageParams.x) <= this.screenWidth / 3) || (pageIndex == pageCount))) {
				this.translateX = (this.screenWidth - (paramRectF.right + this.imageParams.x));
			}
		} else if ((paramRectF.left + this.imageParams.x > (this.screenWidth - f2) / 2.0F)
				&& ((paramRectF.left + this.imageParams.x - (this.screenWidth - f2) / 2.0F <= this.screenWidth / 3) || (pageIndex == 1))) {
			this.translateX = -(paramRectF.left + this.imageParams.x - (this.screenWidth - f2) / 2.0F);
		} else if (((paramRectF.right + this.imageParams.x < (this.screenWidth + f2) / 2.0F)
				&& ((this.screenWidth + f2) / 2.0F - (paramRectF.right + this.imageParams.x) <= this.screenWidth / 3))
				|| (pageIndex == pageCount)) {
			this.translateX = ((f2 + this.screenWidth) / 2.0F - (paramRectF.right + this.imageParams.x));
		}

		if (f3 > this.screenHeight) {
			if (paramRectF.top + this.imageParams.y > 0.0F) {
				this.translateY = -(paramRectF.top + this.imageParams.y);
			} else if (paramRectF.bottom + this.imageParams.y < this.screenHeight) {
				this.translateY = (this.screenHeight - (paramRectF.bottom + this.imageParams.y));
			}
		}

		if ((this.translateX != 0.0F) || (this.translateY != 0.0F)) {
			Animation localAnimation = createSnapAnimation(f1, this.translateX,
					f1, this.translateY, this.currentView);
			this.currentView.startAnimation(localAnimation);
			localAnimation = createSnapAnimation(f1, this.translateX, f1,
					this.translateY, this.nextView);
			this.nextView.startAnimation(localAnimation);
		}
	}

	/**
	 * Euclidean distance between the first two pointers.
	 */
	private float spacing(MotionEvent paramMotionEvent) {
		float f1 = ViewUtils.getX(paramMotionEvent, 0)
				- ViewUtils.getX(paramMotionEvent, 1);
		float f2 = ViewUtils.getY(paramMotionEvent, 0)
				- ViewUtils.getY(paramMotionEvent, 1);
		return FloatMath.sqrt(f1 * f1 + f2 * f2);
	}

	/**
	 * Midpoint of the first two pointers.
	 */
	private void midPoint(PointF paramPointF, MotionEvent paramMotionEvent) {
		float f1 = ViewUtils.getX(paramMotionEvent, 0)
				+ ViewUtils.getX(paramMotionEvent, 1);
		float f2 = ViewUtils.getY(paramMotionEvent, 0)
				+ ViewUtils.getY(paramMotionEvent, 1);
		paramPointF.set(f1 / 2.0F, f2 / 2.0F);
	}

	/**
	 * With true, recomputes the fit scale from the image size (defaultSize with no image) and
	 * scaleMode, stores it on the current PicItem and scales from scratch; with false keeps the
	 * current zoom, which needs curScaleX just read by readMatrixScale. The result is centred on
	 * screen with the rotation applied last about the view centre.
	 */
	private void fitImage(boolean paramBoolean) {
		float scale = 1.0F;
		if (paramBoolean) {
			if (currentImage == null) {
				this.baseWidth = this.defaultSize;
				this.baseHeight = this.defaultSize;
			} else {
				this.baseWidth = GraphicsUtil
						.getImageWidthDensity(currentImage);
				this.baseHeight = GraphicsUtil
						.getImageHeightDensity(currentImage);
			}
			if (!StringUtil.isEmpty((Object) scaleMode)) {
				if (StringUtil.isEqual((Object) scaleMode, (Object) "width")) {
					scale = this.screenWidth / this.baseWidth;
				} else if (StringUtil.isEqual((Object) scaleMode, (Object) "height")) {
					scale = this.screenHeight / this.baseHeight;
				}
			} else if ((this.baseWidth > this.screenWidth)
					&& (this.baseHeight > this.screenHeight)) {
				scale = Math.min(this.screenWidth / this.baseWidth,
						this.screenHeight / this.baseHeight);
			} else if (this.baseWidth > this.screenWidth) {
				scale = this.screenWidth / this.baseWidth;
			} else if (this.baseHeight > this.screenHeight) {
				scale = this.screenHeight / this.baseHeight;
			}
			if ((items != null) && (items.length != 0)) {
				items[(pageIndex - 1)].scaleX = scale;
				items[(pageIndex - 1)].scaleY = scale;
			}
		} else {
			scale = Math.abs(this.curScaleX);
		}
		this.baseWidth *= scale;
		this.baseHeight *= scale;
		imageParams = ((AbsoluteLayout.LayoutParams) this.currentView
				.getLayoutParams());

		float f2;
		float f1;
		// Centring in screen pixels: when the view starts at a negative x that offset is added
		// back, so screen 480, shown width 240 and view x -480 give 480 + 120 = 600. A page taller
		// than the screen is aligned to the top; a fill-parent view gets no offset.
		if (imageParams.width == -1 || imageParams.height == -1) {
			f1 = 0.0F;
			f2 = 0.0F;
		} else {
			if (imageParams.x < 0) {
				f2 = -imageParams.x
						+ (this.screenWidth - this.baseWidth) / 2.0F;
			} else {
				f2 = (this.screenWidth - this.baseWidth) / 2.0F;
			}

			if (imageParams.y < 0) {
				if (this.baseHeight > this.screenHeight) {
					f1 = -imageParams.y;
				} else {
					f1 = -imageParams.y
							+ (this.screenHeight - this.baseHeight) / 2.0F;
				}
			} else {
				f1 = (this.screenHeight - this.baseHeight) / 2.0F;
			}
		}
		this.currentMatrix.reset();
		this.currentMatrix.postScale(scale, scale);
		this.currentMatrix.postTranslate(f2, f1);
		this.currentMatrix.postRotate(this.rotation,
				this.currentView.getWidth() / 2.0F,
				this.currentView.getHeight() / 2.0F);
		applyMatrix(this.currentView, this.currentMatrix);
	}

	public static void setPageIndex(int paramInt) {
		pageIndex = paramInt;
	}

	/**
	 * Drops the prepared neighbour: its matrices are reset and nextView cleared.
	 */
	public void resetMatrices() {
		this.nextMatrix.reset();
		this.savedNextMatrix.reset();
		this.nextView.setImageBitmap(null);
		if (nextImage != null) {
			nextImage = null;
		}
	}

	/**
	 * 5 moves to the previous page and 6 to the next, if one exists; currentIndex is clamped to
	 * 1..pageCount before switchPage. Exceptions are swallowed.
	 */
	private void turnPage(int paramInt) {
		this.loadMode = 1;
		if (paramInt == 5) {
			try {
				if (pageIndex > 1) {
					currentIndex -= 1;
					if (currentIndex < 1) {
						currentIndex = 1;
					}
					switchPage();
				}
			} catch (Exception localException) {
			}
		} else {
			try {
				if ((paramInt == 6) && (pageIndex + 1 <= pageCount)) {
					currentIndex += 1;
					if (currentIndex > pageCount) {
						currentIndex = pageCount;
					}
					switchPage();
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Normalises an item path and passes it with the flag to ImageLoader.preload for the last app.
	 * Backslashes become slashes; a "res:" path becomes Config.resourceRoot plus element 1 of its
	 * split on ":"; in a "jsdata:" path every colon becomes a slash, so "jsdata:a:b" becomes
	 * "jsdata/a/b".
	 */
	private void openFile(Object paramObject, boolean paramBoolean) {
		String localObject = (String) paramObject;
		if (localObject.indexOf("\\") > -1) {
			localObject = localObject.replace('\\', '/');
		}

		if (localObject.startsWith("res:")) {
			localObject = Config.resourceRoot + StringUtil.split(localObject, ":")[1];
		} else {
			if (localObject.startsWith("jsdata:")) {
				localObject = localObject.replace(':', '/');
			}
		}
		ImageLoader.preload(localObject, MainApplication.lastAppName,
				paramBoolean);
	}

	/**
	 * Starts showing currentIndex: clears matrices, rotation and currentImage and tells the loader
	 * the selected page. A page that failed before gets the placeholder as nextImage, so a
	 * committed swipe shows it. On SDK 16 and later the view update runs directly; earlier
	 * versions go through message 0 or 1.
	 */
	private void switchPage() {
		StringUtil.gc();
		this.currentMatrix.reset();
		this.savedMatrix.reset();
		this.nextMatrix.reset();
		this.savedNextMatrix.reset();
		currentImage = null;
		this.rotation = 0;
		this.translateX = 0.0F;
		this.ready = true;
		this.loading = true;
		PicViewLoader.getInstance().selectPage(currentIndex);
		if (items[(currentIndex - 1)].loadFailed) {
			nextImage = placeholderDrawable;
		}

		if (PlatformInfo.androidSdkVersion >= 16) {
			if (!this.swipeCommitted) {
				this.showImage((Object) null);
			} else {
				updateCurrentPage();
			}
		} else {
			Message localMessage = Message.obtain();
			if (!this.swipeCommitted) {
				localMessage.what = 0;
			} else {
				localMessage.what = 1;
			}
			this.handler.sendMessage(localMessage);
		}
	}

	/**
	 * This clears the static state shared with the next opening, then lets the preloader drop
	 * every item path. The cache files are deleted on a background thread. After it runs, the
	 * handler drops its messages and the matrices are null, so it is called only just before finish().
	 */
	public void releaseResources() {
		finishing = true;
		picResumeRequested = true;
		picViewShown = false;
		showShareButton = true;
		setPageIndex(1);
		PlatformUtil2.picViewOpened = false;
		if (menuItems != null) {
			menuItems = null;
		}

		try {
			if (placeholderDrawable != null) {
				placeholderDrawable = null;
			}
			// Pending handler messages are removed here, and messages posted later by the loader or
			// timers are dropped by the handler once destroyed is set.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			currentImage = null;
			pendingBytes = null;
			sourceBitmap = null;
			// Every item path goes through openFile(path, true) before the item's references are
			// cleared.
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					String str = items[i].path;
					if (str != null) {
						if (str.indexOf("\\") > -1) {
							str = str.replace('\\', '/');
						}
						openFile(str, true);
					}
					items[i].path = null;
					items[i].imageCache = null;
					items[i].thumbCache = null;
				}
				items = null;
			}
			if (this.gridView != null) {
				this.gridView = null;
			}
			this.thumbAdapter = null;

			if (this.currentView != null) {
				this.currentView.destroyDrawingCache();
				this.currentView = null;
			}
			if (this.nextView != null) {
				this.nextView.destroyDrawingCache();
				this.nextView = null;
			}

			if (this.loadingBar != null) {
				setSpinnerAlpha(255);
			}
			TaskEngine.getInstance().removeTask(this);
			cancelHide();
			this.destroyed = true;

			// Deletion runs on its own thread over the static vector, which it clears at the end.
			if (cacheFiles != null) {
				new Thread() {
					@Override
					public void run() {
						Enumeration<String> localEnumeration = PicViewActivity.cacheFiles
								.elements();
						while (localEnumeration.hasMoreElements()) {
							String filename = localEnumeration.nextElement();
							try {
								FileUtil.delete(filename);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						PicViewActivity.cacheFiles.clear();
					}
				}.start();
			}
			// Defaults restored so the next opening starts at page 1 with the initial cache sizes.
			currentIndex = 1;
			pageIndex = 1;
			cacheHeightDefault = 0;
			cacheHeight = 0;
			cacheWidthDefault = 10;
			cacheWidth = 10;
			maxIndex = 0;
			pageCount = 1;
			this.currentMatrix = null;
			this.savedMatrix = null;
			this.nextMatrix = null;
			this.savedNextMatrix = null;
			this.downPoint = null;
			this.midPoint = null;
			PicViewLoader.getInstance().dispose();
			titleSource = "";
			StringUtil.gc();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Linear search for an exact name; -1 when absent. cacheFiles must already exist.
	 */
	public int indexOfCache(String filename) {
		int len = cacheFiles.size();
		for (int i = 0; i < len; i++) {
			String str = cacheFiles.elementAt(i);
			if (str != null && filename.equals(str)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Decodes cache file number index. With a swipe flag set the result becomes nextImage;
	 * otherwise it becomes currentImage and message 0 shows it. Running out of memory posts the
	 * failure toast through message 4 instead of propagating.
	 */
	public void loadCachedPage(int index) {
		try {
			StringUtil.gc();
			Object obj = FileUtil.getFile(PicViewActivity.cacheFiles.elementAt(index));
			InputStream localInputStream = FileUtil.openInputStream(obj);

			if ((!this.swipePrev) && (!this.swipeNext)) {
				setCurrentImage(GraphicsUtil.decodeStreamWithConfig(localInputStream, 4,
						false));
			} else {
				nextImage = GraphicsUtil.decodeStreamWithConfig(localInputStream, 4,
						false);
			}
			this.loading = false;
			localInputStream.close();
			FileUtil.close(obj);
			if ((!this.swipePrev) && (!this.swipeNext)) {
				Message msg = Message.obtain();
				msg.what = 0;
				this.handler.sendMessage(msg);
			}
		} catch (OutOfMemoryError localOutOfMemoryError) {
			this.memoryError = true;
			StringUtil.gc();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (this.memoryError) {
			Message msg = Message.obtain();
			msg.what = 4;
			msg.obj = LanguageManager.loadedFailedText;
			this.handler.sendMessage(msg);
			this.memoryError = false;
		}
	}

	/**
	 * This writes imageData to a cache file named from frame and the cache sizes, and records the
	 * name in cacheFiles so the files can be deleted on exit. For a full image it also writes a
	 * 134x70 thumbnail and returns {image file, thumbnail file}. On failure it returns null, so
	 * callers check the result before indexing it.
	 */
	private Object[] cacheImage(byte[] imageData, int frame, boolean pathFlag) {
		Object[] arrayOfObject = new Object[2];
		if (imageData == null) {
			arrayOfObject = null;
		} else {
			// maxIndex tracks the highest frame cached.
			if (frame > maxIndex) {
				maxIndex = frame;
			}
			try {
				// str2 is the file to write. For a full image str1 names its thumbnail; for a
				// thumbnail (pathFlag true) str2 already is that name and the file goes in slot 1.
				String str2 = PicViewLoader.buildCacheFileName(frame, cacheHeight,
						cacheWidth, pathFlag);
				String str1;
				if (!pathFlag) {
					str1 = PicViewLoader.buildCacheFileName(frame, cacheHeight,
							cacheWidth, true);
				} else {
					str1 = null;
				}
				Object obj1 = FileUtil.getFile(str2);
				Logger2.logMsc("createImageCache = " + obj1);
				// Bytes are written and the name recorded only when createFile does not return -2;
				// the file object is returned either way.
				if (FileUtil.createFile(obj1) != -2) {
					OutputStream localOutputStream = FileUtil.openOutputStream(obj1, false, 0L);
					localOutputStream.write(imageData);
					localOutputStream.close();
					cacheFiles.addElement(str2);
				}
				if (pathFlag) {
					arrayOfObject[1] = obj1;
				} else {
					arrayOfObject[0] = obj1;
				}
				FileUtil.close(obj1);

				if (str1 != null) {
					Object thumbFile = FileUtil.getFile(str1);
					Logger2.logMsc("createThumbImageCache = " + thumbFile);
					if (FileUtil.createFile(thumbFile) != -2) {
						GraphicsUtil.compressImageFile(str2, str1, 134, 70, 50);
						cacheFiles.addElement(str1);
					}
					FileUtil.close(thumbFile);
					arrayOfObject[1] = thumbFile;
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				arrayOfObject = null;
			}
		}
		return arrayOfObject;
	}

	public boolean isDragging() {
		return touchMode == modeDrag;
	}

	/** Gestures are off while a page flip, zoom or rotation animation runs. */
	public boolean isAnimating() {
		return !gestureEnabled;
	}

	public boolean isDestroyed() {
		return this.destroyed;
	}

	/**
	 * Loader callback for a 1-based frame with the decoded image, raw bytes and source stream;
	 * pathFlag marks a thumbnail. On success bytes are cached and the PicItem updated; a thumbnail
	 * refreshes the grid, a full image becomes currentImage for the shown page or nextImage for a
	 * neighbour, unless the loader is blocked. On failure the item is flagged, the shown page gets
	 * the placeholder and the stream is parsed for a server message.
	 */
	public void onImageLoaded(ByteArrayOutputStream stream, Object image,
			byte[] imageData, int frame, boolean pathFlag, PicViewLoader loader) {
		boolean flag = false;
		if (GraphicsUtil.isImageObject(image)) {
			if (imageData != null) {
				Object[] cache = cacheImage(imageData, frame, pathFlag);
				if (cache == null) {
					// nothing was cached, so the item keeps its previous cache entries
				} else if (pathFlag) {
					if (items != null && items.length != 0) {
						items[frame - 1].thumbCache = cache[1];
					}
				} else {
					items[frame - 1].imageCache = cache[0];
					items[frame - 1].thumbCache = cache[1];
				}
			}
			if (pathFlag) {
				Message msg = Message.obtain();
				msg.what = 10;
				msg.arg1 = frame;
				this.handler.sendMessage(msg);
			} else {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (PicViewLoader.getInstance().blocked) {
					return;
				}
				// A neighbour replaces nextImage only outside grid mode; the shown page also
				// records the loader request so convert can save its buffer.
				if ((frame == pageIndex + 1) || (frame == pageIndex - 1)) {
					PicViewActivity.nextImage = null;
					if (this.imageEnabled) {
						PicViewActivity.nextImage = image;
					}
				} else if (frame == pageIndex) {
					setCurrentImage(image);
					this.currentCache = PicViewLoader.getInstance().currentRequest;
				}
				UiManager.getInstance().loadingDialog.hide();
				InputEventManager.requestUpdate();
				this.loading = false;

				if (frame == pageIndex) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = frame;
					this.handler.sendMessage(msg);
				}
			}
		} else {
			if (items[(frame - 1)] != null) {
				if (pathFlag) {
					items[(frame - 1)].thumbFailed = true;
					onItemLoaded(0, items[(frame - 1)]);
				} else {
					items[(frame - 1)].loadFailed = true;
					if (pageIndex == frame && placeholderDrawable != null) {
						currentImage = placeholderDrawable;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = frame;
						msg.obj = placeholderDrawable;
						this.handler.sendMessage(msg);
					}
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			UiManager.getInstance().loadingDialog.hide();
			UiManager.getInstance().loadingDialog.hide();
			this.loading = false;

			// A memory error shows the failure toast; otherwise the body may be an XML reply of
			// type "servermsg" whose msg child carries show (default "true") and escaped text,
			// which is only logged when shown.
			if (this.memoryError) {
				Message msg = Message.obtain();
				msg.obj = LanguageManager.loadedFailedText;
				msg.what = 4;
				this.handler.sendMessage(msg);
				this.memoryError = false;
			} else if (stream != null) {
				// the response may be a server message instead of an image
				try {
					Object localObject3 = StringUtil.parseXml(stream.toByteArray());
					if (localObject3 != null) {
						String localObject2 = XmlHelper.getAttr(localObject3,
								"type");
						if ((localObject2 != null)
								&& (localObject2.equals("servermsg"))) {
							int v6 = XmlHelper.getChildCount(localObject3);
							String localObject5 = null;
							for (int v7 = 0; v7 < v6; ++v7) {
								Object localObject6 = XmlHelper.getChildAt(
										localObject3, v7);
								if (XmlHelper.isElement(localObject6)) {
									String name = XmlHelper.getName(localObject6);
									if (name.equals("msg")) {
										try {
											flag = XmlHelper
													.getAttrOr(localObject6,
															"show", "true")
													.equals("true");
										} catch (Exception localException5) {
										}
										XmlHelper.getAttrOr(localObject6,
												"style", "information");
										XmlHelper.getAttrOr(localObject6,
												"buttonstyle", "ok");
										localObject5 = "";
										try {
											localObject5 = StringUtil
													.unescape(XmlHelper
															.getText(localObject6));
										} catch (Exception localException7) {
										}
									} else if (name.equals("script")) {
										XmlHelper.getText(localObject6);
									}
								}
							}
							if (flag) {
								Logger2.logMsc("PicView servermsg:" + localObject5);
							}
						}
					}
					StringUtil.gc();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Called periodically by TaskEngine; counts ticks.
	 */
	@Override
	public void excute() {
		this.tickCount += 1L;
		if (this.tickCount % 2L == 0L && 0 == 1) {
			InputEventManager.requestUpdate();
		}
	}

	/**
	 * Long toast at the top (gravity 48 is Gravity.TOP), 220 pixels down; failures are logged.
	 */
	public void showToast(String paramString) {
		try {
			Toast toast = Toast.makeText(this, paramString, 1);
			toast.setGravity(48, 0, 220);
			toast.show();
		} catch (Throwable localThrowable) {
			Logger2.log("picviewactivetDisplayToast",
					localThrowable.toString());
		}
	}

	/**
	 * Save callback: copies the shown page to param, a path or a file object (its path plus name).
	 * A remote page copies its cache file or, without one, writes the loader buffer; a local path
	 * not under PlatformInfo.rootDisk is resolved inside the current app's directory below
	 * Config.dataPath. It then relaunches this class with the "from" extra, so onCreate reuses the
	 * statics, and returns null.
	 */
	@Override
	public Object convert(Object param) {
		if (param != null) {
			String path;
			if ((param instanceof String)) {
				path = (String) param;
			} else {
				path = FileUtil.getPath(param) + FileUtil.getName(param);
			}

			try {
				if (items[(pageIndex - 1)].remote) {
					try {
						int i = indexOfCache(PicViewLoader.buildCacheFileName(
								currentIndex, cacheHeight, cacheWidth, false));
						if (i != -1) {
							FileUtil.copy(PicViewActivity.cacheFiles.elementAt(i), path);
						} else {
							Object out = FileUtil.open(path, 3);
							if (!FileUtil.exists(path)) {
								FileUtil.createFile(out);
							}
							OutputStream localOutputStream = FileUtil.openOutputStream(out, false, 0L);
							localOutputStream.write(currentCache.buffer.toByteArray());
							localOutputStream.close();
							FileUtil.close(out);
						}
					} catch (Exception localException) {
						localException.printStackTrace();
					}
				} else {
					String filename = items[(pageIndex - 1)].path;
					FileUtil.copy(!filename.startsWith(PlatformInfo.rootDisk)
							? PlatformInfo.rootDisk + Config.dataPath + "/apps/"
									+ AppManager.currentApp.appId + "/" + filename
							: filename, path);
				}
			} catch (Throwable localThrowable) {
				Logger2.log("picviewactivity proceback", localThrowable.toString());
				return null;
			}
		}
		StringUtil.gc();
		Intent localObject = new Intent(instance, instance.getClass());
		localObject.putExtra("from", "xxx");
		startActivity(localObject);
		exitRequested = true;
		return null;
	}

	/**
	 * After 4000 ms a daemon timer posts message 14 to hide the toolbar. Each call creates a new
	 * Timer and overwrites hideTimer.
	 */
	public void scheduleHide() {
		if (autoHide) {
			this.hideTask = new TimerTask() {
				@Override
				public void run() {
					try {
						PicViewActivity.this.pendingMessage = Message.obtain();
						PicViewActivity.this.pendingMessage.what = 14;
						if (PicViewActivity.this.handler != null) {
							PicViewActivity.this.handler
									.sendMessage(PicViewActivity.this.pendingMessage);
						}
					} catch (Exception localException) {
						localException.printStackTrace();
					}
				}
			};
			this.hideTimer = new Timer(true);
			this.hideTimer.schedule(this.hideTask, 4000L);
		}
	}

	public void cancelHide() {
		if (this.hideTimer != null) {
			this.hideTimer.cancel();
		}
	}

	/**
	 * Slides the toolbar down from one toolbar height above over 500 ms (type 1 is relative to
	 * self) and marks the menu usable.
	 */
	public void showToolbar() {
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(1,
				0.0F, 1, 0.0F, 1, -1.0F, 1, 0.0F);
		localTranslateAnimation.setDuration(500L);
		this.toolbar.startAnimation(localTranslateAnimation);
		this.menuHidden = false;
	}

	/**
	 * Slides the toolbar up by its own height in 500 ms; menuHidden is set when the slide starts
	 * so button touches are ignored. Callers set the view GONE themselves.
	 */
	public void hideToolbar() {
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(1,
				0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F);
		localTranslateAnimation.setDuration(500L);
		this.toolbar.startAnimation(localTranslateAnimation);
		localTranslateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation paramAnimation) {
					}

					@Override
					public void onAnimationRepeat(Animation paramAnimation) {
					}

					@Override
					public void onAnimationStart(Animation paramAnimation) {
						PicViewActivity.this.menuHidden = true;
					}
				});
	}

	/**
	 * Message 3 shows obj on the UI thread.
	 */
	public void postImage(int paramInt, Object paramObject) {
		Message localMessage = Message.obtain();
		localMessage.what = 3;
		localMessage.arg1 = paramInt;
		localMessage.obj = paramObject;
		handler.sendMessage(localMessage);
	}

	/**
	 * Fills a grid cell for items[index]. Remote items use the thumbnail cache file, else the full
	 * image cache, else show the progress bar until a thumbnail arrives. Local non-GIF items reuse
	 * a thumbnail already decoded for the same path, or compress the file into a new 134 x 70
	 * cache file and decode it; a GIF leaves the cell empty.
	 */
	public void loadThumb(int index, ViewHolder viewHolder) {
		if (items[index].remote) {
			if (items[index].thumbCache != null) {
				Object obj3 = null;
				try {
					InputStream localObject3 = FileUtil.openInputStream(items[index].thumbCache);
					obj3 = GraphicsUtil.decodeStream(localObject3, false, null,
							0);
					if (localObject3 != null) {
						localObject3.close();
					}
				} catch (Exception localException) {
					localException.printStackTrace();
				}
				try {
					if ((obj3 instanceof BitmapDrawable)) {
						viewHolder.setBitmap(((BitmapDrawable) obj3).getBitmap());
						viewHolder.image.setVisibility(View.VISIBLE);
						viewHolder.nameLabel.setVisibility(View.GONE);
						viewHolder.progress.setVisibility(View.GONE);
						return;
					}
					viewHolder.setBitmap(null);
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.nameLabel.setVisibility(View.VISIBLE);
					viewHolder.progress.setVisibility(View.GONE);
					return;
				} catch (Exception localException7) {
					localException7.printStackTrace();
				}
			} else if (items[index].imageCache != null) {
				Object obj2 = null;
				try {
					InputStream localObject2 = FileUtil.openInputStream(items[index].imageCache);
					obj2 = GraphicsUtil
							.decodeStream(localObject2, false, null, 0);
					if (localObject2 != null) {
						localObject2.close();
					}
				} catch (Exception localException4) {
					localException4.printStackTrace();
				}

				try {
					if (obj2 != null) {
						if ((obj2 instanceof BitmapDrawable)) {
							viewHolder.setBitmap(((BitmapDrawable) obj2).getBitmap());
						} else {
							viewHolder.setBitmap(null);
						}
						viewHolder.image.setVisibility(View.VISIBLE);
						viewHolder.nameLabel.setVisibility(View.GONE);
						viewHolder.progress.setVisibility(View.GONE);
						return;
					}

					viewHolder.setBitmap(null);
					viewHolder.image.setVisibility(View.GONE);
					viewHolder.nameLabel.setVisibility(View.VISIBLE);
					viewHolder.progress.setVisibility(View.GONE);
					return;
				} catch (Exception localException5) {
					localException5.printStackTrace();
				}
			} else {
				// Nothing cached yet: the progress bar shows, and the name label replaces the
				// image if the thumbnail already failed.
				viewHolder.image.setBackgroundColor(ResourceIds.zrbgColor);
				viewHolder.setBitmap(null);
				updateHolder(1, viewHolder, items[index]);
				if (items[index].thumbFailed) {
					updateHolder(0, viewHolder, items[index]);
				}
			}
		} else {
			if ((items[index].path == null)
					|| (!items[index].path.toLowerCase().endsWith(".gif"))) {
				Object obj1;
				if (items[index].thumbLoaded) {
					obj1 = items[index].thumbnail;
				} else {
					// Another item with the same path may already hold a decoded thumbnail;
					// indexOfPath finds the first one.
					int i = indexOfPath(items[index].path);
					if (i != -1) {
						items[index].thumbLoaded = true;
						obj1 = items[i].thumbnail;
					} else if (!items[index].thumbLoaded) {
						String str = PicViewLoader.buildCacheFileName(index + 1,
								cacheHeight, cacheWidth, true);
						cacheFiles.addElement(str);
						UiManager.getInstance();
						GraphicsUtil.compressImageFile(items[index].path, str, 134, 70, 50);

						obj1 = null;
						try {
							items[index].thumbCache = FileUtil.getFile(str);
							InputStream localInputStream = FileUtil
									.openInputStream(items[index].thumbCache);
							obj1 = GraphicsUtil.decodeStream(localInputStream,
									false, null, 0);
							if (localInputStream != null) {
								localInputStream.close();
							}
						} catch (Exception localException8) {
							localException8.printStackTrace();
						}
					} else {
						obj1 = items[index].thumbnail;
					}
				}
				// A CachedImage result is unwrapped to its drawable; no result marks the thumbnail
				// failed so the name label shows.
				if (obj1 != null) {
					items[index].thumbLoaded = true;

					if ((obj1 instanceof BitmapDrawable)) {
						items[index].thumbnail = ((BitmapDrawable) obj1);
					} else {
						items[index].thumbnail = ((BitmapDrawable) ((CachedImage) obj1)
								.getImage());
					}

					if (items[index].thumbnail != null) {
						viewHolder.setBitmap(items[index].thumbnail.getBitmap());
					}

					items[index].thumbFailed = false;
				} else {
					viewHolder.setBitmap(null);
					items[index].thumbFailed = true;
				}
				updateHolder(0, viewHolder, items[index]);
			} else {
				viewHolder.setBitmap(null);
			}
		}
	}

	/**
	 * true shows the name label in place of the image, false the reverse; null views are skipped.
	 */
	private void setHolderLoading(ViewHolder holder, boolean loading) {
		if (holder != null) {
			if (loading) {
				if (holder.image != null) {
					holder.image.setVisibility(View.GONE);
					holder.image.invalidate();
				}
				if (holder.nameLabel != null) {
					holder.nameLabel.setVisibility(View.VISIBLE);
					holder.nameLabel.invalidate();
				}
			} else {
				if (holder.image != null) {
					holder.image.setVisibility(View.VISIBLE);
					holder.image.invalidate();
				}
				if (holder.nameLabel != null) {
					holder.nameLabel.setVisibility(View.GONE);
					holder.nameLabel.invalidate();
				}
			}
		}
	}

	/**
	 * First half of the grid-to-page flip: the whole layout turns from 0° to 90° about the
	 * vertical axis through the screen centre in 400 ms. PageSwitchListener then opens the page
	 * and FlipStarter turns it back from -90° to 0°.
	 */
	private void startFlip(float paramFloat1, float paramFloat2, int paramInt) {
		float f1 = this.screenWidth / 2.0F;
		float f2 = this.screenHeight / 2.0F;
		FlipAnimation localFlipAnimation = new FlipAnimation(paramFloat1,
				paramFloat2, f1, f2, 0.0F, true);
		localFlipAnimation.setDuration(400L);
		localFlipAnimation.setFillAfter(true);
		localFlipAnimation.setInterpolator(new AccelerateInterpolator());
		localFlipAnimation.setAnimationListener(new PageSwitchListener(
				paramInt));
		this.flipLayout.startAnimation(localFlipAnimation);
	}

	/**
	 * Sets the thumbnail (true) or full-image failure flag; a new failure refreshes the grid or
	 * hides the spinner.
	 */
	public void setItemFlag(int index, boolean paramBoolean1, boolean flag) {
		if (paramBoolean1) {
			items[index].thumbFailed = flag;
			if (flag) {
				onItemLoaded(0, items[index]);
			}
		} else {
			items[index].loadFailed = flag;
			if (flag) {
				sendProgress(0);
			}
		}
	}

	/**
	 * Anything other than a BitmapDrawable gives null, which clears the button background.
	 */
	private BitmapDrawable asBitmapDrawable(Object paramCachedImage) {
		if (paramCachedImage == null) {
			return null;
		}
		if ((paramCachedImage instanceof BitmapDrawable)) {
			return (BitmapDrawable) paramCachedImage;
		}
		return null;
	}

	/**
	 * First item with the same path whose thumbnail is loaded, or -1.
	 */
	private int indexOfPath(String path) {
		if (path != null) {
			int len = items.length;
			for (int i = 0; i < len; i++) {
				if ((path.equals(items[i].path)) && (items[i].thumbLoaded)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Menu item clicks, told apart by label text. Rotations refuse the placeholder and start the
	 * animation whose end (message 18 or 19) bakes in the turn; the thumbnail item opens the grid.
	 */
	@Override
	public void componentClick(BaseWidget component, int x, int y, int type) {
		if ((component == null) || (!(component instanceof MenuItem2))) {
			return;
		}
		String name = ((MenuItem2) component).getText2();
		if (name.equals(LanguageManager.leftRotateLabel)) {
			if (currentImage != null) {
				if (currentImage != placeholderDrawable) {
					this.forwardFlip = true;
					this.currentView.startAnimation(createRotateAnimation(0.0F, -90.0F));
				}
				this.controlBar.refresh();
			}
		} else if (name.equals(LanguageManager.rightRotateLabel)) {
			if (currentImage != null && currentImage != placeholderDrawable) {
				this.forwardFlip = false;
				this.currentView.startAnimation(createRotateAnimation(0.0F, 90.0F));
			}
		} else if (name.equals(LanguageManager.thumbLabel)) {
			resetToFit();
			currentView.setVisibility(8);
			nextView.setVisibility(8);
			this.gridEnabled = false;
		} else if (name.equals(LanguageManager.saveLocalLabel) && showShareButton
				&& currentImage != null) {
			// Save: returning keeps onPause from pausing the APN, the views and static menu are
			// dropped, and the browser opens with the download path and default name.
			// releaseResources is not called, so items and the page statics stay set for the
			// relaunch made by convert.
			try {
				if (!currentImage.equals(placeholderDrawable)) {
					returning = true;
					TaskEngine.getInstance().removeTask(this);
					this.currentView.destroyDrawingCache();
					this.currentView = null;
					this.nextView.destroyDrawingCache();
					this.nextView = null;
					menuItems = null;
					UiManager.getInstance().openBrowser(this, (byte) 3,
							"NoName.jpg", true, true, AppSettings.downloadPath, null, false);
					finish();
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Reads the scale from a matrix whose linear part is scale times a quarter-turn rotation. At 0
	 * and ±180 it sits on the diagonal [0] and [4], negative at 180; at ±90 it moves to [3] and
	 * [1]. Rotation -90 with scale 0.5 puts -0.5 in [3] and 0.5 in [1], so curScaleX and fitScaleX
	 * are negative and zoomLimit is -2. Other rotation values leave the fields unchanged.
	 */
	public void readMatrixScale(float[] paramArrayOfFloat) {
		if ((paramArrayOfFloat == null) || (paramArrayOfFloat.length < 9)) {
			return;
		}
		if (rotation == 0) {
			this.curScaleX = paramArrayOfFloat[0];
			this.curScaleY = paramArrayOfFloat[4];
			this.zoomLimit = 2.0F;
			this.zoomLimitRatio = 0.5F;
			this.fitScaleX = items[(pageIndex - 1)].scaleX;
			this.fitScaleY = items[(pageIndex - 1)].scaleY;
		} else if ((rotation == -90) || (rotation == 270)) {
			this.curScaleX = paramArrayOfFloat[3];
			this.curScaleY = paramArrayOfFloat[1];
			this.zoomLimit = -2.0F;
			this.zoomLimitRatio = -0.5F;
			this.fitScaleX = -items[(pageIndex - 1)].scaleX;
			this.fitScaleY = items[(pageIndex - 1)].scaleY;
		} else if ((rotation == -180) || (rotation == 180)) {
			this.curScaleX = paramArrayOfFloat[0];
			this.curScaleY = paramArrayOfFloat[4];
			this.zoomLimit = -2.0F;
			this.zoomLimitRatio = -0.5F;
			this.fitScaleX = -items[(pageIndex - 1)].scaleX;
			this.fitScaleY = -items[(pageIndex - 1)].scaleY;
		} else if ((rotation == -270) || (rotation == 90)) {
			this.curScaleX = paramArrayOfFloat[3];
			this.curScaleY = paramArrayOfFloat[1];
			this.zoomLimit = 2.0F;
			this.zoomLimitRatio = 0.5F;
			this.fitScaleX = items[(pageIndex - 1)].scaleX;
			this.fitScaleY = -items[(pageIndex - 1)].scaleY;
		}
	}

	/**
	 * Second half of the flip, posted after the page swap: turns the layout from -90° back to 0°
	 * with deceleration, then restarts the auto-hide timer.
	 */
	private final class FlipStarter implements Runnable {
		@Override
		public void run() {
			float f1 = PicViewActivity.this.screenWidth / 2.0F;
			float f2 = PicViewActivity.this.screenHeight / 2.0F;

			PicViewActivity.this.currentView.requestFocus();
			PicViewActivity.this.nextView.requestFocus();
			PicViewActivity.FlipAnimation localFlipAnimation = new PicViewActivity.FlipAnimation(
					-90.0F, 0.0F, f1, f2, 0.0F, true);
			localFlipAnimation.setDuration(400L);
			localFlipAnimation.setFillAfter(true);
			localFlipAnimation.setInterpolator(new DecelerateInterpolator());

			PicViewActivity.this.flipLayout.startAnimation(localFlipAnimation);
			PicViewActivity.this.scheduleHide();
		}
	}

	/**
	 * At the end of the first flip half the layout is edge-on, so the swap is not seen: message 11
	 * opens the chosen page, the grid is hidden and the image views shown. FlipStarter is posted
	 * to the layout so the second half starts after these changes.
	 */
	private final class PageSwitchListener implements
			Animation.AnimationListener {
		int position = 0;

		public PageSwitchListener(int position) {
			this.position = position;
		}

		@Override
		public void onAnimationStart(Animation paramAnimation) {
		}

		@Override
		public void onAnimationEnd(Animation paramAnimation) {
			PicViewActivity.this.pendingMessage = Message.obtain();
			PicViewActivity.this.pendingMessage.what = 11;
			PicViewActivity.this.pendingMessage.arg1 = this.position;
			PicViewActivity.this.handler.sendMessage(PicViewActivity.this.pendingMessage);
			PicViewActivity.this.gridEnabled = true;
			PicViewActivity.this.imageEnabled = true;
			PicViewActivity.this.menuHidden = false;
			PicViewActivity.this.gridView.setVisibility(View.GONE);
			PicViewActivity.this.gridView.clearAnimation();
			PicViewActivity.this.gridView.setAnimation(null);
			PicViewActivity.this.currentView.setVisibility(View.VISIBLE);
			PicViewActivity.this.nextView.setVisibility(View.VISIBLE);
			if (PicViewActivity.controlsVisible) {
				PicViewActivity.this.leftButton.setVisibility(View.VISIBLE);
			}
			PicViewActivity.this.flipLayout.post(new PicViewActivity.FlipStarter());
		}

		@Override
		public void onAnimationRepeat(Animation paramAnimation) {
		}
	}

	/**
	 * Rotation about the vertical axis through (pivotX, pivotY) using a Camera. The angle moves
	 * linearly from startValue to endValue over the interpolated time, so halfway through 0 to 90
	 * it is 45°.
	 */
	public class FlipAnimation extends Animation {
		private Camera camera;
		private final float startValue;
		private final float endValue;
		private final float pivotX;
		private final float pivotY;
		private final float offset;
		private final boolean reverse;

		public FlipAnimation(float paramFloat1, float paramFloat2,
				float paramFloat3, float paramFloat4, float paramFloat5,
				boolean paramBoolean) {
			this.startValue = paramFloat1;
			this.endValue = paramFloat2;
			this.pivotX = paramFloat3;
			this.pivotY = paramFloat4;
			this.offset = paramFloat5;
			this.reverse = paramBoolean;
		}

		@Override
		public void initialize(int paramInt1, int paramInt2, int paramInt3,
				int paramInt4) {
			super.initialize(paramInt1, paramInt2, paramInt3, paramInt4);
			// The Camera is created here, which the framework runs before the first
			// applyTransformation.
			this.camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation outTransformation) {
			float start = this.startValue;
			float f1 = start + (this.endValue - start) * interpolatedTime;
			float px = this.pivotX;
			float py = this.pivotY;
			Camera cam = this.camera;
			Matrix matrix = outTransformation.getMatrix();
			cam.save();
			cam.rotateY(f1);
			cam.getMatrix(matrix);
			cam.restore();
			// Moving the pivot to the origin before the camera rotation and back afterwards makes
			// the turn happen about the pivot instead of the top-left corner.
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
	}

	/**
	 * Per-page state. scaleX and scaleY hold the fit scale set by fitImage(true) and read by
	 * readMatrixScale; imageCache and thumbCache are file objects from cacheImage or loadThumb;
	 * loadFailed and thumbFailed select the placeholder and name label; thumbnail holds the
	 * decoded grid image once thumbLoaded is set.
	 */
	public class PicItem {
		public String title;
		public String subtitle;
		BitmapDrawable thumbnail;
		public float scaleX;
		public float scaleY;
		public Object imageCache;
		public Object thumbCache;
		public String path = null;
		public boolean remote = false;
		public boolean loadFailed = false;
		public boolean thumbFailed = false;
		public boolean thumbLoaded = false;
	}

	/**
	 * Views of one grid cell, kept as the cell's tag so a recycled cell skips the lookups.
	 */
	public class ViewHolder {
		ProgressBar progress;
		private TextView indexLabel;
		private DHImageView image;
		private TextView nameLabel = null;
		private View root = null;
		public int position = 0;

		void setBitmap(Bitmap paramBitmap) {
			if (this.image != null) {
				this.image.setImageBitmap(paramBitmap);
			}
		}
	}

	/**
	 * Grid adapter over the static items; the constructor also sets the activity's inflater, which
	 * getView uses.
	 */
	public class ThumbnailAdapter extends BaseAdapter {
		private Context context;

		public ThumbnailAdapter(Context paramContext) {
			this.context = paramContext;
			PicViewActivity.this.inflater = (LayoutInflater) this.context
					.getSystemService("layout_inflater");
		}

		@Override
		public int getCount() {
			return PicViewActivity.items.length;
		}

		@Override
		public Object getItem(int paramInt) {
			return PicViewActivity.items[paramInt];
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override
		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			String.valueOf(paramInt + 1);
			View localView;
			PicViewActivity.ViewHolder localViewHolder;

			// New cell: inflate, look up its views and set the placeholder label, background and
			// 1-based number.
			if (paramView == null) {
				localView = PicViewActivity.this.inflater.inflate(
						ResourceIds.gridviewItemLayout, null);

				localViewHolder = new PicViewActivity.ViewHolder();
				localViewHolder.root = localView;
				localViewHolder.image = ((DHImageView) localViewHolder.root
						.findViewById(ResourceIds.imgBtnGpsId));
				localViewHolder.progress = ((ProgressBar) localViewHolder.root
						.findViewById(ResourceIds.progressBarId));
				localViewHolder.nameLabel = ((TextView) localViewHolder.root
						.findViewById(ResourceIds.imgBtnSearchId));
				localViewHolder.nameLabel.setText(LanguageManager.imagePlaceholderText);
				localViewHolder.image.setBackgroundColor(ResourceIds.zrbgColor);
				localViewHolder.indexLabel = ((TextView) localViewHolder.root
						.findViewById(ResourceIds.imgBtnLayersId));
				localViewHolder.indexLabel.setText(String.valueOf(paramInt + 1));
				localViewHolder.position = paramInt;

				localView.setTag(localViewHolder);
			} else {
				localViewHolder = (PicViewActivity.ViewHolder) paramView
						.getTag();
				localView = paramView;
			}

			// Rebinding fetches any missing view again, resets the label, background and number,
			// then loadThumb decodes the thumbnail for this position on the calling thread.
			if (localViewHolder.image == null) {
				localViewHolder.image = ((DHImageView) localView
						.findViewById(ResourceIds.imgBtnGpsId));
			}
			if (localViewHolder.progress == null) {
				localViewHolder.progress = ((ProgressBar) localView
						.findViewById(ResourceIds.progressBarId));
			}
			if (localViewHolder.nameLabel == null) {
				localViewHolder.nameLabel = ((TextView) localView
						.findViewById(ResourceIds.imgBtnSearchId));
			}
			localViewHolder.nameLabel.setText(LanguageManager.imagePlaceholderText);
			localViewHolder.image.setBackgroundColor(ResourceIds.zrbgColor);
			localViewHolder.root = localView;
			localViewHolder.indexLabel = ((TextView) localViewHolder.root
					.findViewById(ResourceIds.imgBtnLayersId));
			localViewHolder.indexLabel.setText(String.valueOf(paramInt + 1));
			PicViewActivity.this.loadThumb(paramInt, localViewHolder);

			return localView;
		}
	}
}
