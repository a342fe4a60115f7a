/*
 * Builds a full-screen window that shows a table read from an XML element, with a title bar on top
 * and a menu page whose parsed items are followed by fixed scroll-to-top and scroll-to-bottom
 * entries. parseNode builds everything in order: the menu page, then a Paragraph content widget
 * below the bar, then a TableView that is handed the "table" child and fills itself in on a
 * background thread. Menu clicks come back through componentClick, which either scrolls the
 * content, refreshes the frame, or turns the item's URL into a request and opens it. relayout
 * resizes the window, the content and the table to the current screen size and makes the table pad
 * itself again.
 */
package com.calvolia.widget;

import com.calvolia.callback.Converter;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

/**
 * Acts as its own click listener, so the built-in menu entries and any parsed items both report to
 * componentClick.
 */
public class TableScreen extends BaseWindow implements ClickListener {
	public boolean loaded;
	/**
	 * Holds the "menu" child only while buildMenuItems runs; it is cleared right after.
	 */
	private org.a.b.b_2 menuData;
	/**
	 * Null until parseNode creates it; relayout checks for null before touching it.
	 */
	TableView table;

	public TableScreen(final String caption) {
		super(caption, (byte) 15);
		this.loaded = false;
		this.menuData = null;
		this.table = null;
		// The argument is ignored; this attaches the window to itself and sizes it to the screen.
		layoutPicturePane(CommandHandler.getInstance());
		this.layoutData.setVisible(false);
	}

	@Override
	public void parseNode(final Object element, final Converter adapter) {
		super.parseNode(element, adapter);
				// The id is read after the base parse and passed on to the native view.
				this.id = XmlHelper.getAttr(element, "id");
		ScriptBridge.updateString(this.nativeView, this.id);
		// The menu page is shown inside the button bar and uses this window as its parent.
		this.layoutData.pageView = this.buttonBar;
		this.layoutData.pageView.attached = true;
		this.layoutData.parent2 = this;
		this.menuData = XmlHelper.getChild(element, "menu");
		// buildMenuItems may return null, which the merge below handles by showing only the two
		// built-in entries.
		final MenuItem2[] menu1 = ComponentBuilder.buildMenuItems(this.menuData, this.layoutData, this);
		this.menuData = null;
		this.layoutData.resetLayout();
		this.layoutData.showNextPage(FrameManager.getInstance().closeBar);
		// The two built-in entries are matched later by their localized text, not by identity.
		MenuItem2[] menu2 = new MenuItem2[2];
		menu2[0] = new MenuItem2();
		menu2[0].setText(LanguageManager.menuTop);
		menu2[0].setListener((ClickListener) this);
		menu2[1] = new MenuItem2();
		menu2[1].setText(LanguageManager.menuBottom);
		menu2[1].setListener((ClickListener) this);
		// The page keeps parsed items first and the built-ins last; for example three parsed items
		// give five entries, with top at index 3 and bottom at index 4.
		if (menu1 == null) {
			this.layoutData.pageArray = new MenuItem2[menu2.length];
			System.arraycopy(menu2, 0, this.layoutData.pageArray, 0, menu2.length);
		} else {
			this.layoutData.pageArray = new MenuItem2[menu1.length + menu2.length];
			System.arraycopy(menu1, 0, this.layoutData.pageArray, 0, menu1.length);
			System.arraycopy(menu2, 0, this.layoutData.pageArray, menu1.length, menu2.length);
		}
		this.layoutData.setPage(FrameManager.getInstance().homeBar);
		if (Resources.getNavBgImage() != null) {
			this.layoutData.pageView.background = Resources.getNavBgImage();
		}
		final String title = XmlHelper.getAttrOr(element, "caption", "");
		// Orientation is applied before the second layoutPicturePane so that relayout works with
		// the current screen size.
		this.loadOrientation(element);
		this.applyOrientation();
		layoutPicturePane(this);
		// In this class the bar's getWidth is used as its vertical size, so the content fills the
		// screen below the bar.
		this.contentWidget = new Paragraph(Config.screenWidth, Config.screenHeight - this.buttonBar.getWidth());
		((Paragraph) this.contentWidget).pullingBottom = true;
		((Paragraph) this.contentWidget).overscrolled = true;
		this.table = new TableView(0, 0, Config.screenWidth, Config.screenHeight - this.buttonBar.getWidth(), false, (Paragraph) this.contentWidget);
		// loadTable returns at once; cells appear once the background parse finishes.
		this.table.loadTable(XmlHelper.getChild(element, "table"));
		this.appendChild(this.buttonBar);
		this.contentWidget.setTop(this.buttonBar.getWidth());
		this.appendChild(this.contentWidget);
		// Focus runs from the window to the content widget to the table.
		this.focused = this.contentWidget;
		this.contentWidget.focused = this.table;
		this.contentWidget.updateSelected(true, false);
		if (this.mainList != null) {
			this.mainList.setListener((ComponentListener) this);
		}
		// The main list's page is shown only when isFinished is set.
		if (this.mainList != null && this.mainList.layoutData!=null) {
			this.mainList.layoutData.setVisible(this.isFinished);
		}
		this.layoutData.refresh();
		this.buttonBar.readByte(title);
		this.addListener(this.buttonBar);
        LayoutManager.getInstance().attachView(this);
	}

