/*
 * Draws a loading indicator whose look depends on mode, combining an animated sprite spinner, a
 * tiled or nine-patch background and a percentage or "SSL" label, and tracks a progress value up
 * to 99. Enabling it calls start, which resets the counters and registers the view with
 * TaskEngine. Each excute call then steps the sprite frame and, for most modes, advances progress
 * along a decelerating curve set by setAnimation. setStatus and advance pin progress near the end
 * once the parsing text is seen, and disabling removes the task and signals the child node. In
 * mode 8, drawing and touch go to the child NodeView.
 */
package com.calvolia.widget;

import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.TaskEngine;
import com.calvolia.net.NetWork;

public class ProgressView extends Component {

	private int frameIndex;//当前画到的帧数

	public static boolean sslMode = false;

	public NodeView child = null;

	/** 当前进度 */
	private int progress = 0;

	private String status = LanguageManager.connectingText;

	// 加载样式，默认为2
	private int mode = 2;

	public int getMode() {
		return mode;
	}

	/**
	 * 设置mode值
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean visible = false;

	/** 图标左上角坐标 */
	private int iconX = 0;

	/** 图标左上角坐标 */
	private int iconY = 0;

	private int labelOffset = 0;

	/** 信息 */
	String label = "";

	/** 起始值 */
	float startOffset = 0f;

	/** 当前速度 */
	float speed = 0f;

	/** 加速度 */
	float acceleration = 0f;

	/** 耗时的步数 */
	float steps = 50f;

	/** 终点值 */
	float maxValue = 8900f;

	/** Tick数（当前步数） */
	float tick = 0f;

	/** 当前位置 */
	float position = 0;

	/** 进度条宽度 */
	private int barWidth = 0;

