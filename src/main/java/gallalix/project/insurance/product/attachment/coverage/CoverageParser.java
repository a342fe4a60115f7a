/*
 * Builds a Coverage from XML (format 1 only). Each paragraph child becomes a titled paragraph with
 * an optional condition formula. The paragraph is filled in document order from its item and table
 * children.
 */
package gallalix.project.insurance.product.attachment.coverage;

import java.util.List;

import gallalix.project.insurance.product.attachment.AttachmentParser;
import gallalix.project.insurance.product.attachment.table.TableParser;
import gallalix.project.insurance.product.load.XmlNode;
import gallalix.tool.formula.FormulaUtil;

public class CoverageParser implements AttachmentParser
{
	public String getName()
	{
		return "coverage";
	}

	public Object parse(Object obj, int format)
	{
		if (format == 1)
		{
			return prepareXml((XmlNode) obj);
		}

		return null;
	}

	private Object prepareXml(XmlNode n)
	{
		Coverage coverage = new Coverage();
		
		for (XmlNode m : (List<XmlNode>) n.getChildren("paragraph"))
		{
			CoverageParagraph para = coverage.newParagraph(m.getAttribute("title"));

			String condition = m.getAttribute("condition");
			if (condition != null)
				para.setCondition(FormulaUtil.formulaOf(condition));

			for (XmlNode p : (List<XmlNode>) m.getChildren())
			{
				// Children other than item and table are skipped; table children are built by
				// TableParser.buildTable.
				if ("item".equals(p.getName()))
				{
					// Only type="formula" turns the item text into a formula; any other or missing
					// type keeps the raw text.
					if ("formula".equals(p.getAttribute("type")))
						para.addContent(CoverageParagraph.FORMULA, FormulaUtil.formulaOf(p.getText()));
					else
						para.addContent(CoverageParagraph.TEXT, p.getText());
				}
				else if ("table".equals(p.getName()))
					para.addContent(CoverageParagraph.TABLE, TableParser.buildTable(p));
			}
		}
		
		return coverage;
	}
}
