/*
 * Draws one line of text, either its own string or a slice of its owner Frame's tag, optionally
 * beside a switch or toggle icon or over a centred, three-part, nine-part or tiled background
 * image. Text enters through normalizeUrl, readByte or setTextWithinWidth, is measured by
 * measureText, and sizes the item through updateHeight; onDraw then positions it, paint picks a
 * path by layout2, and paintText draws it. Items are linked through parent4 and nextSibling, and
 * press, release, selection and checked state are pushed along those links so linked items act
 * together. Text must be set before setOwner, because copyLayoutFrom skips style copying while the
 * text is empty.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

/**
 * getValue reports the checked state only for layout 1; every other layout yields null.
 */
public class StringItem extends BaseWidget implements Selectable, ValueHolder {
    /**
     * Kept at least as wide as the radio or checkbox background image by setPreferredWidth, and
     * passed to the icon drawing calls.
     */
    public int preferredWidth;
    /**
     * State colours: fontColorDownAlt is used whenever useAltColor is true, fontColorDown while
     * isLayoutDirty() is true, and fontColorFocus while selected with focus visible.
     */
    int fontColorFocus, fontColorDown, fontColorDownAlt;
    boolean useAltColor = false;
    /**
     * Both are copied from the owner in copyLayoutFrom.
     */
    int contentFlags, contentMode;
    /**
     * When the owner is already built at setOwner time, this item stores itself as the form's
     * focusedItem.
     */
    public PagedScrollContainer form = null;
    private boolean highlighted = false;
    private int lineCount = 1;
    /**
     * Gates touch activation, the long-press checked toggle, and the layout 0 and 3 branches of
     * paint.
     */
    private boolean interactive = false;

    /**
     * Propagation walks parent4 upward and nextSibling forward from this item, so it reaches
     * ancestors and later siblings but not earlier siblings or siblings of ancestors.
     */
    public StringItem parent4 = null;
    public StringItem nextSibling = null;
    /**
     * When null or empty, the text is taken from the owner's tag between textRange[0] and
     * textRange[1].
     */
    String text8 = null;
    String label = null;

    public String target = "_self";

    public int offsetX3 = 0;
    public int offsetY3 = 0;

    public Frame owner = null;

    /**
     * Start (inclusive) and end (exclusive) into owner.tag; a valid range needs 0 <= start <= end
     * <= tag length, or substring in measureText throws.
     */
    int[] textRange = new int[2];

    /**
     * Checked state, kept apart from selected (press or focus state); mirrored into a ToggleField
     * owner's checked flag.
     */
    boolean focused = false;
    /**
     * Drawing mode: 0 plain text, 1 switch icon, 2 toggle icon, 3 focus-coloured text when
     * interactive, 4 text over a background image.
     */
    private byte layout2 = 0;

    /**
     * A value of 2 selects the radio images instead of the checkbox images in updateHeight and
     * setPreferredWidth.
     */
    private byte textAlign = 1;

    public Object image = null;

    /**
     * Nine slices from a patch9 background and slices from a patch3 background; both are released
     * in dispose along with image.
     */
    private Object[] spriteFrames = null;
    private Object[] bitmapFrames = null;

    /**
     * Stay -1 until loadImage finds an image; with -1 the grow methods never change the size.
     */
    public int contentWidth = -1;
    public int contentHeight = -1;

    /**
     * When set, only the prefix up to textBreaks[0] is drawn and measured, so textBreaks[0] must
     * not exceed the text length.
     */
    private int[] textBreaks = null;
    private int minWidth = -1;
    public int minHeight = -1;

