/*
 * Node view that matching reads: tag, id, parent, attribute arrays and class names.
 */
package com.calvolia.css;

import java.util.ArrayList;

/**
 *  css节点接口
 */
public interface CssNode{

	public String getTagName();
	public String getId();
	public CssNode getParent();
	public ArrayList<String[]> getAttributes();
	public String getClassName();
}
