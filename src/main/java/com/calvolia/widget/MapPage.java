/*
 * Builds a map window from an msc or html document. The head supplies scripts, styles and the
 * title, and the body's first map element fills mapParams. That element's position children become
 * MapPoint overlays, kept by tag in overlays and by uid in locations. Span and div blocks go into
 * rootLayer's item list, rootLayer also being the content widget, while context menus become
 * hidden panels on the page itself. Point clicks arrive through handleAction, other events are
 * forwarded to the MapViewLayout by dispatch, and dispose tears down the layout, the map holder
 * and the shared cache.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.adapter.ui.androidLayout.AbsoluteLayoutProvider;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.MapViewLayout;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Converter;
import com.calvolia.callback.Disposable;
import com.calvolia.callback.Dispatcher;
import com.calvolia.callback.ReceiveListener;
import com.calvolia.request.Action;
import com.calvolia.request.CommandFactory;
import com.calvolia.request.HttpRequest;
import com.calvolia.device.Config;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.settings.AppSettings;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MapPage extends BaseWindow
  implements Disposable, Dispatcher
{
  private boolean ready;
  /**
   * Static, so every map page shares one cache, and dispose on any page clears it for all of them.
   */
  public static HashMap<String, DataWrapper> pageCache = new HashMap();
  public HashMap<String, String> mapParams;
  public MapPage parentPage;
  private HashMap<String, MapPoint> overlays;
  public String pageTitle;
  public String mapMode;
  XmlDocument rootLayer;
  public Hashtable<String, PoiItem> locations;
  private boolean showLocation;
  // true until the first map element of the body has been parsed
  private boolean mapParsed;
  // the body's onunload script, and whether it (or the page's window) has once allowed caching
  String unloadScript;
  boolean cacheChecked;
  // what the head's scripts and styles gave
  String headNode;
  String headData;
  public boolean scriptEnabled = true;

  public MapPage(String paramString)
  {
    super(paramString, (byte)16);
    this.ready = false;
    this.pageTitle = null;
    this.parentPage = null;
    this.mapParams = new HashMap();
    this.showLocation = false;
    this.overlays = new HashMap();
    this.rootLayer = null;
    this.locations = new Hashtable();
    // Set only here, so an instance parses at most one map element even if parseNode runs again.
    this.mapParsed = true;
  }

  public boolean getShowLocation()
  {
    return this.showLocation;
  }

  public void setShowLocation(boolean paramBoolean)
  {
    this.showLocation = paramBoolean;
  }

  public boolean isReady()
  {
    return this.ready;
  }

  public void setReady(boolean paramBoolean)
  {
    this.ready = paramBoolean;
  }

  public HashMap<String, MapPoint> getOverlays()
  {
    return this.overlays;
  }

  public XmlDocument getRootLayer()
  {
    return this.rootLayer;
  }

  public Vector<StyledElement> getItems()
  {
    // Creates rootLayer at full screen size when none exists yet and makes it the content widget,
    // so callers always get a non-null list to add to.
    if (this.rootLayer != null)
    {
      if (this.rootLayer.listeners == null)
        this.rootLayer.listeners = new Vector();
      return this.rootLayer.listeners;
    }
    this.contentWidget = (this.rootLayer = new XmlDocument(Config.screenWidth, Config.fullScreenHeight, 0));
    this.rootLayer.listeners = new Vector();
    return this.rootLayer.listeners;
  }

  @Override
  public void layoutAll()
  {
    super.layoutAll();
    refreshView();
  }

  private int getPageWidth()
  {
    return getFrameWidth();
  }

  private int getPageHeight()
  {
    return getFrameHeight();
  }

  public void refreshView()
  {
    LayoutManager.getInstance().setEditorText(this);
  }

  @Override
  public boolean isTransparent()
  {
    // A page with an onunload script always reports itself transparent, whatever the base class
    // says.
    return this.unloadScript != null ? true : super.isTransparent();
  }

  @Override
  public boolean isCacheable()
  {
    boolean bool;
    // Once a check has passed, cacheChecked turns every later call into true, so the script or
    // call runs again only after a veto. If the script throws, the initial true stands but the
    // flag stays unset, so the script runs again next time.
    if ((this.unloadScript != null) && (!this.cacheChecked))
    {
      bool = true;
      try
      {
        // the onunload script vetoes by returning "false"
        bool = !String.valueOf(ScriptBridge.executeJs(this.unloadScript, this.nativeView)).equals("false");
        if (bool)
          this.cacheChecked = true;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    else if (!this.cacheChecked)
    {
      // Without an onunload script the window itself is asked through dispatchCall with code 13;
      // only the reply "false" blocks caching.
      bool = !String.valueOf(ScriptBridge.dispatchCall(this.nativeView, this.nativeView, 13, null)).equals("false");
      if (bool)
        this.cacheChecked = true;
    }
    else
    {
      bool = true;
    }
    return bool;
  }

  @Override
  public void createNativeView(Object paramObject1, Object paramObject2)
  {
    // The map page's window is the map window (MapObject, op 101): the map calls of its script and
    // the map's click (event 17) go to it; op 105 makes a plain window.
    this.nativeView = UiManager.getInstance().handler.handle(101, this, new Object[] { paramObject1, paramObject2 });
  }

  @Override
  public void parseNode(Object paramObject, Converter paramConverter)
  {
    super.parseNode(paramObject, paramConverter);
    // A fresh layer replaces any earlier one on each parse, so items added to the old layer are
    // dropped with it.
    this.rootLayer = new XmlDocument(Config.screenWidth, Config.fullScreenHeight, 0);
    this.contentWidget = this.rootLayer;
    // A root that matches neither msc nor html is not walked, leaving an empty layer with only the
    // root id applied.
    if ((StringUtil.matches(XmlHelper.getName(paramObject), "msc")) || (StringUtil.matches(XmlHelper.getName(paramObject), "html")))
    {
      int i = XmlHelper.getChildCount(paramObject);
      for (int j = 0; j < i; j++)
      {
        Object localObject = XmlHelper.getChildAt(paramObject, j);
        if (!XmlHelper.isElement(localObject))
          continue;
        String str = XmlHelper.getName(localObject).toLowerCase();
        org.a.b.b_2 titleNode;
        if ("head".equals(str))
        {
          // Each head element overwrites headNode and headData; the title is replaced only when a
          // title child exists.
          this.headNode = this.pageInfo.loadScripts(localObject, (ReceiveListener) null);
          this.headData = this.pageInfo.loadStyles(localObject, null);
          titleNode = XmlHelper.getChild(localObject, "title");
          if (titleNode != null)
            this.pageTitle = XmlHelper.getText(titleNode);
        }
        else if ("body".equals(str))
        {
          parseBody(localObject);
        }
      }
      loadOrientation(paramObject);
    }
    // Overwrites the body id stored by parseBody. For example, root id "m1" and body id "b1" leave
    // this.id as "m1", while rootLayer.id and mapParams keep "b1".
    this.id = XmlHelper.getAttr(paramObject, "id");
    ScriptBridge.updateString(this.nativeView, this.id);
    // The layer is attached first; then the widgets of the layer, and then those of the page, that
    // are not on layer 4 are attached to their own containers.
    addChild(this.rootLayer, false);
    layoutPicturePane(this.rootLayer);
    layoutPicturePane(this);
  }

  // attaches the container's widgets that are not on layer 4
  private void layoutPicturePane(Container2 paramContainer2)
  {
    if ((paramContainer2.listeners != null) && (paramContainer2.listeners.size() > 0))
    {
      // The size is read once, so the loop covers only the entries present when it starts.
      int i = paramContainer2.listeners.size();
      for (int j = 0; j < i; j++)
      {
        if ((paramContainer2.listeners.get(j) instanceof BaseWidget))
        {
          BaseWidget localBaseWidget = (BaseWidget)paramContainer2.listeners.get(j);
          if (localBaseWidget.layer != 4)
            paramContainer2.addChild(localBaseWidget, false);
        }
      }
    }
  }

  private void parseBody(Object paramObject)
  {
    this.loadingScript = XmlHelper.getAttr(paramObject, "onload");
    this.unloadScript = XmlHelper.getAttr(paramObject, "onunload");
    if (XmlHelper.getName(paramObject).toLowerCase().equals("body"))
    {
      this.id = XmlHelper.getAttr(paramObject, "id");
      this.rootLayer.id = this.id;
      int i = XmlHelper.getChildCount(paramObject);
      for (int j = 0; j < i; j++)
      {
        Object localObject = XmlHelper.getChildAt(paramObject, j);
        if (!XmlHelper.isElement(localObject))
          continue;
        String str = XmlHelper.getName(localObject).toLowerCase();
        // A second map element falls through the span/div test and is ignored like any other
        // unknown tag.
        if (("map".equals(str)) && (this.mapParsed))
        {
          parseMap(localObject);
          this.mapParsed = false;
        }
        else if ((!"span".equals(str)) && (!"div".equals(str)))
        {
          if ("contextmenu".equals(str))
            addContextMenu(localObject);
        }
        else
        {
          addTextBlock(localObject);
        }
      }
    }
  }

  private void addContextMenu(Object paramObject)
  {
    // Hidden and collapsed, the panel becomes a direct child of the page rather than an entry in
    // rootLayer's item list.
    ScalablePanel localScalablePanel = ComponentBuilder.createPanel(paramObject, getPageWidth(), getPageHeight(), (byte)5, null, this, this);
    localScalablePanel.parent2 = this;
    localScalablePanel.parent = this;
    localScalablePanel.collapsed = true;
    localScalablePanel.lineLayout.parent = this;
    localScalablePanel.hidden = true;
    addChild(localScalablePanel);
  }

  private void addTextBlock(Object paramObject)
  {
    Paragraph localParagraph = ComponentBuilder.createBlock(paramObject, getPageWidth(), getPageHeight(), (byte)5, null, this, this);
    // The block is laid out at its own current height and then stored hidden in rootLayer's item
    // list through getItems.
    localParagraph.layout(localParagraph.height);
    localParagraph.parent2 = this;
    localParagraph.parent = this;
    localParagraph.lineLayout.parent = this;
    localParagraph.hidden = true;
    getItems().addElement(localParagraph);
  }

  // reads position and gps children, then the map attributes into mapParams
  private void parseMap(Object paramObject)
  {
    XmlHelper.getName(paramObject).toLowerCase();
    int i = XmlHelper.getChildCount(paramObject);
    // Every position child becomes a point, but only the first gps child is read.
    boolean gpsParsed = false;
    for (int j = 0; j < i; j++)
    {
      Object localObject = XmlHelper.getChildAt(paramObject, j);
      if (!XmlHelper.isElement(localObject))
        continue;
      String str2 = XmlHelper.getName(localObject).toLowerCase();
      if (str2.equals("position"))
      {
        addLocation(localObject);
      }
      else if ((str2.equals("gps")) && (!gpsParsed))
      {
        parseGpsSettings(localObject);
        gpsParsed = true;
      }
    }
    String str1 = XmlHelper.getAttr(paramObject, "longitude");
    String str3 = XmlHelper.getAttr(paramObject, "latitude");
    // Missing attributes fall back to scale 12, mode street and showlocation false.
    String str4 = XmlHelper.getAttrOr(paramObject, "scale", "12");
    this.mapMode = XmlHelper.getAttrOr(paramObject, "mode", "street");
    String str5 = XmlHelper.getAttrOr(paramObject, "showlocation", "false");
    // Any other showlocation value, such as "yes", leaves showLocation unchanged; mapParams still
    // records it below as "true" or "false".
    if ((str5 != null) && ((str5.equals("true")) || (str5.equals("false"))))
      this.showLocation = Boolean.valueOf(str5).booleanValue();
    // At this point this.id holds the body id, not the root id that parseNode assigns afterwards.
    PlatformUtil2.putValue(this.mapParams, "id", this.id);
    PlatformUtil2.putValue(this.mapParams, "scale", str4);
    PlatformUtil2.putValue(this.mapParams, "mode", this.mapMode);
    PlatformUtil2.putValue(this.mapParams, "longitude", str1);
    PlatformUtil2.putValue(this.mapParams, "latitude", str3);
    this.mapParams.put("showlocation", String.valueOf(this.showLocation));
  }

  private void parseGpsSettings(Object paramObject)
  {
    // Defaults are open true, query false and reset false; given values are stored as they are,
    // without checking.
    String str1 = XmlHelper.getAttrOr(paramObject, "open", "true");
    String str2 = XmlHelper.getAttrOr(paramObject, "query", "false");
    String str3 = XmlHelper.getAttrOr(paramObject, "reset", "false");
    this.mapParams.put("open", str1);
    this.mapParams.put("query", str2);
    this.mapParams.put("reset", str3);
  }

  protected void addOverlay(StyledElement paramStyledElement)
  {
    if ((paramStyledElement == null) || (!(paramStyledElement instanceof MapPoint)))
      return;
    // Points are keyed by tag, so a later point with the same tag replaces the earlier one.
    this.overlays.put(((MapPoint)paramStyledElement).getPointTag(), (MapPoint)paramStyledElement);
  }

  protected void addLocation(Object paramObject)
  {
    if (paramObject == null)
      return;
    MapPoint localMapPoint = new MapPoint();
    localMapPoint.readAttributes(paramObject);
    PoiItem localPoiItem = localMapPoint.getOverlay();
    // locations is keyed by uid, independently of the tag key used in overlays.
    this.locations.put(localPoiItem.uid, localPoiItem);
    addOverlay(localMapPoint);
    // When rootLayer or its item list is missing, the point is still kept in locations and
    // overlays but is not loaded into the layer.
    if ((this.rootLayer == null) || (this.rootLayer.listeners == null))
      return;
    this.rootLayer.loadXml(localMapPoint);
  }

  public void updateView()
  {
    LayoutManager.getInstance().setEditorText(this);
  }

  @Override
  public void dispose()
  {
    // rootLayer is dropped before the base dispose runs.
    this.rootLayer = null;
    super.dispose();
    if (this.overlays != null)
    {
      this.overlays.clear();
      this.overlays = null;
    }
    if (getLayout() != null)
    {
      MapViewLayout localMapViewLayout = (MapViewLayout)getLayout();
      // The layout is cast to MapViewLayout; if its first child is the map holder, that holder is
      // disposed before the layout is detached from the page.
      if ((localMapViewLayout.getChildAt(0) instanceof BaiduMapHolder))
      {
        BaiduMapHolder localBaiduMapHolder = (BaiduMapHolder)localMapViewLayout.getChildAt(0);
        if (localBaiduMapHolder != null)
          localBaiduMapHolder.dispose();
      }
      localMapViewLayout.setTarget((BaseWidget)null);
      setLayout((AbsoluteLayoutProvider)null);
    }
    if (pageCache != null)
      pageCache.clear();
    PlatformUtil2.unregisterCallback("mapactivity");
    StringUtil.clear();
  }

  @Override
  public void runScript(String paramString)
  {
    // Scripts are posted to the native view only while scriptEnabled is true; otherwise they are
    // silently dropped.
    if (scriptEnabled)
      ScriptBridge.postJs(paramString, this.nativeView);
  }

  public void handleAction(String paramString1, String paramString2)
  {
    // paramString1 is the point tag and paramString2 the event name; an unknown tag ends the call.
    StyledElement item = overlays.get(paramString1);

    if (item != null && !(item instanceof MapPoint)) return;

    MapPoint localMapPoint = (MapPoint)item;
    if (localMapPoint == null)
      return;
    String str = localMapPoint.getHref();
    if ((paramString2.equals("onClick")) && (!StringUtil.isEmpty((Object)str)))
    {
      Action localAction = null;
      // An http href goes through an HttpRequest built for the proxy, and any other href is turned
      // into an action by CommandFactory directly. In both cases the point's target is set before
      // UiManager opens the action.
      if (StringUtil.isHttpUrl(str))
      {
        localAction = CommandFactory.create(AppSettings.proxyName);
        ((HttpRequest)localAction).setUrl(str);
      }
      else
      {
        localAction = CommandFactory.create(str, AppSettings.proxyName);
      }
      localAction.setTarget(localMapPoint.getTarget());
      UiManager.getInstance().openHref(localAction);
      return;
    }
    // A long click re-enters with the point's textC as the tag and its onLongClickScript as the
    // event name. For example, onLongClickScript "onClick" with textC naming another point that
    // has an href opens that point's link. When both are empty, nothing happens.
    if ((!paramString2.equals("onLongClick")) || ((StringUtil.isEmpty(localMapPoint.onLongClickScript)) && (StringUtil.isEmpty((Object)localMapPoint.textC))))
      return;
    handleAction(localMapPoint.textC, localMapPoint.onLongClickScript);
  }

  @Override
  public Object dispatch(Converter paramConverter, String paramString, int paramInt, Object paramObject)
  {
    // Without a layout, every event yields null.
    return getLayout() == null ? null : ((MapViewLayout)getLayout()).handleEvent(paramConverter, paramString, paramInt, paramObject);
  }
}
