/*
 * Row of page indicators for a ViewPager: one ImageView per page, with the current page's
 * indicator marked selected and a tap on any indicator moving the pager to its page. Call
 * setViewPager first to attach the pager and register a page listener; notifyDataSetChanged then
 * builds the indicators from the adapter's page count. Selection is matched by child index, which
 * works because indicators are added in page order.
 */
package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewPagerIndicator extends LinearLayout {
	private Context context;
	
	private ViewPager viewPager;
	private int margin = 0;
	/**
	 * Image resource for each indicator; -1 leaves them without an image.
	 */
	int resId = -1;

	public ViewPagerIndicator(Context context) {
		super(context);
		this.context = context;
	}
	
	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setViewPager(ViewPager viewPager, int margin) {
		this.viewPager = viewPager;
		this.margin = margin;
		
		// Each call adds another page listener to the pager, so calling it again on the same pager
		// makes selection run once per registration.
		regEvent();
	}

	/**
	 * 일단 페이징만
	 * */
	private void regEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void selectIndicator(int position) {
		int icnt = getChildCount();
		// A position past the last child leaves every indicator unselected.
		for(int i = 0 ; i < icnt ; i++){
			View child = getChildAt(i);
			if (i == position) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	private LayoutParams getLayoutParams(View child, int width) {
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		params.width = width;
		return params;
	}
	
	public void notifyDataSetChanged() {
		notifyDataSetChanged(-1);
	}

	/**
	 * @param  resId - indicator image resource, -1 for none
	 * */
	public void notifyDataSetChanged(int resId) {
		// Indicators are rebuilt from scratch on each call, so the existing ones and their click
		// listeners are discarded.
		removeAllViews();
		
		this.resId = resId;

		// With 0 or 1 pages there is nothing to switch, so the row is hidden; this line needs the
		// pager to already have an adapter.
		if (viewPager.getAdapter().getCount() < 2) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			addIndicator();
		}
	}
	
	private void addIndicatorEvent() {
		int icnt = viewPager.getAdapter().getCount();
		for(int i = 0 ; i < icnt ; i++){
			View child = getChildAt(i);
			final int position = i;
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(position);
				}
			});
		}	
	}
	
	/**
	 * Adds one clickable indicator per page, spaced by the margin.
	 * */
	private void addIndicator() {
		int currentPosition = viewPager.getCurrentItem();
		int icnt = viewPager.getAdapter().getCount();
		for(int i = 0 ; i < icnt ; i++){
			ImageView imageView = new ImageView(context);
			
			if(resId != -1)
				imageView.setImageResource(resId);
			
			if(currentPosition == i){
				imageView.setSelected(true);
			}
			
			// The last indicator keeps default params, so with 3 pages and a margin of 8 only the
			// first two get 8 px of right spacing.
			if(i != icnt - 1){
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.rightMargin = margin;
				imageView.setLayoutParams(params);
			}
			
			final int position = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(position);
				}
			});
			
			addView(imageView);
		}
	}

}
