/*
 * Collects a combo's parsed items and text codes in two raw lists kept in insertion order; the
 * setters replace the list references without copying.
 */
package gallalix.project.insurance.product.attachment.combo;

import java.util.ArrayList;
import java.util.List;

public class ComboSingle
{
	List itemList = new ArrayList();

	List textList = new ArrayList();

	public void addItem(ComboItem c)
	{
		itemList.add(c);
	}

	public void addText(String c)
	{
		textList.add(c);
	}

	public List getItemList()
	{
		return itemList;
	}

	public void setItemList(List itemList)
	{
		this.itemList = itemList;
	}

	public List getTextList()
	{
		return textList;
	}

	public void setTextList(List textList)
	{
		this.textList = textList;
	}
}
