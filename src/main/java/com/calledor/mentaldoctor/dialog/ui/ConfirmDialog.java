/*
 * Two-button confirmation dialog built like AlertDialog: shorter show overloads supply an empty
 * title, a null listener and the cancel and confirm strings, and all end in the five-argument
 * form, which sets the texts after super.show() has bound the views. btnConfirm reports
 * BUTTON_POSITIVE and btnDismiss BUTTON_NEGATIVE. btnClose closes through plain dismiss(), so the
 * listener gets no call.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.util.Utils;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class ConfirmDialog extends BaseDialog
{
    @FindId(R.id.title)
    private TextView title;

    @FindId(R.id.titleContainer)
    private View titleContainer;

    @FindId(R.id.content)
    private TextView content;

    @FindId(R.id.btnConfirm)
    private Button btnConfirm;

    @FindId(R.id.btnDismiss)
    private Button btnDismiss;


    public static ConfirmDialog create(Context context)
    {
        return new ConfirmDialog(context);
    }

    public ConfirmDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setCancelable(true);
    }

    public void show(String content)
    {
        show("", content);
    }

    public void show(String title, String content)
    {
        show(title, content, null);
    }

    public void show(String title, String content, OnDialogDismissListener listener)
    {
        // The negative label comes first and the positive second, matching the five-argument
        // signature; swapping them would put the confirm text on btnDismiss.
        show(title, content, context.getString(R.string.cancel), context.getString(R.string.confirm), listener);
    }

    public void show(String title, String content, String negativeButtonLabel, String positiveButtonLabel, OnDialogDismissListener listener)
    {
        super.show();

        setOnDialogDismissListener(listener);

        this.title.setText(title);
        this.content.setText(content);
        btnConfirm.setText(positiveButtonLabel);
        btnDismiss.setText(negativeButtonLabel);

        // The title row is hidden whenever Utils.isNullOfEmpty(title) holds, as with the empty
        // title passed by show(content).
        int vis = Utils.isNullOfEmpty(title) ? View.GONE : View.VISIBLE;
        titleContainer.setVisibility(vis);
    }

    @Click(R.id.btnDismiss)
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    @Click(R.id.btnConfirm)
    private void clickedConfirm(View v)
    {
        dismiss(BaseDialog.BUTTON_POSITIVE);
    }

    @Click(R.id.btnClose)
    private void clickedClose(View v)
    {
        // Closing this way skips the listener, so a caller waiting for BUTTON_NEGATIVE gets no
        // event from this button.
        dismiss();
    }
}
