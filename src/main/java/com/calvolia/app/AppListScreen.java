/*
 * Builds and serves the screen that lists installed apps. buildPage writes an XML form whose
 * listbox gets one listitem per entry in host.apps, turns that form into a Page through
 * FrameManager, and attaches a popup menu and a run soft key. The instance listens to its own
 * page: componentClick and onComponentEvent start the chosen app by passing the item's href to
 * host.processor, and they tell menu entries apart by their text. removeItem and onAppChanged only
 * set dirty, and convert rebuilds the page the next time it is called with a list page. page,
 * listBox and dirty are the state these calls share.
 */
package com.calvolia.app;

import com.calvolia.adapter.Logger2;
import com.calvolia.callback.Converter;
import com.calvolia.device.Config;
import com.calvolia.device.LanguageManager;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.widget.BaseWidget;
import com.calvolia.widget.BaseWidget2;
import com.calvolia.widget.BaseWindow;
import com.calvolia.widget.ClickListener;
import com.calvolia.widget.ColorTheme;
import com.calvolia.widget.ComponentListener;
import com.calvolia.widget.CheckGroup;
import com.calvolia.widget.EmptyView;
import com.calvolia.widget.FrameManager;
import com.calvolia.widget.ListContainer;
import com.calvolia.widget.ListItem2;
import com.calvolia.widget.MenuItem2;
import com.calvolia.widget.MessageBox;
import com.calvolia.widget.Page;
import com.calvolia.widget.PopupManager;
import com.calvolia.widget.StyledElement;
import com.calvolia.widget.UiManager;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.settings.AppSettings;

//$off
class AppListScreen implements Converter,ClickListener,ComponentListener
{
		/**
		 * The list page most recently built; each buildPage replaces it with a new Page object.
		 */
		public Page page=null;
		/**
		 * The first CheckGroup found on the page, set by buildPage; removeItem and the select key
		 * use it, so they need buildPage to have run first.
		 */
		CheckGroup listBox=null;
		/** The click codes of selecting the focused item and of the menu key (it comes as the soft key MIN_TOUCH_Y) */
		static final int EVENT_SELECT=100, EVENT_MENU=BaseWidget.MIN_TOUCH_Y;
		public boolean enableBack=true,enableMenu=true,enableCommand=true;
		/**
		 * Set when the shown list no longer matches the apps; convert rebuilds the page and clears
		 * this flag.
		 */
		boolean dirty=false;
		/**
		 * Supplies the app list, the command processor and the current app whose page stack
		 * receives rebuilt pages.
		 */
		private AppManager host=null;

		public AppListScreen(AppManager host)
		{
			this.host=host;
		}
		
		/**
		 * With reload true, the installed apps are read again before the page is built, so the
		 * list reflects them.
		 */
		Page show(boolean reload)
		{
			if(reload)
				host.loadInstalledApps();
			buildPage();
			page.pageType = 2;
			return page;
		}
		
		void buildPage()
		{
			// The form is an element tree: the msc root holds head with the title, body with the
			// listbox, and an empty foot.
			Object msc=XmlHelper.createElement(null, "msc");
			XmlHelper.setAttr(msc, "id", "_applist_");
			XmlHelper.setAttr(msc, "type", "form");
			
			Object head=XmlHelper.createElement(msc, "head");
			XmlHelper.setChildAt(msc, head, 2);
			
			Object title=XmlHelper.createElement(head, "title");
			XmlHelper.setChildAt(title, LanguageManager.appTitle, 4);
			XmlHelper.setChildAt(head, title, 2);

			// body
			Object body = XmlHelper.createElement(msc, "body");
			XmlHelper.setChildAt(msc, body, 2);

			Object list = XmlHelper.createElement(body, "listbox");
			XmlHelper.setAttr(list, "mode", "applist");
			XmlHelper.setAttr(list, "dock", "fill");
			// fillList empties the listbox and then adds one listitem per app, so the list always
			// mirrors host.apps at build time.
			fillList(list);
			XmlHelper.setChildAt(body, list, 2);
			
			Object foot = XmlHelper.createElement(msc, "foot");
			XmlHelper.setChildAt(msc, foot, 2);
		
			if(page!=null)  page=null;
			// Logs the whole form as serialized XML before it becomes a page.
			Logger2.logMscInfo("applist:"+new String(XmlHelper.toBytes(msc)));	
			page = (Page) FrameManager.createFrame(msc, "mod:applist.xml", (byte)2, null);
			page.pageType = 2;
			// Registering as the converter is what lets convert rebuild or return this page later.
			page.addListener((Converter) this);
			listBox = findListBox(page);
			if(listBox!=null)
			{
				listBox.setComponentListener((ComponentListener) this);
			}
			page.layoutAll();
			// mainList is the popup menu that the menu key opens; it holds the five entries added
			// below.
			page.mainList = new EmptyView(Config.screenWidth>>1, null);
			
			MenuItem2 menu=null;
			
			// componentClick tells these entries apart only by their text, so each entry needs
			// distinct text.
			menu=new MenuItem2();
			menu.setText(LanguageManager.appInfoMenu);
			menu.setListener(this);
			page.mainList.addItem(menu, true);
	
			menu=new MenuItem2();
			menu.setText(LanguageManager.appManagerMenu);
			menu.setListener(this);
			page.mainList.addItem(menu, true);
			
			menu=new MenuItem2();
			menu.setListener(this);
			menu.setText(LanguageManager.sortMenu);
			page.mainList.addItem(menu, true);
			
			
			menu=new MenuItem2();
			menu.setText(LanguageManager.builderVersionMenu);
			menu.setListener(this);
			page.mainList.addItem(menu, true);
			
			menu=new MenuItem2();
			menu.setText(LanguageManager.exitMenu);
			menu.setListener(this);
			page.mainList.addItem(menu, true);
			
			page.layoutData.readByte(LanguageManager.menu);
			
			page.layoutData.pageView.readByte(LanguageManager.appTitle);
			page.layoutData.readByte(LanguageManager.runMenu);
			
			// The run entry is shown as the page's next-page soft key; selecting it reaches
			// componentClick.
			MenuItem2 runMenu=new MenuItem2();
			runMenu.setText(LanguageManager.runMenu);
			page.layoutData.showNextPage(runMenu);
			
			page.setListener(this);
			page.setNavBarListener(this); // the soft keys and the menu key reach componentClick
			page.layoutData.pageView.setEnabled3(true);			
		}
		
