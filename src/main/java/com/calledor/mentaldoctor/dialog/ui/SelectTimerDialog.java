/*
 * Chooser of five timer options that closes and reports a code from 1 to 5: btn30min sends 1,
 * btn1hour 2, btn2hour 3, btn3hour 4 and btn6hour 5. show stores the listener and also installs a
 * dismiss listener that reports 0 to it.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;

import ra.genius.query.finder.annotation.Click;

public class SelectTimerDialog extends BaseDialog
{
    public interface OnSelectItemListener
    {
        void select(int position);
    }

    private OnSelectItemListener listener;
    private int which;

    public SelectTimerDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_timer);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void show(int which, final OnSelectItemListener listener)
    {
        super.show();

        this.which = which;
        this.listener = listener;

        // This listener runs only through dismiss(int) or dismiss(int, Object); the buttons, back
        // press and outside touches all use plain dismiss(), so none of them produce 0 within this
        // class.
        setOnDialogDismissListener(new OnDialogDismissListener()
        {
            @Override
            public void onDialogDismiss(int which, Object obj)
            {
                listener.select(0);
            }
        });
    }

    @Click(R.id.btn30min)
    private void btn30min(View v)
    {
        // Plain dismiss() precedes select, so the 0 callback above does not fire before the real
        // choice; listener must be non-null, as it is called without a check.
        this.dismiss();
        listener.select(1);
    }

    @Click(R.id.btn1hour)
    private void btn1hour(View v)
    {
        this.dismiss();
        listener.select(2);
    }

    @Click(R.id.btn2hour)
    private void btn2hour(View v)
    {
        this.dismiss();
        listener.select(3);
    }

    @Click(R.id.btn3hour)
    private void btn3hour(View v)
    {
        this.dismiss();
        listener.select(4);
    }

    @Click(R.id.btn6hour)
    private void btn6hour(View v)
    {
        this.dismiss();
        listener.select(5);
    }
}