	@Override
	public void componentClick(final BaseWidget component, final int clickCount, final int x, final int y) {
		if (component instanceof MenuItem2) {
			PopupManager.hideCurrentPopup();
			final MenuItem2 menuItem = (MenuItem2) component;
			// Because matching is by text, a parsed item whose text equals one of the localized
			// labels gets the built-in behaviour instead of its URL.
			if (menuItem.getText().equals(LanguageManager.menuBottom)) {
				this.scrollToBottom();
			} else if (menuItem.getText().equals(LanguageManager.menuTop)) {
				this.scrollToTop();
			} else if (menuItem.getText().equals(LanguageManager.menuClose)) {
				// refreshFrame is static; the getInstance result is discarded.
				UiManager.getInstance();
				UiManager.refreshFrame(false, false);
			} else {
				final String eventData = menuItem.getUrl();
				// Items with an empty URL do nothing beyond hiding the popup.
				if (!StringUtil.isEmpty((Object) eventData)) {
					Action command;
					// A URL becomes an HTTP request through the configured proxy; any other text
					// is turned into a command by the factory.
					if (StringUtil.isUrl(eventData)) {
						final HttpRequest conn = CommandFactory.createRequest(AppSettings.proxyName);
						conn.setUrl(eventData);
						command = conn;
					} else {
						command = CommandFactory.create(eventData, AppSettings.proxyName);
					}
					final UiManager iUIManager2 = UiManager.getInstance();
					iUIManager2.openHref(command);
				}
			}
		}
	}

	public void scrollToTop() {
		// The animator is told the new offset and the table's total vertical extent.
		this.contentWidget.offsetY = 0;
		if (((PagedScrollContainer) this.contentWidget).bottomAnimator != null) {
			((PagedScrollContainer) this.contentWidget).bottomAnimator.computeOffset(this.contentWidget.offsetY, this.table.getWidth());
		}
	}

	public void scrollToBottom() {
		// Scrolls only when the table is taller than its view; for example an extent of 600 with a
		// view of 400 gives an offset of 200. A redraw is requested either way.
		if (this.table.getWidth() > this.table.viewHeight && ((PagedScrollContainer) this.contentWidget).bottomAnimator != null) {
			this.contentWidget.offsetY = this.table.getWidth() - this.table.viewHeight;
			((PagedScrollContainer) this.contentWidget).bottomAnimator.computeOffset(this.contentWidget.offsetY, this.table.getWidth());
		}
		InputEventManager.requestUpdate();
	}

	@Override
	public void onComponentEvent(final ListContainer poptl, final BaseWidget2 component, final int x, final int y, final int event) {
		// The component is cast to MenuItem2 without a check.
		final MenuItem2 mi = (MenuItem2) component;
		switch (event) {
			case 3: {
				PopupManager.hideCurrentPopup();
				break;
			}
			case 4: {
				// Event 4 acts only on leaf items; items with children leave the popup open.
				if (mi.children.size() == 0) {
					this.handleMenuItem(mi);
					PopupManager.hideCurrentPopup();
				}
				break;
			}
		}
	}

	private void handleMenuItem(final MenuItem2 mi) {
	}

	@Override
	public void runScript(final String script) {
		ScriptBridge.postJs(script, this.nativeView);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public void layoutPicturePane(final Object window) {
		// The window argument is not used.
		this.onAttachedTo(this);
		this.relayout();
	}

	public void relayout() {
		// Window height is set from the screen width and width from the screen height, matching
		// how width carries vertical size here.
		this.setHeight(Config.screenWidth);
		this.setWidth(Config.screenHeight);
		if (this.contentWidget != null) {
			this.contentWidget.setHeight(Config.screenWidth);
			this.contentWidget.setWidth(Config.screenHeight - this.buttonBar.getWidth());
			if (this.table != null) {
				this.table.viewWidth = Config.screenWidth;
				// Updating the table's view size before rebuild lets it trim and re-pad its filler
				// rows and column for the new size.
				this.table.viewHeight = Config.screenHeight - this.buttonBar.getWidth();
				this.table.rebuild();
			}
			this.contentWidget.setTop(this.buttonBar.getWidth());
			((PagedScrollContainer) this.contentWidget).refreshOffset();
			InputEventManager.requestUpdate();
		}
	}
}
