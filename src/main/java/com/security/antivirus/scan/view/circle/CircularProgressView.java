/*
 * Draws a 270-degree stroked arc centered in the view. While the view is visible, each draw moves
 * the start angle on and schedules the next frame, so the arc spins without a separate animator.
 */
package com.security.antivirus.scan.view.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading circle: an arc that turns while the view is shown.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x35, 0xBF, 0xCD));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting the stroke width keeps the stroke, which is centered on the arc's path,
        // inside the view.
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            // Turns 6 degrees per frame, so a full turn takes 60 frames, and the modulo keeps the
            // angle in 0-359.
            startAngle = (startAngle + 6) % 360;
            // The next frame is requested only while visible, so the loop stops once the view is
            // hidden.
            postInvalidateOnAnimation();
        }
    }
}
