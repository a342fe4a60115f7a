/*
 * Progress indicator that stays hidden until shown and loops through nine animation frames of an
 * image from Resources. Each excute tick counts toward the next frame, and every second tick it
 * advances frameIndex and posts this widget to InputEventManager. onDraw paints the frame at that
 * index. The constructor stores the image height in height and recomputes the static size shared
 * by all instances.
 */
package com.calvolia.widget;

import com.calvolia.callback.Disposable;
import com.calvolia.device.Config;
import com.calvolia.engine.Task;
import com.calvolia.engine.TaskEngine;

public class Component extends BaseWidget implements Disposable, Task{

	static int size = 36;
	
	static int frameCount = 9;
	private int frameIndex = 0;
	public  Marker owner = null;
	
	long elapsed = 0;
	Object image;

	public Component() {
		//动态加载资源
		image =  Resources.getProgressSnowImage1().getImage();	
		//动态获取高度
		int h = Resources.getProgressSnowImage1().getHeight();
		this.height = h;
		
		if(image != null) {
			size = h/frameCount;
		}
		
		// 隐藏
		this.setShown(false);
	}

	@Override
	public void onDraw(Object g) {
		// Draws a height-by-height cell whose source x offset is frameIndex * height.
		CachedImage.drawImage(getScreenX(), getScreenY(), height, height, frameIndex * height, 0, Resources.getProgressSnowImage1(), g);
	}

	@Override
	public void excute() {
		// advance the animation frame every second tick
		elapsed++;
		// Example: ticks 2, 4 and 6 advance the frame, and after frame 8 it wraps back to 0.
		if (elapsed % 2 == 0) {
			frameIndex++;
			if (frameIndex > frameCount - 1) {
				frameIndex = 0;
			}
			InputEventManager.postEvent(this);
		}
	}

	@Override
	public void dispose() {
		TaskEngine.getInstance().removeTask(this);
		super.dispose();
	}
	
	public void setDpi(byte dpi) {
		Config.resolveImageDirectory();
	}
}
