/*
 * Holds one parsed chart as a single axis plus a string-keyed map of free-form attributes; the map
 * stays null until the first setAdditional call creates it.
 */
package gallalix.project.insurance.product.attachment.chart;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChartDef implements Serializable
{
	private static final long serialVersionUID = 1L;

	ChartAxis axis = null;

	Map additional; //其他任意属性

	public void setAxis(ChartAxis c)
	{
		axis = c;
	}

	public ChartAxis getAxis()
	{
		return axis;
	}

	public void setAdditional(String key, Object value)
	{
		if (additional == null)
			additional = new HashMap();

		additional.put(key, value);
	}

	public Object getAdditional(String key)
	{
		// Returns null both for an absent key and when no attribute has been set yet.
		return additional == null ? null : additional.get(key);
	}

	public Map getAdditional()
	{
		return additional;
	}
}
