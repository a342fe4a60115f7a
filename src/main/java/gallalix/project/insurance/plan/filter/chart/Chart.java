/*
 * Holds computed chart data: the x range (start, end, step), the number of series, free key/value
 * settings, and series stored as ChartLine objects indexed by id. ChartFilter fills it by calling
 * setItem once per series and x value. The series list is pre-sized with nulls, so ids can be set
 * directly without growing the list. Each series is created on its first value.
 */
package gallalix.project.insurance.plan.filter.chart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chart implements Serializable
{
	private static final long serialVersionUID = 1L;

	int start;
	int end;
	int step;
	int spanSize;

	/**
	 * Slot i holds the series for axis element i, or null if that element never got a value.
	 */
	List dataItems = new ArrayList();

	Map additional;
	/**
	 * Set by ChartFilter to the axis element count, which may include slots that stay null.
	 */
	int size;

	public Chart()
	{
		// Pre-fills 80 empty slots, so valid series ids are 0 to 79; a larger id makes get throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < 80; i++)
			dataItems.add(null);
	}

	/**
	 * The first call for an id creates the series with its name, type, color and range. Later
	 * calls only store val at pos and ignore the other arguments. For example,
	 * setItem(0,5,…,"bar",…) followed by setItem(0,6,…,"line",…) leaves series 0 as a bar.
	 */
	public void setItem(int id, int pos, int start, int end, String type, String name, String color, BigDecimal val)
	{
		if (dataItems.get(id) == null)
			dataItems.set(id, new ChartLine(name, type, color, start, end, pos, val));
		else
			getLine(id).getData()[pos] = val;
	}

	public void setItem(int id, int pos, String type, String name, String color, BigDecimal val)
	{
		setItem(id, pos, 0, 0, type, name, color, val);
	}

	public ChartLine getLine(int id)
	{
		return (ChartLine)dataItems.get(id);
	}

	public BigDecimal getItem(int id, int pos)
	{
		// Returns null both when the series is absent and when no value was stored at pos.
		return dataItems.get(id) != null ? getLine(id).getData()[pos] : null;
	}

	public void setAdditional(String key, Object value)
	{
		// The map is created only when the first setting is stored, so getAdditional must handle a
		// null map.
		if (additional == null)
			additional = new HashMap();

		additional.put(key, value);
	}

	public Object getAdditional(String key)
	{
		return additional == null ? null : additional.get(key);
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getEnd()
	{
		return end;
	}

	public void setEnd(int end)
	{
		this.end = end;
	}

	public int getStep()
	{
		return step;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public int getSpanSize()
	{
		return spanSize;
	}

	public void setSpanSize(int spanSize)
	{
		this.spanSize = spanSize;
	}

	public List getDataItems()
	{
		return dataItems;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}
}
