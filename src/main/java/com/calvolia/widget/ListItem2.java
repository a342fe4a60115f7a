/*
 * A list row that keeps title, subtitle and detail text as lists of Frame entries, and draws
 * ready-made RenderState text items plus an icon or marker on the left or right. The constructor
 * loads three background images, picks compact or normal sizing from sizeMode and calls layout,
 * which sets the row size, leftWidth, the icon offsets and textWidth from the icon style type2,
 * the alignment and whether an icon is set; setIcon re-runs layout. onDraw clips to the row and
 * draws the text item lists in one of three ways depending on type2, then the icon or marker, then
 * the bottom separator. A press and release that both fall in the expand zone of a style-2 row
 * toggle expanded2. updateHeight hands leftWidth and the width that remains to
 * ComponentBuilder.layoutElement and asks a ListContainer parent to restack.
 */
package com.calvolia.widget;

import java.util.ArrayList;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.request.HttpRequest;

/**
 * 列表项。一侧显示图标或标记，其余区域显示标题、说明和详细文字；
 * 支持普通和紧凑两种尺寸样式。
 * 
 * @see com.calvolia.widget.BaseWidget
 */
public class ListItem2 extends BaseWidget2
{

    /**
     * 左对齐。
     */
    public static String ALIGN_LEFT = "left";

    /**
     * 右对齐。
     */
    public static String ALIGN_RIGHT = "right";

    /**
     * 标题、说明和详细文字，元素可以是String对象或Link对象。
     */
    protected ArrayList<Frame> titleParts, subtitleParts, detailParts;

    /**
     * 供布局管理器使用的绘制项。
     */
    protected ArrayList<RenderState> leftItems, rightItems, topItems;

    /**
     * 文字的宽度
     */
    protected int textWidth;

    /**
     * 是否已选择
     */
    public boolean checked = false;

    /**
     * Disposed and cleared in dispose.
     */
    public HttpRequest spinner = null;

    /**
     * 滑动条的高度。
     */
    public int barSize = 0;

    /**
     * True in the compact mode used for sizeMode 2; it picks the icon branch in onDraw and the
     * width source in updateSize.
     */
    protected boolean compact = false;

    /**
     * 文字离上下左右的距离
     */
    protected int padding = 3;

    /**
     * 各行之间的间隙
     */
    protected int spacing = 2;
    /**
     * 尺寸样式
     */
    public int sizeMode = 1;

    public boolean expanded3 = false;

    /**
     * Compared with ALIGN_LEFT by equals; any other value, ALIGN_RIGHT included, takes the
     * right-aligned branches.
     */
    public String alignment = ALIGN_LEFT;

    /**
     * Set by onTouchDown inside the expand zone and cleared by every onTouchUp, so only a press
     * and release in the same gesture toggle.
     */
    boolean pressed2 = false;

    /**
     * The last bar size given to setBarSize: the raw string for a percentage, a plain integer
     * string otherwise.
     */
    public String sizeValue = "";

    String themeName;

    /**
     * @param iconType 图标样式
     * @param sizeMode 尺寸样式，2为紧凑样式
     * @param itemHeight 高度
     */
    public ListItem2(int iconType, int sizeMode, int itemHeight)
    {
        super(iconType);

        // The overridden setHeight only stores the value, which here is the horizontal extent.
        setHeight(itemHeight);
        String themePath = Resources.getListItemIconImage().getPath();
        themeName = themePath;
        backgroundRepeat = LanguageManager.tileKey;
        backgroundDownRepeat = LanguageManager.tileKey;
        backgroundFocusRepeat = LanguageManager.tileKey;
        background = CachedImageFactory.loadImage(Config.imageDir
                + "listitem" + "_bg_mul.png");
        backgroundDown = CachedImageFactory.loadImage(Config.imageDir
                + "listitem" + "_bg_down_mul.png");
        backgroundFocus = CachedImageFactory.loadImage(Config.imageDir
                + "listitem" + "_bg_focus_mul.png");

        // Compact rows take their size from the pressed background image, normal rows from the
        // shared list background image.
        if (sizeMode == 2)
        {
            compact = true;

            setWidth(backgroundDown.getHeight());
        }
        else
        {
            compact = false;
            setWidth(Resources.getListItemBgImage().getHeight());
        }
        // sizeMode is stored before layout because layout branches on it.
        this.sizeMode = sizeMode;
        // Runs last so it sees the icon style, alignment and sizeMode; it sets the width again
        // from its own image.
        layout();
    }