    public StringItem() {
        // The size code is set on data before the size is read, so fontSize reflects size code 0.
        GraphicsUtil.setFontSizeCode(data, 0);
        int fontSize = GraphicsUtil.getFontSize(data);

        // Margins scale with the device: Config.scale 2 gives 4 on each side, and with a 16 font
        // the outer width becomes 4 + 16 + 4 = 24.
        marginTop = Config.scale * 2;
        marginBottom = Config.scale * 2;

        setOuterWidth(marginTop + fontSize + marginBottom);

        offsetX3 = 0;
        // Centres the font within width: a width of 24 and a font of 16 give an offset of 4.
        offsetY3 = (width - fontSize) / 2;

        // Hidden until setLayout gets a nonzero layout or setInteractive(true) is called.
        setShown(false);
        setEnabled2(true);

        fontColorFocus = ColorTheme.aFocusFontColor;
        fontColorDown = ColorTheme.aDownFontColor;
    }

    /**
     * Stores the text and sets the inner width from its measured width through updateHeight.
     */
    public void normalizeUrl(String pText) {
        text8 = pText;
        updateHeight(measureText());

        // With no text, the outer width drops to 0.
        if (StringUtil.isEmpty((Object) text8)) {
            setOuterWidth(0);
        }
    }

    /**
     * Links the item to its owner and takes over the owner's checked, built and enabled state,
     * listener, layout and textC pair.
     */
    public void setOwner(Frame owner) {
        this.owner = owner;

        if (owner instanceof ToggleField) {
            focused = ((ToggleField) owner).checked;
        }

        // The owner was already dereferenced above only through instanceof, which is false for
        // null; a null owner makes copyLayoutFrom return early, and the style copy below skips it.
        if (this.owner != null) {
            // selected follows the owner's built flag at the time of linking.
            selected = this.owner.built;

            // register as the focused item of the enclosing form
            if (selected && form != null) {
                form.focusedItem = this;
            }

            setEnabled(this.owner.isEnabled());
            // a line made after the owner's setClickListener still gets the owner's click listener
            listener = this.owner.getListener();
        }

        // Copies both top and bottom padding; this does nothing if the text is still empty.
        copyLayoutFrom(owner, true, true);

        if (owner != null) {
            textC = owner.textC;
            textCAlt = owner.textCAlt;
        }
    }

    /**
     * When copyTop or copyBottom is false, that padding is set to 0 instead of being left as it
     * was.
     */
    protected void copyLayoutFrom(Frame source, boolean copyTop,
            boolean copyBottom) {
        if (StringUtil.isEmpty((Object) text8) || source == null) {
            return;
        }

        marginTop = source.marginTop;
        marginBottom = source.marginBottom;
        marginLeft = source.marginLeft;
        marginRight = source.marginRight;

        borderTop = source.borderTop;
        borderBottom = source.borderBottom;
        borderLeft = source.borderLeft;
        borderRight = source.borderRight;

        if (copyTop) {
            paddingTop = source.paddingTop;
        } else {
            paddingTop = 0;
        }

        if (copyBottom) {
            paddingBottom = source.paddingBottom;
        } else {
            paddingBottom = 0;
        }

        paddingLeft = source.paddingLeft;
        paddingRight = source.paddingRight;

        contentFlags = source.contentFlags;

        borderStyle = source.borderStyle;
        contentMode = source.contentMode;
        borderColor = source.borderColor;

        // After copying, the inner height is reset to one font line so borders and padding wrap a
        // single line.
        setInnerHeight(GraphicsUtil.getFontSize(data));
    }

    /**
     * Delegates up the parent4 chain; the topmost item returns its own getScreenY().
     */
    public int getAbsoluteX2() {
        if (parent4 != null) {
            return parent4.getAbsoluteX2();
        } else {
            return getScreenY();
        }
    }

    /**
     * Returns the width of the item's own text, or of the owner's tag slice when text8 is null, or
     * 0 when both text8 and owner are null.
     */
    public int measureText() {
        int measured = 0;
        if (text8 != null) {
            measured = GraphicsUtil
                    .measureTextWidth(data, text8, renderContext);
        } else {
            if (owner != null) {
                String text = owner.tag.substring(textRange[0], textRange[1]);

                measured = GraphicsUtil
                        .measureTextWidth(data, text, renderContext);
            }
        }
        return measured;
    }

