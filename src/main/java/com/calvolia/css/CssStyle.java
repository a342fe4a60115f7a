/*
 * Property getters callers use on a parsed or matched style.
 */
package com.calvolia.css;

public interface CssStyle {
	
	public String getProperty(String name);
	public String[] getSplitValues(String name);
	public String getOrDefault(String name, String defaultValue);
	

}
