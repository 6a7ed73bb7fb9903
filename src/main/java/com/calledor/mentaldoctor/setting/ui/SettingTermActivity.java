package com.calledor.mentaldoctor.setting.ui;

import android.os.Bundle;
import android.widget.Button;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.widget.BaseViewPager;

import ra.genius.query.finder.annotation.FindId;

/*
 * 설정 이용약관
 * */
public class SettingTermActivity extends BaseSlideActivity {
    @FindId(R.id.viewPager)
    private BaseViewPager viewPager;
    @FindId(R.id.btnTerms)
    private Button btnTerms;
    @FindId(R.id.btnCharged)
    private Button btnCharged;
    @FindId(R.id.btnPrivacy)
    private Button btnPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_term);
        setStatusBarColor(getWindow());
        setTitle(getString(R.string.setting_term_title));
        initTab();
    }

    @Override
    protected void initTab() {
        super.initTab();
        // Buttons line up with modes: terms, charged service and privacy are modes 0, 1 and 2.
        makeMenuTab(btnTerms, SettingTermFragment.class, getArguments(0), null);
        makeMenuTab(btnCharged, SettingTermFragment.class, getArguments(1), null);
        makeMenuTab(btnPrivacy, SettingTermFragment.class, getArguments(2), null);

        selectMenu(0);
        regPagerEvent();
    }

    private Bundle getArguments(int mode) {
        // A mode outside 0 to 2 leaves the URL as an empty string.
        String url = "";
        switch (mode) {
            case 0:
                url = "file:///android_asset/" + getString(R.string.assets_terms);
                break;
            case 1:
                url = "file:///android_asset/" + getString(R.string.assets_charged_service);
                break;
            case 2:
                url = "file:///android_asset/" + getString(R.string.assets_privacy);
                break;
        }
        Bundle bundle = new Bundle();
        // SettingTermFragment reads this same "url" key to load its page.
        bundle.putString("url", url);
        return bundle;
    }
}