    public void paint(Object canvas, int x, int y, int width, int height,
            boolean focused) {
        GraphicsUtil.applyTextStyle(canvas, data, renderContext);

        // Interactive layout 3 uses the state colours in paintFocused, and interactive layout 0
        // draws in fontColor. Every other case goes to the icon-aware paths, mirrored when
        // AppSettings.secondarySource equals "rtl".
        if (interactive && layout2 == 3) {
            paintFocused(canvas, x, y, width, height, focused);
        } else if (interactive && layout2 == 0) {
            GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
            paintText(canvas, x, y, width, height, data, focused);
        } else {
            if (StringUtil.equals("rtl", AppSettings.secondarySource)) {
                paintRightToLeft(canvas, x, y, width, height, focused);
            } else {
                paintLeft(canvas, x, y, width, height, focused);
            }
        }
    }

    private void paintRightToLeft(Object canvas, int x, int y, int width,
            int height, boolean focused) {
        // The base colour is set first; layouts other than 1, 2 and 4 skip the switch and draw in
        // it.
        if (useAltColor) {
            GraphicsUtil.setPaintColor(canvas, fontColorDownAlt, renderContext);
        } else {
            GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
        }

        switch (layout2) {
            case 1:
                // The icon sits at the right edge: x 10, region width 200 and item width 24 put it
                // at 186. The text x is left unchanged.
                ImageUtil.drawSwitchIcon(canvas, width - this.width + x
                        + 0, y, this.width, 1, isFocused2(),
                        isEnabled2(), isFocused(), renderContext, preferredWidth,
                        textAlign, isLayoutDirty());
                // Shifts the text down so it is centred on the icon: an icon of 24 and a font of
                // 16 give ceil(8 / 2.0) = 4.
                y += (int) Math
                        .ceil((this.width - GraphicsUtil.getFontSize(GraphicsUtil
                            .readTextStyle(canvas, renderContext))) / 2.0);
                break;
            case 2:
                ImageUtil.drawToggleIcon(canvas, width - this.width + x
                        + 0, y, this.width, 1, isFocused2(),
                        isEnabled2(), isFocused(), renderContext, preferredWidth,
                        textAlign, isLayoutDirty());
                y += (int) Math
                        .ceil((this.width - GraphicsUtil.getFontSize(GraphicsUtil
                            .readTextStyle(canvas, renderContext))) / 2.0);
                break;
            case 4:
                // fontColorDownAlt wins over the pressed colour; otherwise the base colour is
                // used.
                if (useAltColor) {
                    GraphicsUtil.setPaintColor(canvas, fontColorDownAlt, renderContext);
                } else if (isLayoutDirty()) {
                    GraphicsUtil.setPaintColor(canvas, fontColorDown, renderContext);
                } else if (isLayoutDirty() && selected) {
                    GraphicsUtil.setPaintColor(canvas, fontColorFocus, renderContext);
                } else {
                    GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
                }
        }

        paintText(canvas, x, y, width, height, data, focused);
    }

    /**
     * The data argument is the text style applied before drawing, which lets paintFocused pass a
     * derived style without changing the item's own data.
     */
    private void paintText(Object canvas, int x, int y, int width, int height,
            Object data, boolean p_value) {
        String text = toString();
        GraphicsUtil.applyTextStyle(canvas, data, renderContext);

        // toString() never returns null, so this branch is taken only when text8 is null or empty;
        // the range is then drawn from the owner's tag.
        if (text == null || "".equals(text)) {
            if (owner != null) {
                // A zero or negative range length draws nothing.
                int lengths = textRange[1] - textRange[0];

                if (lengths > 0) {
                    GraphicsUtil.drawTextInRegion(canvas, owner.tag,
                            textRange[0], lengths, x, y,
                            (3 | 48), renderContext);
                }
            }
        } else {
            if (textBreaks != null) {
                text = text.substring(0, textBreaks[0]);
            }

            // Both branches pass the same anchor flags, so own text and tag slices are placed the
            // same way.
            GraphicsUtil.drawText(canvas, text, x, y, (3 | 48),
                    renderContext);
        }
    }

