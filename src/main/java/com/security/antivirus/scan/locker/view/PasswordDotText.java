/*
 * Turns a TextView into a row of circles: one filled circle for each character entered and one
 * outlined circle for each empty slot. The view listens to its own text changes, copies the text
 * into a field and redraws. The number of slots comes from the stored key length through
 * setPrefType, or directly from setTextSize(int), and a matching length filter limits how much can
 * be typed.
 */
package com.security.antivirus.scan.locker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.locker.settings.LockerSettings;
import com.security.antivirus.scan.util.ResourceHelper;

public class PasswordDotText extends TextView implements TextWatcher {
    private int dotCount;
    /**
     * This default can be replaced by attribute index 0 of the styleable and later by
     * setCircleColor.
     */
    private int circleColor = ResourceHelper.getColorById(R.color.color_FF315BA8);
    /**
     * Screen density, used to scale the 8-unit circle radius and the 1-unit stroke to pixels.
     */
    private final float density;
    Paint paint;
    String text = "";
    private int prefType;

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.security.antivirus.scan.Styleables.LockerPasswordDotStyleable.LockerPasswordDotView);
            if (null != typedArray) {
                circleColor = typedArray.getColor(0, circleColor);
                typedArray.recycle();
            }
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;

        paint = new Paint();
        paint.setStrokeWidth(1 * density);
        paint.setAntiAlias(true);
        paint.setColor(circleColor);

        // Registering itself as watcher keeps text in step with every change to the view's
        // content.
        addTextChangedListener(this);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        paint.setColor(circleColor);
    }

    /**
     * An int overload of setTextSize: it sets the number of dots and the input limit instead of
     * the font size; a count of 0 is ignored.
     */
    public void setTextSize(int count) {
        if (count != 0) {
            dotCount = count;
            setFilters(new InputFilter[] { new InputFilter.LengthFilter(dotCount) });
            this.invalidate();
        }
    }

    /**
     * With no stored key the length filter allows six characters, while onDraw still draws four
     * dots.
     */
    public void setPrefType(int pref) {
        prefType = pref;
        dotCount = getPasswordLength(ApplicationEx.getInstance());
        if (dotCount == 0) {
            setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        } else {
            setFilters(new InputFilter[] { new InputFilter.LengthFilter(dotCount) });
        }
    }

    private int getPasswordLength(Context context) {
        LockerSettings lockerSettings;
        lockerSettings = new LockerSettings(context, prefType);
        String password = lockerSettings.patternKey;
        if (null != password) {
            return password.length();
        } else {
            return 0;
        }
    }

    /**
     * Width is split into dotCount equal slots with a circle centered in each; for example a width
     * of 400 with 4 dots gives slots of 100 and centers at 50, 150, 250 and 350. super.onDraw is
     * not called, so the characters themselves never show.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        float width = getWidth();
        float height = getHeight();
        if (dotCount == 0) {
            dotCount = 4;
        }
        float dotWidth = width / dotCount;

        int tLen = text.length();
        // Characters beyond dotCount get no extra circles; only the first dotCount slots are
        // drawn.
        for (int i = 0; i < dotCount; i++) {
            if (i < tLen) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(i * dotWidth + dotWidth / 2, height / 2, 8 * density, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(i * dotWidth + dotWidth / 2, height / 2, 8 * density, paint);
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is kept as a plain String so onDraw can read its length without touching the
        // editable buffer.
        text = s + "";
        invalidate();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
