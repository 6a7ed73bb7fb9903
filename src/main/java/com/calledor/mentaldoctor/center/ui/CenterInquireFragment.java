/*
 * The same inquiry form as CenterInquireActivity, packaged as a fragment. It uses the same
 * category check, the same validation order, and the same confirm-then-send flow with the current
 * user number. On success it does not close anything; it posts OnPostInquireEvent on the default
 * EventBus and leaves the reaction to subscribers. contactType starts at 0 and blocks sending
 * until a category is picked from the dialog.
 */
package com.calledor.mentaldoctor.center.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseFragment;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.ContactSelectTypeDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class CenterInquireFragment extends BaseFragment {
	
	private int contactType = 0;
	
	@FindId(R.id.btnSelectType)
	Button btnSelectType;
	
	@FindId(R.id.editContent)
	EditText editContent;
	
	@FindId(R.id.editTitle)
	EditText editTitle;
	
	/**
	 * Arguments are an empty Bundle, so the fragment needs no input.
	 */
	public static CenterInquireFragment newInstance() {
		
		Bundle args = new Bundle();
		
		CenterInquireFragment fragment = new CenterInquireFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The view is stored in the inherited rootView field and also returned.
		rootView = inflater.inflate(R.layout.fragment_center_inquire, container, false);
		
		return rootView;
	}
	
	@Click(R.id.btnConfirm)
	void clickSend(View v) {
		
		// Blocks sending until a category is chosen, using a dialog with only an OK button that
		// can't be cancelled.
		if (contactType == 0) {
			new AlertDialog.Builder(getActivity())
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
		
		// The message is checked before the title, so only one alert shows when both are empty.
		if (TextUtils.isEmpty(message)) {
			AlertUtils.showAlert(getActivity(), getString(R.string.center_inquire_comment), null);
		} else {
			if (TextUtils.isEmpty(title)) {
				AlertUtils.showAlert(getActivity(), getString(R.string.center_inquire_title), null);
			} else {
				
				// Sends only after the positive button, using the title and message captured when
				// Confirm was clicked.
				AlertUtils.showConfirm(getActivity(), getString(R.string.inquire_confirm), new DialogInterface.OnClickListener() {
					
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
		
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				// A transport failure shows the error text as a toast and leaves the form filled.
				AlertUtils.toastShort(getActivity(), errorMessage);
				return null;
			}

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
				
				if (returnCode == Constants.RETURN_SUCCESS) {
					
					AlertUtils.toastShort(getActivity(), getString(R.string.inquiry_success));

					// Success is reported only through this event; the fragment does not clear its
					// own fields.
					EventBus.getDefault().post(new OnPostInquireEvent());

				} else {
					// A non-success code keeps the form contents for a retry.
					AlertUtils.toastShort(getActivity(), getString(R.string.inquiry_failed));
				}
				
				return null;
			}
		};
		
		GHClient client = Api.requestInquire(getActivity(), app.getUserManager().getUserNumber(), ccDivision, title, contents, handler);
		client.addProgress();
		GExecutor.getInstance().execute(client);
	}
	
	@Click(R.id.btnSelectType)
	void clickSelectTypeDialog(View v) {
		
		ContactSelectTypeDialog contactSelectTypeDialog = new ContactSelectTypeDialog(getActivity());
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

	/**
	 * Carries no data; subscribers react to its type alone.
	 */
	class OnPostInquireEvent {}
}
