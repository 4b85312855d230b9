/*
 * Horizontal scroll view that copies every scroll position onto a linked header scroll view,
 * keeping a header and its table body aligned.
 */
package com.meldalor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TableHorizontalScrollView extends HorizontalScrollView {
	
	private HorizontalScrollView headerScrollView;

	public TableHorizontalScrollView(Context context) {
		super(context);
	}

	public TableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Passing null stops the mirroring.
	 */
	public void setHeaderScrollView(HorizontalScrollView headerScrollView) {
		this.headerScrollView = headerScrollView;
	}
	
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// With no header set, only the default scroll handling runs.
		if (headerScrollView != null) {
			headerScrollView.scrollTo(l, t);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
