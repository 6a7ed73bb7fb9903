/*
 * Hosts two tabs in a pager, the usage guide and the diagnosis list, switched by two buttons. The
 * guide fragment calls back through OnModeListener to retitle the first tab button. Results from
 * UseInfoDetailsActivity can switch the pager to the diagnosis tab.
 */
package com.calledor.mentaldoctor.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.widget.BaseViewPager;

import ra.genius.query.finder.annotation.FindId;

public class UseInfoActivity extends BaseSlideActivity implements
		UseInfoFragment.OnModeListener {

	@FindId(R.id.btnUseInfo)
	private Button btnUseInfo;

	@FindId(R.id.btnSelf)
	private Button btnSelf;

	@FindId(R.id.viewPager)
	private BaseViewPager viewPager;

	@FindId(R.id.containerPlayBar)
	private FrameLayout containerPlayBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_use_info);
		setStatusBarColor(getWindow());
		
		setTitle(getString(R.string.diagnosis_check_2));
		
		viewPager.setFlingAble(false);
		
		// 공통 탭을 생성
		initTab();
	}
	
	@Override
	protected void initTab() {
		super.initTab();		
		// The order of registration fixes the tab indices: 0 is the guide and 1 is the diagnosis
		// list, which selectMenu(1) and getItem(0) below rely on.
		makeMenuTab(btnUseInfo, UseInfoFragment.class, null, null);
		makeMenuTab(btnSelf, DiagnosisListFragment.class, null, null);
		
		selectMenu(0);
		
		regPagerEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restores the default label, undoing any title set through onAction.
		btnUseInfo.setText(getString(R.string.info_title));
	}
	
	@Override
	protected void pageChanged(int position) {
		super.pageChanged(position);
		
		// Every page change resets the guide tab's label and calls toggleOriginal on it, even when
		// the guide page itself is the one selected.
		UseInfoFragment fragment = (UseInfoFragment) pagerAdapter.getItem(0);
		if (fragment != null) {
			btnUseInfo.setText(getString(R.string.info_title));
			fragment.toggleOriginal();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only results under request code 72 that carry RESULT_OK and data; GO_TO_SELF
		// switches to the diagnosis tab, and other actions fall through.
		if (requestCode == 72) {
			if (resultCode == RESULT_OK && data != null) {
				String action = data.getStringExtra("ACTION");

				switch (action) {
				case UseInfoDetailsActivity.GO_TO_SELF:
					selectMenu(1);
					break;
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAction(Bundle bundle) {
		// Only "CHANGE_TITLE" acts, copying the bundle's title onto the first tab button; a null
		// action is ignored.
		String action = bundle.getString("action");
		
		if (action != null) {
			switch (action) {
			case "CHANGE_TITLE":
				btnUseInfo.setText(bundle.getString("title"));
				break;
			}
		}
	}
}
