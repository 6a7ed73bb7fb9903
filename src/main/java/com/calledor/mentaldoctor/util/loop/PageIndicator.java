package com.calledor.mentaldoctor.util.loop;

import android.support.v4.view.ViewPager;

/**
 * This is a view that can add indicator to ViewPager component.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setCurrentItem(int item);

	/**
	 * The indicator is itself an OnPageChangeListener. This takes one more listener besides it.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 *
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Notify the indicator that the data set has changed.
	 * </p>
	 */
	void notifyDataSetChanged();
}
