/*
 * Turns the XmlNode of a table attachment into a list of TableDef and TableText objects in
 * document order. parse walks the direct children, passes each table element to buildTable and
 * wraps the trimmed text of each text element. buildTable reads the from, to and var attributes,
 * then every title row of cells, then every col formula.
 */
package gallalix.project.insurance.product.attachment.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gallalix.project.insurance.product.attachment.AttachmentParser;
import gallalix.project.insurance.product.load.XmlNode;
import gallalix.tool.formula.FormulaUtil;

/**
 * A table attachment is a list of TableDef and TableText:
 * <pre>
 * &lt;table from="formula" to="formula" var="I">
 *   &lt;title>&lt;cell rowspan= colspan=>text&lt;/cell>...&lt;/title>...
 *   &lt;col>formula of the row variable&lt;/col>...
 * &lt;/table>
 * &lt;text>text&lt;/text></pre>
 */
public class TableParser implements Serializable, AttachmentParser
{
	private static final long serialVersionUID = 1L;

	public String getName()
	{
		return "table";
	}

	public Object parse(Object obj, int format)
	{
		// Only format 1, where obj is an XmlNode, is handled. Any other format gives null, and
		// children with other tags are skipped.
		if (format != 1)
			return null;

		List result = new ArrayList();
		List children = ((XmlNode)obj).getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			XmlNode n = (XmlNode)children.get(i);
			if ("table".equals(n.getName()))
				result.add(buildTable(n));
			else if ("text".equals(n.getName()))
				result.add(new TableText(n.getText().trim()));
		}
		return result;
	}

	public static TableDef buildTable(XmlNode node)
	{
		TableDef def = new TableDef(FormulaUtil.formulaOf(node.getAttribute("from")), FormulaUtil.formulaOf(node.getAttribute("to")), node.getAttribute("var"));

		List titles = node.getChildren("title");
		for (int i = 0; i < titles.size(); i++)
		{
			List row = new ArrayList();
			List cells = ((XmlNode)titles.get(i)).getChildren("cell");
			for (int j = 0; j < cells.size(); j++)
			{
				XmlNode c = (XmlNode)cells.get(j);
				// A missing span counts as 1, so a cell with text Age and only colspan="2" is
				// stored as {"Age", 1, 2}.
				row.add(new Object[]{c.getText().trim(), new Integer(spanOf(c.getAttribute("rowspan"))), new Integer(spanOf(c.getAttribute("colspan")))});
			}
			def.getTitleRows().add(row);
		}

		List cols = node.getChildren("col");
		for (int i = 0; i < cols.size(); i++)
			def.getColumns().add(FormulaUtil.formulaOf(((XmlNode)cols.get(i)).getText().trim()));

		return def;
	}

	private static int spanOf(String s)
	{
		// An absent attribute gives 1, and text that is not a whole number makes parseInt throw
		// NumberFormatException.
		return s == null ? 1 : Integer.parseInt(s.trim());
	}
}
