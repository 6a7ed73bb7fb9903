package com.calledor.mentaldoctor.util.loop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A row of dots under a looping ViewPager: one dot per real item, the dot of the current item
 * filled. A position of the looping adapter is folded back onto the real items (position %
 * getRealCount()).
 */
public class LoopingCirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;

	public LoopingCirclePageIndicator(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		gap = 8 * density;
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.WHITE);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(Color.WHITE);
	}

	/**
	 * Count of real items: getRealCount() for a looping adapter, getCount() otherwise.
	 */
	private int getRealCount() {
		if (viewPager == null) return 0;
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) return 0;
		if (adapter instanceof LoopingPagerAdapter) return ((LoopingPagerAdapter) adapter).getRealCount();
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) Math.ceil(radius * 2 + gap) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getRealCount();
		// A single banner needs no indicator.
		if (count < 2) return;

		float step = radius * 2 + gap;
		float left = (getWidth() - (count - 1) * step) / 2f;
		// The row sits at the bottom of the view, which lies over the bottom of the banner.
		float cy = getHeight() - getPaddingBottom() - gap / 2 - radius;
		int selected = currentPage % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == selected ? paintFill : paintStroke);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) return;
		if (viewPager != null) viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
