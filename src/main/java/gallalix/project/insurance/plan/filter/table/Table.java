/*
 * A title grid plus a list of body rows of Blanks. The constructor fills the title grid once; the
 * filters then append body rows with addRow, and readers fetch cells by row and column index.
 */
package gallalix.project.insurance.plan.filter.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A filled table: a grid of title cells over maxCol columns, then the body rows.
 */
public class Table implements Serializable
{
	private static final long serialVersionUID = 1L;

	int maxCol;
	Blank[][] title;
	List rows = new ArrayList();

	/**
	 * Lays the title rows (lists of {text, rowspan, colspan}) out on the grid: each cell takes the
	 * next free position of its row and covers the ones it spans.
	 */
	public Table(int maxCol, List titleRows)
	{
		this.maxCol = maxCol;
		// The grid is titleRows.size() rows by maxCol columns; cells that find no free position in
		// their row are dropped.
		title = new Blank[titleRows.size()][maxCol];
		for (int r = 0; r < title.length; r++)
		{
			List cells = (List)titleRows.get(r);
			int c = 0;
			for (int k = 0; k < cells.size(); k++)
			{
				// Skips positions already covered by a span from a row above or a cell to the
				// left.
				while (c < maxCol && title[r][c] != null)
					c++;
				if (c >= maxCol)
					break;

				Object[] cell = (Object[])cells.get(k);
				int rs = ((Integer)cell[1]).intValue();
				int cs = ((Integer)cell[2]).intValue();
				// Spans are clipped at the grid's edges. The loop also covers the cell's own
				// position, which the next line overwrites with the real cell.
				for (int i = r; i < r + rs && i < title.length; i++)
					for (int j = c; j < c + cs && j < maxCol; j++)
						title[i][j] = new Blank(null, 0, 0);
				title[r][c] = new Blank((String)cell[0], rs, cs);
			}
			// Fills positions no cell reached, so the title grid holds no nulls, e.g. two 1-by-1
			// cells in a 4-column row leave two empty Blanks.
			for (int j = 0; j < maxCol; j++)
				if (title[r][j] == null)
					title[r][j] = new Blank(null, 0, 0);
		}
	}

	public void addRow(Blank[] row)
	{
		rows.add(row);
	}

	public int getMaxCol()
	{
		return maxCol;
	}

	public int getMaxRow()
	{
		return rows.size();
	}

	public int getTitleHeight()
	{
		return title.length;
	}

	public Blank getTitleBlank(int r, int c)
	{
		return title[r][c];
	}

	public Blank getBlank(int r, int c)
	{
		// Rows are stored as the arrays given to addRow, so a row shorter than c+1 throws
		// ArrayIndexOutOfBoundsException.
		return ((Blank[])rows.get(r))[c];
	}
}
