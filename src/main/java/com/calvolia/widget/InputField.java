/*
 * Implements a single-line text field that draws a nine-patch frame chosen by display mode and
 * state, then its text or hint, and hands editing to a native editor through
 * GraphicsUtil.addLayoutElement. Text arrives through setValue, updateValue, updateText and
 * onProgress; each rebuilds displayText, and for non-empty unmasked text this also reruns the
 * format check. That check sets wrapContent, which drawContent and hasPendingDraw read to choose
 * error colours. onDraw has to run before showKeyboard, because it records the screen rectangle
 * and clip bounds that the editor is positioned from. The font size and typeface setters change
 * the paint and render context that are used both to measure and to draw text.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.ProgressListener;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.app.AppManager;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

/**
 * Text input widget that keeps the raw text in inputText and a render-ready copy in displayText.
 * It is masked with '*' for passwords and cut to the field width when its width (height field) is above 4.
 * wrapContent doubles as the result of the last format check: true means the text matched pattern
 * or no pattern is set.
 */
public class InputField extends BaseWidget implements ProgressListener, ClickListener, Attributable, ComponentListener2, Checkable {
    /**
     * Screen rectangle recorded by onDraw; showKeyboard adds the root paragraph's scroll offsets
     * to place the native editor. viewWidth takes getHeight() and viewHeight takes getWidth().
     */
    public int viewLeft;
    public int viewTop;
    public int viewWidth;
    public int viewHeight;
    /**
     * Either masked or inputFlags 65536 switches display to asterisks and makes showKeyboard pass
     * editor type 3.
     */
    private boolean masked = false;
    public String inputText = null;
    private int maxLength = 256;
    public int cursorIndex = 0;
    /**
     * Set by setFormat to the format as given, or "any" when it is empty; showKeyboard lowercases
     * it to choose maskType.
     */
    public String formatType = null;
    /**
     * Last action code passed in by onProgress.
     */
    public int lastAction = -1;
    /**
     * When false, the read-only, pressed, focused and normal states skip their frame; the error
     * frame is still drawn.
     */
    public boolean showPlaceholder = true;
    /**
     * Compared with roundKey and borderKey to choose frame sets and the text inset; any other
     * value uses the plain frames and smallInset.
     */
    public String displayMode = LanguageManager.noBorderKey;
    private int textX = 0;
    private int textY = 0;
    /**
     * Canvas clip taken just after onDraw clips; showKeyboard copies it to drawRect only when both
     * its top and bottom are non-zero.
     */
    private Rect clipBounds = null;
    private Rect drawRect = null;
    /**
     * Text style used both to measure, in formatText and drawAligned, and to draw; setTextStyle
     * replaces it.
     */
    private Object paint = GraphicsUtil.createTextStyle(0, 0, 0);
    /**
     * The constructor makes the field read-only only for exactly 131072 and treats exactly 65536
     * as password. Both are equality tests, so a value combining these bits matches neither.
     */
    public int inputFlags = 0;
    /**
     * Regular expression checked by validateFormat; null or empty lets any text pass.
     */
    public String pattern;
    /**
     * Render copy of inputText, asterisked and fitted as needed; drawText shows displayHint
     * instead while it is empty.
     */
    String displayText = "";
    /**
     * Held by setPendingValue until applyPending pushes it through setValue.
     */
    private String pendingText = null;
    public String hintText = LanguageManager.inputHint;
    public int hintColor = ColorTheme.textInputAltFontColor;
    /**
     * hintText fitted to the field width by setHeight.
     */
    private String displayHint = "";
    public boolean showText = true;
    /**
     * Empty means resolveAlign falls back to the text direction.
     */
    String align = "";
    /**
     * Font colour from setFontColor, with -1 meaning none. Only the active and inactive states use
     * it; the error and read-only states always use theme colours.
     */
    int stateOverride = -1;
    /**
     * Last font size style set by applySize; updateSize skips a repeat, and once it is set
     * updateHeight reads the font size through readTextStyle.
     */
    public String selectedValue = null;

