/*
 * Shows a full-screen popup menu: a content page of menu items sits above a soft-key bar
 * (`layoutData`), with nested submenus stacked on top as further pages. The constructor builds
 * both widgets. Items are added through `addItem`/`addItems`, and `openSubmenu` builds, places and
 * shows child groups. `layoutAll` and `relayout` then place the content according to its owner
 * type: a select box, an attachment page, a table screen, or the generic bottom-right menu.
 * Pointer handling is two-phase: `pointerPressed` sets `hitPending`, and `flushPointer` consumes
 * it on release. `dispose` unlinks the content's children and drops the references.
 */
package com.calvolia.widget;

import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.settings.AppSettings;

public class EmptyView extends FormScreen {
	/**
	 * Notified with a null selection whenever `updateSelected` runs.
	 */
	private Listener menu;
	/**
	 * Static, so it is shared by every instance; when true, `updateSoftKeys` runs a full
	 * `layoutAll` first.
	 */
	public static boolean autoLayoutEnabled = false;
	/**
	 * Gates all of the repositioning in `onScroll`; when false, scrolling leaves the content where
	 * it is.
	 */
	public boolean autoResize = true;
	public boolean scrolling = false;
	protected boolean paused = false;
	/**
	 * Instance initializers run right after `super()`, so this is already true when the
	 * constructor tests it, and the content type there is decided by the container's type alone.
	 */
	public boolean useCompactLayout = true;

	public EmptyView(final int spacing, final BaseWidget container) {
		super(Config.screenWidth, Config.screenHeight);
		super.setX(0);
		super.setY(0);
		// Attachment pages and select boxes get a `DateWheel`; any other container gets a
		// `CardGridLayout`.
		if (!useCompactLayout || container instanceof AttachmentPage || container instanceof SelectBox) {
			this.contentWidget = new DateWheel(spacing);
		} else {
			this.contentWidget = new CardGridLayout(spacing);
		}
		// Right-aligns the content when updates are enabled: with screen width 240 and content
		// width 100, x becomes 140.
		if (AppSettings.enableUpdate) {
			this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
		} else {
			this.contentWidget.setX(0);
		}
		this.status = -1;
		this.layoutData = new NavBar();
		// The soft keys start as back/menu; `updateSoftKeys` later relabels them select/cancel.
		this.layoutData.readByte(LanguageManager.backMenu);
		this.layoutData.normalizeUrl(LanguageManager.menu);
		this.setListener(CommandHandler.getInstance());
		// The nav bar is appended before the content, so the content is nearer `lastChild` and is
		// reached first by `getPage` and by pointer dispatch.
		super.appendChild((BaseWidget) this.layoutData);
		super.appendChild(this.contentWidget);
	}

	@Override
	public void onTopChanged(final int x) {
		super.onTopChanged(x);
	}

	public void updateSoftKeys() {
		if (autoLayoutEnabled) {
			this.layoutAll();
		}
		// Relabels the soft keys only once the current frame reports it is finished.
		if (this.layoutData != null && FrameManager.getCurrentFrame().isFinished) {
			this.layoutData.readByte(LanguageManager.selectMenu);
			this.layoutData.normalizeUrl(LanguageManager.cancelMenu);
		}
	}

	public void addItem(final MenuItem2 item, final boolean enabled) {
		((DateWheel) this.contentWidget).addCell(item, enabled);
	}

	/**
	 * An empty array adds nothing but still re-anchors the content through `onScroll(0)`.
	 */
	public void addItems(final MenuItem2[] array, final boolean b) {
		for (int i = 0; i < array.length; ++i) {
			((DateWheel) this.contentWidget).addCell(array[i], b);
		}
		// Re-anchors the content now that its height has grown with the new cells.
		this.onScroll(0);
	}

	@Override
	public BaseWidget getTargetChild(final int index) {
		// Delegates to the topmost page, so a shown submenu answers before the root menu does.
		final DateWheel page = this.getPage();
		return (page != null) ? page.getTargetChild(index) : null;
	}

	/**
	 * Walks the focus links in both directions from the item and clears each sibling's subtree, so
	 * only the item's own branch stays open; the item itself is not cleared.
	 */
	private void closeSiblings(final MenuItem2 item) {
		for (MenuItem2 next = (MenuItem2) item.focusNext; next != null; next = (MenuItem2) next.focusNext) {
			MenuItem2.clearTree(next);
		}
		for (MenuItem2 prev = (MenuItem2) item.focusPrev; prev != null; prev = (MenuItem2) prev.focusPrev) {
			MenuItem2.clearTree(prev);
		}
	}

