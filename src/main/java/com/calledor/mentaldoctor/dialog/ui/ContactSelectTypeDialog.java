/*
 * Dialog for picking one of four contact types, coded 1 to 4. show pre-checks the radio button
 * that matches the given code and stores the OnSelectItemListener; tapping a radio button closes
 * the dialog and passes its code to that listener. Every show installs a no-op dismiss listener,
 * so btnClose's BUTTON_NEGATIVE reaches nothing and any listener set earlier is replaced.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.calledor.mentaldoctor.R;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

public class ContactSelectTypeDialog extends BaseDialog
{
    public interface OnSelectItemListener
    {
        void select(int position);
    }

    private OnSelectItemListener listener;

    @FindId(R.id.radioGeneral)
    private RadioButton radioGeneral;

    @FindId(R.id.radioService)
    private RadioButton radioService;

    @FindId(R.id.radioPurchase)
    private RadioButton radioPurchase;

    @FindId(R.id.radioCheckout)
    private RadioButton radioCheckout;

    @FindId(R.id.radioGroup)
    private RadioButton radioGroup;

    private int which;

    public ContactSelectTypeDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_select_type);
        setCancelable(true);
    }

    public void show(int which, OnSelectItemListener listener)
    {
        super.show();

        this.which = which;
        this.listener = listener;

        setOnDialogDismissListener(new OnDialogDismissListener()
        {
            @Override
            public void onDialogDismiss(int which, Object obj)
            {

            }
        });

        // Codes 1 to 4 map to radioGeneral, radioService, radioPurchase and radioCheckout; any
        // other value, such as 0, checks no button here.
        switch (which)
        {
            case 1:
                radioGeneral.setChecked(true);
                break;
            case 2:
                radioService.setChecked(true);
                break;
            case 3:
                radioPurchase.setChecked(true);
                break;
            case 4:
                radioCheckout.setChecked(true);
                break;
        }
    }


    @Clicks({R.id.btnClose})
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    /**
     * The same 1 to 4 codes come back, so a code passed to show matches the one reported for the
     * same button; listener must be non-null, as it is called without a check after dismiss().
     */
    @Click(R.id.radioGeneral)
    private void clickedGeneral(View view)
    {
        ContactSelectTypeDialog.this.dismiss();
        listener.select(1);
    }

    @Click(R.id.radioService)
    private void clickedService(View view)
    {
        ContactSelectTypeDialog.this.dismiss();
        listener.select(2);
    }

    @Click(R.id.radioPurchase)
    private void clickedPurchase(View view)
    {
        ContactSelectTypeDialog.this.dismiss();
        listener.select(3);
    }

    @Click(R.id.radioCheckout)
    private void clickedCheckout(View view)
    {
        ContactSelectTypeDialog.this.dismiss();
        listener.select(4);
    }

}
