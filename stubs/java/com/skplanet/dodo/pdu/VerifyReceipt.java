// Stand-in for the ONE store IAP SDK's VerifyReceipt: the answer to a receipt check; status 0 is a
// valid receipt, with the product it bought.
package com.skplanet.dodo.pdu;

import java.util.List;

public class VerifyReceipt {

	public static class Product {
		public final String productId;

		public Product(String productId) {
			this.productId = productId;
		}

		@Override
		public String toString() {
			return "Product{productId=" + productId + "}";
		}
	}

	public final int status;
	public final List<Product> product;

	public VerifyReceipt(int status, List<Product> product) {
		this.status = status;
		this.product = product;
	}

	@Override
	public String toString() {
		return "VerifyReceipt{status=" + status + ", product=" + product + "}";
	}
}