	public void openSubmenu(final MenuItem2 item) {
		// Null items and items without children open nothing.
		if (item == null || item.children == null || item.children.size() == 0) {
			return;
		}
		closeSiblings(item);
		// The child group is built lazily at half the screen width on first open; on a reopen, a
		// group already marked nested returns here, so repeated calls are no-ops.
		if (item.childGroup == null) {
			item.childGroup = new DateWheel(Config.screenWidth / 2);
			this.focused = item.childGroup;
			item.buildGroup();
		} else if (item.childGroup.getNested()) {
			return;
		}
		// Marked nested before it is shown, so a second call stops at the check above.
		item.childGroup.setNested(true);
		showSubmenu(item);
		item.childGroup.layoutWheelCells();
		InputEventManager.requestUpdate();
	}

	/**
	 * An item with no parent menu replaces the content outright, deactivating this screen and
	 * re-appending the bar and the new content; a nested item's group is appended on top as an
	 * extra page.
	 */
	private void showSubmenu(final MenuItem2 item) {
		this.positionSubmenu(item);
		if (item.parent2 == null) {
			this.parent2 = null;
			this.setActive(false);
			// The listener is copied from the current content before `contentWidget` is reassigned
			// on the next line; swapping these two lines would copy the group's own listener.
			item.childGroup.setComponentListener(((DateWheel) this.contentWidget).getComponentListener());
			this.contentWidget = item.childGroup;
			this.appendChild((BaseWidget) this.layoutData);
			this.appendChild(this.contentWidget);
			this.contentWidget.updateSelected(true, false);
		} else {
			super.appendChild((BaseWidget) item.childGroup);
			item.childGroup.updateSelected(true, false);
			item.childGroup.setComponentListener(((DateWheel) this.contentWidget).getComponentListener());
		}
	}

	@Override
	public void updateSelected(final boolean b, final boolean b2) {
		if (this.getMenu() != null) {
			this.getMenu().onComponentSelected(null);
		}
		// Focus returns to the root content before the selection is forwarded to it.
		this.focused = this.contentWidget;
		((DateWheel) this.contentWidget).updateSelected(b, b2);
	}

	public void setListener(final ComponentListener componentListener) {
		((DateWheel) this.contentWidget).setComponentListener(componentListener);
	}

	/**
	 * The argument is ignored. The content is bottom-anchored above the soft-key bar, whose height
	 * counts only when the bar is enabled: with screen height 320, bar height 40 and content
	 * height 100, y is 180, or 220 with the bar disabled.
	 */
	@Override
	public void onScroll(final int n) {
		if (this.autoResize) {
			int n2 = Config.softKeyBarHeight;
			if (this.layoutData != null && !this.layoutData.isEnabled()) {
				n2 = 0;
			}
			// Nothing moves while the content has no children.
			if (this.contentWidget.lastChild != null) {
				this.contentWidget.setY(Config.screenHeight - n2 - this.contentWidget.getHeight());
				// In a full-screen file browser, the app's alignment flag decides the side instead
				// of the update setting.
				if (FrameManager.getCurrentFrame() != null && FrameManager.getCurrentFrame() instanceof FileBrowser
						&& AppManager.currentApp.fullScreen) {
					if (AppManager.currentApp.rightAlign) {
						this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
					} else {
						this.contentWidget.setX(0);
					}
				} else if (AppSettings.enableUpdate) {
					this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
				} else {
					this.contentWidget.setX(0);
				}
			}
		}
	}

	@Override
	public boolean releaseChild(final BaseWidget baseWidget, final int n, final int n2) {
		for (BaseWidget baseWidget2 = this.firstChild; baseWidget2 != null; baseWidget2 = baseWidget2.focusNext) {
			if (baseWidget2 instanceof DateWheel) {
				if (ComponentBuilder.isWithinBounds(n, n2, baseWidget2)
						|| (this.layoutData != null && ComponentBuilder.isWithinBounds(n, n2, this.layoutData))) {
					return super.releaseChild(baseWidget, n, n2);
				}
			}
		}
		return super.releaseChild(baseWidget, n, n2);
	}

	public void setContentX(final int x) {
		this.contentWidget.setX(x);
	}

	public void setContentWidth(final int j) {
		this.contentWidget.setWidth(j);
	}

	/**
	 * Counts `DateWheel` children: the root content plus one for each submenu appended as its own
	 * page.
	 */
	public int getPageCount() {
		int n = 0;
		for (BaseWidget baseWidget = this.firstChild; baseWidget != null; baseWidget = baseWidget.focusNext) {
			if (baseWidget instanceof DateWheel) {
				++n;
			}
		}
		return n;
	}

