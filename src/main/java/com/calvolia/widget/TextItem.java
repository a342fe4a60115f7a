/*
 * Draws a text item in one of three layout modes. Mode 5 draws text over three-part button frames,
 * mode 12 draws an optional icon above a caption on grid frames, and mode 14 draws a normal, focus
 * or down background image. setText and updateHeight measure the text and cut displayText to its
 * first wrapped line when it does not fit, and drawTo paints that line. Throughout,
 * getHeight/setHeight carry the horizontal extent and getWidth/setWidth the vertical one, as
 * drawTo's clipping and centering show. Images load through CachedImageFactory with this item as
 * callback, and onResult stores each one in the slot given by its index 0, 1 or 2.
 */
package com.calvolia.widget;

import android.graphics.Typeface;

import com.calvolia.adapter.TextWrapper;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.app.AppManager;
import com.calvolia.callback.Converter;
import com.calvolia.callback.ResultCallback;
import com.calvolia.device.Config;
import com.calvolia.device.LayoutSizes;
import com.calvolia.engine.StringUtil;

public class TextItem extends BaseWidget implements ResultCallback, Command, Selectable, ClickListener, Attributable, Checkable{
	/**
	 * Read back by getKind and getState. setState(2) makes the item its own listener, and
	 * componentClick then sends clicks to ComponentBuilder.handleClick.
	 */
	protected byte state = 0;
	public CachedImage iconItem = null;
	/**
	 * Normal frames for mode 5. setFrames only replaces this with a non-empty array, and
	 * paintFrames falls back to Resources if it is null.
	 */
	private Object[] frames = Resources.getButtonFrames();//default frames
	private Object[] framesAlt = Resources.getButtonFocusFrames();//default frames
	String linkUrl = null;
	String linkTarget = null;
	String valueText = null;
	private boolean focused = false;
	private boolean hasFontSizeOverride = false;
	private boolean hasFontColorOverride = false;
	private int fontSize = ColorTheme.headFontColor;
	private int fontColor2 = ColorTheme.buttonOnFocusFontColor;
	private String tooltip = null;
	private boolean selectable = false;
	public int minWidth = 0;
	public int minHeight = 0;
	protected String displayText = "";
	private String label;
	private String hint;
	/**
	 * Static, so it is shared by every instance. Each RenderState constructor and each setState
	 * call with 0, 1 or 2 overwrites it with the button background image height.
	 */
	public static int lineHeight;
	/**
	 * Set by setMode(12) to half the grid frame height minus half the font size. drawTo adds it to
	 * the caption y so the text sits centred in its frame.
	 */
	private int textOffset;
	private int layoutMode;
	private String pendingText = null;
	public Object animationHandle = null;
	private int textWidth = 0;
	/**
	 * Band kept at the bottom of a mode-12 item: the icon is clipped above it and the caption is
	 * drawn inside it.
	 */
	public int padding = Config.baseSize+LayoutSizes.TEXT_SIZE_S;

	protected RenderState textModel;
	/**
	 * Order matters here: margins from initDefaults must exist before they are added to
	 * lineHeight, and textModel must be set before setText reads its paint. For example, a
	 * background 40 high with margins 2 and 3 gives lineHeight 45.
	 */
	public TextItem(RenderState s){
		setMode(5);
		initDefaults();
		this.paddingLeft = LayoutSizes.PADDING_S;
		this.paddingRight = LayoutSizes.PADDING_M;
		textModel = s;
		textModel.setPaint(GraphicsUtil.createTextStyle(0, 0, 8));
		lineHeight = GraphicsUtil.getDrawableHeight(Resources.getBtnBgImage().getImage());
		lineHeight += this.marginTop;
		lineHeight += this.marginBottom;
		setOuterWidth(lineHeight);
		setText(s.getText());
	}

