/*
 * A tappable square drawn in one of three states held in checkStatus. A tap toggles between
 * checked and unchecked and passes the old and new status to the listener. setCheckStatus only
 * stores the value and redraws. Drawing fits the largest square inside the padding and centers it.
 */
package com.security.antivirus.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three-state check box: 1 checked, 2 partly checked, 3 unchecked. A tap checks it (or unchecks
 * it when checked) and tells the listener; setCheckStatus sets the state silently.
 */
public class TriCheckBox extends View implements View.OnClickListener {

    public interface StateChangeListener {
        void onStateChanged(TriCheckBox checkBox, int oldStatus, int newStatus);
    }

    /**
     * Starts unchecked (3).
     */
    private int checkStatus = 3;
    private StateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriCheckBox(Context context) {
        this(context, null);
    }

    public TriCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int status) {
        checkStatus = status;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        int old = checkStatus;
        // A tap on 1 gives 3, and a tap on 2 or 3 gives 1, so the partly checked state is reached
        // only through setCheckStatus.
        setCheckStatus(old == 1 ? 3 : 1);
        if (listener != null) {
            // Reads checkStatus after the change, so a tap on a partly checked box reports (2, 1).
            listener.onStateChanged(this, old, checkStatus);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // The square's side is the smaller content dimension. For a 40x30 view with 5 px padding
        // the content is 30x20, so size is 20 and left is 5 + (30 - 20) / 2 = 10.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        int green = Color.rgb(0x00, 0xB9, 0x73);
        paint.setStrokeWidth(2 * density);
        if (checkStatus == 3) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            // Inset by one density unit, half the stroke width, so the outline stays inside the
            // square.
            canvas.drawRect(left + density, top + density, left + size - density, top + size - density, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(green);
        canvas.drawRect(left, top, left + size, top + size, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Any status other than 2 and 3 draws the check mark.
        if (checkStatus == 2) {
            canvas.drawLine(left + size / 4, top + size / 2, left + size * 3 / 4, top + size / 2, paint);
        } else {
            canvas.drawLine(left + size / 4, top + size / 2, left + size * 0.45f, top + size * 0.7f, paint);
            canvas.drawLine(left + size * 0.45f, top + size * 0.7f, left + size * 0.78f, top + size * 0.3f, paint);
        }
    }
}
