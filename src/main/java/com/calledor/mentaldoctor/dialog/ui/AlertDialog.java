/*
 * Single-button message dialog. The show overloads fill in defaults step by step, an empty title,
 * a null listener and the close string as button label, and all end in the four-argument form.
 * btnDismiss reports BUTTON_NEGATIVE to the listener, while btnClose closes through plain
 * dismiss() without calling it.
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

public class AlertDialog extends BaseDialog
{
    @FindId(R.id.title)
    private TextView title;

    @FindId(R.id.titleContainer)
    private View titleContainer;

    @FindId(R.id.content)
    private TextView content;

    @FindId(R.id.btnDismiss)
    private Button btnDismiss;

    public static AlertDialog create(Context context)
    {
        return new AlertDialog(context);
    }

    public AlertDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);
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
        show(title, content, context.getString(R.string.close), listener);
    }

    public void show(String title, String content, String buttonMessage, OnDialogDismissListener listener)
    {
        // super.show() runs onCreate on first use, so the bound views exist before their texts are
        // set below.
        super.show();

        setOnDialogDismissListener(listener);

        this.title.setText(title);
        this.content.setText(content);
        this.btnDismiss.setText(buttonMessage);

        // The title row is hidden whenever Utils.isNullOfEmpty(title) holds, which show(content)
        // relies on by passing an empty title.
        int vis = Utils.isNullOfEmpty(title) ? View.GONE : View.VISIBLE;
        titleContainer.setVisibility(vis);
    }

    @Click(R.id.btnDismiss)
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    @Click(R.id.btnClose)
    private void clickedClose(View v)
    {
        dismiss();
    }
}