    public void setFocusedColor(int p_color) {
        fontColorFocus = p_color;
    }

    /**
     * Sets fontColorDown, which is used while isLayoutDirty() is true; activate and onTouchUp set
     * and clear that flag across the chain.
     */
    public void setNormalColor(int p_color) {
        fontColorDown = p_color;
    }

    /**
     * Picks one of three states. A dirty layout uses the pressed colour and a copy of data's style
     * with 4 ORed into its flags, built anew on each paint. An unselected item, or one drawn while
     * focus is hidden, uses fontColor. Otherwise fontColorFocus is used.
     */
    private void paintFocused(Object canvas, int pX, int pY, int pWidth, int pHeight, boolean pPointerLongPressed) {

        if (isLayoutDirty()) {
            GraphicsUtil.setPaintColor(canvas, fontColorDown, renderContext);
            paintText(canvas, pX, pY, pWidth, pHeight, GraphicsUtil.setFontStyleFlags(
                GraphicsUtil.createTextStyle(0, GraphicsUtil.getFontStyleFlags(data),
                GraphicsUtil.getFontSizeCode(data)), GraphicsUtil.getFontStyleFlags(data)
                | 4), pPointerLongPressed);
        } else if (!selected || !UiManager.focusVisible) {

            GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
            paintText(canvas, pX, pY, pWidth, pHeight, data, pPointerLongPressed);
        } else {
            GraphicsUtil.setPaintColor(canvas, fontColorFocus, renderContext);
            paintText(canvas, pX, pY, pWidth, pHeight, data, pPointerLongPressed);
        }
    }

    @Override
    public String toString() {
        // Never null, so callers can call substring or equals on the result without a null check.
        return text8 == null ? "" : text8;
    }

    @Override
    public void dispose() {
        // The base class is disposed first, then the three image holders are released and the text
        // breaks cleared.
        super.dispose();

        GraphicsUtil.recycleBitmaps(bitmapFrames);
        GraphicsUtil.recycleBitmaps(spriteFrames);
        GraphicsUtil.recycleBitmaps(image);

        textBreaks = null;
    }

    /**
     * Loads nothing unless backgroundRepeat is set. The patch3 and patch9 branches release the
     * cached image once sliced, while the last branch keeps it in image unreleased.
     */
    public void loadImage(String css) {
        if (backgroundRepeat != null) {
            CachedImage cachedImage = CachedImageFactory.loadImage(css);

            if (backgroundRepeat.equals(LanguageManager.patch3Key)) {
                bitmapFrames = ImageUtil.sliceThreePartInsets(
                    cachedImage.getImage(), backgroundOffset);

                if (bitmapFrames != null) {
                    // With slices 10 and 12 wide, contentWidth becomes 22.
                    contentWidth = GraphicsUtil.getDrawableWidth(bitmapFrames[1])
                            + GraphicsUtil.getDrawableWidth(bitmapFrames[3]);
                    contentHeight = GraphicsUtil
                            .getDrawableHeight(bitmapFrames[1]);
                }

                CachedImageFactory.releaseImage(cachedImage);
            } else if (backgroundRepeat.equals(LanguageManager.patch9Key)) {
                spriteFrames = ImageUtil.sliceNinePatch(cachedImage.getImage(), backgroundPatch);

                if (spriteFrames != null) {
                    contentWidth = GraphicsUtil.getDrawableWidth(spriteFrames[1])
                            + GraphicsUtil.getDrawableWidth(spriteFrames[3]);
                    // The nine-patch height adds the slices at indices 1 and 7, while the
                    // three-part height uses slice 1 alone.
                    contentHeight = GraphicsUtil.getDrawableHeight(spriteFrames[1])
                            + GraphicsUtil.getDrawableHeight(spriteFrames[7]);
                }

                CachedImageFactory.releaseImage(cachedImage);
            } else {
                image = cachedImage.getImage();

                if (image != null) {
                    contentWidth = GraphicsUtil.getDrawableWidth(image);
                    contentHeight = GraphicsUtil.getDrawableHeight(image);
                }
            }
        }
    }

