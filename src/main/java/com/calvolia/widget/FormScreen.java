/*
 * Acts as a form-level container that owns a navigation bar, title, button bar, content container
 * and main list. It steers direction keys to the navigation bar's listener. It gathers picture
 * menu items from the current frame's list and opens them when they are clicked. It lays out the
 * root window from Config screen metrics. In handleKey, the choice of command depends on the key,
 * the form's subtype, AppSettings.enableUpdate and whether the shared loading dialog shows a wait.
 * layoutAll climbs to the root window and recomputes Config.contentHeight. It then runs the title,
 * navigation, pane, item pane and picture pane layout steps in that order, because the later steps
 * read contentHeight.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.engine.TaskEngine;
import com.calvolia.settings.AppSettings;

import java.util.ArrayList;

/**
 * Implements ComponentListener so that clicks on picture menu items come back through
 * onComponentEvent.
 */
public class FormScreen extends Container2 implements
		ComponentListener {

	/**
	 * navigation bar
	 */
	public NavBar layoutData;

	/**
	 * title bar
	 */
	public HtmlPage pageInfo = null;

	/**
	 * button bar
	 */
	public TitleBar buttonBar = null;

	/**
	 * content container
	 */
	public Container2 contentWidget = null;

	/**
	 * Read from the current frame by collectPictures and disposed together with the form.
	 */
	public EmptyView mainList = null;

	private ListLayout commandBar = null;

	/**
	 * Set and read only through the accessors below; each set is logged.
	 */
	private SeekBar2 currentSeekBar = null;
	/**
	 * Setting a non-null value also clears the background engine's work, as setFocusedItem shows.
	 */
	private PagedScrollContainer focusedItem = null;

	/**
	 * Passes x, w and false to Container2 and pins the form's origin at 0,0.
	 */
	public FormScreen(int x, int w) {
		super(x, w, false);

		setLeft(0);

		setTop(0);
	}

	public NavBar getLayoutData() {
		return layoutData;
	}

	/* notify component event */
	@Override
	public void handleKey(int key) {
		// Keeps the key as it was received, because key may be swapped below. The outer test for a
		// direction key uses CMKEY, while the inner up and down tests use the possibly swapped
		// key.
		int CMKEY = key;
		// setKeyDirection runs before any branch, even when a later return skips all handling or a wait
		// blocks the key.
		super.setKeyDirection(key);
		/* if key is up or down */
		if (CMKEY == MIN_TOUCH_X || CMKEY == MIN_TOUCH_Y) {
			// For EmptyView and DialogPanel the two direction codes trade places, so for these
			// forms a MIN_TOUCH_X press runs the down branch.
			if (this instanceof EmptyView || this instanceof DialogPanel) {
				if (CMKEY == MIN_TOUCH_X) {
					key = MIN_TOUCH_Y;
				} else {
					key = MIN_TOUCH_X;
				}
			}
			/* not set layoutData */
			if (layoutData == null || layoutData.listener5 == null) {
				// Without a navigation bar listener, direction keys are dropped after notification
				// and never reach super.handleKey.
				return;
			}
			/* if it is command processor */
			else if (layoutData.listener5 == CommandHandler.getInstance()) {
				/* if up */
				if (key == MIN_TOUCH_X) {
					if (layoutData != null && layoutData.listener5 != null) {
						// && binds tighter than ||, so this is true when a BaseWindow shows the
						// wait dialog, or when a wait is pending and active and this window's
						// waitingMode is 1. In the second case this form must also be a
						// BaseWindow.
						if (this instanceof BaseWindow
								&& UiManager.getInstance().loadingDialog.contentView.isEnabled()
								|| UiManager.getInstance().loadingDialog.inputDialog != null
								&& UiManager.getInstance().loadingDialog.inputDialog.active
								&& this instanceof BaseWindow
								&& ((BaseWindow) this).waitingMode == 1) {
							// While waiting with enableUpdate on, up selects and refreshes the
							// next page. With enableUpdate off, it selects the current page
							// without a refresh.
							if (AppSettings.enableUpdate) {
								CommandHandler.getInstance()
										.selectAndRefresh(
												this,
												layoutData.getNextPage(),
												layoutData.getNextPage());
							} else {
								CommandHandler.getInstance()
										.handleSelection(
												this,
												layoutData.getCurrentPage(),
												layoutData.getCurrentPage());
							}
						} else if (AppSettings.enableUpdate) {
							// When no wait is shown, enableUpdate on also moves to the next page
							// with a refresh.
							CommandHandler.getInstance().selectAndRefresh(this,
									layoutData.getNextPage(),
									layoutData.getNextPage());
						} else {
							// An EmptyView with enableUpdate off does not call the command handler
							// and passes key -5 to the container instead.
							if (this instanceof EmptyView) {
								super.handleKey(-5);
							} else {
								CommandHandler.getInstance()
										.handleSelection(
												this,
												layoutData.getCurrentPage(),
												layoutData.getCurrentPage());
							}

						}
					}
				}
				/* if down */
				else if (key == MIN_TOUCH_Y) {
					if (layoutData != null && layoutData.listener5 != null) {
						// Only a BaseWindow can be in a wait state here, so the cast in the wait
						// test below is reached only for BaseWindow forms.
						if (this instanceof BaseWindow) {
							/* fake waiting mode */
							if (this instanceof BaseWindow
									&& UiManager.getInstance().loadingDialog.contentView.isEnabled()
									|| UiManager.getInstance().loadingDialog.inputDialog != null
									&& UiManager.getInstance().loadingDialog.inputDialog.active
									&& ((BaseWindow) this).waitingMode == 1) {
								/*
								 * not allowed to update profile, execute the
								 * next command
								 */
								if (!AppSettings.enableUpdate) {
									// In the wait state, down reverses up's mapping. With
									// enableUpdate off it refreshes to the next page, and with it
									// on it selects the next page without a refresh.
									CommandHandler.getInstance()
											.selectAndRefresh(
													this,
													layoutData.getNextPage(),
													layoutData.getNextPage());
								}

								/* allowed to update profile */
								else {
									CommandHandler.getInstance()
											.handleSelection(
													this,
													layoutData.getNextPage(),
													layoutData.getNextPage());
								}

							}
							/* normal mode */
							else {
								/* allowed to update profile */
								if (AppSettings.enableUpdate) {
									// In normal mode, enableUpdate on selects the current page and
									// enableUpdate off refreshes to the next page.
									CommandHandler.getInstance()
											.handleSelection(
													this,
													layoutData.getCurrentPage(),
													layoutData.getCurrentPage());
								}
								/* not allowed to update profile */
								else {
									CommandHandler.getInstance()
											.selectAndRefresh(
													this,
													layoutData.getNextPage(),
													layoutData.getNextPage());

								}
							}

						} else {
							// Forms that are not a BaseWindow, an EmptyView or a DialogPanel get
							// no action for down.
							if ((this instanceof EmptyView)) {

								if (AppSettings.enableUpdate) {
									super.handleKey(-5);
								} else {
									// With enableUpdate off, down on an EmptyView closes whatever
									// popup is currently shown.
									PopupManager.hideCurrentPopup();
								}
							}

							else if (this instanceof DialogPanel) {

								if (AppSettings.enableUpdate) {
									CommandHandler.getInstance()
											.handleSelection(
													this,
													layoutData.getCurrentPage(),
													layoutData.getCurrentPage());
								} else {
									CommandHandler.getInstance()
											.selectAndRefresh(
													this,
													layoutData.getNextPage(),
													layoutData.getNextPage());
								}
							}
						}
					}
				}

				/* select soft key */
				else {
					super.handleKey(key);
				}
			}
			/* other listeners */
			else {
				/* if up */
				if (key == MIN_TOUCH_X) {
					/* allowed to update profile */
					if (AppSettings.enableUpdate) {

						// When no wait is active, up reports MIN_TOUCH_X to the listener. During a
						// wait, up sends command code 4 to the command processor and hides the
						// loading dialog.
						if (!UiManager.getInstance().loadingDialog.contentView.isEnabled()
								&& (UiManager.getInstance().loadingDialog.inputDialog == null || !UiManager
										.getInstance().loadingDialog.inputDialog.active)) {
							layoutData.listener5.componentClick(this, 1, 1,
									MIN_TOUCH_X);
						}
						/* if waiting */
						else {
							UiManager.getInstance().commandProcessor
									.processCmd(null, (byte) 4, null);
							UiManager.getInstance().loadingDialog.hide();
						}

					}
					/* not allowed to update profile */
					else {
						// With enableUpdate off, up reports MIN_TOUCH_Y, the code that down
						// reports when enableUpdate is on.
						layoutData.listener5.componentClick(this, 1, 1,
								MIN_TOUCH_Y);
					}
				}
				/* if down */
				else if (key == MIN_TOUCH_Y) {
					/* allowed to update profile */
					if (AppSettings.enableUpdate) {
						// With enableUpdate on, down reports MIN_TOUCH_Y unconditionally and does
						// not check for a wait.
						layoutData.listener5.componentClick(this, 1, 1,
								MIN_TOUCH_Y);
					}
					/* not allowed to update profile */
					else {
						// With enableUpdate off, down takes the wait-aware path that up takes when
						// enableUpdate is on: it reports MIN_TOUCH_X, or it cancels the wait.
						if (!UiManager.getInstance().loadingDialog.contentView.isEnabled()
								&& (UiManager.getInstance().loadingDialog.inputDialog == null || !UiManager
										.getInstance().loadingDialog.inputDialog.active)) {
							layoutData.listener5.componentClick(this, 1, 1,
									MIN_TOUCH_X);
						}

						/* if waiting */
						else {
							UiManager.getInstance().commandProcessor
									.processCmd(null, (byte) 4, null);
							UiManager.getInstance().loadingDialog.hide();
						}
					}

				}
			}
		}

		/* other keys are passed on unless a wait is in progress */
		else {
			// A key is forwarded unless this form is a BaseWindow and either the loading dialog's
			// content is enabled or an active input dialog is open while waitingMode is 1.
			if ((!(this instanceof BaseWindow) || !UiManager.getInstance().loadingDialog.contentView.isEnabled())
					&& (UiManager.getInstance().loadingDialog.inputDialog == null
							|| !UiManager.getInstance().loadingDialog.inputDialog.active
							|| !(this instanceof BaseWindow)
							|| ((BaseWindow) this).waitingMode != 1)) {
				super.handleKey(key);
			}
		}
	}

	/* set the listener of the navigation bar */
	public void setNavBarListener(ClickListener cListener) {
		// Does nothing when the form has no navigation bar. This listener decides which branch
		// handleKey takes.
		if (layoutData != null) {
			layoutData.listener5 = cListener;
		}
	}

	/**
	 * Returns the picture viewer's own list when it is open. Returns null when there is no current
	 * frame or when the walk fails. Otherwise it scans the frame's mainList, and only DateWheel
	 * children are searched for MenuItem2 entries.
	 */
	public static ArrayList<MenuItem2> collectPictures() {
		ArrayList<MenuItem2> al = null;
		if (PlatformUtil2.picViewOpened) {
			return PicViewActivity.menuItems;
		}
		if (FrameManager.getCurrentFrame() == null) {
			return al;
		}
		try {
			al = new ArrayList<MenuItem2>();
			if (FrameManager.getCurrentFrame() != null) {
				EmptyView mainList = FrameManager.getCurrentFrame().mainList;
				if (mainList != null) {
					BaseWidget menuItem = mainList.firstChild;
					for (; menuItem != null; menuItem = menuItem.focusNext) {
						if (menuItem instanceof DateWheel) {
							BaseWidget form = ((DateWheel) menuItem).firstChild;
							for (; form != null; form = form.focusNext) {
								if (form instanceof MenuItem2) {
									collectLeafPictures(al, (MenuItem2) form);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The partly filled list is dropped, so callers must accept null as well as an empty
			// list.
			al = null;
		}
		return al;
	}

	/**
	 * Skips an invisible item together with its whole subtree, and adds an item that has no
	 * children as itself. Children with children of their own are recursed into, while leaf
	 * children are added without a visibility test of their own. The top item's children list must
	 * be non-null.
	 */
	private static void collectLeafPictures(ArrayList<MenuItem2> al, MenuItem2 mi) {
		if (al != null && mi.isVisible()) {
			if (mi.children.size() > 0) {
				for (int i = 0; i < mi.children.size(); i++) {
					MenuItem2 child = (mi.children.get(i));
					if (child != null) {
						if (child.children != null && child.children.size() > 0) {
							collectLeafPictures(al, child);
						} else {
							al.add(child);
						}
					}
				}
			} else {
				al.add(mi);
			}
		}
	}

	/**
	 * dispose form component
	 */
	@Override
	public void dispose() {
		// Disposes the superclass first and then each owned part. The button bar is only cleared,
		// not disposed. Once the fields are nulled, handleKey drops direction keys because
		// layoutData is null.
		super.dispose();

		/* dispose nav bar */
		if (layoutData != null) {
			layoutData.dispose();
		}

		/* dispose title bar */
		if (pageInfo != null) {
			pageInfo.dispose();
		}

		/* dispose content container */
		if (contentWidget != null) {
			contentWidget.dispose();
		}

		/* dispose main list */
		if (mainList != null) {
			mainList.dispose();
		}
		if (buttonBar != null) {
			buttonBar.clearItems();
			buttonBar = null;
		}
		layoutData = null;

		pageInfo = null;

		contentWidget = null;

		mainList = null;
	}

	@Override
	public void onComponentEvent(ListContainer arg0, BaseWidget2 item, int itemID, int eventData,
			int eventType) {
		// Event 3 closes the current popup. Events 4 and 12 open the item only when its children
		// list is null or empty, so an item with children is left alone.
		if (item instanceof MenuItem2) {
			MenuItem2 list1 = (MenuItem2) item;
			switch (eventType) {
			case 3:
				PopupManager.hideCurrentPopup();
				break;
			case 12:
			case 4:
				if (list1.children != null
						&& (list1.children == null || list1.children.size() != 0)) {
					break;
				}
				openPicture(this, list1);
				// Flushes pending UI work right after the item is opened.
				UiManager.flushPending();
				break;
			}

		}
	}

	/**
	 * With a navigation bar, CommandHandler gets the item first, and a true result means it was
	 * handled. In every other case ComponentBuilder.handleClick receives the item both as the
	 * clicked element and as the last argument.
	 */
	protected void openPicture(FormScreen gp, MenuItem2 item) {
		if (layoutData != null
				&& CommandHandler.dispatchCommand(item)) {
			return;
		} else {
			ComponentBuilder.handleClick(item, gp, item);
		}

	}

	private void layoutTitleBar(final BaseWindow page) {
		final HtmlPage widget = page.getPageInfo();
		if (widget != null) {
			widget.setHeight(Config.screenWidth);
		}
	}

	/**
	 * Pins the navigation bar to the bottom edge. For example, screenHeight 800 and navBarHeight
	 * 60 give a top of 740.
	 */
	private void layoutLayoutData(final BaseWindow page) {

		final NavBar widget = page.getLayoutData();
		if (widget != null) {
			widget.setHeight(Config.screenWidth);
			widget.setTop(Config.screenHeight - Config.navBarHeight);
			widget.resetLayout();
		}

	}

	/**
	 * A bar whose position is 1 is moved to the bottom, offset by the height of the navigation
	 * background image. Every bar then refreshes its layout.
	 */
	void layoutButtonBar(final BaseWindow page) {
		final TitleBar widget = page.getLoadingScope();
		if (widget != null) {
			page.getLoadingScope().setHeight(Config.screenWidth);
			if (widget.getPosition() == 1) {
				widget.setTop(Config.screenHeight - Resources.getNavBgImage().getHeight());
			}
			widget.refreshLayout();

		}
	}

	/**
	 * Chooses the layout by page type. The Page branch sets the frame extent to screenHeight minus
	 * titleBarHeight minus the frame offset, for example 800 - 50 - 10 = 740. Page relies on
	 * relayoutForm and skips attachView.
	 */
	private void layoutPane(final BaseWindow page) {

		boolean needAttach = true;
		if (page instanceof Page) {
			final XmlDocument frame = ((Page) page).getFrame();
			if (frame != null) {
				frame.setHeight(Config.screenWidth);
				final int frameHeight = Config.screenHeight - Config.titleBarHeight - frame.getOffset();
				frame.setWidth(frameHeight);
				frame.refresh();
				// Clears the frame's bottom animator after the refresh.
				frame.bottomAnimator = null;
			}
			layoutButtonBar(page);
			((Page) page).setHeight(Config.screenWidth);
			RelayoutUtil.relayoutForm((Page) page);
			needAttach = false;
		}

		else if (page instanceof FileBrowser) {
			layoutButtonBar(page);
			layoutListPane(page);
		}

		else if (page instanceof TreePage) {
			layoutButtonBar(page);
			layoutFieldItem(page);
		}

		else if (page instanceof TableScreen) {

			((TableScreen) page).layoutPicturePane(page);
		}

		else if (page instanceof SignPage) {
			// On BlackBerry the signature pad is resized to screenWidth and contentHeight.
			// layoutAll sets contentHeight just before this step.
			if (Config.platform.equals("BlackBerry")) {
				final int height = Config.screenWidth;
				final int width = Config.contentHeight;
				((SignPage) page).contentWidget.setHeight(height);
				((SignPage) page).contentWidget.setWidth(width);
				((SignPage) page).signPad.resize(height, width);
			}
			layoutButtonBar(page);
		}

		else if (!Config.platform
				.equals("Android")) {
			PlatformUtil2.adjustLayout(page);
			layoutButtonBar(page);
		} else {
			layoutButtonBar(page);
		}
		// Every branch except Page ends by attaching the page to the LayoutManager.
		if (needAttach) {
			LayoutManager.getInstance()
					.attachView(page);
		}
	}

	/**
	 * Uses this form's own buttonBar when placing the panel in modes 2 and 6, so that field must
	 * be set. With screenHeight 800, bar top 0, bar height 50, name field 40, padding 5 and
	 * bottomBarHeight 30, the content extent is 665 and its top is 135.
	 */
	private void layoutListPane(final BaseWindow page) {
		final FileBrowser page2 = (FileBrowser) page;
		final CheckGroup fileList = page2.fileList;
		page2.contentWidget.setHeight(Config.screenWidth);
		fileList.updateHeight(Config.screenWidth);
		final TitleBar widget = page2.getLoadingScope();
		if (page2.mode == 2
				|| page2.mode == 6) {
			page2.nameField.setHeight(Config.screenWidth - page2.padding
					- page2.nameLabel.getWidth() - (page2.padding * 2 + 3));
			page2.nameLabel.setLeft(page2.nameField.getWidth()
					+ page2.padding * 2);
			page2.panel.setHeight(Config.screenWidth);
			page2.panel.setWidth(page2.nameField.getHeight());
			page2.panel
					.setTop(page2.padding
							+ buttonBar.getHeight() + buttonBar.getTop());

			if (page2.panel.isVisible()) {
				page2.contentWidget.setWidth(Config.screenHeight
						- widget.getTop() - widget.getHeight()
						- page2.nameField.getHeight() - page2.padding
						* 3 - page2.bottomBarHeight);


				final Container2 widget2 = page2.contentWidget;
				final int top = widget.getHeight();
				widget2
						.setTop(widget.getTop() + top
								+ page2.nameField.getHeight() + page2.padding
								* 3 + page2.bottomBarHeight);


			} else {
				page2.contentWidget.setWidth(Config.screenHeight
						- widget.getTop() - widget.getHeight());

				final Container2 widget3 = page2.contentWidget;
				final int top2 = widget.getTop();
				widget3.setTop(widget.getHeight()
						+ top2);
			}
		} else {

			// In the other modes the content sits below the button bar, and the path field and
			// both labels share one row. The row extent is the larger of the two preferred
			// heights, and the panel is pinned at screenHeight minus that value.
			page2.contentWidget.setTop(widget.getTop() + widget.getHeight());

			page2.pathField.setHeight(Config.screenWidth
					- page2.confirmLabel.getWidth()
					- page2.cancelLabel.getWidth() - page2.padding * 3);
			page2.pathField.setLeft(page2.padding);
			final int width = Math.max(page2.pathField.getPreferredHeight(), page2.confirmLabel
					.getPreferredHeight());
			page2.pathField.setTop(width
					- page2.pathField.getPreferredHeight());
			page2.confirmLabel.setLeft(page2.padding * 2 + page2.pathField.getWidth());
			page2.cancelLabel
					.setLeft(page2.padding * 2 + page2.pathField.getWidth() + page2.confirmLabel.getWidth());

			page2.contentWidget.setWidth(Config.screenHeight
					- widget.getTop() - widget.getHeight()
					- page2.pathField.getHeight() - 20);

			page2.panel.setTop(Config.screenHeight - width);
			page2.panel.setHeight(Config.screenWidth);
			page2.panel.setWidth(width);
		}

		((PagedScrollContainer) page2.contentWidget).fixedWidth = fileList
				.getHeight();

		((PagedScrollContainer) page2.contentWidget).refreshOffset();
		// Items are relaid only after the container's fixedWidth has been set to the list's height
		// and its offset refreshed.
		fileList.relayoutItems();
	}

	/**
	 * Acts only when the content is a FormItem. The tree model is sized to screenWidth and
	 * contentHeight and placed under this form's buttonBar.
	 */
	private void layoutFieldItem(final BaseWindow page) {

		final TreePage page2 = (TreePage) page;
		if (page2.contentWidget instanceof FormItem) {

			final TreeView item = ((FormItem) page2.contentWidget)
					.getModel();
			item.setHeight(Config.screenWidth);
			item.setWidth(Config.contentHeight);
			((FormItem) page2.contentWidget)
					.setTop(buttonBar.getHeight());

			((FormItem) page2.contentWidget)
					.resize(Config.screenWidth,
							Config.contentHeight);
		}

	}

	/* layout form components */
	public void layoutAll() {
		// Climbs to the topmost container, which must be a BaseWindow. Any Throwable, including a
		// failed cast, is printed and logged, and the steps that remain are skipped.
		Container2 frame = this;
		try {

			while (frame.getParent2() != null) {
				frame = frame.getParent2();
			}

			frame.setHeight(Config.screenWidth);
			frame.setWidth(Config.screenHeight);

			final BaseWindow page = (BaseWindow) frame;

			// Recomputed on every layout before the steps that read it. For example, 800 - 60 - 50
			// gives 690.
			Config.contentHeight = Config.screenHeight
					- Config.navBarHeight - Config.titleBarHeight;

			layoutTitleBar(page);

			layoutLayoutData(page);

			layoutPane(page);
			// These two steps act only on InfoCenterPage and DownloadPage and leave other windows
			// unchanged.
			layoutItemPane(frame);
			layoutPicturePane(frame);

		} catch (final Throwable e) {
			e.printStackTrace();
			Logger2.logException(e);
		}

	}

	/**
	 * Places the SelectBox so that it ends at the right edge. The margin is three halves of the
	 * width of the done text: a width of 40 gives 60, and with buttonWidth 80 and screenWidth 480
	 * the left edge is 340.
	 */
	private void layoutPicturePane(final Container2 frame) {
		if (frame instanceof DownloadPage) {
			if (((DownloadPage) frame).firstChild.focusNext instanceof Container2) {
				final Container2 widget = (Container2) ((DownloadPage) frame).firstChild.focusNext;
				widget.setHeight(Config.screenWidth);
				final int okMargin = GraphicsUtil.measureTextWidth(textFont,
						LanguageManager.optionDone,
						renderContext)
						* 3 / 2;
				final int x = SelectBox.buttonWidth + okMargin;
				final int left = Config.screenWidth - x;

				if (widget.lastChild instanceof SelectBox) {
					((SelectBox) widget.lastChild)
							.setLeft(left);
				}

				// Puts the second child directly below the download page's button bar, using that
				// bar's preferred height.
				widget.setTop(((DownloadPage) frame).buttonBar.getPreferredHeight());

			}
			final PagedScrollContainer pagedList = (PagedScrollContainer) ((DownloadPage) frame).contentWidget;
			pagedList.setHeight(Config.screenWidth);
			pagedList.firstChild.setHeight(Config.screenWidth);
			if (pagedList.lastChild instanceof CheckGroup) {

				((CheckGroup) pagedList.lastChild)
						.setHeight(Config.screenWidth);

				// Gives each row of the CheckGroup the full screen width.
				BaseWidget c = ((CheckGroup) pagedList.lastChild).firstChild;
				while (c != null) {
					c.setHeight(Config.screenWidth);
					c = c.focusNext;

				}

			}
			// Sets the list's extent to contentHeight, then refreshes its offset and attaches the
			// page.
			pagedList.setWidth(Config.contentHeight);

			((PagedScrollContainer) ((DownloadPage) frame).contentWidget)
					.refreshOffset();
			LayoutManager.getInstance()
					.attachView((DownloadPage) frame);

		}
	}

	/**
	 * Keeps the scroll indicator at the right edge: screenWidth 480 and scrollBarWidth 8 give a
	 * left of 472. Rows here use updateHeight, while the download list above uses setHeight.
	 */
	private void layoutItemPane(final Container2 frame) {
		if (frame instanceof InfoCenterPage) {
			final PagedScrollContainer pagedList = (PagedScrollContainer) ((InfoCenterPage) frame).contentWidget;
			pagedList.setHeight(Config.screenWidth);
			if(pagedList.bottomAnimator!=null){
				pagedList.bottomAnimator.setLeft(Config.screenWidth
						- Config.scrollBarWidth);
			}
			
			pagedList.firstChild.setHeight(Config.screenWidth);
			if (pagedList.lastChild instanceof CheckGroup) {

				((CheckGroup) pagedList.lastChild)
						.setHeight(Config.screenWidth);
				BaseWidget c = ((CheckGroup) pagedList.lastChild).firstChild;
				while (c != null) {
					c.updateHeight(Config.screenWidth);

					c = c.focusNext;

				}

			}
			pagedList.setWidth(Config.contentHeight);
			// When collapsed, the fixed extent is the sub-list height plus listPadding. Otherwise
			// filteredList and then mainList2 are applied. If both exist, mainList2's value wins,
			// and refreshOffset runs once for each.
			if (((InfoCenterPage) frame).collapsed) {

				((InfoCenterPage) frame).contentWidget.fixedWidth = ((InfoCenterPage) frame).subList
						.getHeight()
						+ Config.listPadding;


				((PagedScrollContainer) ((InfoCenterPage) frame).contentWidget)
						.refreshOffset();
			}
			else if(!((InfoCenterPage) frame).collapsed){
				if (((InfoCenterPage) frame).filteredList != null) {
					((InfoCenterPage) frame).contentWidget.fixedWidth = ((InfoCenterPage) frame).filteredList
							.getHeight()
							+ Config.listPadding;
					((PagedScrollContainer) ((InfoCenterPage) frame).contentWidget)
							.refreshOffset();
					
				} 
				if(((InfoCenterPage) frame).mainList2!=null) {

					((InfoCenterPage) frame).contentWidget.fixedWidth = ((InfoCenterPage) frame).mainList2
							.getHeight()
							+ Config.listPadding;
					((PagedScrollContainer) ((InfoCenterPage) frame).contentWidget)
							.refreshOffset();
				}
			}
			// Attaches the info center page once its list metrics are final.
			LayoutManager.getInstance().attachView((BaseWindow) frame);
		}
	}
	public ListLayout getCommandBar() {
		return commandBar;
	}
	public void setCommandBar(ListLayout commandBar) {
		this.commandBar = commandBar;
	}
	public SeekBar2 getCurrentSeekBar() {
		return currentSeekBar;
	}
	public void setCurrentSeekBar(SeekBar2 currentSeekBar) {
		this.currentSeekBar = currentSeekBar;
		// Logs every assignment, including a null one.
		Logger2.log("seekBar", "setCurrentSeekBar"+currentSeekBar);
	}
	public PagedScrollContainer getFocusedItem() {
		return focusedItem;
	}
	public void setFocusedItem(PagedScrollContainer focusedItem) {
		this.focusedItem = focusedItem;
		// Only a non-null item clears the background work. Passing null just resets the field.
		if(focusedItem!=null){
			TaskEngine.getBackgroundInstance().clearBackground();
		}
	}
	
}
