/*
 * Lays out a popup grid of picture menu items in three columns, placed near the right screen edge
 * below the button bar, and draws a nine-patch frame and a marker image behind it. layoutForPopup
 * must run first: it calls initGeometry to size the panel, then places every item from
 * FormScreen.collectPictures. It then adjusts a short last row and the two- and four-item cases,
 * caps the scrollable length and wraps each item's text. Here the height field holds the
 * horizontal span and width the vertical one, as the setLeft and setTop arithmetic shows, and
 * drawTo sizes the frame from the same fields.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;

import java.util.ArrayList;

public class CardGridLayout extends DateWheel {
	
	public CardGridLayout(int height) {
		super(height);
		captionStyle = GraphicsUtil.createDefaultTextStyle();
	}
	
	/** 列的数目 */
	int columnCount = 3;
	
	/** 头部的纵轴偏移 */
	int footerOffset = Resources.getMenuBgBugImage().getHeight() - 1;
	
	/** 用于水平定位箭头的头部宽度 */
	int topInset = 0;
	
	/** 图片的行数 */
	int rowCount = 0;
	
	/** 边框顶部的间隔 */
	int bottomGap = 8;
	
	/** 边框底部的额外高度 */
	int footerHeight = 14;
	
	/** item的上下内边距 */
	int rowPadding = 20;
	
	/** 右侧间距 */
	int marginRight2 = 6;
	
	/** 左右两侧的间距 */
	int sidePadding = 12;
	
	/** 行高  */
	int rowHeight;
	
	/**
	 * Font size of the item text; initGeometry adds rowPadding on both sides to get rowHeight.
	 */
	int itemHeight;
	
	@Override
	public boolean isSelectableX() {
		return false;
	}
	
	@Override
	public boolean isCheckable() {
		return false;
	}
	
	/**
	 * 初始化
	 */
	public void initGeometry() {
		// Takes 80% of the shorter screen side so the grid fits either orientation, e.g. a 480x800
		// screen gives 384, minus 24 for both side paddings leaves 360, so 120 per column.
		if (Config.screenWidth < Config.screenHeight) {
			height = Config.screenWidth * 8 / 10;
		} else {
			height = Config.screenHeight * 8 / 10;
		}
		
		height -= sidePadding * 2;
		
		topInset = UiManager.getCurrentFrame().buttonBar.getWidth();
		
		itemHeight = GraphicsUtil.getFontSize(font);
		rowHeight = itemHeight + rowPadding * 2;
		
		setTop(UiManager.getCurrentFrame().buttonBar.getWidth() + footerOffset + bottomGap);
		// Right-aligns the grid: for a 480 wide screen and a span of 360 the left edge is 480 -
		// 360 - 6 - 12 = 102.
		setLeft(Config.screenWidth - height - marginRight2 - sidePadding);
	}

	public void layoutForPopup() {
		initGeometry();
		
		ArrayList<MenuItem2> cws  = FormScreen.collectPictures();
		
		// Ceiling of count / columnCount, e.g. 7 items give 6 / 3 + 1 = 3 rows; an empty list
		// still yields 1 because Java truncates -1 / 3 to 0.
		rowCount = (cws.size() - 1) / columnCount + 1;
		
		width = rowCount * rowHeight;
		
		clearChildren();
		for (int ii = 0; ii < cws.size(); ii++) {
			MenuItem2 cw = cws.get(ii);
			
			cw.setWidth(rowHeight);
			cw.setHeight(height / columnCount);
			
			cw.setLeft((ii % columnCount) * (height / columnCount));
			cw.setTop((ii / columnCount) * rowHeight);
			
			//最后一列
			if (cw.getLeft() == (columnCount - 1) % columnCount * (height / columnCount)) {
				cw.showRightBorder = false;
			} else {
				cw.showRightBorder = true;
			}
			
			//最后一行
			if (cw.getTop() == (cws.size() - 1) / columnCount * rowHeight) {
				cw.showBottomBorder = false;
			} else {
				cw.showBottomBorder = true;
			}
			
			cw.selected = false;
			appendChild(cw);
		}
		
		// A short final row is stretched: one leftover item spans the full width, and two leftover
		// items take half each, with the last moved to the midpoint.
		if (cws.size() % columnCount != 0) {
			if (cws.size() % columnCount == 1) {
				if (lastChild instanceof MenuItem2)
					((MenuItem2)lastChild).height = height;
			}
			
			if (cws.size() % columnCount == 2) {
				if (lastChild instanceof MenuItem2) {
					((MenuItem2)lastChild).height = height / 2;
					((MenuItem2)lastChild).setLeft(height / 2);
				}
				if (lastChild.focusPrev instanceof MenuItem2) {
					((MenuItem2)lastChild.focusPrev).height = height / 2;
				}
			}	
		}
		
		// Two items become one row of halves and four become a two-by-two grid, replacing the
		// three-column placement above.
		if (cws.size() ==  2) {
			for (int ii = 0; ii < cws.size(); ii++) {
				
				MenuItem2 cw = cws.get(ii);
				
				cw.setHeight(height / 2);
				cw.setLeft((ii ) * (height / 2));
				cw.setTop(0);
			}
		}
		
		if (cws.size() ==  4) {
			for (int ii = 0; ii < cws.size(); ii++) {
				
				MenuItem2 cw = cws.get(ii);
				
				cw.setHeight(height / 2);
				cw.setLeft((ii % 2) * (height / 2));
				cw.setTop((ii / 2) * (rowHeight));
				
				//最后一列
				if (ii == 0) {
					cw.showRightBorder = true;
					cw.showBottomBorder = true;
				} else if (ii == 1){
					cw.showRightBorder = false;
					cw.showBottomBorder = true;
				}else if (ii == 2){
					cw.showRightBorder = true;
					cw.showBottomBorder = false;
				}else if (ii == 3){
					cw.showRightBorder = false;
					cw.showBottomBorder = false;
				}
			}
		}
		
		// With at least one item, selects and focuses the first and sets the content length from
		// the last item. The visible length is capped to 80% of screen height and then to the room
		// left below the button bar, frame gap and footer, before refreshOffset.
		if (firstChild != null) {
			firstChild.selected = true;
			focusedChild = firstChild;
			
			setContentHeight(lastChild.getTop() + rowHeight);
			
			if (width > Config.screenHeight * 8 / 10) {
				width = Config.screenHeight * 8 / 10;
				
				int h = Config.screenHeight - UiManager.getCurrentFrame().buttonBar.getWidth() - footerOffset - footerHeight - bottomGap;
				
				if (width > h) {
					width = h;
				}
				
				refreshOffset();
			}
			
		}
		
		// Text is wrapped last, once each item's size is final, because the wrap width comes from
		// getTextWidth.
		for (int ii = 0; ii < cws.size(); ii++) {
			MenuItem2 cw = cws.get(ii);
			cw.setTextPadding(10);
			cw.setTextLines(TextWrapper.wrap(cw.getText2(), GraphicsUtil.createDefaultTextStyle(), cw.getTextWidth(), GraphicsUtil.createDefaultPaint()));
		}	
	}
	
	/**
	 * 绘制
	 * 
	 */
	@Override
	public void drawTo(Object g) {
		// Frame and marker are skipped when the header cell is a SelectBox or an AttachmentPage;
		// both branches end in super.drawTo, after the frame, so the children paint on top.
		if (!(headerCell instanceof SelectBox) && !(headerCell instanceof AttachmentPage)) {
			// 绘制 边框图片
			Object[] mif = Resources.getMenuFrames();
			
			// With picViewOpened the frame is drawn from the origin, just below the marker image,
			// instead of around the grid's own position; it grows by both side paddings and by
			// bottomGap plus footerHeight.
			if (PlatformUtil2.picViewOpened) {
				GraphicsUtil.drawImage(g, Resources.getMenuBgBugImage().getImage(), height - Resources.getMenuBgBugImage().getWidth() / 2, 0, 0);
				
				if (mif != null && mif.length != 0) {
					ImageUtil.drawNinePatch(g, mif, 0, Resources.getMenuBgBugImage().getHeight(), height + sidePadding * 2, width + bottomGap + footerHeight);
				}
				
			} 
			
			else {
				if (mif != null && mif.length != 0) {
					ImageUtil.drawNinePatch(g, mif, getLeft() - sidePadding, getTop() - bottomGap, height + sidePadding * 2, width + bottomGap + footerHeight);
				}
				
				// 绘制 logo
				GraphicsUtil.drawImage(g, Resources.getMenuBgBugImage().getImage(), Config.screenWidth - topInset / 2 - Resources.getMenuBgBugImage().getWidth() / 2, getTop() - bottomGap - footerOffset, 0);
			}
			super.drawTo(g);
		} else {
			super.drawTo(g);
		}
	}
}
