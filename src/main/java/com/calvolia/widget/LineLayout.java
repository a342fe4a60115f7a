/*
 * Turns markup nodes into widgets and lays widgets out in rows. addTag and addWidget pick a
 * ComponentBuilder factory by tag name and pass the result to attach. attach puts it under a given
 * root, or under the shared container when the root is null. addStyledText builds a styled
 * Container and runs both dispatchers again on its child elements. Separately, addItem collects
 * widgets into the current row in items and wraps when the row would exceed width; flushLine then
 * positions that row, adds each widget to the container and moves contentHeight down for the next
 * row.
 */
package com.calvolia.widget;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.Disposable;
import com.calvolia.settings.AppSettings;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An instance holds the state of one row-building pass: the pending row, its size so far and the
 * vertical cursor. setContainer must be called before any attach with a null root, any grid or
 * login tag, and any flush.
 */
public class LineLayout implements Disposable, Cloneable {

    /**
     * Window passed to the factories and to applyAttributes; addLogin and createGrid only act when
     * it is a Page.
     */
    public BaseWindow parent;
    /**
     * Radio buttons are grouped here by name in createInput. When the map is null, radios are
     * still created but not grouped. The same map is passed on to marquee, iframe and block
     * children.
     */
    protected Hashtable<String, ToggleGroup> radioGroups = null;
    /**
     * Target of attach when root is null, and the widget that flushLine adds each positioned item
     * to.
     */
    PagedScrollContainer container = null;


    public byte mode = -1;

    /**
     * Used by alignItems: 0 keeps items bottom-aligned in the row, 1 centres them vertically, 2
     * moves their tops to the row top.
     */
    public byte verticalAlign = 1;

    /**
     * Row width that wrapping, field sizing and the align offsets in flushLine are all computed
     * against.
     */
    public int width = Config.DEFAULT_WIDTH;

    /**
     * Horizontal origin of every row, set by computeContentX.
     */
    private int contentX = 0;

    /**
     * Top of the next row; flushLine, newLine and computeContentHeight move it.
     */
    private int contentHeight = 0;

    /**
     * Gap added after each item that is neither a StringItem nor a Paragraph, both in lineWidth
     * and in flushLine's cursor.
     */
    private int spacing = 0;
    /**
     * Gap added after each StringItem instead of spacing.
     */
    private int lineSpacing = 0;
    /**
     * Added below every flushed row; LoginPanel items are also placed this far above
     * contentHeight.
     */
    private int bottomPadding = 0;

    /**
     * Largest getOuterWidth among the items of the pending row; reset to 0 on each flush.
     */
    public int lineHeight = 0;

    /**
     * Items of the row not yet flushed; flushLine empties it after placing them.
     */
    public ArrayList<BaseWidget> items = new ArrayList<BaseWidget>();

    /**
     * Running horizontal extent of the pending row, including the gap after its last item.
     */
    public int lineWidth = 0;

    /**
     * Widest flushed row so far, less one spacing for the trailing gap.
     */
    public int maxLineWidth = 0;

    /**
     * Horizontal row alignment: 0 left, 1 right, 2 centred; flushLine may reset it from the
     * container type.
     */
    public int align = 0;

    public String textAlign = "left";

    public LineLayout( int width) {
        this.width = width;
    }


    public void setRadioGroups(Hashtable<String, ToggleGroup> radioGroup) {
        this.radioGroups = radioGroup;
    }

