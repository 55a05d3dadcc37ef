package bml.prods.iabutils;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned, by SKU, as the last inventory query found them.
 */
public class Inventory {

	private final Map<String, Purchase> _purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		_purchases.put(p.getSku(), p);
	}

	/** Returns null when the item is not owned. */
	public Purchase getPurchase(String sku) {
		return _purchases.get(sku);
	}
}
