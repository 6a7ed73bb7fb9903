package com.calledor.mentaldoctor.common.billing.model;

/**
 * One verified Google Play purchase: the purchase data (JSON) exactly as Play returned it, and its
 * signature. Both are sent to the server as the receipt and its verify value.
 */
public class Transaction {

	private final String purchaseInfo;
	private final String dataSignature;

	public Transaction(String purchaseInfo, String dataSignature) {
		this.purchaseInfo = purchaseInfo;
		this.dataSignature = dataSignature;
	}

	public String getPurchaseInfo() {
		return purchaseInfo;
	}

	public String getDataSignature() {
		return dataSignature;
	}
}
