/*
 * Plain View subclass offering the three standard constructors and adding no drawing, measuring or
 * state of its own.
 */
package it.evnebex.lemconfig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OutputView extends View {
	
	public OutputView(Context context) {
		super(context);
	}
	
	public OutputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OutputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
