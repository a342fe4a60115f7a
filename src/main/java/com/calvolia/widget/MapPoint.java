/*
 * Models one map marker for script-driven pages. It keeps the marker's coordinates, icon, label,
 * color and texts as strings, and mirrors each change into a PoiItem built by MapPointAdapter.
 * setCoordinates creates that item, so it must run before any setter or coordinate getter touches
 * it, either through the two-argument constructor or through readAttributes. Scripts read and
 * change the marker through dispatch, keyed by property name, and initAttributes applies markup
 * attributes in one pass.
 */
package com.calvolia.widget;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.map.BaiduMapHolder;
import com.calvolia.adapter.map.MapPointAdapter;
import com.calvolia.adapter.map.PoiItem;
import com.calvolia.bridge.ScriptBridge;
import com.calvolia.callback.Dispatcher;
import com.calvolia.callback.Converter;
import com.calvolia.engine.StringUtil;
import com.calvolia.engine.XmlHelper;
import com.calvolia.mscapp.MscAppController;

public class MapPoint extends StyledElement implements Dispatcher
{
    private PoiItem poiItem;
    
    private String longitude; //经度
    
    private String latitude; //纬度
    
    private String img; //图标
    
    private String caption; //Label标签文字
    
    private String color; //Label颜色
    
    private String phone; //电话
    
    private String description; //气泡文字
    
    private String href; // 用于获取MapPoint所属的 URL
    
    private String target;  // MapPoint w3c的属性
    
    /**
     * Unique per instance: built from the current time plus StringUtil.nextId, and written as the
     * uid of every PoiItem that setCoordinates creates.
     */
    private String pointTag;
    
    /** The long-click handler: the markup's onLongClick script, or the function a script sets. */
    public String onLongClickScript;
    
    public Object onLongClick;
    
    /**
     * Sets defaults only; poiItem stays null here, so calls that write to it fail until
     * setCoordinates has run.
     */
    public MapPoint()
    {
        this.longitude = "0";
        this.latitude = "0";
        this.img = "";
        this.caption = "";
        this.color = "#000000";
        this.phone = "";
        this.description = "";
        this.href = "";
        this.target = "_self";
        
        this.pointTag = "point_" + System.currentTimeMillis() + StringUtil.nextId();
    }
    
    public MapPoint(String longitude, String latitude)
    {
        this();
        this.setCoordinates(longitude, latitude);
    }
    