		void removeItem(String id)
		{
			  // Removes only the first ListItem2 whose href equals id, and stops at once because
			  // the list changed during the loop.
			  for(StyledElement element:listBox.listeners)
			  {
				  if(element instanceof ListItem2&&StringUtil.isSame(id, ((ListItem2)element).getHref()))
				  {
					  listBox.listeners.remove(element);
					  break;
				  }
			  }
			  // Marked dirty even when no item matched, so the next convert rebuilds the page from
			  // host.apps.
			  dirty=true;
		}
		
		void onAppChanged(AppInstance app)
		{
			// Only marks the list stale; the rebuild waits until convert is next called with a
			// list page.
			dirty=true;
		}
		
		// format: item icon="" href="" [<caption>xxx</caption>] [<digest>[xxx]</digest>]
		private Object buildItem(AppInstance app)
		{
			// The href holds the appId, which is the id that the click handlers pass to processCmd
			// and that removeItem matches.
			Object item = XmlHelper.createElement(null, "listitem");
			// The icon path is the app path followed by the icon name, and the icon attribute is
			// left off when appIcon is empty.
			if(!StringUtil.isEmpty(app.appIcon)) XmlHelper.setAttr(item, "icon", app.getAppPath()+app.appIcon);
			XmlHelper.setAttr(item, "checked", "false");
			XmlHelper.setAttr(item, "href", app.appId);
			
			Object text = XmlHelper.createElement(item, "caption");
			XmlHelper.setChildAt(text, app.appName, 4);
			
			XmlHelper.setChildAt(item, text, 2);

			// 添加打标信息
			Object sndcaption = null;
			{
				// sndcaption and digest get the same content: a font element in normal size and
				// the text input color, holding the version in strong, then an ideographic space
				// and the formatted update time.
				sndcaption = XmlHelper.createElement(item, "sndcaption");
			}

			Object digest = XmlHelper.createElement(item, "digest");
			{
				Object descdigest = XmlHelper.createElement(sndcaption, "font");
				XmlHelper.setChildAt(sndcaption, descdigest, 2);

				Object desc2digest = XmlHelper.createElement(digest, "font");
				XmlHelper.setChildAt(digest, desc2digest, 2);

				XmlHelper.setAttr(descdigest, "size", "normal");
				XmlHelper.setAttr(descdigest, "color", String.valueOf(ColorTheme.textInputFontColor));

				XmlHelper.setAttr(desc2digest, "size", "normal");
				XmlHelper.setAttr(desc2digest, "color", String.valueOf(ColorTheme.textInputFontColor));
				
				Object versionTag = XmlHelper.createElement(descdigest, "strong");
				XmlHelper.setChildAt(versionTag, app.appVersion, 4);
				XmlHelper.setChildAt(descdigest, versionTag, 2);
				
				 Object versionTag2 = XmlHelper.createElement(desc2digest, "strong");
				 XmlHelper.setChildAt(versionTag2, app.appVersion, 4);
				 XmlHelper.setChildAt(desc2digest, versionTag2, 2);

				// An app with no update time shows the current time, and that time is saved in the
				// app, so later rebuilds show the same time.
				if (app.lastUpdateTime == 0)
				{
					XmlHelper.setChildAt(descdigest, "\u3000"+StringUtil.formatMillis(System.currentTimeMillis(), (byte)0), 4);
					XmlHelper.setChildAt(desc2digest, "\u3000"+StringUtil.formatMillis(System.currentTimeMillis(), (byte)0), 4);

					app.lastUpdateTime = System.currentTimeMillis();
				} else
				{
					XmlHelper.setChildAt(descdigest, "\u3000"+StringUtil.formatMillis(app.lastUpdateTime, (byte)0), 4);
					XmlHelper.setChildAt(desc2digest, "\u3000"+StringUtil.formatMillis(app.lastUpdateTime, (byte)0), 4);
				}
			}
			XmlHelper.setChildAt(item, sndcaption, 2);
			XmlHelper.setChildAt(item, digest, 2);
			return item;
		}
		
