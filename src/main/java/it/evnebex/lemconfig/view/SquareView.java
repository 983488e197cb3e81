/*
 * Lays out one child to fill this group and sizes both from the available width at a 3:2
 * width-to-height ratio.
 */
package it.evnebex.lemconfig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareView extends ViewGroup {
	public SquareView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is placed, over the full bounds; the group needs at least one child
		// or getChildAt(0) returns null.
		getChildAt(0).layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);

		// Let the width define the height.
		child.measure(widthMeasureSpec, widthMeasureSpec);
		int w = resolveSize(child.getMeasuredWidth(), widthMeasureSpec);
		// Height is two thirds of the width, e.g. 300 px wide gives 200 px high, and the child is
		// then measured exactly at that size.
		int h = (int) (w/1.5);

		child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(w, h);
	}
}
