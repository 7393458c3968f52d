/*
 * A SeekBar drawn and touched vertically: measure and size callbacks swap width and height,
 * drawing is rotated a quarter turn, and touch Y sets progress directly, with the top as the
 * maximum.
 */
package com.zalvirix.mydrumpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 *
 * 縦向きのSeekBarです
 *
 */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // コールバックをオーバーライドして幅・高さを入れ替えて通知
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    // コールバックをオーバーライドして幅・高さを逆転させる
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // After measuring with swapped specs, the result is swapped back so the view takes the
        // vertical shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    // コールバックをオーバーライドして回転描画
    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting left by the height puts the horizontal track upright,
        // filling from the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    // コールバックをオーバーライドしてY座標をsetProgress()に使うように
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()){
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Example: max 100, height 400, touch at y 100 gives 100 - 25 = 75; y 0 gives the
                // maximum, the bottom gives 0.
                setProgress(getMax() - (int)(getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the size callback after every progress change refreshes the rotated thumb and
        // track.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
