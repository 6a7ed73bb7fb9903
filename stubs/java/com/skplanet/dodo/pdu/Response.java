// Stand-in for the ONE store IAP SDK's Response: the answer to a payment request; result.code
// "0000" is a completed payment, with its transaction id and receipt.
package com.skplanet.dodo.pdu;

public class Response {

	public static class Result {
		public final String code;
		public final String txid;
		public final String receipt;

		public Result(String code, String txid, String receipt) {
			this.code = code;
			this.txid = txid;
			this.receipt = receipt;
		}
	}

	public final String identifier;
	public final Result result;

	public Response(String identifier, Result result) {
		this.identifier = identifier;
		this.result = result;
	}
}
