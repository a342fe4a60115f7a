/*
 * Keeps an application's cookies in memory in sessionVect. Cookies with an Expires attribute are
 * also persisted in record 1 of a table named appId plus "_cookie", each entry followed by '@'.
 * setCookie stores or replaces a cookie string by name. getCookie reloads the table, keeps the
 * unexpired entries, rewrites record 1 from sessionVect and joins the entries into one string.
 * cookieUrl is set only in getCookie, so setCookie persists to the table named by the latest
 * getCookie call. While mLockCLIENTID is set, setCookie ignores any string containing CLIENTID.
 */
package com.calvolia.net;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.Logger2;
import com.calvolia.adapter.database.RecordStore;
import com.calvolia.engine.StringUtil;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class CookieManager {
	/**
	 * Never null: the constructor and setAppId ignore null and keep "" or the previous value.
	 */
	String appId = "";
	String cookieUrl;
	private Vector sessionVect = null;
	private boolean mLockCLIENTID;
	
	public CookieManager(String appId0){
		if (appId0 != null){
			appId = appId0;
		}
		sessionVect = new Vector(2);
	}
	
	/**
	 * Drops the in-memory cookies and the CLIENTID lock; the persisted table is untouched, so the
	 * next getCookie reloads its unexpired entries.
	 */
	public void reInit(){
		sessionVect = new Vector(2);
		mLockCLIENTID = false;
	}
	
	public void setAppId(String appId){
		if (appId != null){
			this.appId = appId;
			return;
		}

	}
	static String[] split(String text, char split) {
		StringBuffer sb = new StringBuffer();
		Vector vector = new Vector();
		for (int i = 0; i < text.length(); i++) {
			char value = text.charAt(i);
			sb.append(value);
			if (value == split) {
				sb.deleteCharAt(sb.length() - 1);
				vector.addElement(sb.toString());
				sb = new StringBuffer();
			}
		}
		if (sb.length() > 0) {
			vector.addElement(sb.toString());
		}
		String[] tmp = new String[vector.size()];
		vector.copyInto(tmp);
		return tmp;
	}

	/**
	 * 对cookie进行解析，去除过期的
	 */

	public String getCookie() {
		try {
			cookieUrl = appId + "_cookie";
			Object cookieTb = RecordStore.openTable(cookieUrl, true);
			// Record 1 is read only when nextId returns 2; any other value skips straight to
			// building the result from sessionVect.
			if (RecordStore.nextId(cookieTb) == 2) {
				byte[] tmp = RecordStore.readBytes(cookieTb, 1);
				String cookies = "";
				cookies = new String(tmp);
				Logger2.log("cookie", "in db, length:" + cookies.length());
				int len = cookies.length();
				if (len > 0) {
					// Removes the '@' that ends the last stored entry before the text is split
					// into entries.
					cookies = cookies.substring(0, len - 1);
					String[] cookie = split(cookies, '@');
					for (int i = 0; i < cookie.length; i++) {
						// An entry with no attribute after its ';', such as "a=1;", splits into
						// one piece and is skipped.
						String[] cookieStructs = split(cookie[i], ';');
						// 如果cookie的结构不完整则跳过
						if (cookieStructs.length < 2) {
							continue;
						}
						for (int j = 0; j < cookieStructs.length; j++) {
							// 是时间日期链
							if (cookieStructs[j].trim().startsWith("Expires")) {
								// The time is the text after the first '='. Parts that do not
								// start with Expires are ignored, so an entry without Expires is
								// neither added nor removed.
								String time = cookieStructs[j]
										.substring(cookieStructs[j]
												.indexOf("=") + 1);
								if (invalidata(time)) {
									// cookie未过期,加入cookie Vector容器
									if (!sessionVect.contains(cookie[i])) {
										sessionVect.addElement(cookie[i]);
									} else {
										Logger2.logMscInfo("cookiemanager"
												+ " sessionVect size0:" + sessionVect.size());
									}
								} else {
									// cookie过期
									for (int z = 0, s = sessionVect.size(); z < s; z++) {
										// 从cookie的Vector容器中删除过期的cookie
										if (sessionVect.elementAt(z).equals(
												cookie[i])) {
											sessionVect.removeElementAt(z);
											break;
										}
									}
								}
							}
						}
					}
				} else {
					RecordStore.noop(cookieTb);
				}
				StringBuffer tmpCookies = new StringBuffer();
				// Record 1 is rewritten from all of sessionVect, including entries that came from
				// setCookie, with '@' after each; an empty vector leaves the record as it was.
				for (int i = 0, s = sessionVect.size(); i < s; i++) {
					String c = (String) sessionVect.elementAt(i);
					tmpCookies.append(c.concat("@"));
					sessionVect.setElementAt(c, i);
				}
				if (!"".equals(tmpCookies.toString())) {
					RecordStore.updateValue(cookieTb, 1, tmpCookies.toString());
				}
				RecordStore.noop(cookieTb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 去除重复cookie来维护cookie_v
		StringBuffer buf = null;
		try {
			buf = new StringBuffer();
			String tmp1 = "";
			if (sessionVect != null) {
				int size = sessionVect.size();
				// Walks from the newest entry back and compares each one only with the last entry
				// kept, by the text before '='. Only adjacent same-name entries therefore
				// collapse. For example, [a=1;, b=2] gives "b=2;a=1;", each entry copied whole.
				for (int m = size - 1; m >= 0; m--) {
					boolean b = false;
					
					String c = (String) sessionVect.elementAt(m);
					int a = c.indexOf("=");
					
					int b0 = tmp1.indexOf("=");
					
					if(a == b0 && a !=  -1 && tmp1.substring(0, a).equals(c.substring(0, a))){
						b = true;
					}
					if (!b) {
						buf.append(c);
						if (m != 0) {
							buf.append(';');
						}
						tmp1 = c;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		String cookie_v = null;
		if (buf.length() > 0) {
			cookie_v = buf.toString();
		}

		return cookie_v;
	}

	/**
	 * 根据cookie过期时间，来判断cookie是否已过期
	 * @param str 过期时间格式为： Fri, 03-Sep-2010 01:40:00 GMT
	 */
	boolean invalidata(String str) {
		// True when the expiry is at or after the current time; null or empty input counts as
		// expired.
		boolean isNotOut = false;
		if (str != null && !"".equals(str)) {
			// 当前系统日期格式
			Calendar serverTime = Calendar.getInstance();
			Calendar clientTime = Calendar.getInstance();
			
			String cookieTime = str;
			cookieTime = cookieTime.trim();
			// Both calendars get the same zone, so when their epoch values are compared only the
			// parsed fields differ.
			if(cookieTime.endsWith("GMT")){
				//格林威治偏移时间为0，因此这边格林申时间正常
				serverTime.setTimeZone(TimeZone.getTimeZone("GMT"));
				clientTime.setTimeZone(TimeZone.getTimeZone("GMT"));
			}else{
				
				serverTime.setTimeZone(TimeZone.getTimeZone("UTC"));
				clientTime.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			
			// Drops the text up to the first comma and the last three characters. Fields split on
			// space, comma, '-' or ':' then go, as each separator is reached, to day, month, year,
			// hour, minute and second. For example, "Fri, 03-Sep-2010 01:40:00 GMT" becomes
			// "03-Sep-2010 01:40:00" and sets 3, SEPTEMBER, 2010, 1 and 40. Fields that are not
			// assigned keep the values from Calendar.getInstance().
			String coo = cookieTime.substring(cookieTime.indexOf(",") + 1,
					cookieTime.length() - 3);
			coo = coo.trim();
			StringBuffer mou = new StringBuffer();
			int nn = 1;
			
			for (int i = 0, size = coo.length(); i < size; i++) {
				char mm = coo.charAt(i);
				if (mm != ' ' && mm != ',' && mm != '-' && mm != ':') {
					mou.append(mm);
				} else {
					// A day, year or time field that is not numeric throws NumberFormatException,
					// which getCookie's catch absorbs; an unknown month name leaves the month
					// unchanged.
					switch(nn){
						case 1:
							{
								serverTime.set(Calendar.DAY_OF_MONTH, Integer.parseInt(mou.toString()));
							}
							break;
						case 2:	
							{
								if(mou.length() > 0){
									String w = mou.toString().toLowerCase();  
			
									if(w.startsWith("jan")){
										serverTime.set(Calendar.MONTH, Calendar.JANUARY);					
									}else if(w.startsWith("feb")){
										serverTime.set(Calendar.MONTH, Calendar.FEBRUARY);
									}else if(w.startsWith("mar")){
										serverTime.set(Calendar.MONTH, Calendar.MARCH);
									}else if(w.startsWith("apr")){
										serverTime.set(Calendar.MONTH, Calendar.APRIL);
									}else if(w.startsWith("may")){
										serverTime.set(Calendar.MONTH, Calendar.MAY);
									}else if(w.startsWith("jun")){
										serverTime.set(Calendar.MONTH, Calendar.JUNE);
									}else if(w.startsWith("jul")){
										serverTime.set(Calendar.MONTH, Calendar.JULY);
									}else if(w.startsWith("aug")){
										serverTime.set(Calendar.MONTH, Calendar.AUGUST);
									}else if(w.startsWith("sep")){
										serverTime.set(Calendar.MONTH, Calendar.SEPTEMBER);
									}else if(w.startsWith("oct")){
										serverTime.set(Calendar.MONTH, Calendar.OCTOBER);
									}else if(w.startsWith("nov")){
										serverTime.set(Calendar.MONTH, Calendar.NOVEMBER);
									}else if(w.startsWith("dec")){
										serverTime.set(Calendar.MONTH, Calendar.DECEMBER);
									}
								}
							}
							break;
						case 3:
							{
								serverTime.set(Calendar.YEAR, Integer.parseInt(mou.toString()));
							}
							break;
						case 4: 
							{
								
								serverTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(
										mou.toString()));
							}
							break;
						case 5: 
							{
								
								serverTime.set(Calendar.MINUTE, Integer.parseInt(mou
										.toString()));
							}
							break;
						case 6:
							{
								serverTime.set(Calendar.SECOND, Integer.parseInt(mou
										.toString()));
							}
							break;

					}
	
					mou = new StringBuffer();
					nn++;
				}
			}
		
			long ss = serverTime.getTime().getTime();
				
			long ww = clientTime.getTime().getTime();
			if("Nexus One".equals(PlatformInfo.androidModel)){
				ww -= 8*3600*1000;//尼克斯的时间偏多8个小时
			}
		
			if (ss >= ww) {
				isNotOut = true;
				
				StringUtil.logTimeCheck();
			} else {
				StringUtil.logTimeCheck();
			}
			
		}
		return isNotOut;
	}

	public void setCookie(String cookie) {
		if (cookie == null) {
			return;
		}
		try {
			cookie = cookie.trim();
			if ("".equals(cookie)) {
				return;
			}
			if (StringUtil.indexOf(cookie, "CLIENTID") != -1) {
				Logger2.logMsc("setCookie CLIENTID mLockCLIENTID " + mLockCLIENTID);
				if (mLockCLIENTID) {
					return;
				}
			}
			int endStruct = cookie.indexOf(";");
			if(endStruct < 0){//无有效期
				endStruct = cookie.length();
			}
			// A cookie with no ';', or one that starts with ';', is kept in memory only, with ';'
			// appended. It overwrites every entry with the same name, or is added once if none has
			// that name.
			if (endStruct <= 0 || endStruct == cookie.length()) {
				boolean isFilter = false;
				for (int i = 0; i < sessionVect.size(); i++) {
					String val = (String) sessionVect.elementAt(i);
					boolean b = val.substring(0, val.indexOf("="))
							.equals(cookie.substring(0, cookie.indexOf("=")));
					if (b) {
						sessionVect.setElementAt(cookie.concat(";"), i);
						isFilter = true;
					}
				}
				if (!isFilter) {
					String tmp = cookie.concat(";");
					if (!sessionVect.contains(tmp)) {
						sessionVect.addElement(cookie.concat(";"));
					} else {
						Logger2.logMscInfo("cookiemanager"
								+ " sessionVect size2:" + sessionVect.size());
					}
				}
				return;
			}

			// A cookie with attributes replaces only the first entry whose name and '=' position
			// match; otherwise it is appended, unless an identical string is already present.
			boolean isCookie = false;
			// 去除重复cookie来维护cookie_v
			for (int i = 0; i < sessionVect.size(); i++) {
				String val = (String) sessionVect.elementAt(i);

				int a = val.indexOf("=");
				int b = cookie.indexOf("=");

				if (a != b || !val.substring(0,a).equals(cookie.substring(0, b))  ) {
					continue;
				} else {
					sessionVect.setElementAt(cookie, i);
					isCookie = true;
					break;
				}
			}
			if (!isCookie) {
				if (!sessionVect.contains(cookie)) {
					sessionVect.addElement(cookie);
				} else {
					Logger2.logMscInfo("cookiemanager" + " sessionVect size1:"
							+ sessionVect.size());

				}
			}
			// Persisted only when Expires is the first attribute: "id=7; Expires=Fri, 03-Sep-2010
			// 01:40:00 GMT" is written, while "id=7; Path=/; Expires=..." stays in memory only.
			String substr = cookie.substring(endStruct + 1).trim();
			if (substr.startsWith("Expires")) {

				Object cookieTb = RecordStore.openTable(cookieUrl, true);
				// When nextId returns 1 the cookie is inserted as the first value. When it returns
				// 2, record 1 is rebuilt with every same-named stored entry replaced, and the
				// cookie is appended if none matched.
				if (RecordStore.nextId(cookieTb) == 1) {
					RecordStore.insertValue(cookieTb, cookie.concat("@"));
				} else if (RecordStore.nextId(cookieTb) == 2) {
					byte[] tmp = RecordStore.readBytes(cookieTb, 1);
					String key = new String(tmp);
					String[] cookies = split(key, '@');
					StringBuffer newCookies = new StringBuffer();
					if (cookies != null) {
						boolean isValidate = false;
						for (int i = 0; i < cookies.length; i++) {

							int a = cookie.indexOf("=");
							int b = cookies[i].indexOf("=");

							if (a == b && cookie.substring(0, a)
									.equals(cookies[i].substring(0, b))
									) {
								newCookies.append(cookie.concat("@"));
								isValidate = true;
							} else {
								newCookies.append(cookies[i].concat("@"));
							}
						}
						if (!isValidate) {
							newCookies.append(cookie.concat("@"));
						}

					} else {
						newCookies.append(cookie.concat("@"));
					}
					if (!"".equals(newCookies.toString())) {
						RecordStore.updateValue(cookieTb, 1, newCookies
								.toString());
					}
					RecordStore.noop(cookieTb);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	public void setmLockCLIENTID(boolean mLockCLIENTID) {
		this.mLockCLIENTID = mLockCLIENTID;
	}
	
}
