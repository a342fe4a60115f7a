/*
 * A drop-down select box: its options are MenuItem2 cells chained through focusNext inside the
 * DateWheel held by popup, and it keeps a committed pick (selectedItem) and a tentative one
 * (lastSelected). Taps reach componentClick, which opens the list, starts inline text editing,
 * marks an item, or handles the dialog's OK and Cancel buttons. commitSelection turns the
 * tentative pick into the value and label, then passes it to a DownloadPage frame, a
 * TextInputField parent or a navigation Action. onDraw paints the frame, arrow and fitted label.
 * createMenu must run before the complex dialog or its buttons are used, since menu starts null.
 */
package com.calvolia.widget;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.ProgressListener;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.callback.Converter;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.engine.StringUtil;
import com.calvolia.settings.AppSettings;

import java.util.ArrayList;

/**
 * 下拉框
 * 
 * 
 */
public class SelectBox extends BaseWidget implements ProgressListener,
		ClickListener, Checkable {

	public static int itemPadding = 5;
	/**
	 * Screen position of the choice dialog, recomputed by createMenu to centre it; being static,
	 * it is shared by every select box.
	 */
	public static int dialogX;
	public static int dialogY;

	// ----------------间距-----------------//
	public static final int paddingLarge = Config.unit * 2;
	public static final int gap = Config.unit * 1;
	/**
	 * Row height is the base height plus one gap above and below; for example base 20 and unit 2
	 * give 24.
	 */
	protected static final int rowHeight = Config.base + gap * 2;
	protected static final int panelHeight = Config.base + Config.unit * 10;
	/**
	 * Top offset that centres default-size text in a panel; for example a panel of 40 and a font
	 * of 16 give 12.
	 */
	protected static final int titleOffset = (panelHeight - GraphicsUtil
			.getFontSize(GraphicsUtil.createDefaultTextStyle())) / 2;
	public static int buttonWidth = Resources.getSelectArrowImage().getWidth();
	public static int buttonHalfWidth = buttonWidth / 2;
	public static int arrowWidth = Resources.getSelectArrowBgImage().getWidth();
	/**
	 * Horizontal offset that centres the arrow image inside its background strip; the shift by one
	 * halves the difference, so a strip of 30 and an arrow of 20 give 5.
	 */
	public static final int arrowOffsetX = (arrowWidth - Resources
			.getSelectArrowImage().getWidth()) >> 1;
	/**
	 * Vertical offset that centres the arrow image in one row; a row of 24 and an arrow of 16 give
	 * 4.
	 */
	public static final int arrowOffsetY = (rowHeight - Resources.getSelectArrowImage()
			.getHeight()) >> 1;
	/**
	 * Left edge of the arrow strip, rewritten by each paintContent call; being static, it holds
	 * whichever box painted last.
	 */
	public static int arrowX = arrowWidth;
	public static Object font = GraphicsUtil.setFontSizeCode(GraphicsUtil
			.createDefaultTextStyle(), 0);

	/**
	 * Top offset of the label inside a row; a row of 24 and a font of 16 give 4.
	 */
	private static final int textY = (rowHeight - GraphicsUtil.getFontSize(font)) >> 1;
	public static String emptyValue = LanguageManager.pleaseSelectText;
	/**
	 * Holds the DateWheel whose child chain is the option list. It is null only before a
	 * constructor builds it and after dispose.
	 */
	public EmptyView popup;
	public MenuItem2 selectedItem;
	public boolean showText;
	/**
	 * Which part of an editable box keyboard actions address, 0 or 1; onTopChanged starts text
	 * editing at 0 and opens the list at 1.
	 */
	public int pageIndex;
	/**
	 * Clip rectangle captured in onDraw; it is copied to savedClip for the edit overlay only when
	 * its top and bottom are both non-zero.
	 */
	private Rect clipBounds;
	private Rect savedClip;
	public int hAlign;
	public int vAlign;
	/**
	 * Item labels gathered by openSimpleMenu, indexed the same way as each item's lineIndex so the
	 * choice callbacks can look a label up by the chosen index.
	 */
	public String[] itemValues;
	boolean pendingUpdate;
	/**
	 * 回调父级组件
	 */
	protected ComponentListener hostListener;
	/**
	 * 重置的值
	 */
	private String restoreText;
	/**
	 * 重置的显示文本
	 */
	private String restoreValue;
	/**
	 * 控件的样式表
	 */
	public String theme;
	public boolean drawIcons;
	/**
	 * 要显示的内容
	 */
	private String displayText;
	/**
	 * 偏移量
	 */
	private int textOffsetX;
	/**
	 * 文本宽度
	 */
	private int textAreaWidth;

	/**
	 * 最后选择的按钮
	 */
	MenuItem2 lastSelected;
	/**
	 * Dialog used by the complex list; stays null until createMenu runs.
	 */
	public DialogPanel menu;
	/**
	 * "simple" commits as soon as an item is tapped and shows only a Cancel button; any other
	 * value waits for OK.
	 */
	public String displayMode;
	/**
	 * 是否可编辑
	 */
	public boolean editable;
	/**
	 * 输入的文本
	 */
	public String inputText;
	public boolean busy;
	int selectionIndex;

	/**
	 * baseX, baseY, baseWidth and baseHeight cache the screen rectangle from the last onDraw so
	 * paintContent can use it.
	 */
	private int baseX;

	private int baseY;

	private int baseWidth;
	/** The width of the drop-down list; at least the box's own. */
	public int listWidth;
	/** The items a script set as the options, in the order they were added. */
	public MenuItem2[] items;

	private int baseHeight;

	boolean autoFocus;

	/**
	 * Submitted value returned by getValue; setValue casts whatever it receives to String.
	 */
	protected String value4;

	/**
	 * Builds a box at a position with a horizontal size; the popup's wheel points back to this box
	 * as its header.
	 */
	public SelectBox(int left, int top, int size, int align) {
		// 默认
		showText = true; // 是否显示文本
		popup = null;
		pageIndex = 0;
		clipBounds = null;
		savedClip = null;
		hAlign = 1;
		vAlign = 16;
		pendingUpdate = false;
		hostListener = null;
		restoreText = null;
		restoreValue = "";
		// ----------样式和属性--------
		theme = "msc";
		drawIcons = true;
		displayText = "";
		textOffsetX = 0;
		textAreaWidth = 0;
		lastSelected = null;
		baseX = 0;
		baseY = 0;
		baseWidth = 0;
		baseHeight = 0;
		menu = null;
		displayMode = "complex";
		editable = false;
		inputText = "";
		busy = false;
		selectionIndex = 0;
		autoFocus = true;
		// -----------------

		this.pressed = true;

		// Splits the packed alignment: the low four bits give hAlign and the next four give
		// vAlign, so 0x21 yields 1 and 0x20.
		this.hAlign = (align & 0xf);
		this.vAlign = (align & 0xf0);
		this.styleSource = "theme:msc";

		initMargins();

		super.setLeft(left);
		super.setTop(top);
		// Row height goes to setWidth and size to setHeight because throughout this class height
		// holds the horizontal extent and width the vertical one, as onDraw and paintContent read
		// them.
		super.setWidth(rowHeight);
		super.setHeight(size);

		popup = new EmptyView(size, this) {

		};

		((DateWheel) popup.contentWidget).headerCell = this;
		((DateWheel) popup.contentWidget).setVisibleCount(Config.listHeight
				/ Config.itemUnit);
		popup.autoResize = false;

		// Registering itself means a tap on the box comes back to componentClick with the box as
		// the component.
		this.setListener(this);

		tagName = "select";
	}

	/**
	 * Unlike the positioned constructor, this one leaves position and size unset, builds the popup
	 * with size 0 and turns off looping on the wheel.
	 */
	public SelectBox() {
		// 默认
		showText = true; // 是否显示文本
		popup = null;
		pageIndex = 0;
		clipBounds = null;
		savedClip = null;
		hAlign = 1;
		vAlign = 16;
		pendingUpdate = false;
		hostListener = null;
		restoreText = null;
		restoreValue = "";
		// ----------样式和属性--------
		theme = "msc";
		drawIcons = true;
		displayText = "";
		textOffsetX = 0;
		textAreaWidth = 0;
		lastSelected = null;
		baseX = 0;
		baseY = 0;
		baseWidth = 0;
		baseHeight = 0;
		menu = null;
		displayMode = "complex";
		editable = false;
		inputText = "";
		busy = false;
		selectionIndex = 0;
		autoFocus = true;
		// -----------------

		this.pressed = true;

		this.hAlign = 1;
		this.vAlign = 16;

		initMargins();

		super.setWidth(rowHeight);

		popup = new EmptyView(0, this) {
		};
		((DateWheel) popup.contentWidget).headerCell = this;
		DateWheel wheel = ((DateWheel) popup.contentWidget);
		wheel.setLoopable(false);
		wheel.setVisibleCount(Config.listHeight / Config.itemUnit);
		popup.autoResize = false;

		this.setListener(this);

		tagName = "select";
	}

	/**
	 * One unit of margin on each side.
	 */
	public void initMargins() {
		marginTop = Config.unit * 1;
		marginBottom = Config.unit * 1;
		marginLeft = Config.unit * 1;
		marginRight = Config.unit * 1;
	}

	/**
	 * 创建选择对话框
	 */
	public void createMenu() {
		// Subtraction binds tighter than the shift, so this is half of the leftover width: a
		// screen of 480 and a dialog of 400 give 40.
		dialogX = Config.screenWidth - DialogPanel.dialogWidth >> 1;
		dialogY = Config.screenHeight - DialogPanel.maxHeight >> 1;
		menu = new DialogPanel(null, dialogX, dialogY, DialogPanel.dialogWidth,
				DialogPanel.maxHeight, this.theme);
		// The dialog reports button taps to this box, so they arrive at componentClick's last
		// branch.
		menu.dialogContent = this;
		// 完整选择显示的时候，自动删除对话框
		menu.isDestroy = true;
		menu.setButtonAlign(0);
		menu.initContentView(2, true, true);

		// Simple mode needs no OK button, because tapping an item already commits.
		if ("simple".equals(displayMode))
			menu.setCancelButton(this);
		else {
			menu.setOkButton(this);
			menu.setCancelButton(this);
		}

	}

	/**
	 * Sets the dialog title, so menu must already exist.
	 */
	public void readByte(String s) {

		menu.setTitle3(s);

	}

	/**
	 * Sorts taps into three cases: the box itself, one of its items, or any other component, which
	 * is treated as a dialog button.
	 */
	public void componentClick(BaseWidget component, int x, int y, int keys) {

		if (component instanceof SelectBox) {

			// 判断是否有父对象，如果有父对象，则计算出偏移坐标,父类容器不是paragraph的情况被忽略
			BaseWidget topComponent = LayoutManager
					.getRootComponent((BaseWidget) this);

			boolean forceFocus = false;
			int baseY = 0, baseX = 0;
			// Inside a shown Paragraph root, the paragraph's scroll offsets move the edit overlay,
			// and forceFocus also makes openMenu choose the simple dialog.
			forceFocus = topComponent != null
					&& topComponent instanceof Paragraph
					&& ((Paragraph) topComponent).isShown();
			if (forceFocus) {
				baseX = ((Paragraph) topComponent).scrollX;
				baseY = ((Paragraph) topComponent).scrollY + getScreenY() + 2;
			}

			// A tap in the arrow strip at the right end, which starts arrowWidth before the
			// horizontal extent, always opens the list; a box that is not editable opens it on a
			// tap anywhere.
			if (StringUtil.inRect(x, y, this.getHeight() - arrowWidth, 0,
					arrowWidth, this.getWidth())) {

				// 如果不是锁定
				if (!isLocked())
					this.openMenu(forceFocus);
			} else if (!editable) {
				if (!isLocked())
					this.openMenu(forceFocus);
			} else if (!isLocked()) {
				// An unset or zero clip keeps the previous savedClip, which may still be null.
				if (clipBounds != null && clipBounds.top != 0
						&& clipBounds.bottom != 0) {
					savedClip = clipBounds;
				}
				// The overlay spans the box minus the arrow strip; the cursor goes to 0 for null
				// text and to the end of the text otherwise.
				if (inputText == null) {
					GraphicsUtil.addLayoutElement(savedClip, this, null, 0,
							inputText, getScreenX() + baseX, getScreenY()
									+ baseY, height - arrowWidth, width, this,
							false, isLocked(), 0, forceFocus, 0);
				} else {
					GraphicsUtil.addLayoutElement(savedClip, this, null, 0,
							inputText, getScreenX() + baseX, getScreenY() + baseY,
							height - arrowWidth, width, this, false, isLocked(),
							inputText.length(), forceFocus, 0);
				}
			}
		} else if (component instanceof MenuItem2) {

			// A tapped item is only highlighted and remembered as the tentative pick; in complex
			// mode it is committed later by OK.
			MenuItem2 menuItem = (MenuItem2) component;

			markSelected(menuItem);

			// 没有选中项时，取消上一次点击项的选中状态
			if (selectedItem == null && lastSelected != null) {
				lastSelected.setFocused(false);
			}
			lastSelected = menuItem;
			// 如果是简单显示
			if ("simple".equals(displayMode)) {
				hideMenu();
				commitSelection();
			}
		} else {

			// Every dialog button closes all list surfaces first; Cancel brings the highlight back
			// to the committed item, and OK commits the tentative one.
			hideMenu();
			if (component.equals(menu.cancelButton)) {
				selectCurrent();

			}
			if (component.equals(menu.okButton)) {

				commitSelection();
			}

		}

	}

	/**
	 * The value changes only when the tentative pick differs from the committed one. The result is
	 * then handed on by priority: a current DownloadPage frame, then a TextInputField parent, and
	 * otherwise the box updates its own label and follows the item's URL. The first two receive
	 * selectedItem even when it is null.
	 */
	protected void commitSelection() {

		// 当前选择项
		if (lastSelected != null && !lastSelected.equals(selectedItem)) {
			this.setValue(lastSelected.value);
			selectedItem = lastSelected;

			// 值发生变化的时候，应用样式，强制进行重置
			if (styleSourceCopy != null || styleOverride != null) {
				compare(styleSourceCopy, styleOverride);
			}
		}
		if (FrameManager.getCurrentFrame() != null
				&& FrameManager.getCurrentFrame() instanceof DownloadPage) {
			((DownloadPage) FrameManager.getCurrentFrame()).componentClick(
					selectedItem, 0, 0, 0);
		} else if (parent2 != null && parent2 instanceof TextInputField) {
			((TextInputField) parent2).componentClick(selectedItem, 0, 0, 0);
		} else if (selectedItem != null) {

			// 将选择器的值设置为文本
			setText4(selectedItem.getText2());

			// 如果存在菜单命令
			if (selectedItem.getUrl() != null) {
				// Releases the pressed state before navigating.
				this.onRelease();
				String urlString = selectedItem.getUrl();
				Action cmd;
				// 如果为链接，可能带post或get参数
				if (StringUtil.isUrl(urlString)) {
					HttpRequest r;// 请求对象
					r = CommandFactory.createRequest(AppSettings.proxyName);
					r.setUrl(urlString);

					String mData = selectedItem.getCache();// 数据
					if (HttpRequest.isCacheDirective(mData)) {
						r.cacheControl = (mData);
					}
					cmd = r;
				} else {
					cmd = CommandFactory.createAction(urlString,
							AppSettings.proxyName);
				}
				cmd.setTarget(selectedItem.getTarget());
				UiManager.getInstance().openHref(cmd);
			}
		}
	}

	/**
	 * 默认情况下选择当前选项
	 */
	protected void selectCurrent() {
		// markSelected ignores null, so with nothing committed the highlight stays as it was;
		// resetting lastSelected keeps a later OK from committing the cancelled pick.
		markSelected(selectedItem);
		lastSelected = selectedItem;
	}

	/**
	 * 关闭菜单上的所有窗口
	 */
	protected void hideMenu() {
		// Closes the dialog, this box's popup and any current popup, whichever of them is open.
		DialogManager.dismissDialog(menu);
		PopupManager.hidePopup(popup);
		PopupManager.hideCurrentPopup();
	}

	/**
	 * Clears the highlight on every child, casting each to MenuItem2, then highlights sel; null
	 * leaves every highlight as it is.
	 */
	protected void markSelected(MenuItem2 sel) {
		if (sel != null) {
			for (BaseWidget b = popup.contentWidget.firstChild; b != null; b = b.focusNext) {
				((MenuItem2) b).setFocused(false);
			}
			sel.setFocused(true);
		}
	}

	/**
	 * Wraps a converter as the dismiss listener of the platform dialog used outside simple mode.
	 * The converter receives the chosen index.
	 */
	public Object buildSelectionCallback() {
		return GraphicsUtil.createDismissListener(new Converter() {
			public Object convert(Object o) {
				if (popup != null && popup.contentWidget != null
						&& popup.contentWidget.firstChild != null) {
					DateWheel cellContent = (DateWheel) popup.contentWidget;
					if (o != null && o instanceof Integer) {

						// If the index differs from the committed item's lineIndex, the label and
						// value change at once. For example, with the committed item at 2 and a
						// choice of 4, the cell whose lineIndex is 4 becomes highlighted and
						// tentative, and the label becomes itemValues[4].
						Integer value = (Integer) o;
						// 用户滑动选择框的时候,重新设置文本框的值
						if (selectedItem != null
								&& selectedItem.lineIndex != value.intValue()) {
							// 用户已经选择了一个选项
							for (BaseWidget b = popup.contentWidget.firstChild; b != null; b = b.focusNext) {
								// 索引正好匹配选择索引，则使用该文本
								if (((MenuItem2) b).lineIndex == value.intValue()) {
									setText4(itemValues[value.intValue()]);
									setValue(((MenuItem2) b).getValue());
									((MenuItem2) b).setFocused(true);
									lastSelected = (MenuItem2) b;
								} else {
									((MenuItem2) b).setFocused(false);
								}

							}
						} else {
							// With nothing committed, or the same index chosen again, only the
							// tentative pick is set, taken from the container children at that
							// position.
							ArrayList<StyledElement> children = UiManager
									.getContainerChildren(popup.contentWidget);
							if (children != null && value.intValue() >= 0) {
								StyledElement child = children.get(value);
								if (child instanceof MenuItem2) {
									lastSelected = (MenuItem2) child;
								}
							}
						}

					}

					// 如果不是取消的结果，则更新选择框
					if ((Integer) o >= 0) {
						// 通知一下用户选择已经改变
						componentClick(menu.okButton, 0, 0, 0);

						// 确保选择器及时更新其值
						InputEventManager.requestUpdate();
					}
				}
				return null;
			}
		}, null);
	}

	/**
	 * Same index handling as buildSelectionCallback, but it is registered as a choice listener and
	 * commits directly through hideMenu and commitSelection rather than through the OK button.
	 */
	public Object buildSimpleCallback() {
		return GraphicsUtil.createChoiceListener(new Converter() {
			public Object convert(Object o) {
				if (popup != null && popup.contentWidget != null
						&& popup.contentWidget.firstChild != null) {
					DateWheel cellContent = (DateWheel) popup.contentWidget;
					if (o != null && o instanceof Integer) {

						Integer value = (Integer) o;
						// 用户滑动选择框的时候,重新设置文本框的值
						if (selectedItem != null && selectedItem.lineIndex != value.intValue()) {
							// 用户已经选择了一个选项
							for (BaseWidget b = popup.contentWidget.firstChild; b != null; b = b.focusNext) {
								// 索引正好匹配选择索引，则使用该文本
								if (((MenuItem2) b).lineIndex == value.intValue()) {
									setText4(itemValues[value.intValue()]);
									setValue(((MenuItem2) b).getValue());
									((MenuItem2) b).setFocused(true);
									lastSelected = (MenuItem2) b;
								} else {
									((MenuItem2) b).setFocused(false);
								}

							}
						} else {
							ArrayList<StyledElement> children = UiManager
									.getContainerChildren(popup.contentWidget);
							if (children != null && value.intValue() >= 0) {
								StyledElement child = children.get(value);
								if (child instanceof MenuItem2) {
									lastSelected = (MenuItem2) child;
								}
							}
						}

					}

					// 如果不是取消的结果，则更新选择框
					if ((Integer) o >= 0) {

						// 隐藏窗口
						hideMenu();
						commitSelection();
						// 确保选择器及时更新其值
						InputEventManager.requestUpdate();
					}
				}
				return null;
			}
		}, null);
	}

	public void openMenu(boolean flag) {
		// && binds tighter than ||: the simple dialog is used inside a focused Paragraph, or on
		// Android with the native theme; every other case uses the complex dialog.
		if (flag || Config.platform.equals("Android") && theme.equals("native")) {
			openSimpleMenu();
		} else {
			openComplexMenu();
		}
	}

	/**
	 * Order matters: close other popups, reset and hide the dialog, show its content, set the
	 * title, lay out the buttons, size the wheel to the dialog's content, refit labels, attach the
	 * wheel, scroll to the committed item, and show the dialog.
	 */
	public void openComplexMenu() {

		// 关闭其他打开的窗口
		PopupManager.hideCurrentPopup();
		menu.reset();
		DialogManager.dismissDialog(menu);
		menu.showContent();

		// Make sure the header is set
		readByte(LanguageManager.pleaseSelectText);

		TextItem buttons[] = { menu.okButton, menu.cancelButton };

		menu.layoutButtonsHorizontal(buttons);
		menu.setFlags(true, false);

		((DateWheel) popup.contentWidget).setHeight(menu.contentBubble.widthValue);
		((DateWheel) popup.contentWidget).layoutTopAnimator();
		// Re-fit the labels of the menu items to the item size
		MenuItem2 mi = null;
		for (BaseWidget b = popup.contentWidget.firstChild; b != null; b = b.focusNext) {
			if (b instanceof MenuItem2) {
				mi = (MenuItem2) b;

				// Label room is the item's horizontal extent minus itemWidth; for example 300
				// minus 40 leaves 260.
				int containerWidth = mi.getHeight()
						- (MenuItem2.itemWidth);

				mi.displayText = TextWrapper.create()
						.fitFirstLine(mi.text2, containerWidth, font, false, renderContext);
			}
		}

		// Show contents (the dialog's layout passes over widgets not visible)
		popup.contentWidget.setVisible(true);
		menu.setContents(new StyledElement[] { popup.contentWidget });

		// If an item is selected, scroll the content so that it is visible
		if (selectedItem != null) {
			int topY = selectedItem.getTop();
			int h = selectedItem.getWidth();

			int dialogHeight = menu.contentBubble.heightValue;
			// Scrolls just enough to bring the committed item's bottom into view, never a negative
			// amount. With a top of 250, a row of 40 and a dialog of 200 this gives 90; with a top
			// of 100 it gives 0.
			int offset = topY < dialogHeight ? topY + h > dialogHeight ? topY
					+ h - dialogHeight : 0 : topY + h - dialogHeight;

			menu.contentBubble.setPriority(offset);
		}

		// Only show the dialog when it contains items
		if (mi != null) {

			DialogManager.showDialog(menu);
		}
	}

	/**
	 * Numbers the items in chain order into lineIndex and itemValues, then opens the platform
	 * choice dialog at the initial index, or -1 when nothing matches.
	 */
	public void openSimpleMenu() {

		// 获取所有选择项的集合
		itemValues = new String[((DateWheel) popup.contentWidget).childCount];
		String title = LanguageManager.selectTitle;
		int choiceIndex = -1;
		int i = 0;
		MenuItem2 current = selectedItem;
		BaseWidget b = popup.contentWidget.firstChild;
		for (; b != null; b = b.focusNext) {
			if (b instanceof MenuItem2) {
				MenuItem2 item = (MenuItem2) b;
				String key = item.getText2();
				itemValues[i] = key;
				item.lineIndex = i;

				// 如果已经选择，则设置为当前选择项
				if (current != null && current.equals(item)) {
					choiceIndex = i;
					selectedItem = item;
				} else if (item.isDefault()) {
					choiceIndex = i;
					selectedItem = item;
				}
				i++;

			}
		}

		if ("simple".equals(displayMode))
			GraphicsUtil.showChoiceDialog(title, itemValues, choiceIndex,
					buildSimpleCallback(), displayMode);
		else
			GraphicsUtil.showChoiceDialog(title, itemValues, choiceIndex,
					buildSelectionCallback(), displayMode);

	}

	/**
	 * Builds an item from s with display mode 1 and a vertical size taken from the list background
	 * image's height, appends it, and routes its taps here.
	 */
	public void addItem(String s) {
		MenuItem2 item = new MenuItem2();
		item.readByte(s);
		item.setDisplayMode(1);
		item.setWidth(Resources.getListItemBgImage().getHeight());
		popup.addItem(item, false);
		item.setListener(this);
	}

	/**
	 * 将组件添加到菜单中
	 * 
	 * @param menuItem
	 */
	public byte removeItem(MenuItem2 menuItem, boolean relayout) {
		// Returns 1 when the item was removed, and -1 when there is no popup or the item was not
		// found.
		return (byte) (popup != null && popup.contentWidget.removeChild(menuItem) ? 1 : -1);
	}

	/**
	 * Appends an item while keeping the selection consistent. Example: the first plain item A
	 * becomes default and selected, and since it is the only child its label and value are shown;
	 * a later default item B takes over the label and value and A loses its highlight; a plain
	 * item C changes nothing.
	 */
	public void attachItem(MenuItem2 menuItem) {
		if (popup != null && menuItem != null) {
			// 确保存在的弹出窗口及时关闭
			if (popup.scrolling) {
				PopupManager.hidePopup(popup);
				InputEventManager.requestUpdate();
			}

			// 将该项目添加到内容面板的末尾，并确保其位置正确
			popup.addItem(menuItem, false);

			// 设置选择值
			if (selectedItem == null && !menuItem.isDefault()) {
				menuItem.setDefault(true);
				selectedItem = menuItem;
			}

			if (menuItem.isDefault() && selectedItem != menuItem) {
				setText4(menuItem.getText2());
				this.setValue(menuItem.getValue());

				// 清除最后选择标记
				if (selectedItem != null) {
					selectedItem.setFocused(false);
				}

				// 重新设置选择项
				selectedItem = menuItem;
			}
			// 如果只有一个项，则使用该项的文本和值
			else if (popup.contentWidget.firstChild != null
					&& popup.contentWidget.firstChild == popup.contentWidget.lastChild) {
				setText4(menuItem.getText2());
				this.setValue(menuItem.getValue());
			}

			// 确保其在当前窗体有效时分发事件
			menuItem.setListener(this);
		}
	}

	/**
	 * Moves every item from mi onward up by one item extent, adds mi to the wheel, and shrinks the
	 * wheel by one item. Returns -1 without a popup and 0 otherwise.
	 */
	public byte placeItem(MenuItem2 mi, boolean flag) {
		int result = 0;
		if (popup == null)
			result = -1;
		else if (popup.contentWidget != null) {
			// 确保当前打开的弹出窗口被关闭
			if (popup.scrolling) {
				PopupManager.hidePopup(popup);
				InputEventManager.requestUpdate();
			}

			// 移动后面的所有选项
			BaseWidget b = mi;
			for (; b != null; b = b.focusNext) {
				if (b != null && b instanceof MenuItem2) {
					b.setTop(b.getTop() - MenuItem2.itemWidth);
				}
			}

			DateWheel wheel = (DateWheel) popup.contentWidget;
			wheel.addCell(mi, false);

			// When flag is false and mi was the default item, the selection falls back to the
			// first child, or is cleared if the list has no first child.
			if (!flag) {
				MenuItem2 topItem = (MenuItem2) popup.contentWidget.firstChild;
				if (mi.isDefault()) {
					if (topItem != null) {
						setText4(topItem.getText2());
						this.setValue(topItem.getValue());
						topItem.setFocused(true);
						selectedItem = topItem;
					} else {
						setText4("");
						this.setValue("");
						mi.setFocused(false);
						selectedItem = null;
					}
				}
			}
			// 列表尺寸减去一项
			wheel.setWidth(wheel.getWidth() - MenuItem2.itemWidth);
		}
		return (byte) result;
	}

	/**
	 * 将组件添加到菜单中
	 * 
	 * @param menuItem
	 */
	public void addItemWith(MenuItem2 menuItem, ClickListener listener) {

		// 将该项目添加到内容面板的末尾，并确保其位置正确
		popup.addItem(menuItem, false);

		menuItem.setListener(listener);

	}

	/**
	 * 设置可编辑性
	 * 
	 * @param b
	 */
	public void setEditable(boolean b) {

		editable = b;

	}

	public void setText4(String text) {
		// 获得第一行并且设置它
		setInputText(text);

	}

	public String getText3() {

		return getInputText();

	}

	/**
	 * 根据inputText重新格式化在屏幕上显示的文本
	 */
	public void setInputText(String label) {

		inputText = label;

		// 确保文本适合区域
		displayText = TextWrapper.create().fitFirstLine(inputText,
				getHeight() - arrowWidth - Resources.selectInset * 2, font, false,
				renderContext);

	}

	@Override
	public void setHeight(int h) {

		super.setHeight(h);

		// Keeps the list at least as wide as the box; the popup check covers the time before
		// construction and after dispose.
		if (popup != null && popup.contentWidget.height < height) {
			listWidth = height;
		}
		setInputText(inputText);

	}

	public String getInputText() {
		return inputText;
	}

	/**
	 * When editable, typed text is matched against item labels first, so the result is the matched
	 * item's value or the typed text itself.
	 */
	public Object getValue() {
		if (editable && inputText != null)
			selectByKey(inputText);
		return value4;
	}

	/**
	 * Draws a nine-patch frame over the whole box: type 0 plain, 1 pressed, 2 focused, 3 disabled.
	 * A missing or empty frame set, or any other type, draws nothing.
	 */
	public static void drawArrow(Object g, int x, int y, int width, int height,
			int type, Object icon, Object style) {
		if (type == 0) {
			if (Resources.getSelectFrames() != null
					&& Resources.getSelectFrames().length != 0)
				ImageUtil.drawNinePatch(g, Resources.getSelectFrames(), x, y,
						width, height);
		} else if (type == 1) {
			if (Resources.getSelectDownFrames() != null
					&& Resources.getSelectDownFrames().length != 0)
				ImageUtil.drawNinePatch(g, Resources.getSelectDownFrames(), x, y, width,
						height);
		} else if (type == 2) {
			if (Resources.getSelectFocusFrames() != null
					&& Resources.getSelectFocusFrames().length != 0)
				ImageUtil.drawNinePatch(g, Resources.getSelectFocusFrames(), x, y,
						width, height);
		} else if (type == 3) {
			if (Resources.getSelectDisableFrames() != null
					&& Resources.getSelectDisableFrames().length != 0)
				ImageUtil.drawNinePatch(g, Resources.getSelectDisableFrames(), x, y,
						width, height);
		}
	}

	public void onDraw(Object g) {

		// Nothing is drawn while disabled or when the horizontal extent is 0 or less.
		if (isEnabled()) {

			baseX = getScreenX();
			baseY = getScreenY();

			baseWidth = getHeight();
			baseHeight = getWidth();

			if (baseWidth > 0) { // height相当于width
				GraphicsUtil.clipCanvas(g, baseX, baseY, baseWidth, baseHeight);
				clipBounds = ((Canvas) g).getClipBounds();

				textAreaWidth = baseWidth - arrowWidth
						- Resources.selectInset * 2;
				// Centres the label in the text area: an area of 162 with text 100 wide gives an
				// offset of 31.
				textOffsetX = (textAreaWidth - GraphicsUtil.measureTextWidth(
						font, displayText,renderContext)) >> 1;

				// 绘制内容
				paintContent(g);

				// 设置字体
				GraphicsUtil.applyTextStyle(g, font, renderContext);

				// 绘制标题文本
				if (showText) {
					GraphicsUtil.drawText(g, displayText, baseX
							+ Resources.selectInset + textOffsetX, baseY + textY,
							51,renderContext);
				}
				GraphicsUtil.restoreCanvas(g);

			}
		}
	}

	public void onLongPress(int x, int y, int flag) {
	}

	/**
	 * Drops the popup and both listeners; afterwards popup is null.
	 */
	public void dispose() {
		if (popup != null) {
			popup.dispose();
			popup = null;
		}
		hostListener = null;
		listener = null;
	}

	/**
	 * The box's height after setOuterHeight is what goes to the superclass, and the label is then
	 * refitted to the new size.
	 */
	public void updateHeight(int newHeight) {

		this.setOuterHeight(newHeight);
		super.updateHeight(getHeight());
		// --------------
		setInputText(inputText);
	}

	/**
	 * Without a parent, or with an active parent, editing addresses the text part; otherwise it
	 * addresses the arrow part. The pressed-style pair is reapplied only when there is a parent.
	 */
	public void onPressChanged(boolean pressed) {

		if (parent2 == null) {
			pageIndex = 0;
		} else {
			if (parent2.active) {
				pageIndex = 0;
			} else {
				pageIndex = 1;
			}
			if (styleSourceBackup != null || styleSourceBackupAlt != null) {
				compare(styleSourceBackup, styleSourceBackupAlt);
			}
			InputEventManager.requestUpdate();
		}
	}

	/**
	 * Reapplies the hover style pair if either half is set, then asks for a redraw.
	 */
	public void onHoverChanged(boolean hover) {
		// 应用样式链接
		if (textA != null || textAAlt != null) {
			compare(textA, textAAlt);
		}
		InputEventManager.requestUpdate();
	}

	/**
	 * A box that is not editable forwards every action to parent2, which must then be non-null.
	 */
	public void onTopChanged(int action) {

		if (!editable)
			parent2.onTopChanged(action);
		else
			switch (action) {

			// On page 0 this starts inline editing at the box's own screen position; on page 1 it
			// opens the complex or native list.
			case -5:
				if (pageIndex == 0) {
					if (clipBounds != null && clipBounds.top != 0
							&& clipBounds.bottom != 0) {
						savedClip = clipBounds;

					}
					if (inputText == null) {
						GraphicsUtil.addLayoutElement(savedClip, this, null, 0,
								inputText, getScreenX(), getScreenY(), height,
								width, this, false, isLocked(), 0, false, 0);
						break;
					}
					GraphicsUtil.addLayoutElement(savedClip, this, null, 0,
							inputText, getScreenX(), getScreenY(), height,
							width, this, false, isLocked(), inputText.length(),
							false, 0);
					break;
				}
				openMenu(false);
				break;

			// Increments pageIndex; moving past 1 clamps it back and forwards the action, for
			// example 1 becomes 2, is reset to 1, and parent2 receives the action.
			case -4:
				pageIndex++;
				if (pageIndex > 1) {
					pageIndex = 1;
					parent2.onTopChanged(action);
				}
				break;

			case -3:
				pageIndex--;
				if (pageIndex < 0) {
					pageIndex = 0;
					parent2.onTopChanged(action);
				}
				break;

			default:
				parent2.onTopChanged(action);
				break;
			}
	}

	/**
	 * Any value that is not a String fails the cast with ClassCastException.
	 */
	public void setValue(Object value) {
		this.value4 = (String) value;

	}

	/**
	 * Matches items by value, moves the highlight and updates value and label. Returns 1 when
	 * found; when not found it returns -1 if the box is not editable, and otherwise takes v as
	 * both label and value and returns 1.
	 */
	public int selectByValue(String v) {
		boolean selected = false;
		if (popup != null && popup.contentWidget != null) {
			for (MenuItem2 b = (MenuItem2) ((DateWheel) popup.contentWidget).firstChild; b != null; b = (MenuItem2) b.focusNext) {
				if (b != null) {
					if (v.equals(b.value)) {

						selected = true;

						// 选择当前选择项
						if (!b.equals(selectedItem)) {
							if (selectedItem != null)
								selectedItem.setFocused(false);
							selectedItem = b;
							selectedItem.setFocused(true);
						}

						// 设置值
						setValue(b.value);
						setText4(b.text2);

						break;
					}
				}
			}

		}

		// 如果是可编辑状态，则选择是有效的
		if (!selected) {
			if (!editable)
				return -1;
			else {
				this.setText4(v);
				this.value4 = v;
			}
		}
		return 1;
	}

	public String getFormat() {
		return "txt";
	}

	/**
	 * A progress code of 3 sets the label to uri and reapplies styles when the previous non-null
	 * text differs; a code of 2 selects the item whose label equals uri.
	 */
	public void onProgress(String uri, int progress0, int progress1) {
		String oldVal = inputText;

		if (progress0 == 3) {
			this.setInputText(uri);
			if (oldVal != null && !oldVal.equals(uri)) {
				if (styleSourceCopy != null || styleOverride != null) {
					compare(styleSourceCopy, styleOverride);
				}
			}
		} else if (progress0 == 2) {
			selectByKey(uri);
		}
	}

	/**
	 * Matches by label; a hit becomes both committed and tentative. Without a hit, including a
	 * null key, the selection is cleared and the key itself becomes label and value.
	 */
	public void selectByKey(String key) {
		boolean selected = false;
		for (MenuItem2 b = (MenuItem2) popup.contentWidget.firstChild; b != null; b = (MenuItem2) b.focusNext) {
			// 设置选项并跳出循环
			if (key != null && key.equals(b.text2)) {
				markSelected(b);
				setValue(b.value);
				setText4(b.getText2());
				selected = true;
				selectedItem = b;
				lastSelected = selectedItem;
				break;
			}
		}

		if (!selected) {
			if (selectedItem != null) {
				selectedItem.setFocused(false);
				selectedItem = null;
			}
			setInputText(key);
			setValue(key);
		}
	}

	/**
	 * restoreText is set as the value first, but selectByKey then overwrites it: with the matched
	 * item's value when restoreValue matches a label, and otherwise with restoreValue itself.
	 */
	public void reset() {
		this.setValue(restoreText);
		this.setInputText(restoreValue);
		selectByKey(restoreValue);
	}

	/**
	 * obj must be a String array of at least two entries: index 0 is the reset label and index 1
	 * the reset value.
	 */
	public void setPending(Object obj) {
		this.restoreValue = ((String[]) obj)[0];
		this.restoreText = ((String[]) obj)[1];
	}

	/**
	 * Puts an item at a position in the chain. Example: with A, B, C and index 1, X replaces B,
	 * giving A, X, C, and B is unlinked. An index at or past the end appends.
	 */
	public void onAttach(int index, Object obj) {
		if (obj instanceof MenuItem2) {
			MenuItem2 item = (MenuItem2) obj;

			if (popup != null && popup.contentWidget != null) {
				DateWheel wheel = (DateWheel) popup.contentWidget;

				int size = 0;
				// Ensure the correct order of elements
				for (BaseWidget b = wheel.firstChild; b != null; b = b.focusNext, size++) {
					// Replace the current item
					if (index == size) {

						// Put the menu item in place of the item at the
						// specified index
						if (!b.equals(item)) {
							if (wheel.firstChild == b) {
								wheel.firstChild = item;
							}
							if (wheel.lastChild == b) {
								wheel.lastChild = item;
							}
							// Relink the neighbours to the new item
							if (b.focusPrev != null) {
								item.focusPrev = b.focusPrev;
								b.focusPrev.focusNext = item;
								b.focusPrev = null;
							}

							if (b.focusNext != null) {
								item.focusNext = b.focusNext;
								b.focusNext.focusPrev = item;
								b.focusNext = null;
							}
						}

						// Pushes size past index so the append check below is skipped after a
						// replacement.
						size++;
						break;
					}
				}

				// Just append the new menu item to the end of the content
				if (index >= size) {
					wheel.lastChild.focusNext = item;
					item.focusPrev = wheel.lastChild;
					wheel.lastChild = item;
				}

				item.setParent((Container2) wheel);
			}

			// Set the current value and label
			if (item.isDefault()) {
				setText4(item.getText2());
				this.setValue(item.getValue());
				selectedItem = item;
			} else if (popup.contentWidget.firstChild != null
					&& popup.contentWidget.firstChild == popup.contentWidget.lastChild) {
				setText4(item.getText2());
				this.setValue(item.getValue());
			}

			item.setListener(this);

			InputEventManager.requestUpdate();
		}
	}

	/**
	 * Length 0 empties the list and clears label and value. A shorter length cuts the chain after
	 * that many items: for 2 of 5, the second item becomes lastChild. A length of childCount or
	 * more changes nothing.
	 */
	public void truncateItems(int length) {
		if (popup != null && popup.contentWidget != null) {
			DateWheel wheel = (DateWheel) popup.contentWidget;

			if (length == 0) {
				wheel.clearChildren();

				// Reset the active item
				setText4("");
				this.setValue("");

				InputEventManager.requestUpdate();
			} else if (length < wheel.childCount) {
				int size = 0;

				BaseWidget b = wheel.firstChild;
				for (; b != wheel.lastChild; b = b.focusNext) {
					size++;

					// Cut the list after the item at the new length
					if (size == length) {
						wheel.lastChild = b;
						b.focusNext = null;
						break;
					}
				}

				wheel.childCount = length;
			}
		}
	}

	/**
	 * 通过关键字选择
	 * 
	 * @param key
	 */
	public void selectByName(String key) {

		if (popup != null && popup.contentWidget != null) {
			for (MenuItem2 b = (MenuItem2) ((DateWheel) popup.contentWidget).firstChild; b != null; b = (MenuItem2) b.focusNext) {
				if (b != null) {
					if (key.equals(b.text2)) {
						b.setFocused(true);
						selectedItem = b;
					} else {
						b.setFocused(false);
					}
				}
			}
		}

		// 修改显示值
		this.setText4(key);

	}

	public void paintContent(Object g) {
		// Frame choice: disabled uses type 3, a dirty layout 1, focused with focus shown 2,
		// otherwise 0. The arrow background strip is tiled only when enabled.
		arrowX = baseX + baseWidth - arrowWidth;

		Object buttonImg = Resources.getSelectArrowImage().getImage();

		if (drawIcons) {

			if (isEnabled2()) {

				if (isLayoutDirty()) {
					drawArrow(g, baseX, baseY, baseWidth, baseHeight, 1,
							buttonImg, renderContext);
				} else if (isFocused()) {
					if (UiManager.focusVisible || isLayoutDirty()) {
						drawArrow(g, baseX, baseY, baseWidth, baseHeight, 2,
								buttonImg, renderContext);
					} else {

						drawArrow(g, baseX, baseY, baseWidth, baseHeight, 0,
								buttonImg, renderContext);
					}

				} else {

					drawArrow(g, baseX, baseY, baseWidth, baseHeight, 0,
							buttonImg, renderContext);
				}

				// 平铺右侧的箭头背景
				ImageUtil.tileVertical(g, Resources.getSelectArrowBgImage().getImage(),
						arrowX, baseY + 1, arrowWidth, baseHeight - 2);
			} else {
				drawArrow(g, baseX, baseY, baseWidth, baseHeight, 3, buttonImg,
						renderContext);
			}
		}
		GraphicsUtil.setPaintColor(g, ColorTheme.unusedColor19, renderContext);
		// Every enabled branch draws the same arrow image; a disabled box shows the "no" arrow
		// instead.
		if (isEnabled2()) {
			if (isFocused()) {
				if (pageIndex == 0) {
					GraphicsUtil.drawImage(g, buttonImg,
							arrowX + arrowOffsetX, baseY + arrowOffsetY,
							51);
				} else if (UiManager.focusVisible || isLayoutDirty()) {
					GraphicsUtil.drawImage(g, buttonImg,
							arrowX + arrowOffsetX, baseY + arrowOffsetY,
							51);
				} else {
					GraphicsUtil.drawImage(g, buttonImg,
							arrowX + arrowOffsetX, baseY + arrowOffsetY,
							51);
				}

			} else {

				GraphicsUtil.drawImage(g, buttonImg, arrowX + arrowOffsetX,
						baseY + arrowOffsetY, 51);
			}
		} else {
			GraphicsUtil.drawImage(g, Resources.getSelectArrowNoImage().getImage(),
					arrowX + arrowOffsetX, baseY + arrowOffsetY, 51);
		}

	}

	/**
	 * Feeds the flag through each item's handleEnter in chain order, each result becoming the next
	 * input, and returns the last one.
	 */
	public boolean handleEnter(boolean selected, Page page) {
		for (BaseWidget b = popup.contentWidget.firstChild; b != null; b = b.focusNext) {
			selected = ((MenuItem2) b).handleEnter(selected, null);
		}
		return selected;
	}

	/**
	 * After the base styles, a "height" or "width" property given as an image URL sizes the box
	 * from that image's height or width, keeping the current size when the image size is 0; any
	 * other value is parsed. Under this class's swap, "height" sets width and "width" sets height.
	 */
	public void applyStyleSet(BaseWindow node) {
		super.applyStyleSet(node);

		// ---------------------
		if (this.styleSet != null) {
			this.theme = this.styleSet.getOrDefault("theme", theme);
			String value;// 值
			value = styleSet.getProperty("height");
			if (value != null) {
				if (StringUtil.isImageUrl(value)) {
					CachedImage img = CachedImageFactory.loadImage(value);
					if (img != null) {
						int size = img.getHeight();

						CachedImageFactory.releaseImage(img);
						this.setWidth(size == 0 ? width : size);
						heightIsPercent = true;
						heightValue = this.getWidth();
					}
				} else {

					ComponentBuilder.parseHeight(value, this);
				}
			}

			value = styleSet.getProperty("width");
			if (value != null) {
				if (StringUtil.isImageUrl(value)) {
					CachedImage img = CachedImageFactory.loadImage(value);
					if (img != null) {
						int size = img.getWidth();

						CachedImageFactory.releaseImage(img);
						this.setHeight(size == 0 ? height : size);
						widthIsPercent = true;
						widthValue = this.getHeight();
					}
				} else {
					ComponentBuilder.parseWidth(value, this);
				}
			}
		}
		// ---------------------

	}

	/**
	 * 重新设置当前下拉框长度
	 * 
	 * @param listWidth
	 */
	public void setListWidth(int listWidth) {
		// Applies only when the content is a DateWheel; it sets the field, the wheel's horizontal
		// extent and the page states to the same width.
		if (popup != null && popup.contentWidget != null
				&& popup.contentWidget instanceof DateWheel) {
			DateWheel wheel = (DateWheel) popup.contentWidget;
			this.listWidth = listWidth;
			wheel.setHeight(listWidth);
			EmptyView.setAllPageStates(wheel, listWidth);
		}

	}

	public void onFinished() {
	}

}
