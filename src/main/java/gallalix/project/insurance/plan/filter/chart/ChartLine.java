/*
 * One chart series: its name, color, display type, inclusive x range, and a fixed array of values
 * indexed by x position. Chart creates a series through the full constructor and later writes
 * further values straight into the array returned by getData. The type strings "line" and "bar"
 * map to the matching constants. Any other string, including null, becomes TYPE_LINE, so no
 * constructor produces TYPE_NULL.
 */
package gallalix.project.insurance.plan.filter.chart;

import java.io.Serializable;
import java.math.BigDecimal;

public class ChartLine implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric codes returned by getType; only setType can assign TYPE_NULL.
	 */
	public static final int TYPE_LINE = 1;
	public static final int TYPE_BAR = 2;
	public static final int TYPE_NULL = 3;

	String name;
	String color;

	int start;
	int end;

	/**
	 * Has 200 slots, so positions 0 to 199 are valid; writing at 200 or beyond throws
	 * ArrayIndexOutOfBoundsException.
	 */
	BigDecimal[] data = new BigDecimal[200];
	int type;

	public ChartLine() {
		super();
		type = TYPE_LINE;
	}

	public ChartLine(String name)
	{
		super();
		this.name = name;
		type = TYPE_LINE;
	}

	public ChartLine(String name, String type)
	{
		super();
		this.name = name;
		// For example, "bar" gives TYPE_BAR, while "Bar" or "area" fall back to TYPE_LINE because
		// the match is exact and case-sensitive.
		this.type = "line".equals(type) ? TYPE_LINE : "bar".equals(type) ? TYPE_BAR : TYPE_LINE;
	}

	public ChartLine(String name, String type, String color) {
		super();
		this.name = name;
		this.type = "line".equals(type) ? TYPE_LINE : "bar".equals(type) ? TYPE_BAR : TYPE_LINE;
		this.color = color;
	}

	public ChartLine(String name, String type, String color, int start, int end) {
		super();
		this.name = name;
		this.type = "line".equals(type) ? TYPE_LINE : "bar".equals(type) ? TYPE_BAR : TYPE_LINE;
		this.color = color;
		this.start = start;
		this.end = end;
	}

	public ChartLine(String name, String type, String color, int start, int end, int pos, BigDecimal val) {
		super();
		this.name = name;
		this.type = "line".equals(type) ? TYPE_LINE : "bar".equals(type) ? TYPE_BAR : TYPE_LINE;
		this.color = color;
		this.start = start;
		this.end = end;
		// Stores the first value at pos; every other position stays null until Chart.setItem
		// writes to it.
		data[pos] = val;
	}

	/**
	 * Returns the live array rather than a copy, which is how Chart.setItem adds values to an
	 * existing series.
	 */
	public BigDecimal[] getData() {
		return data;
	}

	/**
	 * Replaces the array entirely; its length then sets the range of valid positions in place of
	 * the default 200.
	 */
	public void setData(BigDecimal[] data) {
		this.data = data;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}
}