    @Override
    public void onDraw(Object canvas) {
        // A disabled item draws nothing at all.
        if (isEnabled()) {
            int x_ = getScreenX();
            int y_ = getScreenY();

            int innerWidth = getInnerWidth();
            int innerHeight = getInnerHeight();

            if (layout2 == 4) {
                int h = getHeight();
                int w = getWidth();

                // text position is applied after the background is drawn
                int textX;
                if (textBreaks != null) {
                    String text = toString().substring(0, textBreaks[0]);
                    // Centres the text in the larger of contentWidth and getHeight(): contentWidth
                    // 40, height 30 and text 20 give x_ + 10.
                    textX = (Math.max(this.contentWidth, h) - GraphicsUtil
                            .measureTextWidth(data, text, renderContext)) / 2 + x_;
                } else {
                    textX = (Math.max(this.contentWidth, h) - getInnerWidth()) / 2 + x_;
                }

                if (backgroundRepeat != null) {
                    // Computed before drawing the background: contentHeight 30 and a 16 font give
                    // y_ + 7. It is applied only when a background is configured.
                    int textY = y_ + (this.contentHeight - GraphicsUtil.getFontSize(data)) / 2;

                    if (backgroundRepeat.equals(LanguageManager.centerKey)) {
                        if (image != null) {
                            // The image is centred in the widget area, offset from the widget's
                            // screen origin.
                            GraphicsUtil.drawImage(canvas, image, x_ + (h - this.contentWidth) / 2,
                                y_ + (w - this.contentHeight) / 2, 0);
                        }
                    } else if (backgroundRepeat.equals(LanguageManager.patch3Key)) {
                        if (bitmapFrames != null) {
                            ImageUtil.drawThreePartOffset(canvas, bitmapFrames, x_, y_, h, w,
                                backgroundOffset[0]);
                        }
                    } else if (backgroundRepeat.equals(LanguageManager.patch9Key)) {
                        if (spriteFrames != null) {
                            ImageUtil.drawNinePatchOffset(canvas, spriteFrames, x_, y_, h, w,
                                backgroundPatch[0]);
                        }
                    } else {
                        if (image != null) {
                            ImageUtil.tileArea(canvas, image, x_, y_, h, w);
                        }
                    }

                    y_ = textY;
                }

                // x is always recentred in layout 4, even with no background set.
                x_ = textX;
            }

            // Always passes focused as false; the colours come from the item's own state instead.
            paint(canvas, x_, y_, innerWidth, innerHeight, false);
        }
    }

    @Override
    public boolean isFocused() {
        // Returns selected, the press or focus state; the checked state is isFocused2.
        return selected;
    }

    private void paintLeft(Object canvas, int x, int y, int width, int height,
            boolean focused) {
        if (useAltColor) {
            GraphicsUtil.setPaintColor(canvas, fontColorDownAlt, renderContext);
        } else {
            GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
        }

        switch (layout2) {
            case 1:
                // The icon is drawn at x, then the text starts after it: x 10 and an item width of
                // 24 put the text at 34.
                ImageUtil.drawSwitchIcon(canvas, x, y, this.width, 1, isFocused2(), isEnabled2(), isFocused(),
                    renderContext, preferredWidth, textAlign, isLayoutDirty());
                x += this.width + 0;
                y += (int) Math.ceil((this.width - GraphicsUtil
                        .getFontSize(GraphicsUtil.readTextStyle(canvas,
                            renderContext))) / 2.0);
                break;
            case 2:
                ImageUtil.drawToggleIcon(canvas, x, y, this.width, 1, isFocused2(), isEnabled2(), isFocused(),
                    renderContext, preferredWidth, textAlign, isLayoutDirty());
                x += this.width + 0;
                y += (int) Math.ceil((this.width - GraphicsUtil
                        .getFontSize(GraphicsUtil.readTextStyle(canvas,
                            renderContext))) / 2.0);
                break;
            case 4:
                if (useAltColor) {
                    GraphicsUtil.setPaintColor(canvas, fontColorDownAlt, renderContext);
                } else if (isLayoutDirty()) {
                    GraphicsUtil.setPaintColor(canvas, fontColorDown, renderContext);
                } else if (isLayoutDirty() && selected) {
                    GraphicsUtil.setPaintColor(canvas, fontColorFocus, renderContext);
                } else {
                    GraphicsUtil.setPaintColor(canvas, fontColor, renderContext);
                }
        }

        paintText(canvas, x, y, width, height, data, focused);
    }

