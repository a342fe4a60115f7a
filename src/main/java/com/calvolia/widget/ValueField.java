/*
 * Shows an image whose source is value8. updateValue hands the source to CachedImageFactory with
 * this object as the callback, and onResult stores the returned CachedImage in dataSource and
 * stretches it, or falls back to state 3 on failure. State drives adjustSize, and updateHeight
 * turns percentage sizes into pixels and rescales the cached image to match. A click opens label
 * as an href: a remote URL goes out as an HttpRequest that may carry subtitle as its cache
 * directive, any other value becomes an action, and target is applied to both.
 */
package com.calvolia.widget;

import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.adapter.ui.GraphicsUtil;
import com.calvolia.callback.ResultCallback;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.Task;
import com.calvolia.settings.AppSettings;

public class ValueField extends BaseWidget implements ResultCallback, Command,  ClickListener, Task{
	/**
	 * Size used for both dimensions in state 3.
	 */
	private final int  fixedHeight=20;
	private String label;
	private boolean enabled10;
	private String subtitle;
	private boolean editable;
	private String target;
	/**
	 * 3 is set when loading fails and 2 uses the cached image's size. Any other value gives a size
	 * of 0.
	 */
	private int state = 1;
	boolean autoSave = true;
	private int percent = 0;

	public String value8;
	public CachedImage dataSource = null;
	public boolean visible4 = true;

	public byte getKind(){
		return 0;
	}

	public ValueField() {
		setListener(this);
	}
	public boolean visibleFlag(){
		return visible4;
	}


	/**
	 * 返回当前值
	 */
	public String getValue3(){
		return value8;
	}

	/**
	 * Empty values and values equal to the current one are ignored. The result is always -1.
	 */
	public byte readByte(String paramObject){
		if(!StringUtil.isEmpty((Object) paramObject) && !StringUtil.isSame(paramObject, value8)){
			updateValue(paramObject, true);
		}
		return -1;
	}

	/**
	 * Records the value before the request so later unchanged values are skipped. The current
	 * dataSource and the code 4 are passed with it.
	 */
	public void updateValue(String value, boolean paramBoolean) {
		value8 = value;
		CachedImageFactory.reuseImageWithListener(dataSource, value, this, 4);
	}

	@Override
	public String getUrl(){
		return this.label;
	}

	public void normalizeUrl(String url) {
		this.label = url;
	}

	/**
	 * Content is drawn at the inner position, found by adding the outer-minus-inner offsets to the
	 * screen position. Nothing is drawn, including the superclass part, while dataSource is null.
	 */
	@Override
	public void onDraw(Object canvas){
		int screenX = getScreenX();
		int screenY = getScreenY();
		int localInnerX = screenX + (this.getOuterLeft() - this.getLeft());
		int localInnerY = screenY + (this.getOuterTop() - this.getTop());
		if(dataSource!=null){
			Object localObject = dataSource.getImage();
			if(localObject instanceof GifImage);
			if(localObject==null){
				if(autoSave){
					if(state==3){

					}else if(state==1){

					}
				}
			}else{
				// The clip limits the image to the inner box and is restored straight after the
				// image is drawn.
				GraphicsUtil.clipCanvas(canvas, localInnerX, localInnerY, getInnerWidth(), getInnerHeight());
				GraphicsUtil.drawImage(canvas, localObject, localInnerX, localInnerY, 51);

				GraphicsUtil.restoreCanvas(canvas);
			}


			super.onDraw(canvas);
		}

	}

	private void setState(int newState){
		this.state = newState;
		adjustSize();
	}

	/**
	 * For example, in state 3 with widthIsPercent set and widthValue 50, the height becomes 50 and
	 * the width stays 20. State 2 reads dataSource, so it needs a loaded image.
	 */
	public void adjustSize(){
		int h;
		int w;
		if(state==3){
			h = fixedHeight;
			w = fixedHeight;
		}else if(state==2){
			h = dataSource.getWidth();
			w = dataSource.getHeight();
		}else{
			h = 0;
			w = 0;
		}
		if(widthIsPercent){
			h = widthValue;
		}
		if(heightIsPercent){
			w = heightValue;
		}
		setHeight(h);
		setWidth(w);

	}

	/**
	 * Resolves percentage values into widthValue and heightValue, where -1 keeps the stored value.
	 * When the widget is editable and only one axis is a percentage, the other axis keeps the
	 * image's proportions, so a 200 by 100 image with widthValue 150 gets 75. The image is then
	 * rescaled when the cached size differs from the widget's.
	 */
	@Override
	public void updateHeight(int availableHeight) {
		if(dataSource==null){
			return;
		}
		int originalImageW = GraphicsUtil.getImageWidth(dataSource.getImage());
		int originalImageH = GraphicsUtil.getImageHeight(dataSource.getImage());
		int originalImageW2 = dataSource.getWidth();
		int originalImageH2 = dataSource.getHeight();
		if (widthIsPercent) {
			if (heightIsPercent) {
				if (this.widthPercentValue != -1) {
					this.widthValue = (int)(ComponentBuilder.getAvailableWidth(this) * this.widthPercentValue / 100);
				}
				setHeight(widthValue);
				if (this.heightPercentValue != -1) {
					this.heightValue = (int) (Math.ceil(ComponentBuilder.getAvailableHeight(this) * this.heightPercentValue / 100));
				}
				setWidth(heightValue);
			} else {
				if (this.widthPercentValue != -1) {
					this.widthValue = (int) (ComponentBuilder.getAvailableWidth(this) * this.widthPercentValue / 100);
				}
				// 等比宽度
				setHeight(widthValue);
				if(editable && originalImageW!=0){
					int i = originalImageH * widthValue / originalImageW;
					setWidth(i);
				}
			}
		} else if (heightIsPercent) {
			if (this.heightPercentValue != -1) {
				this.heightValue = (int) (Math.ceil(ComponentBuilder.getAvailableHeight(this)
						* this.heightPercentValue / 100));
			}
			setWidth(heightValue);
			//等比高度

			if(editable && originalImageH!=0){
				int j = originalImageW * heightValue / originalImageH;
				setHeight(j);
			}
		}
		if (widthIsPercent || heightIsPercent) {
			if (originalImageW2 != getHeight()
					|| originalImageH2 != getWidth()) {
				// 图片尺寸和百分比不一样时拉伸
				dataSource.setImage(ImageUtil.scaleImage(dataSource.getImage(), getHeight(), getWidth()));

			}
		}
	}
	public String getDisplayText2(){
		// A remote value resolves to the local cache path of the loaded image, and any other value
		// resolves against the base URL directly.
		return StringUtil.isRemoteUrl(value8)?(StringUtil.resolvePath(getBaseUrl(),dataSource.getCachePath())):StringUtil.resolvePath(getBaseUrl(),this.value8);
	}

