/*
 * Draws DOT_COUNT evenly spaced circles across the view's width. The first ones, in proportion to
 * a 0-100 progress, take the foreground color and the rest take the background color.
 */
package com.security.antivirus.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots filled from the left up to the current progress (0-100).
 */
public class DotProgressView extends View {

    private static final int DOT_COUNT = 20;

    private int mCurrProgress;
    private int dotBgColor = Color.LTGRAY;
    private int dotFgColor = Color.rgb(0x35, 0xCD, 0x94);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotProgressView(Context context) {
        this(context, null);
    }

    public DotProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotBgColor(int color) {
        dotBgColor = color;
    }

    public void setDotFgColor(int color) {
        dotFgColor = color;
    }

    public void setmCurrProgress(int progress) {
        // Clamps to 0-100, so 150 becomes 100 and -5 becomes 0.
        mCurrProgress = Math.max(0, Math.min(100, progress));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) DOT_COUNT;
        // Each dot gets a slot step wide, and its radius is 80% of half the smaller of slot width
        // and height, so neighbours keep a gap.
        float radius = Math.min(step, getHeight()) / 2 * 0.8f;
        // Rounds to the nearest dot: with 20 dots, progress 33 gives 6.6 and fills 7.
        int filled = Math.round(DOT_COUNT * mCurrProgress / 100f);
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i < filled ? dotFgColor : dotBgColor);
            canvas.drawCircle(i * step + step / 2, getHeight() / 2f, radius, paint);
        }
    }
}
