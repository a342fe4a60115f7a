package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.device.Config;
import com.calvolia.mscapp.MscAppController;
import com.calvolia.engine.StringUtil;

/**
 * Every getter maps a null or empty field to "", so callers never get null back; setters store the
 * value unchanged, null included.
 */
public class ResourceConfig {
	private String url;
	private String title;
	private String icon;
	private String description;
	private String summary;
	private String resourcePath;
	private String author;
	private String date;
	private String category;
	private String tag;
	private String extra;
	private String color;
	private String size;
	private String link;
	
	/**
	 * @return the url
	 */
	public String getUrl() {
		if(StringUtil.isEmpty(url))
			return "";
		return url;
	}
	
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		if(StringUtil.isEmpty(title))
			return "";
		return title;
	}
	
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		if(StringUtil.isEmpty(icon))
			return "";
		return icon;
	}
	
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * @return the summary
	 */
	public String getSummary() {
		if(StringUtil.isEmpty(summary))
			return "";
		return summary;
	}
	
	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		if(StringUtil.isEmpty(description))
			return "";
		return description;
	}
	
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the author
	 */
	public String getAuthor() {
		if(StringUtil.isEmpty(author))
			return "";
		return author;
	}
	
	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
	/**
	 * @return the date
	 */
	public String getDate() {
		if(StringUtil.isEmpty(date))
			return "";
		return date;
	}
	
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * @return the category
	 */
	public String getCategory() {
		if(StringUtil.isEmpty(category))
			return "";
		return category;
	}
	
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * @return the tag
	 */
	public String getTag() {
		if(StringUtil.isEmpty(tag))
			return "";
		return tag;
	}
	
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * @return the extra
	 */
	public String getExtra() {
		if(StringUtil.isEmpty(extra))
			return "";
		return extra;
	}
	
	/**
	 * @param extra the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	/**
	 * @return the color
	 */
	public String getColor() {
		if(StringUtil.isEmpty(color))
			return "";
		return color;
	}
	
	/**
	 * @param color the color to set
	 */
	public void setColor(String color) {
		this.color = color;
	}
	/**
	 * @return the size
	 */
	public String getSize() {
		if(StringUtil.isEmpty(size))
			return "";
		return size;
	}
	
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}

	
	/**
	 * @return the resourcePath
	 */
	public String getResourcePath() {
		// Only three prefixes are accepted; any other stored path, relative or absolute, comes
		// back as "", so an unknown scheme reads the same as an unset path.
		if(StringUtil.isEmpty(resourcePath))
			return "";
		String path = resourcePath;
		if(path.startsWith("jsdata:")){
			path = path.replace("jsdata:", "");
			// The "jsdata:" scheme resolves under the boot app's own folder, e.g. "jsdata:a/b.png"
			// becomes rootPath + bootAppId + "/jsdata/a/b.png".
			path = Config.rootPath+MscAppController.bootAppId+"/jsdata/"+path;
		}
		else if(path.startsWith("/mnt/sdcard/")){
			// Strips the first "/mnt" so "/mnt/sdcard/x" becomes "/sdcard/x", matching the form
			// the next branch passes through untouched.
			path = path.replace("/mnt", "");
		}
		else if(path.startsWith("/sdcard/")){
			;
		}else{
			path = "";
		}
			
		return path;
	}

	/**
	 * @param resourcePath the resourcePath to set
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}


	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		if(StringUtil.isEmpty(link))
			return "";
		return  link;
	}

	
	// A phonebook row (PhoneBookComponent's columns 0-13) as the script item DHS_PhoneBookItem reads it.
	public String getUid() { return getUrl(); }
	public String getPhoto() { return getResourcePath(); }
	public String getCname() { return getTitle(); }
	public String getNamePY() { return getIcon(); }
	public String getLevel() { return getAuthor(); }
	public String getEmail() { return getDate(); }
	public String getMobile() { return getCategory(); }
	public String getOrganization() { return getTag(); }
	public String getDialTime() { return getColor(); }
	public String getDialTimes() { return getExtra(); }
	public String getDialMode() { return getSize(); }
	public String getGender() { return getSummary(); }
	public String getNameAtoZ() { return getDescription(); }
	public String getNameInitial() { return getLink(); }
}