    public String getAlignment()
    {
        return alignment;
    }

    public void setAlignment(String a)
    {
        alignment = a;
    }

    @Override
    public void dispose()
    {
        // super.dispose runs first so the icon is released before the lists are dropped.
        super.dispose();

        if (spinner != null)
        {
            spinner.dispose();
            spinner = null;
        }

        titleParts = null;
        detailParts = null;
        subtitleParts = null;

        leftItems = null;
        rightItems = null;
        topItems = null;
    }

    @Override
    public byte readByte(String text)
    {
        // Unlike the base version, always replaces the title and returns 1, with no null or
        // equality check.
        normalizeUrl(text);
        return 1;
    }

    @Override
    public String getText2()
    {
        // Reports the joined title rather than the text2 field.
        return joinTitle();
    }

    /**
     * 设置标题文字。
     * 
     * @param s
     *            标题文字.
     */
    private void normalizeUrl(String s)
    {
        // Reuses the list when one exists, so the title always holds exactly one Frame after this
        // call.
        if (titleParts != null)
        {
            titleParts.clear();
        }
        else
        {
            titleParts = new java.util.ArrayList();
        }
        // The single title Frame gets the default text style and the list item font colour.
        Frame tempLink = new Frame();
        tempLink.tag = s;
        tempLink.textStyle = GraphicsUtil.createDefaultTextStyle();
        tempLink.fontColor = ColorTheme.listItemFontColor;

        titleParts.add(tempLink);
    }

    public byte setSubtitle(String text)
    {
        byte res;
        // A null text leaves the subtitle untouched and returns -1.
        if (text == null)
             res = -1;
            else {
		if (subtitleParts != null) {
			subtitleParts.clear();
		} else {
			subtitleParts = new java.util.ArrayList();
		}
		Frame tempLink = new Frame();
		tempLink.tag = text;
		tempLink.textStyle = GraphicsUtil.createDefaultTextStyle();
		subtitleParts.add(tempLink);

		// Setting a subtitle switches the row to compact mode without re-running layout, so the
		// new size takes effect at the next layout or updateSize call.
		compact = true;
		sizeMode = 2;
		res = 1;
	}
	   return res;
    }

    /**
     * 供外部调用，设置size值
     */
    public byte setSizeInfo(String text, String sizeKey, String quotaKey, String hint)
    {
        
        // Both keys are parsed with Long.parseLong inside formatSize, so non-numeric input throws
        // NumberFormatException before the subtitle changes.
        text = text +formatSize(sizeKey, quotaKey);
        text = text + hint;
        // Unlike setSubtitle this leaves the size mode alone and colours the text with
        // unusedColor42.
        if (subtitleParts != null)
            subtitleParts.clear();
       else
            subtitleParts = new java.util.ArrayList();

        Frame tempLink = new Frame();
        tempLink.tag = text;
        tempLink.textStyle = GraphicsUtil.createDefaultTextStyle();
        tempLink.fontColor = ColorTheme.unusedColor42;
        subtitleParts.add(tempLink);

        return 1;
    }

    /**
     * 供程序内部调用进行转换
     */
    private String formatSize(String sizeKey, String quotaKey)
    {
        long sz = Long.parseLong(sizeKey);
        long max = Long.parseLong(quotaKey);
        // The size is clamped to the quota, so 5000 bytes against a quota of 3000 shows as "2K".
        if (sz >= max)
            sz = max;
        String size = null;
        // Exactly 1024 * 1024 bytes fails this test and shows as "1024K".
        if (sz > 1024 * 1024)
        {
            long mk = 10485;
            // Whole megabytes, then a fraction from the remainder divided by 10485; 1,572,864
            // gives 1 and 524,288 / 10485 = 50, so "1.50M".
            size = String.valueOf(sz / 1024 / 1024) + "."
                    + String.valueOf((sz % (1024 * 1024)) / mk);
            // A one-digit fraction gets a leading zero, e.g. a remainder of 52,429 gives 5 and
            // "1.05M".
            if ((sz % (1024 * 1024)) / mk < 10)
                size = String.valueOf(sz / 1024 / 1024) + ".0"
                        + String.valueOf((sz % (1024 * 1024)) / mk);
            size += "M";
        }
        else if (sz >= 1024)
        {
            size = String.valueOf(sz / 1024);
            size += "K";
        }
        else if (sz < 1024 && sz > 0)
            size = "1K";
        else
            size = "0K";
        return size;
    }

