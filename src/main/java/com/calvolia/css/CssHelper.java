/*
 * Static entry points for other packages: they take parsers as Object, cast them to CssParser and
 * forward parsing and matching, logging parse errors instead of throwing them. A static
 * name-to-parser map lets callers reuse parsed style sheets, and the remaining helpers split
 * property values on spaces.
 */
package com.calvolia.css;

import com.calvolia.adapter.Logger2;
import com.calvolia.engine.StringUtil;

import java.util.HashMap;

public class CssHelper { 
	/**
	 * Shared by every caller of the static methods and exposed through getCache().
	 */
	private static HashMap<String,CssParser> cache = new HashMap<String,CssParser>(5);
	public static void applyStyle(Object cssParser, String style) {
		try {
			// Anything other than a CssParser is ignored.
			if(cssParser instanceof CssParser){
				((CssParser)cssParser).parse(style);
			} 
		} catch (CssParseException e) {
			Logger2.logExceptionTagged("css parse exception", e);
		}
	}
	public static CssStyle parseStyle(String style) {
		CssStyle rule = null;
		if(!StringUtil.isEmpty(style)){
			try {
				rule = new CssParser().parseStyle(style);
			} catch (CssParseException e) {
				Logger2.logExceptionTagged("css parse exception", e);
			}
		}
		return rule;
		
	}
	/**
	 * 合并两个样式，s1中缺少的属性由s2补充
	 * @param s1
	 * @param s2
	 * @return
	 */
	public static CssStyle mergeStyles(CssStyle s1, CssStyle s2) {
		if(s2 == null){
			return s1;
		}
		if(s1 == null){
			return s2;
		}
		// s1 is changed in place and returned; s2 only fills properties s1 lacks.
		CssRule css1 = (CssRule)s1;
		CssRule css2 = (CssRule)s2;
		//merge to css1
		css1.mergeMissing(css2);
		return (CssStyle)css1;
	}
	/**
	 * @param parser 
	 * @param node
	 * @return 返回合并过的css样式
	 */
	public static CssStyle matchStyle(Object parser,CssNode node){
		if(parser == null){
			return null;
		}
		return ((CssParser)parser).match(node);
	}
	public static CssStyle selectStyle(Object parser, String nodeElement) {
		if(parser == null || nodeElement == null){
			return null;
		}
		return ((CssParser)parser).matchTag(nodeElement);
	}
	 
	public static Object newParser(Object referenceStyleSheet,Object notSureWhatItis, Object known){
		// The arguments are not used; each call returns a new, empty parser.
		return new CssParser();
	}
	
	/**
	 * 以空格拆分后获取第一个片段
	 * @param str
	 * @return
	 */
	public static String firstToken(String str){
		String cut[] = StringUtil.split(str, " ");
		if(cut!=null){
			for (int i = 0; i < cut.length;i++) {
				try {
					// Returns the first token, or str itself when splitting yields no token or a
					// null first slot.
					if(cut[i]!=null){
						return cut[i];
					}else{
						break;
					}
				} catch (Exception e) {
				}
			}
		}
		return str;
	}
	
	//空格分割找到第一个0x或#开头的值
	public static String firstColorToken(String str){
		String r = null;
		String cut[] = StringUtil.split(str, " ");
		if(cut!=null){
			for (int i = 0; i < cut.length;i++) {
				// Returns null when no token starts with '0x' or '#'.
				if(cut[i].startsWith("0x") || cut[i].startsWith("#")){
					return cut[i];
				}
			}
		}
		return r;
	}
	public static String[] splitTokens(String str, String token) {
		return StringUtil.split(str, token);
	}
	
	public static boolean hasCache(String name)
	{  
		return cache.containsKey(name);
	}
	
	public static void cacheParser(String name,Object parser) {  
		cache.put(name,(CssParser)parser);	  
	}
	
	public static CssParser getCached(String name) {  
		return  cache.get(name);  
	
	}

	public static HashMap<String, CssParser> getCache() {
		return cache;
	}
	
	
}
