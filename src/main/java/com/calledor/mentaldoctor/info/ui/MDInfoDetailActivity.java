/*
 * Shows one full-screen info image chosen by the pageNum extra set in MDInfoActivity, mapping 0 to
 * 3 onto four drawables. The title is fixed for all pages.
 */
package com.calledor.mentaldoctor.info.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class MDInfoDetailActivity extends BaseSlideActivity {
	@FindId(R.id.imgPage)
	private ImageView imgPage;
	
	@Extra("pageNum")
	private int pageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_md_info_detail);
		
		// Loaded before the switch, so a pageNum outside 0 to 3 still shows the first page's image
		// instead of leaving the view empty.
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.md_info_when);
		
		// For example, pageNum 2 from the goHow button replaces the default with md_info_how.
		switch (pageNum) {
		case 0:
			drawable = ContextCompat.getDrawable(this, R.drawable.md_info_when);
			break;
		case 1:
			drawable = ContextCompat.getDrawable(this, R.drawable.md_info_where);
			break;
		case 2:
			drawable = ContextCompat.getDrawable(this, R.drawable.md_info_how);
			break;
		case 3:
			drawable = ContextCompat.getDrawable(this, R.drawable.md_info_effect);
			break;
		}
		
		imgPage.setImageDrawable(drawable);
		
		init();
	}
	
	private void init() {
		setTitle(getString(R.string.mental_info_title));
	}
}
