/*
 * Routes string commands from the application core to a single DownloadPage queue, returning an
 * empty string for commands that produce no value. initTasks must run before handleCommand, since
 * nearly every command dereferences taskQueue. A started flag, set by the start command and
 * cleared on stop, decides whether stopping pauses the queue.
 */
package com.calvolia.download;

import com.calvolia.app2.BaseManager;
import com.calvolia.app2.CoreCallback;
import com.calvolia.plugin.ClassFactory;
import com.calvolia.settings.AppSettings;

public class DownloadManager extends BaseManager {

    /**
     * Set by each constructor call, so getInstance returns the most recently built manager, or
     * null before any.
     */
    static DownloadManager instance = null;
    public DownloadPage taskQueue = null;
    private boolean started = false;

    public DownloadManager(CoreCallback g2) {
        super(g2, "downloadmananger", 4);
        DownloadManager.instance = this;
    }

    public synchronized static DownloadManager getInstance() {
        return instance;
    }

    public Object handleCommand(String action, Object data) {
    	Object result = "";
        if(action.equals("newtask")) {
            result = this.taskQueue.createTask(data);
        } else if(action.equals("addtask")) {
            this.taskQueue.enqueueTask(data);
        } else if(action.equals("deltask")) {
            this.taskQueue.onTaskUpdated(data);
        } else if(action.equals("stardown")) {
            this.taskQueue.startTimer();
            this.started = true;
        } else if(action.equals("stopCheck")) {
            this.taskQueue.stopTimer();
        } else if(action.equals("loadapptask")) {
            this.taskQueue.readByte((String) data);
        } else if(action.equals("stopapp")) {
        	// Pauses only after a start command; ClassFactory is cleared and the flag reset either
        	// way.
        	if(this.started){
        		this.taskQueue.pauseAll();
        	}
            ClassFactory.clear();
            this.started = false;
        } else if(action.equals("getinstance")) {
            return taskQueue;
        } else if(action.equals("changeurl")) {
            this.taskQueue.normalizeUrl((String) data);
        } else if(action.equals("showNewDownedTask")) {
            this.taskQueue.showConfirm();
        } else if(action.equals("isDownloading")) {
            return this.taskQueue.hasSource((String) data);
        }
        else if(action.equals("switchuser"))
        {
        	taskQueue.releaseAll();
        } else if(action.equals("setDownParam")) {
            // Copies the current settings straight into the queue's fields, without the string
            // conversion initTasks applies.
            this.taskQueue.sourceUrl = AppSettings.serverUrl;
            this.taskQueue.refreshSeconds = (int) AppSettings.timeout;
            this.taskQueue.queueLimit = AppSettings.connectType;
            this.taskQueue.concurrencyLimit = AppSettings.threadCount;
        } else if(action.equals("isDownloaded")) {             
            return this.taskQueue.findCompletedTask((String) data);
        } else if(action.equals("deleteFile")) {
            if(data instanceof DownloadTask) {
                this.taskQueue.addListener((DownloadTask)data);
            }
        } else if (action.equals("clearAllDowling")) {
            taskQueue.cancelAppTasks();
		}
        return result;
    }

    public void changeUrl(String url) {
        this.handleCommand("changeurl", AppSettings.activeUrl);

    }

    public void initTasks() {
        // The numeric settings are passed as strings, in the order core, server URL, timeout,
        // connection type, thread count, theme name.
        Object[] params = new Object[]{this.mICore, AppSettings.serverUrl, String.valueOf(AppSettings.timeout), AppSettings.connectType+"", AppSettings.threadCount+"", AppSettings.themeName};
        this.taskQueue = new DownloadPage(params);
    }

	public void handleEvent(String eventType, String[] params) {
	}


	public void stopApp() {
		this.handleCommand("stopapp", null);
	}
}
