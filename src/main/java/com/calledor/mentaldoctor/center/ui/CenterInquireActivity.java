/*
 * Inquiry form. The user picks a category from a dialog, enters a title and message, confirms, and
 * the inquiry is sent with the current user number. contactType stays 0 until a category is
 * chosen, and sending is blocked while it is 0. Choosing a category updates both contactType and
 * the button label. A success result sets RESULT_OK and closes the screen. A separate button opens
 * the dialer with the support number.
 */
package com.calledor.mentaldoctor.center.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.ContactSelectTypeDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class CenterInquireActivity extends BaseSlideActivity {
	
	/**
	 * 0 means no category chosen. The selection dialog gives labels to values 1 through 4.
	 */
	private int contactType = 0;
	
	@FindId(R.id.btnSelectType)
	private Button btnSelectType;
	
	@FindId(R.id.editContent)
	private EditText editContent;
	
	@FindId(R.id.editTitle)
	private EditText editTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_center_inquire);
		
		init();
	}
	
	@Click(R.id.callCS)
	private void goCSCall(View v) {
		String phoneNumber = "15550100";
		// ACTION_DIAL only fills in the dialer and leaves placing the call to the user.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
		startActivity(intent);
	}
	
	private void init() {
		
		setTitle(getString(R.string.inquire_title));
	}
	
	@Click(R.id.btnConfirm)
	private void clickSend(View v) {
		
		// Checked before any text is read. The dialog can't be cancelled and has only an OK
		// button.
		if (contactType == 0) {
			new AlertDialog.Builder(this)
				.setMessage(R.string.inquire_send_select)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.create()
				.show();
			return;
		}
		
		final String message = editContent.getText().toString();
		final String title = editTitle.getText().toString();
		
		// The message is checked before the title, so when both are empty only the message alert
		// appears.
		if (TextUtils.isEmpty(message)) {
			AlertUtils.showAlert(this, getString(R.string.center_inquire_comment), null);
		} else {
			if (TextUtils.isEmpty(title)) {
				AlertUtils.showAlert(this, getString(R.string.center_inquire_title), null);
			} else {
				
				// The request is sent only from the positive button, using the title and message
				// captured at click time; edits made while the dialog is open are not sent.
				AlertUtils.showConfirm(this, getString(R.string.inquire_confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						sendRequestInquire(contactType, title, message);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}
	}
	
	private void sendRequestInquire(int ccDivision, String title, String contents) {
		
		// A new handler is built for each send.
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				// On a transport failure the error text is shown as a toast and the form stays
				// open for another try.
				AlertUtils.toastShort(CenterInquireActivity.this, errorMessage);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
				
				if (returnCode == Constants.RETURN_SUCCESS) {
					
					AlertUtils.toastShort(CenterInquireActivity.this, getString(R.string.inquiry_success));
					Intent intent = new Intent();
					// Tells the caller the inquiry succeeded; the intent carries no extras.
					setResult(RESULT_OK, intent);
					finish();
					
				} else {
					// A non-success code keeps the form and its contents so the user can resend.
					AlertUtils.toastShort(CenterInquireActivity.this, getString(R.string.inquiry_failed));
				}
				
				return null;
			}
		};
		
		GHClient client = Api.requestInquire(this, app.getUserManager().getUserNumber(), ccDivision, title, contents, handler);
		client.addProgress();
		GExecutor.getInstance().execute(client);
	}
	
	@Click(R.id.btnSelectType)
	private void clickSelectTypeDialog(View v) {
		
		ContactSelectTypeDialog contactSelectTypeDialog = new ContactSelectTypeDialog(this);
		// Passes the current contactType so the dialog can show the existing choice.
		contactSelectTypeDialog.show(contactType, new ContactSelectTypeDialog.OnSelectItemListener() {
			
			@Override
			public void select(int which) {
				contactType = which;
				
				// A value outside 1–4 leaves the button label empty, while contactType still takes
				// that value.
				String name = "";
				switch(contactType) {
					case 1: name = getString(R.string.inquiry_general); break;
					case 2: name = getString(R.string.inquiry_service); break;
					case 3: name = getString(R.string.inquiry_purchase); break;
					case 4: name = getString(R.string.inquiry_paid); break;
				}
				btnSelectType.setText(name);
			}
		});
	}
}
