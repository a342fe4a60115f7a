package com.calvolia.adapter.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.calvolia.adapter.barcode.CaptureActivity;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It draws the frame of the scan area.
 *
 */
public final class ViewfinderView extends View {
	// 动画间隔
	private static final long ANIMATION_DELAY = 100L;
	// 扫描区域宽度比例
	private static final int scanAreaWidthRate = 60;
	// 扫描区域高度比例
	private static final int scanAreaHeightRate = 80;
	// 四个边角的线宽
	private static final int lineWidth = 4;

	// 画笔
	private final Paint paint;

	public static int areaWidth;
	public static int areaHeight;
	public static int areaOffW;
	public static int areaoffH;

	private Collection<ResultPoint> possibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();// 创建一个画笔
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	// 初始化扫描区域
	public static void initArea() {
		// Screen-derived sizes, valid only after initArea() runs. For example, a 1000x2000 screen
		// gives a 600x1600 frame at offset (150, 200).
		areaWidth = scanAreaWidthRate * CaptureActivity.screenWidth / 100;
		areaHeight = scanAreaHeightRate * CaptureActivity.screenHeight / 100;
		// The fixed 15% left offset centres the 60% width only because 15 is not (100 - 60) / 2;
		// the frame sits left of centre.
		areaOffW = CaptureActivity.screenWidth * 15 / 100;
		areaoffH = (CaptureActivity.screenHeight - areaHeight) >> 1;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draws four bars of width lineWidth outlining the area set by initArea().
		paint.setColor(0xFF000001);

		// 上
		canvas.drawRect(areaOffW, areaoffH, areaOffW + areaWidth,
				areaoffH + lineWidth, paint);

		// 下
		canvas.drawRect(areaOffW, areaoffH + areaHeight, areaOffW + areaWidth,
				areaoffH + areaHeight + lineWidth, paint);
		// 左
		canvas.drawRect(areaOffW, areaoffH, areaOffW + lineWidth, areaoffH
				+ areaHeight, paint);
		// 右
		canvas.drawRect(areaOffW + areaWidth, areaoffH, areaOffW + areaWidth
				+ lineWidth, areaoffH + areaHeight + lineWidth, paint);

		// 让他每隔ANIMATION_DELAY这么长的时间屏幕刷新一次
		postInvalidateDelayed(ANIMATION_DELAY);

	}

	public void drawViewfinder() {

		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// Points are collected but never cleared here, and the set grows for the life of the view.
		possibleResultPoints.add(point);
	}

}
