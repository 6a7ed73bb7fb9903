/*
 * Displays one local document in a WebView and closes the host activity from a finish button. The
 * URL comes from the fragment arguments under "url", so the fragment must be created with a Bundle
 * holding that key, as SettingTermActivity does.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseFragment;

import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class SettingTermFragment extends BaseFragment {

    @FindId(R.id.webView)
    private WebView webView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // returns that view instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_term, container, false);

        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GQuery finder = GQuery.create();

        // Looks up the WebView inside the cached rootView and loads the page each time the view is
        // created.
        webView = finder.find(R.id.webView, rootView);
        webView.loadUrl(getArguments().getString("url"));
        Button finishViewer = (Button) rootView.findViewById(R.id.finishViewer);
        finishViewer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole host activity, not only this tab.
                getActivity().finish();
            }
        });
    }

    @Click(R.id.finishViewer)
    private void finishViewer(View v) {
        getActivity().finish();
    }
}