    /**
     * 把Tag变为相应的EditorElement
     */
    public void addTag(Object tag, int color, Object font, BaseWindow renderContext, StyledElement root, Object element) {
        // The name is lower-cased, so "IMG" and "img" behave the same; a tag matching no branch
        // attaches nothing.
        String tagName = XmlHelper.getName(tag).toLowerCase();
        if (tagName.equals("select")) {
            SelectBox box = ComponentBuilder.createComboBox(tag, width, parent,root);
            attach(box, root);
        } else if (tagName.equals("textarea")) {
            TextInputField field = ComponentBuilder.createTextArea(tag, width, renderContext,root);
            attach(field, root);
        } else if (tagName.equals("img")) {
            ValueField image = ComponentBuilder.createImage(tag, width, renderContext,root);
            attach(image, root);
        } else if (tagName.equals("input")) {
            /**
             * 如果父元素为null 则赋值为 container 对象
             */
            StyledElement parentEle = root == null ? container : root;
            // createInput returns null for an input type it does not handle, and then nothing is
            // attached.
            StyledElement elem = createInput(tag, color, font, element,parentEle);
            if (elem != null) {
                attach(elem,parentEle);
            }
        } else if (tagName.equals("a")) {
            String link = XmlHelper.getAttrOr(tag, "href", "");
            String target = XmlHelper.getAttrOr(tag, "target", "_self");
            String text = XmlHelper.getText(tag);

            // A color of -1 means "not given" and selects the theme's link color.
            Frame component = ComponentBuilder.createButton(text, font, color == -1 ? ColorTheme.aNormalFontColor : color, link,
                    UiManager.normalizeTarget(target), root);
            component.setTitle(XmlHelper.getAttrOr(tag, "cache", ""));
            // Prefetch is on only when the attribute is exactly "true"; a missing attribute turns
            // it off.
            component.setPrefetch("true".equals(XmlHelper.getAttr(tag, "prefetch")));
            ComponentBuilder.bindEvents(component, tag);
            component.kind = 1;
            component.tagName = "a";
            component.applyAttributes(tag, parent);
            attach(component, root);
        } else if (tagName.equals("time")) {
            String tagId = XmlHelper.getAttrOr(tag, "id", "");
            String content = XmlHelper.getAttrOr(tag, "style", null);
            String text = XmlHelper.getText(tag);
            // As with links, -1 falls back to the theme's plain font color.
            int col = color == -1 ? ColorTheme.fontColor : color;
            text = StringUtil.applyStyle(text, content);
            Object f = font;
            if (font == null) {
                // With no inherited font, a default text style with size code 4 is used so the
                // height below can still be computed.
                f = GraphicsUtil.setFontSizeCode(GraphicsUtil.createTextStyle(0, 0, 8), 4);
            }
            Frame time = ComponentBuilder.createButton(text,f, col, null, "_self", root);
            time.id = tagId;
            time.kind = 3;
            time.tagName = "time";
            time.applyAttributes(tag, parent);
            // The time button is wrapped in a clipped Paragraph one font size plus four font units
            // tall, and the Paragraph is what gets attached.
            Paragraph pgh = new Paragraph(10, 10);
            pgh.heightValue = GraphicsUtil.getFontSize(f) + Config.FONT_UNIT * 4;
            pgh.clipContent = true;
            pgh.appendElement(time);
            attach(pgh, root);
        } else if (tagName.equals("hr")) {
            NumberField lbox = ComponentBuilder.createHorizontalRule(tag, color, width, parent, root);
            lbox.setName(XmlHelper.getAttr(tag, "name"));
            attach(lbox, root);
            lbox.parent = root;

        } else if (tagName.equals("br")) {
            Spacing cplx = new Spacing();
            cplx.applyAttributes(tag, parent);
            cplx.tagName = "br";
            attach(cplx, root);
        } else if (tagName.equals("font") || tagName.equals("i") || tagName.equals("u") ||
                tagName.equals("strong") || tagName.equals("d")) {
            // The context is null here, so the size key comes only from a font tag's size
            // attribute.
            addStyledText(tag, color, font, null, root, element,renderContext);
        }
    }


