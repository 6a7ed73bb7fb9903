/*
 * Three-option chooser that closes and reports the picked option to an OnSelectItemListener:
 * btnGallery sends 0, btnCamera 1 and btnGeneral 2. show stores the listener and installs a no-op
 * dismiss listener, so btnClose reports nothing to the caller.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;

public class MyPageImageSelectDialog extends BaseDialog
{
    public interface OnSelectItemListener
    {
        void select(int position);
    }

    private OnSelectItemListener listener;

    public MyPageImageSelectDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_page_image_select);
        setCancelable(true);
    }

    public void show(OnSelectItemListener listener)
    {
        super.show();

        this.listener = listener;

        setOnDialogDismissListener(new OnDialogDismissListener()
        {
            @Override
            public void onDialogDismiss(int which, Object obj)
            {
            }
        });
    }

    @Clicks({R.id.btnClose})
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    @Click(R.id.btnGallery)
    private void clickedGallery(View view)
    {
        // dismiss() comes before select, so the dialog is already closing when the caller reacts;
        // the listener must be non-null, as it is called without a check.
        dismiss();
        listener.select(0);
    }

    @Click(R.id.btnCamera)
    private void clickedCamera(View view)
    {
        dismiss();
        listener.select(1);
    }

    @Click(R.id.btnGeneral)
    private void clickedGeneral(View view)
    {
        dismiss();
        listener.select(2);
    }
}
