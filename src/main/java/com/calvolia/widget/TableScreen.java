package com.calvolia.widget;

import com.calvolia.callback.Converter;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.action.Action;
import com.calvolia.action.CommandFactory;
import com.calvolia.action.HttpRequest;
import com.calvolia.settings.AppSettings;

/**
 * Window showing one TableView under a header, with a menu that always ends in "top" and "bottom"
 * entries.
 */
public class TableScreen extends BaseWindow implements ClickListener {
	public boolean loaded;
	private org.a.b.b_2 menuData;
	TableView table;

	public TableScreen(final String caption) {
		super(caption, (byte) 15);
		this.loaded = false;
		this.menuData = null;
		this.table = null;
		layoutPicturePane(CommandHandler.getInstance());
		this.historyData.setVisible(false);
	}

	@Override
	public void initFromData(final Object element, final Converter adapter) {
		super.initFromData(element, adapter);
				this.id = XmlHelper.getAttr(element, "id");
		ScriptBridge.updateString(this.nativeView, this.id);
		this.historyData.header = this.loadingScope;
		this.historyData.header.attached = true;
		this.historyData.parent2 = this;
		this.menuData = XmlHelper.getChild(element, "menu");
		final MenuItem2[] menu1 = ComponentBuilder.buildMenu(this.menuData, this.historyData, this);
		this.menuData = null;
		this.historyData.resetItems();
		this.historyData.setCloseButton(FrameManager.getInstance().closeBar);
		// The built-in top/bottom items follow any items from the element's "menu" child.
		MenuItem2[] menu2 = new MenuItem2[2];
		menu2[0] = new MenuItem2();
		menu2[0].setText(LanguageManager.menuTop);
		menu2[0].setClickListener((ClickListener) this);
		menu2[1] = new MenuItem2();
		menu2[1].setText(LanguageManager.menuBottom);
		menu2[1].setClickListener((ClickListener) this);
		if (menu1 == null) {
			this.historyData.menuItems = new MenuItem2[menu2.length];
			System.arraycopy(menu2, 0, this.historyData.menuItems, 0, menu2.length);
		} else {
			this.historyData.menuItems = new MenuItem2[menu1.length + menu2.length];
			System.arraycopy(menu1, 0, this.historyData.menuItems, 0, menu1.length);
			System.arraycopy(menu2, 0, this.historyData.menuItems, menu1.length, menu2.length);
		}
		this.historyData.setHomeButton(FrameManager.getInstance().homeBar);
		if (Resources.getInstance().getTitleBackground() != null) {
			this.historyData.header.setBackground(Resources.getInstance().getTitleBackground());
		}
		final String title = XmlHelper.getAttrOr(element, "caption", "");
		this.loadOrientation(element);
		this.applyOrientation();
		layoutPicturePane(this);
		this.contentWidget = new Paragraph(Config.screenWidth, Config.screenHeight - this.loadingScope.getWidth());
		((Paragraph) this.contentWidget).pullingBottom = true;
		((Paragraph) this.contentWidget).overscrolled = true;
		// The view height excludes the header; loadTable starts parsing in the background, so the
		// table is empty when the rest of this method runs.
		this.table = new TableView(0, 0, Config.screenWidth, Config.screenHeight - this.loadingScope.getWidth(), false, (Paragraph) this.contentWidget);
		this.table.loadTable(element);
		this.appendChild(this.loadingScope);
		this.contentWidget.setTop(this.loadingScope.getWidth());
		this.appendChild(this.contentWidget);
		this.focused = this.contentWidget;
		this.contentWidget.focused = this.table;
		this.contentWidget.updateSelected(true, false);
		if (this.mainList != null) {
			this.mainList.setListener(this);
		}
		if (this.mainList != null && this.mainList.historyData!=null) {
			this.mainList.historyData.setVisible(this.isFinished);
		}
		this.historyData.refresh();
		this.loadingScope.setTitle(title);
		this.addListener(this.loadingScope);
        LayoutManager.getInstance().requestLayout(this);
	}

	@Override
	public void componentClick(final BaseWidget component, final int clickCount, final int x, final int y) {
		if (component instanceof MenuItem2) {
			PopupManager.hide();
			final MenuItem2 menuItem = (MenuItem2) component;
			// Items are told apart by their localized text, so a custom item with the same caption
			// as a built-in one runs the built-in action instead of its command.
			if (menuItem.getText().equals(LanguageManager.menuBottom)) {
				this.scrollToBottom();
			} else if (menuItem.getText().equals(LanguageManager.menuTop)) {
				this.scrollToTop();
			} else if (menuItem.getText().equals(LanguageManager.menuClose)) {
				UiManager.getInstance();
				UiManager.closeCurrent();
			} else {
				final String eventData = menuItem.getCommand();
				if (!StringUtil.isEmpty((Object) eventData)) {
					Action command;
					// A URL command becomes an HTTP request through the configured proxy; any
					// other text is passed to CommandFactory.
					if (StringUtil.isUrl(eventData)) {
						final HttpRequest conn = CommandFactory.createRequest(AppSettings.proxyName);
						conn.setUrl(eventData);
						command = conn;
					} else {
						command = CommandFactory.create(eventData, AppSettings.proxyName);
					}
					final UiManager iUIManager2 = UiManager.getInstance();
					iUIManager2.execute(command);
				}
			}
		}
	}

	public void scrollToTop() {
		this.contentWidget.offsetY = 0;
		if (((Viewport) this.contentWidget).bottomAnimator != null) {
			((Viewport) this.contentWidget).bottomAnimator.setScroll(this.contentWidget.offsetY, this.table.getWidth());
		}
	}

	public void scrollToBottom() {
		// Scrolls only when the content is taller than the visible area.
		if (this.table.getWidth() > this.table.viewHeight && ((Viewport) this.contentWidget).bottomAnimator != null) {
			this.contentWidget.offsetY = this.table.getWidth() - this.table.viewHeight;
			((Viewport) this.contentWidget).bottomAnimator.setScroll(this.contentWidget.offsetY, this.table.getWidth());
		}
		InputEventManager.requestUpdate();
	}

	@Override
	public void onComponentEvent(final ListContainer poptl, final BaseWidget2 component, final int x, final int y, final int event) {
		// Every component here must be a MenuItem2, or the cast throws.
		final MenuItem2 mi = (MenuItem2) component;
		switch (event) {
			case 3: {
				PopupManager.hide();
				break;
			}
			case 4: {
				// Only items without sub-items run and close the menu.
				if (mi.subItems.size() == 0) {
					this.handleMenuItem(mi);
					UiManager.closeMenu();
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

	public void layoutPicturePane(final Container2 window) {
		this.onParentChanged(this);
		this.relayout();
	}

	/**
	 * Height takes the screen width and width the screen height, in the same swapped sense as
	 * TableView. The table is re-padded to the new view size.
	 */
	public void relayout() {
		this.setHeight(Config.screenWidth);
		this.setWidth(Config.screenHeight);
		if (this.contentWidget != null) {
			this.contentWidget.setHeight(Config.screenWidth);
			this.contentWidget.setWidth(Config.screenHeight - this.loadingScope.getWidth());
			if (this.table != null) {
				this.table.viewWidth = Config.screenWidth;
				this.table.viewHeight = Config.screenHeight - this.loadingScope.getWidth();
				this.table.rebuild();
			}
			this.contentWidget.setTop(this.loadingScope.getWidth());
			((Viewport) this.contentWidget).refreshOffset();
			InputEventManager.requestUpdate();
		}
	}
}
