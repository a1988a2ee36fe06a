/*
 * Guides the user to grant notification-listener access for message security, looping a
 * fade-and-slide animation of the guide items while the screen is open. onCreate may first hand
 * off to the manager screen. It then sets up the layout, schedules the first animation cycle after
 * one second and registers with EventBus. Tapping the action button either moves straight to the
 * apps screen or requests access; the NotificationAccessEvent handler then moves on once access
 * arrives. onDestroy sets destroyed, which ends the animation loop, logs the permission result and
 * unregisters.
 */
package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.NotificationAccessEvent;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.MessageSecurityHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageSecurityGuideActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout item1Layout;
    private RelativeLayout item2Layout;
    private LinearLayout item3Layout;

    private AnimatorSet animatorSet;

    /**
     * Fade length in ms for items 2 and 3; the slides take slideDelay (600 ms) as their duration,
     * not as a delay.
     */
    private long fadeDuration = 500;
    private long slideDelay = 600;
    private boolean permissionRequested;
    /**
     * Checked at the start of every animation cycle so that restarts posted after onDestroy do
     * nothing.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The finish() reached from this call does not return from onCreate, so the layout,
        // animation and EventBus registration below still run on a skipped launch.
        skipIfAlreadyEnabled();

        setContentView(R.layout.layout24);

        // Marks the guide as seen, which skipIfAlreadyEnabled requires on later launches; on the
        // first launch the flag is still false when checked above.
        PrefsManager.putBoolean("message_security_guide_status", true);
        findItemViews();
        bindClickListeners();
        AsyncExecutor.postDelayed(1000, new Runnable() {
            @Override
            public void run() {
                startGuideAnimation();
            }
        });
        EventBus.getDefault().register(this);
        // ORs MODE_SILENT into the controller's current mode so that the other mode bits are kept.
        int nStatus = NotificationController.getInstance().getMode() | NotificationController.MODE_SILENT;
        NotificationController.getInstance().setMode(nStatus);
    }

    private void skipIfAlreadyEnabled() {
        boolean msmGuideState = PrefsManager.getBoolean("message_security_guide_status", false);
        // All three must hold: listener access granted, the guide seen before, and bit 32 set in
        // the security status.
        if (PermissionHelper.isNotificationListenerEnabled() && msmGuideState
                && BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)) {
            Intent intent = IntentHelper.createIntent(this, MessageSecurityMgrActivity.class);
            intent.putExtra("back_to_main", true);
            startActivity(intent);
            closeScreen(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void reportEntrySource() {
        FlurryTracker.logEventWithParam(FlurryTracker.MESSAGE_SECURITY_GUIDE, FlurryTracker.GUIDE_ENTER, getIntent().getStringExtra("parent_type"));
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_action).setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationAccessEvent event) {
        try {
            // Ignores events unless this screen requested access itself, so an access change made
            // elsewhere does not navigate; any exception is swallowed.
            if (permissionRequested && PermissionHelper.isNotificationListenerEnabled()) {
                // Message security is enabled only if overlay permission is also held, checked
                // through the util PermissionHelper rather than the manager one.
                MessageSecurityHelper.setMessageSecurityEnabled(com.security.antivirus.scan.util.PermissionHelper.hasOverlayPermission());
                Intent intent = IntentHelper.createIntent(this, MessageSecurityAppsActivity.class);
                intent.putExtra("new_user_setting_guide", true);
                startActivity(intent);
                finishActivity(8192);
                closeScreen(false);
            }
        } catch (Exception ignored) {}
    }


    private void findItemViews() {
        item1Layout = (RelativeLayout) findViewById(R.id.layout_item1);
        item2Layout = (RelativeLayout) findViewById(R.id.layout_item2);
        item3Layout = (LinearLayout) findViewById(R.id.layout_item3);
    }

    public void startGuideAnimation() {
        if (destroyed) {
            return;
        }
        // A new AnimatorSet is built each cycle and replaces the field, so onDestroy cancels the
        // latest one.
        animatorSet = new AnimatorSet();

        Animator step2Animation = createAlphaAnimator(item2Layout, 0, 1, fadeDuration);
        Animator step3Animation = createAlphaAnimator(item3Layout, 0, 1, fadeDuration);

        // Item 2 fades in over 500 ms while sliding for 600 ms; item 3 starts when item 2's fade
        // ends, so one cycle lasts about 1100 ms.
        animatorSet.play(step2Animation).with(createSlideAnimator(item2Layout, slideDelay));
        animatorSet.play(step3Animation).with(createSlideAnimator(item3Layout, slideDelay)).after(step2Animation);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Hides both items before the first frame so that each cycle starts from
                // invisible.
                item2Layout.setAlpha(0);
                item3Layout.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-runs the cycle after a 1 s pause; cancel() in onDestroy also reaches this
                // callback, which is why startGuideAnimation checks destroyed.
                AsyncExecutor.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        startGuideAnimation();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }

    public Animator createAlphaAnimator(View view, float alphaFrom, float alphaTo, long duration) {
        Animator animator = ObjectAnimator.ofFloat(view, "alpha", alphaFrom, alphaTo);
        animator.setDuration(duration);

        return animator;
    }


    /**
     * Moves the view's Y from item 1's current Y to item 2's, both read at call time, so item 2
     * and item 3 travel over the same span.
     */
    public Animator createSlideAnimator(View view, long duration) {
        // Y next page animation
        Animator nextPageAnimator = ObjectAnimator.ofFloat(view, "Y", item1Layout.getY(), item2Layout.getY());
        nextPageAnimator.setDuration(duration);
        return nextPageAnimator;
    }

    @Override
    protected void closeScreen(boolean wasLaunchedAfterABTest) {
        // Ignores the flag, so callers passing true and false both just finish.
        finish();
    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // Results are logged only if access was requested here, using the listener state at
        // destroy time.
        if (permissionRequested) {
            boolean valid = PermissionHelper.isNotificationListenerEnabled();
            FlurryTracker.logEventWithParam(FlurryTracker.MESSAGE_SECURITY_GUIDE, FlurryTracker.GUIDE_PERMISSION_RESULT, valid ? "get success" : "get fail");
            FlurryTracker.logEventWithParam(FlurryTracker.PERMISSION_STAT, "STAT_NOTIFICATION_PERMISSION MsgSecurityGuideActivity",
                    PermissionHelper.isNotificationListenerEnabled() ? "true" : "false");
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action: {
                // If access is already granted, goes straight to the protected-apps screen. Otherwise it requests
                // access and marks permissionRequested, which the event handler and onDestroy
                // depend on.
                if (PermissionHelper.isNotificationListenerEnabled()) {
                    MessageSecurityHelper.setMessageSecurityEnabled(com.security.antivirus.scan.util.PermissionHelper.hasOverlayPermission());
                    Intent intent = IntentHelper.createIntent(this, MessageSecurityAppsActivity.class);
                    intent.putExtra("new_user_setting_guide", true);
                    startActivity(intent);
                    closeScreen(true);
                } else {
                    PermissionHelper.requestNotificationListener(this);
                    permissionRequested = true;
                }
                break;
            }
        }
    }
}
