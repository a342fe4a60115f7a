/*
 * Static helpers that let the rest of the program draw, measure text, decode and resize images,
 * and show Android dialogs, while canvases, paints, images and text styles are passed around as
 * plain Object values. Drawing methods cast those objects to Canvas, Paint, BitmapDrawable,
 * GifImage or FontSizes and turn Gravity anchor bits into bounds or text baselines. Text styles
 * carry a style code (1 bold, 2 italic, 4 underline, 8 strike) and a size code that maps to
 * FontSizes values. Dialog, progress and menu calls may come from any thread: they pack their
 * arguments into a Message for a Handler on the main looper, whose switch on the message code does
 * the UI work. Static state shared between calls includes the template paint, the loading overlay,
 * the last chosen list index and the counter for cache file names.
 */
package com.calvolia.adapter.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calvolia.adapter.FontSizes;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageTouchLayout;
import com.calvolia.adapter.versionlevel.ViewUtils;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.callback.Converter;
import com.calvolia.config.InternalConfig;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.download.DownloadManager;
import com.calvolia.widget.AttachmentPage;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.DialogManager;
import com.calvolia.widget.DialogPanel;
import com.calvolia.widget.FileBrowser;
import com.calvolia.widget.FormScreen;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.GifImage;
import com.calvolia.widget.InfoCenterPage;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.UiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static; the template paint, overlay, handler and counters below live for the
 * whole process and are seen by all callers.
 */
public class GraphicsUtil {
    /**
     * Created lazily by getLoadingOverlay and then reused; showProgressView and hideProgress build
     * it before posting, so handler codes 8 and 10 find it set.
     */
    static ProgressOverlay loadingOverlay;
    public static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
    public static int defaultFlags = 0;
    public static int velocityFactor = 1;
    public static int lineSpacing = 9;
    public static int lineSpacingB = 9;
    public static int shadowOffset = 1;
    public static int scrollFriction = 1;
    public static int dragThresholdY = 5;
    public static int dragThresholdX = 2;
    public static int marginBottom = 5;
    public static int marginRight = 2;
    /**
     * Used by drawText and drawTextInRegion for top anchors: the baseline sits at y + size -
     * size/5, so size 20 at y 100 gives 116.
     */
    private static int baselineDivisor = 5;
    /**
     * Template paint: measureCharWidth copies it for measuring, and createDefaultPaint and
     * copyPaint hand out copies of it, so a change such as setDefaultTypeface affects later copies
     * but not ones already made.
     */
    public static Paint sharedPaint = new Paint();
    /**
     * Last index chosen in a single-choice dialog: handler code 7 seeds it with the current
     * choice, item clicks overwrite it, and the listeners from createDismissListener and
     * createChoiceListener report it. Being one static value, it tracks one choice dialog at a
     * time.
     */
    private static int selectedIndex = 0;

    static {
        // Sets the template to opaque white, the medium FontSizes size, hairline stroke and
        // anti-aliasing, with a typeface asked for by family name; Typeface.create gives a default
        // family when that name is not available.
        sharedPaint.setColor(0xFFFFFFFF);
        sharedPaint.setTextSize(FontSizes.getMediumSize());
        sharedPaint.setStrokeWidth(0);
        sharedPaint.setTypeface(Typeface.create("\u5b8b\u4F53", Typeface.NORMAL));
        sharedPaint.setAntiAlias(true);
    }
    /**
     * Bound to the main looper, so every message sent here is handled on the UI thread whichever
     * thread called the show, hide or dismiss helper.
     */
    private static MessageHandler2 messageHandler = new MessageHandler2(Looper.getMainLooper());
    /**
     * Starts at 0 and is incremented before each name is built, so the first copy written by
     * saveBitmapCopy or scaleImageToFile is 1copy.png in Config.cacheDir.
     */
    public static int copyCounter = 0;
    public GraphicsUtil() {

    }

    /**
     * Saves the canvas state before clipping, so every call must be matched by restoreCanvas or
     * the save stack keeps growing. Negative sizes are raised to 0, which yields an empty clip:
     * width -5 at x 10 clips columns 10 to 10.
     */
    public static void clipCanvas( Object canvas, int x, int y, int width, int height) {
        Canvas c = (Canvas) canvas;
        c.save();
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        // Canvas.clipRect takes right and bottom edges, so width and height are added to the
        // origin.
        c.clipRect(x, y, width + x, height + y);
    }

