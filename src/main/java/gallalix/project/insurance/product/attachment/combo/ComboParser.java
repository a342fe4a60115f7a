/*
 * Parses a combo attachment from XML (format 1 only) into one ComboSingle. Each year child passes
 * its from, to and name to every item child inside it, producing ComboItem objects whose bounds
 * and amount are formulas. Each text child contributes its code attribute. Other tags at either
 * level are ignored, and entries keep document order.
 */
package gallalix.project.insurance.product.attachment.combo;

import java.io.Serializable;
import java.util.List;

import gallalix.project.insurance.product.attachment.AttachmentParser;
import gallalix.project.insurance.product.load.XmlNode;
import gallalix.tool.formula.FormulaUtil;

public class ComboParser implements Serializable, AttachmentParser
{
	private static final long serialVersionUID = 1L;

	public String getName()
	{
		return "combo";
	}

	public Object parse(Object obj, int format)
	{
		if (format == 1)
			return parseBenefitItem((XmlNode) obj);

		return null;
	}

	private ComboSingle parseBenefitItem(XmlNode node)
	{
		ComboSingle rs = new ComboSingle();

		for (XmlNode item : (List<XmlNode>) node.getChildren())
		{
			String tagName = item.getName();

			if ("year".equals(tagName))
			{
				String startType = item.getAttribute("from");
				String endType = item.getAttribute("to");
				String group = item.getAttribute("name");

				for (XmlNode ii : (List<XmlNode>) item.getChildren())
				{
					if ("item".equals(ii.getName()))
					{
						String id = ii.getAttribute("code");
						String amount = ii.getAttribute("formula");
						String visible = ii.getAttribute("visible");

						ComboItem bi = new ComboItem(FormulaUtil.formulaOf(startType), FormulaUtil.formulaOf(endType), group, id, FormulaUtil.formulaOf(amount));

						// visible is set only when the attribute exists; otherwise the ComboItem
						// keeps whatever default it has.
						if (visible != null)
							bi.setVisible(FormulaUtil.formulaOf(visible));

						rs.addItem(bi);
					}
				}
			}
			else if ("text".equals(tagName))
			{
				rs.addText(item.getAttribute("code"));
			}
		}

		return rs;
	}
}
