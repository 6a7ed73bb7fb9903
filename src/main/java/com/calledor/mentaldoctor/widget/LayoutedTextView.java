package com.calledor.mentaldoctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain TextView used as a hidden copy of a text, so its laid-out line count can be measured.
 */
public class LayoutedTextView extends TextView {

	public LayoutedTextView(Context context) {
		super(context);
	}

	public LayoutedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
