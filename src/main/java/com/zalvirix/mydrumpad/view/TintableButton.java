/*
 * An image view that darkens itself while held: a down lays a dark translucent color filter over
 * the image, and up or cancel clears it, before normal touch handling runs.
 */
package com.zalvirix.mydrumpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 *
 * 着色が可能なViewです
 *
 */
public class TintableButton extends ImageView {
	public TintableButton(Context context) {
		super(context);
	}

	public TintableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setColorFilter(0x99000000);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL){
			// A filter of 0 clears the darkening.
			setColorFilter(0);
		}
		return super.onTouchEvent(event);
	}
}