	public ProgressView(boolean splash) {
		setProgress(0);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Tiles the first progress background image across the rectangle, skipping rows and tiles
	 * outside the clip; each tile clip is restored after drawing, and the outer clip is restored
	 * at the end even when the image is missing.
	 */
	public void paintBlocks(Object g, int x, int y, int w, int h) {
		GraphicsUtil.clipCanvas(g, x, y, w, h);

		if (Resources.getProgressBgImage1().getImage() != null) {
			int th = GraphicsUtil.getDrawableHeight(Resources.getProgressBgImage1().getImage());
			int tw = GraphicsUtil.getDrawableWidth(Resources.getProgressBgImage1().getImage());
			for (int iy = 0; iy < h; iy += th) {
				if (GraphicsUtil.clipIntersects(g, x, y + iy, w, th)) {
					for (int ix = 0; ix < w; ix += tw) {
						if (GraphicsUtil.clipIntersects(g, x + ix, y + iy, tw, th)) {
							GraphicsUtil.clipCanvas(g, x + ix, y + iy, tw, th);
							GraphicsUtil.drawImage(g, Resources.getProgressBgImage1().getImage(), x + ix, y + iy, 0);
							GraphicsUtil.restoreCanvas(g);
						}
					}
				}
			}
		}
		GraphicsUtil.restoreCanvas(g);
	}

	@Override
	public void paint(Object g) {
		if (!isEnabled())
			return;

		int x1 = getX();
		int y1 = getY();
		int w = getWidth(); // 进度条的宽度
		int h = getHeight(); // 进度条的高度

		// Modes 5 and 6 draw the spinner at the view's corner, mode 7 centers it, and mode 8 draws
		// the child, which must be set; every other mode draws a background, a centered spinner
		// and possibly a label.
		if (getMode() == 5 || getMode() == 6) {
			// 绘制队列加载动画
			this.image = Resources.getProgressBgSnowImage1().getImage();
			size = Resources.getProgressBgSnowImage1().getHeight();
			// The sprite sheet holds square frames of side size laid out horizontally, so
			// frameIndex selects the source x as frameIndex * size.
			GraphicsUtil.drawRotatedImage(g, this.image, frameIndex * size, 0, size, size, 0, x1, y1, 3 | 48);
		} else if (getMode() == 7) {
			this.image = Resources.getProgressBgSnowImage2().getImage();
			size = Resources.getProgressBgSnowImage2().getHeight();

			iconX = (w - size) / 2 + x1;
			iconY = (h - size) / 2 + y1;

			GraphicsUtil.drawRotatedImage(g, image, frameIndex  * size, 0, size, size, 0, iconX, iconY, 3 | 48);

		} else if (getMode() == 8) {
			if ("blockID".equals(UiManager.getCurrentFrame().getWaitingIdType())) {
				paintBlocks(g, 0, 0, Config.screenWidth, Config.screenHeight);
			}
			child.paint(g);
		} else {
			// Modes 2 and 0 get a nine-patch background; other modes tile blocks only while
			// visible is set.
			if (getMode() == 2 || getMode() == 0) {
				// 绘制背景
				Object[] back = Resources.getProgressBgFrames();
				if (back != null) {
					ImageUtil.drawNinePatch(g, back, x1, y1, w, h);
				}
			} else if (visible) {
				paintBlocks(g, x1, y1, w, h);
			}

			// 绘制队列加载动画
			this.image = Resources.getProgressSnowImage1().getImage();
			size = Resources.getProgressSnowImage1().getHeight();

			iconX = (w - size) / 2 + x1;
			iconY = (h - size) / 2 + y1;

			GraphicsUtil.drawRotatedImage(g, this.image, frameIndex  * size, 0, size, size, 0, iconX, iconY, 3 | 48);

			// The SSL label takes precedence when sslMode is on and the current app is secure;
			// otherwise only modes 3 and 2 show the number.
			if (ProgressView.sslMode && AppManager.currentApp != null && AppManager.currentApp.isSecure()) {
				this.label = "SSL";

				GraphicsUtil.setPaintColor(g, ColorTheme.fontColor, renderContext);

				drawLabel(g, x1, y1);
			} else if (getMode() == 3 || getMode() == 2) {
				GraphicsUtil.setPaintColor(g, ColorTheme.fontColor, renderContext);

				drawLabel(g, x1, y1);
			}
		}

		InputEventManager.requestUpdate();
		if (InputEventManager.ready) {
			TaskEngine.getInstance().removeTask(this);

			Logger2.logMsc("thread error!!");
		}
	}

	private void drawLabel(Object g, int x1, int y1) {

		// Font size code 4 is set on every draw, and the label is centered using its measured
		// width and the font size as its height.
		GraphicsUtil.setFontSizeCode(textStyle, 4);
		int max_width = GraphicsUtil.measureTextWidth(textStyle, label, renderContext);
		int h = GraphicsUtil.getFontSize(textStyle);

		// draw loading percent

		GraphicsUtil.applyTextStyle(g, textStyle, renderContext);
		if (isEnabled()) {
			GraphicsUtil.drawText(g, label, x1 + (getWidth() - max_width) / 2, y1 + (getHeight() - h) / 2,  0, renderContext);
		}
	}

	/**
	 * 设置进度信息
	 * @param value
	 */
	public void setLabel(int value) {
		// 100 is shown as 99, so the label never reads complete.
		if(value == 100){
			value = 99;
		}
		label = String.valueOf(value);
	}

	private void advance() {
		// While the status ends with the parsing text, progress stays at 99 instead of following
		// the curve.
		if (status.endsWith(LanguageManager.parsingText)) {
			// 如果是解析服务器返回的内容， 则进度定在99
			setProgress(99);
		} else {
			advanceCurve();
		}
	}

	/**
	 * 进行曲线式动画
	 */
	private void advanceCurve() {
		tick++;// 当前步数

		// Position follows s = v*t + a*t^2/2. After start's setAnimation(3, 60), speed is 4 and
		// acceleration is -4/30, so at tick 30 the position is 120 - 60 = 60 and progress reaches
		// 20 + 60 = 80.
		position = (int) (speed * tick + acceleration * (tick * tick) / 2f);// 当前位置

		if (tick < 3 * 10) {
			setProgress((int) position + 20);
		} else if (tick == (3 * 10)) {
			// At tick 30 a second curve is set up to add 20 over (timeout_read / 1000 - 3) * 10
			// steps, and progress is set to exactly 80.
			setAnimation(NetWork.timeout_read / 1000 - 3, 20);
			setProgress(80);
		} else if (tick > 30 && tick < (NetWork.timeout_read / 1000 - 3) * 10) {
			setProgress((int) position + 80);
		} else if (tick > ((NetWork.timeout_read / 1000 - 3) * 10)) {
			setProgress(99);
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 设置各模块进度信息的权值
	 * @param p
	 */
	public void setProgress(int p) {
		progress = p;
		updateBarWidth(progress);
	}

	/**
	 * 修改进度条长度及label信息
	 * @param p
	 */
	private void updateBarWidth(int p) { // 根据进度值来计算进度条长度
		// Uses the current width, which is why layout calls setProgress again after resizing; 50
		// percent of a width of 300 gives 150.
		barWidth = progress * getWidth() / 100;

		setLabel(p);
	}

	/**
	 * 设置状态信息
	 * @param l 状态信息文本
	 */
	public void setStatus(String l) {
		// The parsing status sets progress to 90 right away, and advance then holds it at 99 on
		// the next tick.
		if (l != null) {
			//设置状态
			if (l.equals(LanguageManager.parsingText)) {
				//设置进度
				setProgress(90);
			}
			this.status = l;
		}
	}

	public void onScroll(int y) {
		//无活动功能
	}

	public void layout() {
		// Modes 1, 3 and 8 fill the screen; other modes keep their size and are centered.
		if (getMode() == 1 || getMode() == 3 || getMode() == 8) {
			setWidth(Config.screenWidth);
			setHeight(Config.screenHeight);
		}

		int progress = getProgress();
		setX((Config.screenWidth - getWidth()) / 2);
		setY((Config.screenHeight - getHeight()) / 2);
		setProgress(progress);
		if (child != null) {
			child.setX((Config.screenWidth - child.getWidth()) / 2);
			child.setY((Config.screenHeight - child.getHeight()) / 2);
		}
		if (isShown() || (child != null && child.isShown())) {
			DialogManager.removeView(this);
		}
	}

	public void pointerReleased(int x, int y) {
		setPressed(false);
		// In mode 8, only a release while the child's node is pressed hides the loading dialog and
		// sends command code 4; other modes use the same hit square as pointerPressed.
		if (getMode() == 8) {
			if (child != null && child.node != null && child.node.isPressed()) {
				child.node.setPressed(false);
				UiManager.getInstance().loadingDialog.hide();
				UiManager.getInstance().commandProcessor.processCmd(null, (byte) 4, null);
			}
		} else {
			// The hit square sits at the spinner's last drawn position, with the second background
			// image's height as its side.
			if (StringUtil.isInRect(x, y, iconX, iconY, Resources.getProgressBgSnowImage2().getHeight(),
					Resources.getProgressBgSnowImage2().getHeight())) {
				UiManager.getInstance().loadingDialog.hide();
				UiManager.getInstance().commandProcessor.processCmd(null, (byte) 4, null);
			}
		}
	}

	public void pointerPressed(int x, int y) {
		if (getMode() == 8) {
			if (child != null && child.node != null) {
				child.pointerPressed(x, y);

				Logger2.logWithLevel("dev", " Prograss Pressed\u81ea\u5b9a\u4e49\u6837\u5f0f:x"
						+ x + "y:" + y, "E");
			}
		} else {
			if (StringUtil.isInRect(x, y, iconX, iconY, Resources.getProgressBgSnowImage2().getHeight(),
					Resources.getProgressBgSnowImage2().getHeight())) {
				this.setPressed(true);
			}
		}
	}

	@Override
	public void dispose() {
		image = null;

		TaskEngine.getInstance().removeTask(this);
	}

	@Override
	public void excute() {
		if ((System.currentTimeMillis() % 1L) == 0) {
			frameIndex ++;
			// frameCount wraps the sprite index, so with 8 frames it runs 0 to 7 and back to 0.
			frameIndex %= frameCount;
		}

		// Modes 5, 6 and 7 animate the spinner without changing progress.
		if(getMode() != 6 && getMode() != 5 && getMode() != 7){
			advance();
		}
		InputEventManager.flushUi();
	}

	private void start() {
		tick = 0;// 当前步数
		// Progress is assigned directly, so barWidth and the label keep their old values until the
		// next setProgress.
		progress = 20;
		// Duration 3 gives 30 steps that together add 60 to the starting 20.
		setAnimation(3, 60);

		if (child != null) {
			child.node.onStart();
		}
		TaskEngine.getInstance().addTask(this);
	}

	public void stop() {
		TaskEngine.getInstance().removeTask(this);

		if (child != null)
			child.node.onSignal((byte) 0);
	}

	private void setAnimation(int duration, int offset) {
		// Example: duration 3 and offset 60 give steps 30, speed 2 * 60 / 30 = 4 and acceleration
		// -4 / 30, so speed reaches 0 at step 30.
		steps = 10 * duration;
		maxValue = offset;
		startOffset = 0;
		/*
		 * 下面公式通过等加速度原理推导：
		 * 最后一步速度为0，count步进度值之和等于期望的总进度
		 * v0+at=0
		 * count = t;
		 * maxProgress = s;
		 */

		speed = 2f * maxValue / steps - startOffset; // 线速度
		acceleration = (startOffset - speed) / steps; // 加速度
	}

	@Override
	public void setEnabled(boolean enabled) {

		// Only a real change acts: enabling shows the child and calls start, while disabling hides
		// it, drops progress to 1 and calls stop.
		if (super.isEnabled() != enabled) {
			super.setEnabled(enabled);

			if (getChild() != null) {
				getChild().setShown(enabled);
			}
			if (enabled) {
				start();

			} else {
				setProgress(1);
				stop();
			}
		}
	}

	public NodeView getChild() {
		return child;
	}
}
