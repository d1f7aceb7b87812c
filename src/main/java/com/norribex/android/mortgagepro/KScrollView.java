/*
 * Scroll view that holds back a focus request and a scroll to a stored position until its next
 * draw.
 */
package com.norribex.android.mortgagepro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class KScrollView extends ScrollView {
	View focusView;
	int scrollPosition;
	boolean scrollPending = false;

	public KScrollView(Context context) {
		super(context);
	}

	public KScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One-shot: callers set focusView and scrollPosition, then scrollPending, and the flag is
		// cleared so later draws leave the scroll alone.
		if (scrollPending) {
			if (focusView != null)
				focusView.requestFocus();
			scrollTo(0, scrollPosition);
			scrollPending = false;
		}
	}
}