    /**
     * If root is null, ele joins the shared container, which must already be set. A Container root
     * gets it as a child, and a PagedScrollContainer root gets it as a listener. For any other
     * root type ele is not added, but its parent is still set.
     */
    protected void attach(StyledElement ele, StyledElement root) {
        if (root == null) {
            container.addListener(ele);
            ele.parent = container;
        } else {
            if (root instanceof Container) {
                ((Container) root).addChild(ele);
            }
            else if(root instanceof PagedScrollContainer){
               ((PagedScrollContainer)root).addListener(ele);
            }
            ele.parent = root;
        }
    }

    /**
     * 文本行 往值板 末尾添加 控件
     */
    public void addWidget(Object node, BaseWindow renderContext,StyledElement root) {
        // addWidget's tag names do not overlap addTag's, so addStyledText can call both on the
        // same child and at most one of them acts.
        String tagName = XmlHelper.getName(node).toLowerCase();
        BaseWidget comp = null;
        // The fileset factory result has setName applied before the shared attach at the end.
        if (tagName.equals("fileset")) {
            comp = ComponentBuilder.createFilePicker(node, width, parent,root);
            comp.setName(XmlHelper.getAttr(node, "name"));
        } else if (tagName.equals("combotree")) {
            comp = ComponentBuilder.createTableColumn(node, width, parent,root);
        } else if (tagName.equals("date_time")) {
            // date_time attaches its picker here and leaves comp null, so the final attach does
            // not run a second time.
            DateTimeField dcc = ComponentBuilder.createDatePicker(node, width, parent,root);
            if (dcc != null) {
                attach(dcc,root);
            }
        } else if (tagName.equals("login")) {
            // login also leaves comp null; addLogin adds its own view.
            addLogin(root,node);
        } else if (tagName.equals("grid")) {
            comp = createGrid(node, tagName, XmlHelper.getAttrOr(node, "value", ""),root);
        } else if (tagName.equals("seekbar")) {
            comp = ComponentBuilder.createSeekBar(node, width, parent,root);
        }

        if (comp != null) {
            attach(comp,root);
        }
    }

    /**
     * 创建 grid 控件
     */
    private GridPanel createGrid(Object node, String tagName, String value,StyledElement root) {
        // Grids are built only inside a Page; elsewhere null is returned and nothing is attached.
        // The container's width and render context are read, so the container must be set.
        if (parent instanceof Page) {
            return ComponentBuilder.createPanel(node, tagName, value, width, container.width, container.renderContext, parent, root);
        }
        return null;
    }

    /**
     * Creates the Page's login view on the first login tag only. Its parent is set to root, but it
     * is always added to the shared container.
     */
    private void addLogin(StyledElement root,Object node) {
        if (this.parent != null) {
            if (this.parent instanceof Page) {
                Page p = (Page) this.parent;
                // Only one login view is created per Page; later login tags are ignored.
                if (p.listener4 == null) {
                    p.listener4 = ComponentBuilder.createSpacer(width);
                    p.listener4.parent = root;
                    p.listener4.applyAttributes(node,p);
                    UiManager.getInstance().commandProcessor.processCmd(null,
                            (byte) 18,
                            p.listener4);
                    container.addListener( p.listener4);
                }
            }
        }
    }

