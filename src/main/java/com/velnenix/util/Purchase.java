package com.velnenix.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it in its JSON purchase data (its signature already verified). */
public class Purchase {
	private final String originalJson, sku, token;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.originalJson = jsonPurchaseInfo;
		// Missing fields don't throw; optString gives an empty string. Only text that isn't a JSON
		// object throws.
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
