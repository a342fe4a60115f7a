/*
 * Stores a paragraph as two parallel lists, one of type codes and one of contents. addContent
 * always extends both together, so index i means the same item in each. Readers loop i from 0 to
 * size() and switch on getType(i).
 */
package gallalix.project.insurance.product.attachment.coverage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gallalix.tool.formula.Formula;

/**
 * A titled paragraph: text, formula and table contents in order, and an optional condition.
 */
public class CoverageParagraph implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * These are the codes passed to addContent and given back by getType, and nothing here checks
	 * that a stored code is one of these three.
	 */
	public static final int TEXT = 1;
	public static final int FORMULA = 2;
	public static final int TABLE = 3;

	String title;
	Formula condition;
	List types = new ArrayList();
	List contents = new ArrayList();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Formula getCondition()
	{
		return condition;
	}

	public void setCondition(Formula condition)
	{
		this.condition = condition;
	}

	public int size()
	{
		return contents.size();
	}

	public int getType(int i)
	{
		return ((Integer)types.get(i)).intValue();
	}

	public Object getContent(int i)
	{
		return contents.get(i);
	}

	public void addContent(int type, Object content)
	{
		types.add(new Integer(type));
		contents.add(content);
	}
}
