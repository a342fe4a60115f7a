/*
 * Shows an attachment field as a form widget: an add button, a row of labels with the file count,
 * an action menu, and a scroll list with one cell per attached file. Files arrive through convert,
 * either as a recorded or chosen path string or as a NavItem array. Each one passes through
 * addItem, which builds an AttachmentItem cell, records it in itemMap and counts it in
 * scrollArea.childCount. Clicking a cell or the add button refills the shared actionBar with
 * options, tracked in attachments so clearAttachments can detach them before the next fill.
 * ActionMenu.dispatchAction then runs the chosen option: opening a URL, removing a file, capturing
 * media, or timing an audio recording through the Task callback excute.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.settings.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class AttachmentPage extends Container2 implements Converter, ClickListener, Checkable, Task {

	/**
	 * One layout unit; it also becomes the scroll area's border inset through itemInset.
	 */
	static final int BASE_SIZE = Config.unit * 1;

	/**
	 * Shared by every instance. Each photo, audio or video capture increments it before building
	 * the file name. The audio Done and Cancel paths rebuild the name from its current value, so
	 * it must not change between starting and stopping a recording.
	 */
	private static long fileCounter = 0;

	private static int listGap = 10 * Config.unit;

	private static final int itemInset = BASE_SIZE;

	/**
	 * List cell showing one attached file.
	 */
	public class AttachmentItem extends ListCell {

		/**
		 * Holds the file name cut to its first line; startSlideOut creates it.
		 */
		public StringItem textLabel;

		/**
		 * Set when a size prompt is shown, so startSlideOut also subtracts the prompt's width from
		 * the text width.
		 */
		private boolean hasSize = false;

		private int textWidth = 0;

		private NavItem item;

		private BaseWindow page;

		/**
		 * The model's flags decide which menu options this cell offers; page is handed to init
		 * when the parts are built.
		 */
		public AttachmentItem(int width, NavItem model, BaseWindow page) {
			super(width, 10);
			item = model;
			this.page = page;
		}

		public NavItem getItem() {
			return item;
		}

		@Override
		public void onTouchUp(int x, int y) {
		}

		@Override
		public void componentClick(BaseWidget source, int width, int height, int keyCode) {
			// Each outer test picks either the item's own flag, when its matching "set" flag
			// (loaded, downloadSet, checked, deleteSet) is true, or the page default. addOption
			// then adds the option only if the item's flag itself is true. For example, loaded
			// false, useDefaultFlag true and focusable false adds no preview option.
			if (source instanceof AttachmentItem) {
				// fill the action menu with the options of this file
				selectedAttachment = this;
				// Options left over from the add button or from another file are detached first,
				// so the menu lists only this file's options.
				clearAttachments();
				if (item.loaded ? item.focusable : AttachmentPage.this.useDefaultFlag) {
					addOption(actionBar, item.focusable, LanguageManager.previewButton);
				}
				if (item.remote && (item.downloadSet ? item.downloadable : AttachmentPage.this.useDefaultAudio)) {
					addOption(actionBar, item.downloadable, LanguageManager.downloadButton);
				}
				if (item.remote && (item.checked ? item.openable : AttachmentPage.this.useDefaultVideo)) {
					addOption(actionBar, item.openable, LanguageManager.openLocal);
				}
				// pendingItems are page-wide extras added to every file's menu; item.items belong
				// to this file alone.
				if (pendingItems != null && pendingItems.size() > 0) {
					addOptions(actionBar, pendingItems);
				}

				if (item.items != null && item.items.size() > 0) {
					addOptions(actionBar, item.items);
				}

				if (item.deleteSet ? item.deletable : AttachmentPage.this.showLastOption) {
					addOption(actionBar, item.deletable, LanguageManager.deleteFileLabel);
				}

				// The menu opens only when at least one option was attached.
				if (actionBar.popup.contentWidget.firstChild != null) {
					actionBar.openMenu(false);
				}
			}
		}

		@Override
		public void onTouchDown(int x, int y) {
			touchDownX = x;
			touchDownY = y;
			setPendingEvent(false);
		}

		/**
		 * Builds the cell's visible parts and must run before layoutParts, as addItem does. The
		 * model's protocol and handler are set only while protocol is still null, so an existing
		 * protocol is kept.
		 */
		public void startSlideOut() {
			if (item.protocol == null) {
				item.protocol = this;
				item.handler = AttachmentPage.this;
			}
			setLeftIconText(item.getIcon().getUrl());
			// timestamp holds the file size in bytes, filled in by addItem. Examples: 500 gives 0
			// and shows "1KB"; 3,000,000 gives 2929, which is above 1024, so it shows 2929/1024 =
			// "2MB"; 1,048,576 gives exactly 1024, which is not above 1024, so it shows "1024KB".
			if(item.timestamp > 0) {
				int value = ((int)item.timestamp)/ 1024;
				if(value == 0) {
					setPromptText(String.valueOf(1) + "KB", -1);
				} else if(value > 1024) {
					setPromptText(value / 1024 + "MB", -1);
				} else  {
					setPromptText(value + "KB", -1);
				}
				hasSize = true;
			}
			arrowVisible = true;
			textLabel = new StringItem();
			String text = item.getText2();
			content = new Paragraph(10, 10);
			init(page, getInnerWidth());
			if (hasSize) {
				// Example: 200 - 30 (left) - 40 (prompt) - 2 - 10 (arrow) = 118 pixels left for
				// the name.
				textWidth = getHeight() - item.leftWidth - prompt.measureText() - 2 - arrowIcon.getContentWidth();
			} else {
				textWidth = getHeight() - item.leftWidth - arrowIcon.getContentWidth();
			}
			// Keeps only the part of the name that fits on one line within textWidth.
			String value = TextWrapper.create().fitFirstLine(text, textWidth, AttachmentPage.this.font, false, renderContext);
			// the label measures its text with the style the text was fitted with
			textLabel.setData(AttachmentPage.this.font);
			textLabel.setBackgroundColor(ColorTheme.fileSetFontColor);
			textLabel.normalizeUrl(value);
			textLabel.setVisible(true); // the content's layout passes over widgets not visible
			content.listeners.addElement(textLabel);
			content.setWidth(textLabel.getWidth()); // the content's box is as tall as the label, which it would clip
		}
	}

	/**
	 * A select box whose OK button runs the chosen option through dispatchAction.
	 */
	public class ActionMenu extends SelectBox {

		/**
		 * Left empty, so the calls in this class that pass an option's text leave the box's
		 * caption unchanged.
		 */
		@Override
		public void setText4(String model) {

		}

		@Override
		public void componentClick(BaseWidget source, int width, int height, int keyCode) {
			// A click on an option only marks it and stores it in lastSelected; the choice is
			// committed when OK is pressed.
			if (source instanceof MenuItem2) {
				MenuItem2 temp = (MenuItem2) source;

				markSelected(temp);

				lastSelected = temp;
			} else {
				// Any other source closes the menu dialog and the popups before OK or Cancel is
				// handled.
				DialogManager.dismissDialog(menu);
				PopupManager.hidePopup(popup);
				PopupManager.hideCurrentPopup();
				if (source.equals(menu.okButton)) {
					// The selection changes only when the tentative choice differs from the
					// current one. dispatchAction still runs on every OK, so choosing the same
					// option again runs it again.
					if (lastSelected != null && !lastSelected.equals(selectedItem)) {
						setValue(lastSelected.getValue());
						setText4(lastSelected.getText2());
						selectedItem = lastSelected;
					}
					dispatchAction();
				} else if (source.equals(menu.cancelButton)) {
					// Cancel puts the mark back on the committed item and drops the tentative
					// choice.
					markSelected(selectedItem);
					lastSelected = selectedItem;
				}
			}
		}

		@Override
		public Object buildSelectionCallback() {

			// The listener receives an option index. It walks the popup's items through focusNext,
			// activates and selects the one whose lineIndex matches and deactivates the rest. It
			// then simulates an OK click so dispatchAction runs. A non-Integer value changes no
			// item but still triggers OK.
			return GraphicsUtil.createDismissListener((Converter) new Converter() {

				@Override
				public Object convert(Object value) {
					BaseWidget checkItem = popup.contentWidget.firstChild;
					while (checkItem != null) {
						if (value instanceof Integer) {
							Integer index = (Integer) value;
							if (((MenuItem2) checkItem).lineIndex == index.intValue()) {
								setText4(itemValues[index.intValue()]);
								setValue(((MenuItem2) checkItem).getValue());
								((MenuItem2) checkItem).setActive(true);
								lastSelected = (MenuItem2) checkItem;
								selectedItem = lastSelected;
							} else {
								((MenuItem2) checkItem).setActive(false);
							}
						}
						checkItem = checkItem.focusNext;
					}
					componentClick(menu.okButton, 0, 0, 0);
					InputEventManager.requestUpdate();
					return null;
				}

			}, (Object) null);
		}

		/**
		 * Options are matched by their display text. File, delete, preview, download and open are
		 * tested before the SD card check, so they work without a card. Photo, audio, video and
		 * custom URL options run only when a card is present; otherwise a message is shown.
		 */
		public void dispatchAction() {
			if (selectedItem != null) {
				String action = selectedItem.getText2();
				if (action.equals(LanguageManager.fileLabel)) {
					startRecording();

				} else if (action.equals(LanguageManager.deleteFileLabel)) {
					AttachmentPage.this.removeItem(selectedAttachment.item, true);

				} else if (action.equals(LanguageManager.previewButton)) {
					openUrl(selectedAttachment.item.getUrl(), (String) null);

				} else if (action.equals(LanguageManager.downloadButton)) {
					openUrl(selectedAttachment.item.getUrl(), ACTION_DOWNLOAD);
					
				} else if (action.equals(LanguageManager.openLocal)) {
					openUrl(selectedAttachment.item.getUrl(), ACTION_OPEN);

				} else if (!PlatformInfo.checkSDCard()) {
					UiManager.getInstance().messageDialog.setFirstButtonListener();
					UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, LanguageManager.unloadedText, null, 0, (byte) 3, false,
							false, null);

				} else if (action.equals(LanguageManager.photographLabel)) {
					// The directory is looked up once per page and then cached. An IOException
					// from mkdirs is printed, and the path stays set.
					if (photoDir == null) {
						try {
							photoDir = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 46, null, null, this, null);
							FileUtil.mkdirs((Object) photoDir);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					fileCounter++;
					PlatformInfo.startCame(AttachmentPage.this, "photo", photoDir + "photograhpy" + fileCounter
							+ PlatformInfo.dot + PlatformInfo.photoType, null);

				} else if (action.equals(LanguageManager.audioLabel)) {
					if (audioDir == null) {
						try {
							audioDir = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 48, null, null, this, null);
							FileUtil.mkdirs((Object) audioDir);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					// The page's two spare buttons become Done and Cancel for the recording
					// dialog. The page's componentClick recognises them by their text.
					photoButton.setText(LanguageManager.doneLabel);
					videoButton.setText(LanguageManager.cancelDialog);
					photoButton.setListener((ClickListener) AttachmentPage.this);
					videoButton.setListener((ClickListener) AttachmentPage.this);
					// The dialog reports clicks to the page only when the current app is in the
					// foreground; otherwise only its owner is set, to the menu.
					if(AppManager.currentApp != null && AppManager.currentApp.isForeground()) {
						UiManager.getInstance().messageDialog.dialog.setClickListener(AttachmentPage.this);
					} else {
						UiManager.getInstance().messageDialog.dialog.owner = this;
					}
					
					UiManager.showMessage(UiManager.getInstance().messageDialog, MessageBox.title, LanguageManager.recordingLabel,
							timerText, 8, (byte) 6, false, false, new TextItem[] {
									photoButton, videoButton });
					// Registered as a task so excute refreshes the timer; Done or stopRecording
					// removes it.
					TaskEngine.getInstance().addTask(AttachmentPage.this);
					fileCounter++;
					// The start time is taken before the platform recorder starts, and excute
					// measures elapsed time from it.
					recordStart = System.currentTimeMillis();
					PlatformInfo.handleAudioOperation(AttachmentPage.this, "start", audioDir + "audio" + fileCounter
							+ PlatformInfo.dot + PlatformInfo.audioType, null);
					// excute shows the timer only while recordState is above 0.
					recordState = 1;
				} else if (action.equals(LanguageManager.videoLabel)) {
					if (videoDir == null) {
						videoDir = (String) UiManager.getInstance().commandProcessor.processSrc((byte) 47, null, null, this, null);
						try {
							FileUtil.mkdirs((Object) videoDir);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					fileCounter++;
					PlatformInfo.startCame(AttachmentPage.this, "video", videoDir + "vedio" + fileCounter + PlatformInfo.dot
							+ PlatformInfo.videoType_mp4, null);

				} else {
					// Custom options carry their own URL. A local URL becomes an HttpRequest with
					// that URL set, any other becomes an action from the factory, and either opens
					// in the option's target.
					PopupManager.hideCurrentPopup();
					
					String url = selectedItem.getUrl();
					Action request = null;
					if (StringUtil.isLocalUrl(url)) {
						HttpRequest httpItem = CommandFactory.createRequest(AppSettings.proxyName);
						httpItem.setUrl(url);
						request = httpItem;
					} else {
						request = CommandFactory.createAction(url, AppSettings.proxyName);
					}
					request.setTarget(selectedItem.getTarget());
					UiManager.getInstance().openHref(request);
				}
			}
		}
	}

	/**
	 * Passed to openUrl as its action argument.
	 */
	public static String ACTION_OPEN = "open";

	public static String ACTION_DOWNLOAD = "download";

	/**
	 * The cell whose menu was opened last; the file options in dispatchAction act on its item.
	 */
	public AttachmentItem selectedAttachment;

	public ArrayList<MenuItem2> pendingItems = null;

	/** maps each item to its list cell **/
	private Hashtable itemMap = null;

	/** items saved by savePending **/
	private ArrayList<StyledElement> listedItems = null;

	/**
	 * Menu items currently attached to actionBar by addOption or addOptions, so clearAttachments
	 * can detach them; dispose sets it to null.
	 */
	private ArrayList<MenuItem2> attachments = null;

	String referer = null;

	/**
	 * Gates the file option when the add button is pressed, and helps decide whether the add
	 * button is visible.
	 */
	public boolean showFirstOption = true;

	public boolean showLastOption = true;

	public boolean photoRequested = false;

	public boolean audioRequested = false;

	public boolean videoRequested = false;

	/**
	 * Used instead of an item's own preview flag when the item's loaded flag is false.
	 */
	public boolean useDefaultFlag = true;
	
	public boolean useDefaultAudio = true;

	public boolean useDefaultVideo = true;
	
	/**
	 * When false and file is the only enabled option, pressing add opens the file browser
	 * directly.
	 */
	public boolean hasNoAttachment = true;

	private String photoDir = null;

	private String audioDir = null;

	private String videoDir = null;

	private String url = null;

	private boolean flagged = false;

	public byte recordState = 0;

	private long recordStart = 0;

	private String timerText = null;

	private byte statusCode = 0;

	/**
	 * Starts at 95% of the screen width (for example 456 for 480) and is replaced by the current
	 * height in updateLayout.
	 */
	private int pageHeight = 95 * Config.screenWidth / 100;

	public SelectBox actionBar = null;

	public ListPanel scrollArea; /* scroll */

	private TextItem photoButton;

	private TextItem videoButton;

	private TextItem recordButton; /* a button */

	private StringItem firstLabel; /* static string label */
	
	private StringItem countLabel;

	private StringItem lastLabel;
	
	private boolean showMenu = true;

	/**
	 * Children are appended in this order: menu, add button, three labels, list. getValue walks
	 * them to find the ListPanel.
	 */
	public AttachmentPage(int width) {
		super(10, 10);
		bgColor = ColorTheme.fileSetBgColor;
		text3 = null;
		background = null;
		attachments = new ArrayList<MenuItem2>(10);
		pendingItems  = new ArrayList<MenuItem2>();
		itemMap = new Hashtable();
		photoButton = new TextItem(LanguageManager.okDialog);
		videoButton = new TextItem(LanguageManager.cancelDialog);

		marginTop = listGap;

		recordButton = new TextItem(LanguageManager.addLabel);
		recordButton.setListener((ClickListener) this);

		/* static label */

		Object cs = GraphicsUtil.createTextStyle(0, 0, 8);
		firstLabel = new StringItem();
		firstLabel.setData(cs);
		firstLabel.normalizeUrl(LanguageManager.addedLabel);
		firstLabel.setBackgroundColor(ColorTheme.unusedColor37);
		// All three labels get the same top, computed from getWidth of the button and the first
		// label, so they sit on one line.
		firstLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());
		

		countLabel = new StringItem();
		countLabel.setData(cs);
		countLabel.normalizeUrl(String.valueOf(0));
		countLabel.setBackgroundColor(ColorTheme.unusedColor36);
		countLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());
		
		lastLabel = new StringItem();
		lastLabel.setData(cs);
		lastLabel.normalizeUrl(LanguageManager.attachmentLabel);
		lastLabel.setBackgroundColor(ColorTheme.unusedColor37);
		lastLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());

		// The labels are chained back from pageHeight. With pageHeight 456 and label sizes 60, 10
		// and 70, the first sits at 316, the count at 376 and the last at 386, so they butt
		// together.
		firstLabel.setLeft(pageHeight - (firstLabel.getHeight() + countLabel.getHeight() + lastLabel.getHeight()));
		countLabel.setLeft(firstLabel.getLeft() + firstLabel.getHeight());
		lastLabel.setLeft(pageHeight - lastLabel.getHeight());

		actionBar = new ActionMenu();
		actionBar.createMenu();
		actionBar.setTop(recordButton.getWidth() + listGap);

		scrollArea = new ListPanel(pageHeight);

		scrollArea.setTop(recordButton.getWidth() + listGap);
		scrollArea.borderLeft = itemInset;
		scrollArea.borderRight = itemInset;
		scrollArea.borderTop = itemInset;
		scrollArea.borderBottom = itemInset;
		scrollArea.borderColor = ColorTheme.unusedColor39;
		scrollArea.setLeft(0);

		setHeight(pageHeight);
		// Width is the list's outer width plus the button's outer width plus the gap.
		setWidth(scrollArea.getOuterWidth() + recordButton.getOuterWidth() + listGap);

		appendChild(actionBar);

		appendChild(recordButton);
		appendChild(firstLabel);
		appendChild(countLabel);
		appendChild(lastLabel);
		appendChild(scrollArea);
	}

	public void setShowLastOption(boolean flag) {
		showLastOption = flag;
	}
	
	public void setHasNoAttachment(boolean hasNoAttachment) {
		this.hasNoAttachment = hasNoAttachment;
	}

	public String getUrl() {
		return url;
	}

	public void openUrlField(String url) {
		this.url = url;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * The four add options are added only when no options are attached; file is always offered
	 * here, regardless of showFirstOption. It then resets and lays out the menu and refreshes the
	 * count label.
	 */
	public void refreshActions() {
		if (attachments.size() == 0) {
			addOption(actionBar, true, LanguageManager.fileLabel);
			addOption(actionBar, photoRequested, LanguageManager.photographLabel);
			addOption(actionBar, audioRequested, LanguageManager.audioLabel);
			addOption(actionBar, videoRequested, LanguageManager.videoLabel);
		}
		actionBar.menu.resetState();
		actionBar.menu.layoutContent();
		countLabel.normalizeUrl(String.valueOf(scrollArea.childCount));
		setOuterWidth(scrollArea.getOuterWidth() + actionBar.getWidth());
	}

	/**
	 * lastSelected and selectedItem are cleared when their item is detached, so a later OK cannot
	 * act on an option no longer in the menu.
	 */
	public void clearAttachments() {
		actionBar.lastSelected = null;
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				MenuItem2 item = attachments.get(i);
				if (item != null) {
					actionBar.removeItem(item, true);
					if (item.equals(actionBar.selectedItem)) {
						actionBar.selectedItem = null;
					}
				}
			}
			attachments.clear();
		}
	}

	/**
	 * Does nothing when flag is false. Otherwise it builds an option with the page as its
	 * listener, attaches it, tracks it in attachments and relays out the page.
	 */
	private void addOption(SelectBox actions, boolean flag, String text) {
		if (flag) {
			MenuItem2 item = new MenuItem2();
			item.setDisplayMode(1);
			item.setWidth(Resources.getListItemBgImage().getHeight());
			item.setListener((ClickListener) this);
			item.readByte(text);
			actions.attachItem(item);
			attachments.add(item);
			updateLayout();
		}
	}

	/**
	 * Attaches the given MenuItem2 objects themselves and rebinds their listener to the page, so
	 * the same pendingItems objects are attached again each time a file menu opens.
	 */
	private void addOptions(SelectBox actions, ArrayList<MenuItem2> items) {
		for(int i = 0; i < items.size(); i++) {
			MenuItem2 item = items.get(i); 
			item.setDisplayMode(1);
			item.setWidth(Resources.getListItemBgImage().getHeight());
			item.setListener((ClickListener) this);
			actions.attachItem(item);
			attachments.add(item);
			updateLayout();
		}
	}

	@Override
	public void setEnabled2(boolean flag) {
		super.setEnabled2(flag);
		recordButton.setEnabled2(flag);
	}

	/**
	 * The size lookup writes into model.timestamp. The finally block runs even after the catch
	 * returns, so the cell is added even when the lookup fails; in that case timestamp keeps its
	 * earlier value.
	 */
	public void addItem(NavItem model, BaseWindow page) {
		try {
			model.timestamp = (int) FileUtil.getFileSize(FileUtil.openFile(model.path));
		} catch(Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			int width = getHeight();
			AttachmentItem item = new AttachmentItem(width, model, page);
			item.setName(model.getText2());
			item.className = model.className;
			item.styleSource = model.styleSource;
			item.startSlideOut();
			// Auto layout is switched off, and the cell is laid out and parked at -1000 until the
			// next relayout places it.
			scrollArea.setAutoLayout(false);
			item.layoutParts();
			item.setLeft(-1000);
			item.setTop(-1000);
			scrollArea.appendChild(item);
			// childCount is kept by hand: incremented here, decremented by removeItem, and shown
			// by the count label.
			scrollArea.childCount++;
			itemMap.put(model, item);
			// Registers the model in listeners, which savePending snapshots and restoreItems
			// compares against.
			addListener((StyledElement) model);
		}
	}

	public void openUrl(String url, String action) {
		if(url != null) {
			try {
				HttpRequest cmd = null;
				if (StringUtil.isLocalUrl(url)) {
					cmd = CommandFactory.createRequest(AppSettings.proxyName);
				} else if(url.endsWith(".mscp")){
					UiManager.getInstance().commandProcessor.processCmd(null, (byte) 20, new String[]{url, "true"});
				} else {
					cmd = CommandFactory.createRequest(AppSettings.proxyName);
				}

				if(cmd != null) {
					cmd.setTarget("_blank"); 

					StringBuffer urlBuffer = new StringBuffer();
					if(url.indexOf("?action") == -1) {
						urlBuffer.append("?action=viewfileremote&url=");
						urlBuffer.append(java.net.URLEncoder.encode(url, "UTF-8"));
					} else {
						urlBuffer.append(url);
					}

					if(action != null) {
						urlBuffer.append('&');
						urlBuffer.append("do=");
						urlBuffer.append(ACTION_DOWNLOAD);
						// Any non-null action appends do=download. Open also turns off caching and
						// confirmation and opens the file when it finishes.
						if(action.equals(ACTION_OPEN)) {
							cmd.setCacheable(false);
							cmd.confirm = false;
							cmd.openOnFinish = true;
						}
						if(!StringUtil.isEmpty((Object) referer)) {
							cmd.setReferrer(referer);
						}
					}

					// Appended after the action part for every request.
					if(!showMenu) {
						urlBuffer.append("&showmenu=false");
					}
					cmd.setUrl(urlBuffer.toString());
					UiManager.getInstance().openHref((Object) cmd);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void componentClick(BaseWidget source, int width, int height, int keyCode) {
		// Clicks are ignored while the page is not shown. An option with an icon opens its URL
		// like a custom action, and the popup is hidden either way.
		if (isShown()) {
			if (source instanceof MenuItem2) {
				MenuItem2 attachment = (MenuItem2) source;
				if(attachment.hasIcon) {
					PopupManager.hideCurrentPopup();
					String url = attachment.getUrl();
					Action action;
					if (StringUtil.isLocalUrl(url)) {
						HttpRequest common = CommandFactory.createRequest(AppSettings.proxyName);
						common.setUrl(url);
						action = common;
					} else {
						action = CommandFactory.createAction(url,
								AppSettings.proxyName);
					}
					action.setTarget(attachment.getTarget());
					UiManager.getInstance().openHref(action);
				}
				PopupManager.hideCurrentPopup();
			} else if (source instanceof TextItem) {
				String text = ((TextItem) source).getText();
				// Done stops the recorder using the bare file name, then passes the full path to
				// convert, so the recording is added like a chosen file.
				if (text.equals(LanguageManager.doneLabel)) {
					UiManager.getInstance().messageDialog.hide();
					TaskEngine.getInstance().removeTask(this);
					PlatformInfo.handleAudioOperation(this, "stop", "audio" + fileCounter + PlatformInfo.dot
							+ PlatformInfo.audioType, null);
					convert((Object) (audioDir + "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType));
				} else if (text.equals(LanguageManager.cancelDialog)) {
					stopRecording();
				} else if (text.equals(LanguageManager.addLabel)) {
					clearAttachments();
					addOption(actionBar, showFirstOption, LanguageManager.fileLabel);
					addOption(actionBar, photoRequested, LanguageManager.photographLabel);
					addOption(actionBar, audioRequested, LanguageManager.audioLabel);
					addOption(actionBar, videoRequested, LanguageManager.videoLabel);
					// only the first option is available: run it directly
					if (showFirstOption && !hasNoAttachment && !photoRequested
							&& !audioRequested && !videoRequested) {
						startRecording();
					} else {
						actionBar.setActive(false);
					}
				}
			}
		}
	}

	/**
	 * Cancels a recording: drops the timer task, hides the dialog, stops the recorder and deletes
	 * the file named by the current fileCounter. A failed delete is printed.
	 */
	public void stopRecording() {
		TaskEngine.getInstance().removeTask(this);
		UiManager.getInstance().messageDialog.hide();
		PlatformInfo.handleAudioOperation(this, "stop", "audio", null);
		try {
			FileUtil.deleteFile(audioDir + "audio" + fileCounter + PlatformInfo.dot + PlatformInfo.audioType);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean dispatchPointer(BaseWidget source, int x, int y) {
		// super.dispatchPointer still runs while the page is hidden, but the page then reports the
		// pointer as not handled.
		return super.dispatchPointer(source, x, y) && isShown();
	}

	@Override
	public void onDraw(Object context) {
		super.onDraw(context);
	}

	/**
	 * Returns one String[3] per cell: display name, path, and "true" or "false" for the
	 * localization source. Returns null when there are no cells. Localized models, as made by
	 * convert, take their name from the path; others use title6. Example: "jsdata:img:a.png"
	 * becomes rootPath + appId + "/jsdata/img/a.png".
	 */
	@Override
	public Object getValue() {
		Vector value = new Vector();
		BaseWidget item = firstChild;
		while (item != null) {
			if (item instanceof ListPanel) {
				BaseWidget child = ((ListPanel) item).firstChild;
				while (child != null) {
					if (child instanceof AttachmentItem) {
						NavItem model = ((AttachmentItem) child).item;
						String displayName = null;
						boolean isLocalized = model.sourceType.equals("localization");
						displayName = isLocalized ? FileBrowser.getFileName(model.path) : model.title6;
						if(model.path != null && model.path.startsWith("jsdata:")) {
							String path = model.path.replace(':', '/');
							value.addElement(new String[] { displayName, Config.rootPath + AppManager.currentApp.appId + "/" + path, String.valueOf(isLocalized)});
						} else {
							value.addElement(new String[] { displayName, model.path, String.valueOf(isLocalized)});	
						}
					}
					child = child.focusNext;
				}
			}
			item = item.focusNext;
		}

		if (value.size() == 0) {
			return null;
		} else {
			return value;
		}
	}

	/**
	 * Each cell gives "BINARY|alias|fileName|title6". Entries are joined with ':' and the trailing
	 * ':' is removed. An empty alias or fileName becomes a single space, and so does the last
	 * field when path is empty. Every child of scrollArea must be an AttachmentItem, or the cast
	 * fails.
	 */
	@Override
	public String toString() {
		StringBuffer nodeValue = new StringBuffer();
		BaseWidget child = scrollArea.firstChild;
		while (child != null) {
			NavItem model = ((AttachmentItem) child).item;
			nodeValue.append("BINARY");
			nodeValue.append('|');
			nodeValue.append(model.alias.equals("") ? " " : model.alias);
			nodeValue.append('|');
			nodeValue.append(model.fileName.equals("") ? " " : model.fileName);
			nodeValue.append('|');
			nodeValue.append(model.path.equals("") ? " " : model.title6);
			nodeValue.append(':');
			child = child.focusNext;
		}
		if (nodeValue.length() > 0 && nodeValue.charAt(nodeValue.length() - 1) == ':') {
			nodeValue.deleteCharAt(nodeValue.length() - 1);
		}
		return nodeValue.toString();
	}

	/**
	 * Runs for the file option: opens the browser in mode 2 with this page, its URL and its flag.
	 */
	public void startRecording() {
		UiManager.getInstance().openBrowser(this, (byte) 2, null, false, true, null, getUrl(), isFlagged());
	}

	/**
	 * Input is ignored; files are added only through convert and addItem.
	 */
	@Override
	public void setValue(Object value) {
	}

	@Override
	public void dispose() {
		super.dispose();
		if (attachments != null) {
			attachments.clear();
			attachments = null;
		}
	}

	/**
	 * removeItem is called in every case; a non-null value that is not a Page throws
	 * ClassCastException before it.
	 */
	public boolean handleItem(Object value, BaseWidget operation) {
		if(value != null) {
			Page page = (Page)value;
		}
		return removeItem(operation, true);
	}

	/**
	 * Only NavItem models are handled. The cell is found through itemMap, removed and uncounted,
	 * and the page is relaid out. Any exception, such as a model with no cell, is printed and
	 * false is returned.
	 */
	public boolean removeItem(BaseWidget child, boolean all) {
		boolean result = false;
		if(child instanceof NavItem) {
			try{
				Object handle = itemMap.get((NavItem)child);
				scrollArea.removeChild((ListCell)handle);
				scrollArea.childCount--;
				result = true;
				updateLayout();
				requestRelayout();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The add button is hidden when none of the four options is enabled. The labels are positioned
	 * against the inner width here, not against the screen-based value used in the constructor.
	 */
	public void updateLayout() {
		pageHeight = height;
		setHeight(pageHeight);
		recordButton.setLeft(0);
		recordButton.setTop(0);
		if (!showFirstOption && !photoRequested && !audioRequested
				&& !videoRequested) {
			recordButton.setVisible(false);
		} else {
			recordButton.setVisible(true);
		}
		countLabel.normalizeUrl(String.valueOf(scrollArea.childCount));
		firstLabel.setLeft(getInnerWidth()
				- (firstLabel.getHeight() + countLabel.getHeight() + lastLabel.getHeight()));
		firstLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());
		countLabel.setLeft(firstLabel.getLeft() + firstLabel.getHeight());
		countLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());

		lastLabel.setLeft(getInnerWidth() - lastLabel.getHeight());
		lastLabel.setTop(recordButton.getWidth() - firstLabel.getWidth());
		scrollArea.setTop(recordButton.getWidth() + listGap);
		scrollArea.setLeft(0);
		scrollArea.updateHeight(getHeight());
		setWidth(scrollArea.getOuterWidth() + recordButton.getOuterWidth() + listGap);
	}

	@Override
	public String getTypeName() {
		return "binary";
	}

	/**
	 * A String is one path: "/sdcard/a/b.jpg" gives the name "b.jpg". The file prefix is added
	 * only when the path does not contain it anywhere. An array is copied entry by entry into new
	 * local models whose url2 is the path. Errors are printed, and null is returned in all cases.
	 */
	@Override
	public Object convert(Object value) {
		try {
			if (value instanceof String) {
				String fileName = (String) value;
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
				NavItem model = new NavItem(1);
				model.readByte(fileName);
				model.title6 = fileName;
				model.remote = false;
				model.sourceType = "localization";
				model.path = (String) value;
				model.downloadable = false;
				ComponentBuilder.setFileIcon(model, model.path);
				// prefix the path when it does not carry it yet
				if(model.path != null) {
					if(model.path.indexOf(Config.filePrefix) == -1) {
						model.setUrl(Config.filePrefix + (String) value);
					} else {
						model.setUrl((String) value);
					}
				}
				addItem(model, UiManager.getCurrentFrame());
			} else {

				NavItem[] model = (NavItem[]) value;
				if (model != null) {
					NavItem item = null;
					for (int i = 0; i < model.length; i++) {
						item = new NavItem(1);
						item.readByte(model[i].getText2());
						item.path = model[i].path;
						item.title6 = model[i].title6;
						ComponentBuilder.setFileIcon(item, item.path);
						item.downloadable = false;
						item.remote = false;
						item.sourceType = "localization";
						item.url2 = model[i].path;
						addItem(item, UiManager.getCurrentFrame());
					}
				}
			}
			updateLayout();
			if(getRootContainer() instanceof Page) {
				RelayoutUtil.relayoutForm((Page)getRootContainer());
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/* removes the items that were added after the last savePending. */
	public void restoreItems() {
		try {
			if (listeners != null) {
				for (int i = 0; i < listeners.size(); i++) {
					BaseWidget child = (BaseWidget) listeners.get(i);
					if (!listedItems.contains(child)) {
						Object handle = itemMap.get((NavItem)child);
						scrollArea.removeChild((BaseWidget)handle);
						removeItem(child, true);
					}
				}
			}
			if(getRootContainer() instanceof Page) {
				RelayoutUtil.relayoutForm((Page)getRootContainer());
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/* return current selected child by user**/
	public BaseWidget getSelectedChild() {
		return focused;
	}

	/**
	 * Appends the current listeners to the snapshot. Repeated calls accumulate entries, including
	 * duplicates.
	 */
	public void savePending(Object config) {
		Vector items = listeners;
		if (listedItems == null) {
			listedItems = new ArrayList<StyledElement>();
		}

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((ArrayList) listedItems).add(items.get(i));
			}
		}
	}

	/**
	 * @param value
	 * @return 1 when applied, 2 when the platform has no camera support
	 */
	public byte requestPhoto(boolean value) {
		int result;
		// When the platform lacks a camera, photoRequested keeps its previous value.
		if (PlatformInfo.photoEnable) {
			photoRequested = value;
			result = 1;
		} else {
			result = 2;
		}
		return (byte) result;
	}

	/**
	 * @param value
	 * @return 1 when applied, 2 when the platform has no audio support
	 */
	public byte requestAudio(boolean value) {
		int result;
		// When the platform lacks audio support, audioRequested keeps its previous value.
		if (PlatformInfo.audioEnable) {
			audioRequested = value;
			result = 1;
		} else {
			result = 2;
		}
		return (byte) result;
	}

	/**
	 * @param value
	 * @return 1 when applied, 2 when the platform has no video support
	 */
	public byte requestVideo(boolean value) {
		int result;
		// When the platform lacks video support, videoRequested keeps its previous value.
		if (PlatformInfo.videoEnable) {
			videoRequested = value;
			result = 1;
		} else {
			result = 2;
		}
		return (byte) result;
	}

	public void setUseDefault(boolean value) {
		useDefaultFlag = value;
	}

	public void setUseDefaultAudio(boolean value) {
		useDefaultAudio = value;	
	}

	public void setUseDefaultVideo(boolean value) {
		useDefaultVideo = value;
	}

	/*
	 * Shows the elapsed recording time as hh:mm:ss.
	 */
	@Override
	public void excute() {
		// Example: 3725 elapsed seconds gives hour 1, minute 2 and second 5, shown as "01:02:05".
		// Hours are not capped, so 100 hours shows as "100:".
		if (recordState > 0) {
			long recordOffset = (System.currentTimeMillis() - recordStart) / 1000;
			StringBuffer buffer = new StringBuffer();
			long hour = recordOffset / 3600;
			long minute = (recordOffset % 3600) / 60;
			long second = (recordOffset % 3600) % 60;
			if (hour < 10) {
				buffer.append("0").append(hour).append(":");
			} else {
				buffer.append(hour).append(":");
			}
			if (minute < 10) {
				buffer.append("0").append(minute).append(":");
			} else {
				buffer.append(minute).append(":");
			}
			if (second < 10) {
				buffer.append("0").append(second);
			} else {
				buffer.append(second);
			}
			timerText = LanguageManager.recordingLabel + buffer.toString();
			UiManager.getInstance().messageDialog.setMessage(timerText);
		}
	}

	@Override
	public void updateHeight(int h) {
		// The base height is updated first, then the children are repositioned against it.
		super.updateHeight(h);
		updateLayout();
	}

	public void relayout() {
		updateLayout();
	}

	/**
	 * Counts children other than LoginPanel until it reaches index. The handle takes that child's
	 * place and links, and the old child is unlinked. i is incremented before the break, so the
	 * append block is skipped. Example: with A and B, index 1 replaces B, i becomes 2, and 1 >= 2
	 * fails. With index 5 and two counted children, i ends at 2, so the handle is appended after
	 * lastChild, the width grows and childCount rises.
	 */
	public void onAttach(int index, Object object) {
		if (object instanceof BaseWidget2) {
			BaseWidget2 handle = (BaseWidget2) object;
			BaseWidget child = firstChild;
			int i = 0;
			while (child != null) {
				if (child instanceof LoginPanel) {
					// skip...
				} else {
					if(index == i) {
						if (!child.equals(handle)) {
							handle.setLeft(child.getLeft());
							handle.setTop(child.getTop());
							handle.setHeight(height - 2);
							if (child.focusPrev != null) {
								if (lastChild.equals(child)) {
									lastChild = handle;
								}
								handle.focusPrev = child.focusPrev;
								child.focusPrev.focusNext = handle;

								child.focusPrev = null;
							}

							if (child.focusNext != null) {
								if (firstChild.equals(child)) {
									firstChild = handle;
								}
								handle.focusNext = child.focusNext;
								child.focusNext.focusPrev = handle;

								child.focusNext = null;
							}
						}
						i++;
						break;
					}
					i++;
				}
				child = child.focusNext;
			}

			if(index >= i) {
				handle.setTop(lastChild.getTop() + lastChild.getWidth());
				lastChild.focusNext = handle;
				handle.focusPrev = lastChild;
				lastChild = handle;
				handle.setLeft(1);
				handle.setHeight(height - 2);
				setWidth(getWidth() + handle.getWidth());
				scrollArea.childCount++;
			}
			handle.setParent((Container2) this);
			handle.setListener((ClickListener) this);
			if(UiManager.getCurrentFrame() instanceof Page) {
				RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
			}
			InputEventManager.requestUpdate();
			return;
		}
	}

	/**
	 * Index 0 clears every child. A smaller index cuts the page's child chain after the index-th
	 * non-LoginPanel child and recounts childCount from the children walked. Example: A, B, C, D
	 * with index 2 keeps A and B, and childCount becomes 2. An index at or past childCount removes
	 * nothing but still relays out.
	 */
	public void removeItemAt(int index) {
		int val = 0;
		if (index == 0) {
			clearChildren();

		} else if (index < scrollArea.childCount) {
			BaseWidget child = firstChild;
			scrollArea.childCount = 0;
			while (child != lastChild) {
				scrollArea.childCount++;
				if(child instanceof LoginPanel) {
					child = child.focusNext;
					continue;
				}
				val++;
				if (val == index) {
					lastChild = child;
					child.focusNext = null;
					break;
				}
				child = child.focusNext;
			}
		}

		relayout();
		if(UiManager.getCurrentFrame() instanceof Page) {
			RelayoutUtil.relayoutForm((Page)UiManager.getCurrentFrame());
		}
		InputEventManager.requestUpdate();

	}

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}
}