	/**
	 * initDefaults runs after setMode, so its margins replace the zero margins that mode 12 sets,
	 * while the zero paddings stay. The w argument goes to updateHeight as the available size.
	 */
	public TextItem(CachedImage back, String text, int w, int h, int m,int align){
		setShown(true);
		background = back;
		this.setMode(m);
		initDefaults();
		textModel = new RenderState(text);
		textModel.setPaint(this.textStyle);
		updateHeight(w);
		// paintFrames uses textModel.align as the default text colour, and setAlign and
		// setFocusIndex later rewrite these two fields.
		textModel.align = ColorTheme.buttonNormalFontColor;
		textModel.height = ColorTheme.buttonDownFontColor;
	}

	/**
	 * Sets the default left and right padding to half of the given size, in units.
	 */
	public static void setSideSpacing(int spaceSize){
		// Integer division drops odd halves: spaceSize 5 gives 2 * Config.unit for both paddings.
		LayoutSizes.PADDING_S = LayoutSizes.PADDING_M = (spaceSize / 2) * Config.unit;
	}

	public TextItem(String s) {
		this(new RenderState(s));
	}
	public void setText(String s){
		textModel.setText(s);
		// Starts as the full text; fitWidth may replace it with only its first wrapped line.
		displayText = s;
		// The width needed is the text width plus both paddings plus two end caps of
		// Resources.buttonRadius. For example, text 100, paddings 4 and 4, and a cap of 10
		// give 128 before fitWidth clamps it.
		setHeight(fitWidth(GraphicsUtil.measureTextWidth(textModel.getPaint(),displayText, renderContext) + paddingLeft + paddingRight+(Resources.buttonRadius * 2)));
	}

	private void initDefaults(){
		marginBottom = LayoutSizes.SPACING_M;
		marginLeft = LayoutSizes.SPACING_L;
		marginRight = LayoutSizes.SPACING_XL;
		marginTop = LayoutSizes.SPACING_S;
		setPendingLayout(true);
	}
	
	/**
	 * Too wide a value becomes maxWidth minus SPACING_L and marginRight, and the text is cut to
	 * fit that width less the caps and paddings. Too narrow a value is raised to two caps: with
	 * radius 10, 12 becomes 20.
	 */
	private int fitWidth(int w){
		if(w > Config.maxWidth){
				w = Config.maxWidth - LayoutSizes.SPACING_L - marginRight;
				displayText = TextWrapper.create().firstLine(textModel.getText(), w - (Resources.buttonRadius *2) - paddingLeft - paddingRight, textModel.getPaint(), renderContext);
		} else {
			if(w < Resources.buttonRadius * 2){
				w=Resources.buttonRadius * 2;
			}
		}
		return w;
	}
	