    /**
     * Refreshes the cached field from the item's text, so callers see the item's current value.
     */
    public String getLongitude()
    {
        this.longitude = poiItem.getLongitudeText();
        return longitude;
    }
    
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
        poiItem.setLongitude(longitude);
    }
    
    public String getLatitude()
    {
        this.latitude = poiItem.getLatitudeText();
        return latitude;
    }
    
    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
        poiItem.setLatitude(latitude);
    }
    
    public void setImg(String img)
    {
        this.img = img;
        poiItem.setIcon(img);
    }
    
    public void setCaption(String caption)
    {
        this.caption = caption;
        poiItem.setTitle(caption);
    }
    
    /**
     * Accepts only values starting with # or 0x; anything else, including null or empty, stores
     * #000000 with category 0, so for example "red" is never parsed. A value with a valid prefix
     * is parsed with 0 as fallback, and a parse result of 0 is also stored as #000000; the parsed
     * number becomes the item's category.
     */
    public void setColorcaption(String color)
    {
        int category;
        if (!(!StringUtil.isEmpty((Object) color) && (color.startsWith("#") || color.startsWith("0x"))))
        {
            this.color = "#000000";
            category = 0;
        }
        else
        {
            category = StringUtil.parseColor(color, 0);
            if (category == 0)
            {
                this.color = "#000000";
            }
            else
            {
                this.color = color;
            }
        }
        poiItem.setCategory(category);
    }
    
    public void setPhone(String phone)
    {
        this.phone = phone;//电话
        poiItem.setIconUrl(phone);
    }
    
    public void setDescription(String description)
    {
        this.description = description;
        poiItem.setSnippet(description);
    }
    
    /**
     * @return href
     */
    public String getHref()
    {
        return href;
    }
    
    /**
     * @param href
     *            要设置的 href
     */
    public void setHref(String href)
    {
        // The link also becomes the click script, replacing any earlier onClickScript, and is
        // copied to the item's tel slot.
        this.href = href;
        this.onClickScript = href;
        poiItem.setTel(this.href);
    }
    
    /**
     * @return target
     */
    public String getTarget()
    {
        return target;
    }
    
    /**
     * @param target
     *            要设置的 target
     */
    public void setTarget(String target)
    {
        this.target = target;
    }
    
    public String getPointTag()
    {
        return this.pointTag;
    }
    
    public void setCoordinates(String longitude, String latitude)
    {
        // Each call discards the previous item and builds a new one from these coordinates plus
        // the current caption and description only, passing latitude before longitude to the
        // adapter.
        this.longitude = longitude;
        this.latitude = latitude;
        MapPointAdapter mapPointAdapter = new MapPointAdapter(latitude, longitude, caption, description);
        poiItem = mapPointAdapter.getLocation();
        poiItem.setUid(pointTag);
    }
    
    public PoiItem getOverlay()
    {
        return poiItem;
    }
    
    @Override
    public Object dispatch(Converter scope, String key, int argCount, Object argsObject)
    {
        if (key.equals("id"))
        {
            return this.id;
        }
        if (key.equals("setID"))
        {
            // The id is stored on the element and also copied into the item's phone slot.
            this.id = (String)argsObject;
            poiItem.setPhone(this.id);
            return null;
        }
        if (key.equals("longitude"))
        {
            return getLongitude();
        }
        if (key.equals("setLongitude"))
        {
            setLongitude((String)argsObject);
            return null;
        }
        if (key.equals("latitude"))
        {
            return getLatitude();
        }
        if (key.equals("setLatitude"))
        {
            setLatitude((String)argsObject);
            return null;
        }
        if (key.equals("img"))
        {
            return img;
        }
        if (key.equals("setImg"))
        {
            this.setImg((String)argsObject);
            return null;
        }
        if (key.equals("caption"))
        {
            return caption;
        }
        if (key.equals("setCaption"))
        {
            this.setCaption((String)argsObject);
            return null;
        }
        if (key.equals("colorcaption"))
        {
            return this.color;
        }
        if (key.equals("setColorcaption"))
        {
            this.setColorcaption((String)argsObject);
            return null;
        }
        if (key.equals("phone"))
        {
            return phone;
        }
        if (key.equals("setPhone"))
        {
            this.setPhone((String)argsObject);
            return null;
        }
        if (key.equals("onclick"))
        {
            return this.onClickScript;
        }
        if (key.equals("setOnclick"))
        {
            // Unlike setHref, this changes only the click script and the item's address slot,
            // leaving href as it was.
            this.onClickScript = (String)argsObject;
            poiItem.setAddress(this.onClickScript);
            return null;
        }
        if (key.equals("description"))
        {
            return description;
        }
        if (key.equals("setDescription"))
        {
            this.setDescription((String)argsObject);
            return null;
        }
        else if (key.equals("href"))
        {
            return this.href;
        }
        else if (key.equals("setHref"))
        {
            this.setHref((String)argsObject);
            return null;
        }
        else if (key.equals("target"))
        {
            return this.target;
        }
        else if (key.equals("setTarget"))
        {
            this.setTarget((String)argsObject);
            return null;
        }
        else if (key.equals("onLongClick"))
        {
            return this.onLongClick;
        }
        else if (key.equals("setOnLongClick"))
        {
            // Stores whatever object the script passes, with no cast.
            this.onLongClick = argsObject;
            return null;
        }
        else if (key.equals("reviseToMapview"))
        {
            // Initializes BaiduMapHolder, then converts the cached latitude and longitude fields
            // rather than the item's text. Index 0 of the result is applied as latitude and index
            // 1 as longitude, and a null part becomes an empty string.
            BaiduMapHolder.init(MscAppController.getActivity(), PlatformUtil2.licenseKey);
            String fix[] = BaiduMapHolder.convert(this.latitude, this.longitude);
            setLatitude(fix[0] == null ? "" : fix[0]);
            setLongitude(fix[1] == null ? "" : fix[1]);
            // argsObject must be an array of at least two elements; they go to
            // ScriptBridge.dispatchCall only after the coordinates are updated.
            Object[] objs = (Object[])argsObject;
            ScriptBridge.dispatchCall(objs[0], objs[1], 24, null);
            return Boolean.TRUE;
        }
        
        return null;
    }
    
    public void readAttributes(Object attrs)
    {
        initAttributes(attrs);
    }
    
    protected void initAttributes(Object attrs)
    {
        // Each optional attribute falls back to the current field value, while id and name are
        // read without a fallback and the description comes from the element's text content.
        this.id = XmlHelper.getAttr(attrs, "id");
        String img = XmlHelper.getAttrOr(attrs, "img", this.img);
        String longitude = XmlHelper.getAttrOr(attrs, "longitude", this.longitude);
        String latitude = XmlHelper.getAttrOr(attrs, "latitude", this.latitude);
        String phone = XmlHelper.getAttrOr(attrs, "phone", this.phone);
        String caption = XmlHelper.getAttrOr(attrs, "label", this.caption);
        String description = XmlHelper.getText(attrs);
        this.onLongClickScript = XmlHelper.getAttrOr(attrs, "onLongClick", this.onLongClickScript);
        String href = XmlHelper.getAttrOr(attrs, "href", this.href);
        String target = XmlHelper.getAttrOr(attrs, "target", this.target);
        String name = XmlHelper.getAttr(attrs, "name");
        String colorcaption = XmlHelper.getAttrOr(attrs, "color", this.color);
        
        // Must come first because it creates the item that the following setters write into; it
        // uses the old caption and description, which the next setters then override.
        setCoordinates(longitude, latitude);
        this.setImg(img);
        this.setPhone(phone);
        this.setCaption(caption);
        this.setDescription(description);
        // Also overwrites onClickScript with the href value, which is an empty string when the
        // attribute is absent and href was still empty.
        this.setHref(href);
        this.setTarget(target);
        this.setName(name);
        // Color is applied last, once the item exists; a color value without a # or 0x prefix ends
        // as #000000.
        this.setColorcaption(colorcaption);
    }
}