    @Override
    public void onTouchDown(int pX, int pY) {
        // The base handling runs first; activation follows only for interactive, enabled items.
        super.onTouchDown(pX, pY);

        if (interactive) {
            if (isEnabled2()) {
                activate();
            }
        }
    }

    /**
     * Sets selected, runs onPressChanged(true), which may select the whole chain and apply the
     * owner's style, then marks ancestors and later siblings dirty so they draw pressed. This
     * item's own dirty flag is not set here.
     */
    private void activate() {
        selected = true;
        onPressChanged(true);

        for (StringItem p = parent4; p != null; p = p.parent4) {
            p.setLayoutDirty(true);
        }

        for (StringItem n = nextSibling; n != null; n = n.nextSibling) {
            n.setLayoutDirty(true);
        }
    }

    /**
     * Clears the dirty flag on this item, its ancestors and its later siblings.
     */
    private void deactivate() {
        StringItem p = parent4;
        setLayoutDirty(false);

        for (; p != null; p = p.parent4) {
            p.setLayoutDirty(false);
        }

        for (StringItem n = nextSibling; n != null; n = n.nextSibling) {
            n.setLayoutDirty(false);
        }
    }

    @Override
    public void onTouchUp(int pX, int pY) {
        super.onTouchUp(pX, pY);

        if (interactive) {
            if (isLayoutDirty()) {
                deactivate();
            }
        }

        // The item's own dirty flag is cleared on every release, even for non-interactive items.
        setLayoutDirty(false);
    }

