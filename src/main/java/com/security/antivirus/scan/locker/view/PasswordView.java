/*
 * Builds a 4x3 keypad in code and keeps the typed PIN in a StringBuilder, reporting each edit to
 * an optional PasswordListener. Digit keys append their label, calling onStart before the first
 * digit and onPasswordChanged after each one. Backspace removes one character and calls onDelete,
 * and a long press on it empties the buffer and calls onClear. The key left of 0 stays hidden
 * until setSwitchButtons(true) and only forwards its click, while setPassword and refresh change
 * the buffer without calling the listener.
 */
package com.security.antivirus.scan.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric keypad for the PIN: digits 1-9, 0 and a backspace key; a long press on backspace clears.
 * Every change of the typed text goes to the listener.
 */
public class PasswordView extends LinearLayout {

    public interface PasswordListener {
        void onStart();

        void onDelete();

        void onClear();

        void onPasswordChanged(String password);

        void onLeftButtonClick();

        void onRightButtonClick();
    }

    /**
     * Digit clicks append to this buffer and backspace trims it; a long press, setPassword and
     * refresh reset it.
     */
    private final StringBuilder password = new StringBuilder();
    /**
     * Holds the ten digit buttons for the styling setters; the left key and the backspace key are
     * kept in separate fields.
     */
    private final List<Button> digitButtons = new ArrayList<>();
    private Button leftButton;
    private ImageButton backSpaceButton;
    private PasswordListener listener;
    private boolean tactileFeedback;
    /**
     * Kept so that refresh can restore the left key's visibility.
     */
    private boolean switchButtons;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Twelve cells, three to a row, give four rows: index 9 (empty label) becomes the left
        // key, index 10 is 0, and index 11 becomes the backspace image key, whose empty label is
        // never used.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            // Every third index starts a new row; height 0 with weight 1 gives each of the four
            // rows an equal share of the view's height.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Width 0 with weight 1 splits each row evenly among its three keys.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i == 11) {
                backSpaceButton = new ImageButton(context);
                backSpaceButton.setImageResource(android.R.drawable.ic_input_delete);
                backSpaceButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedback(v);
                        // On an empty buffer, backspace gives haptic feedback only and fires no
                        // callback.
                        if (password.length() > 0) {
                            password.deleteCharAt(password.length() - 1);
                            if (listener != null) {
                                listener.onDelete();
                            }
                        }
                    }
                });
                backSpaceButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Clears the buffer and calls onClear even when it is already empty;
                        // unlike a tap, a long press gives no haptic feedback.
                        password.setLength(0);
                        if (listener != null) {
                            listener.onClear();
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also run and remove a character.
                        return true;
                    }
                });
                row.addView(backSpaceButton, lp);
                continue;
            }
            final Button button = new Button(context);
            button.setText(keys[i]);
            button.setGravity(Gravity.CENTER);
            if (i == 9) {
                leftButton = button;
                // INVISIBLE keeps the key's layout space, so 0 stays in the middle column while
                // this key is hidden.
                button.setVisibility(INVISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Gives no haptic feedback and leaves the buffer unchanged.
                        if (listener != null) {
                            listener.onLeftButtonClick();
                        }
                    }
                });
            } else {
                digitButtons.add(button);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedback(v);
                        // onStart fires only when the buffer is empty before this digit; pressing
                        // 4 then 7 gives onStart, onPasswordChanged("4"), onPasswordChanged("47").
                        if (password.length() == 0 && listener != null) {
                            listener.onStart();
                        }
                        // The key's own label is the digit that gets appended.
                        password.append(button.getText());
                        if (listener != null) {
                            listener.onPasswordChanged(password.toString());
                        }
                    }
                });
            }
            row.addView(button, lp);
        }
    }

    private void feedback(View v) {
        // Taps vibrate only after setTactileFeedbackEnabled(true); the default is false.
        if (tactileFeedback) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    /**
     * Replaces the buffer, leaving it empty for null, and calls no listener method.
     */
    public void setPassword(String text) {
        password.setLength(0);
        if (text != null) {
            password.append(text);
        }
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** Shows the left key (which reports onLeftButtonClick) beside 0. */
    public void setSwitchButtons(boolean show) {
        switchButtons = show;
        leftButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setButtonTextColors(int colorRes) {
        // colorRes is resolved once and applied to the ten digit keys and the left key; the
        // backspace key shows an image and is not recolored.
        int color = getResources().getColor(colorRes);
        for (Button button : digitButtons) {
            button.setTextColor(color);
        }
        leftButton.setTextColor(color);
    }

    public void setButtonBackgrounds(int res) {
        for (Button button : digitButtons) {
            button.setBackgroundResource(res);
        }
        leftButton.setBackgroundResource(res);
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        backSpaceButton.setBackgroundResource(drawableRes);
    }

    /**
     * Empties the buffer without telling the listener and reapplies the last setSwitchButtons
     * choice to the left key.
     */
    public void refresh() {
        password.setLength(0);
        leftButton.setVisibility(switchButtons ? VISIBLE : INVISIBLE);
        invalidate();
    }
}
