package com.velnenix.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases that the billing service says the user owns, by SKU. */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<>();

	void addPurchase(Purchase purchase) {
		// One purchase per SKU: a later purchase with the same SKU replaces the earlier.
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
