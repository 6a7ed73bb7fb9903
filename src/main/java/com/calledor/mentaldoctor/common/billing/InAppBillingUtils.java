package com.calledor.mentaldoctor.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.calledor.mentaldoctor.common.billing.model.Transaction;
import com.calledor.mentaldoctor.util.Json;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Google Play in-app billing. purchase(sku) starts Play's purchase screen for a result; the
 * activity forwards its results to onActivityResult, which reports purchaseDone with the purchase,
 * or purchaseFailed with ERROR_CANCELLED, ERROR_NOT_VERIFIED (the purchase is not the one asked
 * for, or its signature does not match the app's public key) or ERROR_BILLING. consumePurchase
 * reports consumeDone or consumeFailed(ERROR_BILLING).
 */
public class InAppBillingUtils {

	public static final int ERROR_CANCELLED = -1;
	public static final int ERROR_NOT_VERIFIED = -2;
	public static final int ERROR_BILLING = -3;

	/** Lets onActivityResult tell the purchase result apart from the activity's other results. */
	private static final int REQUEST_CODE = 10001;

	private final Activity activity;
	private final String base64PublicKey;
	private InAppBillingService service;
	private OnInAppBillingCallback onInAppBillingCallback;
	private OnInAppConsumeCallback onInAppConsumeCallback;
	private String purchaseSku;
	private String purchasePayload;

	public InAppBillingUtils(Activity activity, String base64PublicKey) {
		this.activity = activity;
		this.base64PublicKey = base64PublicKey;
	}

	public void setOnInAppBillingCallback(OnInAppBillingCallback onInAppBillingCallback) {
		this.onInAppBillingCallback = onInAppBillingCallback;
	}

	public void setOnInAppConsumeCallback(OnInAppConsumeCallback onInAppConsumeCallback) {
		this.onInAppConsumeCallback = onInAppConsumeCallback;
	}

	public boolean initInAppBilling() {
		service = InAppBillingService.bind(activity);
		return service != null;
	}

	public void unBindInAppBilling() {
		if (service != null) {
			service.unbind();
			service = null;
		}
	}

	public void purchase(String sku) {
		if (service == null) {
			onInAppBillingCallback.purchaseFailed(ERROR_BILLING);
			return;
		}
		// A fresh payload per purchase lets the result be matched to this request.
		purchaseSku = sku;
		purchasePayload = UUID.randomUUID().toString();
		activity.startActivityForResult(service.getBuyIntent(sku, purchasePayload), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		int response = data == null ? InAppBillingService.RESULT_USER_CANCELED
				: data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response == InAppBillingService.RESULT_USER_CANCELED) {
			onInAppBillingCallback.purchaseFailed(ERROR_CANCELLED);
		} else if (response != InAppBillingService.RESULT_OK) {
			onInAppBillingCallback.purchaseFailed(ERROR_BILLING);
		} else {
			String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
			if (verify(purchaseData, signature)) {
				onInAppBillingCallback.purchaseDone(new Transaction(purchaseData, signature));
			} else {
				onInAppBillingCallback.purchaseFailed(ERROR_NOT_VERIFIED);
			}
		}
	}

	/**
	 * True only for the product and payload of the pending purchase, signed with the key whose
	 * public half the app was given. Any unreadable data, key or signature counts as not verified.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			JSONObject purchase = new JSONObject(purchaseData);
			if (!purchase.getString("productId").equals(purchaseSku)
					|| !purchase.getString("developerPayload").equals(purchasePayload)) {
				return false;
			}
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public void consumePurchase(Transaction transaction) {
		String purchaseToken = Json.Obj.getString(Json.Obj.create(transaction.getPurchaseInfo()), "purchaseToken");
		if (service != null && service.consumePurchase(purchaseToken) == InAppBillingService.RESULT_OK) {
			onInAppConsumeCallback.consumeDone(transaction);
		} else {
			onInAppConsumeCallback.consumeFailed(ERROR_BILLING, transaction);
		}
	}

	public interface OnInAppBillingCallback {
		void purchaseDone(Transaction transaction);

		void purchaseFailed(int errorCode);
	}

	public interface OnInAppConsumeCallback {
		void consumeDone(Transaction transaction);

		void consumeFailed(int errorCode, Transaction transaction);
	}
}
