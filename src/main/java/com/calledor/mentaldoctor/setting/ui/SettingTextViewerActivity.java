/*
 * Opens a titled WebView for one of three document types, chosen by the VIEWER_TYPE intent extra
 * and defaulting to TYPE_POLICY when no extra is given. init picks the title and the asset URL in
 * two separate switches on viewerType. It then installs a client that keeps link navigation inside
 * the WebView and loads the page.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class SettingTextViewerActivity extends BaseSlideActivity {
    public static final String VIEWER_TYPE = "viewer_type";

    public static final int TYPE_POLICY = 1;
    public static final int TYPE_GUIDE = 2;
    public static final int TYPE_COPYRIGHT = 3;

    @FindId(R.id.webView)
    private WebView webView;
    @Extra(VIEWER_TYPE)
    private int viewerType = TYPE_POLICY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_text_viewer);
        init();
    }

    private void init() {
        String titleName = "";
        // TYPE_POLICY and any unrecognised value fall to default and get the terms title. Only
        // TYPE_GUIDE uses a literal title instead of a string resource.
        switch (viewerType) {
            default:
                titleName = getString(R.string.setting_text_viewer_term);
                break;
            case TYPE_GUIDE:
                titleName = "이용안내";
                break;
            case TYPE_COPYRIGHT:
                titleName = getString(R.string.setting_text_viewer_copyright);
                break;
        }
        setTitle(titleName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String url = "";
        // Only TYPE_COPYRIGHT loads a named asset. TYPE_GUIDE and every other value load
        // blank.html.
        switch (viewerType) {
            case TYPE_COPYRIGHT:
                url = "file:///android_asset/" + getString(R.string.assets_copyright);
                break;
            case TYPE_GUIDE:
                url = "file:///android_asset/blank.html";
                break;
            default:
                url = "file:///android_asset/blank.html";
                break;
        }
        webView.loadUrl(url);
    }

    @Click(R.id.finishViewer)
    private void finishViewer(View v) {
        finish();
    }
}