    /**
     * 当标签为 font、i、u、strong、d 时调用此方法
     */
    public void addStyledText(Object tag, int fontColor, Object font, String context, StyledElement root, Object element, BaseWindow renderContext) {
        // Unlike addTag, the name is compared without lower-casing, so only lowercase "font" takes
        // the font branch.
        String tagName = XmlHelper.getName(tag);

        // Start from the default style's flags and size code; an inherited font replaces both
        // below.
        int fontFlags = GraphicsUtil.getFontStyleFlags(GraphicsUtil.createTextStyle(0, 0, GraphicsUtil.defaultFlags));
        int fontSizeCode = GraphicsUtil.getFontSizeCode(GraphicsUtil.createTextStyle(0, 0, GraphicsUtil.defaultFlags));

        if (font != null) { //内嵌了字体
            fontFlags = GraphicsUtil.getFontStyleFlags(font);
            fontSizeCode = GraphicsUtil.getFontSizeCode(font);
        }

        // The Container takes the size key, color and typeface of the enclosing text so nested
        // tags inherit them.
        Container component = new Container();
        if (font != null) { //内嵌了字体
            component.nativeHandle = font;
        }
        component.sizeKey = context;
        component.parent = root;

        //传递父节点的style属性
        component.typeface = (root == null ? container : root).typeface;

        if (tagName.equals("font")) {
            String fontsize = XmlHelper.getAttrOr(tag, "size", context);
            component.sizeKey = fontsize;
            String colorValue = XmlHelper.getAttr(tag, "color");
            component.styleName = colorValue;
            // A color attribute overrides the inherited color; otherwise the passed color is kept.
            fontColor = colorValue != null ? StringUtil.parseColor(colorValue) : fontColor;
            // A size attribute, or the inherited context, sets the size code; with neither, the
            // inherited code stays.
            fontSizeCode = fontsize != null ? Config.parseFontSize(fontsize) : fontSizeCode;
        } else {
            // Style flags are OR-ed onto the inherited ones, so an i inside a strong gets both.
            fontFlags |= Config.parseFontStyle(tagName);
        }

        // The style is always rebuilt from the flags and size code, replacing any inherited handle
        // set above.
        font = GraphicsUtil.createTextStyle(0, fontFlags, fontSizeCode);
        component.fontColor = fontColor;
        component.nativeHandle = font;
        component.applyAttributes(tag, parent);
        attach(component,root);

        // Each child becomes part of the new Container: span and div become blocks, marquee and
        // iframe become their widgets, other elements go through the two dispatchers, and text
        // becomes text lines.
        int size = XmlHelper.getChildCount(tag);
        for (int i = 0; i < size; i++) {
            Object tem = XmlHelper.getChildAt(tag, i);
            int type = XmlHelper.getChildType(tag, i);
            if (XmlHelper.isElement(tem)) {
                if (!(XmlHelper.getName(tem).equals("span")) && !(XmlHelper.getName(tem).equals("div"))) {
                    if (XmlHelper.getName(tem).equals("marquee")) {
                        String alignValue = XmlHelper.getAttrOr(tem, "dock", "none");
                        byte alig = ComponentBuilder.parseAlignValue(alignValue);
                        // Dock value 4 is treated as 5. Only value 5 builds the child with this
                        // layout's width; every other value uses the window's screenWidth.
                        if (alig == 4) {
                            alig = 5;
                        }
                        MarqueeWidget element2 = alig == 5 ? ComponentBuilder.createMarquee(tem, width, 20, alig, radioGroups, parent, component) : ComponentBuilder.createMarquee(tem, parent.screenWidth, 20, alig, radioGroups, parent, component);
                        // Marquee, iframe and block children are added to the Container's list
                        // directly, not through attach.
                        component.children.add(element2);
                    } else if (XmlHelper.getName(tem).equals("iframe")) {
                        String alignValue = XmlHelper.getAttrOr(tem, "dock", "none");
                        byte alig = ComponentBuilder.parseAlignValue(alignValue);
                        if (alig == 4) {
                            alig = 5;
                        }
                        BasicBox frame = alig == 5 ? ComponentBuilder.createScroller(tem, width, 20, alig, radioGroups, parent, component) : ComponentBuilder.createScroller(tem, parent.screenWidth, 20, alig, radioGroups, parent, component);
                        component.children.add(frame);
                    } else {
                        // The Container is passed as root and its own color and style handle are
                        // passed down, so nested tags inherit them.
                        addTag(tem, component.fontColor, component.nativeHandle, parent, component, element);
                        addWidget(tem, parent, component);
                    }
                } else {
                    String alignValue = XmlHelper.getAttrOr(tem, "dock", "none");
                    byte align = ComponentBuilder.parseAlignValue(alignValue);
                    if (align == 4) {
                        align = 5;
                    }
                    Paragraph element2 = align == 5 ? ComponentBuilder.createBlock(tem, width, 20, align, radioGroups, parent, component) : ComponentBuilder.createBlock(tem, parent.screenWidth, 20, align, radioGroups, parent, component);
                    component.children.add(element2);
                }
            } else if (XmlHelper.isString(tem)) {
                String value = XmlHelper.asString(tem);
                // Text of child type 5 keeps its whitespace and is passed on with the last flag
                // true; all other text is trimmed.
                if (type != 5) {
                    value = value.trim();
                }
                // Whitespace-only text adds nothing, even for type 5.
                if (!value.trim().equals("")) {
                    ComponentBuilder.addTextLines(component.children, value, component.nativeHandle, component.fontColor, component.sizeKey, component.typeface, component.lang, null, "_self", type == 5);
                }
            }
        }
    }
    /**
     * The parameter parent shadows the field, so this.parent is the window and parent is the
     * element that will hold the input.
     */
    private StyledElement createInput(Object tag, int color, Object font, Object element,StyledElement parent) {
        StyledElement comp = null;
        String type = XmlHelper.getAttrOr(tag, "type", "").toLowerCase();
        if (type.equals("text") || type.equals("password")) {
            comp = ComponentBuilder.createTextField(tag, type, width, this.parent,parent);
        } else if (type.equals("radio")) {
            ToggleField cbox = ComponentBuilder.createCheckBox2(tag, color, font, this.parent,parent);
            comp = cbox;
            comp.tagName = "radio";
            // Radios with no name get the same placeholder name, so they all end up in one shared
            // group.
            if (cbox.name == null || cbox.name.equals("")) {
                cbox.name = "UNNAMED";
            }
            // The first radio with a name creates its group; later ones with that name join it.
            if (radioGroups != null) {
                if (radioGroups.containsKey(cbox.name)) {
                    ToggleGroup gp = radioGroups.get(cbox.name);
                    gp.addItem(cbox);
                } else {
                    ToggleGroup gp = new ToggleGroup();
                    radioGroups.put(cbox.name, gp);
                    gp.addItem(cbox);
                }
            }
            comp.kind = 2;
        } else if (type.equals("checkbox")) {
            ToggleField cbox = ComponentBuilder.createCheckBox(tag, color, font, this.parent, parent);
            comp = cbox;
            comp.kind = 2;
            comp.tagName = "checkbox";
        } else if (type.equals("button") || type.equals("image") || type.equals("submit") || type.equals("reset")) {
            // Buttons are created with the shared container as their parent, not with the parent
            // argument.
            TextItem butt = ComponentBuilder.createInputElement(tag, color, font, this.parent, container);
            comp = butt;
            if (comp != null) {
                // A button whose getHeight reaches the row width is clamped to it. Its label is
                // cut to the first line that fits. For width 200 and getHeight 260, the height
                // becomes 200, and the text fits in 200 minus both margins.
                if (butt.getHeight() >= width) {
                    butt.setHeight(width);
                    String content = TextWrapper.create().firstLine(butt.getText(), width - butt.marginLeft - butt.marginRight, butt.textModel.getPaint(), element);
                    butt.displayText = content;
                }
            }
        } else if (type.equals("hidden")) {
            comp = ComponentBuilder.createHiddenField(tag, this.parent,parent);
        }
        return comp;
    }

