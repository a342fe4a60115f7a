/*
 * Runs a download manager page that keeps three task vectors: activeTasks for unfinished items,
 * waitingTasks for the unfinished items held back by the concurrency limit, and completedTasks for
 * finished items. Tasks enter through createTask and enqueueTask, or are reloaded from storage by
 * readByte. Request events arrive through onData, which moves tasks between the vectors and raises
 * or lowers activeCount as tasks enter or leave state 1. A TaskEngine tick (excute) calls
 * startQueued, which starts waiting tasks while activeCount is below concurrencyLimit. Both lists
 * are saved as XML in two record stores named from taskKey, and refreshTaskView redraws whichever
 * tab is selected.
 */
package com.calvolia.download;

import com.calvolia.callback.CmdProcessor;
import com.calvolia.callback.DataCallback;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.database.FileUtil;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.bridge.ApplicationObject;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.widget.DateWheel;
import com.calvolia.widget.SelectBox;
import com.calvolia.widget.InfoCenterPage;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.Resources;
import com.calvolia.widget.InfoItem;
import com.calvolia.widget.ListContainer;
import com.calvolia.widget.BaseWidget2;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.PagedScrollContainer;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.UiManager;
import com.calvolia.widget.ComponentBuilder;
import com.calvolia.widget.InputEventManager;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.PollTask;
import com.calvolia.widget.TitleBar;
import com.calvolia.widget.Container2;
import com.calvolia.widget.TextListView;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.BaseWidget;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;
import com.calvolia.engine.XmlHelper;
import com.calvolia.request.HttpRequest;
import com.calvolia.request.CommandFactory;
import com.calvolia.settings.AppSettings;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.device.LanguageManager;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.net.NetWork;

import java.io.IOException;
import java.util.Vector;

