/*
 * Keeps rate tables as maps from a normalized key string to an array of rates. As a Formula, it
 * returns every table's matching rates for the given factors at once. Keys are built the same way
 * when adding and when looking up: each key value becomes a BigDecimal with trailing zeros
 * stripped, written plain and joined with commas, so 30, 30.0 and 3E1 all match.
 */
package gallalix.project.insurance.product;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

/**
 * The rate tables of a product. A table is lines of comma separated numbers: first its key
 * values (the factors named in keys), then the rates. run gives, for each table, the rates of
 * the line whose keys match the factors as a BigDecimal[1][n] (null when none matches).
 */
public class DataHub implements Formula
{
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a table name to its key names, split on commas; the names are trimmed only at lookup.
	 */
	Map keys = new HashMap();
	Map tables = new HashMap();

	public void addTable(String name, String keyNames, String text)
	{
		String[] ks = keyNames.split(",");
		Map rows = new HashMap();
		String[] lines = text.trim().split("\\s*\n\\s*");
		for (int i = 0; i < lines.length; i++)
		{
			String[] cells = lines[i].split("\\s*,\\s*");
			StringBuffer key = new StringBuffer();
			// A line needs at least as many cells as keys; with fewer, the array size is negative
			// and the table cannot be added.
			BigDecimal[] rates = new BigDecimal[cells.length - ks.length];
			for (int j = 0; j < cells.length; j++)
				if (j < ks.length)
					key.append(j == 0 ? "" : ",").append(new BigDecimal(cells[j]).stripTrailingZeros().toPlainString());
				else
					rates[j - ks.length] = new BigDecimal(cells[j]);
			// A later line with the same key replaces the earlier one.
			rows.put(key.toString(), rates);
		}
		keys.put(name, ks);
		tables.put(name, rows);
	}

	public Object run(Factors factors)
	{
		Map result = new HashMap();
		for (Iterator it = tables.keySet().iterator(); it.hasNext(); )
		{
			String name = (String)it.next();
			String[] ks = (String[])keys.get(name);
			StringBuffer key = new StringBuffer();
			for (int j = 0; j < ks.length; j++)
				key.append(j == 0 ? "" : ",").append(new BigDecimal(String.valueOf(factors.get(ks[j].trim()))).stripTrailingZeros().toPlainString());
			BigDecimal[] rates = (BigDecimal[])((Map)tables.get(name)).get(key.toString());
			// Rates are wrapped as a one-row matrix; a key with no line gives null for that table
			// instead of an exception.
			result.put(name, rates == null ? null : new BigDecimal[][]{rates});
		}
		return result;
	}
}
