/*
 * Shows a caller-information card as a floating window on top of other apps, sized 344dp wide and
 * placed near the screen centre. The constructor inflates the card layout, reads the docked state
 * and wires the logo, close and back-key handlers. show() and dismiss() add the card to and remove
 * it from the WindowManager, with a flag stopping a double add or remove. A touch listener moves
 * the window while the finger moves, then either snaps it to its on-screen location or treats the
 * gesture as a click passed to the stored click listener. bindCaller fills the card from a
 * CallerInfo.
 */
package com.security.antivirus.scan.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.SettingActivity;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.caller.a.CallerInfo;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class CallerReminderView extends LinearLayout implements View.OnKeyListener {
    /**
     * True only between a successful addView in show() and the removal in dismiss().
     */
    private AtomicBoolean attached = new AtomicBoolean(false);
    private View.OnClickListener clickListener;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Set when one move event differs from the down point by at least 5px on either axis, and
     * cleared on each down and up event.
     */
    private AtomicBoolean moved = new AtomicBoolean(false);
    private long touchDownTime;
    private boolean dragging;
    /**
     * Copied from ScreenUtil.isDockedSide() at construction and again whenever a drag ends.
     */
    private boolean docked;

    public CallerReminderView(Context context) {
        super(context);
        // Must run before bindListeners, since the close and logo views only exist once the layout
        // has been inflated.
        initView(context);
        initDocked();
        bindListeners();
    }

    private void initDocked() {
        docked = ScreenUtil.isDockedSide();
    }

    public void initView(final Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.layout85, null));

        // The card stays visible over the lock screen and can wake the screen, while the
        // not-focusable and not-touch-modal flags let touches outside it reach the windows below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        // Later checks override earlier ones: below M the type ends up as the system-error type;
        // from M up to but not including O it is the system-error type if overlay permission is
        // granted and the toast type if not; from O on it is the application-overlay type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.width = ScreenUtil.dpToPx(344);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Centres the card horizontally; for example, a 1080px-wide screen with 344dp equal to
        // 1032px gives x = 24.
        layoutParams.x = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(344)) / 2;
        layoutParams.y = ScreenUtil.getScreenHeight() / 2 - ScreenUtil.dpToPx(50);
        setOnTouchListener(new OnTouchListener() {
            float x;
            float y;
            // The window position when the current gesture started, used on release to tell a drag
            // from a tap.
            int originX = 0;
            int originY = 0;
            // Zero means the origin must be captured again; a move sets it to 1, and only a
            // drag-ending release resets it, so a small move that counts as a click keeps the
            // older origin.
            int original = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float curX = event.getX();
                float curY = event.getY();
                if (original == 0) {
                    originX = layoutParams.x;
                    originY = layoutParams.y;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                    dragging = true;
                    x = curX;
                    y = curY;
                    moved.set(false);
                } else if (action == MotionEvent.ACTION_MOVE) {
                    dragging = true;
                    float xd = curX - x;
                    float yd = curY - y;
                    // The cast binds before the division, so the window moves a third of the
                    // finger offset from the down point, truncated; a 30px offset moves it 10px on
                    // that event.
                    layoutParams.x += (int) xd / 3;
                    layoutParams.y += (int) yd / 3;
                    original = 1;
                    windowManager.updateViewLayout(getRootView(), layoutParams);
                    if (!moved.get() && (Math.abs(xd) >= 5 || Math.abs(yd) >= 5)) {
                        moved.set(true);
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    moved.set(false);
                    dragging = false;
                    int mx=layoutParams.x;
                    int my=layoutParams.y;
                    // A short touch that barely moved counts as a click; otherwise the drag ends here
                    if (Math.abs(originX - mx)>20||Math.abs(originY - my)>20||(System.currentTimeMillis()-touchDownTime)>1000) {
                        original = 0;
                        int[] xy = new int[2];
                        getLocationOnScreen(xy);
                        // Both branches copy the same on-screen coordinates into the layout
                        // params; they differ only in the docked flag.
                        if (ScreenUtil.isDockedSide()) {
                            docked = true;
                            layoutParams.x = (int) xy[0];
                            layoutParams.y = (int) xy[1];
                        } else {
                            docked = false;
                            layoutParams.x = (int) xy[0];
                            layoutParams.y = (int) xy[1];
                        }
                        windowManager.updateViewLayout(getRootView(), layoutParams);
                    } else if (clickListener != null) {
                        clickListener.onClick(CallerReminderView.this);
                    }
                    touchDownTime=0;
                }
                // Returning false leaves the event to the view's own touch handling as well.
                return false;
            }
        });
    }

    /**
     * Computes the window type from the SDK level alone, without the overlay-permission check made
     * in initView.
     */
    public int getLayoutType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST :
                        WindowManager.LayoutParams.TYPE_PHONE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored layout params after a rotation or other configuration change.
        updateLayout();
    }

    public void updateLayout() {
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void bindListeners() {
        findViewById(R.id.iv_caller_reminder_logo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting an activity from the application context, not an activity.
                Intent intentCallBlock = IntentHelper.createIntent(ApplicationEx.getInstance(), SettingActivity.class);
                ApplicationEx.getInstance().startActivity(intentCallBlock);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The back key dismisses the card only on key release; every key event is reported as
        // handled, whatever its code.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                }
        }
        return true;
    }

    public void dismiss() {
        if (attached.get()) {
            // The attached check prevents removing a view that is not in the window manager.
            windowManager.removeViewImmediate(this);
            attached.set(false);
        }
    }

    public void show() {
        if (!attached.get()) {
            try {
                // On failure the exception is swallowed and the attached flag stays false, so a
                // later show() tries again.
                windowManager.addView(this, layoutParams);
                attached.set(true);
            } catch (Exception e) {
            }
        }
    }

    public void bindCaller(CallerInfo info) {
        // Spam callers get a fixed head image and their own background; others get the contact
        // photo found by photoId, or a default image when none loads.
        if (info.isSpam) {
            findView(RelativeLayout.class, R.id.layout_spam_container)
                    .setBackgroundResource(R.drawable.color_ffde5767_top_round4dp);
            findView(ImageView.class, R.id.iv_caller_reminder_headview).setImageResource(R.drawable.x39);
        } else {
            findView(RelativeLayout.class, R.id.layout_spam_container)
                    .setBackgroundResource(R.drawable.color_ff315ba8_top_round4dp);

            Bitmap ic = CallerInfoProvider.getInstance().loadContactPhoto(info.photoId);
            if (ic != null) {
                findView(ImageView.class, R.id.iv_caller_reminder_headview).setImageBitmap(ic);
            } else {
                findView(ImageView.class, R.id.iv_caller_reminder_headview).setImageResource(R.drawable.z31);
            }
        }

        // The main line shows the contact name when it is non-empty and the number otherwise; the
        // number is also always written to its own field below.
        if (!StringUtils.isNullOrEmpty(info.contactName)) {
            findView(TextView.class, R.id.tv_caller_number).setText(info.contactName);
        } else {
            findView(TextView.class, R.id.tv_caller_number).setText(info.number);
        }
        // An empty or null location falls back to the string resource R.string.none.
        findView(TextView.class, R.id.tv_caller_local_name).setText(
                StringUtils.isNullOrEmpty(info.location) ? ResourceHelper.getStringById(R.string.none) : info.location
        );
        findView(TextView.class, R.id.tv_caller_phone_number).setText(info.number);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here instead of being given to View, so it fires only from the
        // touch listener after a short, barely moving tap.
        clickListener = l;
    }

    /**
     * The class argument only fixes the return type; the view is cast without a check, so an id
     * whose view has another type fails with a ClassCastException where the result is used.
     */
    protected <T extends View> T findView(Class<T> clzss, int id) {
        View view = findViewById(id);
        if (view == null) {
            return null;
        }
        return (T) view;
    }
}
