/*
 * Holds an offset, size and alignment together with a content object and a style and paint pair.
 * measure and getText treat only String content as text, returning -1 or null otherwise. setPaint
 * keeps ascent in step with the new style's font size.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;

public class RenderState {
	/**x坐标*/
	public int offsetX = 0;
	/**y坐标*/
	public int offsetY = 0;
	/**宽度*/
	public int width = 0;
	/**高度*/
	public int height = 0;
	/**对齐方式*/
	public int align = ColorTheme.fontColor;
	/**内容*/
	private Object content = null;
	/**渲染状态 颜色*/
	public Object font = GraphicsUtil.createDefaultPaint();
	/**渲染状态 字体*/
	private Object paint = GraphicsUtil.createDefaultTextStyle();
	/** ascent*/
	public int ascent = GraphicsUtil.getFontSize(paint);

	public RenderState(Object s) {
		content = s;
	}

	public int measure() {
		return (content instanceof String) ? GraphicsUtil.measureTextWidth(
				paint, (String) content, font) : -1;
	}

	public String getText() {
		return (content instanceof String) ? (String) content : null;
	}

	public void setText(String s) {
		content = s;
	}

	public Object getPaint() {
		return paint;
	}
	
	public void setPaint(Object textStyle) {
		paint = textStyle;
		ascent = GraphicsUtil.getFontSize(paint);
	}
	
	
	public void release(){
		// After release, measure returns -1 and getText returns null.
		paint = null;
		font = null;
		content = null;
	}
}
