// Stand-in for the Google Play Store's in-app billing service, as the app's InAppBillingUtils uses
// it. No store is reached and nothing is paid. getBuyIntent is the purchase screen: an Intent that
// carries the screen's answer, which the app starts for a result; the host returns that Intent as
// the result (on a Robolectric host: shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
// intent)). The answer is RESULT_USER_CANCELED. Only tests may make it buy: the package-private
// static switch `paid` (no main code sets it) makes the answer a purchase (RESULT_OK, purchase data
// as JSON and its signature); the data is signed (SHA1withRSA, Base64) with `signingKey`, also set
// only by tests, and left unsigned without one, so only the key pair a test made can verify it.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final String ACTION_PURCHASE = "com.android.vending.billing.stub.PURCHASE";

	/** Tests only: when true, the purchase screen buys instead of cancelling. */
	static boolean paid;
	/** Tests only: the key purchases are signed with. */
	static PrivateKey signingKey;

	/** Purchase tokens of purchases not yet consumed. */
	private static final Set<String> ownedPurchases = new HashSet<>();

	private final String packageName;
	private boolean bound = true;

	private InAppBillingService(String packageName) {
		this.packageName = packageName;
	}

	public static InAppBillingService bind(Context context) {
		return new InAppBillingService(context.getPackageName());
	}

	public void unbind() {
		bound = false;
	}

	public Intent getBuyIntent(String sku, String developerPayload) {
		checkBound();
		Intent intent = new Intent(ACTION_PURCHASE);
		if (!paid) {
			return intent.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
		}
		String purchaseToken = UUID.randomUUID().toString();
		String purchaseData;
		try {
			purchaseData = new JSONObject()
					.put("orderId", "GPA." + UUID.randomUUID())
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", purchaseToken)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		synchronized (ownedPurchases) {
			ownedPurchases.add(purchaseToken);
		}
		return intent.putExtra(RESPONSE_CODE, RESULT_OK)
				.putExtra(INAPP_PURCHASE_DATA, purchaseData)
				.putExtra(INAPP_DATA_SIGNATURE, sign(purchaseData));
	}

	public int consumePurchase(String purchaseToken) {
		checkBound();
		synchronized (ownedPurchases) {
			return ownedPurchases.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}

	private static String sign(String data) {
		if (signingKey == null) {
			return "";
		}
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signingKey);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void checkBound() {
		if (!bound) {
			throw new IllegalStateException("The billing service is not bound.");
		}
	}
}
