/*
 * Menu of four topic buttons. Each button opens MDInfoDetailActivity with a page number from 0 to
 * 3, which picks the image that screen shows.
 */
package com.calledor.mentaldoctor.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import ra.genius.query.finder.annotation.Click;

public class MDInfoActivity extends BaseSlideActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_md_info);
		
		init();
	}
	
	private void init() {
		setTitle(getString(R.string.mental_info_title));
	}
	
	/**
	 * A single launch path for all four buttons; the number goes under the "pageNum" key that
	 * MDInfoDetailActivity declares as its extra.
	 */
	private void goDetails(View v, int pageNum) {
		
		Intent intent = new Intent(this, MDInfoDetailActivity.class);
		intent.putExtra("pageNum", pageNum);
		startActivity(intent);
	}
	
	@Click(R.id.goWhen)
	private void goWhen(View v) {
		goDetails(v, 0);
	}
	
	@Click(R.id.goWhere)
	private void goWhere(View v) {
		goDetails(v, 1);
	}
	
	@Click(R.id.goHow)
	private void goHow(View v) {
		goDetails(v, 2);
	}
	
	@Click(R.id.goEffect)
	private void goEffect(View v) {
		goDetails(v, 3);
	}
}