public class DownloadPage extends BaseWindow implements DataCallback, ClickListener,
		Task {
	/**
	 * Shared by all instances. Redraws triggered by user or request events set it to 0 before
	 * refreshTaskView and to 1 after. setTaskProgress re-lays out an item only while it is 1, and
	 * it starts at 0, so no progress relayout happens until the first such redraw has finished.
	 */
	private static int refreshMode;
	/**
	 * Set by onMenuAction from the frame's unread count and cleared by resetDownloads.
	 */
	public static boolean downloading;
	/**
	 * The pending path, url, name and auto-open fields feed the continue-download dialogs and the
	 * okDialog command, and resetPendingAction clears them all back to "".
	 */
	private String pendingPath;
	private String pendingUrl;
	private String pendingName;
	private String pendingAutoOpen;
	/**
	 * Counts excute calls so that the timer check runs on only one call in eleven.
	 */
	private int tickCount;
	CmdProcessor commandProcessor;
	/**
	 * While true, persistRecord writes and drops nothing. pauseAll, releaseAll and cancelAppTasks
	 * set it, and readByte clears it.
	 */
	private boolean stopped;
	/**
	 * Tasks started in state 1. enqueueTask and startQueued raise it; finishTask, failTask,
	 * cancelTask, restartTask and removeItems lower it when the task they handle was in state 1.
	 * It is compared with concurrencyLimit before each start.
	 */
	public int activeCount;
	/**
	 * True while the undone tab is shown and false for the done tab. Redraws pass it so
	 * refreshTaskView knows which vector is on screen.
	 */
	private boolean showingActive;
	/**
	 * Passed to refreshTaskView as includeApps, so tasks whose downType is "app" are listed only
	 * while it is true.
	 */
	public boolean resetItems;
	private boolean isShown;
	/**
	 * Prefix of the two store names. For example, "u1" gives "u1_down" for unfinished tasks and
	 * "u1_finish" for finished ones.
	 */
	private String taskKey;
	/**
	 * Checked together with the pending fields: it decides whether okDialog sends the pending
	 * command or clears the list, and whether delete resets the pending state.
	 */
	private boolean pendingAction;
	/**
	 * dialogTasks is a stack of finished tasks that were announced by notification, and dialogTask
	 * is the one the next dialog acts on. showConfirm sets inDialog, and the next
	 * handleDialogAction then applies to dialogTask and pops the stack.
	 */
	DownloadTask dialogTask;
	Vector dialogTasks;
	boolean inDialog;
	private String pendingOpenPath;
	public String sourceUrl;
	/**
	 * Seconds that must pass since lastActiveTime before excute calls startQueued.
	 */
	public int refreshSeconds;
	public int queueLimit;
	/**
	 * Upper bound for activeCount. enqueueTask, queueTask and startQueued check it before starting
	 * a task.
	 */
	public int concurrencyLimit;
	/**
	 * Holds tasks in state 2. It is saved to the "_finish" store and listed on the done tab.
	 */
	private Vector completedTasks;
	/**
	 * Holds every unfinished task, both running and waiting. It is saved to the "_down" store and
	 * listed on the undone tab.
	 */
	private Vector activeTasks;
	/**
	 * Subset of activeTasks waiting for a free slot. Its lock also guards clearQueues and
	 * queueTask.
	 */
	private Vector waitingTasks;
	TextListView statusLabel;
	MenuItem2 downloadingTab;
	MenuItem2 completedTab;
	SelectBox taskList;
	private CheckGroup taskView;
	// The page's scrolling list area, its focus start and its extra content height.
	PagedScrollContainer scrollView;
	private int tabIndex;
	private BaseWidget defaultFocus;
	private int contentHeight;
	MenuItem2 backButton;
	/**
	 * Time reference for the refreshSeconds check. startTimer sets it to now, and enqueueTask sets
	 * it to 0 so the next check passes at once.
	 */
	private long lastActiveTime;

	static {
		refreshMode = 0;
		downloading = false;
	}

	/**
	 * value must be an Object[] holding a CmdProcessor, a source url and three numeric strings for
	 * refreshSeconds, queueLimit and concurrencyLimit. Integer.parseInt throws
	 * NumberFormatException on a non-numeric string before any vector exists.
	 */
	public DownloadPage(Object value) {
		super("mod:download.xml", (byte) 7);
		commandProcessor = null;
		stopped = false;
		activeCount = 0;
		showingActive = true;
		resetItems = true;
		isShown = false;
		taskKey = "";
		pendingAction = false;
		dialogTask = null;
		dialogTasks = null;
		inDialog = false;
		pendingOpenPath = "";
		pendingPath = "";
		pendingUrl = "";
		pendingName = "";
		pendingAutoOpen = "";
		pageInfo.view = buttonBar;
		layoutData.pageView = buttonBar;
		layoutData.pageView.indicatorEnabled = true;
		layoutData.pageView.setEnabled(false);
		Object[] args = ((Object[]) value);
		commandProcessor = (CmdProcessor) args[0];
		sourceUrl = (String) args[1];
		refreshSeconds = Integer.parseInt((String) args[2]);
		queueLimit = Integer.parseInt((String) args[3]);
		concurrencyLimit = Integer.parseInt((String) args[4]);
		pageType = 4;
		setTitle(LanguageManager.downloadManagerTitle);
		completedTasks = new Vector();
		activeTasks = new Vector();
		waitingTasks = new Vector();
		// The scroll area first starts just below the title bar. Once the tab box height is known
		// it is moved down and shortened by that height.
		scrollView = new PagedScrollContainer(0, buttonBar.getTop()
				+ buttonBar.getHeight(), Config.screenWidth, Config.screenHeight, true);
		scrollView.overscrolled = true;
		pageInfo.setVisible(false);
		// A title bar at position 0 is appended before the header. One at position 1 is appended
		// after the scroll area, which puts it below the list in the child order.
		if (buttonBar.getPosition() == 0) {
			appendChild(buttonBar);
		}
		// This is only the starting text. refreshTaskView replaces the count with the number of
		// visible tasks.
		statusLabel = new TextListView(LanguageManager.promptTitle1 + "999"
				+ LanguageManager.promptTitle2);
		statusLabel.setContent(GraphicsUtil.createTextStyle(0, 1,
				GraphicsUtil.defaultFlags));
		statusLabel.setLeft(Config.leftMargin);
		downloadingTab = new MenuItem2(LanguageManager.optionUndone);
		downloadingTab.setDisplayMode(1);
		downloadingTab.hasIcon = Resources.getListItemIconImage().getWidth() > 0;
		downloadingTab.setSelectable(true);
		downloadingTab.setListener((ClickListener) this);
		completedTab = new MenuItem2(LanguageManager.optionDone);
		completedTab.setDisplayMode(1);
		completedTab.hasIcon = Resources.getListItemIconImage().getWidth() > 0;
		completedTab.setListener((ClickListener) this);
		// The tab box is one and a half times the done label's width plus padding. For example, a
		// 40-pixel label with 8 pixels of padding gives 68 pixels, placed flush right.
		int tabWidth = GraphicsUtil.measureTextWidth(font,
				LanguageManager.optionDone, renderContext) * 3 / 2 + SelectBox.itemPadding;
		taskList = new SelectBox(Config.screenWidth - tabWidth, 0, tabWidth, 1);
		taskList.createMenu();
		taskList.setListWidth(tabWidth);
		// Centers the status label vertically in the header: half the difference between the tab
		// box height and the font size.
		statusLabel.setTop((taskList.getHeight() - GraphicsUtil.getFontSize(GraphicsUtil
				.createTextStyle(0, 1, GraphicsUtil.defaultFlags))) / 2);
		taskList.busy = true;
		taskList.attachItem(downloadingTab);
		taskList.attachItem(completedTab);
		// Starts on the undone tab, matching the initial showingActive of true.
		taskList.selectByName(LanguageManager.optionUndone);
		Container2 header = new Container2(Config.screenWidth,
				taskList.getHeight());
		header.setTop(buttonBar.getTop() + buttonBar.getHeight());
		header.appendChild(statusLabel);
		header.appendChild(taskList);
		header.backgroundColor = 15266047;
		appendChild(header);
		// Moves the list below both the title bar and the tab header, and takes the header height
		// off its height.
		scrollView.setTop(buttonBar.getTop()
				+ buttonBar.getHeight() + taskList.getHeight());
		scrollView.setHeight(scrollView.getHeight() - taskList.getHeight());
		taskView = new CheckGroup(Config.screenWidth, false);
		taskView.setComponentListener((ComponentListener) this);
		taskView.setReadOnly(true);
		taskView.relayoutItems();
		taskView.setLeft(0);
		taskView.setTop(0);
		scrollView.appendChild(taskView);
		ComponentBuilder.attachComponents(null, layoutData,
				this);
		layoutData.setPage(FrameManager.getInstance().homeBar);
		appendChild(scrollView);
		int position = buttonBar.getPosition();
		TitleBar titleBar = buttonBar;
		if (position == 1) {
			appendChild(buttonBar);
		}
		appendChild(layoutData);
		layoutData.setVisible(false);
		backButton = new MenuItem2(LanguageManager.menu);
		backButton.setListener((ClickListener) this);
		backButton.setType((byte) 4);
		layoutData.styleRules = new MenuItem2[1];
		layoutData.styleRules[0] = backButton;
		layoutData.pageView.clearItems();
		layoutData.setNextPage(backButton);
		layoutData.pageView.setLeftText(LanguageManager.menu, false);
		// First draw of the undone tab. The vectors are still empty here, so the label shows 0.
		refreshTaskView(true, true, true);
		lastActiveTime = System.currentTimeMillis();
		tabIndex = 7;
		defaultFocus = taskList;
		contentHeight += taskList.getHeight();
		dialogTasks = new Vector();
		layoutData.resetLayout();
		buttonBar.readByte(pageInfo.title8);
	}

	public void onStateChanged(Object source, Object state) {
	}

	/**
	 * Counts completed tasks that are neither hidden nor marked read; markRead sets that flag. The
	 * count is taken while holding the completedTasks lock.
	 */
	public int countPending() {
		int pending = 0;
		if (completedTasks != null) {
			synchronized (completedTasks) {
				if (completedTasks.size() > 0) {
					for (int i = 0; i < completedTasks.size(); ++i) {
						final DownloadTask task = (DownloadTask) completedTasks
								.elementAt(i);
						pending = (!task.isFinished() && !task.isHidden()) ? (pending + 1)
								: pending;
					}
				}
			}
		}
		return pending;
	}

	/**
	 * Reloads the page for a new store key. It zeroes activeCount, empties all three vectors,
	 * allows saving again, then loads the unfinished store before the finished one. Each load ends
	 * in addTasks, which calls startQueued, so waiting tasks can start while loading. Exceptions
	 * are only printed.
	 */
	public void readByte(final String name) {
		try {
			activeCount = 0;
			clearQueues();
			stopped = false;
			resetItems = true;
			taskKey = name;
			loadStore(taskKey + "_down");
			loadStore(taskKey + "_finish");
			refreshTaskView(showingActive, showingActive, resetItems);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the cache file of each "app" task and removes it from activeTasks. The loop walks
	 * backwards so that a removal does not shift indexes that are still to be visited. Any
	 * exception is printed and ends the loop.
	 */
	private void removeAppTasks() {
		try {
			if (activeTasks != null && activeTasks.size() > 0) {
				for (int i = activeTasks.size() - 1; i > -1; --i) {
					final Object item = activeTasks.elementAt(i);
					if (item != null && item instanceof DownloadTask) {
						if (((DownloadTask) item).downType.equals("app")) {
							FileUtil.delete(((DownloadTask) item).cachePath);
							activeTasks.removeElementAt(i);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("init Application Download Task error is:"
					+ e.toString());
		}
	}

	/**
	 * param is an Object[] of a file object, the HttpRequest, the total size as a numeric string,
	 * and the cache path. Builds the list item, using the request's referrer or else sourceUrl,
	 * and binds the request's record when present. The task is not added to any vector;
	 * enqueueTask does that.
	 */
	public Object createTask(Object param) {
		final Object file = ((Object[]) param)[0];
		final HttpRequest request = (HttpRequest) ((Object[]) param)[1];
		request.setDownloadMode(true);
		DownloadTask task = new DownloadTask(1, 2,
				Config.screenWidth, this);
		task.setFileName(fileNameOf(FileUtil.getName(file)));
		task.setStatus(LanguageManager.downloadingText);
		task.setType(4);
		task.request = request;
		task.sourceUrl = ((request.getReferrer() == null) ? sourceUrl : request
				.getReferrer());
		task.sourceAction = request.getUrl();
		final String fileName = FileUtil.getName(file);
		task.filePath = FileUtil.getParentPath(file) + fileName;
		task.fileType = extensionOf(fileName);
		ComponentBuilder.createElement(task, task.filePath);
		task.fileSize = (String) ((Object[]) param)[2];
		task.cachePath = (String) ((Object[]) param)[3];
		if (request.record != null) {
			bindRecord(task, request.record);
		}
		if (request.background) {
			task.background = true;
		}
		// formatSizeShort uses Long.parseLong, so fileSize must be a plain decimal string at this
		// point.
		task.setSizeText(formatSizeShort(task.fileSize));
		task.setListener((ClickListener) this);
		ComponentBuilder.layoutElement(task.getPadding(), task.getWidth() - 1
				- task.getPadding() - Config.itemMargin * 1,
				false, task, task.renderContext);
		return task;
	}

	/**
	 * When activeCount has reached concurrencyLimit, the task is parked: its request is cancelled,
	 * its progress is reset to "0" so startQueued later sends a request without a range, and it
	 * shows the wait text. Otherwise it goes straight to state 1 and is counted. For example, with
	 * a limit of 2 and two running, a third task waits. In both cases it joins activeTasks.
	 */
	public void enqueueTask(final Object value) {
		startTimer();
		final DownloadTask task = (DownloadTask) value;
		if (activeCount >= concurrencyLimit) {
			waitingTasks.addElement(task);
			cancelCommand(task.request);
			task.setDownloadedSize("0");
			setTaskState(task, 0);
			task.setStatus(buildStatusText(LanguageManager.promptWait,
					task.downloadedSize, task.fileSize, null));
		} else {
			setTaskState(task, 1);
			++activeCount;
			task.startTime = System.currentTimeMillis();
		}
		activeTasks.addElement(task);
		// A zero time makes the next excute check exceed refreshSeconds, so waiting tasks are
		// tried on the next eleventh tick.
		lastActiveTime = 0L;
		// Redraws only while the undone tab is shown, because refreshTaskView returns when its
		// first two arguments differ.
		refreshTaskView(true, showingActive, resetItems);
	}

	public void startTimer() {
		lastActiveTime = System.currentTimeMillis();
		TaskEngine.getInstance().addTask(this);
	}

	public void stopTimer() {
		TaskEngine.getInstance().removeTask(this);
	}

	/**
	 * A request means an unfinished task: it is removed from the undone list and its cache is
	 * deleted. A DownloadTask goes through the done-list branch of removeItems, which keeps its
	 * files.
	 */
	public void onTaskUpdated(final Object value) {
		if (value instanceof HttpRequest) {
			final DownloadTask task = findTask(true, (HttpRequest) value);
			removeItems(true, false, task);
		} else if (value instanceof DownloadTask) {
			removeItems(false, false, (DownloadTask) value);
		}
	}

	/**
	 * Pauses an unfinished task despite the name. It releases the task's slot, drops it from the
	 * wait queue, shows the pause text with the bytes so far, redraws, cancels the request and
	 * finally sets state -2. The redraw uses the refreshMode 0/1 bracket.
	 */
	private void restartTask(final Object value) {
		final DownloadTask task = findTask(true,
				((DownloadTask) value).request);
		if (task != null) {
			// Only a task in state 1 holds a slot, so only then is activeCount lowered.
			if (task.state == 1) {
				--this.activeCount;
				InputEventManager.requestUpdate();
			}
			// A task still in state 0 is taken out of waitingTasks so that startQueued will not
			// start it later.
			if (task.state == 0 && !this.waitingTasks.isEmpty()) {
				synchronized (this.waitingTasks) {
					for (int size = this.waitingTasks.size(), j = 0; j < size; ++j) {
						final Object waiting = this.waitingTasks.elementAt(j);
						if (waiting != null && task.equals(waiting)) {
							this.waitingTasks.removeElement(waiting);
							break;
						}
					}
				}
			}
			task.startTime = 0L;
			task.setSizeWidth(""
					+ GraphicsUtil.measureTextWidth(task.textStyle,
							formatSize(task.fileSize), task.renderContext));
			task.setSizeText(formatSize(task.fileSize));
			task.setStatus(buildStatusTextPair(LanguageManager.promptPause,
					task.downloadedSize));
			// Writes the updated task back at its own index in activeTasks, found by matching the
			// request.
			if (this.indexOfTask(true,
					((DownloadTask) value).request) != -1) {
				this.activeTasks.setElementAt(task, this.indexOfTask(
						true,
						((DownloadTask) value).request));
			}
			DownloadPage.refreshMode = 0;
			this.refreshTaskView(true, this.showingActive, this.resetItems);
			DownloadPage.refreshMode = 1;
			this.cancelCommand(task.request);
			this.setTaskState(task, -2);
		}
	}

	/**
	 * Re-applies fonts and labels, then opens the undone tab when activeTasks has entries and the
	 * done tab when it is empty. It redraws inside the refreshMode bracket and attaches the page
	 * to the layout manager.
	 */
	public void refreshView() {
		this.isShown = true;
		this.taskView.focused = null;
		this.layoutList();
		layoutData.pageView.font = StyledElement.baseFont;
		this.setTitle(LanguageManager.downloadManagerTitle);
		this.layoutData.pageView.setLeftText(LanguageManager.menu, false);
		this.taskList.font = StyledElement.baseFont;
		this.taskList.initMargins();
		this.downloadingTab.font = StyledElement.baseFont;
		this.completedTab.font = StyledElement.baseFont;
		this.statusLabel.font = StyledElement.baseFont;
		this.downloadingTab.label = LanguageManager.optionUndone;
		this.completedTab.label = LanguageManager.optionDone;
		if (this.activeTasks != null) {
			if (!this.activeTasks.isEmpty()) {
				this.showingActive = true;
				this.taskList.selectByName(LanguageManager.optionUndone);
			} else {
				this.showingActive = false;
				this.taskList.selectByName(LanguageManager.optionDone);
			}
		} else {
			this.showingActive = true;
			this.taskList.selectByName(LanguageManager.optionUndone);
		}
		DownloadPage.refreshMode = 0;
		this.refreshTaskView(true, this.showingActive, this.resetItems);
		DownloadPage.refreshMode = 1;
		LayoutManager.getInstance().attachView(this);
	}

	@Override
	public void excute() {
		// The post-increment counts 0 to 10 and fires when the old value is 10, so the check runs
		// on every eleventh call. For example, with refreshSeconds 5 the queue is checked on the
		// first eleventh tick at least 5000 ms after lastActiveTime.
		if (tickCount++ >= 10) {
			tickCount = 0;
			if (System.currentTimeMillis() - lastActiveTime >= refreshSeconds * 1000) {
				startQueued();
			}
		}
	}

	/**
	 * Sets stopped before clearing, so the emptied vectors do not drop the stores. It cancels the
	 * requests of "app" tasks and then clears all vectors and the list view.
	 */
	public void pauseAll() {
		this.stopped = true;
		refreshLists(true);
		this.cancelAppTasks();
		this.resetDownloads();
	}

	/**
	 * Like pauseAll, but it also leaves the TaskEngine and deletes the cache files of "app" tasks
	 * before clearing.
	 */
	public void releaseAll() {
		this.stopped = true;
		stopTimer();
		cancelAppTasks();
		this.removeAppTasks();
		this.resetDownloads();
	}

	/**
	 * Walks backwards over activeTasks and cancels the request of each "app" task. Tasks stay in
	 * the vectors.
	 */
	public void cancelAppTasks() {
		stopped = true;
		for (int i = activeTasks.size() - 1; i >= 0; --i) {
			if (((DownloadTask) activeTasks.elementAt(i)).downType.equals("app")) {
				this
						.cancelCommand(((DownloadTask) activeTasks
								.elementAt(i)).request);
			}
		}
	}

	/**
	 * Sends codes 10 then 11 for the request through commandProcessor. A null request is ignored.
	 */
	private void cancelCommand(final HttpRequest request) {
		if (request != null) {
			this.commandProcessor.processCmd(null, (byte) 10, request);
			this.commandProcessor.processCmd(null, (byte) 11, request);
		}
	}

	/**
	 * All three vectors are emptied under the waitingTasks lock, the same lock startQueued and
	 * queueTask hold.
	 */
	private void clearQueues() {
		synchronized (this.waitingTasks) {
			this.waitingTasks.removeAllElements();
			this.activeTasks.removeAllElements();
			this.completedTasks.removeAllElements();
		}
	}

	/**
	 * Resets the counter and all vectors, repaints, empties the list widget and clears the static
	 * downloading flag.
	 */
	private void resetDownloads() {
		this.activeCount = 0;
		this.clearQueues();
		if (UiManager.getInstance() != null) {
			UiManager.getInstance().refreshAll();
		}
		this.taskView.clearChildren();
		DownloadPage.downloading = false;
	}

	@Override
	public void dispose() {
		// With isShown false, finishTask announces finished tasks by notification instead of
		// opening their detail view.
		this.isShown = false;
	}

	/**
	 * Replaces the default referrer that createTask and updateTaskFromData use when a request has
	 * none.
	 */
	public void normalizeUrl(final String url) {
		this.sourceUrl = url;
	}

	private void loadStore(final String name) {
		// Opens without creating and reads only record 1, the single XML record that persistRecord
		// writes. Parse errors are printed and the store is passed to noop either way.
		final Object store = RecordStore.openTable(name, false);
		if (store != null && RecordStore.count(store) > 0) {
			try {
				final Object root = StringUtil.parse(RecordStore.readBytes(store, 1));
				RecordStore.noop(store);
				if (root != null) {
					final DownloadTask[] tasks = parseTasks(root);
					this.addTasks(tasks);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		RecordStore.noop(store);
	}

	/**
	 * all takes every item in the list view; otherwise only component is handled, and null with
	 * all false does nothing. delete true treats the items as unfinished: it deletes cache files,
	 * releases slots, cancels requests and removes them from activeTasks and waitingTasks. delete
	 * false only drops them from completedTasks and keeps files.
	 */
	public void removeItems(boolean delete, boolean all, BaseWidget2 component) {
		BaseWidget2[] items;
		if (all) {
			items = taskView.getAllItems();
		} else if (component != null) {
			items = new BaseWidget2[] { component };
		} else {
			items = null;
		}
		if (items != null && items.length > 0) {
			int count = items.length;
			boolean removed = false;
			for (int i = 0; i < count; ++i) {
				final DownloadTask task = (DownloadTask) items[i];
				if (task != null) {
					// Focus moves to the next task, else the previous one, else back to the tab
					// box, so focus never stays on a removed item.
					if (task == taskView.focused) {
						if (taskView.focused.focusNext instanceof DownloadTask) {
							taskView.focused = taskView.focused.focusNext;
						} else if (taskView.focused.focusPrev instanceof DownloadTask) {
							taskView.focused = taskView.focused.focusPrev;
						} else {
							taskView.focused = null;
							taskView.selected = false;
							taskList.selected = true;
						}
					}
					taskView.removeItem(task, true);
					// Removing only "sys" tasks leaves removed false, so the stores are not
					// rewritten.
					if (!"sys".equals(task.downType)) {
						removed = true;
					}
					if (delete) {
						final String cachePath = task.cachePath;
						if (cachePath != null) {
							try {
								if (!cachePath.equals("")) {
									FileUtil.delete(cachePath);
								}
							} catch (Exception e) {
								Logger2.print(e.toString());
							}
						}
						if (waitingTasks.contains(task)) {
							waitingTasks.removeElement(task);
						}
						activeTasks.removeElement(task);
						if (task != null && task.state == 1) {
							activeCount -= 1;
							InputEventManager.requestUpdate();
						}
						// The request is sent codes 11 then 9 through commandProcessor.
						if (task.request != null) {
							commandProcessor.processCmd(null, (byte) 11,
									task.request);
							commandProcessor.processCmd(null, (byte) 9,
									task.request);
						}
						statusLabel.setText(LanguageManager.promptTitle1 + activeTasks.size()
								+ LanguageManager.promptTitle2);
						// A task with fromDhs and a record gets state -3, which setTaskState
						// passes on to the record.
						if (task.fromDhs && task.record != null) {
							setTaskState(task, -3);
						}
					} else {
						completedTasks.removeElement(task);
						UiManager.getInstance().refreshAll();
						statusLabel.setText(LanguageManager.promptTitle1 + activeTasks.size()
								+ LanguageManager.promptTitle2);
					}
					// Each task is disposed after removal, whichever branch ran.
					task.dispose();
				}
			}
			// Both stores are rewritten once for the whole batch, not once per item.
			refreshLists(removed);
		}
	}

	/**
	 * Copies activeTasks under its lock and saves the copy outside it. An empty copy drops the
	 * "_down" store.
	 */
	private void refreshActiveList() {
		final Vector snapshot = new Vector();
		if (activeTasks != null) {
			synchronized (activeTasks) {
				if (activeTasks.size() > 0) {
					for (int size = activeTasks.size(), j = 0; j < size; ++j) {
						snapshot.addElement((DownloadTask) activeTasks
								.elementAt(j));
					}
				}
			}
		}
		saveList(true, snapshot, snapshot.isEmpty(), false);
	}

	/**
	 * Same as refreshActiveList for completedTasks and the "_finish" store.
	 */
	private void refreshCompletedList() {
		final Vector snapshot = new Vector();
		if (this.completedTasks != null) {
			synchronized (this.completedTasks) {
				if (this.completedTasks.size() > 0) {
					for (int size = this.completedTasks.size(), j = 0; j < size; ++j) {
						snapshot.addElement((DownloadTask) this.completedTasks
								.elementAt(j));
					}
				}
			}
		}
		this.saveList(true, snapshot, snapshot.isEmpty(), true);
	}

	private void refreshLists(final boolean changed) {
		if (changed) {
			this.refreshActiveList();
			this.refreshCompletedList();
		}
	}

	/**
	 * Store name comes from taskKey plus "_finish" or "_down". When empty is true the store is
	 * dropped. Otherwise an "msc" root with one downloaditem per visible task is written. The save
	 * flag is passed through to persistRecord.
	 */
	private void saveList(final boolean save, final Vector tasks,
			final boolean empty, final boolean finished) {
		final StringBuffer storeName = new StringBuffer();
		if (finished) {
			storeName.append(this.taskKey + "_finish");
		} else {
			storeName.append(this.taskKey + "_down");
		}
		if (empty) {
			this.persistRecord(null, save, true, storeName.toString());
		} else {
			int count = tasks.size();
			if (count > 0) {
				Object root = XmlHelper.createElement(null, "msc");
				for (int i = 0; i < count; ++i) {
					final DownloadTask record = (DownloadTask) tasks.elementAt(i);
					// Hidden tasks are skipped, so they are not reloaded. If every task is hidden,
					// an empty root is still written.
					if (!record.isHidden()) {
						XmlHelper.append(root, this.buildTaskRecord(root, record), 2);
					}
				}
				this.persistRecord(root, save, false, storeName.toString());
			}
		}
	}

	/**
	 * Each field becomes a child element carrying its text, under the same names readTaskRecord
	 * looks for.
	 */
	private Object buildTaskRecord(final Object parent, final DownloadTask task) {
		final Object item = XmlHelper.createElement(parent, "downloaditem");
		final Object state = XmlHelper.createElement(item, "state");
		XmlHelper.append(state, (Object) String.valueOf(task.state), 4);
		XmlHelper.append(item, state, 2);
		// readTaskRecord matches this exact tag spelling as well as "priority", so it must be kept
		// for stored records to load.
		final Object priority = XmlHelper.createElement(item, "proirity");
		XmlHelper.append(priority, (Object) task.priority, 4);
		XmlHelper.append(item, priority, 2);
		final Object cachePath = XmlHelper.createElement(item, "cachepath");
		XmlHelper.append(cachePath, (Object) task.cachePath, 4);
		XmlHelper.append(item, cachePath, 2);
		final Object sourceUrl = XmlHelper.createElement(item, "sourceurl");
		XmlHelper.append(sourceUrl, (Object) task.sourceUrl, 4);
		XmlHelper.append(item, sourceUrl, 2);
		final Object downloadUrl = XmlHelper.createElement(item, "downloadurl");
		XmlHelper.append(downloadUrl, (Object) task.downloadUrl, 4);
		XmlHelper.append(item, downloadUrl, 2);
		final Object downType = XmlHelper.createElement(item, "downtype");
		XmlHelper.append(downType, (Object) task.downType, 4);
		XmlHelper.append(item, downType, 2);
		final Object finishTime = XmlHelper.createElement(item, "finishtime");
		XmlHelper.append(finishTime, (Object) task.finishTime, 4);
		XmlHelper.append(item, finishTime, 2);
		// '&' is stored as '#', and readTaskRecord turns '#' back into '&'. For example,
		// "get?a=1&b=2" is stored as "get?a=1#b=2".
		final Object sourceAction = XmlHelper.createElement(item, "sourceaction");
		XmlHelper.append(sourceAction, (Object) task.sourceAction.replace('&',
				'#'), 4);
		XmlHelper.append(item, sourceAction, 2);
		final Object fileSize = XmlHelper.createElement(item, "filesize");
		XmlHelper.append(fileSize, (Object) task.fileSize, 4);
		XmlHelper.append(item, fileSize, 2);
		final Object downSize = XmlHelper.createElement(item, "downsize");
		XmlHelper.append(downSize, (Object) task.downloadedSize, 4);
		XmlHelper.append(item, downSize, 2);
		final Object filePath = XmlHelper.createElement(item, "filePath");
		XmlHelper.append(filePath, (Object) task.filePath, 4);
		XmlHelper.append(item, filePath, 2);
		final Object fileType = XmlHelper.createElement(item, "fileType");
		XmlHelper.append(fileType, (Object) task.fileType, 4);
		XmlHelper.append(item, fileType, 2);
		// fromDhs is written after the file fields. On reload readTaskRecord meets it last and
		// calls bindRecord, which copies those already-read fields into the new record.
		final String fromDhsText = task.fromDhs ? "true" : "false";
		final Object fromDhs = XmlHelper.createElement(item, "fromDhs");
		XmlHelper.append(fromDhs, (Object) fromDhsText, 4);
		XmlHelper.append(item, fromDhs, 2);
		// The isReaded tag carries the read flag that markRead sets.
		final String readText = task.isFinished() ? "true" : "false";
		final Object isRead = XmlHelper.createElement(item, "isReaded");
		XmlHelper.append(isRead, (Object) readText, 4);
		XmlHelper.append(item, isRead, 2);
		return item;
	}

	/**
	 * Does nothing while stopped is true. Otherwise delete drops the whole store, and a save
	 * overwrites record 1 or inserts it when the store is empty. Exceptions are printed.
	 */
	private void persistRecord(final Object root, final boolean save,
			final boolean delete, final String storeName) {
		try {
			if (!stopped) {
				if (delete) {
					Logger2.log("DOWN","delect "+storeName);
					RecordStore.dropTable(storeName);
				} else {
					final byte[] data = XmlHelper.toBytes(root);
					final Object store = RecordStore.openTable(storeName, true);
					if (RecordStore.count(store) > 0) {
						RecordStore.updateText(store, 1, data, 0,
								data.length);
					} else {
						RecordStore.insertBytes(store, data, 0, data.length);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only when tasks are waiting and a slot is free. Each pass looks at the head of
	 * waitingTasks, builds a new request (resuming from the cache file when possible), and hands
	 * it on. The loop is bounded by the queue size taken at the start.
	 */
	private void startQueued() {
		synchronized (this.waitingTasks) {
			if (!this.waitingTasks.isEmpty()
					&& this.activeCount < this.concurrencyLimit) {
				int total = this.waitingTasks.size();
				int handled = 0;
				while (this.waitingTasks.size() > 0) {
					final Object item = this.waitingTasks.elementAt(0);
					boolean started = false;
					if (item instanceof DownloadTask) {
						final DownloadTask task = (DownloadTask) item;
						final String cachePath = task.cachePath;
						boolean cacheExists = true;
						try {
							cacheExists = FileUtil.exists(cachePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						HttpRequest command = this.createDownloadCommand(task);
						String downloaded = task.downloadedSize;
						// Resume needs a recorded size other than "0" and an existing cache file.
						// enqueueTask's reset to "0" therefore forces a full download.
						final boolean resume = !downloaded.equals("0") && cacheExists;
						if (resume) {
							long length = 0L;
							try {
								length = FileUtil.getLength(cachePath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							final long recorded = StringUtil.parseLong(downloaded, 0L);
							// The cache file's length wins over the stored figure. For example,
							// stored "5000" with 4800 bytes on disk makes the task show 4800, and
							// the range starts at 4800.
							if (recorded != length) {
								downloaded = String.valueOf(length);
								task.setDownloadedSize(downloaded);
							} else {
								length = recorded;
							}
							// the bytes on disk count as received, so later ranges go on from the end
							command.receivedBytes = command.startOffset = length;
							command.contentLength = Long.parseLong(task.fileSize);
							// A range reaching past the end is sent open-ended. Example: with a
							// chunk size of 100 and 950 of 1000 bytes on disk, "bytes=950-" is sent
							// instead of "bytes=950-1049".
							if (HttpRequest.bufferLimit + length > command.contentLength) {
								command.putHeader("range", "bytes=" + length + "-");
							} else {
								final StringBuffer sb = new StringBuffer(30);
								sb.append("bytes=").append(length)
										.append('-')
										.append(length + HttpRequest.bufferLimit - 1L);
								command.putHeader("range", sb.toString());
							}
						}
						command.setType(1);
						command.setCacheable(false);
						command.setShowWaiting(false);
						// Only a head task still in state 0 with a free slot counts as started. It
						// is then removed from the queue and counted.
						if (task.state == 0 && this.activeCount < this.concurrencyLimit) {
							this.setTaskState(task, 1);
							started = true;
							task.startTime = System.currentTimeMillis();
						}
						task.request = command;
						// Passes the request, final path, cache path, resume flag and start offset
						// to the processor with code 12, then opens the request through UiManager.
						this.commandProcessor.processCmd(null, (byte) 12,
								new Object[] { command, task.filePath, task.cachePath, String.valueOf(resume),
										String.valueOf(command.startOffset) });
						UiManager.getInstance().openHref((Object) command);
						this.setTaskState(task, 1);
					}
					if (started) {
						this.waitingTasks.removeElement(item);
						++this.activeCount;
					}
					++handled;
					// Stops when the slots are full or the pass count reaches the starting queue
					// size. For example, with limit 3, one running and four waiting, two tasks
					// start and the loop stops at activeCount 3.
					if (this.activeCount == this.concurrencyLimit
							|| handled >= total) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Dispatches on widget type. Menu items switch tabs, ask to clear the list, or handle continue
	 * and delete. A list task opens its detail view. A TextItem goes to onMenuAction.
	 */
	@Override
	public void componentClick(final BaseWidget widget, final int x,
			final int y, final int type) {
		if (widget instanceof MenuItem2) {
			final MenuItem2 item = (MenuItem2) widget;
			final String label = item.getText2();
			// The item's owner is read as a DateWheel whose owner is the SelectBox, so the box's
			// selected item can follow the tab choice.
			final DateWheel wheel = (DateWheel) item.owner;
			SelectBox box = null;
			if (wheel != null) {
				box = (SelectBox) wheel.owner;
			}
			if (item.type2 == 3) {
				UiManager.getInstance();
				UiManager.refreshFrame(false, false);
			}
			// A tab is redrawn only when it actually changes, inside the refreshMode 0/1 bracket.
			if (label.equals(LanguageManager.optionUndone)) {
				if (!this.showingActive) {
					this.showingActive = true;
					if (box != null) {
						box.selectedItem = item;
					}
					this.taskList.selectByName(LanguageManager.optionUndone);
					DownloadPage.refreshMode = 0;
					this.refreshTaskView(true, this.showingActive,
							this.resetItems);
					DownloadPage.refreshMode = 1;
				}
			} else if (label.equals(LanguageManager.optionDone)) {
				if (this.showingActive) {
					this.showingActive = false;
					if (box != null) {
						box.selectedItem = item;
					}
					this.taskList.selectByName(LanguageManager.optionDone);
					DownloadPage.refreshMode = 0;
					this.refreshTaskView(false, this.showingActive,
							this.resetItems);
					DownloadPage.refreshMode = 1;
				}
			} else if (item.getText2()
					.equals(this.backButton.getText2())) {
				// The clear confirmation is shown only when the list has at least one item. The
				// okDialog branch of handleDialogAction, with pendingAction false, is what clears
				// every shown item.
				if (this.taskView.firstChild != null) {
					UiManager.getInstance().messageBox.addClickListener(this);
					UiManager.showMessage(
							UiManager.getInstance().messageBox,
							LanguageManager.downloadManagerTitle,
							LanguageManager.downloadClearText, null, 2,
							(byte) 6, false, false, null);
				}
			} else if (label.equals(LanguageManager.continueDownload)) {
				// There are three cases: auto-open "true" shows the task-exists dialog, a pending
				// url shows the install dialog, and otherwise code 20 is sent with the pending
				// path. In both dialogs the first button runs onMenuAction and the second runs
				// resetPendingAction.
				if (this.pendingAutoOpen.equals("true")) {
					final MessageBox dialog = UiManager.createMessageBox();
					dialog.setButton1Listener(new ClickListener() {
						@Override
						public void componentClick(BaseWidget source, int sourceX,
								int sourceY, int sourceType) {
							dialog.hide();
							DownloadPage.this.onMenuAction((Object) source);
						}
					});
					dialog.setButton2Listener(new ClickListener() {
						@Override
						public void componentClick(BaseWidget source, int sourceX,
								int sourceY, int sourceType) {
							dialog.hide();
							DownloadPage.this.resetPendingAction();
						}
					});
					UiManager.showMessage(dialog, MessageBox.title,
							StringUtil.format(LanguageManager.promptTaskExist,
									new String[] { this.pendingUrl, this.pendingName }), null, 2,
							(byte) 6, false, false, null);
				} else if (!this.pendingUrl.equals("")) {
					final MessageBox dialog = UiManager.createMessageBox();
					dialog.setButton1Listener(new ClickListener() {
						@Override
						public void componentClick(BaseWidget source, int sourceX,
								int sourceY, int sourceType) {
							dialog.hide();
							DownloadPage.this.onMenuAction((Object) source);
						}
					});
					dialog.setButton2Listener(new ClickListener() {
						@Override
						public void componentClick(BaseWidget source, int sourceX,
								int sourceY, int sourceType) {
							dialog.hide();
							DownloadPage.this.resetPendingAction();
						}
					});
					UiManager.showMessage(dialog, MessageBox.title,
							StringUtil.format(LanguageManager.installPrompt,
									new String[] { this.pendingUrl, this.pendingName }), null, 2,
							(byte) 6, false, false, null);
				} else {
					this.commandProcessor.processCmd(null, (byte) 20,
							new String[] { null, this.pendingPath, "true", "" });
				}
			} else if (this.pendingAction && label.equals(LanguageManager.deleteDownload)) {
				this.resetPendingAction();
			}
			// Input events are unlocked after any menu item has been handled.
			InputEventManager.setEventLocked(false);
		} else if (widget instanceof DownloadTask) {
			// Acts on the focused task rather than on the clicked widget, and shows its state
			// label, file name and progress.
			final DownloadTask selected = (DownloadTask) this.taskView.focused;
			selected.startDownload(false, false, this.showingActive,
					this.stateLabel(selected), this.fileNameOf(selected.getLabel()),
					this.progressText(selected), false, (byte) 0);
		} else if (widget instanceof TextItem) {
			this.onMenuAction((Object) widget);
		}
	}

	/**
	 * Runs the chosen action, then updates the static downloading flag from the frame's unread
	 * count. With nothing unread, PollTask stops if no info items are pending, or a blank page
	 * opens when some are pending and the info page is not active. Every action except
	 * closeDownload is followed by a redraw.
	 */
	public void onMenuAction(final Object value) {
		if (value instanceof TextItem) {
			final String action = ((TextItem) value)
					.getText();
			boolean refresh = true;
			if (action.equals(LanguageManager.closeDownload)) {
				refresh = false;
			}
			this.handleDialogAction(action);
			if (FrameManager.getInstance().frameState == null) {
				DownloadPage.downloading = false;
			} else if (FrameManager.getInstance().frameState.unreadCount == 0) {
				if (InfoCenterPage.pendingCount == 0) {
					PollTask.getInstance().stop();
				} else if (InfoCenterPage.pendingCount > 0
						&& !InfoCenterPage.active) {
					FrameManager.getInstance().openBlankPage();
				}
				DownloadPage.downloading = false;
			} else {
				DownloadPage.downloading = true;
			}
			if (refresh) {
				DownloadPage.refreshMode = 0;
				this.refreshTaskView(this.showingActive, this.showingActive,
						this.resetItems);
				DownloadPage.refreshMode = 1;
			}
		}
	}

	@Override
	public void onData(final HttpRequest request, final int event, final Object data) {
		// Routes each event code to its handler: 1 progress, 2 finish, 3 failure, 6 cancel, 9
		// status check, 5 file details, 8 completion flag, and 4 removal with cache deletion.
		switch (event) {
		case 1: {
			if (request != null) {
				request.setType(1);
			}
			setTaskProgress(request, (String) data);
			break;
		}
		case 2: {
			finishTask(request, (String) data);
			break;
		}
		case 3: {
			failTask(request);
			break;
		}
		case 6: {
			cancelTask(request);
			break;
		}
		case 9: {
			retryIfFailed(request);
			break;
		}
		case 5: {
			updateTaskFromData(request, (FileUtil) data);
			break;
		}
		case 8: {
			updateCompletion(request);
			break;
		}
		case 4: {
			final DownloadTask task = findTask(true, request);
			removeItems(true, false, task);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Remembers the path for resetPendingAction and sends code 20 with the path and "true" through
	 * UiManager's processor.
	 */
	private void openFile(final String path) {
		this.pendingOpenPath = path;
		InputEventManager.requestUpdate();
		UiManager.getInstance().commandProcessor.processCmd(null,
				(byte) 20, new String[] { path, "true" });
	}

	private void updateCompletion(final HttpRequest request) {
		// A request is complete only when the bytes received have reached the content length.
		if (request.contentLength == request.receivedBytes) {
			request.downloadDone = true;
		} else {
			request.downloadDone = false;
		}
	}

	private void retryIfFailed(final HttpRequest request) {
		// A request with status 1 whose task is paused (-2) is switched to status 7. A request
		// whose task is no longer in the active list is left as it is.
		final DownloadTask task = findTask(true, request);
		if (request.getStatus() == 1 && task != null && task.state == -2) {
			request.setStatus((byte) 7);
		}
	}

	/**
	 * A known request refreshes the task's name, path and total size from the file and sets state
	 * 1. An unknown one gets a new task appended to activeTasks; activeCount, the state and the
	 * view are left as they are.
	 */
	private void updateTaskFromData(final HttpRequest request, final Object file) {
		final DownloadTask task = findTask(true, request);
		if (task != null) {
			task.setFileName(FileUtil.getName(file));
			task.filePath = FileUtil.getParentPath(file) + FileUtil.getName(file);
			setTaskState(task, 1);
			task.fileSize = String.valueOf(FileUtil.getTotalSize(file));
			ComponentBuilder.createElement(task, FileUtil.getName(file));
			task.setStatus(LanguageManager.downloadingText);
			task.setSizeText(formatSizeShort(task.fileSize));
		} else {
			final DownloadTask created = new DownloadTask(1, 2, Config.screenWidth, this);
			created.setFileName(FileUtil.getName(file));
			created.setStatus(LanguageManager.downloadingText);
			created.setType(4);
			created.request = request;
			created.sourceUrl = ((request.getReferrer() == null) ? sourceUrl : request.getReferrer());
			created.sourceAction = request.getUrl();
			created.filePath = FileUtil.getParentPath(file) + FileUtil.getName(file);
			created.fileSize = String.valueOf(FileUtil.getTotalSize(file));
			created.setSizeText(formatSize(created.fileSize));
			created.setListener((ClickListener) this);
			activeTasks.addElement(created);
		}
	}

	/**
	 * Handles only tasks in activeTasks that are in state 1. size must be a decimal string that
	 * fits an int, or Integer.parseInt throws NumberFormatException.
	 */
	private void setTaskProgress(final HttpRequest request, final String size) {
		final DownloadTask task = this.findTask(true, request);
		if (task != null && task.state == 1) {
			if (!task.isHidden()) {
				try {
					// Blocks the calling thread for 250 ms on each update of a visible task.
					Thread.sleep(250L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Checked again after the sleep, so a task paused in the meantime (-2) keeps its
			// paused text.
			if (task != null && task.state != -2) {
				task.setDownloadedSize(String.valueOf(Integer.parseInt(size)));
				if (!task.isHidden()) {
					task.setStatus(this.buildStatusText(LanguageManager.downloadingText, task.downloadedSize, task.fileSize,
							this.formatRemaining(task)));
					// Restarting the clock makes formatRemaining measure the gap between two
					// progress updates.
					task.startTime = System.currentTimeMillis();
					if (task.isFocused()) {
						PlatformUtil2.showToast(fileNameOf(task.getLabel())
								+ progressText(task), PlatformUtil2.activityContext);
					}
					if (DownloadPage.refreshMode == 1) {
						ComponentBuilder.layoutElement(task.getPadding(),
								task.getWidth() - 1 - task.getPadding()
										- Config.itemMargin * 1,
								false, task, task.renderContext);
						InputEventManager.requestUpdate();
					}
					// The "_down" store is rewritten on every visible progress update.
					this.refreshActiveList();
				}
				// State 1 is set again so the record, when present, is sent through the request
				// callback.
				this.setTaskState(task, 1);
			}
		}
	}

	/**
	 * Releases the slot, moves the task from activeTasks to completedTasks and marks it state 2.
	 * Visible tasks get a finish time, are saved and redrawn. The task's detail opens when it has
	 * priority "true" and the undone tab is on screen; otherwise a notification is posted and the
	 * task is pushed for showConfirm.
	 */
	private void finishTask(final HttpRequest request, final String size) {
		final DownloadTask task = this.findTask(true, request);
		if (task != null) {
			if (task.state == 1) {
				--this.activeCount;
				InputEventManager.requestUpdate();
			}
			task.setDownloadedSize(size);
			this.activeTasks.removeElement(task);
			this.completedTasks.addElement(task);
			// Assigned directly rather than through setTaskState, so no record conversion runs at
			// this step.
			task.state = 2;
			if (!task.isHidden()) {
				ComponentBuilder.createElement(task, task.filePath);
				task.finishTime = this.currentTime();
				task.setStatus(LanguageManager.promptDown
						+ "<" + task.finishTime + ">");
				task.setSizeText(formatSizeShort(task.fileSize));
				UiManager.getInstance().refreshAll();
				this.refreshLists(!task.downType.equals("sys"));
				this.refreshTaskView(this.showingActive, this.showingActive,
						this.resetItems);
				if (task.priority.equals("true") && this.isShown
						&& this.showingActive) {
					final String path = task.filePath;
					String name = path;
					// The name is the part after the last '/'. For example, "/dl/a.zip" gives
					// "a.zip", while a path whose only '/' is at index 0 is kept whole.
					if (path != null
							&& path.lastIndexOf('/') > 0) {
						name = path.substring(
								path.lastIndexOf('/') + 1,
								path.length());
					}
					if (task.downloadedSize != null && !task.downloadedSize.equals("")) {
						String sizeText = "["
								+ this.formatSizeShort(task.downloadedSize)
								+ "/" + this.formatSizeShort(task.downloadedSize) + "]";
					}
					this.markRead(task);
					if (this.taskView.focused != null
							&& !task.equals(this.taskView.focused)) {
						this.taskView.focused.selected = false;
					}
					task.setFocused(true);
					task.startDownload(false, this.isShown, this.showingActive,
							LanguageManager.downloadFinished, name + LanguageManager.downloadFinished, null, false, (byte) 0);
				} else {
					final InfoItem message = new InfoItem(
							(byte) 1);
					message.level = 1;
					final StringBuffer text = new StringBuffer(
							LanguageManager.doneMessage1);
					final String path = task.filePath;
					String name = path;
					if (path != null && path.lastIndexOf('/') > 0) {
						name = path.substring(path.lastIndexOf('/') + 1,
								path.length());
					}
					message.setRecordData(this.buildMessage(text.append(name).toString(), task.filePath));
					if (FrameManager.getInstance().frameState == null) {
						FrameManager.getInstance().ensureFrameState();
					}
					FrameManager.getInstance().frameState.addItem(message);
					// The task is pushed onto dialogTasks; showConfirm later takes the last one
					// pushed.
					this.dialogTasks.addElement(task);
					this.dialogTask = task;
					if (FrameManager.getCurrentFrame() != null) {
						FrameManager.getCurrentFrame().notifyReady();
					}
					// With push enabled, code 39 is sent, the unread count drops by one, and the
					// method returns before the title and detail update below.
					if (AppSettings.pushEnabled) {
						UiManager.getInstance().commandProcessor.processCmd(null,
								(byte) 39, null);
						FrameManager.getInstance().frameState.unreadCount--;
						return;
					}
				}
				// Tasks not yet marked read get the finished title and a progress detail.
				if (!task.isFinished()) {
					task
							.setTitleText(LanguageManager.downloadFinished);
					task.setDetail(this.progressText(task));
				}
			}
		}
	}

	/**
	 * Builds an "msc" root of type servermsg with one msg child that carries the file path
	 * attribute and the text.
	 */
	private Object buildMessage(final String text, final String path) {
		final Object root = XmlHelper.createElement(null, "msc");
		XmlHelper.setAttribute(root, "type", "servermsg");
		XmlHelper.setAttribute(root, "isactionsucces", "0");
		final Object message = XmlHelper.createElement(root, "msg");
		XmlHelper.setAttribute(message, "isactionsucces", "0");
		XmlHelper.setAttribute(message, "isshow", "1");
		XmlHelper.setAttribute(message, "filepath", path);
		XmlHelper
				.append(message, (Object) text, 4);
		XmlHelper.append(root, message, 2);
		return root;
	}

	private String currentTime() {
		return StringUtil.formatTime(System.currentTimeMillis(), (byte) 4);
	}

	/**
	 * Cancels the request, pushes state -1 into the task's record when it has one, releases the
	 * slot and saves the lists. It then sets state -2 with the pause text and the bytes so far,
	 * and redraws the undone tab.
	 */
	private void failTask(final HttpRequest request) {
		if (request != null) {
			this.cancelCommand(request);
			final DownloadTask task = this.findTask(true, request);
			if (task != null) {
				if (task.record != null) {
					task
							.updateRecordState(-1);
					task.request.getCallback().convert(task.record);
				}
				if (task.state == 1) {
					--this.activeCount;
					InputEventManager.requestUpdate();
				}
				this.refreshLists(!task.downType.equals("sys"));
				task.state = -2;
				task.setStatus(this.buildStatusTextPair(LanguageManager.promptPause,
						task.downloadedSize));
				DownloadPage.refreshMode = 0;
				this.refreshTaskView(true, this.showingActive, this.resetItems);
				DownloadPage.refreshMode = 1;
			}
		}
	}

	/**
	 * Releases the slot when the task was running, then sets state -2 with the failed text and the
	 * bytes so far, and redraws.
	 */
	private void cancelTask(final HttpRequest request) {
		final DownloadTask task = this.findTask(true, request);
		if (task != null && task.state == 1) {
			--this.activeCount;
			InputEventManager.requestUpdate();
		}
		if (task != null) {
			this.setTaskState(task, -2);
			task.setStatus(this.buildStatusTextPair(LanguageManager.promptFailed,
					task.downloadedSize));
			DownloadPage.refreshMode = 0;
			this.refreshTaskView(true, this.showingActive, this.resetItems);
			DownloadPage.refreshMode = 1;
		}
	}

	private void refreshTaskView(final boolean active, final boolean showActive,
			final boolean includeApps) {
		// Returns unless active and showActive are equal. (true, true) lists activeTasks and
		// (false, false) lists completedTasks, so a call for the tab that is not on screen draws
		// nothing.
		if ((!active || !showActive) && (active || showActive)) {
			return;
		}
		Vector tasks = this.completedTasks;
		if (active) {
			tasks = this.activeTasks;
		}
		this.taskView.clearChildren();
		this.taskView.setHeight(0);
		this.scrollView.verticalSlack = 0;
		final int scrollOffset = this.scrollView.getLayoutOffset();
		int count = 0;
		if (tasks != null && tasks.size() > 0) {
			final int size = tasks.size();
			int index = 0;
			int visible = 0;
			while (index < size) {
				final DownloadTask task = (DownloadTask) tasks.elementAt(index);
				// "app" tasks are listed only with includeApps, and their focus links are cleared
				// before they are added.
				if (!task.downType.equals("app")) {
					this.taskView.addItem(task, 0, true);
				} else if (includeApps) {
					task.focusPrev = null;
					task.focusNext = null;
					this.taskView.addItem(task, 0, true);
				}
				// Hidden tasks are added but made invisible and left out of the count. For
				// example, five tasks with two hidden make the label show 3.
				if (task.isHidden()) {
					task.setVisible(false);
				} else {
					++visible;
				}
				++index;
				++count;
			}
			this.taskView.setWidth(Config.screenWidth - this.taskView.getLeft());
						this.taskView.relayoutItems();
			this.scrollView.setOffsetY(0);
			count = visible;
		}
		this.scrollView.setHeight(Config.screenHeight - this.taskList.getHeight());
		this.scrollView.updateVerticalScrollbar();
		final boolean hasScrollBar = this.scrollView.bottomAnimator != null;
		// With a scrollbar and a focused item, the thumb is placed at the focused item's bottom
		// edge scaled by the track length over the content height. The earlier scroll offset is
		// restored when it was not 0.
		if (hasScrollBar && this.taskView.focused != null) {
			final int thumbPosition = (int) (this.scrollView.bottomAnimator.positionMs / 1000L
					- this.scrollView.bottomAnimator.getHeight())
					* (this.taskView.focused.getTop() + this.taskView.focused.getHeight())
					/ this.scrollView.getScrollContentHeight();
			this.scrollView.bottomAnimator.setPosition(thumbPosition);
			if (scrollOffset != 0) {
				this.scrollView.setScrollOffset(scrollOffset);
			}
		}
		this.statusLabel.setText(LanguageManager.promptTitle1 + count + LanguageManager.promptTitle2);
		InputEventManager.requestUpdate();
	}

	/**
	 * Focuses the task, shows its progress, and builds a download request for its sourceAction
	 * with this page as data callback so that events return to onData. Tasks from DHS carry their
	 * record and the application downloader as callback; background and referrer are copied over.
	 */
	private HttpRequest createDownloadCommand(final DownloadTask task) {
		task.setFocused(true);
		task.setStatus(this.buildStatusText(LanguageManager.downloadingText,
				task.downloadedSize, task.fileSize, null));
		final HttpRequest command = CommandFactory.create(AppSettings.proxyName);
		command.setUrl(task.sourceAction);
		command.setDownloadMode(true);
		command.dataCallback = this;
		if (task.fromDhs) {
			if (task.record != null) {
				command.record = task.record;
			}
			command.setCallback(ApplicationObject.getDownloader());
		}
		if (task.background) {
			command.background = true;
		}
		if (task.sourceUrl != null && !task.sourceUrl.equals("")) {
			command.setReferrer(task.sourceUrl);
		}
		ComponentBuilder.layoutElement(task.getPadding(),
				task.getWidth() - 1 - task.getPadding()
						- Config.itemMargin * 1,
				false, task, task.renderContext);
		return command;
	}

	/**
	 * Returns the first task whose request equals the given one, from activeTasks when active is
	 * true and from completedTasks otherwise. It returns null when nothing matches or the request
	 * is null.
	 */
	private DownloadTask findTask(final boolean active, final HttpRequest request) {
		Vector tasks = this.activeTasks;
		if (!active) {
			tasks = this.completedTasks;
		}
		DownloadTask found = null;
		if (tasks != null && request != null) {
			for (int size = tasks.size(), i = 0; i < size; ++i) {
				if (((DownloadTask) tasks.elementAt(i)).request != null
						&& ((DownloadTask) tasks.elementAt(i)).request.equals(request)) {
					found = (DownloadTask) tasks.elementAt(i);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * The flag has the opposite sense to findTask: completed true searches completedTasks. Tasks
	 * are matched by record equality.
	 */
	public DownloadTask findTaskByView(final boolean completed, final Object record) {
		Vector tasks = this.activeTasks;
		if (completed) {
			tasks = this.completedTasks;
		}
		DownloadTask found = null;
		if (tasks != null && record != null) {
			for (int size = tasks.size(), i = 0; i < size; ++i) {
				if (((DownloadTask) tasks.elementAt(i)).record != null
						&& ((DownloadTask) tasks.elementAt(i)).record.equals(record)) {
					found = (DownloadTask) tasks.elementAt(i);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Same search as findTask but returns the index, or -1 when nothing matches.
	 */
	private int indexOfTask(final boolean active, final HttpRequest request) {
		Vector tasks = this.activeTasks;
		if (!active) {
			tasks = this.completedTasks;
		}
		int index = -1;
		if (tasks != null && request != null) {
			for (int size = tasks.size(), i = 0; i < size; ++i) {
				if (((DownloadTask) tasks.elementAt(i)).request != null
						&& ((DownloadTask) tasks.elementAt(i)).request.equals(request)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * After showConfirm (inDialog), open, close and delete act on dialogTask, and the stack is
	 * popped whatever was chosen. Otherwise actions apply to the focused task on the current tab,
	 * and okDialog either sends the pending command or clears every item on the current tab.
	 */
	private void handleDialogAction(final String action) {
		if (this.inDialog) {
			if (action.equals(LanguageManager.openDownload)) {
				this.openTask(this.dialogTask);
			} else if (action.equals(LanguageManager.closeDownload)) {
				InputEventManager.requestUpdate();
			} else if (action.equals(LanguageManager.deleteDownload)) {
				this.removeItems(false, false, this.dialogTask);
			}
			this.dialogTask = null;
			if (this.dialogTasks != null && this.dialogTasks.size() > 0) {
				this.dialogTasks.removeElementAt(this.dialogTasks.size() - 1);
			}
			this.inDialog = false;
		} else {
			if (this.showingActive) {
				if (action.equals(LanguageManager.stopDownload)) {
					this.restartTask((DownloadTask) this.taskView.focused);
				} else if (action.equals(LanguageManager.deleteDownload)) {
					this.removeItems(true, false, (BaseWidget2) this.taskView.focused);
				} else if (!action.equals(LanguageManager.closeDownload)
						&& action.equals(LanguageManager.continueDownload)) {
					this.queueTask((DownloadTask) this.taskView.focused);
				}
			} else if (action.equals(LanguageManager.deleteDownload)
					&& this.pendingAction) {
				this.resetPendingAction();
			}
			if (action.equals(LanguageManager.openDownload)) {
				this.openTask((DownloadTask) this.taskView.focused);
			} else if (action.equals(LanguageManager.deleteDownload) && !this.showingActive) {
				this.removeItems(false, false, (BaseWidget2) this.taskView.focused);
			} else if (action.equals(LanguageManager.okDialog)) {
				if (this.pendingAction) {
					final String hasUrl = this.pendingUrl.equals("") ? "false"
							: "true";
					this.commandProcessor.processCmd(null, (byte) 20,
							new String[] { null, this.pendingPath, hasUrl, this.pendingAutoOpen });
				} else {
					UiManager.getInstance().messageBox.hide();
					// Clears every listed item. On the undone tab this also deletes caches and
					// cancels requests.
					this.removeItems(this.showingActive, true, null);
				}
			}
		}
	}

	/**
	 * Sends code 1 and then code 64 with the remembered open path through UiManager's processor,
	 * then clears all pending fields.
	 */
	private void resetPendingAction() {
		UiManager.getInstance().commandProcessor.processCmd(null,
				(byte) 1, null);
		UiManager.getInstance().commandProcessor.processCmd(null,
				(byte) 64, this.pendingOpenPath);
		this.pendingOpenPath = "";
		this.pendingPath = "";
		this.pendingUrl = "";
		this.pendingName = "";
		this.pendingAutoOpen = "";
		this.pendingAction = false;
	}

	/**
	 * Paths ending in ".mscp" go to openFile. Any other path is handed to the system, and a
	 * failure shows the open-failed message.
	 */
	private void openTask(final DownloadTask task) {
		final String path = task.filePath;
		if (path.endsWith(".mscp")) {
			this.openFile(path);
		} else if (!PlatformInfo.openFileBySystem(path)) {
			UiManager.getInstance().messageBox.setFirstButtonListener();
			UiManager.showMessage(
					UiManager.getInstance().messageBox,
					MessageBox.title, LanguageManager.fileOpenFailedText, null,
					0, (byte) 1, false, false, null);
		}
	}

	/**
	 * Puts the task back in the wait queue in state 0. The status shows downloading when a slot is
	 * free and the wait text otherwise, but only startQueued actually starts it.
	 */
	private void queueTask(final DownloadTask task) {
		synchronized (this.waitingTasks) {
			final String status = (this.activeCount < this.concurrencyLimit) ? LanguageManager.downloadingText
					: LanguageManager.promptWait;
			task.setStatus(this.buildStatusText(status, task.downloadedSize,
					task.fileSize, null));
			this.setTaskState(task, 0);
			this.waitingTasks.addElement(task);
			this.refreshTaskView(true, this.showingActive, this.resetItems);
		}
	}

	/**
	 * Joins the prefix, the formatted downloaded amount and the optional suffix. The total only
	 * caps the amount. For example, downloaded "2000000" with total "1500000" prints "1.43M".
	 */
	private String buildStatusText(final String prefix, final String downloaded,
			final String total, final String suffix) {
		final StringBuffer text = new StringBuffer(prefix);
		final String progress = this.formatProgress(downloaded, total);
		text.append(progress);
		if (suffix != null && suffix.length() > 0) {
			text.append(suffix);
		}
		return text.toString();
	}

	private String buildStatusTextPair(final String prefix, final String size) {
		final String sizeText = this.formatSize(size);
		return new StringBuffer(prefix).append(sizeText).toString();
	}

	/**
	 * State 2 tasks go to completedTasks. Every other task, including one that was running when
	 * saved, is reset to state 0 and put in both activeTasks and waitingTasks, and startQueued
	 * then starts as many as the limit allows.
	 */
	private void addTasks(final DownloadTask[] tasks) {
		if (tasks != null) {
			for (int length = tasks.length, i = 0; i < length; ++i) {
				tasks[i].setFileName(this.fileNameOf(tasks[i].filePath));
				tasks[i].setType(4);
				ComponentBuilder.createElement(tasks[i],
						tasks[i].filePath);
				tasks[i].setSizeText(this.formatSizeShort(tasks[i].fileSize));
				if (tasks[i].state == 2) {
					tasks[i].setStatus(LanguageManager.promptDown
							+ "<" + tasks[i].finishTime + ">");
					this.completedTasks.addElement(tasks[i]);
				} else {
					this.setTaskState(tasks[i], 0);
					tasks[i].setStatus(this.buildStatusText(
							LanguageManager.promptWait, tasks[i].downloadedSize,
							tasks[i].fileSize, null));
					this.activeTasks.addElement(tasks[i]);
					this.waitingTasks.addElement(tasks[i]);
				}
			}
			// A repaint only. refreshFrames sends the back command, which asked to quit the app on reload.
			UiManager.getInstance().refreshAll();
			this.startQueued();
		}
	}

	/**
	 * Besides setting the field, a task with a record has the state written into it, and the
	 * record is passed to the request's callback when both exist.
	 */
	public void setTaskState(final DownloadTask task, final int state) {
		if (task != null) {
			task.state = state;
			if (task.record != null) {
				task.updateRecordState(state);
				if (task.request != null
						&& task.request.getCallback() != null) {
					task.request.getCallback().convert(task.record);
				}
			}
		}
	}

	/**
	 * Creates one task per element child and skips other nodes such as text. It returns null for a
	 * null root and may return an empty array.
	 */
	private DownloadTask[] parseTasks(final Object root) {
		DownloadTask[] tasks = null;
		if (root != null) {
			final int count = XmlHelper.getChildCount(root);
			final Vector parsed = new Vector();
			int i = 0;
			while (i < count) {
				final Object node = XmlHelper.getChild(root, i);
				if (XmlHelper.isElement(node)) {
					final DownloadTask task = new DownloadTask(1,
							2, Config.screenWidth, this);
					this.readTaskRecord(task, node);
					this.ensureFile(task);
					task.setListener((ClickListener) this);
					parsed.addElement(task);
				}
				++i;
			}
			tasks = new DownloadTask[parsed.size()];
			parsed.copyInto(tasks);
		}
		return tasks;
	}

	/**
	 * Applies to unfinished tasks with a recorded size. When the cache file's total size differs
	 * from that figure, the downloaded size is replaced by the file's length. IO errors are
	 * printed.
	 */
	private void ensureFile(final DownloadTask task) {
		if (task.state != 2 && !task.downloadedSize.equals("")) {
			try {
				final Object file = FileUtil.open(task.cachePath);
				final String totalSize = String.valueOf(FileUtil.getTotalSize(file));
				if (!totalSize.equals(task.downloadedSize)) {
					final String length = String.valueOf(FileUtil.getLength(file));
					task.setDownloadedSize(length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * state is the first tag written, so setTaskState runs before any record is bound and only
	 * sets the field. Unknown tags are ignored.
	 */
	private void readTaskRecord(final DownloadTask task, final Object node) {
		for (int count = XmlHelper.getChildCount(node), i = 0; i < count; ++i) {
			final Object child = XmlHelper.getChild(node, i);
			if (XmlHelper.isElement(child)) {
				final String name = XmlHelper.getName(child);
				if (name.equals("state")) {
					final String text = XmlHelper.getText(child);
					final int state = StringUtil.parseInt(text, 0);
					this.setTaskState(task, state);
				} else if (name.equals("priority") || name.equals("proirity")) {
					task.priority = XmlHelper.getText(child);
				} else if (name.equals("filePath")) {
					task.filePath = XmlHelper.getText(child);
				} else if (name.equals("cachepath")) {
					task.cachePath = XmlHelper.getText(child);
				} else if (name.equals("downsize")) {
					task.downloadedSize = XmlHelper.getText(child);
				} else if (name.equals("filesize")) {
					task.fileSize = XmlHelper.getText(child);
				} else if (name.equals("sourceurl")) {
					task.sourceUrl = XmlHelper.getText(child);
				} else if (name.equals("downloadurl")) {
					task.downloadUrl = XmlHelper.getText(child);
				} else if (name.equals("sourceaction")) {
					task.sourceAction = XmlHelper.getText(child)
							.replace('#', '&');
				} else if (name.equals("downtype")) {
					task.downType = XmlHelper.getText(child);
				} else if (name.equals("finishtime")) {
					task.finishTime = XmlHelper.getText(child);
				} else if (name.equals("filePath")) {
					task.filePath = XmlHelper.getText(child);
				} else if (name.equals("fileType")) {
					task.fileType = XmlHelper.getText(child);
				} else if (name.equals("fromDhs")) {
					final String text = XmlHelper.getText(child);
					if (text.equals("true")) {
						// bindRecord with null creates a fresh record and fills it from the fields
						// read so far.
						this.bindRecord(task, null);
					}
				} else if (name.equals("isReaded")) {
					final String text = XmlHelper.getText(child);
					if (text.equals("true")) {
						task.setFinished(true);
					}
				}
			}
		}
	}

	/**
	 * Unparseable input counts as 0. Sizes above one megabyte get megabytes with two digits; the
	 * remainder divided by 10485 approximates hundredths. For example, 1572864 gives "1.50M" and
	 * 1100000 gives "1.04M". Exactly 1048576 gives "1024K", 500 gives "1K" and 0 gives "0K".
	 */
	private String formatSize(final String size) {
		String text = "";
		final long bytes = StringUtil.parseLong(size, 0L);
		if (bytes > 1048576L) {
			final long megabytes = bytes / 1048576L;
			final long fraction = bytes % 1048576L / 10485L;
			if (fraction < 10L) {
				text = String.valueOf(megabytes) + ".0" + fraction + "M";
			} else {
				text = String.valueOf(megabytes) + "." + fraction + "M";
			}
		} else if (bytes >= 1024L) {
			final long kilobytes = bytes / 1024L;
			text = String.valueOf(String.valueOf(kilobytes) + "K");
		} else if (bytes < 1024L && bytes > 0L) {
			text = "1K";
		} else {
			text = "0K";
		}
		return text;
	}

	/**
	 * Same formatting as formatSize, but the downloaded amount is capped at the total. total must
	 * be numeric because Long.parseLong throws otherwise.
	 */
	private String formatProgress(final String downloaded, final String total) {
		String text = "";
		// before its first progress a task's downloaded size is "", as 0
		long bytes = StringUtil.parseLong(downloaded, 0L);
		final long totalBytes = Long.parseLong(total);
		if (bytes >= totalBytes) {
			bytes = totalBytes;
		}
		if (bytes > 1048576L) {
			final long megabytes = bytes / 1048576L;
			final long fraction = bytes % 1048576L / 10485L;
			if (fraction < 10L) {
				text = String.valueOf(megabytes) + ".0" + fraction + "M";
			} else {
				text = String.valueOf(megabytes) + "." + fraction + "M";
			}
		} else if (bytes >= 1024L) {
			final long kilobytes = bytes / 1024L;
			text = String.valueOf(String.valueOf(kilobytes) + "K");
		} else if (bytes < 1024L && bytes > 0L) {
			text = "1K";
		} else {
			text = "0K";
		}
		return text;
	}

	/**
	 * Like formatSize, but it throws on non-numeric input. Kilobytes and whole megabytes are built
	 * from value and unit. For example, 3000 gives "2K" and 1572864 gives "1.50M".
	 */
	private String formatSizeShort(final String size) {
		final long bytes = Long.parseLong(size);
		long value;
		char unit;
		if (bytes > 1048576L) {
			value = bytes / 1048576L;
			final long fraction = bytes % 1048576L / 10485L;
			if (fraction < 10L) {
				return String.valueOf(bytes / 1048576L) + ".0" + fraction + "M";
			}
			if (fraction < 100L) {
				return String.valueOf(bytes / 1048576L) + "." + fraction + "M";
			}
			unit = 'M';
		} else if (bytes >= 1024L) {
			value = bytes / 1024L;
			unit = 'K';
		} else if (bytes < 1024L && bytes > 0L) {
			value = 1L;
			unit = 'K';
		} else {
			unit = 'K';
			value = 1L;
		}
		return String.valueOf(String.valueOf(value) + unit);
	}

	/**
	 * Returns the text after the last '/', or the whole path when the only '/' is at index 0 or
	 * there is none. For example, "/sd/x.apk" gives "x.apk".
	 */
	private String fileNameOf(final String path) {
		String name = path;
		final int index = path.lastIndexOf('/');
		if (index > 0) {
			name = path.substring(index + 1);
		}
		return name;
	}

	/**
	 * Maps state 0, 1, -2 and 2 to the wait, downloading, pause and done labels. Any other state
	 * gives null.
	 */
	private String stateLabel(final DownloadTask task) {
		final int state = task.state;
		if (state == 0) {
			return LanguageManager.stateWait;
		}
		if (state == 1) {
			return LanguageManager.stateDownloading;
		}
		if (state == -2) {
			return LanguageManager.statePause;
		}
		if (state == 2) {
			return LanguageManager.optionDone;
		}
		return null;
	}

	/**
	 * Formats as "[downloaded/total]". For example, 1572864 of 2097152 bytes gives
	 * "[1.50M/2.00M]".
	 */
	private String progressText(final DownloadTask task) {
		final StringBuffer text = new StringBuffer("[");
		final String progress = this.formatProgress(task.downloadedSize, task.fileSize);
		text.append("").append(progress).append("");
		text.append("/").append("")
				.append(this.formatSize(task.fileSize));
		text.append("").append("]");
		return text.toString();
	}

	/**
	 * Takes the most recently pushed finished task, shows its completion dialog and sets inDialog,
	 * so that the next dialog action applies to it.
	 */
	public void showConfirm() {
		if (this.dialogTasks != null && this.dialogTasks.size() > 0) {
			this.dialogTask = (DownloadTask) this.dialogTasks
					.elementAt(this.dialogTasks.size() - 1);
		}
		if (this.dialogTask != null) {
			this.dialogTask.startDownload(true, false, false,
					MessageBox.title,
					LanguageManager.doneMessage1 + this.dialogTask.getLabel()
							+ LanguageManager.doneMessage2, null, false, (byte) 0);
		}
		this.inDialog = true;
	}

	/**
	 * Answers with the strings "true" or "false". It looks for a task with the same sourceAction
	 * first in activeTasks and then in waitingTasks.
	 */
	public String hasSource(final String action) {
		final int activeSize = this.activeTasks.size();
		final int waitingSize = this.waitingTasks.size();
		for (int i = 0; i < activeSize; ++i) {
			final Object item = this.activeTasks.elementAt(i);
			if (item != null && item instanceof DownloadTask
					&& ((DownloadTask) item).sourceAction.equals(action)) {
				return "true";
			}
		}
		for (int i = 0; i < waitingSize; ++i) {
			final Object item = this.waitingTasks.elementAt(i);
			if (item != null && item instanceof DownloadTask
					&& ((DownloadTask) item).sourceAction.equals(action)) {
				return "true";
			}
		}
		return "false";
	}

	/**
	 * Returns the first finished task with this sourceAction, or null.
	 */
	public DownloadTask findCompletedTask(final String action) {
		final int size = this.completedTasks.size();
		for (int i = 0; i < size; ++i) {
			final Object item = this.completedTasks.elementAt(i);
			if (item != null && item instanceof DownloadTask
					&& ((DownloadTask) item).sourceAction.equals(action)) {
				return (DownloadTask) item;
			}
		}
		return null;
	}

	/**
	 * Bytes per millisecond are estimated from NetWork.bufferSize over the time since the last
	 * update, with a floor of 1; the remaining bytes divided by that rate give milliseconds, then
	 * seconds. For example, buffer 10240, 100 ms and 1024000 remaining give 102 bytes/ms and 10
	 * seconds. Any exception leaves seconds at 0.
	 */
	private String formatRemaining(final DownloadTask task) {
		long seconds = 0L;
		try {
			final long elapsed = (System.currentTimeMillis() - task.startTime);
			long speed = NetWork.bufferSize / elapsed;
			if (speed < 1L) {
				speed = 1L;
			}
			int remaining = StringUtil.parseInt(task.fileSize, 0)
					- StringUtil.parseInt(task.downloadedSize, 0);
			if (remaining <= 0) {
				remaining = 0;
			}
			seconds = remaining / speed / 1000L;
			Logger2.print("speed is:" + speed
					+ ";size:" + remaining + "time:" + seconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final StringBuffer text = new StringBuffer();
		text.append(LanguageManager.promptDownloading2);
		// Hours and minutes are added only when non-zero, and seconds are always added. For
		// example, 3725 seconds prints 1 hour, 2 minutes, 5 seconds.
		final long hours = seconds / 3600L;
		if (hours > 0L) {
			text.append(seconds / 3600L).append(LanguageManager.hourLabel);
		}
		if (seconds % 3600L / 60L > 0L) {
			text.append(seconds % 3600L / 60L)
					.append(LanguageManager.minuteLabel);
		}
		if (seconds % 60L >= 0L) {
			text.append(seconds % 60L).append(LanguageManager.secondLabel);
		}
		Logger2.print(text.toString());
		return text.toString();
	}

	/**
	 * Scrolls to the top, fits the list below the tab box and rebuilds the scrollbar. It returns
	 * whether a scrollbar exists.
	 */
	private boolean layoutList() {
		this.scrollView.setOffsetY(0);
		this.scrollView.setHeight(Config.screenHeight
				- this.taskList.getHeight());
		this.scrollView.updateVerticalScrollbar();
		final boolean hasScrollBar = this.scrollView.bottomAnimator != null;
		return hasScrollBar;
	}

	/**
	 * Deletes both the cache file and the final file. Each failure is printed on its own, so the
	 * second delete still runs.
	 */
	public void removeDialog(final DownloadTask task) {
		if (task != null) {
			final String cachePath = task.cachePath;
			try {
				FileUtil.delete(cachePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			final String filePath = task.filePath;
			try {
				FileUtil.delete(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onComponentEvent(final ListContainer container,
			final BaseWidget2 component, final int x, final int y,
			final int type) {
		// Marks the task read, saving the done list, then opens its detail view with its state,
		// name and progress.
		if (component instanceof DownloadTask) {
			final DownloadTask task = (DownloadTask) component;
			this.markRead(task);
			task.startDownload(false, false, this.showingActive,
					this.stateLabel(task), this.fileNameOf(task.getLabel()),
					this.progressText(task), false, (byte) 0);
		}
	}

	/**
	 * Returns the text after the last '.'. For example, "a.tar.gz" gives "gz". It returns null for
	 * null, empty or dot-less names.
	 */
	private String extensionOf(final String fileName) {
		String extension = null;
		if (fileName != null && !fileName.equals("")) {
			final int index = fileName.lastIndexOf('.');
			if (index != -1) {
				extension = fileName.substring(index + 1);
			}
		}
		return extension;
	}

	/**
	 * Marks the task as from DHS. With a record, it takes the record's name as download url and
	 * the record's flag as hidden; without one, it creates a new record. Either way, the record is
	 * then filled from the task's fields.
	 */
	private void bindRecord(final DownloadTask task, final Object record) {
		if (task != null) {
			task.fromDhs = true;
			if (record != null) {
				task.record = record;
				task.downloadUrl = ScriptBridge.getRecordName(record);
				task.setHidden(ScriptBridge.isRecordFlag(record));
			} else {
				task.record = ScriptBridge.createRecord();
			}
			final String downloadUrl = task.downloadUrl;
			// Hidden tasks pass null for the url.
			final String[] values = { task.isHidden() ? null : downloadUrl, task.fileSize,
					task.downloadedSize, task.filePath, task.fileType };
			ScriptBridge.fillRecord(task.record, values, task
					.isHidden());
		}
	}

	/**
	 * Already-read tasks are left alone. Otherwise the flag is set, the "_finish" store is
	 * rewritten and the screen is repainted.
	 */
	private void markRead(final DownloadTask task) {
		if (task != null && !task.isFinished()) {
			task.setFinished(true);
			this.refreshCompletedList();
			UiManager.getInstance().refreshAll();
		}
	}
}