    @Override
    public void onLongPress(int pX, int pY, int identifier) {
        if (interactive) {
            // Toggles the checked state across the chain.
            setFocused(!focused);
        }

        // For layouts 1 and 3, hands the owner's textB pair to owner.compare. A ToggleField owner
        // always qualifies, and a plain Frame only when its kind is 1. A pair where both are null
        // is skipped.
        if (layout2 == 1 || layout2 == 3) {
            if (owner != null) {
                if (owner instanceof ToggleField) {
                    ToggleField toggle = (ToggleField) owner;

                    if (toggle.textB != null || toggle.textBAlt != null) {
                        toggle.compare(toggle.textB, toggle.textBAlt);
                    }
                } else {
                    if (owner.kind == 1) {
                        if (owner.textB != null || owner.textBAlt != null) {
                            owner.compare(owner.textB, owner.textBAlt);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void moveTo(int pX, int pY) {
        // Same owner rules as onLongPress but with the textC pair; the vibration runs for layouts
        // 1 and 3 even without an owner.
        if (layout2 == 1 || layout2 == 3) {
            if (owner != null) {
                if (owner instanceof ToggleField) {
                    ToggleField toggle = (ToggleField) owner;

                    if (toggle.textC != null || toggle.textCAlt != null) {
                        toggle.compare(toggle.textC, toggle.textCAlt);
                    }
                } else {
                    if (owner.kind == 1) {
                        if (owner.textC != null || owner.textCAlt != null) {
                            owner.compare(owner.textC, owner.textCAlt);
                        }
                    }
                }
            }

            GraphicsUtil.vibrate(-1);
        }
    }

    @Override
    public void onPressChanged(boolean pSelected) {
        // When focus is visible, the whole reachable chain is marked selected.
        if (UiManager.focusVisible) {
            setActiveToNext(true);
            setActiveToParent(true);
        }

        if (owner != null) {
            // The owner's backup style pair is applied only on the change from unbuilt to built,
            // so repeated presses do not reapply it.
            if (!owner.built) {
                if (owner.styleSourceBackup != null
                    || owner.styleSourceBackupAlt != null) {
                    compare(owner.styleSourceBackup,
                        owner.styleSourceBackupAlt);
                }
            }

            // Marks the owner built and asks for a redraw; onHoverChanged reverses both.
            owner.built = true;
            InputEventManager.requestUpdate();
        }
    }

    @Override
    public void onHoverChanged(boolean selected) {
        // Always clears selected along the chain, whether or not focus is visible.
        setActiveToNext(false);
        setActiveToParent(false);

        if (owner != null) {
            // The textA pair is applied only when the owner changes from built to unbuilt.
            if (owner.built) {
                if (owner.textA != null || owner.textAAlt != null) {
                    compare(owner.textA, owner.textAAlt);
                }
            }

            owner.built = false;
            InputEventManager.requestUpdate();
        }
    }

    /**
     * Recurses once per link, so the call depth equals the length of the sibling chain.
     */
    public void setActiveToNext(boolean p_bool) {
        selected = p_bool;

        if (nextSibling != null) {
            nextSibling.setActiveToNext(p_bool);
        }
    }

    public void setActiveToParent(boolean p_bool) {
        selected = p_bool;

        if (parent4 != null) {
            parent4.setActiveToParent(p_bool);
        }
    }

    public boolean isFocused2() {
        return focused;
    }

    /**
     * Sets the checked flag directly on ancestors and later siblings, not through their
     * setFocused. Only this item's owner gets its ToggleField checked flag updated.
     */
    public void setFocused(boolean p_selected) {
        focused = p_selected;

        if (owner instanceof ToggleField) {
            ((ToggleField) owner).checked = p_selected;
        }
        
        for (StringItem p = parent4; p != null; p = p.parent4) {
            p.focused = p_selected;
        }

        for (StringItem n = nextSibling; n != null; n = n.nextSibling) {
            n.focused = p_selected;
        }
    }

    /**
     * Alias of setFocused; isChecked below likewise reads the same flag.
     */
    public void setChecked(boolean checked) {
        setFocused(checked);
    }

    public boolean isChecked() {
        return isFocused2();
    }

    @Override
    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object pObj) {
        data = pObj;

        // Offsets are recomputed from the new style: a width of 24 and a font of 20 give offsetY3
        // = 2.
        int fontSize = GraphicsUtil.getFontSize(data);

        offsetX3 = 0;
        offsetY3 = (width - fontSize) / 2;

        // The width is set to the font size only when the item has its own text.
        if (!StringUtil.isEmpty((Object) text8)) {
            setWidth(fontSize);
        }
    }

    /**
     * p_height is the text width passed from normalizeUrl. Layouts 1 and 2 add the matching radio
     * or checkbox image width, for example 20 + 80 = 100. Layouts 0 and 4 use the text width
     * alone, and layout 3 or any other value leaves the size unchanged.
     */
    @Override
    public void updateHeight(int p_height) {
        if (1 == layout2) {
            if (textAlign == 2) {
                this.setInnerWidth(Resources.getRadioBgImage().getWidth()
                    + p_height);
            } else {
                this.setInnerWidth(Resources.getCheckBoxBgImage().getWidth()
                    + p_height);
            }
        } else if (2 == layout2) {
            if (textAlign == 2) {
                this.setInnerWidth(Resources.getAndroidRadioBgImage().getWidth()
                    + p_height);
            } else {
                this.setInnerWidth(Resources.getAndroidCheckBoxBgImage().getWidth()
                    + p_height);
            }
        } else if ((layout2 == 0) || (4 == layout2)) {
            this.setInnerWidth(p_height);
        }
    }

    public byte getLayout2() {
        return layout2;
    }

    /**
     * Layout 0 hides the item and any other layout shows it, so setLayout(0) hides an item even
     * after setInteractive(true).
     */
    public void setLayout(byte p_layout) {
        layout2 = p_layout;

        if (layout2 == 0) {
            setShown(false);
        } else {
            setShown(true);
        }
    }

    public void setBackgroundColor(int p_color) {
        // -1 restores the theme font colour; any other value becomes fontColor directly.
        if (p_color == -1) {
            fontColor = ColorTheme.fontColor;
        } else {
            fontColor = p_color;
        }
    }

    public void setInteractive(boolean p_interactive) {
        interactive = p_interactive;

        if (interactive) {
            setShown(true);
        }
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int p_count) {
        lineCount = p_count;
    }

    public void setHighlighted(boolean selected2) {
        highlighted = selected2;
    }

    @Override
    public Object getValue() {
        // Returns the string "true" or "false" for layout 1 only.
        if (layout2 == 1) {
            return String.valueOf(isFocused2());
        } else {
            return null;
        }
    }

    public void setLabel(String p_label) {
        this.label = p_label;
    }

    public void resizeToContentWidth() {
        // The outer height becomes the horizontal margins plus the current getHeight().
        this.setOuterHeight(marginLeft + marginRight + getHeight());
    }

    public void growToContentWidth() {
        // Only grows, never shrinks; with contentWidth still -1 nothing changes.
        if (contentWidth > getHeight()) {
            setHeight(contentWidth);
        }
    }

    public void growToContentHeight() {
        if (contentHeight > getWidth()) {
            setWidth(contentHeight);
        }
    }

    public void resizeToContentHeight() {
        // The outer width becomes the vertical margins plus the current getWidth().
        this.setOuterWidth(marginTop + marginBottom + getWidth());
    }

    public void setTextWithinWidth(String p_text, int p_width) {
        // Removes margins, borders and padding from the width: 200 - 4 - 4 - 1 - 1 - 6 - 6 = 178.
        // p_text must be non-null.
        int textWidth = p_width - marginLeft - marginRight
                - borderLeft - borderRight - getPaddingLeft()
                - getPaddingRight();

        // The offset is the number of leading characters that fit in textWidth; the prefix up to
        // it becomes the text.
        int maxOffset = GraphicsUtil.measureTextOffset(data, p_text, textWidth);

        this.normalizeUrl(p_text.substring(0, maxOffset));
    }

    public void setTextAlignment(byte p_align) {
        textAlign = p_align;
    }

    public void setPreferredWidth(int p_width) {
        // Clamps the width to at least the matching background image: an image 20 wide and p_width
        // 12 give 20.
        if (textAlign == 2) {
            if (p_width > Resources.getRadioBgImage().getWidth()) {
                preferredWidth = p_width;
                this.setWidth(p_width);
            } else {
                preferredWidth = Resources.getRadioBgImage().getWidth();
                this.setWidth(Resources.getRadioBgImage().getWidth());
            }
        } else {
            if (p_width > Resources.getCheckBoxBgImage().getWidth()) {
                preferredWidth = p_width;
                this.setWidth(p_width);
            } else {
                preferredWidth = Resources.getCheckBoxBgImage().getWidth();
                this.setWidth(Resources.getCheckBoxBgImage().getWidth());
            }
        }
    }

    public void readByte(String value) {
        // "0" or "" disables the item; any other value, null included, enables it. The text is
        // then set and an event posted for this item.
        if ("0".equals(value) || "".equals(value)) {
            this.setEnabled(false);
        } else {
            this.setEnabled(true);
        }

        this.normalizeUrl(value);
        InputEventManager.postEvent(this);
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int minWidth) {
        // Only stored here; getMinWidth returns it, and nothing shown reads it for sizing.
        this.minWidth = minWidth;
    }
}
