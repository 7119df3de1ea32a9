/*
 * Caps the height this FrameLayout measures itself at. setMaxHeight stores the cap and asks for a
 * new layout pass, and onMeasure rewrites the parent's height spec before FrameLayout measures its
 * children.
 */
package com.brabetro.app.BrabeTro.components;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height never passes the one given to setMaxHeight.
 */
public class FrameLayoutBounded extends FrameLayout {

	private int mMaxHeight = Integer.MAX_VALUE;

	public FrameLayoutBounded(Context context) {
		super(context);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With the default Integer.MAX_VALUE no size is larger, so only an UNSPECIFIED spec is
		// rewritten; with a cap of 500, an EXACTLY 800 spec becomes AT_MOST 500.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height > mMaxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