	@Override
	public void updateHeight(int newHeight){
		// In mode 12 newHeight is the cell size. With a size of 100 and four borders of 2, tmp is
		// 92, and text 60 wide gives textWidth 68, the width of the grid frame drawn under the
		// caption.
		if (layoutMode == 12){
			height = newHeight;
			int tmp = height - LayoutSizes.BORDER_WIDTH_S - LayoutSizes.BORDER_WIDTH_M - LayoutSizes.BORDER_WIDTH_L - LayoutSizes.BORDER_WIDTH_XL;
			int ny = GraphicsUtil.measureTextWidth(textModel.getPaint(), textModel.getText(), renderContext);
			if (ny < tmp){
				textWidth = LayoutSizes.BORDER_WIDTH_S + ny + LayoutSizes.BORDER_WIDTH_M + LayoutSizes.BORDER_WIDTH_L + LayoutSizes.BORDER_WIDTH_XL;
				displayText = textModel.getText();	
			} else {
				// Text that does not fit takes the whole cell width and is cut to the space inside
				// the borders.
				textWidth = height;
				this.displayText = TextWrapper.create().firstLine(textModel.getText(), height - LayoutSizes.BORDER_WIDTH_S - LayoutSizes.BORDER_WIDTH_M - LayoutSizes.BORDER_WIDTH_L - LayoutSizes.BORDER_WIDTH_XL, textModel.getPaint(), renderContext);
			}			
		} else if (layoutMode == 14) {
			//image
			if (background != null && background.getImage() != null){
					int widthN = background.getWidth();
					int heightN = background.getHeight();					
					if (widthIsPercent && heightIsPercent) {
						float p = widthPercentValue;
						// -1 means no percent value was given, so the previous widthValue stays.
						if (p != -1) 
							widthValue = (int) ((p * ComponentBuilder.getContentWidth((StyledElement)this) / 100));
						setHeight(widthValue);
						p = heightPercentValue;
						if (p != -1) 
							heightValue = (int)Math.ceil((p * ComponentBuilder.getContentHeight(this) / 100));
						setWidth(heightValue);
					} else if (widthIsPercent) {
						float p = widthPercentValue;
						if (p != -1) 
							widthValue = (int) ((p * ComponentBuilder.getContentWidth((StyledElement)this) / 100));
						setHeight(widthValue);
						// Keeps the aspect ratio with integer division: an image 200x100 at
						// widthValue 150 gets 150*100/200 = 75.
						int canvasheight = (widthValue * heightN / widthN);
						setWidth(canvasheight);
					} else if (heightIsPercent) {
						float p = heightPercentValue;
						if (p != -1) 
							heightValue = (int)Math.ceil((p * ComponentBuilder.getContentHeight(this) / 100));
						setWidth(heightValue);
						int canvaswidth = (heightValue * widthN / heightN);
						setHeight(canvaswidth);
					}
					// Rescales only when a percent size was applied and the laid-out box differs
					// from the image. The scaled image replaces the one held by background.
					if ((widthIsPercent || heightIsPercent) && (widthN!=getHeight()||heightN!=getWidth())){
						Object image  = background.getImage();
						image = ImageUtil.scaleImage(image, getHeight(), getWidth());
						this.background.setImage(image);
					}
			}
		} else {
			// Full size is text plus paddings, two caps and margins, capped at newHeight. For
			// example, text 100, paddings 4+4, caps 20 and margins 6+6 give 140; with newHeight
			// 120 the text keeps 80.
			int out1 = GraphicsUtil.measureTextWidth(textModel.getPaint(),textModel.getText(), renderContext) + paddingLeft + paddingRight + (Resources.buttonRadius * 2) + marginLeft + marginRight;
			if(out1 > newHeight)
				out1 = newHeight;

			setOuterHeight(out1);

			this.displayText  = TextWrapper.create().firstLine(textModel.getText(),  out1 - (Resources.buttonRadius * 2) - paddingLeft - paddingRight - marginLeft - marginRight, textModel.getPaint(), renderContext);
		}
	}
	
	/**
	 * Only -1 has an effect: it restores the down colour. Any other index is ignored.
	 */
	public void setFocusIndex(int i){
		if(i == -1){
			this.textModel.height = ColorTheme.buttonDownFontColor;
		}
	}

