/*
 * A pair of mode codes read from a product's purchase element; nothing here checks them against
 * the listed codes.
 */
package gallalix.project.insurance.product;

import java.io.Serializable;

/**
 * How a product is bought: input mode (what the buyer enters) and purchase mode (what is shown):
 * 1 quantity, 2 amount, 3 rank, 4 premium, 6 premium and amount.
 */
public class Purchase implements Serializable
{
	private static final long serialVersionUID = 1L;

	int inputMode;
	int purchaseMode;

	public Purchase(int inputMode, int purchaseMode)
	{
		this.inputMode = inputMode;
		this.purchaseMode = purchaseMode;
	}

	public int getInputMode()
	{
		return inputMode;
	}

	public int getPurchaseMode()
	{
		return purchaseMode;
	}
}