    /**
     * Undoes the most recent save made by clipCanvas; Canvas throws when restore has no matching
     * save, and that exception is printed here instead of reaching the caller.
     */
    public static void restoreCanvas(Object canvas) {
        if (canvas != null) {
            try {
                Canvas c = (Canvas) canvas;
                c.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
    /**
     * Forces the colour opaque by OR-ing in a full alpha byte, so 0x336699 becomes 0xFF336699; a
     * null paint is ignored.
     */
    public static void setPaintColor(Object canvas, int rgbValue, Object objPaint) {
        int argb = 0xff000000 | rgbValue;
        if (objPaint != null) {
            ((Paint) objPaint).setColor(argb);
        }
    }

    
    /**
     * Sets red, green and blue, each 0 to 255, with alpha fixed at 255; a null paint is ignored.
     */
    public static void setPaintArgb(Object canvas, int ra, int rg, int rb, Object objPaint) {

        if (objPaint != null) {
            ((Paint) objPaint).setARGB(255, ra, rg, rb);
        }
    }

    
    /**
     * A GifImage draws itself through drawAligned with all arguments. A BitmapDrawable has its
     * clip rectangle cut out and rotated into a new bitmap, which is then placed at (x, y) by the
     * Gravity bits in anchor. Other image types draw nothing, and any exception is logged rather
     * than thrown.
     */
    public static void drawRotatedImage(Object objCanvas, Object objImage, int clipX,
            int clipY, int clipWidth, int clipHeight, int degrees, int x, int y,
            int anchor) {
        try {

            if (objImage != null) {
                if (objImage instanceof GifImage) {
                    ((GifImage) objImage).drawAligned(objCanvas, clipX, clipY, clipWidth, clipHeight, degrees, x, y, anchor);
                } else if (objImage instanceof BitmapDrawable) {
                    // Bitmap.createBitmap with a rotation matrix returns a bitmap sized to hold
                    // the rotated clip, so a 40 by 20 clip turned 90 degrees comes back 20 by 40;
                    // the placement below uses that result's size, not the clip's.
                    Matrix matrixRotate = new Matrix();
                    matrixRotate.postRotate(degrees);
                    Bitmap bitmap = Bitmap.createBitmap(
                            ((BitmapDrawable) objImage).getBitmap(), clipX,
                            clipY, clipWidth, clipHeight, matrixRotate, false);
                    
                    
                    BitmapDrawable localDrawable = toDrawable(bitmap);
                    
                    int rPar = x;
                    int bPar = y;
                    int lPar = 0;
                    int tPar = 0;
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();

                    rPar += bitmap.getWidth();
                    bPar += bitmap.getHeight();
                    // The tests run LEFT, RIGHT, then CENTER_HORIZONTAL because Gravity's
                    // CENTER_HORIZONTAL bit (0x01) is part of both LEFT (0x03) and RIGHT (0x05);
                    // testing it first would catch all three. An anchor with no horizontal bit is
                    // placed as left-aligned.
                    if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
                        lPar = x;
                        rPar = x + bitmapWidth;
                    } else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
                        lPar = x - bitmapWidth;
                        rPar = x;
                    } else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                        lPar = x - (bitmapWidth >> 1);
                        rPar = x + (bitmapWidth >> 1);
                    } else {
                        lPar = x;
                        rPar = x + bitmapWidth;
                    }

                    // Vertical tests follow the same order, CENTER_VERTICAL (0x10) being part of
                    // TOP (0x30) and BOTTOM (0x50). A TOP anchor here is shifted down 2 pixels, so
                    // y 100 with a rotated height of 30 gives bounds 102 to 132.
                    if ((anchor & Gravity.TOP) == Gravity.TOP) {
                        tPar = y + 2;
                        bPar = y + bitmapHeight + 2;
                    } else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        tPar = y - bitmapHeight;
                        bPar = y;
                    } else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                        tPar = y - (bitmapHeight >> 1);
                        bPar = y + (bitmapHeight >> 1);
                    } else {
                        tPar = y;
                        bPar = y + bitmapHeight;
                    }
                    Canvas canvas = (Canvas) objCanvas;
                    localDrawable.setBounds(lPar, tPar, rPar, bPar);
                    localDrawable.setGravity(anchor);
                    // The density is set through ViewUtils before drawing, as on every decode path
                    // in this class.
                    ViewUtils.setDrawableDensity(localDrawable);
                    localDrawable.draw(canvas);
                }
            }
        } catch (Exception e1) {
            Logger2.logException(e1);
        }

    }

    
    /**
     * Copies a FontSizes style into the paint: size, underline from underlined, strikethrough from
     * selected, fake bold for style bit 1 and a -0.25 skew for italic bit 2. The method is
     * synchronized on the class, so concurrent calls run one after another, and a null paint makes
     * it do nothing.
     */
    public static synchronized void applyTextStyle(Object canvas, Object style, Object objPaint) {
            if (objPaint != null) {
                Paint paint = (Paint) objPaint;
                FontSizes fontstyle = (FontSizes) style;
                paint.setAntiAlias(true);
                paint.setSubpixelText(false);
                paint.setUnderlineText(fontstyle.underlined);
                paint.setStrikeThruText(fontstyle.selected);
                paint.setTextSize(fontstyle.defaultTextSize);
                paint.setStrokeWidth(0);
                if ((fontstyle.alignment & Typeface.BOLD) == Typeface.BOLD) {
                    paint.setFakeBoldText(true);
                } else {
                    paint.setFakeBoldText(false);
                }
                if ((fontstyle.alignment & Typeface.ITALIC) == Typeface.ITALIC) {
                    paint.setTextSkewX(-0.25f);
                } else {
                    paint.setTextSkewX(0);
                }
                // Keeps only the bold and italic bits in alignment after use, so a code of 6
                // (italic plus underline) is left as 2; underline and strike remain in their own
                // boolean fields.
                fontstyle.alignment = fontstyle.alignment & 0x03;
            }
    }
    /**
     * Last typeface loaded by loadTypefaceFile, starting as the platform default; loadTypefaceFile
     * returns it unchanged when given a null name.
     */
    private static Typeface currentTypeface = Typeface.DEFAULT;

    
    /**
     * Builds a FontSizes from a paint's text size and its typeface's style bits; a null canvas
     * gives null, and a null paint gives a style with only default fields.
     */
    public static Object readTextStyle(Object c, Object objPaint) {
        FontSizes fontStyle = null;
        if (c == null) {
            fontStyle = null;
        } else {
            fontStyle = new FontSizes();
            if (objPaint != null) {
                Paint paint = (Paint) objPaint;
                fontStyle.defaultTextSize =  paint.getTextSize();
                fontStyle.alignment =  paint.getTypeface().getStyle();
            }
        }        
        return fontStyle; 

    }

    
    /**
     * Turns a size code and a style code into a new FontSizes. Bit 4 of the style sets underlined
     * and bit 8 sets selected, while the whole code, those bits included, is stored in alignment
     * until applyTextStyle or a measuring method masks it.
     */
    public static Object createTextStyle(int face, int style, int size) {
        
        float defaultTextSize;
        FontSizes fontStyle = new FontSizes();
        // Codes 4, 8, 0, 16, 20, 32 and 40 select the tiny, small, medium, medium-large, large,
        // header and title sizes from FontSizes; they are not ordered sizes, since 0 is medium
        // while 4 and 8 are smaller. Any other value is used as a literal size, so 13 gives 13.
        if (size == 16) {
            
            defaultTextSize = FontSizes.getMediumLargeSize();
        } else if (size == 0) {

            defaultTextSize = FontSizes.getMediumSize();
        } else if (size == 8) {

            defaultTextSize = FontSizes.getSmallSize();
        }
        else if (size == 20) {

            defaultTextSize = FontSizes.getLargeSize();
        }
        else if (size == 32) {

            defaultTextSize = FontSizes.getHeaderSize();
        }
        else if (size == 40) {

            defaultTextSize = FontSizes.getTitleSize();
        }
        else if (size == 4) {

            defaultTextSize = FontSizes.getTinySize();
        } else {
            defaultTextSize = size;
        }
        fontStyle.defaultTextSize = defaultTextSize;
        
        fontStyle.alignment = style;
        if ((style & 4) == 4) {
            fontStyle.underlined = true;
        } else {
            fontStyle.underlined = false;
        }
        if ((style & 8) == 8) {
            fontStyle.selected = true;
        } else {
            fontStyle.selected = false;
        }
        return fontStyle;
    }


    
    /**
     * Truncates the float text size to an int; a null style counts as the medium size.
     */
    public static int getFontSize(Object fontStyle) {
        return fontStyle == null ? (int)FontSizes.getMediumSize() : (int)((FontSizes)fontStyle).defaultTextSize;
    }

    
    /**
     * Line height from the paint's metrics: descent minus top, where top is negative, rounded up
     * and padded by 2 pixels. Top -18.5 and descent 4.2 give ceil(22.7) + 2 = 25. The paint must
     * not be null.
     */
    public static int getFontHeight(Object canvas, Object objPaint) {
        int height = 0;
        Paint.FontMetrics fontMetrics = ((Paint) objPaint).getFontMetrics();
        height = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2;
        
        return height;

    }

    
    /**
     * Inverse of setFontStyleFlags: ORs underline (4) and strike (8) back into alignment, so a
     * bold underlined style yields 5; a null style yields 0.
     */
    public static int getFontStyleFlags(Object fontStyle) {

        int style = 0;
        if (fontStyle == null) {
            style = 0;

        } else {

            FontSizes tempFontStyle = (FontSizes) fontStyle;
            if (tempFontStyle.underlined) {
                style |= 4;
            }
            if (tempFontStyle.selected) {
                style |= 8;
            }

            style |= tempFontStyle.alignment;
            // Any code above 3, which means underline or strike is set or alignment still holds
            // higher bits, is written to the log; the value is returned all the same.
            if (style > 3) {
                Logger2.log("getFontStyle", "error " + style);
            }
        }

        return style;
    }

    
    /**
     * Reverse of the createTextStyle size mapping, found by exact float comparison against each
     * FontSizes value in the order tested below; the first named size that matches wins. A size
     * that matches none comes back truncated, so 13.7 gives 13, and a null style gives 0, the
     * medium code.
     */
    public static int getFontSizeCode(Object fontStyle) {
        int sizeCode = 0;
        if (fontStyle == null) {
            sizeCode = 0;
        } else {
            FontSizes tempFontStyle = (FontSizes) fontStyle;
            if (tempFontStyle.defaultTextSize == FontSizes.getLargeSize()) {

                sizeCode = 20;
            }
            else if (tempFontStyle.defaultTextSize == FontSizes.getHeaderSize()) {

                sizeCode = 32;
            }
            else if (tempFontStyle.defaultTextSize == FontSizes.getTitleSize()) {

                sizeCode = 40;
            }
            else if (tempFontStyle.defaultTextSize == FontSizes.getMediumLargeSize()) {

                sizeCode = 16;
            } else if (tempFontStyle.defaultTextSize == FontSizes.getMediumSize()) {

                sizeCode = 0;
            } else if (tempFontStyle.defaultTextSize == FontSizes.getSmallSize()) {

                sizeCode = 8;
            }else if (tempFontStyle.defaultTextSize == FontSizes.getTinySize()) {

                sizeCode = 4;
            }
            else {
                sizeCode = (int) (tempFontStyle.defaultTextSize);
            }
        }

        return sizeCode;
    }

    
    /**
     * Applies the createTextStyle size mapping to an existing style in place and returns that same
     * object, or null when given null.
     */
    public static Object setFontSizeCode(Object fontStyle, int sizeCode) {

        FontSizes tempFontStyle = null;
        if (fontStyle == null) {
            tempFontStyle = null;
        } else {
            tempFontStyle = (FontSizes) fontStyle;
            if (sizeCode == 16) {

                tempFontStyle.defaultTextSize = FontSizes.getMediumLargeSize();
            } else if (sizeCode == 0) {

                tempFontStyle.defaultTextSize = FontSizes.getMediumSize();
            } else if (sizeCode == 8) {

                tempFontStyle.defaultTextSize = FontSizes.getSmallSize();
            }
            else if (sizeCode == 20) {

                tempFontStyle.defaultTextSize = FontSizes.getLargeSize();
            }
            else if (sizeCode == 32) {

                tempFontStyle.defaultTextSize = FontSizes.getHeaderSize();
            }
            else if (sizeCode == 40) {

                tempFontStyle.defaultTextSize = FontSizes.getTitleSize();
            }else if (sizeCode == 4) {

                tempFontStyle.defaultTextSize = FontSizes.getTinySize();
            }
            else {
                tempFontStyle.defaultTextSize = sizeCode;
            }


        }

        return tempFontStyle;
    }

    /**
     * Reports the wrapped field set by setFontFlag; anything that is not a FontSizes, null
     * included, reads as false.
     */
    public static boolean isFontFlagSet(Object fontStyle) {

        boolean isSet = false;
        if (fontStyle instanceof FontSizes) {
            FontSizes tempFontStyle = (FontSizes) fontStyle;
            isSet = tempFontStyle.wrapped;
        }

        return isSet;
    }

    
    /**
     * Overwrites the style in place: the whole code goes into alignment and bits 4 and 8 also set
     * underlined and selected, so 9 means bold with strike. Returns the same object, or null for
     * null.
     */
    public static Object setFontStyleFlags(Object fontStyle, int styleCode) {

        FontSizes tempFontStyle = null;
        if (fontStyle == null) {
            tempFontStyle = null;
        } else {
            tempFontStyle = (FontSizes) fontStyle;
            tempFontStyle.alignment = styleCode;
            if ((styleCode & 4) == 4) {
                tempFontStyle.underlined = true;
            } else {
                tempFontStyle.underlined = false;
            }

            if ((styleCode & 8) == 8) {
                tempFontStyle.selected = true;
            } else {
                tempFontStyle.selected = false;
            }

        }

        return tempFontStyle;
    }

    
    /**
     * Draws the outline as four one-pixel filled strips, the right and bottom strips sitting at x
     * + width and y + height, so x 10 with width 5 covers columns 10 through 15, one more than
     * width. Each fillRect call switches the paint to FILL, so the paint leaves in FILL style
     * although STROKE is set first.
     */
    public static void drawRectOutline(Object canvas, int x, int y, int width, int height,
            Object objPaint) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            fillRect(c, x, y, width, 1, paint);
            fillRect(c, x, y, 1, height, paint);
            fillRect(c, x, y + height, width, 1, paint);
            fillRect(c, x + width, y, 1, height, paint);

        }
    }

    
    /**
     * Leaves the caller's paint in FILL style; code that shares the paint for outlines must set
     * the style again.
     */
    public static void fillRect(Object canvas, int x, int y, int width, int height,
            Object objPaint) {

        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(x, y, x + width, y + height, paint);

        }

    }

    
    /**
     * Horizontal and vertical segments have their end pushed one pixel further, so the drawn span
     * covers both end coordinates; a diagonal is drawn as given. The caller's paint is set to a
     * hairline stroke width of 0.
     */
    public static void drawLineSegment(Object canvas, int startX, int startY, int endX, int endY,
            Object objPaint) {

        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;
            paint.setStrokeWidth(0);
            if (startX == endX) {
                c.drawLine(startX, startY, endX, endY + 1, paint);
            } else if (startY == endY) {
                c.drawLine(startX, startY, endX + 1, endY, paint);
            } else {
                c.drawLine(startX, startY, endX, endY, paint);
            }
        }

    }
    /**
     * Draws a GifImage or Drawable at (x, y) aligned by Gravity bits. A GIF is added to TaskEngine
     * only if hasTask says it is not already there, then draws itself. A Drawable's size is its
     * intrinsic size unless cloneDrawableWithState stored a width and height in its state array.
     * Only a BitmapDrawable with a live bitmap is drawn; a recycled or missing bitmap and other
     * Drawable types are only logged.
     */
    public static void drawImage( Object canvas,
            Object objImage, int x, int y, int anchor) {
        if (canvas == null || objImage == null) {
            return;
        }
        Canvas c = (Canvas) canvas;
        if (objImage instanceof GifImage) {
            TaskEngine loader = TaskEngine.getInstance();
            GifImage g = (GifImage) objImage;
            if (!loader.hasTask(g)) {
                loader.addTask(g);
            }

            g.drawAt(canvas, x, y, anchor);
        } else if (objImage instanceof Drawable) {
            // Bounds are stored on the shared drawable object, so locking it keeps two threads
            // from overwriting each other's bounds between setBounds and draw.
            synchronized (objImage) {
                Drawable drawable = (Drawable) objImage;
                int canvasWidth = drawable.getIntrinsicWidth();
                int canvasHeight = drawable.getIntrinsicHeight();

                // a state of two entries carries an explicit width and height
                int[] sizeStates = drawable.getState();
                if (sizeStates != null && sizeStates.length >= 2) {
                    canvasWidth = sizeStates[0];
                    canvasHeight = sizeStates[1];
                }
                int rPar = x;
                int bPar = y;
                int lPar = 0;
                int tPar = 0;

                rPar += canvasWidth;
                bPar += canvasHeight;
                // Same test order as drawRotatedImage, for the same overlapping Gravity bits;
                // centring splits the width with a right shift, so width 40 at x 100 spans 80 to
                // 120.
                if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
                    lPar = x;
                    rPar = x + canvasWidth;
                } else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
                    lPar = x - canvasWidth;
                    rPar = x;
                } else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    lPar = x - (canvasWidth >> 1);
                    rPar = x + (canvasWidth >> 1);
                } else {
                    lPar = x;
                    rPar = x + canvasWidth;
                }

                // Unlike drawRotatedImage, a TOP anchor here has no 2-pixel shift.
                if ((anchor & Gravity.TOP) == Gravity.TOP) {
                    tPar = y;
                    bPar = y + canvasHeight;
                } else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    tPar = y - canvasHeight;
                    bPar = y;
                } else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                    tPar = y - (canvasHeight >> 1);
                    bPar = y + (canvasHeight >> 1);
                } else {
                    tPar = y;
                    bPar = y + canvasHeight;
                }

                drawable.setBounds(lPar, tPar, rPar, bPar);
                if (sizeStates == null) {
                    ((BitmapDrawable) drawable).setGravity(anchor);
                }
                if (drawable instanceof BitmapDrawable) {
                    try {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        
                        if (bd.getBitmap() != null) {
                            if (!bd.getBitmap().isRecycled()) {
                                drawable.draw(c);
                            } else {
                                Logger2.log("bitmap", "bitmap isRecycled1");
                            }
                        }
                        else {
                            Logger2.log("bitmap", "bitmap isRecycled2");
                        }
                    } catch (Throwable t) {
                        Logger2.log("bitmap", "bitmap isRecycled3 " + t);
                        t.printStackTrace();
                    }

                } else {
                    Logger2.logMsc("drawImage isRecycled4");
                }
            }
        }

    }

    
    /**
     * Maps the horizontal anchor bits to the paint's text alignment, so x is the left edge, right
     * edge or centre of the text, then turns y into a baseline: TOP or no vertical bit gives y +
     * size - size/5, BOTTOM raises y by half the descent, and CENTER_VERTICAL uses y + size. Size
     * 20 with a TOP anchor at y 100 draws on baseline 116. A null string draws nothing, but the
     * paint's alignment is still changed.
     */
    public static void drawText( Object canvas, String str, int x, int y,
            int anchor, Object objPaint) {
        if (canvas != null) {
            Canvas c = (Canvas) canvas;
            if (objPaint != null) {
                Paint paint = (Paint) objPaint;
                int paintTextSize = (int) paint.getTextSize();

                if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
                    paint.setTextAlign(Paint.Align.LEFT);
                } else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                } else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                    paint.setTextAlign(Paint.Align.CENTER);
                } else {
                    paint.setTextAlign(Paint.Align.LEFT);
                }



                if ((anchor & Gravity.TOP) == Gravity.TOP) {
                    y = y + paintTextSize - (paintTextSize / baselineDivisor);
                } else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    y = y - (int) (paint.getFontMetrics().descent / 2);
                } else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                    y = (paintTextSize + y - 0) >> 0;
                } else {
                    y = y + paintTextSize - (paintTextSize / baselineDivisor);
                }


                if (str != null) {
                    c.drawText(str, x, y, paint);
                }

            }
        }


    }

    
    /**
     * Draws characters start to start + count of str with the anchor handling of drawText, except
     * that BOTTOM lifts the baseline by the full metrics bottom and an anchor with no horizontal
     * bit keeps the paint's previous alignment. The paint is switched to FILL, and the canvas must
     * not be null.
     */
    public static void drawTextInRegion( Object canvas,
            String str, int start, int count, int x,
            int y, int anchor, Object objPaint) {

        Canvas c = (Canvas) canvas;
        if (objPaint != null) {
            Paint paint = (Paint) objPaint;
            int paintTextSize = (int) paint.getTextSize();

            if ((anchor & Gravity.LEFT) == Gravity.LEFT) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if ((anchor & Gravity.RIGHT) == Gravity.RIGHT) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else if ((anchor & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
                paint.setTextAlign(Paint.Align.CENTER);                
            }


            if ((anchor & Gravity.TOP) == Gravity.TOP) {
                y = y + (int) (paint.getTextSize()) - (paintTextSize / baselineDivisor);
            } else if ((anchor & Gravity.BOTTOM) == Gravity.BOTTOM)
            {
                y = y - (int) (paint.getFontMetrics().bottom);
            } else if ((anchor & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
                y = (y + (int) (paint.getTextSize())+ 0) >> 0;

            }             else {
                y = y + (int) (paint.getTextSize()) - (paintTextSize / baselineDivisor);
            }



            paint.setStyle(Paint.Style.FILL);
            c.drawText(str, start, start + count, x, y, paint);
        }

    }

    /**
     * Forwards to LayoutManager.postEditorParams with the arguments reordered, size before
     * position, and with isTransparent inverted.
     */
    public static void addLayoutElement(Object context,
            BaseWidget item, Object currentLayout, int whole, String text, int x,
            int y, int width, int height, ProgressListener l, boolean isTransparent,
            boolean isBoundAna, int linePadding, boolean isFindParent, float fontSize) {

        LayoutManager.getInstance().postEditorParams(context, item, text, whole, width, height, x, y, l, !isTransparent, isBoundAna, linePadding, isFindParent, fontSize);
    }

    /**
     * Asks LayoutManager to invalidate its layer.
     */
    public static void notifyLayout(String layoutId) {
        LayoutManager.getInstance().postInvalidateLayer();
    }

    
    /**
     * Names ending in .gif load through GifImage from the path as given. Other names get forward
     * slashes and lose one leading and one trailing slash, so \img\a.png/ becomes img/a.png, then
     * are opened with PlatformUtil2.openResource and decoded. A lone slash returns null, a failed
     * decode yields null, and the stream is closed on every path.
     */
    public static Object loadImage(final String name) {
        Object xobject = null;
        if (name != null) {
            String name1 = name.replace('\\', '/');
            // The GIF test and load use the raw name, so a .gif name with backslashes reaches
            // GifImage unchanged.
            if (name.endsWith(".gif")) {
                xobject = new GifImage();
                ((GifImage) xobject).loadFromPath(name);
            } else if (name1.equals("/")) {
                return null;
            } else {
                if (name1.charAt(0) == '/') {
                    name1 = name1.substring(1, name1.length());
                }
                char[] chs = name1.toCharArray();
                int lastchar = chs[chs.length - 1];

                if (((char) lastchar) == '/') {
                    name1 = name1.substring(0, name1.length() - 1);
                }
                
                InputStream in = PlatformUtil2.openResource(name1);
                
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 keeps no alpha channel, so transparent areas decode opaque; it is set
                // before ViewUtils.configureBitmapOptions, which runs afterwards and may change
                // it.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;

                ViewUtils.configureBitmapOptions(opt);
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, opt);
                    
                    ViewUtils.setBitmapDensity(bitmap);
                } catch (Throwable e) {
                    Logger2.logException(e);
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
                
                
                // toDrawable returns null for a null bitmap, so a decode failure gives a null
                // result instead of an exception.
                xobject = toDrawable( bitmap );
                if (xobject != null) {
                    ViewUtils.setDrawableDensity((BitmapDrawable)xobject);
                }

            }

        }


        return xobject;


    }


    
    /**
     * Allocates a blank RGB_565 bitmap of the given size wrapped in a BitmapDrawable;
     * Bitmap.createBitmap makes it mutable, so createCanvas can draw into it. Any Throwable, such
     * as running out of memory or a zero or negative size, is logged with the size and gives null.
     */
    public static Object createEmptyBitmap(
            final int width, final int height) {
        Drawable xbitmap = null;
        
        Bitmap bitmap = null;
        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;


            ViewUtils.configureBitmapOptions(opt);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ViewUtils.setBitmapDensity(bitmap);
            xbitmap = toDrawable( bitmap );
            ViewUtils.setDrawableDensity((BitmapDrawable)xbitmap);
            
        } catch (Throwable t) {
            Logger2.logMsc("out of Memory:" + width + " " + height);
            t.printStackTrace();
            xbitmap = null;
        }
        return xbitmap;
    }

    
    /**
     * Reads six bytes from the start of the array to tell a GIF from other formats: GIF data goes
     * to GifImage, which reads the stream from byte 6 on, and everything else is decoded from
     * inputData[off, off + len) as ARGB_8888. Any exception is logged and gives null, and a failed
     * non-GIF decode also ends as null.
     */
    public static Object decodeImageBytes(byte[] inputData,
            int off, int len) {
        Object localImage = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream bosReturn = null;
        String xstr = "";
        try {
            bais = new  ByteArrayInputStream(inputData);
            bosReturn = new ByteArrayOutputStream();
            for (int i = 0; i < 6; i++) {
                // readByte yields -1 past the end of the array, which does not form a letter, so
                // arrays shorter than three bytes never match the GIF prefix.
                int readByte = readByte(bais);
                xstr = xstr + ((char) readByte);
                bosReturn.write(readByte);

            }
            if (xstr.startsWith("GIF")) {
                GifImage gifimage = new GifImage();
                gifimage.loadFromStream(bais);
                localImage = gifimage;
            } else {
                
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

                ViewUtils.configureBitmapOptions(opt);
                Drawable bitmap = toDrawable( BitmapFactory.decodeByteArray(inputData, off, len, opt));
                ViewUtils.setDrawableDensity((BitmapDrawable)bitmap);
                localImage = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
            localImage = null;

        } finally {

            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException xe) {
                    xe.printStackTrace();
                }
            }
            if (bosReturn != null) {
                try {
                    bosReturn.close();
                } catch (IOException xe) {
                    xe.printStackTrace();
                }
            }

        }

        return localImage;

    }

    
    /**
     * Picks 240 as the bitmap density when the screen density factor is above 1 and 160 otherwise,
     * including exactly 1, then decodes through decodeImageBytesWithConfig; a 1.5 screen therefore
     * gets 240.
     */
    public static Object decodeImageBytesForDensity(
            byte inputData[], int off, int len,
            int config) {
        try {
            int density = 160; 
            if( PlatformInfo.density > 1f ){
            	density = 240;
            }else if( PlatformInfo.density < 1f ){
            	density = 160;
            }
            return decodeImageBytesWithConfig(inputData, off, len, config, density);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
            return null;
        }
    }
    
    
    /**
     * Same GIF test as decodeImageBytes. Other data is decoded with config 1 as ALPHA_8, 2 as
     * ARGB_4444, 3 as ARGB_8888 or 4 as RGB_565; any other config keeps whatever
     * ViewUtils.configureBitmapOptions set, and because the switch runs after that call, codes 1
     * to 4 override it. The density is set to 120, 160 or 240 as asked, and any other value falls
     * back to 160.
     */
    public static Object decodeImageBytesWithConfig(
            byte inputData[], int off, int len,
            int config, int density) {
    	 Object localImage = null;
         ByteArrayInputStream bais = null;
         ByteArrayOutputStream bosReturn = null;
         String xstr = "";
         try {
        	 bosReturn = new ByteArrayOutputStream();
             bais = new  ByteArrayInputStream(inputData);
             
             for (int i = 0; i < 6; i++) {
            	 int readByte = readByte(bais);
                 xstr = xstr + ((char) readByte);
                 bosReturn.write(readByte);
                 
             }
             if (xstr.startsWith("GIF")) {
                 GifImage gifimage = new GifImage();
                 gifimage.loadFromStream(bais);
                 localImage = gifimage;
             } else {
            	 BitmapFactory.Options opt = new BitmapFactory.Options();
        		ViewUtils.configureBitmapOptions(opt);
                 switch (config) {
                case 1:
                    opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    break;
                case 2:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    break;
                case 3:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    break;
                case 4:
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    break;
				default:
					break;
                }
                Drawable bitmap = toDrawable( BitmapFactory.decodeByteArray(inputData, off, len, opt));
                switch (density) {
				case 120:
					ViewUtils.setDrawableDensity((BitmapDrawable)bitmap, 120);
					break;
				case 160:
					ViewUtils.setDrawableDensity((BitmapDrawable)bitmap, 160);
					break;
				case 240:
					ViewUtils.setDrawableDensity((BitmapDrawable)bitmap, 240);
					break;
				default:
					ViewUtils.setDrawableDensity((BitmapDrawable)bitmap, 160);
					break;
				}
                localImage = bitmap;
             }
         }
         catch (Exception e) {
        	 e.printStackTrace();
             Logger2.logException(e);
             localImage = null;
         } finally {
        	 if (bais != null) {
                 try {
                     bais.close();
                 } catch (IOException xe) {
                     xe.printStackTrace();
                 }
             }
             if (bosReturn != null) {
                 try {
                     bosReturn.close();
                 } catch (IOException xe) {
                     xe.printStackTrace();
                 }
             }
         }
         return localImage;
    }

    /**
     * Reads one byte, giving -1 both at the end of the stream and on any exception.
     */
    private static int readByte(InputStream bais) {
        int readByte = -1;
        try {
            readByte = bais.read();
        } catch (Exception e) {

        }
        return readByte;
    }
    
    /**
     * Scales with filtering through Bitmap.createScaledBitmap; a null input returns null, and on
     * any failure, out of memory included, the input bitmap comes back unscaled, so only its size
     * shows whether scaling happened.
     */
    public static Bitmap scaleBitmap(Object bitmap,
            int dstWidth, int dstHeight) {
        Bitmap localBitmap = null;
        try {
            if (bitmap == null) {
                return null;
            }
            localBitmap = Bitmap.createScaledBitmap(
                    (Bitmap) bitmap, dstWidth,
                    dstHeight, true);
        } catch (Throwable t) {
            t.printStackTrace();
            localBitmap = (Bitmap) bitmap;
        }
        return localBitmap;
    }

    
    /**
     * Copies the bitmap of a BitmapDrawable into a new drawable and stores the two ints as its
     * state array; drawImage, getDrawableWidth and getDrawableHeight read state[0] and state[1] as
     * display width and height, which is how an image is drawn at a size other than its pixel
     * size. Null gives null, other image types, GIFs included, are returned as they are, and a
     * failed copy returns the input.
     */
    public static final Object cloneDrawableWithState(Object iImage, int iMinState,
            int iMaxState) {

        if (iImage == null) {
            return null;
        }
        if (!(iImage instanceof BitmapDrawable)) {
            return iImage;
        }
        Object localDrawable;
        try {
            // Bitmap.createBitmap(Bitmap) may return the source object itself, so the new drawable
            // can share its bitmap with the input.
            localDrawable = toDrawable(Bitmap.createBitmap(((BitmapDrawable) iImage).getBitmap()));
        } catch (Throwable t) {
            t.printStackTrace();
            return iImage;
        }
        try {
            ViewUtils.setDrawableDensity((BitmapDrawable) localDrawable);
            int[] nextState = new int[2];
            nextState[0] = iMinState;
            nextState[1] = iMaxState;
            ((BitmapDrawable) localDrawable).setState(nextState);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return localDrawable;

    }

    
    /**
     * Drops the width and height pair stored by cloneDrawableWithState, so drawImage and the
     * getDrawable size methods go back to the bitmap's own size; values that are not a
     * BitmapDrawable are ignored.
     */
    public static void clearDrawableState(Object normal) {
        if (normal != null && normal instanceof BitmapDrawable) {
            BitmapDrawable bitmap = (BitmapDrawable) normal;

            bitmap.setState(null);
        }
    }

    
    /**
     * Wraps bitmaps for all decode paths; returning null for null lets decode failures pass
     * straight through. The single-argument BitmapDrawable constructor does not take a density
     * from resources, so callers set density through ViewUtils afterwards.
     */
    public static BitmapDrawable toDrawable( Bitmap bitmap ){
        if( bitmap == null ){
            return null;   
        }
        return new BitmapDrawable(bitmap);
    }
    
    
    /**
     * Decodes a whole byte array as ARGB_8888 with no GIF test, so GIF data comes back as a still
     * BitmapDrawable; a null array throws inside the try and gives null.
     */
    public static Object decodeImage(byte[] loadByte) {
        Drawable localBitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;


            ViewUtils.configureBitmapOptions(opt);
            localBitmap = toDrawable(BitmapFactory.decodeByteArray(loadByte, 0, loadByte.length, opt));

            ViewUtils.setDrawableDensity((BitmapDrawable) localBitmap);


        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
            localBitmap = null;
        }
        return localBitmap;
    }


    
    /**
     * Cuts the w by h rectangle at (x, y) from a BitmapDrawable and rotates it by degree; a zero
     * or negative w or h gives null, as does any failure such as a rectangle outside the bitmap.
     * As in drawRotatedImage, a 90-degree turn swaps the result's width and height.
     */
    public static Object rotateCropBitmap(Object srcdrawable,
            int x, int y, int w, int h, int degree) {
        BitmapDrawable localBitmap = null;

        if (srcdrawable == null) {

            return null;
        }


        try {
            Matrix matrixRotate = new Matrix();
            matrixRotate.postRotate(degree);
            if (w > 0 && h > 0) {
                Bitmap extractThumbnail = Bitmap.createBitmap(((BitmapDrawable) srcdrawable).getBitmap(), x, y, w, h, matrixRotate, false);
                
                localBitmap = toDrawable( extractThumbnail );
                if (localBitmap != null) {
                    ViewUtils.setDrawableDensity(localBitmap);
                }

            }

            
        } catch (Throwable e) {
            e.printStackTrace();
            Logger2.logException(e);
            localBitmap = null;
        }

        return localBitmap;
    }


    
    /**
     * Builds an ARGB_8888 bitmap from packed 0xAARRGGBB ints laid out row by row; the array must
     * hold at least width times height values, and null or any exception gives null.
     */
    public static Object createBitmapFromPixels(
            int rawpixels[], int width, int height) {
        Drawable normal = null;
        try {
            if (rawpixels != null) {
                
                Bitmap normal2 = Bitmap.createBitmap(
                		rawpixels, width, height, Bitmap.Config.ARGB_8888);
                ViewUtils.setBitmapDensity(normal2);
                normal = toDrawable( normal2 );
                if( normal != null ){
                    ViewUtils.setDrawableDensity( (BitmapDrawable)normal);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
            normal = null;
        }

        return normal;

    }

    
    /**
     * Returns a Canvas that draws straight into the drawable's bitmap, so later drawImage calls
     * with that drawable show what was drawn; the bitmap must be mutable, as createEmptyBitmap's
     * is.
     */
    public static Object createCanvas(Object bitmap) {
        Canvas canvas = null;
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable bit = (BitmapDrawable) bitmap;
        canvas = new Canvas( bit.getBitmap() );
        return canvas;
    }

    
    /**
     * Scales the bitmap's pixel width from its own density to a target chosen from
     * PlatformInfo.density: up to 1 maps to 160, below 2 to 240, exactly 2 to 320, above 3 to 640,
     * and anything else from just above 2 through 3 to 480. A 300-pixel bitmap marked 160 on a 1.5
     * screen gives 300 * 240 / 160 = 450. A GIF reports its own width.
     */
    public static int getImageWidthDensity(Object img) {
        int width = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            width = ((GifImage) img).width;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) img;
            Bitmap rawBitmap = bd.getBitmap();
            if ( rawBitmap != null ) {
                if ( PlatformInfo.density <= 1f ) {
                    // Multiplying before dividing keeps integer precision; the quotient is
                    // truncated.
                    width = (rawBitmap.getWidth() * 160) / ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density < 2f) {
                    width = (rawBitmap.getWidth() * 240) / ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density == 2f) {
                    width = (rawBitmap.getWidth() * 320) / ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density > 3f) {
                    width = (rawBitmap.getWidth() * 640) / ViewUtils.getBitmapDensity(rawBitmap);
                } else {
                    width = (rawBitmap.getWidth() * 480) / ViewUtils.getBitmapDensity(rawBitmap);
                }

            }
        }
        return width;
    }

    
    /**
     * Same density buckets as getImageWidthDensity, applied to the height.
     */
    public static int getImageHeightDensity(Object img) {
        int height = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            height = ((GifImage) img).height;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) img;

            Bitmap rawBitmap = bd.getBitmap();
            if (rawBitmap != null) {
                if (PlatformInfo.density <= 1f) {
                    height = (rawBitmap.getHeight() * 160)/ ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density < 2f) {
                    height = (rawBitmap.getHeight() * 240)/ ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density == 2f) {
                    height = (rawBitmap.getHeight() * 320)/ ViewUtils.getBitmapDensity(rawBitmap);
                } else if (PlatformInfo.density > 3f) {
                    height = (rawBitmap.getHeight() * 640)/ ViewUtils.getBitmapDensity(rawBitmap);
                } else {
                    height = (rawBitmap.getHeight() * 480)/ ViewUtils.getBitmapDensity(rawBitmap);
                }

            }
        }
        return height;
    }

    /**
     * Display width: the bitmap's pixel width unless cloneDrawableWithState stored a size in the
     * state array, in which case state[0]; 0 for null, a missing bitmap or other types.
     */
    public static int getDrawableWidth(Object img) {
        int width = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            width = ((GifImage) img).width;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable localDrawable = (BitmapDrawable) img;
            if( localDrawable == null || localDrawable.getBitmap() == null ){
                return 0;
            }
            width = ((BitmapDrawable) img).getBitmap().getWidth();
            int[] sizeStates = localDrawable.getState();
            if (sizeStates != null && sizeStates.length >= 2) {
                width = sizeStates[0];
            }
        }
        return width;

    }

	/**
	 * Raw pixel width, ignoring any size stored in the state array; compare getDrawableWidth.
	 */
	public static int getImageWidth(Object img) {
        int width = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            width = ((GifImage) img).width;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable localDrawable = (BitmapDrawable) img;
            if( localDrawable == null || localDrawable.getBitmap() == null ){
                return 0;
            }
            return localDrawable.getBitmap().getWidth();        
        }
        return width;

    }

	/**
	 * Raw pixel height, ignoring any size stored in the state array; compare getDrawableHeight.
	 */
	public static int getImageHeight(Object img) {
        int height = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            height = ((GifImage) img).height;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable localDrawable = (BitmapDrawable) img;
            if( localDrawable == null || localDrawable.getBitmap() == null ){
                return 0;
            }
            return localDrawable.getBitmap().getHeight();
            
        }
        return height;

    }

    
    /**
     * Display height: state[1] when a size was stored, otherwise the bitmap's pixel height.
     */
    public static int getDrawableHeight(Object img) {
        int height = 0;
        if (img == null) {
            return 0;
        }
        if (img instanceof GifImage) {
            height = ((GifImage) img).height;
        } else if (img instanceof BitmapDrawable) {
            BitmapDrawable localDrawable = (BitmapDrawable) img;
            if( localDrawable == null || localDrawable.getBitmap() == null ){
                return 0;
            }
            height = localDrawable.getBitmap().getHeight();
            int[] sizeStates = localDrawable.getState();
            if (sizeStates != null && sizeStates.length >= 2) {
                height = sizeStates[1];
            }
        }
        return height;

    }

    
    /**
     * Copies a region of the bitmap into pixels as ARGB ints, each row scanlength apart starting
     * at offset; only a BitmapDrawable works, and a bad region or another image type is logged,
     * not thrown.
     */
    public static void readPixels(Object img, int pixels[],
            int offset, int scanlength, int x, int y, int width, int height) {

        if (img != null ) {
            try {
                
                BitmapDrawable bd = (BitmapDrawable)img;

                bd.getBitmap().getPixels(pixels, offset, scanlength, x, y, width, height);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.logException(e);
            }
        }
    }

    
    /**
     * arcWidth and arcHeight are passed to drawRoundRect as the corner radii in x and y. The paint
     * is left in FILL style with stroke width 1.
     */
    public static void fillRoundRect( Object canvas,
            int x, int y, int width, int height,
            int arcWidth, int arcHeight, Object objPaint) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            c.drawRoundRect(new RectF(x, y, width + x, height + y), arcWidth, arcHeight,
                    paint);

        }

    }


    
    /**
     * Width of one character measured with a copy of sharedPaint set to the style's size,
     * underline, strike and italic skew, rounded up to whole pixels: 7.3 gives 8 and 7.0 stays 7.
     * Like applyTextStyle, it masks the style's alignment to bits 1 and 2 as a side effect; the
     * style must not be null.
     */
    public static int measureCharWidth( Object fontStyle, char c) {
        
        FontSizes tempFontStyle = (FontSizes) fontStyle;

        int returns = 0;
            Paint paintTest = new Paint();
            paintTest.set(sharedPaint);
            paintTest.setStrokeWidth(0);

            paintTest.setSubpixelText(false);
            paintTest.setAntiAlias(true);
            paintTest.setUnderlineText(tempFontStyle.underlined);
            paintTest.setStrikeThruText(tempFontStyle.selected);

            paintTest.setTextSize(tempFontStyle.defaultTextSize);

            if ((tempFontStyle.alignment & Typeface.ITALIC) == Typeface.ITALIC) {
                paintTest.setTextSkewX(-0.25f);
            } else {
                paintTest.setTextSkewX(0);
            }
            tempFontStyle.alignment = tempFontStyle.alignment & 0x03;

            char[] xCharsSize = new char[1];
            xCharsSize[0] = c;
            float widthChar = Math.abs(paintTest.measureText(xCharsSize, 0, 1));
            // round a fractional width up
            if (widthChar > (int) widthChar) {
                widthChar++;
            }
            returns = (int) (widthChar);

        return returns;



    }

    
    /**
     * Same set-up as measureCharWidth but copied from the given paint and without rounding, so
     * fractions such as 7.3 are kept; the given paint itself is not changed. A null paint gives 0.
     */
    public static float measureCharWidthWithPaint(Object fontStyle,
            char c, Object objPaint) {
        
        FontSizes tempFontStyle = (FontSizes) fontStyle;
        float returns = 0.0f;
        if (objPaint == null) {
            return returns;
        }
        
        Paint paint = (Paint)objPaint;
            Paint paintTest = new Paint();
            paintTest.set(paint);
            paintTest.setStrokeWidth(0);

            paintTest.setSubpixelText(false);
            paintTest.setAntiAlias(true);
            paintTest.setUnderlineText(tempFontStyle.underlined);
            paintTest.setStrikeThruText(tempFontStyle.selected);

            paintTest.setTextSize(tempFontStyle.defaultTextSize);

            if ((tempFontStyle.alignment & Typeface.ITALIC) == Typeface.ITALIC) {
                paintTest.setTextSkewX(-0.25f);
            } else {
                paintTest.setTextSkewX(0);
            }
            tempFontStyle.alignment = tempFontStyle.alignment & 0x03;

            char[] xCharsSize = new char[1];
            xCharsSize[0] = c;
            returns = Math.abs(paintTest.measureText(xCharsSize, 0, 1));
        return returns;

    }

    
    /**
     * Adds character widths until the sum first exceeds contentWidth and returns the text up to
     * and including that character; if the whole text fits, the result is empty. With widths of 10
     * and contentWidth 25, abcd gives abc, since the sum reaches 30 at the third character.
     */
    public static String truncateText( String text,
            float contentWidth, Object fontStyle, Object objPaint ) {

        String substr = "";
        float truncateWidth = 0;
        float currentWidth = 0;
        for (int i = 0; i < text.length(); i ++) {
            currentWidth = GraphicsUtil.measureCharWidthWithPaint(fontStyle, text.charAt(i),objPaint);
            truncateWidth = truncateWidth + currentWidth;

            if (truncateWidth > contentWidth) {
                substr = text.substring(0, i+1);
                break;
            }

            
        }

        return substr;

    }

    
    /**
     * Unlike the per-character measures, this changes the caller's paint: size, underline, strike
     * and italic skew stay set afterwards. The width comes from Layout.getDesiredWidth on a
     * TextPaint copy and is rounded up; a null paint gives 0.
     */
    public static int measureTextWidth( Object fontStyle,
            String text, Object objPaint) {
        
        FontSizes tempFontStyle = (FontSizes) fontStyle;
        int returns = 0;
        if( objPaint == null ){
            return 0;
        }

            Paint paint =(Paint)objPaint;
            paint.setUnderlineText(tempFontStyle.underlined);
            paint.setStrikeThruText(tempFontStyle.selected);
            paint.setTextSize(tempFontStyle.defaultTextSize);



            if ((tempFontStyle.alignment & Typeface.ITALIC) == Typeface.ITALIC) {
                paint.setTextSkewX(-0.25f);
            } else {
                paint.setTextSkewX(0);
            }
            tempFontStyle.alignment = tempFontStyle.alignment & 0x03;

            returns = (int)Math.ceil( Layout.getDesiredWidth(text, new TextPaint(paint)));

        return returns;

    }

    /**
     * Float-typed wrapper; the value has already been rounded up to an int by measureTextWidth.
     */
    public static float getTextWidth(Object fontStyle,
            String text, Object objPaint) {
        return measureTextWidth(fontStyle, text, objPaint);
    }




    
    /**
     * True only for the two image kinds this class draws, GifImage and BitmapDrawable; a raw
     * Bitmap is not counted.
     */
    public static boolean isImageObject(Object afterDisabledState) {
        boolean isImg = false;
        if (afterDisabledState == null) {
            return isImg;
        }
        if (afterDisabledState instanceof GifImage) {
            isImg = true;
        } else if (afterDisabledState instanceof BitmapDrawable) {
            isImg = true;
        }
        return isImg;
    }

	
	/**
	 * Closes the three points into a path and fills it, leaving the paint in FILL style.
	 */
	public static void fillTriangle(Object canvas,
            int x1, int y1, int x2, int y2, int x3, int y3, Object objPaint) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;
            Path path = new Path(); 
            path.moveTo(x1, y1); 
            path.lineTo(x2, y2); 
            path.lineTo(x3, y3); 
            path.close(); 
            paint.setStyle(Paint.Style.FILL);
            c.drawPath(path, paint);

        }

    }

    
    /**
     * Each Vector element is an int array whose first two entries are x and y; the first point
     * starts the path and the path is closed back to it. An empty vector draws nothing.
     */
    public static void fillPolygon(Object canvas, Vector xy, Object objPaint) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            if (xy == null) {
                return;
            }


        	Canvas c = (Canvas) canvas;
        	Path path = new Path(); 
            int[] vpath; 
            for (int i = 0; i < xy.size(); i++) { 
                vpath = (int[]) xy.elementAt(i); 
                if (i == 0) { 
                    path.moveTo(vpath[0], vpath[1]); 
                } else { 
                    path.lineTo(vpath[0], vpath[1]); 
                } 
            } 
            path.close(); 

            paint.setStyle(Paint.Style.FILL);
            c.drawPath(path, paint);

        }

    }

    /**
     * Same point format as fillPolygon, but outlines the closed path; the paint is left in STROKE
     * style with the given width and with the colour made opaque by setPaintColor.
     */
    public static void strokePolygon(Object canvas, Vector xy, Object objPaint, int color, int lineWidth) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            if (xy == null) {
                return;
            }
            Canvas c = (Canvas) canvas;
            Path path = new Path();
            int[] vpath;
            for (int i = 0; i < xy.size(); i++) {
                vpath = (int[]) xy.elementAt(i);
                if (i == 0) {
                    path.moveTo(vpath[0], vpath[1]);
                } else {
                    path.lineTo(vpath[0], vpath[1]);
                }
            }
            path.close();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            setPaintColor(c, color, paint);
            c.drawPath(path, paint);
        }
    }


    
    /**
     * When isGif is set, the first six bytes must start with GIF or null is returned, and GifImage
     * reads the rest of the stream. Otherwise the stream is decoded as RGB_565, and if realPath
     * names a file and downLoadQuality is positive, an image larger than Config.maxWidth or
     * Config.maxHeight is subsampled. Any Throwable, out of memory included, gives null.
     */
    public static Object decodeStream(
            InputStream is, boolean isGif, String realPath, int downLoadQuality) {
        Object returnImage = null;
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (isGif) {
                byte[] gifbyte = new byte[6];

                is.read(gifbyte);
                out.write(gifbyte);
                String rgifstr = new String(gifbyte);
                if(rgifstr.startsWith("GIF")) {
                    GifImage img = new GifImage();
                    img.loadFromStream(is);
                    returnImage = img;
                } else {
                    return null;
                }
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!StringUtil.isEmpty(realPath) && downLoadQuality > 0) {

                    BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    newOpts.inJustDecodeBounds = true;

                    // inJustDecodeBounds reads only the size, and it reads it from the file at
                    // realPath while the pixels still come from the stream, so both must hold the
                    // same image.
                    BitmapFactory.decodeFile(realPath, newOpts);
                    
                    float w = newOpts.outWidth;
                    float h = newOpts.outHeight;
                    if(w>Config.maxWidth || h>Config.maxHeight){
                    	Logger2.logMsc("BIG SIZE BITMAP:WIDTH "+w+" HEIGHT " + h);
                    	
                    	// Worked case with, say, maxWidth 1000 above maxHeight 800 and quality 50:
                    	// a 4000-pixel-wide image gives 4000 / (0.5 * 1000) = 8, rounded half up
                    	// to 8, plus 1, so inSampleSize is 9. When maxWidth is not above
                    	// maxHeight, the height ratio is used instead.
                    	double percent = downLoadQuality*1.0/100;
                    	
                    	double compressRatio = Config.maxWidth>Config.maxHeight?w/(percent*Config.maxWidth):h/(percent*Config.maxHeight);   
                        
                        BigDecimal bd = new BigDecimal(compressRatio);
                        bd = bd.setScale( 0, BigDecimal.ROUND_HALF_UP);
                        int ratio = bd.intValue() + 1;
                        
                        // BitmapFactory divides each side by inSampleSize, so a larger value
                        // decodes a smaller bitmap that needs less memory.
                        opt.inSampleSize = ratio;
                    }
                }
                
                ViewUtils.configureBitmapOptions(opt);

                Drawable localBitmap = toDrawable( BitmapFactory
                        .decodeStream(is, null, opt) );
                ViewUtils.setDrawableDensity((BitmapDrawable)localBitmap);
                returnImage = localBitmap;
            }
        } catch(Throwable t){
            Logger2.logException(t);
            t.printStackTrace();
            returnImage = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException xe) {
                    xe.printStackTrace();
                }
            }
        }

        return returnImage;

    }
    
    
    
    /**
     * Same GIF handling as decodeStream; other data uses config codes 1 to 4 as in
     * decodeImageBytesWithConfig, but here configureBitmapOptions runs after the switch and so can
     * override the choice. Only Exception is caught, so an out-of-memory error reaches the caller.
     */
    public static Object decodeStreamWithConfig(
    		InputStream is, int config, boolean isGif) {
        Object returnImage = null;
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (isGif) {
                byte[] gifbyte = new byte[6];

                is.read(gifbyte);
                out.write(gifbyte);
                String rgifstr = new String(gifbyte);
                if(rgifstr.startsWith("GIF")) {
                    GifImage img = new GifImage();
                    img.loadFromStream(is);
                    returnImage = img;
                } else {
                    return null;
                }
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                switch (config) {
                case 1:
                    opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
                    break;
                case 2:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    break;
                case 3:
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    break;
                case 4:
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    break;
				default:
					break;
                }
                ViewUtils.configureBitmapOptions( opt );
                Drawable localBitmap = toDrawable( BitmapFactory.decodeStream(is, null, opt) );
                ViewUtils.setDrawableDensity((BitmapDrawable)localBitmap);
                returnImage = localBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnImage = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException xe) {
                    xe.printStackTrace();
                }
            }
        }
        return returnImage;
    }

    /**
     * Plays the fixed pattern of 100 ms wait, 100 ms on, 100 ms wait; the argument is passed as
     * the platform's repeat index, so -1 plays it once and 0 to 2 loop from that index until
     * cancelled. A missing vibrate permission throws, and that is logged.
     */
    public static void vibrate(int time) {
        Vibrator vibrator = (Vibrator) MscAppController.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        try {
            long[] pattern = {100,100,100};
            vibrator.vibrate(pattern, time);
        } catch (Exception ex) {
            Logger2.log("DHCanvas", "maybe no VIBRATE permission");
        }
    }

    /**
     * Size code 8 gives the small FontSizes size, with a plain style.
     */
    public static Object createDefaultTextStyle() {
        
        return GraphicsUtil.createTextStyle(0, 0, 8);
    }

    
    /**
     * Draws with the given stroke width and leaves the paint in STROKE style.
     */
    public static void drawLineWithWidth(Object canvas, int startx, int starty, int endx,
            int endy, int lineWidth, Object objPaint) {
        if (canvas != null && objPaint != null) {
            Paint paint = (Paint) objPaint;
            Canvas c = (Canvas) canvas;
            float paintLineWidth = paint.getStrokeMiter();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            c.drawLine(startx, starty, endx, endy, paint);
            paint.setStrokeWidth(paintLineWidth);
        }

    }

    
    /**
     * Recycles a BitmapDrawable's bitmap or a Bitmap, skipping ones already recycled, and walks
     * Object arrays recursively, nested arrays included. Other types, GifImage among them, are
     * left alone. A recycled bitmap must not be drawn again; drawImage logs and skips it.
     */
    public static void recycleBitmaps(Object object) {
        if (object != null) {
            if (object instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) object).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } else if (object instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) object;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            } else if (object instanceof Object[]) {
                for (int i = 0; i < ((Object[]) object).length; i++) {
                    recycleBitmaps(((Object[]) object)[i]);
                }
            }
        }
    }

    
    /**
     * Checks the rectangle against the canvas's current clip; anything that is not a Canvas, null
     * included, counts as intersecting so callers go on to draw. getClipBounds returns a new Rect,
     * so intersect changing it does not touch the canvas.
     */
    public static boolean clipIntersects(Object canvas, int x,
            int y, int w, int h) {
        boolean isInterSect = true;
        if ( !(canvas instanceof Canvas)) {
            return true;
        }

        Canvas c = (Canvas) canvas;
        Rect rect = c.getClipBounds();

        isInterSect = rect.intersect(x, y, x + w, y + h);

        return isInterSect;
    }

    
    /**
     * Returns a two-element array of the label and a click listener; handler codes 1 and 12 read
     * arrays of these pairs. For a FileBrowser item the listener decides whether the AlertDialog
     * closes after the click; for any other item it just calls the callback with that item.
     */
    public static Object createDialogButtons(final String cmdlabel,
            final Converter callback, final Object binItem) {
    	Object[] buttons = new Object[2];
    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if(binItem != null && binItem instanceof FileBrowser){
    				FileBrowser m1 = (FileBrowser)binItem;
    				if(dialog instanceof AlertDialog){
    					// toggling mShowing decides whether the dialog closes after the click
    					Field mshowingField = null;
    					try {
    						// The field is looked up on the dialog class's direct superclass; if
    						// the lookup fails, the field stays null and each later set throws a
    						// NullPointerException, which the surrounding catches print.
    						mshowingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
    						mshowingField.setAccessible(true);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    					// OK copies the focused EditText into selectedName before the callback, so
    					// the callback sees the typed name. With no file open pending and
    					// isChangedInt false afterwards, mShowing is set true and the dialog
    					// closes; otherwise it is set false, the dialog stays open with the
    					// keyboard hidden, and while a file open is pending the dialog is kept in
    					// pendingObject for a later close.
    					if(cmdlabel.equals(LanguageManager.okDialog)){
    						View currentFocus = ((AlertDialog) dialog).getCurrentFocus();
    						if(currentFocus instanceof EditText){
    							EditText editText = (EditText) currentFocus;
    							m1.selectedName = editText.getText().toString();
    							callback.convert(binItem);
    							if(!m1.fileOpenPending && !m1.isChangedInt){
    								try {
    									mshowingField.set(dialog, true);
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    							}else{
    								try {
    									mshowingField.set(dialog, false);
    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    								if( currentFocus != null ){
    									ViewUtils.hideKeyboard(editText, MscAppController.getActivity());
    								}
    								if(m1.fileOpenPending){
    									m1.pendingObject = dialog;
    								}
    							}
    						}
    					}else if(cmdlabel.equals(LanguageManager.cancelDialog)){
    						// Cancel always sets mShowing true, so the dialog closes.
    						try {
								mshowingField.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
    					}
    				}
    			}else{
    				callback.convert(binItem);
    			}
    		}
    	};
    	buttons[0] = cmdlabel;
    	buttons[1] = clickListener;
    	return buttons;
    }

    /**
     * The listener ignores which button was pressed and reports the static selectedIndex, which
     * the complex choice dialog updates on every item click; the callback runs later through
     * StringUtil.post rather than inside the click.
     */
    public static Object createDismissListener(final Converter callback, final Object binItem) {

        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringUtil.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        callback.convert(selectedIndex);
                    }
                });
            }
        };
    }

    /**
     * For the simple choice dialog: records the clicked index in selectedIndex, closes the dialog
     * at once and reports the index through StringUtil.post.
     */
    public static Object createChoiceListener(final Converter callback, final Object binItem) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                dialog.dismiss();
                StringUtil.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        callback.convert(selectedIndex);
                    }
                });
            }
        };
    }

    /**
     * Creates the overlay on first use from PlatformUtil2.activityContext and
     * LayoutManager.contentLayout, so both must be set by then; LayoutManager.getInstance() runs
     * before contentLayout is read. Every call marks the overlay inactive, so a caller that wants
     * it shown sets it active afterwards, as showProgressView does.
     */
    public static ProgressOverlay getLoadingOverlay() {
        if (loadingOverlay == null) {
            Context context = PlatformUtil2.activityContext;
            LayoutManager.getInstance();
            AbsoluteLayout layout = LayoutManager.contentLayout;
            float fontSize = FontSizes.getSmallSize();
            loadingOverlay = new ProgressOverlay(context, layout, false, true, fontSize, 2);
        }
        loadingOverlay.setActive(false);
        return loadingOverlay;
    }

    /**
     * Marks the overlay inactive at once on the calling thread, then posts code 10 so the views
     * are hidden and the overlay removed from TaskEngine on the main thread.
     */
    public static void hideProgress() {
        final Message msg = Message.obtain();
        msg.what = 10;
        getLoadingOverlay().setActive(false);
        messageHandler.sendMessage(msg);
    }

    
    /**
     * Posts code 8 with position, size, percent and label; the handler places the overlay with
     * width and height before x and y, and uses the connecting text when label is null.
     */
    public static void showProgressView(int x, int y, int width, int height, int percent, String label) {
        Message msg = Message.obtain();       
        msg.what = 8;
        msg.obj = new Object[]{x, y, width, height, percent, label};
        getLoadingOverlay().setActive(true);
        messageHandler.sendMessage(msg);
        
    }

    /**
     * Posts code 7. Style simple wires choiceListener to the item clicks; complex records clicks
     * in selectedIndex and puts choiceListener on a positive button labelled with title. Any other
     * style shows a dialog with no items.
     */
    public static void showChoiceDialog(String title , String[] choiceList ,int currentChoice, Object choiceListener ,String style){
    	
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = new Object[] {title,choiceList ,currentChoice ,choiceListener ,style};
        messageHandler.sendMessage(msg);
    }
    
    /**
     * Posts code 1: type 1 or 4 fills and shows the given AlertDialog, while 2 and 3 fill a
     * ProgressDialog without showing it. For types 1 and 4, button is an array of label-listener
     * pairs; for type 2 it is a single label-Converter pair.
     */
    public static void showMessageBox(String type , Object dialog , String title, String message, Object icon, Object button){
        
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new Object[] {type,dialog ,title ,message ,icon ,button};
        messageHandler.sendMessage(msg);
    }

    
    /**
     * Posts code 11 and returns null at once; the dialogs are built later on the main thread and
     * the callback receives three AlertDialogs, a spinner ProgressDialog and a horizontal
     * ProgressDialog with max 100, in that order.
     */
    public static Object createDialogs(final Converter callback) {
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = callback;
        messageHandler.sendMessage(msg);
        
        return null;
        
    }

    /**
     * Posts code 4, whose handler casts the dialog to ProgressDialog and sets its message.
     */
    public static void showEditDialog(Object dialog, String message) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = new Object[]{dialog, message};
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts code 14, whose handler sets the message of an AlertDialog; a ProgressDialog is an
     * AlertDialog, so either kind works.
     */
    public static void updateDialogMessage(Object dialog, String message) {

        Message msg = Message.obtain();
        msg.what = 14;
        msg.obj = new Object[]{dialog, message};
        messageHandler.sendMessage(msg);

    }
    
    /**
     * Posts code 5. Prompt time or longtime expects value as hours:minutes, date as year-month-day
     * and shortdate as year-month; hourFormat is passed on to the time dialog. Results come back
     * through the Converter in the same layout with two-digit fields.
     */
    public static void showDateTimePicker(String value ,String prompt,Converter callbackListener, int hourFormat){
    	Message msg = Message.obtain();
    	msg.what =5;
    	msg.obj = new Object[]{value,prompt,callbackListener};
    	msg.arg1=hourFormat;
    	messageHandler.sendMessage(msg);
    }

    /**
     * Posts code 12: a dialog titled with promptText holding an empty EditText, with up to two
     * buttons taken from the label-listener pairs in button.
     */
    public static void showPopupMessage(String promptText, Object button) {
        Message msg = Message.obtain();
        msg.what = 12;
        Object[] content = new Object[2];
        content[0] = promptText;
        content[1] = button;
        msg.obj = content;
    	
        messageHandler.sendMessage(msg);
    }

    
    /**
     * A Dialog that is not showing is left alone. Off the main thread the object is posted as code
     * 6; on it, a Dialog is cancelled and dismissed directly, and any other object is ignored.
     */
    public static void dismissDialog(Object dialog) {
        
        if (dialog instanceof Dialog && !((Dialog) dialog).isShowing()) {
            return;
        }
        if (!PlatformUtil2.isMainThread()) {
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = dialog;
            messageHandler.sendMessage(msg);
        } else {
            if( dialog instanceof Dialog ){
                try {
                    Dialog dx = (Dialog)dialog;
                    if( dx != null ){
                        dx.cancel();
                        dx.dismiss();
                    }
                } catch (Exception xe) {
                    xe.printStackTrace();
                }
            }
        }
    }

    /**
     * Always goes through the handler as code 13, which sets mShowing true first, so the close
     * works even on a dialog held open by a createDialogButtons listener.
     */
    public static void forceDismissDialog(Object dialog) {
        Message msg = Message.obtain();
        msg.what = 13;
        msg.obj = dialog;
        messageHandler.sendMessage(msg);
    }

    /**
     * Posts code 15 so buildOptionsMenu runs on the main thread.
     */
    public static void requestMenuRebuild() {
        Message msg = messageHandler.obtainMessage(15);
        messageHandler.sendMessage(msg);
    }

    /**
     * Refills the activity's options menu from FormScreen.collectPictures and opens it, but only
     * when there are at least two entries; menuVisible is set true either way. Entries in state 3
     * and the home bar get item id 0, others id i + 1, and every item keeps its list position as
     * its order. A click sets skipMenuRefresh and calls the entry's click listener with code 12,
     * returning false.
     */
    private static void buildOptionsMenu() {
    	ArrayList<MenuItem2> entryList = FormScreen.collectPictures();
    	MscAppController.menuVisible = true;
        if (entryList != null && entryList.size() > 1) {
            if (MscAppController.optionsMenu != null) {
            	MscAppController.optionsMenu.clear();
                for (int i = 0; i < entryList.size(); i++) {
                	MenuItem item;
                	final MenuItem2 entry = entryList.get(i);
                	if(entry != null){
                		if (entry.getState() == 3) {
                			item = MscAppController.optionsMenu.add(0, 0, i, entry.getText2());

                		} else {
                			if (entry.equals(FrameManager.getInstance().homeBar)) {
                			  		// Count shown after the home bar label: with cache,
                			  		// transitions and preload all on, selectedCount plus pending
                			  		// downloads, so 2 + 3 shows (5); with cache or transitions
                			  		// off, the pending count if preload is on, else 0; with both
                			  		// on and preload off, selectedCount alone.
                			  		int tasklistSize = InfoCenterPage.selectedCount;
                            		
                					int preloadSize = DownloadManager.getInstance().taskQueue.countPending();

                					if (FrameManager.cacheEnabled && FrameManager.transitionsEnabled && FrameManager.preloadEnabled) {
			                			tasklistSize += preloadSize;
                					} else if (!FrameManager.cacheEnabled || !FrameManager.transitionsEnabled) {
                						if (FrameManager.preloadEnabled) {
                							tasklistSize = preloadSize;
                						} else {
                							tasklistSize = 0;
                						}
                					}
                					
                					// A count of 0 shows the plain label.
                					if (tasklistSize > 0) {
                						item = MscAppController.optionsMenu.add(0, 0, i, entry.getText2() + "(" + tasklistSize + ")");
                					} else {
                						
                						item = MscAppController.optionsMenu.add(0, 0, i, entry.getText2());
                					}
                        		} else {
                        			
                        			item = MscAppController.optionsMenu.add(0, i + 1, i, entry.getText2());
                        		}
                			
                            
                        }
                    	item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        	
                        	@Override
                        	public boolean onMenuItemClick(
                        			MenuItem menuItem) {
                        		MscAppController.skipMenuRefresh = true;
                        		if( entry.getClickListener() != null ){
                        			entry.getClickListener().componentClick(entry, 0, 0, 12);
                        		}
                        		return false;
                        	}
                        });
                	}
                }

            }
            PlatformInfo.applicationInstance.openOptionsMenu();
        
        } 
		            
    }

    
    /**
     * Changes sharedPaint, so later measureCharWidth calls and paints from createDefaultPaint use
     * the new typeface; null is ignored.
     */
    public static void setDefaultTypeface(Typeface typeface) {
        if (typeface == null) {
            return;
        }
        sharedPaint.setTypeface(typeface);
    }


    
    /**
     * Vector.clone copies the list but not its elements, so both vectors share the same int arrays
     * or other objects.
     */
    public static Vector cloneVector(Vector inputVector) {

        Vector returnVector = null;

    	returnVector = (Vector)inputVector.clone();
        
        return returnVector;

    }

    
    public static String saveBitmapCopy(Object imagefile) {
        String copyname = null;
        try {
            copyCounter++;
            
            String cacheDir = Config.cacheDir;
            
            
            StringBuffer dbuffer = new StringBuffer(cacheDir);
            dbuffer.append(copyCounter + "copy.png");
            
            copyname = dbuffer.toString();
            
            
            Object copyFile = FileUtil.open(copyname);
            
            boolean exists = FileUtil.exists(copyFile);

            if (exists) {
            	FileUtil.delete(copyFile);
            }
            int result = FileUtil.create(copyFile);
            if (result != -2) {
            	OutputStream os = FileUtil.openOutputStream(copyFile, false, 0L);
            	((BitmapDrawable) imagefile).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
            	os.flush();
            	os.close();
            }
            FileUtil.close(copyFile);
            
            recycleBitmaps(imagefile);
            return "file://" + copyname;
        } catch (Exception e) {
            try {
                recycleBitmaps(imagefile);
                e.printStackTrace();
                return null;
            } catch(Exception te) {
                recycleBitmaps(imagefile);
                te.printStackTrace();
                return "file://" + copyname;
            }
        }
    }

    
    public static String scaleImageToFile(String imagepath, int width, int height){
        String imagefileURL = null;
        if (imagepath.startsWith("file://")){
        	imagefileURL = imagepath.substring(7);
        }else
            imagefileURL = imagepath;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagefileURL);
            Bitmap normal = null;
            if (bitmap != null) {
                normal = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            if (normal == null) {
                recycleBitmaps(normal);
                recycleBitmaps(bitmap);
                return null;
            }          
            
            Object copyCacheDir = FileUtil.open(Config.cacheDir);
            boolean isDirExist = FileUtil.exists(copyCacheDir);
            if (!isDirExist){
            	FileUtil.create(copyCacheDir);
            }
            StringBuffer copyfile = new StringBuffer(Config.cacheDir);
            // As in saveBitmapCopy, the counter goes up before the name is built, so the two
            // methods never produce the same name.
            copyCounter ++;
            copyfile.append(copyCounter + "copy.png");
            String cacheName = copyfile.toString();
            File dir = new File(cacheName);
            OutputStream os = new FileOutputStream(dir);
            normal.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            recycleBitmaps(normal);
            recycleBitmaps(bitmap);
            return "file://" + cacheName;
        }catch(Throwable t) {
        }
        return null;
    }
    
    
    /**
     * Writes a JPEG copy of originalPath to targetPath that fits within maxWidth by maxHeight
     * while keeping the image's shape. Returns -1 for a quality outside 0 to 100 or maxWidth below
     * 1, 1 when written, and 0 when decoding gives nothing or anything throws.
     */
    public static int compressImageFile(final String originalPath, final String targetPath,
            int maxWidth, int maxHeight, final int targetQuality) {
        if (targetQuality < 0 || targetQuality > 100) {
            return -1;
        }
        if (maxWidth < 1) {
            return -1;
        }
        try {
            int compressSize = 0;
            if (maxWidth > maxHeight) {
                compressSize = maxWidth;
            } else {
                compressSize = maxHeight;
            }
            double be;
            Bitmap original;
            int originalWidth;
            int originalHeight;
            int toWidth = maxWidth;
            int toHeight;
            
            String newFilePath = originalPath;
            if( newFilePath.startsWith("file://")){
            	newFilePath = newFilePath.substring(7);
            }
            String sourcePath;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Paths under Config.resPrefix load fully through loadImage just to learn their size;
            // other paths have only their bounds read here.
            if (newFilePath.startsWith(Config.resPrefix)) {
                if (newFilePath.charAt(0) == '/') {
                    sourcePath = newFilePath.substring(1, newFilePath.length());
                } else {
                    sourcePath = newFilePath;
                }
                original = ((BitmapDrawable) loadImage(sourcePath)).getBitmap();
                originalWidth = original.getWidth();
                originalHeight = original.getHeight();
            } else {
                original = BitmapFactory.decodeFile(newFilePath, opts);
                originalWidth = opts.outWidth;
                originalHeight = opts.outHeight;
                sourcePath = newFilePath;
            }
            toHeight = originalHeight;
            if (compressSize == 0) {
                be = 0;
                toWidth = originalWidth;
            } else if (maxHeight < 0) {
                // A negative maxHeight means scaling by width alone: be is the width ratio and
                // both sides are divided by it, so 1600 by 900 with maxWidth 800 gives 800 by 450.
                be = (double) originalWidth / maxWidth;
                toWidth = (int) (originalWidth / be);
                toHeight = (int) (originalHeight / be);
            } else if (originalWidth > originalHeight) {
                // The copy keeps the original's shape within maxWidth by maxHeight.
                toWidth = Math.min(maxWidth, originalWidth * maxHeight / originalHeight);
                toHeight = Math.min(maxHeight, originalHeight * maxWidth / originalWidth);
                be = (double) originalWidth / compressSize;
            } else {
                be = (double) originalHeight / compressSize;
                toWidth = Math.min(maxWidth, originalWidth * maxHeight / originalHeight);
                toHeight = Math.min(maxHeight, originalHeight * maxWidth / originalWidth);
            }

            opts = new BitmapFactory.Options();
            // The sample size is be rounded half up plus one, reset to 1 when be is below 1.
            // Worked case: 2000 by 1000 into 800 by 600 gives toWidth min(800, 1200) = 800,
            // toHeight min(600, 400) = 400, be 2.5 and sample size 3 + 1 = 4, so the file decodes
            // at 500 by 250 and scaleBitmap then resizes it to 800 by 400.
            opts.inSampleSize = (int) new BigDecimal(be).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() + 1;
            opts.inJustDecodeBounds = false;
            opts.outHeight = toHeight;
            opts.outWidth = toWidth;
            if( be < 1.0 ){
            	opts.inSampleSize = 1;
            }
            Bitmap normal;
            // Paths starting with res/ are read as resource streams and closed after decoding;
            // others are decoded as files.
            if (sourcePath.startsWith("res/")) {
                InputStream is = PlatformUtil2.openResource(sourcePath);
                normal = BitmapFactory.decodeStream(is, null, opts);
                is.close();

            } else {
                normal = BitmapFactory.decodeFile(sourcePath, opts);
            }
            normal = scaleBitmap(normal, toWidth, toHeight);
            // A missing or zero-sized result writes nothing and returns 0.
            if (normal != null && normal.getWidth() != 0 && normal.getHeight() != 0) {
            	Object copyCacheDir = FileUtil.open(Config.cacheDir);
            	boolean isDirExist = FileUtil.exists(copyCacheDir);
            	if (!isDirExist){
            		FileUtil.create(copyCacheDir);
            	}
            	
            	String localtargetpath = targetPath;
            	if(targetPath.startsWith("file://")){
            		localtargetpath = targetPath.substring(7);
            	}
            	
            	boolean isFileExist = FileUtil.fileExists(localtargetpath);
            	if (isFileExist){
            		FileUtil.deleteFile(localtargetpath);
            	}
            	
            	Object copyFile = FileUtil.open(localtargetpath);
            	FileUtil.create(copyFile);
            	OutputStream out1 = FileUtil.getOutputStream(copyFile);
            	normal.compress(Bitmap.CompressFormat.JPEG, targetQuality, out1);
            	
            	out1.close();
                
                recycleBitmaps(normal);
                recycleBitmaps(original);
                return 1;
            } else {
                recycleBitmaps(normal);
                recycleBitmaps(original);
                return 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }


    
    /**
     * Gives an independent copy of a Paint so callers can change it without touching the source;
     * anything that is not a Paint yields a copy of sharedPaint.
     */
    public static Paint copyPaint(Object originalPaint) {

        Paint paint = null;
        if (originalPaint instanceof Paint) {
            paint = new Paint();
            paint.set((Paint) originalPaint);
        } else {
            paint = createDefaultPaint();
        }
        return paint;
    }

    
    /**
     * Copy of sharedPaint, its typeface included.
     */
    public static Paint createDefaultPaint() {
        Paint paint = new Paint();
        paint.set(sharedPaint);
        paint.setTypeface(sharedPaint.getTypeface());
        return paint;
    }

    /**
     * Runs on the main looper and dispatches on msg.what; the code and the shape of msg.obj must
     * match what the posting helper above packed. An exception in any case is caught and logged
     * instead of being thrown out of handleMessage.
     */
    private static class MessageHandler2 extends Handler {

        MessageHandler2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try{
            switch (msg.what) {
                case 1: {
                    Object[] obj = (Object[]) msg.obj;
                    String type = (String) obj[0];
                    // The title stays three spaces unless InternalConfig says titles are visible;
                    // only then is the message box's title used.
                    String title = "   ";
                    if (InternalConfig.instance != null && InternalConfig.instance.titleVisible)
                    title = (String) obj[2];
                    String message = (String) obj[3];
                    Bitmap bitmapIcon = null;

                    // The icon may arrive as a Bitmap or a BitmapDrawable; any other value means
                    // no icon.
                    if( obj[4] instanceof Bitmap ){
                        bitmapIcon = (Bitmap) obj[4];
                    }else if( obj[4] instanceof BitmapDrawable ){
                        bitmapIcon = ((BitmapDrawable)obj[4]).getBitmap();
                    }else{
                        bitmapIcon = null;
                    }

                    // Types 1 and 4 take an existing AlertDialog; a null one ends the whole
                    // message early, skipping the timing log.
                    if ("1".equals(type) || "4".equals(type)) {
                        long time1 = System.currentTimeMillis();
                        AlertDialog alertDialog = (AlertDialog) obj[1];
                        if (alertDialog == null) {
                            return;
                        }
                        alertDialog.setCanceledOnTouchOutside(false);
                        if (bitmapIcon != null) {
                            alertDialog.setIcon(toDrawable(bitmapIcon));
                        }

                        alertDialog.setTitle(title);

                        alertDialog.setMessage(message);

                        if (obj[5] != null) {
                            Object[] binItem = ((Object[]) obj[5]);
                            // Buttons fill positive, negative and neutral in array order; a null
                            // entry ends the list and entries past the third are ignored.
                            // getButton is null until the dialog has been shown, so the text is
                            // set on the Button only when it already exists.
                            for (int i = 0; i < binItem.length; i++) {
                                if (binItem[i] == null) {
                                    break;
                                }
                                String buttonName = (String) ((Object[]) binItem[i])[0];
                                DialogInterface.OnClickListener buttonListener = (DialogInterface.OnClickListener) ((Object[]) binItem[i])[1];
                                
                                if (i == 0) {
                                    
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonName, buttonListener);
                                    Button x  = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                    
                                    if (x != null) {
                                        x.setText(buttonName);
                                    }
                                } else if (i == 1) {
                                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonName, buttonListener);

                                    Button y = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    if (y != null) {
                                        y.setText(buttonName);
                                    }
                                } else if (i == 2) {
                                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonName, buttonListener);

                                    Button z = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                                    if (z != null) {
                                        z.setText(buttonName);
                                    }
                                }

                            }
                        }
                        if ("4".equals(type)) {
                            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                // back stops a recording that is still running in the active panel
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                        int keyCode, KeyEvent event) {
                                    if( keyCode == KeyEvent.KEYCODE_BACK ){
                                    	DialogManager.getInstance();
                                    	if( DialogManager.currentDialog != null ){
                                            DialogManager.getInstance();
                                            DialogPanel panel = DialogManager.currentDialog;
                                            // Only an AttachmentPage with recordState 1 is
                                            // stopped, and pendingAttachment is cleared
                                            // afterwards.
                                            if( panel.pendingAttachment != null && panel.pendingAttachment instanceof AttachmentPage && ((AttachmentPage)panel.pendingAttachment).recordState == 1 ){
                                                ((AttachmentPage)panel.pendingAttachment).stopRecording();
                                                panel.pendingAttachment = null;
                                            }
                                    	}
                                    	
                                    }
                                    // Returning false leaves the key to the dialog's normal
                                    // handling, so back still reaches the dialog after the
                                    // recording stops.
                                    return false;
                                }
                            });
                        }
                        // show can throw when the activity's window is no longer valid; the
                        // exception is printed and the dialog is not shown.
                        try {
                            alertDialog.show();
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                        long time2 = System.currentTimeMillis();
                        Logger2.log("ShowMessage", "showMessage useTime:" + (time2 - time1));
                    } else if ("2".equals(obj[0])) {
                        
                        // Type 2 gives the ProgressDialog one button from a single label-Converter
                        // pair; pressing it cancels the dialog and calls the Converter with null.
                        // The dialog is only configured here, not shown.
                        ProgressDialog progressDialog = (ProgressDialog) obj[1];
                        
                        progressDialog.setTitle(title);
                        
                        progressDialog.setIcon(toDrawable(bitmapIcon));
                        if (message != null && !"".equals(message)) {
                            progressDialog.setMessage(message);
                        }
                        final Converter callback = (Converter) ((Object[]) obj[5])[1];
                        String buttonName = (String) ((Object[]) obj[5])[0];
                        progressDialog.setButton(buttonName, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                callback.convert(null);
                            }
                        });
                    } else if ("3".equals(obj[0])) {
                        // Type 3 resets the progress to 0 and, like type 2, does not show the
                        // dialog.
                        ProgressDialog progressDialog = (ProgressDialog) obj[1];
                        
                        progressDialog.setTitle(title);
                        
                        progressDialog.setIcon(toDrawable(bitmapIcon));
                        if (message != null && !"".equals(message)) {
                            progressDialog.setMessage(message);
                        }
                        progressDialog.setProgress(0);
                    }
                    // Timed from MessageBox.startTime, so the log covers the whole trip from the
                    // request to this point.
                    long time3 = System.currentTimeMillis();
                    Logger2.log("Messagebox", "show messageBox useTime:" + (time3 - MessageBox.startTime));
                    break;
                }
                // Code 2 carries the percent as a string, a message and a ProgressDialog, in that
                // order.
                case 2: {
                    int percent = Integer.parseInt((String) ((Object[]) msg.obj)[0]);
                    String percentage = (String) ((Object[]) msg.obj)[1];
                    ProgressDialog progressDialog = (ProgressDialog) ((Object[]) msg.obj)[2];
                    progressDialog.setProgress(percent);
                    progressDialog.setMessage(percentage);
                }
                // falls through to the dialog set-up of case 3
                case 3: {
                    // Builds the same five dialogs as code 11 and passes them to msg.obj as a
                    // Converter.
                    AlertDialog ald1 = new AlertDialog.Builder(PlatformUtil2.activityContext).create();
                    AlertDialog ald2 = new AlertDialog.Builder(PlatformUtil2.activityContext).create();
                    AlertDialog ald3 = new AlertDialog.Builder(PlatformUtil2.activityContext).create();
                    ProgressDialog progress = new ProgressDialog(PlatformUtil2.activityContext);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    ProgressDialog barProgressDialog = new ProgressDialog(MscAppController.getActivity());
                    barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    barProgressDialog.setMax(100);
                    ((Converter) msg.obj).convert(new Object[]{ald1, ald2, ald3, progress, barProgressDialog});
                    break;
                }
                // Sets the message of the ProgressDialog posted by showEditDialog.
                case 4: {
                    ProgressDialog progress = ((ProgressDialog) ((Object[]) msg.obj)[0]);
                    String message2 = (String) ((Object[]) msg.obj)[1];
                    progress.setMessage(message2);
                    break;
                }
                case 5: {
                	String value=(String)((Object[])(msg.obj))[0];
                	String prompt=(String)((Object[])(msg.obj))[1];
                	final Converter callbackListener=(Converter)((Object[])(msg.obj))[2];
                	int hourFormat = msg.arg1;
                	// value must be hours:minutes with numbers in both parts, or parseInt throws
                	// and the outer catch logs it.
                	if(prompt.equals("longtime")||prompt.equals("time")){
                		String[] time =value.split(":"); 
                        MinuteIntervalTimePickerDialog dialog=new MinuteIntervalTimePickerDialog(MscAppController.getActivity(),new TimePickerDialog.OnTimeSetListener() {
							
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// Pads hours and minutes below 10 with a leading zero, so 7 and 5
								// give 07:05.
								callbackListener.convert((hourOfDay>9?hourOfDay:"0"+hourOfDay)+":"+(minute>9?minute:"0"+minute)); 
							}
						},Integer.parseInt(time[0]), Integer.parseInt(time[1]),true, hourFormat);
                        // Title and button labels are set after show because getButton returns
                        // null before the dialog is shown; the title is set only on SDK level 14
                        // and up.
                        dialog.show();
                        
            	  		if (PlatformInfo.androidSdkVersion >= 14) {
            	        	dialog.setTitle(LanguageManager.setTimeLabel);
            	        }
                        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if(button != null){
                        	button.setText(LanguageManager.okDialog);
                        }
                        
                        if(nbutton != null){
                        	nbutton.setText(LanguageManager.cancelDialog);
                        }
                	}else if(prompt.equals("date")){
                		// DatePicker months count from 0, so the month read from value is reduced
                		// by 1 here and increased by 1 in the callback.
                		String[] date =value.split("-"); 
                		DatePickerAlertDialog mdialog=new DatePickerAlertDialog(MscAppController.getActivity(),new DatePickerAlertDialog.DateSetListener(){

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								if(callbackListener !=null){
                    				// The result is year-MM-dd with month and day padded, so month
                    				// index 2 and day 9 give -03-09 after the year.
                    				callbackListener.convert(year+"-"+((monthOfYear + 1)>9?(monthOfYear + 1):"0"+(monthOfYear + 1))+"-"+(dayOfMonth>9?dayOfMonth:"0"+dayOfMonth));}
							}
                			
                    },Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]));
                		mdialog.show();
                	
                	}else if(prompt.equals("shortdate")){
                		// shortdate needs only year and month; the picker is opened with day 0 and
                		// the callback returns year-MM.
                		String[] date =value.split("-");
                		DatePickerAlertDialog mdialog=new DatePickerAlertDialog(MscAppController.getActivity(),new DatePickerAlertDialog.DateSetListener(){

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								if(callbackListener !=null){
                   				callbackListener.convert(year+"-"+((monthOfYear + 1)>9?(monthOfYear + 1):"0"+(monthOfYear + 1)));}
							}
                			
                   },Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, 0);
                		mdialog.show();
                	
                	}
                		break;
                }
                // Posted by dismissDialog from a background thread; any DialogInterface is
                // cancelled and then dismissed.
                case 6:
                    try {
                        DialogInterface dialog = (DialogInterface) msg.obj;
                        if( dialog != null ){
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // The title is always three spaces; a null item list ends the case with nothing
                // shown, and a list that is not a String array builds nothing.
                case 7:
                    if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] choicesObj = (Object[])msg.obj;
                            AlertDialog.Builder c1 = new AlertDialog.Builder(PlatformUtil2.activityContext );
                            String title1 = "   ";
                            
                            c1.setTitle(title1);
                            if( choicesObj[1] == null ){
                                break;
                            }
							if (choicesObj[1] instanceof String[]) {
								String[] keylist = (String[]) choicesObj[1];
									// selectedIndex is seeded with the current choice, so the
									// complex dialog's positive button reports it even when no
									// item is clicked.
									int currentChoice = Integer.valueOf(choicesObj[2].toString());
									 selectedIndex = currentChoice;
								if (choicesObj[4].toString().equals("simple")) {
									c1.setSingleChoiceItems(keylist,
											currentChoice,
											(DialogInterface.OnClickListener) choicesObj[3]);
									// A null listener on the cancel button just closes the dialog.
									c1.setNegativeButton(LanguageManager.cancelDialog, null);
								} else if (choicesObj[4].toString().equals(
										"complex")) {
									c1.setSingleChoiceItems(keylist,
											currentChoice,
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													selectedIndex = which;
												}
											});
									c1.setPositiveButton(
											choicesObj[0].toString(),
											(DialogInterface.OnClickListener) choicesObj[3]);
									c1.setNegativeButton(LanguageManager.cancelDialog,
											null);
								}

								c1.create().show();
							}
                    }
                    break;
                // params are x, y, width, height, percent and label as packed by showProgressView;
                // placeOnScreen gets width and height before x and y. Adding the overlay to
                // TaskEngine pairs with its removal in code 10.
                case 8: {
                    Object[] params = (Object[]) msg.obj;
                    ProgressOverlay overlay = loadingOverlay;
                    if (overlay != null) {
                        overlay.placeOnScreen(0, (Integer) params[2], (Integer) params[3], (Integer) params[0], (Integer) params[1]);
                        overlay.percent = (Integer) params[4];
                        if (((String) params[5]) == null) {
                            overlay.setLabel(LanguageManager.connectingText);
                        } else {
                            overlay.setLabel((String) params[5]);
                        }
                        overlay.setActive(true);
                        if (overlay.progressBar != null) {
                            overlay.progressBar.setVisibility(View.VISIBLE);
                        }
                        if (overlay.textView != null) {
                            overlay.textView.setVisibility(View.VISIBLE);
                        }
                        if (overlay.icon != null) {
                            overlay.icon.setVisibility(View.VISIBLE);
                        }
                        TaskEngine.getInstance().addTask(overlay);
                    }
                    break;
                }
                // Resets the label and progress, hides the overlay's views and removes it from
                // TaskEngine, undoing code 8.
                case 10: {
                    ProgressOverlay pOverlay = loadingOverlay;
                    if (pOverlay != null) {
                        pOverlay.setLabel(LanguageManager.connectingText);
                        if (pOverlay.progressBar != null) {
                            pOverlay.progressBar.setProgress(0);
                        }
                        pOverlay.setActive(false);
                        pOverlay.progressBar.setVisibility(View.GONE);
                        if (pOverlay.textView != null) {
                            pOverlay.textView.setVisibility(View.GONE);
                        }
                        if (pOverlay.icon != null) {
                            pOverlay.icon.setVisibility(View.GONE);
                        }
                    }
                    TaskEngine.getInstance().removeTask(pOverlay);
                    break;
                }
                // Creates three AlertDialogs and two ProgressDialogs here, on the main thread, and
                // hands them in that order to the Converter from createDialogs; with no Converter
                // nothing receives them.
                case 11: {
                  AlertDialog ald1 = new AlertDialog.Builder
                  	(PlatformUtil2.activityContext).create();
                  AlertDialog ald2 = new AlertDialog.Builder
                  	(PlatformUtil2.activityContext).create();                  
                  AlertDialog ald3 = new AlertDialog.Builder
                  	(PlatformUtil2.activityContext).create();
                  
                  ProgressDialog progress = new ProgressDialog(PlatformUtil2.activityContext);
                      
                  progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                  ProgressDialog barProgressDialog = new ProgressDialog(MscAppController.getActivity());
                  barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
                  barProgressDialog.setMax(100); 

                  if(msg.obj != null){
                	  Converter call = (Converter) msg.obj;
                	  Object[] object = new Object[5];
	                  object[0] = ald1;
	                  object[1] = ald2;
	                  object[2] = ald3;
	                  object[3] = progress;
	                  object[4] = barProgressDialog;
	                  call.convert(object);
                  }

                  break;
                }
                // Only the first two label-listener pairs become buttons, positive then negative;
                // a null entry ends the list.
                case 12: {
                	AlertDialog.Builder alertDialoga = new AlertDialog.Builder(MscAppController.getActivity());
                    	alertDialoga.setTitle((String) ((Object[])msg.obj)[0]);
                    Object[] bottons = (Object[]) ((Object[])msg.obj)[1];
                    for( int i=0; i< bottons.length ; i ++){
                    	if( bottons[i] == null ){
                    		break;
                    	}
                    	String buttonName = (String) ((Object[]) bottons[i])[0];
                        DialogInterface.OnClickListener clic_listen = (DialogInterface.OnClickListener) ((Object[]) bottons[i])[1];
                        if (i == 0) {
                            alertDialoga.setPositiveButton(buttonName, clic_listen);
                        } else if (i == 1) {
                            alertDialoga.setNegativeButton(buttonName, clic_listen);
                        }
                        
                    }
                    alertDialoga.setView(new EditText(MscAppController.getActivity()));
                    alertDialoga.create().show();
                    break;
                }
                case 13:
                    try {
                        // As in createDialogButtons, the field comes from the dialog class's
                        // direct superclass; if the lookup fails, the exception is caught and the
                        // dialog stays open.
                        DialogInterface dialog = (DialogInterface) msg.obj;
                        if( dialog != null ){
                            // mShowing set to true lets cancel and dismiss close the dialog
                            Field mshowingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
                            mshowingField.setAccessible(true);  
                            mshowingField.set(dialog, true);  
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // The dialog must be an AlertDialog or a subclass; otherwise the cast fails and
                // the outer catch logs it.
                case 14: {
                    AlertDialog progress4 = (AlertDialog) ((Object[]) msg.obj)[0];
                    String message4 = (String) ((Object[]) msg.obj)[1];
                    progress4.setMessage(message4);


                    break;
                }
                case 15:
                	buildOptionsMenu();
                	break;
                default:
                	break;
            }
            }catch(Exception e) {
                e.printStackTrace();
                Logger2.logMsc("DHCanvas handler exception:" + e.getMessage());
            }

        }

    }

    
    /**
     * Sets the wrapped field read by isFontFlagSet; values that are not a FontSizes are ignored.
     */
    public static void setFontFlag(Object fontStyle, boolean flag){
        if (fontStyle instanceof FontSizes) {
            FontSizes tempFontStyle = (FontSizes) fontStyle;
            tempFontStyle.wrapped = flag;
        }
    }
    
    
    /**
     * Wraps the panel in a scrollable PageTouchLayout, attaches it through the map holder
     * singleton and runs a scale-in animation built from the panel container's icon fractions.
     */
    public static void showPopupView(final DialogPanel panel){
        PageTouchLayout view = new PageTouchLayout(
    			MscAppController.getActivity(), panel);
        view.setScrollEnabled(true);
        
		Animation animation = AnimationHelper.createScaleIn(1.0f, 
				1.0f, 
				panel.container.iconFractionX, 
				panel.container.iconFractionY); 
		
		BaiduMapHolder.getInstance().attachLayout(view, panel);
		AnimationHelper.runAnimation(view, animation);
    }
    
    
    
    /**
     * Removes the view that showPopupView attached through the map holder singleton.
     */
    public static void dismissPopups(){
    	BaiduMapHolder.getInstance().removeLayoutView();
    }
    
    /**
     * PNG bytes of a BitmapDrawable's or Bitmap's pixels; PNG is lossless, so the quality value
     * has no effect. Other types give null.
     */
    public static byte[] encodeBitmapPng(Object iimg) {
        byte[] returnPng = null;
        try {
            Bitmap bitmap = null;
            if( iimg instanceof BitmapDrawable ){
                bitmap = ((BitmapDrawable)iimg).getBitmap();
            }else if( iimg instanceof Bitmap ){
                bitmap = (Bitmap)iimg;
            }else{
                bitmap = null;
            }
            if( bitmap != null ){
                ByteArrayOutputStream localBaos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, localBaos);
                returnPng = localBaos.toByteArray();
                localBaos.close();
            }else{
                returnPng = null;
            }
        } catch ( IOException e) {
            e.printStackTrace();
        }
        return returnPng;
    }

    /**
     * Loads a font file and remembers it in currentTypeface; a null name returns the last one
     * loaded, or the default typeface if none was.
     */
    public static Typeface loadTypefaceFile(String filename) {
        if (filename != null) {
            currentTypeface = Typeface.createFromFile(filename);
        }
        return currentTypeface;
    }

    /**
     * The paint must not be null; the typeface is set on it as given.
     */
    public static void setPaintTypeface(Typeface typeface,
            Object objPaint) {
        Paint paint = (Paint) (objPaint);
        paint.setTypeface(typeface);
    }

    /**
     * Gives each of the message box's five dialogs that exists a BackKeyListener on the same lock,
     * so back or home on whichever one is showing releases the waiting thread.
     */
    public static void setDialogKeyListeners(MessageBox box, Object lock) {
        if ((Dialog) box.buttonResultOk != null) {
            ((Dialog) box.buttonResultOk).setOnKeyListener(new BackKeyListener(lock));
        }
        if ((Dialog) box.buttonResultPair != null) {
            ((Dialog) box.buttonResultPair).setOnKeyListener(new BackKeyListener(lock));
        }
        if ((Dialog) box.buttonResultTriple != null) {
            ((Dialog) box.buttonResultTriple).setOnKeyListener(new BackKeyListener(lock));
        }
        if ((Dialog) box.buttonResultAlt != null) {
            ((Dialog) box.buttonResultAlt).setOnKeyListener(new BackKeyListener(lock));
        }
        if ((Dialog) box.buttonResultSingle != null) {
            ((Dialog) box.buttonResultSingle).setOnKeyListener(new BackKeyListener(lock));
        }

    }

    private static class BackKeyListener implements DialogInterface.OnKeyListener {

        private Object lock = null;

        public BackKeyListener(Object lockl) {
            lock = lockl;
        }

        // back or home wakes the thread waiting on the lock and cancels the dialog
        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            boolean isRun = false;
            // Only key-down acts, so one press notifies once; key codes 4 and 3 are KEYCODE_BACK
            // and KEYCODE_HOME, and returning true consumes the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case 4:
                    case 3:
                        // notify needs the lock's monitor, hence the synchronized block; the lock
                        // must not be null.
                        synchronized( lock ){
                            lock.notify();
                            arg0.cancel();
                        }
                        isRun = true;
                        break;
                    default:
                        isRun = false;
                        break;
                }
            }
            return isRun;
        }
    }

    /**
     * Counts how many leading characters fit in textAreaWidth using the rounded measureCharWidth;
     * a character that lands exactly on the width is counted and one that overshoots is not. With
     * widths of 8 and a width of 20 the sums are 8, 16, 24, giving 2; a width of 16 also gives 2.
     * Null or empty text gives 0.
     */
    public static int measureTextOffset( Object fontStyle, String text,
            int textAreaWidth) {
        int offset = 0;
        int sumOfCharWidth = 0;
        int charWidth = 0;
        if (text == null || "".equals(text)) {
            return 0;
        }
        while (offset < text.length()) {

            charWidth = measureCharWidth(fontStyle, text.charAt(offset));
            sumOfCharWidth += charWidth;
            if (sumOfCharWidth == textAreaWidth) {
                offset = offset + 1;
                break;
            } else if (sumOfCharWidth > textAreaWidth) {
                break;
            }
            offset = offset + 1;

        }
        return offset;
    }

    /**
     * Changes only the alpha, 0 to 255, keeping the colour; a later setPaintColor makes the paint
     * opaque again.
     */
    public static void setPaintAlpha(Object objPaint, int ralpha) {
        Paint paint = (Paint) (objPaint);
        paint.setAlpha(ralpha);

    }

    /**
     * Values of 0 or less are ignored and values above 100 are clamped, so 150 becomes 100.
     */
    public static void setFontSize(Object fontStyle, int size) {
        if (fontStyle instanceof FontSizes) {
            FontSizes tempFontStyle = (FontSizes) fontStyle;
            if(size > 0){
             tempFontStyle.defaultTextSize = (size > 100)? 100:size;
            }
            
        }
    }

    /**
     * Without a FontSizes style, the medium size is divided by PlatformInfo.fontDensity and
     * truncated, whereas getFontSize returns the medium size undivided.
     */
    public static int getFontSizeValue(Object fontStyle) {
    	return fontStyle instanceof FontSizes 
    			? (int) ((FontSizes) fontStyle).defaultTextSize 
    			: (int) (FontSizes.getMediumSize() / PlatformInfo.fontDensity);
    }

    /**
     * Pixel width and height of a BitmapDrawable or Bitmap, ignoring any stored state size;
     * anything else, null and GifImage included, gives {0, 0}. A BitmapDrawable's bitmap must not
     * be null.
     */
    public static int[] getImageSize(final Object iImage) {
        int widthAndHeight[] = null;
        if (iImage instanceof BitmapDrawable) {
            BitmapDrawable localDrawable = (BitmapDrawable) iImage;
            widthAndHeight = new int[]{localDrawable.getBitmap().getWidth(), localDrawable.getBitmap().getHeight()};
        } else if (iImage instanceof Bitmap) {
            widthAndHeight = new int[]{((Bitmap)iImage).getWidth(), ((Bitmap)iImage).getHeight()};
        }else{
            widthAndHeight = new int[]{0,0};
        }
        return widthAndHeight;

    }


}
