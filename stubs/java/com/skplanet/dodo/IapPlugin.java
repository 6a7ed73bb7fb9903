// Stand-in for the ONE store IAP SDK's IapPlugin. No ONE store app or server is reached and nothing
// is paid: a payment request answers onError("CANCEL", ...) as if the user cancelled. Only tests may
// make it pay: the package-private static switch `paid` (no main code sets it) makes it answer a
// completed payment ("0000") with a new transaction id and receipt, which
// sendReceiptVerificationRequest then finds valid (status 0); unknown receipts get status 1.
// Answers come on the main thread.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {

	public abstract static class AbsRequestCallback {
		protected abstract void onResponse(Response response);

		public abstract void onError(String code, String message, String detail);
	}

	/** Tests only: when true, payments complete instead of being cancelled. */
	static boolean paid;

	/** Receipts of completed payments: "appId txid receipt" to product id. */
	private static final Map<String, String> issuedReceipts = new HashMap<>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private IapPlugin() {
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public void sendPaymentRequest(final AbsRequestCallback callback, final PaymentParams params) {
		if (!paid) {
			mainHandler.post(() -> callback.onError("CANCEL", "The user cancelled the payment.", "tid " + params.getTid()));
			return;
		}
		String txid = UUID.randomUUID().toString();
		String receipt = UUID.randomUUID().toString();
		synchronized (issuedReceipts) {
			issuedReceipts.put(params.getAppId() + " " + txid + " " + receipt, params.getProductId());
		}
		final Response response = new Response(UUID.randomUUID().toString(), new Response.Result("0000", txid, receipt));
		mainHandler.post(() -> callback.onResponse(response));
	}

	public void sendReceiptVerificationRequest(String appId, String txid, String receipt, final ReceiptVerificationTask.AbsRequestCallback callback) {
		String productId;
		synchronized (issuedReceipts) {
			productId = issuedReceipts.get(appId + " " + txid + " " + receipt);
		}
		final VerifyReceipt verifyReceipt = productId != null
				? new VerifyReceipt(0, Collections.singletonList(new VerifyReceipt.Product(productId)))
				: new VerifyReceipt(1, new ArrayList<>());
		mainHandler.post(() -> callback.onResponse(verifyReceipt));
	}
}
