/*
 * Combo-box widget that shows one line of text and, in mode 6, picks its value from a tree. attach
 * builds the tree editor and copies any preselected node into selectedKey, the text shown, and
 * selectedValue, the value kept. A click then opens one of three things: a dropdown dialog placed
 * around the widget for single selection, a separate tree page for multiple selection, or an
 * inline edit element in tree mode. Results come back through componentClick, convert and
 * onProgress, which update the key and value and call refreshText to fit the key into the box. The
 * dropdown dialog and the OK and Cancel items are static and shared by every instance.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.ProgressListener;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitcher;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;

import java.util.ArrayList;

public class TreeComboBox extends BaseWidget implements Converter, ProgressListener, ClickListener, Checkable, ValueTask {

    /**
     * Static, so one dropdown is shared by all instances; the mode 6 click handlers, convert and
     * dispose reset it to null.
     */
    public static DialogPanel dropdownPopup = null;
    /**
     * Recreated by every constructor call with that instance as listener, so the most recently
     * built combo box receives their clicks.
     */
    private static TextItem okButton = null;
    private static TextItem cancelButton = null;
    public static Object textFont = GraphicsUtil.setFontStyleFlags(GraphicsUtil.createDefaultTextStyle(), 0);
    public FormItem treeEditor = null;
    public boolean editable = true;
    public boolean treeMode = false;
    public byte mode = 6;
    private boolean multiple = false;
    TreeView tree;
    /**
     * Frame that was current when the detail page opened; set in openDetailPage.
     */
    Object pendingTarget;
    /**
     * 显示内容
     */
    private String displayText = null;
    private String selectedKey = "";
    private String defaultText = "";
    /**
     * Last value recorded by storeValue or syncValue; syncValue falls back to it when the tree
     * yields an empty value.
     */
    private String lastValue = "";

    /**
     * 值,值之间是分号
     */
    private String selectedValue;
    String caption = "";
    private int focusIndex = 0;
    private int rowCount = 0;
    /**
     * Canvas clip bounds saved by paint. They are copied into popupBounds only when top and bottom
     * are both non-zero.
     */
    private Rect clipRect = null;
    private Rect popupBounds = null;
    private int textWidth = 0;
    private int dividerX = 0;

    public TreeComboBox(String defaultText, byte mode, int rowCount) {
        pressed = true;
        setEnabled2(true);
        setShown(true);
        this.mode = mode;
        okButton = new TextItem(LanguageManager.okDialog);
        cancelButton = new TextItem(LanguageManager.cancelDialog);
        okButton.setListener((ClickListener) this);
        cancelButton.setListener((ClickListener) this);
        this.defaultText = defaultText;
        // The key starts as the default text, so before any selection the box shows that text.
        this.selectedKey = defaultText;
        this.textStyle = GraphicsUtil.setFontStyleFlags(textStyle, 0);
        if (displayText != null && !displayText.equals("")) {
            new TextListView(displayText, this.rowCount, 1);
        }
        initMetrics();
        setWidth(SelectBox.rowHeight);
        setListener((ClickListener) this);
        setShown(true);
    }

    public void initMetrics() {
        this.marginTop = Config.unit * 1;
        this.marginBottom = Config.unit * 1;
        this.marginLeft = Config.unit * 1;
        this.marginRight = Config.unit * 1;
    }

    public void attach(Object treeModelNode, boolean multipleSelect, BaseWindow page) {
        // Without a tree model, or in any mode other than 6, nothing is built and tree and
        // treeEditor stay null. handleEnter, syncValue and updateHeight read them directly.
        if (treeModelNode == null) {
            return;
        }
        if (this.mode == 6) {
            multiple = multipleSelect;
            treeEditor = ComponentBuilder.createExpandableTree(treeModelNode, Config.screenWidth / 20, Config.screenHeight / 40, renderContext, page, this);
            tree = treeEditor.getModel();
            tree.setExpanded(false);
            tree.setIncludeChildren(editable);
            //是否已有选中的节点
            try {
                TreeNode selectedNode = TreeNode.findSelected(tree.getRoot());
                if (selectedNode != null) {
                    selectedNode.updateSelection(true, true, true);
                }
            } catch (Exception e) {
            }
            tree.multiSelect = multipleSelect;
            refreshFromTree();
        }
    }


    /**
     * 根据tree返回的selectedNode更新 key +　value
     */
    private void refreshFromTree() {
        // Acts only when the tree already has a selected node. storeValue at the end records the
        // value as lastValue for later syncValue calls.
        if (treeEditor.getModel().selectedNode != null) {
            treeEditor.getModel().selectedNode.setSelectedNode(true);
            this.selectedKey = tree.getSelectedValue();
            this.selectedValue = (String) tree.getValue();

            refreshText();

            storeValue((Object) selectedValue);
        }
    }

    private void showDropdown() {
        if (this.mode == 6) {
            // The dialog covers the screen above the bottom bar and is non-modal; the panel inside
            // it is positioned by hand below.
            this.dropdownPopup = new DialogPanel("", 0, 0, Config.screenWidth, Config.screenHeight - Config.bottomBarHeight, false, "msc");
            this.dropdownPopup.modal = false;
            this.dropdownPopup.displayWide = false;
            this.dropdownPopup.listener = this;
            // Measures the whole tree. Index 0 is bounded with screen width figures and applied
            // through setHeight; index 1 is bounded with clientHeight and applied through
            // setWidth. An empty measurement ends here without placing anything.
            int[] pageSize = tree.measureSubtree(tree.getRoot(), new int[]{0, 0}, 2, 0);
            if (pageSize[0] == 0) {
                return;
            }
            // Example: with screenWidth 720 and this.height 60, a measured 200 is raised to 360 by
            // the first bound and passes the second. Since 360 < 718, the tree gets 360 as its
            // height.
            if (pageSize[0] < Config.screenWidth / 2) {
                pageSize[0] = Config.screenWidth / 2;
            }
            if (pageSize[0] < this.height) {
                pageSize[0] = this.height;
            }
            if (pageSize[1] < Config.clientHeight / 2) {
                pageSize[1] = Config.clientHeight / 2;
            }
            if (pageSize[0] < (Config.screenWidth - 2)) {
                tree.setHeight(pageSize[0]);
            } else {
                tree.setHeight(Config.screenWidth - 2);
            }
            tree.setWidth(pageSize[1]);
            IconTextButton panel = this.dropdownPopup.getContainer();
            panel.appendChild(treeEditor);
            panel.focused = treeEditor;
            panel.setAutoCenter(false);
            this.dropdownPopup.setClickListener((Converter) this);
            panel.setWidth(pageSize[1]);
            panel.setHeight(pageSize[0] + 2);
            treeEditor.setTop(2);
            treeEditor.setLeft(1);
            //根据当前显示位置调整弹出窗口的y坐标
            if (pageSize[1] + getAbsoluteX() + this.getWidth() < Config.screenHeight - Config.bottomBarHeight) {
                // The first branch sets the top to getAbsoluteX() + SelectBox.panelHeight + 2 when
                // pageSize[1] still fits above the bottom bar. The later branches try pageSize[1]
                // above that coordinate, then against the bottom bar, and last under the top bar
                // with the width shrunk to clientHeight - 2.
                panel.setTop(getAbsoluteX() + SelectBox.panelHeight + 2);
            } else if ((getAbsoluteX() - pageSize[1]) > ((Config.topBarHeight + 2))) {
                panel.setTop(getAbsoluteX() - pageSize[1]);
            } else if (Config.screenHeight - 2 - Config.bottomBarHeight - pageSize[1] > Config.topBarHeight + 2) {
                panel.setTop(Config.screenHeight - Config.bottomBarHeight - pageSize[1] - 2);
            } else {
                panel.setTop(Config.topBarHeight + 2);
                panel.setWidth(Config.clientHeight - 2);
                tree.setWidth(Config.clientHeight - 4);
            }
            //根据当前显示位置调整弹出窗口的x坐标
            if ((pageSize[0]) < ((Config.screenWidth - 2) - getScreenX())) {
                // The first branch starts the panel at the widget's screen x when pageSize[0] fits
                // to its right. Next it ends at that x, then it sits at screenWidth - pageSize[0],
                // and last it goes to x 1 with panel and tree heights cut to screenWidth - 3.
                panel.setLeft(getScreenX());
            } else if (pageSize[0] < getScreenX()) {
                panel.setLeft(getScreenX() - pageSize[0]);
            } else if (Config.screenWidth - 2 - pageSize[0] > 2) {
                panel.setLeft((Config.screenWidth - pageSize[0]));
            } else {
                panel.setLeft(1);
                panel.setHeight(Config.screenWidth - 3);
                tree.setHeight(Config.screenWidth - 3);
            }
            // Panel and editor are finally sized from the tree's outer size, overriding the
            // heights set during placement.
            panel.setHeight(tree.getOuterHeight());
            treeEditor.resize(tree.getOuterHeight(), tree.getOuterWidth());
        }
    }

    @Override
    public void componentClick(BaseWidget sender, int tx, int ty, int eventType) {
        if (!isLocked()) {
            if (mode == 6) {
                // In mode 6, MIN_TOUCH_X confirms with the tree's focused node, using its text as
                // key and its value as value, while MIN_TOUCH_Y only closes. Both return, so the
                // sender checks below are skipped.
                if (eventType == MIN_TOUCH_X) {
                    selectedKey = ((TreeNode) tree.focusedItem).getText6();
                    setValue(((TreeNode) tree.focusedItem).getValue());//value
                    refreshText();
                    DialogManager.closeDialog(dropdownPopup);
                    dropdownPopup = null;
                    return;
                } else if (eventType == MIN_TOUCH_Y) {
                    DialogManager.closeDialog(dropdownPopup);
                    dropdownPopup = null;
                    return;
                }
            }
            if (eventType == MIN_TOUCH_X) {
                DialogManager.closeDialog(this.dropdownPopup);
            } else if (eventType == MIN_TOUCH_Y) {
                this.displayText = (String) getValue();
                DialogManager.closeDialog(this.dropdownPopup);
            }
            // The OK and Cancel items close through closeDialog with null rather than with
            // dropdownPopup.
            if (okButton == sender) {
                DialogManager.closeDialog((DialogPanel) null);
            } else if (cancelButton == sender) {
                DialogManager.closeDialog((DialogPanel) null);
            } else if (sender == this) {
                if (mode == 6) {
                    if (multiple) {
                        openDetailPage();
                    } else {
                        // The tap's x against dividerX sets focusIndex, which drawBorder uses to
                        // choose which part to fill and which arrow to draw.
                        if (tx > dividerX) {
                            focusIndex = 1;
                        } else {
                            focusIndex = 0;
                        }
                        // In tree mode a tap on index 0 hands displayText to
                        // GraphicsUtil.addLayoutElement, passing its length, or 0 when displayText
                        // is null.
                        if (treeMode && focusIndex == 0) {
                            if (clipRect != null && clipRect.top != 0 && clipRect.bottom != 0) {
                                popupBounds = clipRect;
                            }
                            if (displayText == null) {
                                GraphicsUtil.addLayoutElement(null, this, null, 0, displayText, getScreenX(), getScreenY(), height, width, this, false, isLocked(), 0, false, 0f);
                            } else {
                                GraphicsUtil.addLayoutElement(null, this, null, 0, displayText, getScreenX(), getScreenY(), height, width, this, false, isLocked(), displayText.length(), false, 0f);
                            }
                        } else if (tree != null && tree.getRoot().hasChildren()) {
                            // Otherwise the dropdown opens only when the root has children.
                            showPopupOnly();
                        }
                    }
                } else {
                    commitPopup();
                }
            }
        }
    }

    /**
     * 弹出详细页面
     */
    private void openDetailPage() {
        // The tree is filled from the root's focusNext chain only while it has no children, so
        // repeated opens do not append the nodes twice.
        if (tree.firstChild == null) {
            if (tree.getRoot().focusNext != null) {
                BaseWidget child = tree.getRoot();
                while (child != null) {
                    // appendChild relinks the child, so its old successor is read first
                    BaseWidget next = child.focusNext;
                    tree.appendChild(child);
                    child = next;
                }
            }
        }
        // The current frame is captured before the page opens.
        pendingTarget = FrameManager.getCurrentFrame();
        // The editor gets its content view and tree model as children on first use only.
        if (treeEditor.firstChild == null) {
            treeEditor.appendChild(treeEditor.contentView);
            treeEditor.appendChild(treeEditor.getModel());
        }
        TreePage detailPageTarget = new TreePage(LanguageManager.pleaseSelectText, treeEditor);
        //noinspection ConstantConditions
        if (getRootContainer() != null) {
            // The page shares the owner window of this widget's root container when there is one.
            detailPageTarget.ownerWindow = getRootContainer().ownerWindow;
        }
        LayoutManager.getInstance().attachView(detailPageTarget);
        // This widget is registered as the page's Converter; in multiple mode convert expects an
        // ArrayList of TreeNode.
        detailPageTarget.addListener((Converter) this);
        UiManager.openFrame(detailPageTarget, "_blank");
    }

    /**
     * 树状结构显示下拉列表
     */
    private void commitPopup() {
        // Same as showPopupOnly apart from the beforeShowDropdown hook, which is empty.
        showDropdown();
        beforeShowDropdown();
        DialogManager.showDialog(this.dropdownPopup);
    }

    private void showPopupOnly() {
        showDropdown();
        DialogManager.showDialog(this.dropdownPopup);
    }

    public void applySelection(final Object[] obj) {
        if (mode == 6) {
            // In mode 6 obj must hold at least two entries. When the value changes and a style
            // source exists, compare runs with the same arguments in both branches; then obj[1]
            // becomes the value.
            boolean flag = !StringUtil.isEqual(selectedValue, obj[1]) && (styleSourceCopy != null || styleOverride != null);
            if (flag) {
                if (multiple) {
                    compare(styleSourceCopy, styleOverride);
                } else {
                    compare(styleSourceCopy, styleOverride);
                }
            }
            selectedValue = ((String) obj[1]);

            Logger2.logWithLevel("comboxtree", selectedValue, "I");
        } else {
            // Outside mode 6 only obj[0] is used, and a null obj is tolerated.
            if (obj != null) {
                this.displayText = (String) obj[0];
            }
        }
    }

    /**
     * @return 键值或显示字符串
     */
    @Override
    public Object getValue() {
        // Mode 6 turns a null value into "" before returning it; other modes return displayText,
        // which may be null.
        if (mode == 6) {
            if (selectedValue == null) {
                selectedValue = "";
            }
            return selectedValue;
        } else {
            return displayText;
        }

    }

    private void beforeShowDropdown() {
    }

    /**
     * 树状展开按钮
     */
    public boolean drawButton(Object g, int x1, int y1, int x2, int y2) {
        if (this.isActive()) {
            // The number passed to drawArrow follows the state: 1 when pressed, 2 when focused, 0
            // otherwise, and 3 with the no-arrow image when inactive.
            if (isPressed()) {
                SelectBox.drawArrow(g, x1, y1, x2, y2, 1, Resources.getSelectArrowImage(), renderContext);
            } else if (isFocused()) {
                SelectBox.drawArrow(g, x1, y1, x2, y2, 2, Resources.getSelectArrowImage(), renderContext);
            } else {
                SelectBox.drawArrow(g, x1, y1, x2, y2, 0, Resources.getSelectArrowImage(), renderContext);
            }
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalFontColor, renderContext);
        } else {
            SelectBox.drawArrow(g, x1, y1, x2, y2, 3, Resources.getSelectArrowNoImage(), renderContext);
            GraphicsUtil.setPaintColor(g, ColorTheme.selectDisableFontColor, renderContext);
        }
        // For every state the arrow image is then drawn right-aligned at x1 + x2 minus its width
        // and centred vertically within y2.
        GraphicsUtil.drawImage(g, Resources.getSelectArrowImage().getImage(), x1 + x2 - Resources.getSelectArrowImage().getWidth(), (y2 - Resources.getSelectArrowImage().getHeight()) / 2 + y1, 51);
        return true;
    }

    /**
     * 画出按钮panel
     *
     * @param g 绘图句柄
     */
    @Override
    public void paint(Object g) {
        int x1 = getScreenX();
        int y1 = getScreenY();
        // x2 comes from getHeight and y2 from getWidth, and drawButton and drawBorder receive them
        // in that order.
        int x2 = getHeight();
        int y2 = getWidth();
        GraphicsUtil.clipCanvas(g, x1, y1, x2, y2);
        // The bounds saved here are later copied into popupBounds by componentClick and
        // onTopChanged.
        clipRect = ((Canvas) g).getClipBounds();
        if (treeMode && isFocused()) {
            drawBorder(g, x1, y1 + 2, x2, y2, focusIndex, Resources.getSelectArrowImage(), Resources.getSelectFocusImage());
            if (focusIndex == 0) {
                GraphicsUtil.setPaintColor(g, ColorTheme.selectFocusFontColor, renderContext);
            } else {
                GraphicsUtil.setPaintColor(g, ColorTheme.fontColor, renderContext);
            }
        } else {
            drawButton(g, x1, y1, x2, y2);
        }
        if (displayText != null) {
            GraphicsUtil.applyTextStyle(g, textFont, renderContext);
            // Text is centred in the area left of the button. With x2 300, a button 40 wide and an
            // inset of 5, textWidth is 250, and a text 100 wide starts at x1 + 5 + 75.
            textWidth = x2 - SelectBox.buttonWidth - Resources.selectInset * 2;
            GraphicsUtil.drawText(g, displayText, x1 + Resources.selectInset + (textWidth - GraphicsUtil.measureTextWidth(textFont, displayText, renderContext)) / 2, y1 + (y2 - GraphicsUtil.getFontSize(textFont)) / 2, 51, renderContext);
        }
        // Pairs with the clipCanvas call at the start; no early return skips it.
        GraphicsUtil.restoreCanvas(g);
    }


    /**
     * 画出Tree按钮的边框
     *
     * @param g          绘图句柄
     * @param x1         x坐标
     * @param y1         y坐标
     * @param x2         宽度
     * @param y2         高度
     * @param focusIndex arrow选中/未选中标志
     * @param arrow1     未选中的arrow
     * @param arrow2     选中的arrow
     */
    public void drawBorder(Object g, int x1, int y1, int x2, int y2, int focusIndex, Object arrow1, Object arrow2) {
        // Both branches draw nearly the same background, outline and 2-pixel inner edges along the
        // top and left. Index 0 then fills the text box left of the button and draws arrow1; index
        // 1 fills the button strip at the right and draws arrow2.
        if (focusIndex == 0) {
            //绘制背景
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalBgColor, renderContext);
            GraphicsUtil.fillRect(g, x1 + 2, y1 + 1, x2 - 3, y2 - 3, renderContext);

            //绘制边框
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalEdge, renderContext);
            GraphicsUtil.drawRectOutline(g, x1, y1, x2, y2, renderContext);
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalInEdge, renderContext);
            GraphicsUtil.fillRect(g, x1 + 1, y1 + 1, x2 - 1, 2, renderContext);
            GraphicsUtil.fillRect(g, x1 + 1, y1 + 1, 2, y2 - 1, renderContext);

            //输入框
            GraphicsUtil.setPaintColor(g, ColorTheme.selectInputBgColor, renderContext);
            GraphicsUtil.fillRect(g, x1 + 2, y1 + 2, x2 - 4 - SelectBox.buttonWidth, y2 - 3, renderContext);
            //向下箭头
            GraphicsUtil.drawImage(g, arrow1, x1 + x2 - SelectBox.buttonHalfWidth, y1 + 1 + y2 / 2, 17);//按钮图标
        } else {
            //绘制背景
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalBgColor, renderContext);
            GraphicsUtil.fillRect(g, x1 + 1, y1 + 1, x2 - 3, y2 - 3, renderContext);

            //绘制边框
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalEdge, renderContext);
            GraphicsUtil.drawRectOutline(g, x1, y1, x2, y2, renderContext);
            GraphicsUtil.setPaintColor(g, ColorTheme.selectNormalInEdge, renderContext);
            GraphicsUtil.fillRect(g, x1 + 1, y1 + 1, x2 - 1, 2, renderContext);
            GraphicsUtil.fillRect(g, x1 + 1, y1 + 1, 2, y2 - 1, renderContext);

            //按钮背景
            GraphicsUtil.setPaintColor(g, ColorTheme.selectInputBgColor, renderContext);
            GraphicsUtil.fillRect(g, x1 + x2 - SelectBox.buttonWidth, y1 + 2, SelectBox.buttonWidth, y2 - 3, renderContext);
            //向下箭头
            GraphicsUtil.drawImage(g, arrow2, x1 + x2 - SelectBox.buttonHalfWidth, y1 + 1 + y2 / 2, 17);//按钮图标
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The dropdown is static, so disposing any instance disposes and clears a dropdown that
        // another instance may have opened.
        if (dropdownPopup != null) {
            dropdownPopup.dispose();
            dropdownPopup = null;
        }
        if (tree != null) {
            tree.setExpanded(true);
            tree.dispose();
            tree = null;
        }
    }

    /**
     * 处理tree返回数据(key-value二维数组)或按钮对象
     *
     * @param obj 返回data或按钮对象
     * @return 处理后的数据
     */
    @Override
    public Object convert(Object obj) {
        // In multiple mode obj must be an ArrayList of TreeNode; anything else is ignored apart
        // from clearing dropdownPopup.
        if (multiple) {
            if (obj instanceof ArrayList) {
                ArrayList nodeList = (ArrayList) obj;
                int nodeCount = nodeList.size();
                StringBuffer strLable = new StringBuffer();
                StringBuffer strKey = new StringBuffer();
                // Values from getValue and texts from getText6 are joined with ";": nodes with
                // texts A, B and values 1, 2 give caption "1;2" and key "A;B".
                for (int i = 0; i < nodeCount; i++) {
                    strLable.append(((TreeNode) nodeList.get(i)).getValue());
                    strKey.append(((TreeNode) nodeList.get(i)).getText6());
                    strLable.append(";");
                    strKey.append(";");
                }
                if (nodeCount >= 0) {
                    // A non-empty list drops the trailing separator. An empty one leaves both
                    // strings empty, so the key falls back to defaultText.
                    if (nodeCount > 0) {
                        strKey.deleteCharAt(strKey.length() - 1);
                        strLable.deleteCharAt(strLable.length() - 1);
                    } else {
                        strLable.append("");
                    }
                    String key = strKey.toString();
                    if (StringUtil.isEmpty((Object) key)) {
                        key = defaultText;
                    }
                    String caption = strLable.toString();
                    // applySelection runs before the fields are overwritten, so its comparison
                    // sees the previous selectedValue.
                    applySelection(new Object[]{key, caption});
                    selectedValue = caption;
                    selectedKey = key;
                    // The shown text is the key fitted to this.height minus the button width.
                    displayText = TextWrapper.create().fitFirstLine(selectedKey, this.height - SelectBox.buttonWidth, textFont, false, renderContext);
                }
            }
        } else {
            // An IconTextButton is ignored; any other obj must be an Object[] of key and value.
            if (obj instanceof IconTextButton) {//回调添加按钮
            } else {//回调树节点
                Object[] selectedObj = (Object[]) obj;
                applySelection(selectedObj);
                selectedKey = (String) selectedObj[0];
                displayText = TextWrapper.create().fitFirstLine(selectedKey, this.height - SelectBox.buttonWidth, textFont, false, renderContext);
            }
        }

        // Every call clears the static dropdown and returns null.
        dropdownPopup = null;
        return null;
    }

    void refreshText() {
        // An empty key shows defaultText; otherwise the key is fitted into the inner width minus
        // the button and both insets.
        if (StringUtil.isEmpty((Object) selectedKey)) {
            displayText = defaultText;
        } else {
            int width = (getInnerWidth() - SelectBox.buttonWidth - Resources.selectInset * 2);
            //判断是否换行显示
            displayText = TextWrapper.create().fitFirstLine(selectedKey, width, textFont, true, renderContext);
        }
    }

    /**
     * 处理主要是side按钮图标
     *
     * @param pressed 是/否按压按钮
     */
    @Override
    public void onPressChanged(boolean pressed) {
        // The pressed flag is not read: focusIndex comes from the parent, 0 when there is none or
        // it is active, 1 otherwise. The style comparison and the update request happen only when
        // there is a parent.
        BaseWidget parent = this.parent2;
        if (parent == null) {
            focusIndex = 0;
        } else {
            if (parent.active) {
                focusIndex = 0;
            } else {
                focusIndex = 1;
            }
            if (this.styleSourceBackup != null || this.styleSourceBackupAlt != null) {
                compare(this.styleSourceBackup, this.styleSourceBackupAlt);
            }
            InputEventManager.requestUpdate();
        }
    }

    /**
     * 处理覆盖主要是side按钮图标
     *
     * @param pointed 是/否覆盖按钮
     */
    @Override
    public void onHoverChanged(boolean pointed) {
        // Hover compares the text styles when either is set and always requests an update.
        if (this.textA != null || this.textAAlt != null) {
            compare(this.textA, this.textAAlt);//按钮图标
        }
        InputEventManager.requestUpdate();
    }

    /**
     * 键盘监听
     */
    @Override
    public void onTopChanged(int evt) {
        // Outside tree mode or while locked every key code goes to the parent, which must then be
        // non-null.
        if (!treeMode || isLocked()) {
            parent2.onTopChanged(evt);
            return;
        }
        switch (evt) {
            // -3 and -4 move focusIndex between 0 and 1; a move past either end clamps it and
            // passes the code on to the parent.
            case -3:
                focusIndex--;
                if (focusIndex < 0) {
                    focusIndex = 0;
                    parent2.onTopChanged(evt);
                }
                break;
            case -4:
                focusIndex++;
                if (focusIndex > 1) {
                    focusIndex = 1;
                    parent2.onTopChanged(evt);
                }
                break;
            // -5 on index 0 hands selectedKey to addLayoutElement within the saved popupBounds; on
            // index 1 it goes to the parent.
            case -5:
                if (focusIndex == 0) {
                    if (clipRect != null && clipRect.top != 0 && clipRect.bottom != 0) {
                        popupBounds = clipRect;
                    }
                    if (displayText == null) {
                        GraphicsUtil.addLayoutElement(popupBounds, this, null, 0, selectedKey, getScreenX(), getScreenY(), height, width, this, false, isLocked(), 0, false, 0f);
                    } else {
                        GraphicsUtil.addLayoutElement(popupBounds, this, null, 0, selectedKey, getScreenX(), getScreenY(), height, width, this, false, isLocked(), displayText.length(), false, 0f);
                    }
                }else{
                    parent2.onTopChanged(evt);
                }
                break;
            default:
                parent2.onTopChanged(evt);
                break;
        }
    }

    public void setTreeMode(boolean treeMode) {
        this.treeMode = treeMode;
    }

    public String getValueType() {
        return "txt";
    }

    public void syncValue() {
        // Requires a prior attach in mode 6, since tree is read directly.
        tree.updateSelection(tree.getRoot());
        String markText = (String) tree.getValue();
        // An empty tree value restores lastValue and the default key; otherwise the tree's key is
        // taken and its value is remembered as lastValue.
        if (StringUtil.isEmpty((Object) markText)) {
            setValue(lastValue);
            selectedKey = defaultText;
        } else {
            selectedKey = tree.getSelectedValue();
            lastValue = markText;
        }
        // refreshText runs first so the fitted displayText is what gets passed on. The String[] is
        // accepted as Object[], and in mode 6 it sets selectedValue to lastValue.
        refreshText();
        //更新变量文本
        applySelection(new String[]{displayText, lastValue});
    }

    public void storeValue(Object val) {
        // Any non-String argument fails the cast with ClassCastException.
        lastValue = ((String) val);
    }

    @Override
    public void onProgress(String key, int a2, int a3) {
        // Only an a2 of 3 is handled. The key is matched to a node by text: a match supplies the
        // value and is marked selected, otherwise the key itself becomes the value.
        if (a2 == 3) {
            this.selectedKey = key;
            TreeNode selectedNode = TreeNode.findByText(tree.getRoot(), selectedKey);
            if (selectedNode == null) {
                setValue(selectedKey);
            } else {
                setValue(selectedNode.getValue());//value
                selectedNode.updateSelection(true, false, false);
            }
            refreshText();
        }
    }

    @Override
    public boolean handleEnter(boolean evt, Page target) {
        // Delegates to the tree with a null page; target is not passed on.
        return tree.handleEnter(evt, null);
    }

    @Override
    public void onFinished() {
    }

    /**
     * 树高度更新
     */
    @Override
    public void updateHeight(int a_height) {
        setOuterHeight(a_height);
        // The text is refitted because its width follows the new size, then the model's root is
        // replaced with itself.
        refreshText();
        treeEditor.getModel().replaceRoot(treeEditor.getModel().getRoot());
    }

    public void updateNodeValue(StyledElement source, Object o) {
        // Sources that are not a TreeNode are ignored.
        if (source instanceof TreeNode) {
            treeEditor.getModel().setNodeValue((TreeNode) source, o);
        }
    }

    public void returnToPage() {
        PageSwitcher.getInstance().showPage(getRootContainer());
    }
}