	public int getContentWidth(){
		return GraphicsUtil.getDrawableWidth(dataSource.getImage());
	}

	@Override
	public void excute(){
		super.excute();
		InputEventManager.requestUpdate();

	}
	@Override
	public void dispose(){
		// The superclass is disposed first, then the cached image, and the field is cleared so
		// later calls see no image.
		super.dispose();
		if(this.dataSource!=null){
			this.dataSource.dispose();
			this.dataSource = null;
		}

	}

	public void onStateChanged(byte paramByte) {
		// Forwards the byte to the cached image's setHeight when an image is present.
		if(dataSource!=null){
			dataSource.setHeight(paramByte);
		}
	}



	public void release() {
		// Returns the image to the factory but leaves dataSource set.
		if(dataSource!=null){
			CachedImageFactory.releaseImage(dataSource);
		}
	}


	public boolean handle(boolean direction, Page page) {
		// Delegates to prefetch with the prefetch flag, label and subtitle.
		return this.prefetch(direction, this.enabled10, this.label, this.subtitle);
	}

	@Override
	public void onPressChanged(boolean pressed) {
		// The pressed style pair is applied only when either part is set, and a redraw is
		// requested either way.
		if (this.styleSourceBackup != null || this.styleSourceBackupAlt != null)
			compare(this.styleSourceBackup, this.styleSourceBackupAlt);
		InputEventManager.requestUpdate();
	}

	@Override
	public void onHoverChanged(boolean hovered) {
		if (this.textA != null || this.textAAlt != null)
			compare(this.textA, this.textAAlt);
		InputEventManager.requestUpdate();
	}

	public String getCache() {
		return this.subtitle;
	}
	public ClickListener getClickListener(){
		return null;
	}

	public void setEditable(boolean paramBoolean){
		editable = paramBoolean;
	}

	public boolean isEditable(){
		return editable;
	}

	public boolean isPrefetch() {
		return this.enabled10;
	}

	public String getTarget() {
		return this.target;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setPrefetch(boolean enabled) {
		this.enabled10 = enabled;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void updateLayout(boolean paramBoolean) {
		if(paramBoolean){
			adjustSize();
		}
	}

	@Override
	public void componentClick(BaseWidget paramComponent, int paramInt1, int paramInt2,
								 int paramInt3) {
		// The click style pair is applied before any navigation.
		if ((this.textB != null) || (this.textBAlt != null)) {
			compare(this.textB, this.textBAlt);
			InputEventManager.requestUpdate();
		}
		// Nothing is opened while label is empty.
		if (!StringUtil.isEmpty((Object) this.label)) {
			String str = this.label;
			Action localAction;
			if (StringUtil.isRemoteUrl(str)) {
				HttpRequest localHttpRequest = CommandFactory.createHttpRequest(AppSettings.proxyName);
				localHttpRequest.setUrl(str);
				String str1 = this.subtitle;
				// subtitle becomes the request's cache control only when HttpRequest accepts it as
				// a cache directive.
				if (HttpRequest.isCacheDirective(str1)) {
					localHttpRequest.cacheControl = str1;
				}
				localAction = localHttpRequest;
			} else {
				localAction = CommandFactory.createAction(str, AppSettings.proxyName);
			}

			localAction.setTarget(this.target);
			UiManager.getInstance().openHref(localAction);
		}
	}

	/**
	 * 图片缓存回调
	 */
	@Override
	public synchronized void onResult(CachedImage cachedImage, Object image, int flag) {
		// A null image sets state 3 and requests relayout and redraw before the try block runs.
		if(image == null){//说明有加载错误的图片
			setState(3);
			requestRelayout();
			InputEventManager.requestUpdate();
		}

		try{
			// A null CachedImage keeps the previous dataSource.
			if (cachedImage != null) {
				this.dataSource = cachedImage;
			}
			// Any result that is not an image object, or any exception while stretching, leaves
			// the field in state 3.
			if(GraphicsUtil.isImageObject(image)){
				stretchImage(dataSource);
			}
			else {//图片加载失败
				setState(3);
			}

		}catch(Exception e){
			e.printStackTrace();
			setState(3);
		}
	}

	@Override
	public boolean supportsStretch() {
		return editable;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		// Values outside 1 to 100 are ignored, so 0 or 150 keep the previous percent.
		if(percent>0&&percent<=100){
			this.percent = percent;
		}
	}
}
