/*
 * Builds a commodity-specific Coverage from the product's coverage attachment of the given name,
 * returning a new Coverage rather than editing the product's. Each paragraph is kept only if it
 * has no condition or its condition evaluates true against the commodity's factors, and kept
 * paragraphs keep their order. compileParagraph then copies each paragraph's title and items: text
 * is copied as is, formulas are run into text, and tables are filtered through TableFilter.
 */
package gallalix.project.insurance.plan.filter;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.filter.table.TableFilter;
import gallalix.project.insurance.product.attachment.coverage.Coverage;
import gallalix.project.insurance.product.attachment.coverage.CoverageParagraph;
import gallalix.project.insurance.product.attachment.table.TableDef;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;
import gallalix.tool.formula.Value;

public class CoverageFilter implements FilterCommodity
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object filtrate(Commodity commodity, String name)
	{
		// The attachment under name must be a Coverage; a missing attachment fails at
		// getParagraphCount below.
		Coverage cov = (Coverage)commodity.getProduct().getAttachment(name); //产品里就有所有的cov数据
		int pnum = cov.getParagraphCount();

		Coverage coverage = new Coverage();

		for (int p = 0; p < pnum; p++)
		{
			CoverageParagraph para0 = cov.getParagraph(p);
			// A null condition makes the paragraph unconditional; the condition and the formulas
			// later see the same factors.
			if (para0.getCondition() == null || Value.booleanOf(para0.getCondition(), commodity.getFactors()))
			{
				CoverageParagraph para = compileParagraph(para0, commodity.getFactors());

				coverage.addParagrpah(para);
			}
		}

		return coverage;
	}

	/**
	 * Produces a new paragraph whose items keep their original order. Only the three known item
	 * types are copied; an item of any other type is left out.
	 */
	private CoverageParagraph compileParagraph(CoverageParagraph para0, Factors factors)
	{
		CoverageParagraph para = new CoverageParagraph();
		para.setTitle(para0.getTitle());

		for (int i = 0; i < para0.size(); i++)
		{
			int type = para0.getType(i);
			Object content = para0.getContent(i);

			if (type == CoverageParagraph.TEXT)
			{
				para.addContent(type, content);
			}
			else if (type == CoverageParagraph.FORMULA)
			{
				// A formula becomes a TEXT item holding its result's string form; a null result
				// still adds an entry, so formula items are never dropped.
				Object value = ((Formula)content).run(factors);
				para.addContent(CoverageParagraph.TEXT, value == null ? null : value.toString());
			}
			else if (type == CoverageParagraph.TABLE)
			{
				// Tables keep the TABLE type but hold the filtered table computed from the same
				// factors.
				para.addContent(type, TableFilter.filterTable((TableDef)content, factors));
			}
		}

		return para;
	}
}
