/*
 * Offers four subscription plans, loads their prices from the server, and sends payments through
 * the IapPlugin library. After the session check, callBuyStart either asks the server for a
 * payment number or, while isWithoutServer is true, draws one locally. onResultBuyStart saves that
 * number with the month and sends a payment request that uses it as the transaction id.
 * mAbsRequestCallback receives the payment result and, on success, asks the plugin to verify the
 * receipt. callBuyEnd, callBuyConsume and refreshUserInfo send the close, consume and profile
 * requests, and lockBack blocks the back key from the close request until a profile reload
 * succeeds.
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
import com.calledor.mentaldoctor.common.billing.model.Transaction;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;

import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MyPurchaseBillingOneStoreActivity extends BaseSlideActivity {

	/**
	 * Maps each plan to its store product id; onResultBuyStart reads only ONE's id.
	 */
	enum Item {
		ONE("0910089065"),
		THREE(""),
		SIX(""),
		TWELVE("");

		private String id;

		Item(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	@FindId(R.id.txtOne)
	private TextView txtOne;
	@FindId(R.id.txtThree)
	private TextView txtThree;
	@FindId(R.id.txtSix)
	private TextView txtSix;
	@FindId(R.id.txtYear)
	private TextView txtYear;
	@FindId(R.id.containerPurchaseAdditionalInfo)
	private ViewGroup containerPurchaseAdditionalInfo;

	private int paymentNumber;
	private int paymentMonth;

	/**
	 * While true, no start request reaches the server, and onResultBuyStart gets a locally drawn
	 * payment number.
	 */
	private boolean isWithoutServer = true;

	/**
	 * Obtained in init during onCreate, so it is set before any buy button can reach
	 * onResultBuyStart.
	 */
	private IapPlugin mIapPlugin;

	/**
	 * Called by the plugin with the payment result. The identifier is logged before the result
	 * code is checked.
	 */
	private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {
		/**
		 *  결제를 완료한 후 호출되는 콜백 메소드.
		 *  response.result 값을 통해 결제결과를 확인할 수 있다.
		 */
		@Override
		protected void onResponse(Response response) {
			String identifier = response.identifier;
			Log.d("MyPurchaseBillingOneSto", identifier);

			Response.Result result = response.result;

			// Only code "0000" goes on: its txid and receipt are sent for verification. Any other
			// code ends here without a message.
			if(result.code.equals("0000")) {	// 결제 성공

				mIapPlugin.sendReceiptVerificationRequest("YOUR_ONESTORE_APP_ID", result.txid, result.receipt, new ReceiptVerificationTask.AbsRequestCallback() {
					@Override
					protected void onResponse(VerifyReceipt verifyReceipt) {
						Log.d("MyPurchaseBillingOneSto", "verifyReceipt:" + verifyReceipt);
						Log.d("MyPurchaseBillingOneSto", "verifyReceipt.status:" + verifyReceipt.status);

						// Status 0 reads the first product of the verified receipt; get(0) throws
						// if the product list is empty.
						if (verifyReceipt.status == 0) {
							VerifyReceipt.Product product = verifyReceipt.product.get(0);
						}
					}

					@Override
					public void onError(int errorCode) {
					}
				});
			}
		}

		/**
		 * 결제요청 중 에러 발생 시 호출되는 콜백 메소드.
		 */
		@Override
		public void onError(String code, String message, String detail) {
		}

	};

	private boolean lockBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_purchase_billing);
		init();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while lockBack is true, that is, from a queued close request until
		// refreshUserInfo succeeds.
		if (!lockBack) {
			super.onBackPressed();
		}

	}

	private void init() {
		setTitle(getString(R.string.my_purchase_billing_title));
		getPriceData();

		// The plugin is requested with the "development" mode string.
		mIapPlugin = IapPlugin.getPlugin(this, "development");

		String language = Locale.getDefault().getLanguage();
		// The additional info block shows only for the "ko" language; any other language hides it
		// with GONE.
		containerPurchaseAdditionalInfo.setVisibility(language.equals("ko") ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills the four labels by array position, 0 to 3 for 1, 3, 6 and 12 months, appending each
	 * "amountUSD". A failure or a code other than 1 leaves the labels as they are.
	 */
	private void getPriceData() {
		GHHandler<JSONArray> h = new GHHandler<JSONArray>(2) {
			@Override
			public GBean fail(GBean bean, String message) {
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONArray results, int code, String message, JSONObject rawResponse) {
				if (code == 1) {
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

	@Click(R.id.btnBuyOneMonth)
	private void clickOneMonth(View v) {
		// The buy buttons pass 1, 3, 6 or 12 to callBuyStart only after
		// Utils.isSessionCheckAndMoveLoginPage returns true.
		if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(1);
		}
	}

	@Click(R.id.btnBuyThreeMonths)
	private void clickThreeMonth(View v) {
		if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(3);
		}
	}

	@Click(R.id.btnBuySixMonths)
	private void clickHalfYear(View v) {
		if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(6);
		}
	}

	@Click(R.id.btnBuyTwelveMonths)
	private void clickYear(View v) {
		if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
			callBuyStart(12);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//월별 결제 시작
	private void callBuyStart(final int month) {
		if (isWithoutServer) {
			// nextInt(1000000000) yields 0 to 999,999,999, which always fits in an int, so the
			// parse in onResultBuyStart succeeds on this path. For example, a draw of 42 becomes
			// "42" and then paymentNumber 42.
			onResultBuyStart(String.valueOf(new SecureRandom().nextInt(1000000000)), month);
		} else {
			// Server path: a failed request shows the message with " 2" appended, and code 1
			// passes the "entity" string on unchanged.
			GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
				@Override
				public GBean fail(GBean bean, String message) {
					AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, message + " 2");
					return null;
				}

				@Override
				public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
					Log.d("responseData", rawResponse.toString() + " ");
					if (code == 1) {
						String pn = Json.Obj.getString(rawResponse, "entity");

						onResultBuyStart(pn, month);
					}

					return null;
				}
			};
			GHClient c = Api.buyStartItem(this, app.getUserManager().getUserNumber(), month, h);
			c.addProgress();
			GExecutor.getInstance().execute(c);
		}
	}

	/**
	 * pn must be a decimal integer string, or parseInt throws before any field changes. The number
	 * and month are stored before the switch, so they are set even when no request is sent.
	 */
	private void onResultBuyStart(String pn, final int month) {
		paymentNumber = Integer.parseInt(pn);
		paymentMonth = month;
		Log.d("responseData", String.valueOf(paymentNumber) + " ");
		switch (month) {
			case 1:
				// For month 1, the payment number becomes the tid, so the store result can be
				// matched to the payment the server opened, and mAbsRequestCallback receives the
				// outcome.
				PaymentParams params = new PaymentParams.Builder("YOUR_ONESTORE_APP_ID", Item.ONE.getId()).addTid(String.valueOf(paymentNumber)).build();
				mIapPlugin.sendPaymentRequest(mAbsRequestCallback, params);
				break;
			// Months 3, 6 and 12 land here and send no payment request.
			default:
				break;
		}
	}

	//월별 결제 종료
	private void callBuyEnd(final Transaction transaction, int paymentNumber) {
		// Closes a payment with the passed paymentNumber, which shadows the field. On code 1, the
		// entity's "sdate" and "edate" are copied into the cached user info and saved back; other
		// codes show the server message.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override
			public GBean fail(GBean bean, String message) {
				AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, message);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				Log.d("responseData", rawResponse.toString() + " ");

				if (code == 1) {

					JSONObject entity = Json.Obj.getJSONObject(rawResponse, "entity");
					JSONObject userObj = app.getUserManager().getUserInfo();
					Json.Obj.put(userObj, "sdate", Json.Obj.getString(entity, "sdate")); //시작날짜
					Json.Obj.put(userObj, "edate", Json.Obj.getString(entity, "edate")); //종료날짜
					app.getUserManager().setUserInfo(userObj);
					Log.d("Purchase Result", app.getUserManager().getUserInfo().toString());
				} else {
					AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, message);
				}

				return null;
			}
		};

		// A null transaction sends nothing and leaves lockBack alone. Otherwise, the back key is
		// locked once the request is queued.
		if (transaction != null) {
			GHClient c = Api.buyEndItem(this, app.getUserManager().getUserNumber(), paymentNumber, transaction.getPurchaseInfo(), transaction.getDataSignature(), h);
			c.addProgress();
			GExecutor.getInstance().execute(c);
			lockBack = true;
		}

	}

	//월별 결제 완료시
	private void callBuyConsume(final Transaction transaction) {
		// On code 1, shows the success message and chains into refreshUserInfo; any other code
		// shows the server message.
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override
			public GBean fail(GBean bean, String message) {
				AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, message);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				Log.d("responseData", rawResponse.toString() + " ");
				if (code == 1) {
					AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, getString(R.string.my_purchase_billing_success));
					refreshUserInfo();
				} else {
					AlertUtils.toastShort(MyPurchaseBillingOneStoreActivity.this, message);
				}
				return null;
			}
		};

		// transaction is dereferenced here, so callers must pass a non-null one.
		GHClient c = Api.endInAppPayUseForAndroid(this, app.getUserManager().getUserNumber(), transaction.getPurchaseInfo(), transaction.getDataSignature(), h);
		c.addProgress();
		GExecutor.getInstance().execute(c);
	}

	private void refreshUserInfo() {
		GHHandler<JSONObject> h = new GHHandler<JSONObject>(1) {
			@Override
			public GBean fail(GBean bean, String message) {
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject result, int code, String message, JSONObject rawResponse) {
				if (code == 1) {
					Log.d("CustomCenter", rawResponse.toString());
					app.getUserManager().setUserInfo(result);
					// Only a successful reload releases the back key; a failure leaves it locked.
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
