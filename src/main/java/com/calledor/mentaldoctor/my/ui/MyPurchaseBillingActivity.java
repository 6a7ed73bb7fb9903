/*
 * Sells one-, three-, six- and twelve-month subscriptions through InAppBillingUtils and records
 * each step with the app server. A buy button first passes a session check, then asks the server
 * to open a payment and keeps the returned payment number and month in fields. The billing
 * purchase callback then closes that payment on the server, which starts consumption of the
 * purchase. The consume callback reports it to the server and finally reloads the user profile.
 * From the close request until the reloaded profile arrives, the back key cannot leave the screen.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.billing.InAppBillingUtils;
import com.calledor.mentaldoctor.common.billing.model.Transaction;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MyPurchaseBillingActivity extends BaseSlideActivity implements
		InAppBillingUtils.OnInAppBillingCallback,
		InAppBillingUtils.OnInAppConsumeCallback {

	@FindId(R.id.txtOne) private TextView txtOne;
	@FindId(R.id.txtThree) private TextView txtThree;
	@FindId(R.id.txtSix) private TextView txtSix;
	@FindId(R.id.txtYear) private TextView txtYear;
	@FindId(R.id.containerPurchaseAdditionalInfo) private ViewGroup containerPurchaseAdditionalInfo;


	/**
	 * Billing helper created in init. It delivers the purchase and consume callbacks below once
	 * both listeners are set, and it is unbound in onDestroy.
	 */
	InAppBillingUtils utils;
	private int paymentNumber;
	private int paymentMonth;
	/**
	 * Store product ids, one per plan; callBuyStart picks one from the month count 1, 3, 6 or 12.
	 */
	private String oneMonthSku = "mentaldoctor_one";
	private String threeMonthSku = "mentaldoctor_three";
	private String halfYearSku = "mentaldoctor_six";
	private String yearSku = "mentaldoctor_twelve";
	/**
	 * Set to true once the close-payment request is queued, and set back to false only when
	 * refreshUserInfo gets code 1.
	 */
	private boolean lockBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_purchase_billing);
		init();
	}

	@Override
	public void onBackPressed() {
		// While a purchase is being closed on the server, the back key does nothing, so the user
		// stays here until the refreshed profile arrives.
		if(!lockBack) {
			super.onBackPressed();
		}

	}

	private void init() {
		setTitle(getString(R.string.my_purchase_billing_title));
		// The helper gets the key and both listeners before initInAppBilling starts it.
		utils = new InAppBillingUtils(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		utils.setOnInAppConsumeCallback(this);
		utils.setOnInAppBillingCallback(this);
		utils.initInAppBilling();

		getPriceData();

		// The additional purchase info block shows only when the device language is "ko". Any
		// other language uses GONE, so the block takes no space.
		String language = Locale.getDefault().getLanguage();
		containerPurchaseAdditionalInfo.setVisibility(language.equals("ko") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads the price array by position: indexes 0 to 3 map to 1, 3, 6 and 12 months, and each
	 * entry's "amountUSD" is appended to its plan label. For example, "9.99" at index 1 gives the
	 * three-month label followed by 9.99. A failed request or a code other than 1 leaves the
	 * labels unchanged.
	 */
	private void getPriceData() {
		GHHandler<JSONArray> h = new GHHandler<JSONArray>(2) {
			@Override public GBean fail(GBean bean, String message) {
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONArray results, int code, String message, JSONObject rawResponse) {
				if(code == 1) {
					txtOne.setText(getString(R.string.my_purchase_billing_1) + Json.Arr.getString(results, 0, "amountUSD"));
					txtThree.setText(getString(R.string.my_purchase_billing_3) + Json.Arr.getString(results, 1, "amountUSD"));
					txtSix.setText(getString(R.string.my_purchase_billing_6) + Json.Arr.getString(results, 2, "amountUSD"));
					txtYear.setText(getString(R.string.my_purchase_billing_12) + Json.Arr.getString(results, 3, "amountUSD"));
				}
				return null;
			}
		};

		GHClient c = Api.getListOfPrice(this, h);
		c.addProgress();
		GExecutor.getInstance().execute(c);
	}

	/**
	 * A purchase starts only when Utils.isSessionCheckAndMoveLoginPage returns true; the plan
	 * length in months is passed on.
	 */
	@Click(R.id.btnBuyOneMonth)
	private void clickOneMonth(View v) {
		if(Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(1);
		}
	}

	@Click(R.id.btnBuyThreeMonths)
	private void clickThreeMonth(View v) {
		if(Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(3);
		}
	}

	@Click(R.id.btnBuySixMonths)
	private void clickHalfYear(View v) {
		if(Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(6);
		}
	}

	@Click(R.id.btnBuyTwelveMonths)
	private void clickYear(View v) {
		if(Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(12);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// utils is assigned in init during onCreate, so it is set by the time the billing helper
		// is unbound here.
		utils.unBindInAppBilling();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the billing helper before the default handling,
		// unless utils was never created.
		if(utils != null)
		utils.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void purchaseDone(Transaction transaction) {
		callBuyEnd(transaction, paymentNumber, paymentMonth);
	}

	@Override
	public void purchaseFailed(int errorCode) {
		// -2 shows the not-verified message and -1 the cancel message. Any other code is dropped
		// without a message.
		switch (errorCode) {
			case -2:
				AlertUtils.toastShort(this, getString(R.string.my_purchase_billing_not_verify));
				break;
			case -1:
				AlertUtils.toastShort(this, getString(R.string.my_purchase_billing_cancel));
				break;
		}
	}

	@Override
	public void consumeDone(Transaction transaction) {
		callBuyConsume(transaction);
	}

	@Override
	public void consumeFailed(int errorCode, Transaction transaction) {
		switch (errorCode) {
			case -2:
				AlertUtils.toastShort(this, getString(R.string.my_purchase_billing_not_verify));
				break;
			case -1:
				AlertUtils.toastShort(this, getString(R.string.my_purchase_billing_cancel));
				break;
		}
	}

	//월별 결제 시작
	private void callBuyStart(final int month) {
		// Opens a payment on the server. On code 1, the "entity" string is parsed as the payment
		// number and saved with the month, then utils.purchase runs with the matching id; for
		// example, month 6 buys halfYearSku. A non-numeric entity throws NumberFormatException. A
		// month outside 1, 3, 6 and 12 saves the fields but starts no purchase.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override public GBean fail(GBean bean, String message) {
				AlertUtils.toastShort(MyPurchaseBillingActivity.this, message + " 2");
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				Log.d("responseData", rawResponse.toString() + " ");
				if(code == 1) {
					String pn = Json.Obj.getString(rawResponse, "entity");
					paymentNumber = Integer.parseInt(pn);
					paymentMonth = month;
					Log.d("responseData", String.valueOf(paymentNumber) + " ");
					String debugSuffix = "";
					switch (month) {
						case 1:
							utils.purchase(oneMonthSku + debugSuffix);
							break;
						case 3:
							utils.purchase(threeMonthSku + debugSuffix);
							break;
						case 6:
							utils.purchase(halfYearSku + debugSuffix);
							break;
						case 12:
							utils.purchase(yearSku + debugSuffix);
							break;
					}
				}

				return null;
			}
		};
		GHClient c = Api.buyStartItem(this, app.getUserManager().getUserNumber(), month, h);
		c.addProgress();
		GExecutor.getInstance().execute(c);
	}

	//월별 결제 종료
	private void callBuyEnd(final Transaction transaction, int paymentNumber, final int month) {
		// Closes the payment with the transaction's purchase info and signature. On code 1, the
		// purchase is handed to consumePurchase, and the returned entity's "sdate" and "edate" are
		// copied into the cached user info, which is then saved back. Any other code shows the
		// server message.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override public GBean fail(GBean bean, String message) {
				AlertUtils.toastShort(MyPurchaseBillingActivity.this, message);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				Log.d("responseData", rawResponse.toString() + " ");

				if(code == 1) {
					utils.consumePurchase(transaction);

					JSONObject entity = Json.Obj.getJSONObject(rawResponse, "entity");
					JSONObject userObj = app.getUserManager().getUserInfo();
					Json.Obj.put(userObj, "sdate", Json.Obj.getString(entity, "sdate")); //시작날짜
					Json.Obj.put(userObj, "edate", Json.Obj.getString(entity, "edate")); //종료날짜
					app.getUserManager().setUserInfo(userObj);
					Log.d("Purchase Result", app.getUserManager().getUserInfo().toString());
				} else {
					AlertUtils.toastShort(MyPurchaseBillingActivity.this, message);
				}

				return null;
			}
		};

		// A null transaction sends nothing and leaves lockBack unchanged. Otherwise, the back key
		// is locked as soon as the request is queued.
		if(transaction != null) {
			GHClient c = Api.buyEndItem(this, app.getUserManager().getUserNumber(), paymentNumber, transaction.getPurchaseInfo(), transaction.getDataSignature(), h);
			c.addProgress();
			GExecutor.getInstance().execute(c);
			lockBack = true;
		}

	}

	//월별 결제 완료시
	private void callBuyConsume(final Transaction transaction) {
		// Reports the consumed purchase to the server. On code 1 it shows the success message and
		// reloads the profile; otherwise it shows the server message. The transaction must be
		// non-null because its fields are read directly.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override public GBean fail(GBean bean, String message) {
				AlertUtils.toastShort(MyPurchaseBillingActivity.this, message);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				Log.d("responseData", rawResponse.toString() + " ");
				if(code == 1) {
					AlertUtils.toastShort(MyPurchaseBillingActivity.this, getString(R.string.my_purchase_billing_success));
					refreshUserInfo();
				} else {
					AlertUtils.toastShort(MyPurchaseBillingActivity.this, message);
				}
				return null;
			}
		};

		GHClient c = Api.endInAppPayUseForAndroid(this, app.getUserManager().getUserNumber(), transaction.getPurchaseInfo(), transaction.getDataSignature(), h);
		c.addProgress();
		GExecutor.getInstance().execute(c);
	}

	private void refreshUserInfo() {
		// Replaces the cached user info with the server copy. Only a code-1 response unlocks the
		// back key, so a failed reload leaves it locked.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override public GBean fail(GBean bean, String message) {
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				if(code == 1) {
					Log.d("CustomCenter", rawResponse.toString());
					app.getUserManager().setUserInfo(result);
					lockBack = false;
				}
				return null;
			}
		};

		GHClient c = Api.getUserInfo(this, app.getUserManager().getUserNumber(), h);
		c.addProgress();
		GExecutor.getInstance().execute(c);
	}
}