    /**
     * setHeight runs while inputText is still null, so the updateDisplayText it triggers leaves
     * displayText empty. inputText then becomes "" and displayHint is reset to the unfitted
     * hintText, so the hint is fitted again only by a later setHeight.
     */
    public InputField(int height, int maxLen, int inputTypeFlags, boolean password) {
        super();
        setLeft(0);
        setTop(0);
        initPadding();
        setHeight(height);
        setInnerHeight(Config.lineHeight);
        this.inputText = "";
        this.displayHint = this.hintText;
        if (inputTypeFlags == 131072) {
            setReadOnly(true);
        }
        this.inputFlags = inputTypeFlags;
        // 65536 is the password flag. The boolean constructor maps password=true onto it, so
        // inputType reads "password" in both cases.
        if (this.inputFlags == 65536) {
            this.inputType = "password";
        } else {
            this.inputType = "text";
        }
    }

    /**
     * Margins on all four sides and the top and bottom padding are twice the density, so 4 pixels
     * each at density 2; left and right padding keep their inherited values.
     */
    public void initPadding() {
        this.marginTop = Config.density * 2;
        this.marginBottom = Config.density * 2;
        this.marginLeft = Config.density * 2;
        this.marginRight = Config.density * 2;
        this.paddingTop = Config.density * 2;
        this.paddingBottom = Config.density * 2;
    }

    public InputField(int height) {
        // Chains down to the four-argument constructor with maxLen 256, no flags and password
        // false.
        this(height, 256);
    }

    public InputField(int height, int maxLen) {
        this(height, maxLen, false);
    }

