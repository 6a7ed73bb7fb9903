/*
 * Dialog that reads a code from a text field and registers it for the current user through
 * Api.setUserSerialCode. Confirm queues the request and closes the dialog at once, so the answer
 * arrives after the dialog is gone. Return code 1 is passed with the response JSON to the
 * OnResultListener, and any other code is shown as an alert on the dialog's context. Within this
 * class the dismiss listener is reached only by the close buttons, as BUTTON_NEGATIVE.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

public class AddVoucherDialog extends BaseDialog
{
    /**
     * Receives the return code, which is 1 wherever this class calls it, together with the full
     * responseData of the reply.
     */
    public interface OnResultListener
    {
        void onResult(int code, JSONObject responseData);
    }

    /**
     * The trimmed text of this field is the value sent as the serial code.
     */
    @FindId(R.id.edtAlbumName)
    private EditText edtAlbumName;
    private OnResultListener listener;

    public AddVoucherDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_voucher);
        setCancelable(true);
    }

    public void show(OnDialogDismissListener listener)
    {
        super.show();

        setOnDialogDismissListener(listener);
    }


    @Click(R.id.btnConfirm)
    private void clickedConfirm(View v)
    {
        String albumName = edtAlbumName.getText().toString().trim();

        // Length is checked after trimming, so whitespace-only input gets the alert and the dialog
        // stays open.
        if(albumName.length() < 1)
        {
            AlertUtils.showAlert(getContext(), app.getString(R.string.please_enter_voucher_number), null);
        }
        else
        {
            addVoucher(albumName);
            // dismiss() runs right after the request is queued, without waiting for the reply and
            // without calling the dismiss listener; the outcome is delivered only through
            // OnResultListener or the error alert.
            dismiss();
        }
    }

    public void setOnResultListener(OnResultListener listener)
    {
        this.listener = listener;
    }

    @Clicks({R.id.btnClose, R.id.btnDismiss})
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    private void addVoucher(String albumName)
    {
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1)
        {
            @Override
            public GBean result(GBean response, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData)
            {
                Log.d("responseData", responseData.toString());

                // Success is tested against the literal 1 here; with no OnResultListener set, a
                // successful reply produces no visible effect.
                if(returnCode == 1)
                {
                    if(AddVoucherDialog.this.listener != null)
                        AddVoucherDialog.this.listener.onResult(returnCode, responseData);
                }
                else
                    AlertUtils.showAlert(AddVoucherDialog.this.getContext(), returnMessage, null);

                return null;
            }

            @Override
            public GBean fail(GBean response, String errorMessage)
            {
                // A transport failure produces neither an alert nor a callback.
                return null;
            }
        };

        GHClient client = Api.setUserSerialCode(context, app.getUserManager().getUserNumber(), albumName, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
