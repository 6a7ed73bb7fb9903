/*
 * Gives each grid cell half the spacing on every inner side, so neighbouring cells end up one full
 * spacing apart while the outer edges of the grid get none. Row and column come from the adapter
 * position and the column count. The last row is derived from the size of the backing list, so the
 * list must match the adapter.
 */
package com.calledor.mentaldoctor.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private List<?> collection;
	private int column;

	public GridSpacingItemDecoration(int spacing, List<?> collection, int column) {
		this.spacing = spacing;
		this.collection = collection;
		this.column = column;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		// With column 3, position 7 is row 2, column 1.
		int row = position / column;
		int col = position % column;
		int lastRow = (collection.size() - 1) / column;

		if (position >= column) {
			outRect.top = spacing / 2;
		}
		// With 7 items and 3 columns lastRow is 2, so only row 2 gets no bottom half-space.
		if (lastRow != row) {
			outRect.bottom = spacing / 2;
		}
		if (col > 0) {
			outRect.left = spacing / 2;
		}
		if (col < (column - 1)) {
			outRect.right = spacing / 2;
		}

	}

}