	@Override
	public void drawTo(Object g) {
		// Applies textModel's paint first, because paintFrames reads the font size back from g to
		// centre the text.
		GraphicsUtil.applyTextStyle(g, textModel.getPaint(), renderContext);
		int x = getScreenX();
		int y = getScreenY();
		int h = getHeight();
		int w = getWidth();
		// A disabled item draws nothing in any mode.
		if (isEnabled()){
		switch (layoutMode){
		case 14:
			GraphicsUtil.clipCanvas(g, x, y, getHeight(), getWidth());
				if (isLayoutDirty()){
					// When layout is dirty, this prefers the down image, then the focus image,
					// then the normal one, each centred in the box. requestUpdate then asks for a
					// further redraw.
					if (isEnabled2()){
					if (backgroundDown != null && backgroundDown.getImage() != null )
						GraphicsUtil.drawImage(g, backgroundDown.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(backgroundDown.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(backgroundDown.getImage()))/2), 51);
					else if (backgroundFocus != null && backgroundFocus.getImage() != null )
						GraphicsUtil.drawImage(g, backgroundFocus.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(backgroundFocus.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(backgroundFocus.getImage()))/2), 51);
					else if (background != null)
						GraphicsUtil.drawImage(g, background.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(background.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(background.getImage()))/2), 51);
					
					InputEventManager.requestUpdate();
					}
				}
				else {
					// Without the dirty flag, the focus image is used only while focused and while
					// focus is shown; otherwise the normal background is drawn.
					if (isFocused() && UiManager.focusVisible) {
						if (isEnabled2()){
					if (backgroundFocus != null && backgroundFocus.getImage() != null )
						GraphicsUtil.drawImage(g, backgroundFocus.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(backgroundFocus.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(backgroundFocus.getImage()))/2), 51);
					else if (background != null)
						GraphicsUtil.drawImage(g, background.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(background.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(background.getImage()))/2), 51);
				}
					}
					else if (background != null)
						GraphicsUtil.drawImage(g, background.getImage(), (x + (getHeight() - GraphicsUtil.getDrawableWidth(background.getImage())) / 2), (y + (getWidth() - GraphicsUtil.getDrawableHeight(background.getImage()))/2), 51);
				}
				GraphicsUtil.restoreCanvas(g);
			break;
			case 12:
			super.drawTo(g);
			int off1, off2;
			GraphicsUtil.setFontSizeCode(textStyle, 0);
			// off1 is the top of the caption band; off2 adds textOffset so the caption is centred
			// in the frame.
			off1 = y + w - padding;

			off2 = y + w - padding + textOffset;
			if (iconItem!=null){
				
			// The clip keeps the icon out of the caption band below it.
			GraphicsUtil.clipCanvas(g, x, y, h, w - padding);

			GraphicsUtil.setPaintColor(g, ColorTheme.gridFontColor, renderContext);
			GraphicsUtil.drawImage(g, iconItem.getImage(), x + (getHeight()-iconItem.getWidth())/2, y + (getOuterWidth()-padding-iconItem.getHeight())/2, 51);
			GraphicsUtil.restoreCanvas(g);
		}
	
			if (displayText!=null && displayText.length() != 0){
				Object[] images = Resources.getGridFocusFrames();
				Object[] images2 = Resources.getGridDownFrames();
				Object[] images3 = Resources.getGridFrames();
				// Focus frames are drawn when focused and dirty, down frames when focused with
				// focus shown, and grid frames otherwise. Each is centred: h 100 and textWidth 68
				// put the frame at x+16.
				if (images != null && images.length != 0 && isFocused() && isLayoutDirty()) {
					GraphicsUtil.setPaintColor(g, ColorTheme.buttonOnFocusFontColor, renderContext);
					ImageUtil.drawThreePartOffset(g, images, x + (h / 2) - (textWidth / 2), off1, textWidth, Resources.getGridBgFocusImage().getHeight(), Resources.radiusMedium);
				}
				else if (images2 != null && images2.length != 0 && isFocused() && UiManager.focusVisible) {
					GraphicsUtil.setPaintColor(g, ColorTheme.buttonDownFontColor, renderContext);
					ImageUtil.drawThreePartOffset(g, images2, x + (h / 2) - (textWidth / 2), off1, textWidth, Resources.getGridBgDownImage().getHeight(), Resources.radiusMedium);
				}
				else if (images3 != null && images3.length != 0){
					GraphicsUtil.setPaintColor(g, ColorTheme.gridFontColor, renderContext);
					ImageUtil.drawThreePartOffset(g, images3, x + (h / 2) - (textWidth / 2), off1, textWidth, Resources.getGridBgImage().getHeight(), Resources.radiusMedium);
				}
			}
				
			GraphicsUtil.applyTextStyle(g, textStyle, renderContext);
			// The caption is anchored at the horizontal centre, moved one unit left.
			GraphicsUtil.drawText(g, displayText, (x+h/2-Config.unit*1), off2, 49, renderContext);
			break;
		case 5:
			paintFrames(g, y, x, w, h);
			break;
		}
		}
	}
	/**
	 * yoffset centres the font within pw: with pw 40 and font 16 it is 12.
	 */
	protected void paintFrames(Object g, int py, int px, int pw, int ph){
		int yoffset = (pw - GraphicsUtil.getFontSize(GraphicsUtil.readTextStyle(g, renderContext))) / 2;

		// Disabled frames are used only when the item is disabled and such frames exist; otherwise
		// the enabled branch runs.
		if(isEnabled2() || Resources.getButtonDisableFrames() == null || Resources.getButtonDisableFrames().length == 0){
			Object[] p = frames;
			if(p == null)
				p = Resources.getButtonFrames();
		
			Object[] alt = framesAlt;
			if(alt == null)
				alt = Resources.getButtonFocusFrames();
			
			if (isLayoutDirty() && alt!=null
					&& alt.length!=0){
				int col=ColorTheme.buttonOnFocusFontColor;
				// A colour given to setFontColor with a value of 0 or more replaces the focus
				// colour.
				GraphicsUtil.setPaintColor(g, hasFontColorOverride ? fontColor2:col, renderContext);
				ImageUtil.drawThreePartOffset(g, alt, px, py, ph, pw, Resources.buttonRadius);
			}else
			if (isLayoutDirty() || !isShown() || !isFocused() || Resources.getButtonDownFrames() == null || Resources.getButtonDownFrames().length == 0 || !UiManager.focusVisible){
				int col = textModel.align;
				GraphicsUtil.setPaintColor(g, hasFontSizeOverride ? fontSize:col, renderContext);
				ImageUtil.drawThreePartOffset(g, p, px, py, ph, pw, Resources.buttonRadius);
			} else{
				int col=ColorTheme.buttonDownFontColor;
				GraphicsUtil.setPaintColor(g, col, renderContext);
				ImageUtil.drawThreePartOffset(g, Resources.getButtonDownFrames(), px, py, ph, pw, Resources.buttonRadius);
			}
		} else{
			int col=ColorTheme.buttonDisableFontColor;
			GraphicsUtil.setPaintColor(g, col, renderContext);
			ImageUtil.drawThreePartOffset(g, Resources.getButtonDisableFrames(), px, py, ph, pw, Resources.buttonRadius);
		}
		GraphicsUtil.drawText(g, displayText, px + ph / 2, py + yoffset, 49, renderContext);
	}

	@Override
	public void setChecked(boolean p){
		// Separate from isFocused(); it only backs isChecked.
		focused = p;
	}

	@Override
	public boolean isChecked(){
		return focused;
	}
	
	// mode 5: framed text, mode 12: icon with caption, mode 14: image states
	public void setMode(int mod){
		layoutMode = mod;
		if (layoutMode == 12) {
			marginTop=0;
			marginBottom=0;
			paddingLeft=0;
			paddingRight=0;
			setWidth(Config.baseSize + (marginTop + marginBottom));
			GraphicsUtil.setFontSizeCode(textStyle, 0);
			Object img = Resources.getGridFrames()[1];
			textOffset=GraphicsUtil.getDrawableHeight(img)/2-GraphicsUtil.getFontSize(textStyle)/2;
			} else if (layoutMode==14){
				setPaddingAll(0);
				setHeight(LayoutSizes.ICON_SIZE);
				setWidth(LayoutSizes.ICON_SIZE);
			}
	}

	/**
	 * Returns 1 only when the new text measures differently from the current displayText, which
	 * may be a cut line. Null, unchanged or equally wide text returns -1.
	 */
	public byte updateText(String s){
		byte out=-1;
		if(s != null && s.equals(textModel.getText()) == false){
			if("button".equals(inputType))
				setCurrentValue(s);
			int x = GraphicsUtil.measureTextWidth(textModel.getPaint(), displayText, renderContext);
			int x2 = GraphicsUtil.measureTextWidth(textModel.getPaint(), s, renderContext);
			setText(s);
			if(x != x2)
				out=1;
		}
		return out;
	}

	public String getText(){
		if(textModel!=null)
			return textModel.getText();
		else return null;
	}
	
	/**
	 * Returns -1 for the same path or an empty url. Otherwise it returns 1 if an old or new image
	 * exists and 0 if neither does. The loaded image later arrives in onResult with index 0.
	 */
	public byte setImageUrl(String url){
		CachedImage ic=iconItem;
		if (iconItem!=null && StringUtil.isEqual((Object) iconItem.getPath(), (Object) url)) return -1;
		iconItem=CachedImageFactory.reuseImageWithListener(iconItem, url, this, 0);
		return (byte)(StringUtil.isEmpty(url) ? -1 : (iconItem!=null||ic!=null?1:0));
	}
	
	public void setImage(CachedImage image, int target) {
		// Targets 0, 1 and 2 fill the normal, focus and down slots in mode 14. Mode 12 accepts
		// only target 0, for the icon, and other modes ignore the call.
		if (layoutMode == 14) {
			if (target == 0)
				background = image;
			else if (target == 1)
				backgroundFocus = image;
			else if (target == 2)
				backgroundDown = image;
		} else if (layoutMode == 12) {
			if (target == 0)
				iconItem=image;
		}
		
	}

	public void setCurrentValue(Object source) {
		// The cast throws ClassCastException for any non-String source.
		value = (String) source;
	}

	public Object getCurrentValue() {
		return value;
	}

	public void setState(byte s){
		state=s;
		if (state==2){
			setListener(this);
		}
			// States 0, 1 and 2 reset the vertical size to the button background height.
			if (state==2||state==0||state==1){
				lineHeight = GraphicsUtil.getDrawableHeight(Resources.getBtnBgImage().getImage());
				this.setWidth(lineHeight);
			}
		// In mode 14 the background height then overrides that size.
		if (layoutMode == 14 && background!=null) setWidth(background.getHeight());
	}

	public void setLabel(String l) {
		this.label=l;
	}

	@Override
	public void setTarget(String target) {
		this.hint=target;
	}

	@Override
	public void setLayoutDirty(boolean value) {
		// Ignored while hidden, so a hidden item keeps its previous dirty flag.
		if (isShown())
			super.setLayoutDirty(value);
	}
	
	@Override
	public ClickListener getListener(){
		return listener;
	}
	
	public byte updateSize(String name){return 0;}
	public String getAltText(){return null;}
	@Override
	public String getTypeName(){return "txt";}
	@Override
	public void applyPending(){
		// Copies the text stored by setPendingValue; a null pending text clears value.
		value = pendingText;
	}
	public int getType(){return 0;}
	@Override
	public void setPendingValue(Object source){
		this.pendingText = (String)source;
	}

	public void setFontName(String text) {
	}

	public void setLanguage(String text) {
	}

	public void setAlign(int align) {
		// -1 restores only the normal colour; any other value sets both fields.
		if (align==-1){
			textModel.align = ColorTheme.buttonNormalFontColor;
		}
		else{
			textModel.align = align;
			textModel.height = align;
		}
	}

	public void setFontSize(int size) {
		// Negative sizes are ignored, and once set the override flag is never cleared.
		if (size>=0){
			this.hasFontSizeOverride = true;
		this.fontSize = size;
		}
	}

	public void setFontColor(int color) {
		if (color>=0){
			this.hasFontColorOverride = true;
		this.fontColor2 = color;
		}
	}

	public void setTextStyle(Object data, Object allStyle) {
		if (textModel!=null)
		textModel.setPaint(data);
	}

	public String getDisplayValue() {
		return null;
	}

	public boolean applySize(String a) {
		return false;
	}
	
	public String getClickUrl() {return label;}
	public String getUrl() {return label;}
	public String getCache() {return tooltip;}
	public String getHref() {return label;}
	/** The focus (src_focus) and down (src_down) button images, by URL. */
	public String getFocusImagePath() {return backgroundFocus != null ? backgroundFocus.getPath() : null;}
	/**
	 * Returns 1 whatever the path is, and setDownImage below does the same.
	 */
	public byte setFocusImage(String path) {
		backgroundFocus = CachedImageFactory.reuseImage(backgroundFocus, path);
		return 1;
	}
	public String getDownImagePath() {return backgroundDown != null ? backgroundDown.getPath() : null;}
	public byte setDownImage(String path) {
		backgroundDown = CachedImageFactory.reuseImage(backgroundDown, path);
		return 1;
	}
	public String getMethod() {return tooltip;}
	/** The state doubles as the command kind that handleClick dispatches on (2: reset the page). */
	public byte getKind() {return state;}
	@Override
	public String getClassName(){return className;}
	public String getTarget() {return hint;}
	public byte getState() {return state;}

	@Override
	public void dispose(){ 
		super.dispose(); 
		linkUrl = null; 
		linkTarget = null; 
		valueText = null; 
		label = null; 
		tooltip = null; 
		hint = null; 
		displayText = null; 
		pendingText = null; 
		if(textModel!=null){
			textModel.release(); 
			textModel = null; 
		} 
	}

	@Override
	public void setTypeface(Typeface tf) {
	}
	@Override
	public void onPressChanged(boolean state) {
		// Only labelled items react. Restyling also needs one of the four input types and a
		// backed-up style, while a redraw is requested for any labelled item.
		if(this.label!=null){
			if("button".equals(inputType)||"image".equals(inputType)||"submit".equals(inputType)||"reset".equals(inputType)){
				if(styleSourceBackup != null || styleSourceBackupAlt != null)
					compare(styleSourceBackup, styleSourceBackupAlt);}
		InputEventManager.requestUpdate();
		}
	}

	@Override
	public void onHoverChanged(boolean state) {
		// Same rule as onPressChanged, but it uses the textA style pair.
		if(this.label!=null){
			if("button".equals(inputType)||"image".equals(inputType)||"submit".equals(inputType)||"reset".equals(inputType)){
				if(textA != null || textAAlt != null)
					compare(textA, textAAlt);
			}
		InputEventManager.requestUpdate();
		}
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * Always returns -1. The image is loaded for the normal slot, and background is replaced only
	 * when onResult arrives with index 0.
	 */
	public byte setLinkUrl(String link,boolean replace) {
		if (layoutMode==14 && linkUrl!=null && linkUrl.equals(link) && replace) return -1;
		linkUrl = link;
			CachedImageFactory.reuseImageWithListener(this.background, link, this, 0);
		return -1;
	}
	
	/**
	 * Loads the down image (index 2); it returns -1 for an empty value and 1 otherwise. In mode 14
	 * an unchanged value returns early.
	 */
	public byte setValue(String value) {
		if (layoutMode==14 && valueText!=null && valueText.equals(value)) return -1;
		valueText=value;
		this.backgroundDown = CachedImageFactory.reuseImageWithListener(backgroundDown, value, this, 2);
		return (byte) (StringUtil.isEmpty(value) ? -1 : 1);
	}

	/**
	 * Same as setValue, but for the focus image (index 1).
	 */
	public byte setLinkTarget(String target) {
		if (layoutMode==14 && linkTarget!=null && linkTarget.equals(target)) return -1;
		linkTarget = target;
		this.backgroundFocus = CachedImageFactory.reuseImageWithListener(backgroundFocus, target, this, 1);
		return (byte)(StringUtil.isEmpty(target) ? -1 : 1);
	}
	
	public String getValueText() {
		return valueText;
	}
	public String getLinkTarget() {
		return linkTarget;
	}
	
	@Override
	public boolean handleEnter(boolean clear, Page scr) {
		
		// Reloads the focus and down images from linkTarget and valueText, then scales any loaded
		// one to the item's horizontal size, keeping its ratio. For example, 200x100 at 150
		// becomes 150x75.
		if (layoutMode == 14) {
			this.backgroundFocus = CachedImageFactory.reuseImageWithListener(backgroundFocus, this.linkTarget, this, 1);
			if (backgroundFocus != null && backgroundFocus.image!=null) {
				int widthN = backgroundFocus.getWidth();
				int heightN = backgroundFocus.getHeight();
				if (widthN != getHeight() || heightN != getWidth()) {
					int canvasheight = (int) (heightN * ((double)getHeight() / widthN));
					Object image = backgroundFocus.getImage();
					image = ImageUtil.scaleImage(image, getHeight(), canvasheight);
					this.backgroundFocus.setImage(image);
				}
			}
			this.backgroundDown = CachedImageFactory.reuseImageWithListener(backgroundDown, this.valueText, this, 2);
			if (backgroundDown != null && backgroundDown.image!=null) {
				int widthN = backgroundDown.getWidth();
				int heightN = backgroundDown.getHeight();
				if (widthN != getHeight() || heightN != getWidth()) {
					int canvasheight = (int) (heightN * ((double)getHeight() / widthN));
					Object image = backgroundDown.getImage();
					image = ImageUtil.scaleImage(image, getHeight(), canvasheight);
					this.backgroundDown.setImage(image);
				}
			}
			}
		// Every mode ends in prefetch with the selectable flag, label and tooltip.
		return prefetch(clear, selectable, label, tooltip);
	}
	
	@Override
	public void componentClick(BaseWidget c, int px, int py, int button) {
		// State 2 sends clicks to ComponentBuilder instead of the listener. setState(2) also
		// registers this item as its own listener.
		if (state == 2) {
			ComponentBuilder.handleClick((Command) this, (Container2)FrameManager.getCurrentFrame(), (BaseWidget) null);
		} else if(getListener() != null) getListener().componentClick(c, px, py, button);
	}
	
	
	/**
	 * Clears focus neighbours first. Outside a native app it only sets the listener. Otherwise it
	 * builds dialog buttons labelled with displayText whose converter forwards a click at 0,0 to
	 * ll. Only a FileBrowser listener is passed on as the third argument.
	 */
	public void loadAsync(ClickListener ll){
		focusNext = null;
		focusPrev = null;
		ClickListener listener2=null;
		if(ll instanceof FileBrowser) listener2 = ll;
		if(!AppManager.isCurrentNative()){
			setListener(ll);
			return;
		}
		final TextItem self = this;
		final ClickListener listener = ll;
		animationHandle = GraphicsUtil.createDialogButtons(displayText, new Converter(){
			@Override
			public Object convert(Object in){
				listener.componentClick(self, 0, 0, 0);
				return null;
			}
		}, listener2);
	}

	public Object getIconData() {
		return null;
	}
	@Override
	public void onResult(CachedImage cimg, Object result, int index) {
		if (result != null) {
			if (layoutMode == 12) {
				if (iconItem != null) {
					iconItem.image = result;
					InputEventManager.requestUpdate();
				}
			} else {
				if (index == 0) {
					this.background = cimg;
					if (background != null) {
						background.image = result;
						stretchImage(cimg);
					}
				} else if (index == 1) {
					this.backgroundFocus = cimg;
					if (backgroundFocus != null) {
						backgroundFocus.image = result;
						setAlignMode("stretching", backgroundFocus);
					}
				} else if (index == 2) {
					this.backgroundDown = cimg;
					if (backgroundDown != null) {
						backgroundDown.image = result;
						setAlignMode("stretching", backgroundDown);
					}
				}
			}
		}
	}
	@Override
	public boolean supportsStretch() {
		return true;
	}

	@Override
	public void onLongPress(int x, int y, int button) {
		// Long press restyles using the textB pair when either part is present.
		if(this.textB!=null || this.textBAlt!=null)
			compare(this.textB, this.textBAlt);
	}

	public String getTooltip() {
		return tooltip;
	}
	
	public void setTooltip(String tooltip) {
		this.tooltip=tooltip;
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	@Override
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	
	public void setFrames(Object[] frames) {
		// Null or empty arrays are ignored, keeping the previous frames; setAltFrames follows the
		// same rule.
		if (frames != null && frames.length > 0){
			this.frames = frames;
		}
	}
	
	public void setAltFrames(Object[] frames) {
		if (frames != null && frames.length > 0){
			this.framesAlt = frames;
		}
	}


}
