/*
 * Shows one page of the usage guide, picking an image and a title by the index extra. It reports
 * the user's choice back to the caller as an ACTION extra with RESULT_OK, and UseInfoActivity
 * switches to the diagnosis tab when it receives GO_TO_SELF.
 */
package com.calledor.mentaldoctor.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class UseInfoDetailsActivity extends BaseSlideActivity {

    /**
     * Values sent back in the ACTION extra; the caller compares the result against these
     * constants.
     */
    public static final String GO_TO_MAIN = "GO_TO_MAIN";
    public static final String GO_TO_SELF = "GO_TO_SELF";
    public static final String GO_TO_SEARCH = "GO_TO_SEARCH";

    @FindId(R.id.btnUseInfo)
    private Button btnUseInfo;

    @FindId(R.id.btnSelf)
    private Button btnSelf;

    @FindId(R.id.imgIntro)
    private ImageView imgIntro;

    @Extra("index")
    private int index = -1;

    // filled in onCreate, once the activity has a context for getString
    private String[] titles;

    /**
     * Parallel to titles: entry i of each array belongs to the same page, so both must keep seven
     * entries in the same order, and index must fall in 0 to 6.
     */
    private int[] resIds = new int[]{
            R.drawable.img_info01,
            R.drawable.img_info02,
            R.drawable.img_info03,
            R.drawable.img_info04,
            R.drawable.img_info05,
            R.drawable.img_info06,
            R.drawable.img_info07
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titles = new String[]{
                getString(R.string.use_info_details_titles_1),
                getString(R.string.use_info_details_titles_2),
                getString(R.string.use_info_details_titles_3),
                getString(R.string.use_info_details_titles_4),
                getString(R.string.use_info_details_titles_5),
                getString(R.string.use_info_details_titles_6),
                getString(R.string.use_info_details_titles_7)
        };

        setContentView(R.layout.activity_use_info_detail);
        setStatusBarColor(getWindow());

        setTitle(getString(R.string.info_title));

        // Both arrays are read with the same index; for example, index 2 shows img_info03 with the
        // third title.
        int resId = resIds[index];
        String title = titles[index];

        // On this screen the first tab button shows the page title instead of a fixed label.
        btnUseInfo.setText(title);
        imgIntro.setImageResource(resId);
    }

    @Click(R.id.btnSelf)
    private void btnSelf(View v) {
        action(GO_TO_SELF);
    }

    @Click(R.id.titleBack)
    private void titleBack(View v) {
        // UseInfoActivity has no case for GO_TO_MAIN, so this only closes the page and returns to
        // the guide.
        action(GO_TO_MAIN);
    }

    @Click(R.id.searchBtn)
    private void searchBtn(View v) {
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no ACTION, unlike
        // the buttons that go through action.
        finish();
    }

    /**
     * Every button that reports back goes through here, so the caller always gets the same result:
     * RESULT_OK plus an ACTION string.
     */
    private void action(String MESSAGE) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("ACTION", MESSAGE);
        setResult(RESULT_OK, resultIntent);

        finish();
    }
}
