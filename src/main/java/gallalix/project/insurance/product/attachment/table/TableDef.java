/*
 * Holds a parsed table. The constructor takes the row range formulas and the name of the row
 * variable, and TableParser appends the title rows and column formulas straight into the lists the
 * getters return.
 */
package gallalix.project.insurance.product.attachment.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gallalix.tool.formula.Formula;

/**
 * A table of a product: title rows of cells (with spans) and columns of formulas, filled for each
 * value of the row variable from..to.
 */
public class TableDef implements Serializable
{
	private static final long serialVersionUID = 1L;

	Formula from;
	Formula to;
	String var;
	List titleRows = new ArrayList();
	List columns = new ArrayList();

	public TableDef(Formula from, Formula to, String var)
	{
		this.from = from;
		this.to = to;
		this.var = var;
	}

	public Formula getFrom()
	{
		return from;
	}

	public Formula getTo()
	{
		return to;
	}

	public String getVar()
	{
		return var;
	}

	/**
	 * Each row a list of cells {text, rowspan, colspan}.
	 */
	public List getTitleRows()
	{
		return titleRows;
	}

	/**
	 * Holds the column formulas from left to right, and this is the live list that TableParser
	 * adds to.
	 */
	public List getColumns()
	{
		return columns;
	}
}
