/* Stand-in for the 91 store SDK's order. */
package com.nd.commplatform.entry;

public class NdBuyInfo {
	private String serial, productId, productName, payDescription;
	private double productPrice, productOrginalPrice;
	private int count;

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	@Override
	public String toString() {
		return serial + " " + productId + " " + productName + " x" + count + " at " + productPrice
				+ " (was " + productOrginalPrice + ") " + payDescription;
	}
}
