/*
 * Represents one download in the download list, drawn as a list item and carrying a message box
 * with three buttons. startDownload relabels the buttons to fit the download's situation and shows
 * the box. A click on any button hides the box and hands the clicked widget to the owning
 * DownloadPage through onMenuAction. Public fields hold the request and its stored attributes, an
 * optional script record mirrors the task id, state and speed through ScriptBridge, and dispose
 * releases the buttons and drops the page and the record.
 */
package com.calvolia.download;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.Frame;
import com.calvolia.widget.ListItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.TextItem;
import com.calvolia.widget.UiManager;
import com.calvolia.device.LanguageManager;
import com.calvolia.request.HttpRequest;

import java.util.ArrayList;

public class DownloadTask extends ListItem2 implements ClickListener {
	
    boolean paused;
    boolean finished;    
    boolean canceled;
    boolean verified;
    
    MessageBox downloader = null;
    TextItem primaryButton;
    TextItem secondaryButton;
    TextItem tertiaryButton;
    DownloadPage listener2 = null;
    
    int status = 0;
    String autoRestart = "true";
    
    String taskId = "0";
    String category = "app";
    String fileName;
    String sourceUrl;
    String saveDir;
    String savePolicy;
    String filePath;
    String maxSize = "9999M";
    String iconUrl = "";
    String fileSize;
    String title2 = "";
    
    public long createTime = 0;
    
    
    Object record = null;

    // The download behind this entry, and what the download list stores for it.
    public HttpRequest request = null;
    public int state = 0;
    public String priority = "";
    public String downType = "app";
    public String cachePath;
    public String downloadedSize = "";
    public String sourceAction;
    public String downloadUrl = "";
    public String fileType = "";
    public String finishTime = "";
    public long startTime = 0;
    public boolean fromDhs;
    public boolean background;
    
    public DownloadTask(int width, int maxHeight, int orientation, DownloadPage l2) {
        super(width, maxHeight, orientation);
        
        this.listener2 = l2;
        
        // The progress bar width is measured from the maxSize text in the item's font.
        barSize = GraphicsUtil.measureTextWidth(this.font, maxSize, renderContext);
        // These labels are replaced by startDownload before each showing of the box.
        primaryButton = new TextItem(LanguageManager.cancelDialog);
        primaryButton.loadAsync(this);
        
        secondaryButton = new TextItem(LanguageManager.okDialog);
        secondaryButton.loadAsync(this);
        
        tertiaryButton = new TextItem(LanguageManager.okDialog);
        tertiaryButton.loadAsync(this);
        downloader = UiManager.createMessageBox();
    }    
    
    public byte setTitleText(String infoContent) {
        resetTasks(infoContent);
        return 1;
    }
    
    private void resetTasks(String tag) {
        // Reuses the list when it exists, so after each call titleParts holds just the one Frame
        // tagged with the new text.
        if(this.titleParts != null) {
            this.titleParts.clear();
        } else {
            this.titleParts = new ArrayList();
        }
        Frame s = new Frame();	
        s.tag = tag;
        s.font = GraphicsUtil.createTextStyle(0, 1, GraphicsUtil.defaultFlags);        
        this.titleParts.add(s);
    }
    
    void startDownload(boolean canConsume, boolean canCancel, 
            boolean callActions, String l2, String message, String titleForList, 
            boolean longText, byte listAction) {
        boolean multi = false;
        // Labels are chosen from the flags in this order: cancel plus actions with autoRestart
        // "true" also swaps l2 for the done text; canConsume comes next; actions alone give
        // continue-or-stop, close and cancel; every other case gets open, close and delete. For
        // example, canCancel and callActions with autoRestart "false" fall to the actions branch
        // unless canConsume is set.
        if(canCancel && callActions && autoRestart.equals("true")) {
            multi = true;
            l2 = LanguageManager.stateDone;
        } else if(canConsume) {
            multi = true;
        } else if(callActions) {
            // A state of -2 shows the continue label; any other state shows the stop label.
            if(state == -2) {
            	primaryButton.setText(LanguageManager.continueDownload);
            } else {
            	primaryButton.setText(LanguageManager.stopDownload);
            }
            secondaryButton.setText(LanguageManager.closeDownload);
            tertiaryButton.setText(LanguageManager.cancelDialog);
            
        } else {
            multi = true;
        }
        
        if(multi) {
        	primaryButton.setText(LanguageManager.openDownload);
            secondaryButton.setText(LanguageManager.closeDownload);
            tertiaryButton.setText(LanguageManager.deleteDownload);
        }
        
        // The buttons are reloaded after relabelling and passed to the message box in primary,
        // secondary, tertiary order.
        primaryButton.loadAsync(this);
        secondaryButton.loadAsync(this);
        tertiaryButton.loadAsync(this);
        UiManager.showMessage(this.downloader, l2, message, titleForList, 8, (byte) 6, false, false, new TextItem[]{primaryButton, secondaryButton, tertiaryButton});
    }
    
    public void componentClick(BaseWidget view, int x2, int y2, int pointer) {
        if(this.listener2 != null) {
        	// The box is hidden before the page handles the clicked widget, and nothing happens
        	// once dispose has cleared the page.
        	if(downloader != null) {
        		downloader.hide();
        	}
            this.listener2.onMenuAction(view);
        }
    }
    
    public void dispose() {
        super.dispose();
        if(this.downloader != null) {
            this.downloader.hide();
        }
        
        if(this.primaryButton != null) {
            this.primaryButton.dispose();
            this.primaryButton = null;
        }
        
        if(this.secondaryButton != null) {
        	this.secondaryButton.dispose();
        	this.secondaryButton = null;
        }
        
        if(this.tertiaryButton != null) {
        	this.tertiaryButton.dispose();
        	this.tertiaryButton = null;
        }
        
        this.downloader = null;
        this.listener2 = null;
        record = null;
    }
    
    public void normalizeUrl(String url) {
        // Stores the value as taskId and ignores null or empty input. With a record, the id must
        // parse as a long; because taskId is assigned first, text such as "abc" is kept even
        // though parseLong then throws.
        if(null != url && !url.equals("")) {
            this.taskId = url;
            if(this.record != null) {
                ScriptBridge.setRecordTime(record, Long.parseLong(this.taskId));
            }
        }
    }
    
    public boolean isPaused () {
        return this.paused;
    }
    
    public void setPaused (boolean url) {
        this.paused = url;
    }
    
    public void setFinished(boolean url) {
        this.finished = url;
    }
    
    /**
     * Returns the finished flag, the same as isFinished.
     */
    public boolean joinTitle() {
        return this.finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFileName(String name) {
        this.fileName = name;
        setTitleText(name);
    }

    public String getLabel() {
        return this.fileName;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setStatus(String text) {
        setSubtitle(text);
    }

    public void setSizeText(String size) {
        setDetail(size);
    }

    public void setSizeWidth(String size) {
        setBarSize(size);
    }

    public void setDownloadedSize(String size) {
        this.downloadedSize = size;
    }

    /**
     * Mirrors the state into the script record of a download started from a script.
     */
    public void updateRecordState(int state) {
        if(this.record != null) {
            ScriptBridge.setRecordIndex(record, state);
        }
    }
    
    public void setSpeed(int speed) {
        // Without a script record the speed is discarded.
        if(this.record != null) {
            ScriptBridge.setRecordSpeed(record, speed);
        }
    } 
    
}
