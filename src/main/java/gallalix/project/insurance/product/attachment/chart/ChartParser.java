/*
 * Turns XML chart definitions into ChartDef objects. parse handles only format 1 and returns a
 * list with one ChartDef for each chart child. Each chart copies desc and the trimmed width,
 * height and border attributes into its additional map, then builds its axis. Axis items inherit
 * the axis from/to range when they lack their own. Range bounds and item content become formulas
 * through FormulaUtil.formulaOf.
 */
package gallalix.project.insurance.product.attachment.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import gallalix.project.insurance.product.attachment.AttachmentParser;
import gallalix.project.insurance.product.load.XmlNode;
import gallalix.tool.formula.FormulaUtil;

public class ChartParser implements Serializable, AttachmentParser
{
	private static final long serialVersionUID = 1L;

	@Override
	public String getName()
	{
		return "chart";
	}

	@Override
	public Object parse(Object obj, int format) // format == 1 for xml
	{
		if (format == 1)
		{
			return prepareXml((XmlNode) obj);
		}

		return null;
	}

	private Object prepareXml(XmlNode n)
	{
		java.util.List<ChartDef> result = new ArrayList<ChartDef>();

		for (XmlNode m : (List<XmlNode>) n.getChildren("chart"))
			result.add(buildChart(m));

		return result;
	}

	public static ChartDef buildChart(XmlNode xn)
	{
		ChartDef pfc = new ChartDef();

		// desc is put even when the attribute is missing, so a parsed chart always has a non-null
		// additional map.
		pfc.setAdditional("desc", xn.getAttribute("desc"));

		String temp;

		temp = xn.getAttribute("width");
		if (temp != null)
			pfc.setAdditional("width", temp.trim());

		temp = xn.getAttribute("height");
		if (temp != null)
			pfc.setAdditional("height", temp.trim());

		temp = xn.getAttribute("border");
		if (temp != null)
			pfc.setAdditional("border", temp.trim());

		// setAxis overwrites, so with several axis children only the last is kept; with none the
		// axis stays null.
		for (XmlNode m : (List<XmlNode>) xn.getChildren("axis"))
			pfc.setAxis(buildAxis(m));

		return pfc;
	}

	private static ChartAxis buildAxis(XmlNode xi)
	{
		String stage = xi.getAttribute("from");
		String periodEnd = xi.getAttribute("to");
		String name = xi.getAttribute("name");

		// The raw from/to strings are kept as well as converted, because buildItem needs them as
		// fallbacks for its items.
		ChartAxis xis = new ChartAxis(FormulaUtil.formulaOf(stage), FormulaUtil.formulaOf(periodEnd), name);

		for (XmlNode ti : (List<XmlNode>) xi.getChildren("item"))
			xis.addElement(buildItem(ti, stage, periodEnd));

		return xis;
	}

	private static ChartItem buildItem(XmlNode xti, String axisFrom, String axisTo)
	{
		String name = xti.getAttribute("name");
		String type = xti.getAttribute("type");
		String color = xti.getAttribute("color");

		String periodStart;
		// An item without its own from takes the axis from. For example, axis from=0 and an item
		// with only to=10 gives an item covering 0 to 10.
		if (xti.getAttribute("from") == null)
			periodStart = axisFrom;
		else
			periodStart = xti.getAttribute("from");

		String periodEnd;
		if (xti.getAttribute("to") == null)
			periodEnd = axisTo;
		else
			periodEnd = xti.getAttribute("to");

		ChartItem xti1 = new ChartItem(name, type, color);

		// A null or empty bound is left unset rather than converted, so an item with no own bound
		// and no axis bound has no start or end.
		if (periodStart != null && periodStart.length() != 0)
			xti1.setStart(FormulaUtil.formulaOf(periodStart));

		if (periodEnd != null && periodEnd.length() != 0)
			xti1.setEnd(FormulaUtil.formulaOf(periodEnd));

		// Each literal backslash-n in the trimmed text becomes a real newline before the text is
		// made a formula; blank text leaves the content unset.
		String s = xti.getText();
		if (s != null && !"".equals(s.trim()))
			xti1.setContent(FormulaUtil.formulaOf(s.trim().replaceAll("\\\\n", "\n")));

		return xti1;
	}
}
