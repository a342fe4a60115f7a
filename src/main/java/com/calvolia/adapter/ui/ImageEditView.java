/*
 * An Android ImageView that loads one picture, from an HTTP request or from a local file, and lets
 * the user either pan and pinch-zoom it or draw freehand strokes over it. While a download runs,
 * it shows a spinner frame and a byte-count status line. The HTTP callbacks fill a byte buffer and
 * then decode it. The callbacks post codes to a Handler, which refits the image, redraws it or
 * closes the activity. A single matrix, imageMatrix, places both the base bitmap and a transparent
 * edit layer of the same size. Strokes are converted from screen to bitmap coordinates by undoing
 * that matrix's scale and translation. getValue writes the edit layer to a PNG, and sourceUrls
 * must be set before the constructor runs.
 */
package com.calvolia.adapter.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.app.AppManager;
import com.calvolia.callback.NetStateListener;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;
import com.calvolia.widget.CachedImage;
import com.calvolia.widget.CachedImageFactory;
import com.calvolia.widget.Checkable;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.Resources;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Acts as the HTTP receive and network-state listener for its own request, as a Checkable whose
 * value is the saved edit layer, and as a Task whose excute advances the spinner until loading
 * ends.
 */
public class ImageEditView extends ImageView implements ReceiveListener,
		NetStateListener, Checkable, Task {

	/** 状态文字绘制起点 X 坐标 */
	private float statusX;
	/** 状态文字绘制起点 Y 坐标 */
	private float statusY;
	/** 布局间距单位 */
	private static int gridSize = 56;
	/** 描述文字 */
	private String statusText;
	/** 状态文字宽度 */
	private int statusTextWidth;
	/** 图标宽度 */
	private static int iconSize = 36;

	/**
	 * Only element 0 is read, by the constructor. If this is null or empty, construction fails
	 * with an unchecked exception, because only IOException is caught there.
	 */
	public static String[] sourceUrls;
	/**
	 * Created in the constructor before loadSource starts a request, so every network callback has
	 * a handler to post to.
	 */
	private Handler handler;

	private String baseUrl;
	private String queryString;

	/** 控制动画的帧序列参数 */
	private int frameIndex;
	/**
	 * Never reassigned, so excute derives the frame from absolute clock time.
	 */
	private long startTime = 0;

	PicEditActivity activity = null; // 当前activity

	/** 屏幕宽度 */
	int screenWidth = Config.screenWidth;
	/** 屏幕高度 */
	int screenHeight = Config.screenHeight;
	/** 图片实际的高度 */
	int imageHeight = 0;
	/** 图片缩放后的宽度 */
	private float scaledWidth = 0;
	/** 图片缩放后的高度 */
	private float scaledHeight = 0;
	/** 图片默认显示时的左侧横坐标 */
	private float baseOffsetX = 0;
	/** 图片默认显示时的上方纵坐标 */
	private float baseOffsetY = 0;
	/** 横向显示偏移量 */
	int offsetX;
	/** 纵向显示偏移量 */
	int offsetY = 0;
	/** 动画效果的速度 */
	int animSpeed = Config.animationSpeed * 1;
	/**
	 * Set on ACTION_DOWN in gesture mode. The first full ACTION_UP after a pinch clears it instead
	 * of snapping the image to the screen edges.
	 */
	private boolean firstMove = true;
	/** 是否单点触控 */
	private boolean singleTouch = true;
	/** 手势放大时中点点是否在图片内 */
	private boolean pinchInBounds = false;

	/**
	 * Records the translation that fitImage last applied while resetting the matrix.
	 */
	private float baseTranslateX = 0;
	private float baseTranslateY = 0;

	/** 绘制图片 */
	private Bitmap currentBitmap;

	/**
	 * Nine square frames cut from a strip image by loadIcons. Frames whose crop is not a
	 * BitmapDrawable stay null.
	 */
	private Bitmap[] frameBitmaps = null;
	/** 下载后的文件流 */
	ByteArrayOutputStream responseBuffer = null;
	/** 加载中标志 */
	private boolean isLoading = false;
	/** 总字节数 */
	private int totalBytes = 0;
	/** 已接收字节数 */
	private int receivedBytes = 0;
	/** 文本text绘制风格 */
	private Object fontSmall = GraphicsUtil.createTextStyle(0, 0, 4);
	/**
	 * fontLarge measures statusTextWidth; fontSmall sets the status text's position and font
	 * height.
	 */
	private Object fontLarge = GraphicsUtil.createTextStyle(0, 0, 16);
	protected Object statusTextMetrics = GraphicsUtil.createDefaultPaint();

	/** 触屏时判定误差值 */
	private float touchSlop = 5.0F;
	/** 标记操作模式，3 为手势，其他为绘制 */
	int toolMode = 3;
	int previousMode = toolMode;
	/**
	 * Message key that handler case 12 or 13 shows after finishing the activity.
	 */
	String errorKey = null;
	/**
	 * Once true, processReceiveOver returns at its start.
	 */
	private boolean loadFailed = false;
	private boolean hasReceivedData = false;
	/**
	 * Starts true; isFinished returns its negation, so the spinner task keeps running until a load
	 * result or a network failure sets it false.
	 */
	private boolean isLoaded = true;

	// 多点触控
	Matrix imageMatrix = new Matrix();
	/**
	 * Matrix snapshot taken at a touch-down or second-finger-down. Each move rebuilds imageMatrix
	 * from it, so drags and pinches are measured from the gesture's start rather than accumulated.
	 */
	Matrix savedMatrix = new Matrix();
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float pinchSpacing;
	/**
	 * Natural size of the current bitmap, or iconSize when there is none. fitImage sets it, and
	 * the touch code maps the rectangle 0,0–imageWidth,imageHeight through the matrix to find the
	 * image's on-screen bounds.
	 */
	int imageWidth;
	boolean isZooming;

	/**
	 * Transparent ARGB_4444 layer with the same pixel size as currentBitmap. Strokes are drawn
	 * into it through drawCanvas in bitmap coordinates.
	 */
	private Bitmap editBitmap;
	String downloadPath;

	/**
	 * Mode badges drawn at the bottom-right for toolMode 0 to 3. Assets 02, 03, 04 and 01 feed
	 * icons 0 to 3.
	 */
	private Bitmap modeIcon0;
	private Bitmap modeIcon1;
	private Bitmap modeIcon2;
	private Bitmap modeIcon3;
	private float iconX;
	private float iconY;
	private float spinnerX;
	private float spinnerY;

	private Canvas drawCanvas;

	private Path drawPath;

	/**
	 * Used for blitting the bitmaps and for the status text. Null until createEditLayer runs or
	 * onDraw needs it for loading text.
	 */
	private Paint paint;

	/**
	 * Last stroke point, divided by the matrix scale but not yet offset by the translation. The
	 * stroke methods subtract the translation when they use it.
	 */
	private float lastTouchX;

	private float lastTouchY;

	/**
	 * The order matters. Display metrics are read first. loadIcons must fill frameBitmaps before
	 * spinnerX and spinnerY use frame 0. The icons must load before iconX and iconY use
	 * modeIcon0's size.
	 */
	public ImageEditView(PicEditActivity activity) {
		super(activity);
		this.activity = activity;

		DisplayMetrics dm =getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		InputStream in = null;
		try {
			String source = sourceUrls[0].toString();
			initHandler();
			// For file sources this decodes the bitmap and builds the edit layer right away. For
			// HTTP sources the work continues in the receive callbacks.
			loadSource(source);

			in = openAsset(Config.imageDir + "02.png");
			modeIcon0 = BitmapFactory.decodeStream(in);
			// Each stream is closed before the next one opens; finally closes only the last
			// stream.
			in.close();
			in = openAsset(Config.imageDir + "03.png");
			modeIcon1 = BitmapFactory.decodeStream(in);
			in.close();
			in = openAsset(Config.imageDir + "04.png");
			modeIcon2 = BitmapFactory.decodeStream(in);
			in.close();
			in = openAsset(Config.imageDir + "01.png");
			modeIcon3 = BitmapFactory.decodeStream(in);

			loadIcons();
			// gridSize is static, so this changes the layout for every instance created afterward.
			gridSize = 78;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// All four badges share modeIcon0's size for their bottom-right anchor.
		iconX = screenWidth - modeIcon0.getWidth();
		iconY = screenHeight - modeIcon0.getHeight();

		// Integer math puts the spinner in the middle of the band below three grid units. For
		// example, with screenHeight 800, gridSize 78 and a 40 px frame: spinnerXSpace is 566, so
		// spinnerY = 800 - 283 + (283 - 40) / 2 = 638.
		spinnerX = (screenWidth - frameBitmaps[0].getWidth()) / 2;
		int spinnerXSpace = screenHeight - gridSize * 3;
		spinnerY = screenHeight - spinnerXSpace / 2
					+ (spinnerXSpace / 2 - frameBitmaps[0].getWidth()) / 2;
	}

	/**
	 * Turns backslashes into slashes and strips one leading and one trailing slash, so
	 * "\img\02.png\" opens "img/02.png". It returns null for "/" or when the asset can't be
	 * opened; the error is logged, not thrown.
	 */
	public InputStream openAsset(String name) {
		name = name.replace('\\', '/');
		if (name != null) {
			if (name.equals("/"))
				return null;
			if (name.charAt(0) == '/')
				name = name.substring(1, name.length());
			if (name.charAt(name.length() - 1) == '/')
				name = name.substring(0, name.length() - 1);
		}
		InputStream tmpIs = null;
		try {
			tmpIs = activity.getAssets().open(name, AssetManager.ACCESS_STREAMING);
		} catch (FileNotFoundException fe) {
			Logger2.logError("MSC_LOG", fe);
		} catch (IOException e) {
			Logger2.logError("MSC_LOG", e);
		}
		return tmpIs;
	}

	/**
	 * Centres the image at its natural size. With a 480x800 screen and a 600x400 image, the raw
	 * offsets are -60 and 200. The base offsets keep the negative value, offsetX and offsetY are
	 * clamped to 0, and fitWidth translates the matrix by (-60, 200) so the overflow is split
	 * evenly on both sides.
	 */
	public void fitImage(boolean fitWidth, boolean fitHeight) {
		if (currentBitmap == null) {
			imageWidth = iconSize;
			imageHeight = iconSize;
		} else {
			imageWidth = GraphicsUtil.getDrawableWidth(currentBitmap);
			imageHeight = GraphicsUtil.getDrawableHeight(currentBitmap);
		}
		scaledWidth = imageWidth;
		scaledHeight = imageHeight;

		offsetX = (int) (screenWidth - scaledWidth) / 2;
		offsetY = (int) (screenHeight - scaledHeight) / 2;
		baseOffsetX = offsetX;
		baseOffsetY = offsetY;
		offsetX = offsetX < 0 ? 0 : offsetX;
		offsetY = offsetY < 0 ? 0 : offsetY;
		if (fitWidth) {
			imageMatrix.reset();

			baseTranslateX = baseOffsetX;
			imageMatrix.postTranslate(baseOffsetX, 0);
			baseTranslateY = baseOffsetY;
			imageMatrix.postTranslate(0, baseOffsetY);
		}
		setImageMatrix(imageMatrix);
	}

	/**
	 * Recycles both bitmaps and drops the drawing objects. Afterwards onDraw falls back to the
	 * spinner branch.
	 */
	public void recycle() {
		GraphicsUtil.recycleBitmaps(currentBitmap);
		currentBitmap = null;

		GraphicsUtil.recycleBitmaps(editBitmap);
		editBitmap = null;
		drawPath = null;
		paint = null;
		drawCanvas = null;
	}

	/**
	 * The strip's height is the frame side, and frame i starts at x = i times that side. With a 32
	 * px strip, frame 3 is cropped from x 96. rotateCropBitmap runs twice per frame: once for the
	 * type check and once for the bitmap kept.
	 */
	private void loadIcons() {
		CachedImage iconImage = CachedImageFactory.loadImage(Config.imageDir
				+ "prograss_snow1.png");
		int iconWidth = iconImage.getHeight();
		frameBitmaps = new Bitmap[9];
		for (int i = 0; i < frameBitmaps.length; i++) {
			if (GraphicsUtil.rotateCropBitmap(iconImage.getImage(), i
					* iconWidth, 0, iconWidth, iconWidth, 0) instanceof BitmapDrawable) {
				frameBitmaps[i] = ((BitmapDrawable) GraphicsUtil
						.rotateCropBitmap(iconImage.getImage(), i * iconWidth,
								0, iconWidth, iconWidth, 0)).getBitmap();
			}
		}
	}

	/**
	 * Run for handler message 0, after a download decodes or a network failure. It refits the
	 * image and redraws.
	 */
	private void refreshImageSize() {
		if (currentBitmap != null) {
			scaledHeight = currentBitmap.getHeight();
			scaledWidth = currentBitmap.getWidth();
		}

		fitImage(true, false);
		invalidate();
	}

	private void initHandler() {
		if (handler == null) {
			// Handled codes: 0 refits and redraws; 12 and 13 close the activity and show errorKey;
			// -100 only redraws. Any other code does nothing here.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						refreshImageSize();
						break;
					case 12:
					case 13:
						activity.release();
						activity.finish();
						PlatformUtil2.showMessage(errorKey, PlatformUtil2.defaultStyle);
						break;
					case -100:
						invalidate();
						break;
					}
				}
			};
		}
	}

	private void loadSource(String url) {
		if (url.startsWith("http://")) {
			TaskEngine.getInstance().addTask(this);
			HttpRequest request = CommandFactory.create(AppSettings.proxyName);
			request.setCallback(this);
			request.setNetStateListener(this);
			request.setCacheable(false);
			String[] urls = StringUtil.split(url, "?");
			if (urls.length == 1) {
				baseUrl = urls[0];
				request.setUrl(urls[0]);
			} else {
				baseUrl = urls[0];
				queryString = urls[1];
				request.setUrl(urls[0]);

				request.setAction(new StringBuffer().append(queryString).toString());
			}
			UiManager.getInstance().openHref((Object) request);
		} else if (url.startsWith("?")) {
			TaskEngine.getInstance().addTask(this);
			HttpRequest request = CommandFactory.create(AppSettings.proxyName);
			request.setCallback(this);
			request.setNetStateListener(this);
			queryString = url.substring(1);
			request.setUrl(baseUrl);
			request.setAction(queryString);
			request.setCacheable(false);
			UiManager.getInstance().openHref((Object) request);
		} else if (url.startsWith("file:///")) {
			InputStream is = null;
			try {
				is = FileUtil.openInputStream(FileUtil.openFile(url));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// The local-file paths decode as RGB_565. A decode failure is only printed,
				// leaving currentBitmap null so onDraw keeps showing the spinner.
				currentBitmap = BitmapFactory.decodeStream(is, null, options);

				ViewUtils.setBitmapDensity(currentBitmap, DisplayMetrics.DENSITY_LOW);

				createEditLayer(currentBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				is = null;
			}
		} else {
			InputStream is = null;
			try {
				is = FileUtil.openInputStream(FileUtil.openFile("file://"
						+ PlatformInfo.rootDisk
						+ Config.rootName
						+ "/apps/"
						+ AppManager.currentApp.appId
						+ "/" + url));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				currentBitmap = BitmapFactory.decodeStream(is, null, options);
				ViewUtils.setBitmapDensity(currentBitmap, DisplayMetrics.DENSITY_LOW);
				createEditLayer(currentBitmap);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				is = null;
			}
		}
	}

	/**
	 * Builds the layer at the bitmap's pixel size, so path coordinates in bitmap space line up
	 * with the image under the same matrix. A null bitmap leaves any earlier layer in place.
	 */
	private void createEditLayer(Bitmap resourceBitmap) {
		if (resourceBitmap != null) {
			editBitmap = Bitmap.createBitmap(resourceBitmap.getWidth(), resourceBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			drawCanvas = new Canvas(editBitmap);
			// 创建一条路径
			drawPath = new Path();
			// 实例化画笔
			paint = new Paint(Paint.DITHER_FLAG);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if (currentBitmap != null) {
				// Both bitmaps use imageMatrix, so strokes stay aligned with the picture while it
				// pans or zooms.
				canvas.drawBitmap(currentBitmap, imageMatrix, paint);
				if (editBitmap != null) {
					canvas.drawBitmap(editBitmap, imageMatrix, paint);
				}
				// The live path is drawn into the edit layer itself, after that layer was already
				// blitted. Each stroke segment therefore becomes part of the bitmap and shows on
				// the next redraw.
				if (drawPath != null)
					drawCanvas.drawPath(drawPath, activity.strokePaint);

				switch (toolMode) {
					case 0:
						if (modeIcon0 != null) {
							canvas.drawBitmap(modeIcon0, iconX, iconY, paint);
						}
						break;
					case 1:
						if (modeIcon1 != null) {
							canvas.drawBitmap(modeIcon1, iconX, iconY, paint);
						}
						break;
					case 2:
						if (modeIcon2 != null) {
							canvas.drawBitmap(modeIcon2, iconX, iconY, paint);
						}
						break;
					case 3:
						if (modeIcon3 != null) {
							canvas.drawBitmap(modeIcon3, iconX, iconY, paint);
						}
						break;
				}
			} else {
				// Loading state: draws the current spinner frame. The status line appears only
				// while a download is in progress.
				if (frameBitmaps != null) {
					canvas.drawBitmap(frameBitmaps[frameIndex], spinnerX, spinnerY, paint);
				}
				if (statusText != null && isLoading) {
					if (paint == null) {
						paint = new Paint();
						paint.setColor(Color.WHITE);
						float size = FontSizes.getMediumSize();
						paint.setTextSize(size);
					}
					canvas.drawText(statusText, statusX, statusY, paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps screen to bitmap coordinates as (screen − translate) / scale, using matrix entries 0
	 * and 4 as scale and 2 and 5 as translation. This assumes the matrix holds no rotation or
	 * skew. With scale 2, translate 100 and a touch at 300, the path starts at 150 − 50 = 100.
	 */
	private void startStroke(float mX, float mY) {
		drawPath.reset();
		
		float[] mSrcMapValues = new float[9];
		imageMatrix.getValues(mSrcMapValues);
		float scalex = mSrcMapValues[0];
		float scaley = mSrcMapValues[4];

		float transx = mSrcMapValues[2];
		float transy = mSrcMapValues[5];

		float touchx = mX / scalex;
		float touchy = mY / scaley;

		float xx = transx / scalex;
		float yy = transy / scaley;

		drawPath.moveTo(touchx - xx, touchy - yy);
		lastTouchX = touchx;
		lastTouchY = touchy;
		
	}
	
	/**
	 * Ignores moves under 4 scaled units on both axes. Otherwise it adds a quadratic segment with
	 * the previous point as control and the midpoint as the end, which smooths the line. From
	 * (10,10) to (20,14), the control is (10,10) and the end is (15,12), before the offset is
	 * subtracted.
	 */
	private void continueStroke(float mX, float mY) {
		float[] mSrcMapValues = new float[9];
		imageMatrix.getValues(mSrcMapValues);
		float scalex = mSrcMapValues[0];
		float scaley = mSrcMapValues[4];

		float transx = mSrcMapValues[2];
		float transy = mSrcMapValues[5];

		float touchx = mX / scalex;
		float touchy = mY / scaley;

		float dx = Math.abs(touchx - lastTouchX);
		float dy = Math.abs(touchy - lastTouchY);
		if (dx >= 4 || dy >= 4) {

			float xx = transx / scalex;
			float yy = transy / scaley;

			drawPath.quadTo(lastTouchX - xx, lastTouchY - yy, (lastTouchX + touchx) / 2 - xx, (lastTouchY + touchy) / 2 - yy);
			lastTouchX = touchx;
			lastTouchY = touchy;
		}
	}

	/**
	 * Closes the stroke at the last recorded point and draws it into the layer. The reset stops
	 * onDraw from redrawing the same path.
	 */
	private void endStroke() {

		float[] mSrcMapValues = new float[9];
		imageMatrix.getValues(mSrcMapValues);
		float transx = mSrcMapValues[2];
		float transy = mSrcMapValues[5];
		float xx = transx / mSrcMapValues[0];
		float yy = transy / mSrcMapValues[4];

		drawPath.lineTo(lastTouchX - xx, lastTouchY - yy);
		drawCanvas.drawPath(drawPath, activity.strokePaint);
		drawPath.reset();

	}
	
	/** 画中线 */
	public void drawCenterLine() {
		if (currentBitmap != null) {
			float right = currentBitmap.getWidth();
			float bottom = currentBitmap.getHeight();
			drawPath.moveTo(right/2, 0);
			drawPath.quadTo(right/2, 0, right/2, bottom);
			drawCanvas.drawPath(drawPath, activity.strokePaint);
			drawPath.reset();
		}
	}

	/**
	 * 触屏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mPointerCount = ViewUtils.getPointerCount(event);

		float touchX = ViewUtils.getX(event, 0);
		float touchY = ViewUtils.getY(event, 0);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				singleTouch = true;
				if (toolMode != 3) {
					startStroke(touchX, touchY);
					invalidate();
					break;
				}
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				firstMove = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (toolMode != 3) {
					continueStroke(touchX, touchY);
					invalidate();
					break;
				}
				// Panning is considered only for a single touch, and only when the mapped image is
				// larger than the screen in at least one dimension.
				boolean needSave = singleTouch && (touchX > touchSlop || touchY > touchSlop || touchX < -touchSlop || touchY < -touchSlop);
				RectF rect = null;
				if (needSave) {
					rect = new RectF(0, 0, imageWidth, imageHeight);
					imageMatrix.mapRect(rect);
					if (rect.right - rect.left <= screenWidth && rect.bottom - rect.top <= screenHeight) {
						needSave = false;
					}
				}
				if (needSave) {
					// Rebuilds from the snapshot so the translation equals the total drag since
					// touch-down. An axis where the image fits the screen gets no movement: with
					// an image mapped 600x300 on a 480x800 screen, a drag of (40,30) moves it by
					// (40,0).
					imageMatrix.set(savedMatrix);

					pivotX = event.getX();
					pivotY = event.getY();

					float distanceX = event.getX() - startPoint.x;
					float distanceY = event.getY() - startPoint.y;

					rect = new RectF(0, 0, imageWidth, imageHeight);
					imageMatrix.mapRect(rect);

					if ((rect.right - rect.left) < screenWidth) {
						distanceX = 0;
					}

					if ((rect.bottom - rect.top) < screenHeight) {
						distanceY = 0;
					}
					imageMatrix.postTranslate(distanceX, distanceY);
				} else if (isZooming) {
					float newDist = spacing(event);
					if (newDist > 10f && mPointerCount == 2) {
						imageMatrix.set(savedMatrix);
						// Clamps the total scale to 0.5–2 using the snapshot's scale. From scale
						// 1.5, a finger ratio of 1.6 would give 2.4, so tScale becomes 2 / 1.5 ≈
						// 1.33. The zoom is about the finger midpoint only when both fingers and
						// the midpoint lay inside the image; otherwise it is about the origin, and
						// the code below recentres the image.
						float tScale = (newDist / pinchSpacing);
						float[] mSrcMapValues = new float[9];
						imageMatrix.getValues(mSrcMapValues);
						// 缩放比例限制在 0.5 到 2 之间
						if (mSrcMapValues[0] * tScale > 2) {
							tScale = 2 / mSrcMapValues[0];
						} else if (mSrcMapValues[0] * tScale < 0.5) {
							tScale = 0.5f / mSrcMapValues[0];
						}
						if (pinchInBounds) {
							imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
						} else {
							imageMatrix.postScale(tScale, tScale);
						}
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				if (toolMode != 3) {
					if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_POINTER_UP) {
						endStroke();
						invalidate();
					}
					break;
				}
				// A lifted second finger ends the pinch and recentres the image unless the pinch
				// was inside it. The early return skips the matrix update at the end, which
				// centerImage has already done.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
					if (!pinchInBounds)
						centerImage(true, true);
					pinchInBounds = false;
					isZooming =false;
					return true;
				} else if (isZooming && firstMove) {
					firstMove = false;
				} else {
					if (toolMode == 3) {
						Matrix m = getImageMatrix();
						rect = new RectF(0, 0, imageWidth, imageHeight);
						m.mapRect(rect);
						// On the final lift, any edge of the image that sits inside the screen is
						// pulled back to the screen border.
						if (rect.left > 0 || rect.right < screenWidth || rect.top > 0 || rect.bottom < screenHeight) {
							clampTranslate(0, 0, rect.left, rect.right, rect.top, rect.bottom, rect);
						}
					}
					pivotX = 0;
					pivotY = 0;
				}
				pinchInBounds = false;
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
				singleTouch = false;
				pinchSpacing = spacing(event);
				// Ignores two fingers closer than 10 px, so a pinch ratio is never computed from a
				// near-zero start distance.
				if (pinchSpacing > 10f) {
					savedMatrix.set(imageMatrix);
					midPoint(midPoint, event);

					Matrix m = getImageMatrix();
					rect = new RectF(0, 0, imageWidth, imageHeight);
					m.mapRect(rect);

					if (ViewUtils.getX(event, 0) > rect.left && ViewUtils.getX(event, 1) > rect.left && ViewUtils.getX(event, 0) < rect.right && ViewUtils.getX(event, 1) < rect.right) {
						if (ViewUtils.getY(event, 0) > rect.top && ViewUtils.getY(event, 1) > rect.top && ViewUtils.getY(event, 0) < rect.bottom && ViewUtils.getY(event, 1) < rect.bottom) {
							if (midPoint.x > rect.left && midPoint.x < rect.right && midPoint.y > rect.top && midPoint.y < rect.bottom) {
								// 在图像内部，所以以 midPoint 为中心缩放(不将中心点移到 0，0)
								pinchInBounds = true;
							}
						}
					}
					isZooming = true;
				}
				break;
			default:
				break;
		}

		// Applies the matrix after each gesture event. A pinch that began outside the image is
		// recentred on every event.
		if (toolMode == 3) {
			setImageMatrix(imageMatrix);
			if (isZooming) {
				if (!pinchInBounds)
					centerImage(true, true);
			}
		}

		return true;
	}

	/**
	 * Measures the mapped rectangle and shifts it so it is centred on the requested axes. With
	 * left 20, width 400 and screen width 480, deltaX = 40 − 20 = 20. It also stores the mapped
	 * size in scaledWidth and scaledHeight.
	 */
	protected void centerImage(boolean horizontal, boolean vertical) {

		Matrix m = getImageMatrix();
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		scaledWidth = width;
		scaledHeight = height;

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			// 垂直居中
			deltaY = (screenHeight - height) / 2 - rect.top;
		}
		if (horizontal) {
			// 水平居中
			deltaX = (screenWidth - width) / 2 - rect.left;
		}
		imageMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(imageMatrix);
	}

	/** 计算两个点之间的距离，有双点触控 */
	private float spacing(MotionEvent event) {
		float x = ViewUtils.getX(event, 0) - ViewUtils.getX(event, 1);
		float y = ViewUtils.getY(event, 0) - ViewUtils.getY(event, 1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 计算双点触控时中点位置 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = ViewUtils.getX(event, 0) + ViewUtils.getX(event, 1);
		float y = ViewUtils.getY(event, 0) + ViewUtils.getY(event, 1);
		point.set(x / 2, y / 2);
	}

	/**
	 * For each edge that lies inside the screen, it computes the shift that makes that edge flush.
	 * Right and bottom win when both sides of an axis apply, and an axis where the image is
	 * smaller than the screen is not moved. With screen width 480 and a rectangle from 30 to 630,
	 * the shift is −30.
	 */
	private void clampTranslate(float transX, float transY, float left,
										float right, float top, float bottom, RectF rect) {
		if (left > 0) {
			transX = -rect.left;
		}
		if (right < screenWidth) {
			transX = screenWidth - rect.right;
		}
		if (top > 0) {
			transY = -rect.top;
		}
		if (bottom < screenHeight) {
			transY = screenHeight - rect.bottom;
		}
		float dx = right - left < screenWidth ? 0 : transX, dy = bottom
				- top < screenHeight ? 0 : transY;
		imageMatrix.postTranslate(dx, dy);
	}

	/**
	 * Builds the download text in KB when the total exceeds 1024 bytes: 51200 of 204800 gives "
	 * (50/200K)", and 300 of 800 gives " (300/800)". It then centres the text beside the icon
	 * width, in the band below three grid units, and moves the spinner left to match.
	 */
	private void updateStatus() {
		// 状况栏文字显示
		if (isLoading) {
			StringBuffer str = new StringBuffer(" "
					+ LanguageManager.downingText);
			if (totalBytes > 1024) {
				str.append(" (").append(receivedBytes / 1024).append("/").append(totalBytes / 1024).append("K").append(")");
			} else {
				str.append(" (").append(receivedBytes).append("/").append(totalBytes).append(")");
			}
			statusText = str.toString();
			statusTextWidth = GraphicsUtil.measureTextWidth(fontLarge, statusText, statusTextMetrics);
			str = null;
		}
		if (isLoading) {
			statusX = (screenWidth - iconSize - GraphicsUtil.measureTextWidth(fontSmall, statusText, statusTextMetrics)) / 2;
			statusY = screenHeight - ((screenHeight - gridSize * 3) / 2) + ((screenHeight - gridSize * 3) / 2 - GraphicsUtil.getFontSize(fontSmall)) / 2 + GraphicsUtil.getFontSize(fontSmall);
			spinnerX = (screenWidth - iconSize - statusTextWidth) / 2;
		}
	}

	/**
	 * Http 连接处理
	 */
	@Override
	public void processReceiveCmd(String[] keys, String[] values, int keyType, int body, HttpRequest request) {
		responseBuffer = null;
		responseBuffer = new ByteArrayOutputStream();
		isLoading = true;

		String contentLength = null;

		for (int i = 0; i < keys.length; i++) {
			if ("Content-Length".toLowerCase().equals(keys[i])) {
				contentLength = values[i];
				break;
			}
		}
		if (contentLength != null && contentLength.length() > 2
				&& contentLength != null) {
			totalBytes = Integer.parseInt(contentLength);
			receivedBytes = 0;
		}
	}

	@Override
	public void processReceiveData(byte[] dataBuffer, int len) {
		Message msg2 = Message.obtain();
		msg2.what = 10;
		handler.sendMessage(msg2);
		receivedBytes += len;
		updateStatus();
		Message updateRequest = Message.obtain();
		updateRequest.what = 3;
		handler.sendMessage(updateRequest);
		InputEventManager.requestUpdate();
		responseBuffer.write(dataBuffer, 0, len);
	}

	@Override
	public void processReceiveOver(Object obj) {
		try {
			StringUtil.clear();
			if (loadFailed)
				return;

			isLoading = false;
			hasReceivedData = false;
			receivedBytes = 0;
			totalBytes = 0;
			boolean isOOM = false;
			if (obj == null && responseBuffer != null) {
				try {
					byte[] buffer = responseBuffer.toByteArray();
					System.out.println(new String(responseBuffer.toByteArray(),
							"utf-8"));
					saveDownload(buffer);
					BitmapFactory.Options ops = new BitmapFactory.Options();
					ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
					currentBitmap = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length, ops);
					buffer = null;
					ViewUtils.setBitmapDensity(currentBitmap, DisplayMetrics.DENSITY_LOW);

					createEditLayer(currentBitmap);
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (OutOfMemoryError err) {
					System.gc();
					isOOM = true;
				} catch (Throwable e) {

				}
			}
			// Uses an image object that the request delivered directly, instead of the raw buffer.
			if (GraphicsUtil.isImageObject(obj)) {
				try {
					if (responseBuffer != null)
						responseBuffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentBitmap = null;
				currentBitmap = ((BitmapDrawable) obj).getBitmap();

				ViewUtils.setBitmapDensity(currentBitmap, DisplayMetrics.DENSITY_LOW);

				createEditLayer(currentBitmap);
				UiManager.getInstance().loadingDialog.hide();

				InputEventManager.requestUpdate();
				isLoaded = false;
				loadFailed = false;
			} else {
				try {
					if (responseBuffer != null)
						responseBuffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				UiManager.getInstance().loadingDialog.hide();
				UiManager.getInstance().loadingDialog.hide();

				isLoaded = false;
				loadFailed = true;
				offsetY = 0;

				if (isOOM) {
					errorKey = LanguageManager.outOfMemoryText;
					Message msg = Message.obtain();
					msg.what = 12;
					handler.sendMessage(msg);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Logger2.logMessage("picviewactivity", e.toString());
		}
	}

	@Override
	public void netState(byte stateCode, HttpRequest request) {
		if (stateCode == 2 || stateCode == 1 || stateCode == 10
				|| stateCode == 11) {
			isLoaded = false;
			loadFailed = true;
			offsetY = 0;

			statusText = LanguageManager.errorNetFailed;
			statusTextWidth = GraphicsUtil.measureTextWidth(fontLarge, statusText, statusTextMetrics);
			currentBitmap = null;
			Message msg = Message.obtain();
			msg.what = 0;
			handler.sendMessage(msg);

			Message msg2 = Message.obtain();
			msg2.what = 8;
			handler.sendMessage(msg2);

			Message updateRequest = Message.obtain();
			updateRequest.what = 3;
			handler.sendMessage(updateRequest);
			InputEventManager.requestUpdate();
		}
	}

	public boolean isFinished() {
		return !isLoaded;
	}

	@Override
	public String getName() {
		return "imageedit";
	}

	public int getImageWidth() {
		return (currentBitmap != null ? currentBitmap.getWidth() : 0);
	}

	@Override
	public String getTypeName() {
		return "binary";
	}

	@Override
	public Object getValue() {
		Vector list = new Vector();
		if (editBitmap != null) {
			try {
				String editImageName = "imageedit.png";
				String sourcePath = new StringBuffer(Config.dataDir).append(editImageName).toString();

				Object root = FileUtil.openFile(sourcePath);
				if (FileUtil.exists(root)) {
					FileUtil.delete(root);
				}
				if (FileUtil.create(root) != -2) {
					OutputStream os = FileUtil.openOutputStream(root, false, 0L);

					editBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

					os.flush();
					os.close();
					os = null;
				}

				FileUtil.close(root);
				root = null;
				list.addElement(new String[] { editImageName, sourcePath, String.valueOf(true) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Writes the raw download to dataDir/down.png and records the path. A create result of -2
	 * skips the write.
	 */
	private void saveDownload(byte[] dataBuffer) {
		if (dataBuffer != null) {
			try {
				downloadPath = new StringBuffer(Config.dataDir)
						.append("down.png").toString();
				Object root = FileUtil.openFile(downloadPath);
				if (FileUtil.create(root) != -2) {
					OutputStream os = FileUtil.openOutputStream(root, false, 0L);
					os.write(dataBuffer);
					os.close();
					dataBuffer = null;
				}
				FileUtil.close(root);
				root = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void applyPending() {

	}

	@Override
	public void setPendingValue(Object c) {

	}

	@Override
	public void excute() {
		try {
			tickCount++;
			if (tickCount % 2 == 0) {
				if (!isFinished()) {
					int frame = (int) (System.currentTimeMillis() - startTime) / 100 % 7;
					if (frame != frameIndex) {
						frameIndex = frame;
						if (frameIndex < 0)
							frameIndex = 0 - frameIndex;
						Message msg = Message.obtain();
						msg.what = -100;
						handler.sendMessage(msg);
					}
				} else {
					TaskEngine.getInstance().removeTask(this);
				}
			}
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Logger2.logThrowable(e);
		}
	}

	/**
	 * Counts excute calls; its parity decides which calls do work.
	 */
	public long tickCount;

	float pivotX;
	float pivotY;
}