	/**
	 * Searches from the top of the child list, falling back to `contentWidget` when no child is a
	 * `DateWheel`.
	 */
	public DateWheel getPage() {
		for (BaseWidget baseWidget = this.lastChild; baseWidget != null; baseWidget = baseWidget.focusPrev) {
			if (baseWidget instanceof DateWheel) {
				return (DateWheel) baseWidget;
			}
		}
		return (DateWheel) this.contentWidget;
	}

	@Override
	public void refresh() {
		this.contentWidget.refresh();
	}

	@Override
	public void dispose() {
		if (this.contentWidget != null && this.contentWidget.firstChild != null) {
			BaseWidget next;
			// The next sibling is saved before the links are cleared; otherwise nulling
			// `focusNext` would end the loop after one child.
			for (BaseWidget child = this.contentWidget.firstChild; child != null; child = next) {
				next = child.focusNext;
				// Home, search, menu and close bars belong to the frame manager and are shared
				// across screens.
				if (child != FrameManager.getInstance().homeBar && child != FrameManager.getInstance().searchBar
						&& child != FrameManager.getInstance().menuBar && child != FrameManager.getInstance().closeBar) {
					// the shared forward and back bars are left untouched
					if (child != FrameManager.getInstance().forwardBar && child != FrameManager.getInstance().backBar) {
						child.dispose();
						child.focusNext = null;
						child.focusPrev = null;
						child.parent2 = null;
					}
				} else {
					// shared bars are only detached, not disposed
					child.focusNext = null;
					child.focusPrev = null;
					child.parent2 = null;
				}
			}
		}
		// Both `contentWidget` and `parent2` become null, so any later call that touches the
		// content fails.
		this.contentWidget = (this.parent2 = null);
		this.layoutData = null;
	}

	@Override
	public void pointerPressed(final int n, final int n2) {
		// Arms `flushPointer` so that the matching release is processed.
		this.hitPending = true;
		boolean b = false;
		// Dispatches from the topmost child down and stops at the first child that takes the
		// press.
		for (BaseWidget baseWidget = this.lastChild; baseWidget != null; baseWidget = baseWidget.focusPrev) {
			if (this.dispatchPointer(baseWidget, n, n2)) {
				b = true;
				break;
			}
		}
		// A press that nothing took and that lies outside the soft-key bar flushes pending UI
		// work.
		if (!b && (this.layoutData == null || (this.layoutData != null && !ComponentBuilder.isWithinBounds(n, n2, this.layoutData)))) {
			UiManager.flushPending();
		}
	}

	@Override
	public void flushPointer(final int n, final int n2) {
		// Runs only after a press and clears the flag first, so each press yields at most one
		// release pass, delivered to the topmost child that accepts it.
		if (!this.hitPending) {
			return;
		}
		this.hitPending = false;
		for (BaseWidget baseWidget = this.lastChild; baseWidget != null; baseWidget = baseWidget.focusPrev) {
			if (this.releaseChild(baseWidget, n, n2)) {
				if (this.focused == baseWidget) {
					return;
				}
				return;
			}
		}
	}

	public Listener getMenu() {
		return this.menu;
	}

	public void setMenu(final Listener menu) {
		this.menu = menu;
	}

	@Override
	public void layoutAll() {
		// The screen takes the full display, and the bar is pinned to the bottom strip: with
		// height 320 and bar 40, its y is 280.
		this.setWidth(Config.screenWidth);
		this.setHeight(Config.screenHeight);
		if (this.layoutData != null) {
			this.layoutData.setWidth(Config.screenWidth);
			this.layoutData.setY(Config.screenHeight - Config.softKeyBarHeight);
			// `relayout` runs only when the bar exists and the content is a `DateWheel`.
			if (this.contentWidget instanceof DateWheel) {
				this.relayout();
			}
		}
		this.alignForTable();
	}

