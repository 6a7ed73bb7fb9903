package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off. Pages still change through setCurrentItem.
 */
public class BaseViewPager extends ViewPager {

	private boolean flingAble = true;

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false stops the pager from taking touch events, so swiping no longer turns pages.
	 */
	public void setFlingAble(boolean flingAble) {
		this.flingAble = flingAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return flingAble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return flingAble && super.onTouchEvent(ev);
	}
}
