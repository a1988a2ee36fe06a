/*
 * Draws a full-width rounded track and, over it, a rounded bar whose width is progress /
 * maxProgress of the view. Both colors come from resources, and each setter invalidates so the bar
 * redraws.
 */
package com.security.antivirus.scan.view.clean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.security.antivirus.scan.R;

/**
 * The junk scan's progress bar: a rounded track filled from the left up to progress / max.
 */
public class JunkProgressBarRoundedRect extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int maxProgress = 100;
    private int progress;

    public JunkProgressBarRoundedRect(Context context) {
        this(context, null);
    }

    public JunkProgressBarRoundedRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(context.getResources().getColor(R.color.boost_progress_track));
        progressPaint.setColor(context.getResources().getColor(R.color.boost_progress));
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the maximum held at call time, so set the maximum before the progress.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Skips the bar when progress is zero, and when the maximum is zero or less, which keeps
        // the division below away from zero.
        if (maxProgress > 0 && progress > 0) {
            // Reuses the track rect and moves only its right edge: progress 30 of 120 at width 400
            // gives 100.
            rect.right = getWidth() * progress / (float) maxProgress;
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