    private String joinTitle()
    {
        if (titleParts == null)
        {
            return "";
        }
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < titleParts.size(); i++)
        {
            Object currentObj = titleParts.get(i);
            // Entries may be Strings or Frames; other entries are skipped, and a null list yields
            // "".
            if (currentObj instanceof String)
            {
                buff.append((String) currentObj);
            }
            else if (currentObj instanceof Frame)
            {
                buff.append(((Frame) currentObj).tag);
            }
        }

        return buff.toString();
    }

    public String joinSubtitle()
    {
        // Same joining as joinTitle, over the subtitle list.
        if (subtitleParts == null)
        {
            return "";
        }
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < subtitleParts.size(); i++)
        {
            Object currentObj = subtitleParts.get(i);
            if (currentObj instanceof String)
            {
                buff.append((String) currentObj);
            }
            else if (currentObj instanceof Frame)
            {
                buff.append(((Frame) currentObj).tag);
            }
        }

        return buff.toString();
    }

    
    /**
     * 设置图标后重新布局
     */
    @Override
    public void setIcon(CachedImage cachedimage)
    {
        super.setIcon(cachedimage);
        // Re-runs layout so leftWidth and the icon offsets match whether an icon is now present;
        // onResult also reaches this.
        layout();
    }
    
    public byte setIconPath(String iconPath)
    {
        byte res = -1;
        // A null or empty path returns -1, as does the path of the current icon, which is not
        // reloaded.
        if (!StringUtil.isEmpty((Object) iconPath))
        {
            if (icon == null || !iconPath.equals(icon.getPath()))
            {
                CachedImage ci = CachedImageFactory.loadImage(iconPath);
                if (ci != null)
                {
                    setIcon(ci);
                }
                else
                {
                    // A failed load clears the icon, and the call still returns 1 because the icon
                    // changed.
                    setIcon((CachedImage) null);
                }
                res = 1;
            }
        }
        return res;
    }

    @Override
    public boolean hasPendingDraw(Object g)
    {
        return true;
    }

    @Override
    public void onDraw(Object g)
    {

        int clipx = getScreenX();
        int clipy = getScreenY();
        // The width field is the vertical size, so clipheight is vertical and clipwidth
        // horizontal.
        int clipheight = getWidth();
        int clipwidth = getHeight();

        // 设置剪切区域
        GraphicsUtil.clipCanvas(g, clipx, clipy, clipwidth, clipheight);
        selected = false;
        if (isShown() && hasFocus())
        {
            selected = true;
        }

        // Style 4 draws the three lists with drawLeftItems, style 5 draws only leftItems split at
        // "(", and all other styles draw the three lists with drawItems.
        if (type2 == 4)
        {
            drawLeftItems(leftItems, g, selected);
            drawLeftItems(topItems, g, false);
            drawLeftItems(rightItems, g, false);

        }
        else if (type2 == 5)
        {
            drawSplitItems(leftItems, g, selected);
        }
        else
        {
            drawItems(leftItems, g, selected, ColorTheme.listItemFontColor);
            drawItems(topItems, g, false, ColorTheme.unusedColor43);
            drawItems(rightItems, g, false, ColorTheme.unusedColor42);
        }
    
        if (!compact)
        {
            // Normal rows size the icon from the pressed background image.
            int iconSize = Resources.getListItemBgDownImage().getHeight();

            if (type2 == 2)
            {
                // The marker is centred in the first square cell and sized from a font size.
                ImageUtil.drawStateIcon(g, clipx+getWidth()/2, clipy+getWidth()/2, GraphicsUtil.getFontSize(GraphicsUtil.createTextStyle(0, 0, 
                8)), 1, expanded2, true, false,renderContext,0);
                // The icon is drawn only once its image has loaded.
                if(icon!=null&&icon.image!=null)
                {
                    CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+iconOffsetY, 
                            iconSize, iconSize,
                            0, 0,icon,g,17);
                }
            }
            else if (type2 == 3)
            {
                if(icon!=null)
                {
                    drawIcon(g,clipx,clipy,iconSize,iconSize,iconOffsetY);
                }
            }
            else
            {
               // drawIcon falls back to a mark image when no icon image is loaded.
               drawIcon(g, clipx, clipy, iconSize, iconSize, iconOffsetY);
            }
        }
        else
        {
            // Compact rows size the icon from the pressed multi-line image, and oriImgHei is half
            // of that.
            int iconSize = Resources.getListItemBgDownMulImage().getHeight();

            int oriImgHei = iconSize/2 ;
            if (type2 == 2)
            {
                int tempY = 0;
                if(icon!=null)
                {
                    // With an icon the marker moves up to a quarter of the row height and the icon
                    // goes in a half-size square starting halfway down; without one the marker is
                    // centred vertically.
                    tempY = clipy + getWidth() / 4;
                    GraphicsUtil.clipCanvas(g, clipx, clipy+iconSize/2, iconSize/2, iconSize/2);
                    CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+iconOffsetY, 
                            oriImgHei, oriImgHei,
                            0, 0,
                            icon,g,17);
                    GraphicsUtil.restoreCanvas(g);
                }
                else
                {
                    tempY = clipy + getWidth() / 2;
                }
                

                ImageUtil.drawStateIcon(g, clipx+iconOffsetX, tempY, oriImgHei,1, expanded2, true, false,renderContext,0);
            }
            else if (type2 == 3)
            {
                if(icon!=null)
                {
                    drawIcon(g, clipx, clipy, iconSize, iconSize, oriImgHei);

                }
            }
            else if (type2 == 4)
            {

                if (icon != null)
                {
                	// Style 4 draws an icon only when one is set, with no fallback mark.
                	GraphicsUtil.clipCanvas(g, clipx, clipy, iconSize, iconSize);
                	CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+oriImgHei, 
                			iconSize, iconSize,
                			0, 0,icon,g,17);
                	GraphicsUtil.restoreCanvas(g);

                }
            }
            else if (type2 == 5)
            {
            	  // Styles 5 and the default use a clip half as wide as for style 6.
            	  drawIcon(g, clipx, clipy, iconSize/2, iconSize, iconOffsetY);
            }
            else if (type2 == 6)
            {
                drawIcon(g, clipx, clipy, iconSize, iconSize, iconOffsetY);
            }
            else
            {
                drawIcon(g, clipx, clipy, iconSize/2, iconSize, iconOffsetY);
            }
        }

        GraphicsUtil.setPaintColor(g, ColorTheme.menuLine, renderContext);
        // The separator runs along the bottom pixel row; the restore that follows pairs with the
        // clip set at the start of onDraw.
        GraphicsUtil.drawLineSegment(g, clipx, clipy + clipheight - 1,clipx + clipwidth, clipy + clipheight - 1, renderContext);
        GraphicsUtil.restoreCanvas(g);

    }
    

    /**
     * w and h set the clip size, and height is the vertical offset added to clipy for the anchor
     * point.
     */
    private void drawIcon(Object g, int clipx, int clipy, int w, int h, int height)
    {
        // Order of choice: a loaded icon, then nothing for style 6, then the open mark when
        // pressed or focus-highlighted, then the left or right mark image depending on alignment.
        if (icon != null&&icon.image!=null)
        {
            GraphicsUtil.clipCanvas(g, clipx, clipy, w, h);
            CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+height, 
                    w, h,
                    0, 0,icon,g,17);
            GraphicsUtil.restoreCanvas(g);
        }
        else if (type2 == 6) {
            // 样式6没有图标时不绘制标记
        } 
            else if (UiManager.focusVisible && this.selected  || isLayoutDirty())// 按下去画一个小点点
            {
            	CachedImage markIcon = Resources.getListItemIconOpenImage();            	
                GraphicsUtil.clipCanvas(g, clipx, clipy, w, h);
                CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+height, 
                        w, h,
                        0, 0,
                        markIcon,
                        g,17);
                GraphicsUtil.restoreCanvas(g);
            }
            else
            {
                GraphicsUtil.clipCanvas(g, clipx, clipy, w, h);
                if(this.ALIGN_LEFT.equals(alignment))
                {
                    CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+height, 
                            w, h,
                            0, 0, Resources.getListItemIconImage(),g,17);
                }
                else
                {
                    CachedImage.drawImageAligned(clipx+iconOffsetX, clipy+height, 
                            w, h,
                            0, 0, Resources.getListItemIconRightImage(),g,17);
                }
                GraphicsUtil.restoreCanvas(g);
            }

        

    }
    
    @Override
    public void setWidth(int width)
    {
        // An update is requested only when the value changes; the field is assigned either way.
        if (width != this.width)
            InputEventManager.requestUpdate();
        this.width = width;
    }

    public void updateSize(int style)
    {

        if (compact)
        {

            // Assigns the field directly, so no update request is raised for the compact size.
            this.width = Resources.getListItemBgDownMulImage().getHeight();
        }
        else
        {
            setWidth(Resources.getListItemBgImage().getHeight());
        }

    }

    @Override
    public void setHeight(int over)
    {
        // Only stores the value, with no update request as setWidth raises.
        this.height = over;

    }

    private void drawLeftItems(ArrayList<RenderState> xx, Object g, boolean selected1)
    {
        if (xx != null)
        {
            if (xx.size() > 0)
            {

                for (int i = 0; i < xx.size(); i++)
                {
                    RenderState rs = xx.get(i);
                    if (rs != null)
                    {

                        // The focus font colour is used when the row is selected and either focus
                        // highlighting is visible or the layout is dirty; otherwise each item's
                        // align value serves as its colour.
                        if (((UiManager.focusVisible && selected))     || this.isLayoutDirty()&&selected )
                        {
                            GraphicsUtil.setPaintColor(g, ColorTheme.listItemFocusFontColor, renderContext);
                        }
                        else
                        {
                            GraphicsUtil.setPaintColor(g,rs.align, renderContext);
                        }
                        GraphicsUtil.applyTextStyle(g, rs.getPaint(), renderContext);
                        String str=rs.getText();
                        // Item offsets are relative to the widget and get its screen position
                        // added; null entries are skipped.
                        int xpos=rs.offsetX+getScreenX();
                        int ypos=rs.offsetY;
                        GraphicsUtil.drawText(g,str,xpos, 
                                getScreenY()+ypos,
                                83, renderContext);
                        
                    }
                }

            }
        }
    }

    /**
     * Same per-item drawing as drawLeftItems.
     */
    private void drawItems(ArrayList<RenderState> xx, Object g, boolean selected1, int color)
    {
        if (xx != null)
        {
            if (xx.size() > 0)
            {

                for (int i = 0; i < xx.size(); i++)
                {
                    RenderState rs = xx.get(i);
                    if (rs != null)
                    {

                        if (((UiManager.focusVisible && selected)) || this.isLayoutDirty()&&selected )
                        {
                            GraphicsUtil.setPaintColor(g, ColorTheme.listItemFocusFontColor,renderContext);
                        }
                        else
                        {
                            GraphicsUtil.setPaintColor(g, rs.align, renderContext);
                        }
                        GraphicsUtil.applyTextStyle(g, rs.getPaint(), renderContext);
                        String str=rs.getText();
                        int xpos=rs.offsetX+getScreenX();
                        int ypos=rs.offsetY;
                        GraphicsUtil.drawText(g,str,xpos,getScreenY()+ypos, 
                                83, renderContext);
                        
                    }
                }

            }
        }
    }
    
    private void drawSplitItems(ArrayList<RenderState> xx, Object g, boolean selected1)
    {
        if (xx != null)
        {

            // One colour and one text style, built with createTextStyle(0, 0, 16), are set once
            // for the whole list.
            GraphicsUtil.setPaintColor(g,ColorTheme.fontColor,renderContext);
            GraphicsUtil.applyTextStyle(g,GraphicsUtil.createTextStyle(
                    0, 
                    0,
                    16),renderContext);

            for (int i = 0; i < xx.size(); i++)
            {
                RenderState rs = xx.get(i);
                // A leading space is added, then the text splits at its first "(": " Docs (12)"
                // gives " Docs " and "(12)"; with no "(" the second part is empty.
                String text = " " + rs.getText();
                int index = text.indexOf("(");
                if (index < 0)
                {
                    index = text.length();
                }
                String text1 = text.substring(0, index);
                String text2 = text.substring(index, text.length());
                if (text1 != null)
                {
                    GraphicsUtil.drawText(g, text1, rs.offsetX+getScreenX(), getScreenY()+rs.offsetY, 
                            83,renderContext);
                }
                GraphicsUtil.setPaintColor(g, ColorTheme.unusedColor7,renderContext);
                if (text2 != null)
                {
                    // The bracketed part starts right after the first part, offset by its measured
                    // width, and is drawn in unusedColor7.
                    GraphicsUtil.drawText(g, text2, 
                            rs.offsetX+getScreenX()
                            +GraphicsUtil.measureTextWidth(
                                    GraphicsUtil.createTextStyle(
                                            0, 
                                            0, 
                                            16), 
                                            text1,renderContext), 
                            rs.offsetY+getScreenY(),
                            83,
                            renderContext);
                }
            }

        }

    }

    public String joinDetail()
    {
        // Same joining as joinTitle, over the detail list.
        if (detailParts == null)
        {
            return "";
        }
        StringBuffer buff = new StringBuffer();

        for (int i = 0; i < detailParts.size(); i++)
        {
            Object currentObj = detailParts.get(i);
            if (currentObj instanceof String)
            {
                buff.append((String) currentObj);
            }
            else if (currentObj instanceof Frame)
            {
                buff.append(((Frame) currentObj).tag);
            }
        }

        return buff.toString();
    }

    /**
     * A null text leaves the detail untouched and returns -1. Otherwise the detail is replaced by
     * one small-style Frame.
     */
    public byte setDetail(String text)
    {
        byte res = -1;
        if (text != null){

            if (detailParts != null)
            {
                detailParts.clear();
            }
            else
            {
                detailParts = new java.util.ArrayList();
            }
            Frame tempLink = new Frame();
            tempLink.textStyle = GraphicsUtil.createTextStyle(0, 
                    0, 4);
            tempLink.tag = text;
            tempLink.fontColor = ColorTheme.unusedColor43;
            detailParts.add(tempLink);
            res = 1;
        }
        return res;
    }

    public void layout()
    {
        if (sizeMode == 2)
        {

            // Compact geometry, e.g. thumbSize 60 gives offWidth 30, so a style-2 row gets
            // leftWidth cellSize + 30 and an icon anchor at (15, 45) whether or not an icon is
            // set.
            int thumbSize = Resources.getListItemBgDownMulImage().getHeight();
            int offWidth = thumbSize / 2;
            this.setWidth(thumbSize);

            if (type2 == 2)
            {
                if (icon != null)
                {
                    leftWidth = cellSize + offWidth;
                    iconOffsetX = offWidth / 2;
                    iconOffsetY = offWidth / 2 + offWidth;
                }
                else
                {
                    leftWidth = cellSize + offWidth;
                    iconOffsetX = offWidth / 2;
                    iconOffsetY = offWidth + offWidth / 2;
                }

            }
            else if (type2 == 3)
            {
                if (ALIGN_LEFT.equals(alignment))
                {
                    leftWidth = thumbSize + cellSize;
                    iconOffsetX = offWidth;
                    iconOffsetY = offWidth;
                }
                else
                {
                    leftWidth = cellSize;
                    // Right alignment puts the anchor near the right end of the horizontal extent,
                    // 45 pixels in for thumbSize 60, and keeps only cellSize before the text.
                    iconOffsetX = getHeight()-( offWidth  / 2 + offWidth);
                    iconOffsetY = offWidth;
                }
            }
            else if (type2 == 4)
            {

                // Style 4 keeps half a thumb for the icon column.
                leftWidth = offWidth;
                iconOffsetX = offWidth / 2;
                iconOffsetY = offWidth;
            }
            else if (type2 == 6)
            {

                if (icon != null)
                {
                    leftWidth = thumbSize;
                    iconOffsetX = offWidth;
                    iconOffsetY = offWidth;
                }
                else
                {
                    // A style-6 row without an icon keeps no left column, so the text starts at
                    // the left edge.
                    leftWidth = 0;
                    iconOffsetX = 0;
                    iconOffsetY = 0;
                }
            }
            else
            {
                if (icon != null)
                {
                    if(this.ALIGN_LEFT.equals(alignment))
                    {
                        iconOffsetX = offWidth / 2;
                        iconOffsetY = thumbSize / 2;
                        leftWidth = cellSize + offWidth;
                    }
                    else 
                    {
                        leftWidth = cellSize;
                        iconOffsetX = getHeight() -  offWidth / 2;
                        iconOffsetY = thumbSize / 2;
                    }
                }
                else
                {
                    if(this.ALIGN_LEFT.equals(alignment))
                    {
                        iconOffsetX = offWidth / 2;
                        iconOffsetY = thumbSize / 2;
                        leftWidth = cellSize + offWidth;
                    }
                    else
                    {
                        leftWidth = cellSize;
                        iconOffsetX = getHeight() -  offWidth / 2;
                        iconOffsetY = thumbSize / 2;
                    }
                }
            }
        }
        else
        {

            // Normal geometry, e.g. thumbSize 40 gives offWidth 20.
            int thumbSize = Resources.getListItemBgImage().getHeight();
            int offWidth = thumbSize / 2; // 小图的一半

            this.setWidth(thumbSize);
            if (type2 == 2)
            {
                if (icon != null)
                {
                    if(this.ALIGN_LEFT.equals(alignment))
                    {
                        // Left-aligned style 2 with an icon keeps two thumb cells plus cellSize,
                        // 80 + cellSize for thumbSize 40, and centres the icon in the second cell
                        // at (60, 20).
                        leftWidth = thumbSize + cellSize + thumbSize;
                        iconOffsetX = thumbSize + offWidth;
                        iconOffsetY = offWidth;
                    }
                    else
                    {
                        leftWidth = thumbSize+cellSize;
                        iconOffsetX = getHeight()-offWidth;
                        iconOffsetY = thumbSize / 2;
                    }
                }
                else
                {
                	 if(this.ALIGN_LEFT.equals(alignment))
                     {
	                    leftWidth = thumbSize + cellSize;
	                    iconOffsetX = offWidth;
	                    iconOffsetY = 0;
                     }
                	 else
                	 {
	                	 leftWidth = thumbSize + cellSize;
		                    iconOffsetX = offWidth;
		                    iconOffsetY = 0;
                	 }
                }

            }
            else if (type2 == 5)
            {
                // Style 5 reads the same background image again and uses the same geometry as the
                // default branch.
                int thumbSize1 = Resources.getListItemBgImage().getHeight();
                int offWidth1 = thumbSize1 / 2;
                this.setWidth(thumbSize1);

                if (ALIGN_LEFT.equals(alignment))
                {
                    leftWidth = cellSize + thumbSize1  ;

                    iconOffsetX = thumbSize1/2;
                    iconOffsetY = iconOffsetX;
                }
                else
                {
                    leftWidth = cellSize;
                    iconOffsetX =getHeight()- offWidth1 / 2;
                    iconOffsetY = thumbSize1 / 2;
                }
            }
            else
            {
                

                if (ALIGN_LEFT.equals(alignment))
                {
                    leftWidth = cellSize + thumbSize ;

                    iconOffsetX = thumbSize/2;
                    iconOffsetY = iconOffsetX;
                }
                else
                {
                    leftWidth = cellSize;
                    iconOffsetX =getHeight()- offWidth;
                    iconOffsetY = thumbSize / 2;
                }
            }

        }

        // Text gets the horizontal extent minus the left column, e.g. 240 - 60 = 180.
        textWidth = getHeight() - leftWidth ;

    }

	@Override
	public void onTouchDown(int x, int y) {
		super.onTouchDown(x, y);
		// The expand zone is the row's vertical size divided by sizeMode: 40 in normal mode, 30
		// for a compact row of 60; a sizeMode of 0 throws ArithmeticException.
		int ZONE1_WIDTH = getWidth() / sizeMode;	

		if (x < ZONE1_WIDTH && type2 == 2) {
			pressed2 = true;
		} 
	}

	@Override
	public void onTouchUp(int x, int y) {
		
		super.onTouchUp( x, y) ;  

		int ZONE1_WIDTH = getWidth() / sizeMode;

		// 在展开区域内按下并抬起时切换展开状态
		if (x < ZONE1_WIDTH && type2 == 2 && pressed2) {
			expanded2 = !expanded2;
			pressed2 = false;
		}
	
		// After any release the layout-dirty flag, the press flag and the pending event are
		// cleared, whether or not the row toggled.
		this.setLayoutDirty(false);
		pressed2 = false;
		setPendingEvent(false);
		
	}

    @Override
    public Object getValue()
    {
        // Reports the joined title.
        return joinTitle();
    }

    @Override
    public void updateHeight(int height1)
    {
        // The content starts at leftWidth and gets what is left of the new extent after leftWidth
        // and cellSize; this runs before the height is stored.
        ComponentBuilder.layoutElement(leftWidth,
                height1-leftWidth-this.cellSize,false, this, renderContext);
        super.updateHeight(height1);
        this.height =height1;
        // A ListContainer parent restacks its items so sibling rows follow the new size.
        if(parent2!=null&&parent2 instanceof ListContainer)
            ((ListContainer)this.parent2).restackItems(); 
    }
    

    /**
     * 按百分比、像素或整数设置滑动条高度。
     * 
     * @param s
     * @return 改变时返回1，否则返回-1
     */
    public int setBarSize(String s)
    {
        int newSize = 0;

        byte res = -1;
        // A percentage is taken of the horizontal extent, e.g. "50%" of 200 gives 100, and the raw
        // string is kept.
        if (s.endsWith("%"))
        {
            newSize = (int) (ComponentBuilder.parseNumber(s.substring(0,
                    s.lastIndexOf("%")), -1)
                    * getHeight() / 100.0F);
            this.sizeValue = s;
        }
        else if (StringUtil.endsWith(s, "px"))
        {
            // A "px" value is parsed with Integer.parseInt, so a non-numeric prefix throws
            // NumberFormatException.
            newSize = Integer.parseInt(s.substring(0, s.length() - 2));
            this.sizeValue = Integer.toString(newSize);
        }
        else
        {
            newSize = StringUtil.parseIntOr(s, 0);
            this.sizeValue = Integer.toString(newSize);
        }
        // Only a changed, non-negative size is applied; it is capped at a third of the height and
        // 0 becomes 1, so "50" with height 90 stores 30 and returns 1.
        if (this.barSize != newSize)
        {
            if (newSize >= 0)
            {
                barSize = newSize;
                if (barSize > this.height / 3)
                {
                    barSize = height / 3;
                }
                if (barSize == 0)
                    barSize = 1;
                res = 1;
            }
        }

        return res;
    }

    @Override
    public void onLayoutChanged()
    {

        // Reapplies the row size for the current mode.
        this.updateSize(sizeMode);
    }

    /**
     * @return sizeValue
     */
    public String getSizeValue()
    {
        // Falls back to barSize only while sizeValue still holds its initial "", that is, before
        // any setBarSize call.
        return sizeValue != "" ? sizeValue : "" + barSize;
    }

    /**
     * @see com.calvolia.widget.BaseWidget#onLongPress(int, int, int)
     */
    @Override
    public void onLongPress(int absoluteX, int absoluteY, int s)
    {
        // compare runs only when at least one of textC and textD is set.
        if (textC != null || textD != null)
        {
            compare(textC, textD);
        }
    }
}