		private void fillList(Object list)
		{
			// 清空已有元素
			int count=XmlHelper.getChildCount(list);
			// Always removes child 0, since each removal moves the remaining children down one
			// place.
			for(int i=0;i<count;i++)
				XmlHelper.removeChildAt(list, 0);
			for(AppInstance app:host.apps) XmlHelper.setChildAt(list, buildItem(app), 2);
		}
				
		private CheckGroup findListBox(Page page)
		{
			if(page.content!=null)
			{
				// Walks the focusNext chain starting at the content's first child and returns the
				// first CheckGroup; it returns null when the page has no content or no CheckGroup.
				BaseWidget c=page.content.firstChild;		
				while(c!=null)
				{
					if(c instanceof CheckGroup)  return (CheckGroup)c;
					c=c.focusNext;
				}
			}
			return null;
		}

		
		@Override
		public void componentClick(BaseWidget component, int wx, int wy,
				int cb)
		{
			// On this page, select runs the app of the deepest focused item; on any other frame,
			// it refreshes the frame and closes the popup.
			if(cb==EVENT_SELECT)
			{
				if(FrameManager.getCurrentFrame().equals(page))
				{
					ListItem2 item=(ListItem2)listBox.getDeepestFocused();
					if(item!=null)
					{
						String id=item.getHref();
						host.processor.processCmd(null, (byte)30, id);
					}
				}
				else
				{
					UiManager.refreshFrame(false, false);
					PopupManager.hideCurrentPopup();
				}
			}
			else if(cb==EVENT_MENU)
			{
				// Opens the current frame's menu and makes this object its listener, so a chosen
				// entry comes back here as a MenuItem2.
				PopupManager.showPopup(FrameManager.getCurrentFrame().mainList);
				FrameManager.getCurrentFrame().mainList.setListener((ComponentListener) this);
			}
			
			else if(component instanceof MenuItem2)
			{
				String text=((MenuItem2)component).getText2();
			
				if(text.equals(LanguageManager.exitMenu))
				{
					{
						// Download settings are saved before the popup is closed and the program
						// quits.
						AppSettings.saveDownloadSettings();
						PopupManager.hideCurrentPopup();
						PlatformInfo.quit();
					}
				}
				else if(text.equals(LanguageManager.recommendMenu))
				{
					PopupManager.hideCurrentPopup();
				}
				else if(text.equals(LanguageManager.shareMenu))
				{
					PopupManager.hideCurrentPopup();
				}
				else if(text.equals(LanguageManager.builderVersionMenu))
				{
					UiManager.showMessage(UiManager.createMessageBox(), MessageBox.title, LanguageManager.quitMscText, null, 0,(byte)1,false,false,null);
					
				}
			}
		}

		// 选中列表项时运行对应的应用
		@Override
		public void onComponentEvent(ListContainer cm, BaseWidget2 component2,
				int x, int y, int windowMode)
		{
			BaseWindow currentPage=FrameManager.getCurrentFrame();
			// Runs the clicked item's app only while the current frame is a list page of type 2.
			if(currentPage!=null&&currentPage.pageType==2)
			{
				String id=component2.getHref();
				host.processor.processCmd(null, (byte)30, id);
			}
		}

		@Override
		public Object convert(Object obj)
		{
			if(obj instanceof Page)
			{
				Page frame=(Page)obj;
				// Only type 2 pages are handled; every other case returns null.
				if(dirty)
				{
					if(frame.pageType==2)
					{
						// When dirty, the page is rebuilt, pushed onto the current app's page
						// stack, and returned in place of the old frame.
						buildPage();
						host.currentApp.getPageStack().push(page);
						dirty=false;
						return page;
					}
				}
				else
				{
					if(frame.pageType==2)
					{
						// When not dirty, the run menu text is read into the frame's layout data
						// again, and the page already held is returned.
						frame.layoutData.readByte(LanguageManager.runMenu);
						return page;
					}
				}
			}
			return null;
		}
}
//$on
