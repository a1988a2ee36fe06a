package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.NotificationAccessEvent;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.analytics.FlurryTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanGuideActivity extends BaseActivity {

    private RelativeLayout layoutItem1;
    private RelativeLayout layoutItem2;
    private RelativeLayout layoutItem3;
    private RelativeLayout layoutItem4;
    private RelativeLayout layoutItem5;
    private RelativeLayout layoutItem6;
    private LinearLayout layoutItemLast;
    private AnimatorSet guideAnimator;
    private long fadeDuration = 500;
    private long slideDuration = 600;
    private long finishDuration = 1000;
    private TextView messageText;
    private boolean guideDone;
    private boolean permissionRequested;
    private boolean silentSetHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifacation_msg_guide);

        // Read before the flag is written, so it tells whether the guide was shown on an earlier
        // visit.
        guideDone = PrefsManager.getBoolean("notify_manager_guide_status", false);
        if (PermissionHelper.isNotificationListenerEnabled()) {
            // onCreate does not return after this, so the steps below still run on an activity
            // that is finishing.
            openCleanSettings();
        }

        PrefsManager.put("notify_manager_guide_status", true);

        initViews();
        applySavedFontScale();

        AsyncExecutor.postDelayed(1000L, new Runnable() {
            @Override
            public void run() {
                applySystemLanguage();
            }
        });

        EventBus.getDefault().register(this);
        // Sets the silent bit for this screen's lifetime.
        silentSetHere = (NotificationController.getInstance().getMode() & NotificationController.MODE_SILENT) == 0;
        NotificationController.getInstance().setMode(NotificationController.getInstance().getMode() | NotificationController.MODE_SILENT);
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the silent bit only if this screen was the one that set it.
        if (silentSetHere) {
            NotificationController.getInstance().setMode(NotificationController.getInstance().getMode() & ~NotificationController.MODE_SILENT);
        }
        // Logs only when the permission was requested during this visit. Both events read the
        // listener state at destroy time.
        if (permissionRequested) {
            FlurryTracker.logEventWithParam(FlurryTracker.NOTIFICATION_PERMISSION_EVENT,
                    "STAT_NOTIFICATION_PERMISSION NotificationCleanGuideActivity", PermissionHelper.isNotificationListenerEnabled() ? "true" : "false");

            FlurryTracker.logEventWithParam(FlurryTracker.NOTIFICATION_GUIDE_EVENT, FlurryTracker.PERMISSION_RESULT_PARAM,
                    PermissionHelper.isNotificationListenerEnabled() ? "成功" : "失败");
        }
        super.onDestroy();
    }


    /**
     * Wires the action button. With access granted it goes straight to the clean screen; otherwise
     * it records the request, opens the listener settings and shows the permission dialog.
     */
    private void applySavedFontScale() {
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.isNotificationListenerEnabled()) {
                    openCleanSettings();
                } else {
                    permissionRequested = true;
                    PermissionHelper.requestNotificationListener(NotificationCleanGuideActivity.this);
                    PermissionHelper.showPermissionDialog(false, null, null);
                }

            }
        });

    }

    /**
     * closeScreen(true) always just finishes, so this screen is replaced by the started one.
     */
    private void openCleanSettings() {
        Intent intent = IntentHelper.createIntent(this, NotificationCleanActivity.class);
        intent.putExtra("back_to_main", true);
        intent.putExtra("auto_enable", true);


        startActivity(intent);
        closeScreen(true);
    }

    private void initViews() {
        layoutItem1 = (RelativeLayout) findViewById(R.id.layout_item1);
        layoutItem2 = (RelativeLayout) findViewById(R.id.layout_item2);
        layoutItem3 = (RelativeLayout) findViewById(R.id.layout_item3);
        layoutItem4 = (RelativeLayout) findViewById(R.id.layout_item4);
        layoutItem5 = (RelativeLayout) findViewById(R.id.layout_item5);
        layoutItem6 = (RelativeLayout) findViewById(R.id.layout_item6);
        layoutItemLast = (LinearLayout) findViewById(R.id.layout_item_last);
        messageText = (TextView) findViewById(R.id.tv_message);
        // The string takes one format argument, filled with 80, and its HTML markup is rendered.
        messageText.setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.block_annoying_notifications), 80)));
    }


    @Override
    protected void closeScreen(boolean goHome) {
        // The back intent is started only when not going home, back-to-main is set and
        // IntentHelper.isSupported() is false. The screen always finishes.
        if (!goHome && isBackToMain() && !IntentHelper.isSupported()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();

    }


    public void applySystemLanguage() {
        guideAnimator = new AnimatorSet();
        Animator a1 = createAlphaAnimator(layoutItem6, 1, 0, fadeDuration);
        Animator a2 = createAlphaAnimator(layoutItem5, 1, 0, fadeDuration);
        Animator a3 = createAlphaAnimator(layoutItem4, 1, 0, fadeDuration);
        // Items 6, 5 and 4 each fade out (500 ms) while sliding onto the next item's position (600
        // ms). Each starts when the previous fade ends: at 0, 500 and 1000 ms.
        guideAnimator.play(a1).with(createYAnimator(layoutItem6, layoutItem5, slideDuration));
        guideAnimator.play(a2).with(createYAnimator(layoutItem5, layoutItem4, slideDuration)).after(a1);
        guideAnimator.play(a3).with(createYAnimator(layoutItem4, layoutItem3, slideDuration)).after(a2);

        Animator a7 = createAlphaAnimator(layoutItem3, 1, 0, finishDuration);
        Animator a8 = createYAnimator(layoutItem3, layoutItem2, finishDuration);
        Animator a9 = createAlphaAnimator(layoutItemLast, 0, 1, finishDuration);
        Animator a10 = createYAnimator(layoutItemLast, layoutItem2, finishDuration);
        Animator a11 = createAlphaAnimator(layoutItem2, 1, 0, finishDuration);
        // Starts at 1500 ms and runs for 1000 ms: items 3 and 2 fade out while the last item fades
        // in and slides onto item 2's Y, so the whole set ends at 2500 ms.
        guideAnimator.play(a7).with(a8).with(a9).with(a10).with(a11).after(a3);

        guideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bottom layout appears only after the full sequence ends.
                findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        guideAnimator.start();
    }


    /**
     * Moves on only if the listener is actually enabled. Exceptions are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NotificationAccessEvent event) {
        try {
            if (PermissionHelper.isNotificationListenerEnabled()) {
                // Closes any activity started with request code 8192 before moving on.
                finishActivity(8192);
                openCleanSettings();
            }
        } catch (Exception ignored) {

        }
    }

    public Animator createAlphaAnimator(View view, float start, float end, long duration) {
        Animator animator = ObjectAnimator.ofFloat(view, "alpha", start, end);
        animator.setDuration(duration);
        return animator;
    }

    public Animator createYAnimator(View view, View targetView, long duration) {
        // Animates from the view's current Y to the target's Y, both read when the animator is
        // built.
        Animator animator = ObjectAnimator.ofFloat(view, "Y", view.getY(), targetView.getY());
        animator.setDuration(duration);
        return animator;
    }
}