    /**
     * Sets the outer height to the given value and the inner height to the current font size, then
     * lets the superclass finish with getHeight().
     */
    @Override
    public void updateHeight(int height) {
        setOuterHeight(height);
        if (this.selectedValue != null) {
            setInnerHeight(GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(this.paint, this.renderContext)));
        } else {
            setInnerHeight(GraphicsUtil.getFontSize(this.paint));
        }
        super.updateHeight(getHeight());
    }

    public InputField(int height, int maxLen, int inputTypeFlags) {
        this(height, maxLen, inputTypeFlags, false);
    }

    public InputField(int height, int maxLen, boolean password) {
        this(height, maxLen, password ? 65536 : 0);
    }


    /**
     * Known names, matched in any letter case, become built-in regular expressions; "any" clears
     * the pattern, and any other non-empty value is used as the pattern itself. formatType keeps
     * the original spelling. With ok true the current text is checked at once; otherwise
     * wrapContent keeps its old value until the display text is rebuilt. A null or empty format
     * sets formatType to "any" but leaves pattern as it was.
     */
    public void setFormat(String format, boolean ok) {
        if (format != null && !format.equals("")) {
            String formatName = format.toLowerCase();
            if (formatName.equals("email")) {
                this.pattern = "^\\w+([\\-+.]\\w+)*@\\w+([\\-.]\\w+)*\\.\\w+([\\-.]\\w+)*$";
            } else if (formatName.equals("phonenum")) {
                this.pattern = "^[\\d|*|p|#|\\+]+$";
            } else if (formatName.equals("numeric")) {
                this.pattern = "^\\d+$";
            } else if (formatName.equals("decimal")) {
                this.pattern = "^\\d+.?\\d*$";
            } else if (formatName.equals("any")) {
                this.pattern = "";
            } else {
                this.pattern = format;
            }
            this.formatType = format;
            if (ok) {
                validateFormat();
            }
        } else {
            this.formatType = "any";
        }
    }

    public void setInputType(int inputFlags) {
        this.inputFlags = inputFlags;
    }

    /**
     * Returns 1 after taking a different non-null text and rebuilding the display. Returns -1,
     * changing nothing, when text is null or equals the current text.
     */
    public byte updateText(String text) {
        int status;
        if (text != null && !text.equals(this.inputText)) {
            this.inputText = text;
            updateDisplayText();
            status = 1;
        } else {
            status = -1;
        }
        return (byte) status;
    }

    public void setDisplayMode(String mode) {
        this.displayMode = mode;
        setText(mode);
    }

    /**
     * Null or empty text gives an empty displayText and skips the format check. Masked text
     * becomes one '*' per character, so "abc" gives "***", is fitted when the width is above 4,
     * and returns before the check. Unmasked text is fitted the same way and then checked against
     * the pattern.
     */
    public void updateDisplayText() {
        if (this.inputText != null && !this.inputText.equals("")) {
            if (!this.masked && this.inputFlags != 65536) {
                if (this.height > 4) {
                    this.displayText = formatText(this.inputText, this.paint);
                } else {
                    this.displayText = this.inputText;
                }
            } else {
                if (this.inputText.length() != 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < this.inputText.length(); i++) {
                        buffer.append('*');
                    }
                    this.displayText = buffer.toString();
                    if (this.height > 4) {
                        this.displayText = formatText(this.displayText, this.paint);
                    }
                    return;
                }
                this.displayText = "";
            }
            validateFormat();
            return;
        }
        this.displayText = "";
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // The hint is reset before updateDisplayText so formatText measures against the new width.
        // It is then fitted again only when the width is above 4.
        this.displayHint = this.hintText;
        updateDisplayText();
        if (this.height > 4) {
            this.displayHint = formatText(this.hintText, this.paint);
        } else {
            this.displayHint = this.hintText;
        }
    }

    /**
     * Cuts text to the first line that fits the field's getHeight() minus an inset on both sides:
     * mediumInset in round mode, smallInset otherwise. Example: width 200 with an inset of 10
     * leaves 180 for the text.
     */
    public String formatText(String text, Object paint) {
        String result;
        if (this.displayMode.equals(LanguageManager.roundKey)) {
            result = TextWrapper.create().fitFirstLine(text, getHeight() - (Resources.mediumInset * 2), paint, false, this.renderContext);
        } else {
            result = TextWrapper.create().fitFirstLine(text, getHeight() - (Resources.smallInset * 2), paint, false, this.renderContext);
        }
        return result;
    }

    @Override
    public void onDraw(Object g) {
        // Draws nothing while disabled, so the view rectangle and clip bounds keep their last
        // values for showKeyboard.
        if (isEnabled()) {
            this.viewLeft = getScreenX();
            this.viewTop = getScreenY();
            this.viewWidth = getHeight();
            this.viewHeight = getWidth();
            GraphicsUtil.applyTextStyle(g, this.paint, this.renderContext);
            // The clip is set before drawContent and restored afterwards, so frames and text stay
            // inside the field.
            GraphicsUtil.clipCanvas(g, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
            // g must be an android.graphics.Canvas here.
            this.clipBounds = ((Canvas) g).getClipBounds();
            drawContent(g);
            GraphicsUtil.restoreCanvas(g);
        }
    }

    /**
     * Returns false without touching the paint when unfocused. When focused it sets the error or
     * the normal focus colour, according to wrapContent, and returns true.
     */
    public boolean hasPendingDraw(Object g) {
        if (!isFocused()) {
            return false;
        }
        if (!wrapContent) {
            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusErrorFontColor, this.renderContext);
        } else {
            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusFontColor, this.renderContext);
        }
        return true;
    }


    public String getInputText() {
        return this.inputText;
    }

    @Override
    public void onLongPress(int x, int y, int mods) {
        // A writable field opens the editor when x is positive or mods is 4; with mods 4 the x
        // value does not matter.
        if (!isReadOnly() && (x > 0 || mods == 4)) {
            showKeyboard();
        }
    }

    @Override
    public void onResize(int availWidth, int availHeight) {
    }

    /**
     * Read-only fields return without opening an editor. The editor is positioned at viewLeft and
     * viewTop from the last onDraw plus the root Paragraph's scroll offsets, and the full-screen
     * flag is true only when the root is a Paragraph. Masked fields pass type 3 whatever the
     * format. Other fields pass maskType 1 for email, 2 for phonenum or decimal, 4 for numeric and
     * 0 otherwise. The text and its length are passed as well.
     */
    public void showKeyboard() {
        int rootScrollX;
        int rootScrollY;
        boolean fullScreenInputStyle;
        if (!isReadOnly()) {
            BaseWidget c = LayoutManager.getRootComponent(this);
            if (c == null || !(c instanceof Paragraph)) {
                fullScreenInputStyle = false;
                rootScrollY = 0;
                rootScrollX = 0;
            } else {
                Paragraph lf = (Paragraph) c;
                rootScrollX = lf.scrollX;
                rootScrollY = lf.scrollY;
                fullScreenInputStyle = true;
            }
            int maskType = 0;
            if (this.formatType != null) {
                String formatName = this.formatType.toLowerCase();
                if (formatName.equals("email")) {
                    maskType = 1;
                } else if (formatName.equals("phonenum") || formatName.equals("decimal")) {
                    maskType = 2;
                } else if (formatName.equals("numeric")) {
                    maskType = 4;
                }
            }
            // A clip with a zero top or bottom is not copied, so drawRect can still be null or
            // hold an earlier clip.
            if (!(this.clipBounds == null || this.clipBounds.top == 0 || this.clipBounds.bottom == 0)) {
                this.drawRect = this.clipBounds;
            }
            if (this.masked || this.inputFlags == 65536) {
                GraphicsUtil.addLayoutElement(this.drawRect, this, null, 3, this.inputText, rootScrollX + this.viewLeft, rootScrollY + this.viewTop, this.viewWidth, this.viewHeight, this, false, isLocked(), this.inputText.length(), fullScreenInputStyle, 0.0f);
                return;
            }
            GraphicsUtil.addLayoutElement(this.drawRect, this, null, maskType, this.inputText, rootScrollX + this.viewLeft, rootScrollY + this.viewTop, this.viewWidth, this.viewHeight, this, false, isLocked(), this.inputText.length(), fullScreenInputStyle, 0.0f);
        }
    }

    @Override
    public void setValue(Object value) {
        // A null value clears the text; any other value must be a String, or the cast fails.
        if (value == null) {
            this.inputText = "";
        } else {
            this.inputText = (String) value;
        }
        updateDisplayText();
        // Unlike updateValue, this also pushes the new raw text to the native editor that is
        // currently open.
        LayoutManager.getInstance().postSetText(this.inputText);
    }

    /**
     * onProgress uses this method, so text arriving from the editor is stored and redisplayed
     * without being posted back to the editor.
     */
    public void updateValue(Object value) {
        if (value == null) {
            this.inputText = "";
        } else {
            this.inputText = (String) value;
        }
        updateDisplayText();
    }

    @Override
    public Object getValue() {
        return this.inputText;
    }

    /**
     * Does nothing, and getPlaceholder returns null; the hint that is drawn comes from hintText
     * and displayHint.
     */
    public void setPlaceholder(String text) {
    }

    public String getPlaceholder() {
        return null;
    }


    /**
     * Runs the check through ClassFactory.invoke("isFormat") with the pattern and the text. Only a
     * result equal to the string "true" counts as a match, so null or any other result sets
     * wrapContent to false. A null inputText is set to "" first.
     */
    private void validateFormat() {
        if (this.pattern == null || this.pattern.equals("")) {
            this.wrapContent = true;
            return;
        }
        if (this.inputText == null) {
            this.inputText = "";
        }
        String[] formRequestData = new String[]{this.pattern, this.inputText};
        if ("true".equals(ClassFactory.invoke("isFormat", formRequestData))) {
            this.wrapContent = true;
        } else {
            this.wrapContent = false;
        }
    }

    @Override
    public void onPressChanged(boolean status) {
    }

    @Override
    public void onHoverChanged(boolean status) {
    }

    @Override
    public void componentClick(BaseWidget component, int x, int y, int mods) {
    }

    public String getTypeName() {
        return "txt";
    }

    public void applyPending() {
        // Goes through setValue, so the editor is updated too; a null pending value clears the
        // field.
        setValue(this.pendingText);
    }

    public void setPendingValue(Object data) {
        // data must be a String, or the cast fails.
        this.pendingText = (String) data;
    }

    /**
     * Only event 3 changes the text, and event 2 runs compare on textD; every other event is
     * ignored. For event 3, unchanged text only records the action. Changed text is stored through
     * updateValue, and compare runs on the style pair only when the trimmed text differs from the
     * trimmed previous text. Going from "ab" to "ab " therefore stores the new text but skips
     * compare. A previous value of null counts as a change whenever the new text is not blank.
     */
    public void onProgress(String text, int event, int action) {
        String previous = this.inputText;
        if (event == 3) {
            if (this.inputText != null && this.inputText.equals(text) || text != null && text.equals(this.inputText) || text == null && this.inputText == null) {
                setLastAction(action);
            } else {
                updateValue((Object) text);
                setLastAction(action);
                if ((previous == null && this.inputText != null && !this.inputText.trim().equals("")
                        || previous != null && !previous.trim().equals(this.inputText.trim())) && (this.styleSourceCopy != null || this.styleOverride != null)) {
                    compare(this.styleSourceCopy, this.styleOverride);
                }
            }
        }
        if (event == 2 && this.textD != null) {
            compare(this.textD, null);
        }
    }

    /**
     * The height property sets the width field and the width property sets the height field. An
     * image source uses the loaded image's size, releases the image at once, and marks that
     * dimension as percent-based with the resulting value. If the image does not load, the
     * property is ignored. Any other value is parsed by ComponentBuilder.
     */
    public void applyStyleSet(BaseWindow window) {
        super.applyStyleSet(window);
        if (this.styleSet != null) {
            String heightValue = this.styleSet.getProperty("height");
            if (heightValue != null) {
                if (StringUtil.isImageSource(heightValue)) {
                    CachedImage image = CachedImageFactory.loadImage(heightValue);
                    if (image != null) {
                        int imageHeight = image.getHeight();
                        CachedImageFactory.releaseImage(image);
                        // Example: an image 48 high gives setWidth(48) and a heightValue of 48; an
                        // image 0 high keeps the current width.
                        setWidth(imageHeight == 0 ? this.width : imageHeight);
                        this.heightIsPercent = true;
                        this.heightValue = getWidth();
                    }
                } else {
                    ComponentBuilder.parseHeight(heightValue, this);
                }
            }
            String widthValue = this.styleSet.getProperty("width");
            if (widthValue != null) {
                if (StringUtil.isImageSource(widthValue)) {
                    CachedImage image = CachedImageFactory.loadImage(widthValue);
                    if (image != null) {
                        int imageWidth = image.getWidth();
                        CachedImageFactory.releaseImage(image);
                        // An image width of 0 falls back to the current width.
                        setHeight(imageWidth == 0 ? this.height : imageWidth);
                        this.widthIsPercent = true;
                        this.widthValue = getHeight();
                    }
                } else {
                    ComponentBuilder.parseWidth(widthValue, this);
                }
            }
            ComponentBuilder.applyFontStyle(this.styleSet, (Attributable) this);
            String alignValue = this.styleSet.getProperty("align");
            if (alignValue != null) {
                setAlign(alignValue);
            }
            String altColor = this.styleSet.getProperty("alt-color");
            if (altColor != null) {
                // alt-color sets only the colour of the hint, not of typed text.
                this.hintColor = StringUtil.parseColor(altColor);
            }
        }
    }

    public String getAlign() {
        return this.align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Chooses the frame and text colour by state, in this order: failed format check, read-only,
     * active (pressed, focused or idle), then inactive. Each frame set depends on displayMode:
     * round, border or plain. In the error state a null frame array just draws no frame. Other
     * states that find the array null or empty only set the paint to a background colour. Pressed
     * and focused use the same down frames.
     */
    private void drawContent(Object g) {
        if (!this.wrapContent) {
            if (this.displayMode.equals(LanguageManager.roundKey)) {
                Object[] frames = Resources.getRoundErrorFrames();
                if (frames != null) {
                    ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                }
            } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                Object[] frames = Resources.getTextInputErrorBorderFrames();
                if (frames != null) {
                    ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                }
            } else {
                Object[] frames = Resources.getTextInputErrorFrames();
                if (frames != null) {
                    ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                }
            }
            // Error text always uses the focus error colour and ignores stateOverride.
            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusErrorFontColor, this.renderContext);
            drawText(g, ColorTheme.textInputFocusErrorFontColor);
        } else if (!!isReadOnly()) {
            if (this.showPlaceholder) {
                if (this.displayMode.equals(LanguageManager.roundKey)) {
                    Object[] frames = Resources.getRoundDisableFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputDisableBgColor, this.renderContext);
                    }
                } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                    Object[] frames = Resources.getTextInputBorderDisableFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputDisableBgColor, this.renderContext);
                    }
                } else {
                    Object[] frames = Resources.getTextInputDisableFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputDisableBgColor, this.renderContext);
                    }
                }
            }
            // Read-only text uses the disabled font colour and ignores stateOverride.
            GraphicsUtil.setPaintColor(g, ColorTheme.textInputDisableEdge, this.renderContext);
            drawText(g, ColorTheme.textInputDisableFontColor);
        } else if (this.active) {
            if (isPressed()) {
                if (this.showPlaceholder) {
                    if (this.displayMode.equals(LanguageManager.roundKey)) {
                        Object[] frames = Resources.getRoundDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                        Object[] frames = Resources.getTextInputBorderDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    } else {
                        Object[] frames = Resources.getTextInputDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    }
                }
            } else if (isFocused()) {
                if (this.showPlaceholder) {
                    if (this.displayMode.equals(LanguageManager.roundKey)) {
                        Object[] frames = Resources.getRoundDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                        Object[] frames = Resources.getTextInputBorderDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    } else {
                        Object[] frames = Resources.getTextInputDownFrames();
                        if (frames != null && frames.length != 0) {
                            ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                        } else {
                            GraphicsUtil.setPaintColor(g, ColorTheme.textInputFocusBgColor, this.renderContext);
                        }
                    }
                }
            } else if (this.showPlaceholder) {
                if (this.displayMode.equals(LanguageManager.roundKey)) {
                    Object[] frames = Resources.getRoundFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                    Object[] frames = Resources.getTextInputBorderFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                } else {
                    Object[] frames = Resources.getTextInputFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                }
            }
            // Active fields draw text in the focus colour even when not focused, unless
            // setFontColor has set an override.
            if (this.stateOverride != -1) {
                drawText(g, this.stateOverride);
            } else {
                drawText(g, ColorTheme.textInputFocusFontColor);
            }
        } else {
            if (this.showPlaceholder) {
                if (this.displayMode.equals(LanguageManager.roundKey)) {
                    Object[] frames = Resources.getRoundFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                } else if (this.displayMode.equals(LanguageManager.borderKey)) {
                    Object[] frames = Resources.getTextInputBorderFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                } else {
                    Object[] frames = Resources.getTextInputFrames();
                    if (frames != null && frames.length != 0) {
                        ImageUtil.drawNinePatch(g, frames, this.viewLeft, this.viewTop, this.viewWidth, this.viewHeight);
                    } else {
                        GraphicsUtil.setPaintColor(g, ColorTheme.textInputBgColor, this.renderContext);
                    }
                }
            }
            GraphicsUtil.setPaintColor(g, ColorTheme.textInputEdge, this.renderContext);
            if (this.stateOverride != -1) {
                drawText(g, this.stateOverride);
            } else {
                drawText(g, ColorTheme.textInputFontColor);
            }
        }
    }

    private void drawText(Object g, int color) {
        // Draws displayText when it is non-empty; otherwise draws displayHint in hintColor.
        if (this.showText) {
            // Text starts at the content top, inside border and padding. It is centred vertically and
            // then raised 2 pixels. For example, inner height 40 with font 20 gives top + 10 - 2.
            int top = this.viewTop + (getOuterTop() - getTop());
            // Uses the same left inset as formatText, so text fitted there ends before the
            // matching right inset.
            if (this.displayMode.equals(LanguageManager.roundKey)) {
                this.textX = this.viewLeft + Resources.mediumInset;
            } else {
                this.textX = this.viewLeft + Resources.smallInset;
            }
            GraphicsUtil.applyTextStyle(g, this.paint, this.renderContext);
            this.textY = top + (getInnerHeight() - GraphicsUtil.getFontSize(this.paint)) / 2 - 2;
            String direction = AppSettings.direction;
            if (this.displayText != null && this.displayText.length() != 0) {
                drawAligned(g, color, this.displayText, direction);
            } else {
                drawAligned(g, this.hintColor, this.displayHint, direction);
            }
        }
    }

    private void drawAligned(Object g, int color, String text, String direction) {
        GraphicsUtil.setPaintColor(g, color, this.renderContext);
        int textWidth = GraphicsUtil.measureTextWidth(this.paint, text, this.renderContext);
        String resolved = resolveAlign(direction);
        // Centring leaves equal space on both sides within getHeight(): width 200 and text 120
        // wide give viewLeft + 40.
        if ("center".equals(resolved)) {
            this.textX = this.viewLeft + (getHeight() - GraphicsUtil.measureTextWidth(this.paint, text, this.renderContext)) / 2;
        }
        // Right alignment moves textX to the right edge minus the inset and draws with anchor 53.
        // Left, centre and any other align value draw from textX with anchor 51, so an unknown
        // value draws like left.
        if ("right".equals(resolved)) {
            alignRight(textWidth);
            GraphicsUtil.drawText(g, text, this.textX, this.textY, 53, this.renderContext);
        } else {
            GraphicsUtil.drawText(g, text, this.textX, this.textY, 51, this.renderContext);
        }
    }

    // An explicit align attribute wins over the text direction.
    private String resolveAlign(String direction) {
        // With no align value, "rtl" gives right and any other direction gives left.
        String fallback = StringUtil.isEqual((Object) "rtl", (Object) direction) ? "right" : "left";
        return !"".equals(getAlign()) ? getAlign() : fallback;
    }

    protected void alignRight(int textWidth) {
        if (this.displayMode.equals(LanguageManager.roundKey)) {
            this.textX = this.viewLeft + getHeight() - Resources.mediumInset;
        } else {
            this.textX = this.viewLeft + getHeight() - Resources.smallInset;
        }
    }

    public void setLastAction(int action) {
        this.lastAction = action;
    }

    public void setFontColor(int color) {
        this.stateOverride = color;
    }

    public int getStateOverride() {
        return this.stateOverride;
    }

    /**
     * The render context becomes a copy of source, made with copyPaint, and the style is applied
     * to it without a canvas.
     */
    public void setTextStyle(Object styleData, Object source) {
        this.paint = styleData;
        this.renderContext = GraphicsUtil.copyPaint(source);
        GraphicsUtil.applyTextStyle(null, this.paint, this.renderContext);
    }

    /**
     * Records the style, sets the size on the current paint and reapplies it. The current
     * renderContext is passed as the source, so the context is replaced by a copy of itself.
     * Returns true in every case.
     */
    public boolean applySize(String style) {
        this.selectedValue = style;
        ComponentBuilder.setFontSize(this.paint, style);
        setTextStyle(this.paint, this.renderContext);
        return true;
    }

    /**
     * Returns -1 for null or for the style already applied; otherwise applies it and returns 1,
     * the same codes updateText uses.
     */
    public byte updateSize(String style) {
        int status;
        if (style == null) {
            status = -1;
        } else if (style.equals(this.selectedValue)) {
            status = -1;
        } else {
            applySize(style);
            status = 1;
        }
        return (byte) status;
    }

    public String getStyleName() {
        return null;
    }

    public int getStyleFlags() {
        return 0;
    }

    public Object getPaint() {
        return this.paint;
    }

    @Override
    public void onFinished() {
        // Runs compare when either textA or textAAlt is set.
        if (this.textA != null || this.textAAlt != null) {
            compare(this.textA, this.textAAlt);
        }
    }

    public void setFontName(String fontName) {
        // Only fonts listed in AppManager.fontFiles apply. The loaded typeface is cached by
        // name, so each font file is read at most once.
        if (AppManager.fontFiles != null && !StringUtil.isEmpty((Object) fontName) && AppManager.fontFiles.contains(fontName)) {
            String fileName = LanguageManager.languageNameCache.get(fontName);
            // Whatever loadTypefaceFile returns is cached under the font name, so a later call
            // with the same name reuses it instead of loading again.
            if (!GraphicsUtil.typefaceCache.containsKey(fontName)) {
                Typeface typeface = GraphicsUtil.loadTypefaceFile(fileName);
                GraphicsUtil.typefaceCache.put(fontName, typeface);
                this.typeface = typeface;
                this.fontName = fontName;
            } else {
                this.typeface = GraphicsUtil.typefaceCache.get(fontName);
                this.fontName = fontName;
            }
            // The typeface takes effect on the render context on both paths, because setTypeface
            // does nothing here.
            GraphicsUtil.setPaintTypeface(this.typeface, this.renderContext);
        }
    }

    public String getFontName() {
        return this.fontName;
    }

    /** The text direction is the app's (AppSettings.direction); a field keeps none of its own. */
    public void setLanguage(String language) {
    }

    @Override
    public void setTypeface(Typeface typeface) {
    }
}
