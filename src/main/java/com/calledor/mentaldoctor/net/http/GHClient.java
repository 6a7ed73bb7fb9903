/*
 * Extends the library HTTP client so each request carries the user's cookie and a cancellation
 * filter, drives the shared progress dialog, and keeps a readable copy of the query in mUrl for
 * logging. setUri resets mUrl to the uri plus "?" and runs setDefault, so parameters must be added
 * after setUri or they vanish from the logged copy. addParameter appends each value as name=value&
 * before passing it on. onCancel and cancel stop the request and close the dialog, and execute
 * prints mUrl and clears the dialog once super.execute returns.
 */
package com.calledor.mentaldoctor.net.http;

import android.content.Context;
import android.content.DialogInterface;

import com.calledor.mentaldoctor.base.BaseApplication;

import java.io.File;

import ra.genius.net.GBean;
import ra.genius.net.http.GHttpClient;
import ra.genius.net.http.handler.IHttpHandler;

public class GHClient extends GHttpClient implements DialogInterface.OnCancelListener {
    private String mLogMarker = "";
    private String mTag = "";
    private String mUrl = "";
    private Context mContext;
    private boolean mIsCancel = false;

    public GHClient(Context context) {
        this.mContext = context;
        mLogMarker = String.valueOf((int) (Math.random() * 1000));
    }

    @Override
    public GHttpClient setUri(String uri) {
        // mUrl only feeds the log line in execute; super.setUri receives the uri unchanged.
        mUrl = uri + "?";
        setDefault();
        return super.setUri(uri);
    }

    public void addProgress() {
        addProgress(this);
    }

    /**
     * 필수 설정
     */
    public void setDefault() {
        BaseApplication app = (BaseApplication) mContext.getApplicationContext();
        addCookies(app.getUserManager().getCookie());
        // Once onCancel has set mIsCancel, this handler returns null in place of the response
        // data, so a response that arrives after cancelling is not passed on as data.
        addHandler(new IHttpHandler() {

            @Override
            public GBean handle(GBean data) {
                return mIsCancel ? null : data;
            }
        });
    }

    public void addProgress(DialogInterface.OnCancelListener listener) {
        ProgressDialogManager.instance(mContext).show();
        // Resetting the flag here keeps an earlier cancel from discarding the response of the
        // request that is starting now.
        mIsCancel = false;
    }

    public void removeProgress() {
        ProgressDialogManager.instance(mContext).clear();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag is set before cancel so the handler already filters anything that is still in
        // flight.
        mIsCancel = true;
        cancel();
    }

    public GHttpClient addCmd(String cmd) {
        return addParameter("cmd", cmd);
    }

    @Override
    public GHttpClient addParameter(String name, Object value) {
        // Supported values are appended as their string form, e.g. addParameter("page", 2) adds
        // "page=2&"; other types are left out of mUrl but still go to super.
        if (value instanceof Integer) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof Boolean) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof String) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof Double) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof Long) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof Float) {
            mUrl += name + "=" + value + "&";
        } else if (value instanceof File) {
            File file = (File) value;
            // An existing regular file is logged as its absolute path in brackets, and anything
            // else as a placeholder text.
            if (file.isFile()) {
                mUrl += name + "=[" + file.getAbsolutePath() + "]&";
            } else {
                mUrl += name + "=파일없습니다.&";
            }
        }

        // The name is trimmed only for the real parameter; mUrl keeps it as given.
        return super.addParameter(name.trim(), value);
    }

    @Override
    public void cancel() {
        ProgressDialogManager.instance(mContext).clear();
        super.cancel();
    }

    @Override
    public void execute() {
        super.execute();
        System.out.println("mUrl : " + mUrl);
        // clear empties the whole dialog stack, so this closes the dialog even if other requests
        // had also called show.
        ProgressDialogManager.instance(mContext).clear();
    }
}
