/*
 * Holds the settings of a rotating background image and lays out one content paragraph over it.
 * Percent sizes arrive as text such as "40%" and are parsed into int fields. The duration, angle,
 * easing and anchor setters accept only values in fixed ranges or sets, and otherwise keep the
 * previous value. The image path becomes a cached image that is handed to the layout when that
 * layout is a RotatingImageLayout, and it is released in dispose. The first listener, when it is a
 * Paragraph, is the content, and layout sizes it from percentages of this widget's size.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.androidLayout.RotatingImageLayout;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

public class BackgroundLayout extends Paragraph implements Checkable {

    public int widthPercent;
    public int heightPercent;
    public int yPercent;
    public int duration = 3000;
    public int startAngle = 0;
    public int endAngle = 270;
    /**
     * Image held apart from the inherited background: getBackground returns the inherited one and
     * getBackground2 returns this one.
     */
    public CachedImage background2;
    public String easing = "deceleration";
    public String anchor = "bottom";
    public String widthPercentText;
    public String heightPercentText;
    public String yPercentText;

    public BackgroundLayout() {
        super(0, 0);
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public String getWidthPercentText() {
        return widthPercentText;
    }

    /**
     * Input must be non-empty, end in "%" and pass StringUtil.isNumber. The last character is
     * stripped and the rest is parsed with 0 as fallback, so "40%" gives 40. Unlike the height and
     * y setters, no 0 to 100 bound is applied here.
     */
    public void setWidthPercentText(String abc) {
        if (StringUtil.isEmpty((Object) abc) || !StringUtil.endsWith(abc, "%") || !StringUtil.isNumber(abc))
            return;

        widthPercentText = abc;
        widthPercent = StringUtil.toInt(abc.substring(0, abc.length() - 1), 0);
    }

    public int getHeightPercent() {
        return heightPercent;
    }

    public String getPercentText() {
        return heightPercentText;
    }

    public void setHeightPercentText(String abcdef) {
        if (StringUtil.isEmpty((Object) abcdef) || !StringUtil.endsWith(abcdef, "%") || !StringUtil.isNumber(abcdef)) {
            return;
        }
        // The text is stored before the range check, so "150%" updates heightPercentText while
        // heightPercent keeps its previous value; the y setter follows the same order.
        heightPercentText = abcdef;
        int tmp = StringUtil.toInt(abcdef.substring(0, abcdef.length() - 1), 0);
        if (tmp >= 0 && tmp <= 100) {
            heightPercent = tmp;
        }
    }

    public int getYPercent() {
        return yPercent;
    }

    public String getYPercentText() {
        return yPercentText;
    }

    public void setYPercentText(String abcdefgh) {

        if (StringUtil.isEmpty((Object) abcdefgh) || !StringUtil.endsWith(abcdefgh, "%") || !StringUtil.isNumber(abcdefgh)) {
            return;
        }
        yPercentText = abcdefgh;
        int tmpp = StringUtil.toInt(abcdefgh.substring(0, abcdefgh.length() - 1), 0);
        if (tmpp >= 0 && tmpp <= 100) {
            yPercent = tmpp;
        }
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int mduration) {
        if (mduration > 0) {
            duration = mduration;
        }
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int mstartAngle) {
        if ((mstartAngle >= 0) && (mstartAngle <= 360)) {
            startAngle = mstartAngle;
        }
    }

    public int getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(int mendAngle) {
        if ((mendAngle >= 0) && (mendAngle <= 360)) {
            endAngle = mendAngle;
        }
    }

    public String getEasing() {
        return easing;
    }

    /**
     * Empty input and a case-insensitive match of the current value are ignored. Only "uniform" or
     * "deceleration" is accepted, and it is stored with the caller's casing.
     */
    public void setEasing(String neww) {
        if (StringUtil.isEmpty((Object) neww) || neww.equalsIgnoreCase(easing))
            return;
        if (neww.equalsIgnoreCase("uniform") || neww.equalsIgnoreCase("deceleration")) {
            easing = neww;
        }
    }

    public String getAnchor() {
        return anchor;
    }

    public byte setAnchor(String neww) {
        // Returns 1 when the anchor changed to "bottom" or "top", and -1 for empty input, the
        // current value, or any other word.
        byte aBoolean = -1;
        if (StringUtil.isEmpty((Object) neww) || neww.equalsIgnoreCase(anchor))
            return aBoolean;
        if (neww.equalsIgnoreCase("bottom") || neww.equalsIgnoreCase("top")) {
            anchor = neww;
            aBoolean = 1;
        }
        return aBoolean;
    }

    public byte setBackgroundPath(String neww) {
        byte aBoolean = -1;
        // A path is applied only if it is non-empty and either there is no image yet or it differs
        // from the current image's path. The result is 0 when applied and -1 otherwise.
        boolean equals = !StringUtil.isEmpty((Object) neww)
                && (background2 == null ? true : !background2.getPath()
                .equals(neww));
        if (equals) {
            background2 = CachedImageFactory.reuseImage(background2, neww);
            // Only a RotatingImageLayout is handed the new image; other layouts are left as they
            // are.
            if (getLayout() instanceof RotatingImageLayout) {
                ((RotatingImageLayout) this.getLayout()).setImage(background2);
            }
            aBoolean = 0;
        }
        return aBoolean;
    }

    public CachedImage getBackground() {
        return background;
    }

    public CachedImage getBackground2() {
        return background2;
    }

    public String getBackgroundPath() {
        return background2 != null ? background2.getPath() : "";
    }

    public void refreshRotatingLayout() {
        if (getLayout() instanceof RotatingImageLayout) {
            ((RotatingImageLayout) this.getLayout()).refreshLayout();
        }

    }

    public void showContent() {
        if (listeners != null && listeners.size() > 0
                && listeners.get(0) instanceof Paragraph) {
            ((Paragraph) listeners.get(0)).hidden = false;
        }
    }

    public Paragraph getContent() {
        return listeners != null && listeners.size() > 0
                && listeners.get(0) instanceof Paragraph ? (Paragraph) listeners
                .get(0) : null;
    }

    public int getAlignFlags() {
        return 3;
    }

    public String getDefaultAlignName() {
        return LanguageManager.leftTopKey;
    }

    public String readAlign(Object ele) {
        return XmlHelper.getAttrOr(ele, "backgroundalign",
                LanguageManager.leftTopKey);
    }

    /**
     * 布局大小等文字子元素width/height需要knownWidth/knownHeight
     */
    public void layout(int anlgeheight) {
        // super.layout runs first, so getWidth and getHeight already hold this widget's size when
        // the child is sized from them.
        super.layout(anlgeheight);
        if (listeners != null && listeners.size() > 0
                && listeners.get(0) instanceof Paragraph) {
            Paragraph paragraph = (Paragraph) listeners
                    .get(0);
            // minWidth and minHeight are read as percentages: a minWidth of 50 with getHeight() of
            // 400 gives scrollX = 50 * 400 / 100 = 200, truncated to int.
            paragraph.scrollX = (int) (paragraph.minWidth
                    * getHeight() / 100f);
            paragraph.scrollY = (int) (paragraph.minHeight
                    * getWidth() / 100f);
            // A positive order value doubles as the child's x offset; zero or a negative value
            // leaves the offset alone.
            if (paragraph.getOrder() > 0) {
                paragraph.setOffsetX(paragraph.getOrder());
            }
            paragraph.layout(paragraph.getInnerWidth());
            paragraph.setHasLayout(true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The image is released once and the field cleared, so a second dispose does not release
        // it again.
        if (background2 != null) {
            CachedImageFactory.releaseImage(background2);
            background2 = null;
        }
    }

    public String getValueType() {
        return null;
    }

    public void syncValue() {
    }

    public void storeValue(Object val) {
    }
}
