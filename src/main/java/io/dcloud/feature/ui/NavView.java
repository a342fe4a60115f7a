/*
 * Provides a navigation bar for a web page. Script actions routed through execute store the title,
 * the left icon stream, the right icons and the list items. When the view is attached, the bar is
 * built as a NavBarFrame from that stored state. Before attach, titles queue in listTexts, and the
 * frame shows the first entry of listTexts. The frame also shows the rightIcons entry at
 * rightIconIndex, so both must already hold an item. Taps on the side buttons send "left" or
 * "right" to the script function registered with addNavigationListener.
 */
package io.dcloud.feature.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.DHInterface.IApp;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.RInformation;
import io.dcloud.adapter.ui.AdaFrameItem;
import io.dcloud.adapter.util.DeviceInfo;
import io.dcloud.util.JSONUtil;
import io.dcloud.util.JSUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavView extends NView {	
	NavBarFrame frameItem = null;
	
	Drawable navBackground;
	Drawable titleBackground;
	/**
	 * Width of the centre title column; the two side buttons split whatever width is left.
	 */
	int titleBackgroundWidth;
	
	int viewWidth = DeviceInfo.sScreenWidth;
	/**
	 * Placeholder height that init replaces with the navigation background's intrinsic height.
	 */
	int viewHeight = 100;
	
	private InputStream leftIconStream;
	/**
	 * Alternates between 0 and 1 on each right-button tap to pick the icon shown.
	 */
	private int rightIconIndex = 0;
	
	/**
	 * Parallel lists filled by populateItems, with one entry per item at the same index; listTexts
	 * also receives titles queued before attach.
	 */
	private List<String> listTexts = new ArrayList<String>();
	private List<Drawable> listIcons = new ArrayList<Drawable>();
	private List<String> listData = new ArrayList<String>();
	
	private List<String> systemTexts = new ArrayList<String>();
	private List<Drawable> systemIcons = new ArrayList<Drawable>();
	private List<String> systemData = new ArrayList<String>();
	
	private List<Drawable> unusedIcons = new ArrayList<Drawable>();
	private List<Drawable> rightIcons = new ArrayList<Drawable>();
	
	private String listItemCallback;
	private String navigationCallback;
	
	public NavView() {
		super("Navigator");
	}

	@Override
	protected String getMetrics() {
		return null;
	}

	@Override
	protected void init(Context context,FontScope fs, IWebview webview, String id, JSONObject styles) {
		super.init(context,fs, webview, id, styles);
		
		navBackground = context.getResources().getDrawable(RInformation.DRAWABLE_NAVBG);
		// The bar's height follows the background image, so a taller drawable gives a taller bar.
		viewHeight = navBackground.getIntrinsicHeight();
		
		titleBackground = context.getResources().getDrawable(RInformation.DRAWABLE_TITLEBG);
		titleBackgroundWidth = titleBackground.getIntrinsicWidth();
	}
	
	@Override
	public AdaFrameItem obtainFrameItem(){
		return frameItem;
	}
	
	@Override
	public int getWidth(){
		return viewWidth;
	}
	
	@Override
	public int getHeight(){
		return viewHeight;
	}
	
	@Override
	public void onAttach(int l, int t, int w, int h, int pw, int ph) {
		// Only docked views resize. Top or bottom docking takes the attach width. Left or right
		// docking uses half of the screen width left over by the title, e.g. (720 - 240) / 2 =
		// 240, and the attach height.
		if (this.getPosition() == POSITION_DOCK) {
			byte dock = this.getDock();
			if (dock == DOCK_BOTTOM || dock == DOCK_TOP) {
				viewWidth = w;
			} else if (dock == DOCK_LEFT || dock == DOCK_RIGHT) {
				viewWidth = (DeviceInfo.sScreenWidth - titleBackgroundWidth) / 2;
				viewHeight = h;
			}
		}
		
		// Built after the size is settled because the frame's constructor reads getWidth and
		// getHeight; a new frame is created on every attach.
		frameItem = new NavBarFrame(getContext());
	}
	
	@Override
	public String execute(IWebview pwebview, String action, JSONArray array) {
		String result = null;
		IApp app = pwebview.obtainFrameView().obtainApp();
		
		// Of the three arguments, only the title at index 1 is applied.
		if ("change".equals(action)) {
			String index = JSONUtil.getString(array, 0);
			String title = JSONUtil.getString(array, 1);
			String data = JSONUtil.getString(array, 2);
			
			setTitle(title);
		} else if ("getTitle".equals(action)) {
			String value = getTitle();
			// Answers synchronously with the wrapped string, while asyncTitle delivers the same
			// value through commitValue and returns null.
			result = JSUtil.wrapJsVar(value, true);
		} else if ("asyncTitle".equals(action)) {
			String value = getTitle();
			commitValue(action, value, true);
		} else if ("addListItemListener".equals(action)) {
			listItemCallback = JSONUtil.getString(array, 0);
		} else if ("addNavigationListener".equals(action)) {
			navigationCallback = JSONUtil.getString(array, 0);
		} else if ("setLeft".equals(action)) {
			String iconPath = JSONUtil.getJSONObject(array, 0).optString("icon");
			// The stream is read only when NavBarFrame is constructed, so setLeft must come before
			// attach to take effect.
			leftIconStream = app.obtainResInStream(iconPath);
		} else if ("setRight".equals(action)) {
			// Passing null lists keeps only the icons for the right button.
			populateItems(array, app, null, rightIcons, null);
		} else if ("setSystemList".equals(action)) {
			populateItems(array, app, systemTexts, systemIcons, systemData);
		} else if ("setList".equals(action)) {
			populateItems(array, app, listTexts, listIcons, listData);
		} else if ("setTitleText".equals(action)) {
			setTitle(array.optString(0));
		}
		
		return result;
	}
	
	private void setTitle(String title) {
		if (this.frameItem != null)
			this.frameItem.titleView.setText(title);
		else
			listTexts.add(title);
	}
	
	/** The title shown, or before attach the one queued for the frame. */
	private String getTitle() {
		if (this.frameItem != null)
			return this.frameItem.titleView.getText().toString();
		return listTexts.isEmpty() ? "" : listTexts.get(0);
	}
	
	/**
	 * Reads the first argument as an array of objects with "content" and "icon" and appends to
	 * each non-null list without clearing it, so repeated calls accumulate. A JSONException is
	 * logged and ends the loop early.
	 */
	private void populateItems(JSONArray array, IApp app, List<String> texts, List<Drawable> icons, List<String> data) {
		try {
			JSONArray ja = JSONUtil.getJSONArray(array, 0);
			if (ja != null && ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject)ja.get(i);
					String content = jo.optString("content");
					if(texts!=null){
						texts.add(content);
					}
					String iconPath = jo.optString("icon");
					InputStream iconStream = app.obtainResInStream(iconPath);
					BitmapDrawable drawable = new BitmapDrawable(iconStream);
					if(icons!=null){
						icons.add(drawable);
					}
					if(data!=null){
						// Each item's whole object is kept as a JSON string for later use.
						data.add(jo.toString());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onClose() {
	
	}
	
	/**
	 * Sends the button name to the callback id stored by addNavigationListener on the parent
	 * webview.
	 */
	private void notifyNavigation(String value) {
		JSUtil.execCallback(mParentWebview, navigationCallback, value, 1, false, true);
	}
	
	class NavBarFrame extends AdaFrameItem {
		Context context;
		LinearLayout container = null;
		FrameLayout mainView = null;
		ImageView leftButton = null;
		ImageView rightButton = null;
		TextView titleView = null;
		 
		protected NavBarFrame(Context activity) {
			super(activity);
			context = activity;
			
			mainView = new FrameLayout(this.context);
			
			container = new LinearLayout(context);
			{
				leftButton = new ImageView(context);
				leftButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						notifyNavigation("left");
					}
				});
				// Side button size, e.g. width 720 and title 240 give 240 per button, at full bar
				// height.
				int lbWidth = (NavView.this.getWidth() - titleBackgroundWidth) / 2;
				int lbHeight = NavView.this.getHeight();
				BitmapDrawable leftIcon = new BitmapDrawable(leftIconStream);
				// Paddings scale with bar height; at height 100 they are left 9, top 13 and bottom
				// 22, and right is 240 - 74 = 166, leaving a 65 pixel wide icon area.
				int leftIconPadleft = (int)(viewHeight * 0.09);
				int leftIconPadtop = (int)(viewHeight * 0.13);
				int leftIconPadright = lbWidth - (int)(viewHeight * 0.74);
				int leftIconPadbottom = (int)(viewHeight * 0.22);
				leftButton.setImageDrawable(leftIcon);
				leftButton.setPadding(leftIconPadleft, leftIconPadtop, leftIconPadright, leftIconPadbottom);
				container.setGravity(Gravity.CENTER_VERTICAL);
				container.addView(leftButton, new ViewGroup.LayoutParams(lbWidth, lbHeight));
				
				titleView = new TextView(context);
				titleView.setText(listTexts.get(0));
				titleView.setTextColor(Color.WHITE);
				titleView.setBackgroundDrawable(titleBackground);
				int titleViewPadtop = (int)(titleBackground.getIntrinsicHeight() * 0.15);
				titleView.setPadding(0, titleViewPadtop, 0, 0);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				titleView.setGravity(Gravity.CENTER_HORIZONTAL);
				container.addView(titleView, new ViewGroup.LayoutParams(titleBackgroundWidth, NavView.this.getHeight()));
				
				rightButton = new ImageView(context);
				rightButton.setImageDrawable(rightIcons.get(rightIconIndex));
				// Mirrors the left button's padding so the icon sits against the outer edge.
				rightButton.setPadding(leftIconPadright, leftIconPadtop, leftIconPadleft, leftIconPadbottom);
				rightButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						notifyNavigation("right");
						
						// 切换右键背景图片
						rightIconIndex = (++rightIconIndex) % 2;
						rightButton.setImageDrawable(rightIcons.get(rightIconIndex));
					}
				});
				container.addView(rightButton, new ViewGroup.LayoutParams(lbWidth, NavView.this.getHeight()));
				
				container.setBackgroundDrawable(navBackground);
			}
			mainView.addView(container, new ViewGroup.LayoutParams(NavView.this.getWidth(), NavView.this.getHeight()));
			mainView.setBackgroundColor(Color.WHITE);
			// Touches the buttons do not take are consumed here, so they do not reach views behind
			// the bar.
			mainView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Hands the built layout to AdaFrameItem as the frame's displayed view.
			setMainView(mainView);
		}
	}

}
