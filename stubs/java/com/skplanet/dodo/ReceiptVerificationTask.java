// Stand-in for the ONE store IAP SDK's ReceiptVerificationTask: the callback of
// IapPlugin.sendReceiptVerificationRequest.
package com.skplanet.dodo;

import com.skplanet.dodo.pdu.VerifyReceipt;

public class ReceiptVerificationTask {

	public abstract static class AbsRequestCallback {
		protected abstract void onResponse(VerifyReceipt verifyReceipt);

		public abstract void onError(int errorCode);
	}
}