    public PagedScrollContainer getContainer() {
        return container;
    }

    public void setContainer(PagedScrollContainer container2) {
        this.container = container2;
    }

    public int getContentX() {
        return contentX;
    }

    /**
     * Inset of the container's content from its outer edge; for getOuterLeft 12 and getLeft 4 this
     * gives 8.
     */
    public void computeContentX() {
        if (container != null) {
            this.contentX = container.getOuterLeft() - container.getLeft();
        } else {
            this.contentX = 0;
        }
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Vertical counterpart of computeContentX; the row cursor then starts below the container's
     * top inset.
     */
    public void computeContentHeight() {
        if (container != null) {
            this.contentHeight = container.getOuterTop() - container.getTop();
        } else {
            this.contentHeight = 0;
        }
    }

    /**
     * items 中保存当前一行的元素，此方法完成这一行元素的布局，然后调用 attachChild() 方法
     */
    protected synchronized void flushLine() {
        // A call with an empty row does nothing and leaves every counter as it is.
        if (items.size() != 0) {
            // Marquee containers always lay out left-aligned. A Paragraph keeps the align already
            // set when isNeedsRefresh() is true, and the resulting align is copied into its
            // alignment field.
            if (this.getContainer() instanceof MarqueeWidget) {

                this.align = 0;
            } else if (this.getContainer() instanceof XmlDocument) {

                initAlign();
            } else if (this.getContainer() instanceof Paragraph) {

                if (!((Paragraph) this.getContainer()).isNeedsRefresh()) {
                    initAlign();
                }
                if (this.getContainer() instanceof Paragraph) {
                    ((Paragraph) this.getContainer()).alignment = this.align;
                }
            }

            // Kept so alignItems receives how far this row moved contentHeight.
            int prevHeight = this.contentHeight;
            int deltaX = 0;
            // In right-to-left mode startx is the right edge for the next item, and each item is
            // placed at startx minus its getOuterHeight.
            if (StringUtil.areEqual((Object) "rtl", (Object) AppSettings.direction)) {
                int startx = this.contentX;
                if (this.align == 2) {
                    // For width 200 and lineWidth 100, a centred RTL row starts its right edge at
                    // contentX + 150.
                    startx = this.contentX + width + (this.lineWidth - width) / 2;
                } else if (this.align == 1) {
                    startx = this.contentX + width;
                } else {
                    startx = this.contentX + this.lineWidth;
                }
                for (int i = 0; i < items.size(); i++) {
                    BaseWidget item = items.get(i);
                    if (container.clipContent) {
                        if (this.contentHeight + lineHeight > container.getWidth()) {

                        }
                    }
                    if (item instanceof LoginPanel) {
                        // LoginPanel items are centred within the row width and sit bottomPadding
                        // above the row top.
                        item.setInnerLeft((width - item.getOuterHeight()) / 2 + startx - item.getOuterHeight());
                        item.setInnerTop(contentHeight - bottomPadding);
                    } else {
                        item.setInnerLeft(startx - item.getOuterHeight());
                        // Other items are bottom-aligned: their top is the row top plus lineHeight
                        // minus their own getOuterWidth.
                        item.setInnerTop(contentHeight + lineHeight - item.getOuterWidth());
                    }

                    if (item instanceof StringItem) {
                        startx = startx + lineSpacing - item.getOuterHeight();
                    } else if (item instanceof Paragraph) {
                        // A Paragraph with hasLeft is pinned to its scrollX by shiftLeft and does
                        // not move the cursor.
                        if (!shiftLeft(item)) {
                            startx -= item.getOuterHeight();
                        }
                    } else {
                        startx = startx - item.getOuterHeight() + spacing;
                    }

                    // An edit field is refreshed after its owner moves so it follows the new
                    // position.
                    if (item instanceof TextInputField) {
                        ((TextInputField) item).editField.refresh();
                    }

                    // deltaX tracks the tallest item, but a Paragraph pinned by shiftRight resets
                    // it to 0. Only items after the last pinned one count toward the row's
                    // advance.
                    if (!shiftRight(item)) {
                        deltaX = Math.max(deltaX, item.getOuterWidth());
                    } else {
                        deltaX = 0;
                    }

                    // Items are added to the container, or replace their earlier entry, only after
                    // their position is set.
                    container.addOrReplaceChild(item);


                }
            } else {
                {
                    int startx = this.contentX;
                    if (this.align == 2) {
                        // lineWidth includes the gap after the last item, so one spacing is
                        // removed before centring. For width 200, lineWidth 110 and spacing 10,
                        // startx is contentX + 50.
                        startx = this.contentX + (width - (lineWidth - spacing)) / 2;
                    } else if (this.align == 1) {
                        // Right alignment puts the row's end, including its trailing gap, at the
                        // right edge.
                        startx = this.contentX + width - lineWidth;
                    } else {
                        startx = this.contentX;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        BaseWidget item = items.get(i);
                        if (container.clipContent) {
                            if (this.contentHeight + lineHeight > container.getWidth()) {

                            }
                        }
                        if (item instanceof LoginPanel) {
                            item.setInnerLeft((width - item.getOuterHeight()) / 2 + startx);
                            item.setInnerTop(contentHeight - bottomPadding);
                        } else {
                            item.setInnerLeft(startx);
                            item.setInnerTop(contentHeight + lineHeight - item.getOuterWidth());
                        }

                        if (item instanceof StringItem) {
                            startx = startx + item.getOuterHeight() + lineSpacing;
                        } else if (item instanceof Paragraph) {
                            if (!shiftLeft(item)) {
                                startx += item.getOuterHeight();
                            }
                        } else {
                            startx = startx + item.getOuterHeight() + spacing;
                        }

                        if (item instanceof TextInputField) {
                            ((TextInputField) item).editField.refresh();
                        }

                        if (!shiftRight(item)) {
                            deltaX = Math.max(deltaX, item.getOuterWidth());
                        } else {
                            deltaX = 0;
                        }


                        container.addOrReplaceChild(item);


                    }
                }
            }
            // The row advance is deltaX plus bottomPadding; lineHeight only sets positions within
            // the row.
            this.contentHeight = this.contentHeight + deltaX+bottomPadding;
            // This runs before items.clear() because alignItems walks the same list and still
            // needs lineHeight.
            alignItems(this.contentHeight - prevHeight);
            items.clear();
            // The trailing gap is dropped when recording the widest row.
            this.maxLineWidth = Math.max(this.maxLineWidth, lineWidth - spacing);
            this.lineWidth = 0;
            this.lineHeight = 0;
        }
    }

    /**
     * Pins a Paragraph with hasLeft to its own scrollX; returns true so callers skip advancing the
     * cursor.
     */
    private boolean shiftLeft(BaseWidget item) {
        boolean ret = false;
        if (item instanceof Paragraph) {
            Paragraph p = (Paragraph) item;
            if (p.hasLeft) {
                p.setInnerLeft(p.scrollX);
                ret = true;

            }
        }
        return ret;
    }

    /**
     * Pins a Paragraph with hasTop to its own scrollY; returns true so flushLine leaves it out of
     * the row height.
     */
    private boolean shiftRight(BaseWidget item) {
        boolean ret = false;
        if (item instanceof Paragraph) {
            Paragraph p = (Paragraph) item;
            if (p.hasTop) {
                p.setInnerTop(p.scrollY);
                ret = true;

            }
        }
        return ret;
    }

    /**
     * Picks the start side: right for right-to-left direction, left otherwise.
     */
    protected void initAlign() {
        if ("rtl".equals(AppSettings.direction)) {
            this.align = 1;
        } else {
            this.align = 0;
        }
    }

    /**
     * Items arrive bottom-aligned. With lineHeight 30 and an item 10 tall, mode 1 adds -10 to
     * centre it and mode 2 adds -20 to reach the row top. shiftRight is applied again afterwards,
     * so pinned Paragraphs keep their scrollY.
     */
    private void alignItems(int incX) {
        for (int i = 0; i < items.size(); i++) {
            BaseWidget item = items.get(i);
            if (verticalAlign == 1) {
                item.setInnerTop(item.getInnerTop() + (item.getOuterWidth() - lineHeight) / 2);
            } else if (verticalAlign == 2) {
                item.setInnerTop(item.getInnerTop() + item.getOuterWidth() - lineHeight);
            } else if (verticalAlign == 0) {

            }

            shiftRight(item);
            item.applyAlignment();
        }
    }

    /**
     * An empty row still moves contentHeight down by one default blank line. A row whose items all
     * have zero height gets the same blank height before it is flushed. The return value is always
     * 0.
     */
    protected int newLine() {
        if (items.size() == 0) {
            this.contentHeight = this.contentHeight + Spacing.defaultHeight + Spacing.defaultWidth + Config.LINE_GAP;
        } else {
            if (this.lineHeight == 0) {
                this.contentHeight = this.contentHeight + Spacing.defaultHeight + Spacing.defaultWidth + Config.LINE_GAP;
            }
            flushLine();
        }
        this.lineWidth = 0;
        return lineWidth;
    }

    /**
     * Unlike newLine, an empty row adds no height; a non-empty row is flushed. The return value is
     * always 0.
     */
    protected int addBreak(NumberField item) {
        if (items.size() == 0) {

            this.contentHeight += 0;
        } else {
            flushLine();
        }
        this.lineWidth = 0;
        return lineWidth;
    }


    /**
     * Sizes form fields and Paragraphs, wraps the row when the item would not fit, then appends
     * the item. The result is the space left in the row, which can be negative for an oversized
     * item.
     */
    protected int addItem(BaseWidget item) {
        if (item instanceof InputField || item instanceof SelectBox || item instanceof TreeComboBox || item instanceof Paragraph) {
            int remained = 0;
            // Percent widths are taken from the row width, e.g. 50% of 240 gives 120. Without a
            // percent value, the fixed widthValue is used.
            if (item.widthIsPercent) {
                if (item.widthPercentValue != -1.0f) {
                    item.updateHeight((int) (width * item.widthPercentValue / (float) 100));
                } else {
                    item.updateHeight(item.widthValue);
                }
            } else {
                // Fields that are not Paragraphs fill the rest of the row. If less than half the
                // width is left, they take the full width and the current row is flushed first.
                // For width 240 and lineWidth 150, 90 is left, so the field becomes 240 wide on a
                // fresh row.
                remained = width - lineWidth;

                if (!item.widthIsPercent) {
                    if (!(item instanceof Paragraph)) {
                        if (remained < (width >> 1)) {
                            item.updateHeight(width);
                            flushLine();
                        } else {
                            item.updateHeight(remained);
                        }
                    }
                } else {
                    if (item.widthPercentValue > 0.0f) {
                        item.updateHeight((int) (width * item.widthPercentValue / (float) 100));
                    }
                }
            }
        }

        if (container instanceof Paragraph) {
            // The row wraps only if it already holds more than a gap, so an oversized item on an
            // empty row stays there. Inside a Paragraph, wrapping happens only when that Paragraph
            // is not marked wrapped.
            if (((Paragraph) container).wrapped == false && lineWidth + item.getOuterHeight() > width && lineWidth > spacing) {
                flushLine();
            }
        } else {
            if (lineWidth + item.getOuterHeight() > width && lineWidth > spacing) {

                flushLine();
            }
        }
        // The same gap rules as flushLine are used, so lineWidth matches the extent flushLine lays
        // out.
        if (item instanceof StringItem) {
            lineWidth = lineWidth + item.getOuterHeight() + lineSpacing;
        } else if (item instanceof Paragraph) {
            lineWidth += item.getOuterHeight();
        } else
            lineWidth = lineWidth + item.getOuterHeight() + spacing;
        items.add(item);
        lineHeight = Math.max(lineHeight, item.getOuterWidth());

        // A horizontal rule ends its row at once, so the next item starts on a new line.
        if (item instanceof NumberField) {
            newLine();
        }
        return width - lineWidth;
    }


    @Override
    public void dispose() {
        container = null;
        items = null;
        parent = null;
    }


    @Override
    public Object clone() {
        LineLayout o1 = null;
        try {
            o1 = (LineLayout) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o1;
    }
}
