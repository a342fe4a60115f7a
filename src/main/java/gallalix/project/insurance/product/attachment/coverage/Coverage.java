/*
 * Keeps a product's coverage text as an ordered list of paragraphs. newParagraph is the short way
 * to add one: it makes the paragraph, titles it, appends it and hands it back so its contents can
 * be added.
 */
package gallalix.project.insurance.product.attachment.coverage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The coverage text of a product, in paragraphs; also the filtered coverage of a commodity.
 */
public class Coverage implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A raw list that holds only CoverageParagraph objects, which getParagraph casts back.
	 */
	List paragraphs = new ArrayList();

	public int getParagraphCount()
	{
		return paragraphs.size();
	}

	public CoverageParagraph getParagraph(int i)
	{
		return (CoverageParagraph)paragraphs.get(i);
	}

	public void addParagrpah(CoverageParagraph para)
	{
		paragraphs.add(para);
	}

	public CoverageParagraph newParagraph(String title)
	{
		CoverageParagraph para = new CoverageParagraph();
		para.setTitle(title);
		addParagrpah(para);
		return para;
	}
}
