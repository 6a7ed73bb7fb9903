/*
 * Base for the app's dialogs: applies the AppThemeDialog style, keeps the Context and
 * BaseApplication for subclasses, and binds layout views through GQuery whenever the content
 * changes. dismiss(which) and dismiss(which, obj) report a button code and an optional result
 * object to the registered OnDialogDismissListener and then close. Plain dismiss(), back press and
 * outside touches close without calling that listener.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.BaseApplication;

import ra.genius.query.finder.GQuery;

public class BaseDialog extends Dialog
{
    public interface OnDialogDismissListener
    {
        void onDialogDismiss(int which, Object obj);
    }

    protected GQuery GQ = new GQuery();

    protected Context context;
    protected BaseApplication app;

    protected OnDialogDismissListener dialogDismissListener = null;


    public BaseDialog(Context context)
    {
        super(context, R.style.AppThemeDialog);

        this.context = context;
        // The cast requires the application object to be a BaseApplication; any other application
        // class throws ClassCastException here.
        app = (BaseApplication)context.getApplicationContext();
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        // Dialog calls onContentChanged after setContentView, so GQ.apply sees the freshly set
        // layout; the subclasses' @FindId fields are never assigned in their own code and depend
        // on this step.
        GQ.apply(getContext(), this, findViewById(android.R.id.content));
    }

    protected <T> T find(int id)
    {
        return GQ.find(id);
    }

    protected <T> T find(int id, View holder)
    {
        return GQ.find(id, holder);
    }

    protected View view(int id)
    {
        return GQ.view(id);
    }

    protected View view(int id, View holder)
    {
        return GQ.view(id, holder);
    }

    protected void click(int... id)
    {
        GQ.click(id);
    }

    protected void click(int id, String handlerName)
    {
        GQ.click(id, handlerName);
    }

    public void dismiss(int which)
    {
        dismiss(which, null);
    }

    public void dismiss(int which, Object obj)
    {
        // The listener, when set, runs before the dialog closes; each setOnDialogDismissListener
        // call replaces the earlier listener.
        if(dialogDismissListener != null)
            dialogDismissListener.onDialogDismiss(which, obj);

        dismiss();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener dialogDismissListener)
    {
        this.dialogDismissListener = dialogDismissListener;
    }
}