	/**
	 * When a table screen owns the content, the content is right-aligned and the screen resized;
	 * any exception, including a failing cast when the content is not a `DateWheel`, is printed
	 * and swallowed.
	 */
	private void alignForTable() {
		try {
			if (((DateWheel) this.contentWidget).owner instanceof TableScreen) {
				if (((TableScreen) ((DateWheel) this.contentWidget).owner).loaded) {
					this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
				} else {
					this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
				}
				this.setWidth(Config.screenWidth);
				this.setHeight(Config.screenHeight);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Places the popup below the select box, or above it when it does not fit.
	private void layoutForSelectBox() {
		if (this.contentWidget instanceof DateWheel) {
			final DateWheel dateWheel = (DateWheel) this.contentWidget;
			if (dateWheel.owner instanceof SelectBox) {
				final SelectBox selectBox = (SelectBox) dateWheel.owner;
				dateWheel.setWidth(selectBox.listWidth);
				this.setContentWidth(selectBox.listWidth - 1);
				// Each item takes the list width minus one.
				for (MenuItem2 item = (MenuItem2) dateWheel.firstChild; item != null; item = (MenuItem2) item.focusNext) {
					item.setWidth(selectBox.listWidth - 1);
				}
				final int anchorY = selectBox.getY();
				int x = selectBox.getX();
				final int width = dateWheel.getWidth();
				// Clamps the popup to the right edge: with x 200, width 60 and screen 240, 260
				// exceeds 239, so x becomes 179 and the content is set at 180.
				if (x + width > Config.screenWidth - 1) {
					x = Config.screenWidth - 1 - width;
				}
				this.setContentX(x + 1);
				this.contentWidget.setY(selectBox.getHeight() + anchorY);
				// Any focus state other than 1 flips the popup above the box and marks the wheel
				// as opening upward.
				if (this.contentWidget.getFocusState(this.contentWidget) != 1) {
					this.contentWidget.setY(anchorY - this.contentWidget.getHeight());
					((DateWheel) this.contentWidget).setUpward(true);
					if (this.contentWidget.getY() + this.contentWidget.getHeight() > this.contentWidget.getViewportEnd()) {
						this.contentWidget.setY(anchorY - this.contentWidget.getHeight());
					}
					// When the flipped popup would start above the viewport, it is pinned two
					// pixels below the viewport start.
					if (this.contentWidget.getY() < this.contentWidget.getViewportStart()) {
						this.contentWidget.setY(this.contentWidget.getViewportStart() + 2);
					}
				}
			}
		}
	}

	/**
	 * Anchors the popup at the centre of the page's focused widget: a widget at x 50 with width 40
	 * gives a centre x of 70.
	 */
	private void layoutForAttachmentPage() {
		final AttachmentPage page = (AttachmentPage) ((DateWheel) this.contentWidget).owner;
		final BaseWidget2 baseWidget2 = (BaseWidget2) page.focused;
		int centerY = baseWidget2.getY() + baseWidget2.getHeight() / 2;
		int centerX = baseWidget2.getX() + baseWidget2.getWidth() / 2;
		// An empty popup is left where it is.
		if (((DateWheel) this.contentWidget).getItemCount() <= 0) {
			return;
		}
		final int right = centerX + baseWidget2.getOffsetX();
		// On horizontal overflow, the popup opens leftward from the centre if it still clears the
		// page offset; otherwise it is pinned to the right screen edge.
		if (right + ((DateWheel) this.contentWidget).getWidth() > Config.screenWidth) {
			if (centerX - ((DateWheel) this.contentWidget).getWidth() > page.getOffsetX()) {
				centerX -= ((DateWheel) this.contentWidget).getWidth();
			} else {
				centerX = Config.screenWidth - ((DateWheel) this.contentWidget).getWidth();
			}
		}
		// The popup stays below the centre when it fits within content plus title height,
		// otherwise goes above if there is room, and otherwise is pinned so its bottom meets the
		// content height.
		if (((DateWheel) this.contentWidget).getHeight() + centerY <= Config.contentHeight + Config.titleBarHeight) {
		} else if (centerY - ((DateWheel) this.contentWidget).getHeight() > 0) {
			centerY -= ((DateWheel) this.contentWidget).getHeight();
		} else {
			centerY = Config.contentHeight - ((DateWheel) this.contentWidget).getHeight();
		}
		// A negative x is replaced by a fixed margin of 5.
		if (centerX < 0) {
			centerX = 5;
		}
		((DateWheel) this.contentWidget).setX(centerX + 1);
		((DateWheel) this.contentWidget).setY(centerY);
	}

	/**
	 * Dispatches on the content's owner: select boxes and attachment pages get their own
	 * placement, and everything else gets the generic menu layout below.
	 */
	public void relayout() {
		this.setWidth(Config.screenWidth);
		if (((DateWheel) this.contentWidget).owner instanceof SelectBox) {
			this.layoutForSelectBox();
		} else if (((DateWheel) this.contentWidget).owner instanceof AttachmentPage) {
			this.layoutForAttachmentPage();
		} else {
			this.layoutData.resetLayout();
			((DateWheel) this.contentWidget).onScroll(1);
			// Narrow menus, or those whose width equals that size, are capped at half the screen
			// width.
			if (((DateWheel) this.contentWidget).getWidth() <= Config.screenWidth / 2
					|| ((DateWheel) this.contentWidget).getWidth() == (Config.screenHeight + Config.screenOffset) / 2) {
				((DateWheel) this.contentWidget).maxWidth = Config.screenWidth / 2;
			}
			// Each item is re-laid out and any open submenu repositioned; every child's parent
			// group is set to half the screen width.
			for (MenuItem2 focusNext = (MenuItem2) this.contentWidget.firstChild; focusNext != null; focusNext = (MenuItem2) focusNext.focusNext) {
				focusNext.relayout();
				if (focusNext.children != null && focusNext.children.size() != 0) {
					this.positionSubmenu(focusNext);
					for (int i = 0; i < focusNext.children.size(); ++i) {
						focusNext.children.get(i).relayout();
						if (focusNext.children.get(i).parent2 != null) {
							focusNext.children.get(i).parent2.setWidth(Config.screenWidth / 2);
						}
					}
				}
			}
			this.setY(0);
			// Anchors the menu bottom-right above the bar: on a 240×320 screen with a 40-pixel
			// bar, a 120×100 menu lands at x 120, y 180.
			this.contentWidget.setY(Config.screenHeight - Config.softKeyBarHeight - this.contentWidget.getHeight());
			this.contentWidget.setX(Config.screenWidth - this.contentWidget.getWidth());
		}
		InputEventManager.requestUpdate();
	}

	// Places a submenu beside its parent menu and keeps it on screen.
	private void positionSubmenu(final MenuItem2 item) {
		// Focus moves to the child group even when it is null.
		this.focused = item.childGroup;
		if (item.childGroup != null) {
			int n = this.getWidth();
			if (item.parent2 != null) {
				// The parent's border flag picks the side; opening left overlaps the parent by one
				// and a half indents and clears the child's own flag.
				final boolean openLeft = ((DateWheel) item.parent2).showBorder;
				if (openLeft && item.childGroup != null) {
					item.childGroup.showBorder = !openLeft;
				}
				final int n2 = item.parent2.getX();
				if (openLeft) {
					if (item.childGroup != null) {
						// With parent x 100, child width 80 and indent 8, x is 100 − 80 + 12 = 32,
						// floored at 0.
						n = n2 - item.childGroup.getWidth() + Config.itemIndent * 3 / 2;
					}
					if (n < 0) {
						n = 0;
					}
				} else {
					// With parent x 100, width 120 and indent 8, x is 208; a child of width 80
					// would overflow a 240-wide screen, so it is moved to 160.
					n = n2 + item.parent2.getWidth() - Config.itemIndent * 3 / 2;
					if (n + item.childGroup.getWidth() > Config.screenWidth) {
						n = Config.screenWidth - item.childGroup.getWidth();
					}
				}
			}
			if (item.childGroup != null) {
				item.childGroup.setX(n);
			}
			// Space below runs from the item to the bar, or to the screen bottom when the bar is
			// disabled; space above runs from the title bar to the item.
			int n3 = Config.screenHeight - Config.softKeyBarHeight - item.getY();
			final int n4 = item.getY() - Config.titleBarHeight;
			if (this.layoutData != null) {
				if (this.layoutData.isEnabled()) {
					n3 = Config.screenHeight - Config.softKeyBarHeight - item.getY();
				} else {
					n3 = Config.screenHeight - item.getY();
				}
			}
			if (item.childGroup != null) {
				final int l = item.childGroup.getHeight();
				// The submenu top-aligns with the item if it fits below, otherwise bottom-aligns
				// with the item's bottom if it fits above, and otherwise sits two pixels under the
				// title bar.
				if (l <= n3) {
					item.childGroup.setY(item.getY());
				} else if (l <= n4) {
					item.childGroup.setY(item.getY() + item.getHeight() - l);
				} else {
					item.childGroup.setY(Config.titleBarHeight + 2);
				}
			}
		}
	}

	/**
	 * Gives every item of the wheel the list's extent, as setListWidth gives the wheel itself.
	 */
	public static void setAllPageStates(final DateWheel dateWheel, final int n) {
		// Each direct child, whatever its type, gets height `n`; the wheel's own size is not
		// changed.
		for (BaseWidget item = dateWheel.firstChild; item != null; item = item.focusNext) {
			item.setHeight(n);
		}
	}

	/**
	 * A null wheel is ignored; otherwise every item, fetched by index, is cast to `MenuItem2` and
	 * given the same display mode.
	 */
	public static void setItemsMode(final DateWheel dateWheel, final int n) {
		if (dateWheel != null) {
			for (int i = 0; i < dateWheel.getItemCount(); ++i) {
				((MenuItem2) dateWheel.getItemAt(i)).setDisplayMode(n);
			}
		}
	}
}
