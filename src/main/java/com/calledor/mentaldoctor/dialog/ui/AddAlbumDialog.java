/*
 * Dialog that takes an album name, rejects a blank one, and sends it with the stored albumNumber
 * to Api.saveMyAlbum, closing once the server answers. show(listener) leaves albumNumber as it is,
 * while show(albumNumber, name, listener) prefills the text field and keeps the number for the
 * request. A success return code reaches the dismiss listener as BUTTON_POSITIVE; other codes
 * close the dialog through plain dismiss() without calling the listener.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.Constants;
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

public class AddAlbumDialog extends BaseDialog
{
    @FindId(R.id.edtAlbumName)
    private EditText edtAlbumName;

    /**
     * Sent as-is with the request and empty by default; only the three-argument show sets it, so a
     * value from an earlier call on the same instance remains when the one-argument show is used.
     */
    private String albumNumber = "";

    public AddAlbumDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_album);

        setCancelable(true);
    }

    public void show(OnDialogDismissListener listener)
    {
        super.show();

        setOnDialogDismissListener(listener);
    }

    public void show(String _albumNumber, String _albumName, OnDialogDismissListener listener)
    {
        // super.show() comes first because the first show runs onCreate, whose setContentView
        // binds edtAlbumName; setting the text before that would reach an unbound field.
        super.show();

        albumNumber = _albumNumber;

        edtAlbumName.setText(_albumName);

        setOnDialogDismissListener(listener);
    }

    @Click(R.id.btnConfirm)
    private void clickedConfirm(View v)
    {
        // Trimming makes a name of only spaces count as empty, so it gets the alert, the dialog
        // stays open and no request is sent.
        String albumName = edtAlbumName.getText().toString().trim();
        if(TextUtils.isEmpty(albumName))
        {
            AlertUtils.showAlert(getContext(), getContext().getString(R.string.add_album_name_empty), null);
            return;
        }

        saveMyAlbum(albumName);
    }

    @Clicks({R.id.btnClose, R.id.btnDismiss})
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    private void saveMyAlbum(String albumName)
    {
        GHHandler<String> handler = new GHHandler<String>(3)
        {
            @Override
            public GBean result(GBean response, String entity, int returnCode, String returnMessage, JSONObject responseData)
            {
                // Any code other than Constants.RETURN_SUCCESS closes without a listener call,
                // while success closes through dismiss(BUTTON_POSITIVE) so the listener receives
                // that code.
                if(returnCode != Constants.RETURN_SUCCESS)
                    AddAlbumDialog.this.dismiss();
                else
                    AddAlbumDialog.this.dismiss(BaseDialog.BUTTON_POSITIVE);

                return null;
            }

            @Override
            public GBean fail(GBean response, String errorMessage)
            {
                // On a transport failure nothing happens here, so the dialog stays open with the
                // entered name.
                return null;
            }
        };

        // addProgress is called on the client before execute hands it to the shared GExecutor.
        GHClient client = Api.saveMyAlbum(getContext(), app.getUserManager().getUserNumber(), albumNumber, albumName, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
