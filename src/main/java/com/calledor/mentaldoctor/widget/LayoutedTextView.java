package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView used as a hidden copy of a text, so its laid-out line count can be measured.
 */
public class LayoutedTextView extends TextView {

	public LayoutedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
