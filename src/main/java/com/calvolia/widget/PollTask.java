/*
 * Singleton task run by TaskEngine that counts ticks on each excute call and, on three of every
 * ten ticks, stops itself once no info items are selected or the info center is active and no
 * download is running. Each call then requests an input update.
 */
package com.calvolia.widget;

import com.calvolia.device.LanguageManager;
import com.calvolia.download.DownloadPage;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;

public class PollTask implements Task {
	private static PollTask instance;
	CachedImage task;
	public boolean running;
	int tick = 0;
	private String defaultMode = LanguageManager.alertText;
	String mode = defaultMode;
	public static PollTask getInstance(){
		if (instance == null){
			instance = new PollTask();
		}
		return instance;
	}
	private PollTask (){
		
	}
	
	/**
	 * 停止服务
	 */
	public void stop() {
		TaskEngine.getInstance().removeTask(this);
		running = false;
	}
	
	@Override
	public void excute() {
		tick++;
		
		// Ticks ending in 0, 1 or 2 check whether to stop; the other seven clear task and set mode
		// to "".
		if (tick % 10 == 0 || 
				tick % 10 == 1
				|| tick % 10 == 2
		) {
			if ((InfoCenterPage.selectedCount == 0 || InfoCenterPage.active) && !DownloadPage.downloading) {
				tick = 0;
				this.stop();
			} else {
				if (InfoCenterPage.selectedCount == 1) {
					mode = defaultMode;
				} else {
					mode = defaultMode;
				}
			}
		} else {
			task = null;
			mode = "";
		}
		InputEventManager.requestUpdate();
	}
}
