/*
 * A contact-list widget fed from a DHS_DataSet cursor: loadDataSet swaps in the new set and posts
 * readContacts, which copies each row's fourteen columns into a ResourceConfig in contacts. The
 * style field holds one of eight theme tab keys, chosen by readByte from a CSS theme value, next
 * to the color strings and side icons. dispatchEvent wraps a contact and hands it, with an event
 * name, to the page script on a new thread. dispose closes the cursor and databases and drops the
 * self reference that readContacts checks.
 */
package com.calvolia.widget;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.b.a.b.JsFunction;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.database.DbManager;
import com.calvolia.adapter.dhs.DHS_DataSet;
import com.calvolia.adapter.dhs.DHS_PhoneBookItem;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLayout;
import com.calvolia.adapter.ui.androidLayout.PhoneBookLetterListView;
import com.calvolia.adapter.ui.androidLayout.ResourceConfig;
import com.calvolia.bridge.NativeWebWindow;
import com.calvolia.bridge.PhoneBook;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.css.CssHelper;
import com.calvolia.css.CssStyle;
import com.calvolia.engine.StringUtil;
import com.calvolia.mscapp.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 *
 */
public class PhoneBookComponent extends BaseWidget {
	
	/**
	 * Set to this in the constructor and nulled by dispose; readContacts does nothing once it is
	 * null, so a read posted before dispose is dropped.
	 */
	public PhoneBookComponent component;
	
	public PhoneBook eventTarget;
	
	/** 左侧额外显示的按钮图标 */
	public Drawable leftIcon;
	
	/** 右侧额外显示的按钮图标 */
	public Drawable rightIcon;
	
	public String displayName;
	
	private SQLiteDatabase database;
	
	public DbManager loader;
	
	/** 标签 */
	public String contactTab1 = "contact01";
	public String contactTab2 = "contact02";
	public String contactTab3 = "contact03";
	public String contactTab4 = "contact04";
	public String contactTab5 = "contact05";
	public String contactTab6 = "contact06";
	public String resultTab = "result01";
	public String recentTab = "recent01";
	
	/** 通讯录显示的字段 */
	public Cursor cursor;

	/** 展示的选项 */
	public List<ResourceConfig> contacts = new ArrayList<ResourceConfig>();
	
	/** Available contact theme tabs */
	public ArrayList<String> tabKeys = new ArrayList<String>();
	
	public String searchText;
	
	/** 定义dataSet */
	public DHS_DataSet dataSet;
	
	/** phonebook背景色 */
	public String backgroundColor = "#F0F8FF";
	
	/** phonebook 头部颜色 */
	public String headerColor = "#F0F8FF";
	
	/** 选中列表中获取焦点时颜色 */
	public String selectedItemColor = "#DFF0FF";
	
	/** 列表项背景颜色 */
	public String itemColor = "#F8F6FF";
	
	/** 定义列表项头上指定字母的颜色 */
	public String letterColor = "#919191";
	
	/** 右侧边栏颜色 */
	public String sideBarColor = "#D6D9DB";
	
	/** 定义右侧边栏字母颜色*/
	public String letterIndexColor = "#808080";
	
	public int selectedIndex;
	
	public int visibleCount;
	
	public PhoneBookComponent() {

		this.setHasLayout(true);
		component = this;
		eventTarget = new PhoneBook();
		// The first tab is the starting theme; readByte accepts only the keys added below.
		style = contactTab1;
		
		tabKeys.add(contactTab1);
		tabKeys.add(contactTab2);
		tabKeys.add(contactTab3);
		tabKeys.add(contactTab4);
		tabKeys.add(contactTab5);
		tabKeys.add(contactTab6);
		tabKeys.add(resultTab);
		tabKeys.add(recentTab);
	}
	
	public void loadDataSet(final DHS_DataSet set){
		// The old set's cursor is closed only when a different set replaces it, so reloading the
		// same set keeps its cursor open.
		if(dataSet != null && dataSet != set){
			dataSet.cursor.close();
		}
		dataSet = null;
		dataSet = set;
		// Reading runs later through PlatformUtil2.postCallback, so contacts may still hold the
		// old entries right after loadDataSet returns.
		PlatformUtil2.postCallback(new Converter() {
			
			@Override
			public Object convert(Object obj) {
				readContacts(set);
				return null;
			}
		}, null);

	}
	
	private void readContacts(DHS_DataSet set){
		String url = "";
		String resourcePath = "";
		String title = "";
		String icon = "";
		String category = "";
		String tag = "";
		String extra = "";
		String size = "";
		String summary = "";
		String description = "";
		String link = "";
		String color = "";
		String author="";
		String date="";

		try {
			if(component != null){

				cursor = set.cursor;
				// The list is cleared before reading; if a row throws, the entries read so far
				// stay and the error is only logged.
				contacts.clear();
				if (cursor!=null && cursor.moveToFirst()) { 

					do {
						
						url = cursor.getString(0);
						resourcePath = cursor.getString(1);
						title = cursor.getString(2);
						icon = cursor.getString(3);
						author=cursor.getString(4);
						date=cursor.getString(5);
						category = cursor.getString(6);
						tag = cursor.getString(7);
						color = cursor.getString(8);
						extra = cursor.getString(9);
						size = cursor.getString(10);
						summary = cursor.getString(11);
						// Column 12 is reduced to its index letter by indexLetter.
						description = indexLetter(cursor.getString(12));
						link = cursor.getString(13);
						
						ResourceConfig config = new ResourceConfig();
						
						config.setUrl(url);
						config.setResourcePath(resourcePath);
						config.setTitle(title);
						config.setIcon(icon);
						config.setAuthor(author);
						config.setDate(date);
						config.setCategory(category);
						config.setTag(tag);
						config.setColor(color);
						config.setExtra(extra);
						config.setSize(size);
						config.setSummary(summary);
						config.setDescription(description);
						config.setLink(link);
						
						contacts.add(config);
					} while (cursor.moveToNext());
					
					// Rewinds so later readers of the shared cursor start at the first row.
					cursor.moveToFirst();
					
					Logger2.logMsc("Component_PhoneBook   initPoneBook   mCursor size = " + cursor.getCount());
				}
			}
		} catch (Exception e) {

			Logger2.logMsc("Component_PhoneBook   initPoneBook   add contacts error !");
			e.printStackTrace();
		}
	}
	
