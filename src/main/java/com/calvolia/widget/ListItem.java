/*
 * A list entry that holds a title and an optional subtitle in two StringItem children, plus note,
 * tag and extra strings that are only stored. The owning ListLayout adds it, calls layoutLabels
 * during its own layout, and moves it by its inner left offset, which serves as its vertical
 * position in the scroller. Selection switches both labels between two text styles and two
 * background colours.
 */
package com.calvolia.widget;

import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;

/**
 * 列表项，mode属性为单列(single)或双列(double)
 */
public class ListItem extends Container2{
	/**
	 * Static margins in multiples of Config.unit: ITEM_WIDTH is used for the left and right
	 * margins, ITEM_HEIGHT for top and bottom.
	 */
	static int ITEM_WIDTH = 4*Config.unit;
	static int ITEM_HEIGHT = 5*Config.unit;

	private boolean inUse;
	private boolean selected;
	private String title;
	private String subtitle;
	private String note;
	private String tag;
	private String extra;
	
	private String mode= "single";
	StringItem titleLabel = null;
	StringItem subtitleLabel = null;
	
	private ListLayout owner = null;
	
	private final Object unselectedSubtitleStyle;
	private final Object unselectedTitleStyle;
	private final Object selectedSubtitleStyle;
	private final Object selectedTitleStyle;
	public ListItem(int width, int height){
		super(width, height);
		
		unselectedSubtitleStyle =  GraphicsUtil.createTextStyle(0, 0, 4);
		unselectedTitleStyle =  GraphicsUtil.createTextStyle(0, 0, 8);
		selectedSubtitleStyle =  GraphicsUtil.createTextStyle(0, 1, 4);
		selectedTitleStyle =  GraphicsUtil.createTextStyle(0, 1, 8);
		
		titleLabel = new StringItem();
		subtitleLabel = new StringItem();
		
		applyStyles();
		applySizes();
		
		appendChild(titleLabel);
		appendChild(subtitleLabel);
		
		setMarginLeft(ITEM_WIDTH);
		setMarginRight(ITEM_WIDTH);
		setMarginTop(ITEM_HEIGHT);
		setMarginBottom(ITEM_HEIGHT);
		setInnerTop(0);
	}
	public void layoutLabels(){
		// Measuring always uses the selected styles, so the item keeps the same size whether or
		// not it is selected.
		int f1 =  GraphicsUtil.getFontSize(selectedTitleStyle);
		int f2 = GraphicsUtil.getFontSize(selectedSubtitleStyle);
		int titleHeight = f1 + titleLabel.marginTop +titleLabel.marginBottom;
		int subtitleHeight = f2 + subtitleLabel.marginTop +subtitleLabel.marginBottom;

		int titleW = 0;
		int h = 0;
		if(titleLabel != null && titleLabel.text != null){
			h+= titleHeight;
			titleW =titleLabel.marginLeft 
				+ GraphicsUtil.measureTextWidth(selectedTitleStyle, titleLabel.text, titleLabel.renderContext)
				+ titleLabel.marginRight;
		}
		int subtitleW = 0;
		//根据mode设置
		if(StringUtil.isEqual(mode,"double") && subtitleLabel != null && subtitleLabel.text != null){
			h = subtitleHeight + titleHeight;
			//由内容决定
			subtitleW = subtitleLabel.marginLeft 
			+ GraphicsUtil.measureTextWidth(selectedSubtitleStyle, subtitleLabel.text, subtitleLabel.renderContext)
			+ subtitleLabel.marginRight;
		
		}
		// Inner width is the wider label, and each label is centred in it: title 100 and subtitle
		// 60 give w 100 and subtitle left 20; in single mode the subtitle width is 0, so its left
		// becomes w/2.
		int w = 0;
		if(titleW > subtitleW)
			w = titleW;
		else
			w = subtitleW;
		
		setInnerWidth(w);
		setInnerHeight(h);
		
		if(titleLabel != null){
			titleLabel.setInnerLeft((w - titleW)>>1);
			titleLabel.setInnerTop(0);
		}
		if(subtitleLabel != null){
			subtitleLabel.setInnerLeft((w - subtitleW)>>1);
			subtitleLabel.setInnerTop(titleHeight);
		}
	}
	
	/**
	 * @return the owner
	 */
	public ListLayout getOwner() {
		return owner;
	}
	
	/**
	 * Null is ignored, so once set the owner cannot be cleared through this method.
	 */
	public void setOwner(ListLayout owner) {
		if(owner != null)
			this.owner = owner;
	}
	
	/**
	 * @return the inUse
	 */
	public boolean isInUse() {
		return inUse;
	}
	/**
	 * @param inUse the inUse to set
	 */
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}
	
	/**
	 * @param mode the mode to set
	 */
	public void readByte(String mode) {
		// Any string is stored unchecked; only "double" changes what layoutLabels does.
		this.mode = mode;
	}
	
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Restyles only when the value actually changes.
	 */
	public void setSelected(boolean selected) {
		if(this.selected !=  selected){
			this.selected = selected;
			applyStyles();
			applySizes();
		}
	}
	
	public void applyStyles(){
		if(selected ){
			titleLabel.setData(selectedTitleStyle);
			subtitleLabel.setData(selectedSubtitleStyle);			
		}else{
			titleLabel.setData(unselectedTitleStyle);
			subtitleLabel.setData(unselectedSubtitleStyle);			
		}
			
	}
	public void applySizes(){
		
		// Backgrounds come from ListLayout's static values, FLING_DISTANCE when selected and
		// SNAP_DISTANCE otherwise; ListLayout.setSpacing changes the first for every item.
		if(selected ){
			titleLabel.setBackgroundColor(ListLayout.FLING_DISTANCE);
			subtitleLabel.setBackgroundColor(ListLayout.FLING_DISTANCE);			
		}else{
			titleLabel.setBackgroundColor(ListLayout.SNAP_DISTANCE);
			subtitleLabel.setBackgroundColor(ListLayout.SNAP_DISTANCE);
		}
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	public byte normalizeUrl( String anchor) {
		// Returns 1 and updates both the field and the title label only for a non-null value that
		// differs from the current title; otherwise it returns -1 and changes nothing.
		if(anchor != null && !StringUtil.isEqual(title, anchor)){
			title = anchor;
				titleLabel.normalizeUrl(anchor);
			return 1;
		}
		
		return -1;
	}
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	public byte setSubtitle(String content3) {
		// Same contract as the title setter: 1 on a real change, -1 for null or an equal value.
		if(content3 != null && !StringUtil.isEqual(subtitle, content3)){
			subtitle = content3;
				subtitleLabel.normalizeUrl(content3);
			return 1;
		}
		return -1;
	}
	
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getExtra() {
		return extra;
	}

	public void setExtra(String mark) {
		this.extra = mark;
	}
	@Override
	public void onTouchUp(int x, int y) {
		if(owner != null && owner.scroller != null){
			// Centres this item in the owner's scroller, with the target top at half the leftover
			// height: scroller 300 and item 60 give 120, so an item at 200 scrolls by -80.
			int newes = (owner.scroller.getOuterHeight() - getOuterHeight()>>1);
			int y2 = newes - (getInnerLeft());
			owner.scrollBy(y2, true);
		}
	}
	
	
}
