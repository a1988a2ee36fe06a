package com.security.antivirus.scan.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.security.antivirus.scan.R;

/**
 * The quick-charge background: water filled from the bottom up to progress percent of the height,
 * its surface a moving wave while the wave is visible.
 */
public class WaveView extends View {
    private static final long FRAME_MS = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private int waveVisibility = View.GONE;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.boost_wave));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** VISIBLE starts the wave moving; anything else stops it and leaves a flat surface. */
    public void setWaveVisibility(int visibility) {
        waveVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float level = height - height * progress / 100f;
        boolean moving = waveVisibility == View.VISIBLE;
        float amplitude = moving ? Math.min(height / 40f, 12f) : 0f;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 8) {
            double angle = 2 * Math.PI * x / Math.max(1, width) + phase;
            path.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
        if (moving) {
            phase += 0.15f;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