	private String indexLetter(String letter){
		if(!StringUtil.isEmpty((Object) letter)){
			// Upper-cases the first character and keeps it only if it is A to Z, e.g. "li" gives
			// "L", while "3x" or an empty value gives "".
			String letter_upper = letter.substring(0,1).toUpperCase();
			
			if(letter_upper.matches("[A-Z]")){
				
				return letter_upper;
			}
		}
		return "";
	}
	
	/**
	 * 
	 * @param rc 联系人
	 * @param event 事件类型
	 */
	public void dispatchEvent(ResourceConfig rc,final String event){
		
		final DHS_PhoneBookItem item = new DHS_PhoneBookItem(rc);
		// The page script sets onclick on the element, which keeps it as its fourth handler.
		eventTarget.onclickHandler = (JsFunction) fourthHandler;
		
		// The script call runs on a new thread and only when the current frame's native view is a
		// NativeWebWindow; the data array carries the wrapped contact and the event name.
		if(eventTarget != null && eventTarget.onclickHandler != null)
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(UiManager.getCurrentFrame().nativeView instanceof NativeWebWindow){
						Object[] data = {item,event};
						ScriptBridge.dispatchCall(UiManager.getCurrentFrame().nativeView,eventTarget,29,data);
					}
				}
			}).start();
	}
	
	/**
	 * 设置左侧额外显示的图标
	 * 
	 * @param drawable 自定义的图标
	 */
	public void setLeftIcon(Drawable drawable) {

		if (drawable != null) {
			this.leftIcon = drawable;
			return;
		}else{
			// A null drawable selects the built-in left icon resource.
			this.leftIcon = PlatformUtil2.activityContext.getResources().getDrawable(ResourceIds.phonebookHuchuIcon);
		}
	}
	
	/**
	 * 设置右侧额外显示的图标
	 * 
	 * @param drawable 自定义的图标
	 */
	public void setRightIcon(Drawable drawable) {

		if (drawable != null) {
			this.rightIcon = drawable;
			return;
		}else{
			// A null drawable selects the built-in right icon resource.
			this.rightIcon = PlatformUtil2.activityContext.getResources().getDrawable(ResourceIds.phonebookHuruIcon);
		}
	}
	
	/**
	 * 返回当前标签索引
	 * 
	 * @return
	 */
	public String getCurrentTab(){
		
		return this.style;
	}
	
	/**
	 * 设置通讯录主题
	 * 
	 * @param style - 样式字符串
	 */
	public void readByte(String style) {
		
		// Null or empty input is ignored, as is a string for which CssHelper.parseStyle returns
		// null.
		if(style == null || style.equals("")) return;
		
		CssStyle cssStyle = CssHelper.parseStyle(style);
		
		if(cssStyle == null) return;
		
		// A style without a theme resets to the first tab, and a theme outside tabKeys leaves the
		// tab unchanged, e.g. contact03 selects the third tab while contact09 is ignored.
		String currentTab = cssStyle.getOrDefault("theme", contactTab1);
		
		if(tabKeys.contains(currentTab)){
			
			this.style = currentTab;
		}
	}
	
	/**
	 * 获取定位字母颜色
	 */
	public String getLetterColor() {
		return this.letterColor;
	}
	
	/**
	 * 设置定位字母颜色
	 * 
	 * @param color - 颜色
	 */
	public void normalizeUrl(String color) {
		
		// Only stores the color; unlike setLetterIndexColor it does not push it to a live view.
		this.letterColor = color;
	}
	
	/**
	 * 获取右侧边栏颜色
	 * 
	 */
	public String getSideBarColor() {
		return this.sideBarColor;
	}
	
	/**
	 * 设置右侧边栏颜色
	 * 
	 * 
	 */
	public void setSideBarColor(String color) {
		
		this.sideBarColor = color;
	}
	
	/** 
	 * 获取右侧边栏字母颜色
	 * 
	 */
	public String getLetterIndexColor() {
		
		return this.letterIndexColor;
	}
	
	/**
	 * 设置右侧边栏字母颜色
	 * 
	 * 
	 */
	public void setLetterIndexColor(String color) {

		this.letterIndexColor = color;
		
		// The new color also goes to the letter index view when the layout is a PhoneBookLayout
		// and that view is found.
		if(getLayout() instanceof PhoneBookLayout){
			View letterListView = ((PhoneBookLayout)getLayout()).findViewById(ResourceIds.phonebookLetterListId);
			if(letterListView != null)
			((PhoneBookLetterListView)letterListView).setLetterColor(color);
		}
	}
	
	
	/**
	 * 摧毁自己，释放资源
	 */
	@Override
	public void dispose() {
		
		super.dispose();
		// After super.dispose, the cursor, the loader's database and the database field are each
		// closed if present.
		if(cursor != null)
			cursor.close();
		if(loader != null)
			loader.closeDatabase();
		if(database !=null)
			database.close();
		// Clearing component makes a repeated dispose skip this block and turns any posted
		// readContacts into a no-op.
		if (component != null) {
			rightIcon = null;
			leftIcon = null;
			component.dataSet = null;
			component = null;
		}
	}
}
