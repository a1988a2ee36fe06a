/*
 * Shows the notifications held in NotificationHistoryStore (BLOCK type), grouped by package, in an
 * expandable list, and lets the user remove them one at a time, by group, or all at once. The
 * groups live in notificationGroups. That list is filled on create, patched per package by
 * EventBus PackageGroup events, and read directly by the inner NotificationAdapter. Removing all
 * of them plays a staged overlay animation: five cards slide in, then drop into a box. At the end
 * the store is cleared and the result screen opens. The cleaning flag locks out new clean requests
 * and Back presses while that sequence runs. The list is shown only when the notification-listener
 * permission is granted and the "notify_manager_enable" preference is true; otherwise a tips panel
 * offers to enable them.
 */
package com.security.antivirus.scan.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.AdManager;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.DelayedJob;
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.event.NotificationAccessEvent;
import com.security.antivirus.scan.notifyfilter.PackageGroup;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.NotificationTextExtractor;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.dialog.ClearNotificationDialog;
import com.security.antivirus.scan.view.slidelistview.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanActivity extends BaseActivity implements OnClickListener, ClearNotificationDialog.DeleteCallback {
    /**
     * Card container ids for the clean-all overlay, ordered 5 down to 1. Index i is animated with
     * delays of i*250 ms and later i*300 ms, so layout_notification_1, the last entry, finishes
     * each stage last.
     */
    private static int[] notificationLayoutIds = new int[]{R.id.layout_notification_5, R.id.layout_notification_4, R.id.layout_notification_3, R.id.layout_notification_2, R.id.layout_notification_1};
    /**
     * Icon ids parallel to notificationLayoutIds: index i here sits inside card i, and both arrays
     * must keep the same length and order.
     */
    private static int[] notificationIconIds = new int[]{R.id.iv_notification_5, R.id.iv_notification_4, R.id.iv_notification_3, R.id.iv_notification_2, R.id.iv_notification_1};
    /**
     * isActive is set in onCreate and cleared in onDestroy, or earlier in onPause when the
     * activity is finishing. isResumed is true only between onResume and onPause.
     */
    public static boolean isActive, isResumed;
    private ExpandableListView expandableList;
    private NotificationAdapter adapter;
    /**
     * One inner list per package, in display order. The adapter reads it directly, so any change
     * must be followed by notifyDataSetChanged. updateGroup synchronizes on this object.
     */
    private ArrayList<ArrayList<NotificationInfo>> notificationGroups = new ArrayList();
    private View cleanOverlay;
    /**
     * Sum of all group sizes, computed when the overlay is built. It drives the progress text and
     * the count on the result page, and it is not reset afterwards.
     */
    private int totalCount;
    /**
     * Set whenever the list is reloaded or patched; onResume uses it to call notifyDataSetChanged
     * once and then clears it.
     */
    private boolean dataChanged = false;
    /**
     * Starts true and is cleared after the first "invalid message" toast for a notification
     * without a content intent, so that toast appears once per activity instance.
     */
    private boolean invalidMessageShown = true;
    /**
     * True from the moment startClean begins the animation until the delayed cleanup after the
     * last card finishes. While it is set, startClean and onBackPressed do nothing.
     */
    private boolean cleaning = false;
    private ClearNotificationDialog cleanDialog;
    /**
     * Starts at -1 (set in applyAutoEnable); onConfirm reads it as the index of the group to drop
     * when the dialog carries an item.
     */
    private int selectedGroup;
    private AdController scanTask;
    private View adHeader;
    /**
     * Set when the tips panel sends the user to grant notification-listener access. It gates the
     * NotificationAccessEvent handler and the permission stat logged in onDestroy.
     */
    private boolean waitingPermission;
    private LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // emptyLayout must be looked up before initViews, because initViews calls refreshState,
        // which toggles it. applyAutoEnable runs before initViews so the first refreshState
        // already sees the loaded groups.
        setContentView(R.layout.layout143);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_notification_clean_message_empty_layout);
        applyAutoEnable();
        initViews();
        bindClickListeners();
        isActive = true;
        registerEventBus();
        if (getIntent().getBooleanExtra("from_notification", false)) {
        }
        // On the very first entry the settings screen is opened on top of this one, and the flag
        // is cleared so later entries skip it.
        if (NotificationTextExtractor.isFirstEntry()) {
            openSettings();
            NotificationTextExtractor.setFirstEntry(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If any recent keys were recorded, they are cleared and the controller's persistent
        // setting is reapplied before the UI state is refreshed.
        if (NotificationHistoryStore.getInstance().getRecentKeyCount() > 0) {
            NotificationHistoryStore.getInstance().clearRecentKeys();
            NotificationController.getInstance().applyPersistSetting();
        }
        // Re-evaluates permission and preference on every resume, so returning from system
        // settings or the settings screen updates the list and tips.
        refreshState();
        if (dataChanged) {
            adapter.notifyDataSetChanged();
            dataChanged = false;
        }
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        unregisterEventBus();
        // The ad card's view is cleared through the controller's host before the controller itself
        // is destroyed.
        if (scanTask != null) {
            ((NativeAdCard) scanTask.getHost()).clearView();
            scanTask.destroy();
        }
        // Logs whether listener access ended up granted, but only when this screen had sent the
        // user to request it.
        if (waitingPermission) {
            FlurryTracker.logEventWithParam(FlurryTracker.notificationStatEvent, "STAT_NOTIFICATION_PERMISSION ncma", PermissionHelper.isNotificationListenerEnabled() ? "true" : "false");
        }
    }

    private void registerEventBus() {
        // Guarded so that repeated registration or unregistration calls are harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()){
            isActive = false;
        }
        isResumed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right_titile:
                openSettings();
                break;
            case R.id.tv_notify_clean:
                // Until the "notify_first_show_clean_all_app_msg" preference is true, clean-all
                // first asks for confirmation. The dialog is given a null item, so onConfirm takes
                // its clean-all branch and calls startClean.
                if(!PrefsManager.getBoolean("notify_first_show_clean_all_app_msg", false)){
                    createConfirmDialog().setNotifyItem((NotificationInfo)null).setPackageName("notify_first_show_clean_all_app_msg").show();
                    break;
                }
                startClean();
                break;
            default: ;
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the clean animation runs, so the overlay cleanup and result page
        // launch are not cut short.
        if (!cleaning) {
            closeScreen(false);
        }
    }

    @Override
    protected void closeScreen(boolean byUser) {
        // When closed without a user action, the back intent from InstallTimeTracker is launched
        // first, if MainActivity is not active, isBackToMain holds and IntentHelper reports no
        // support.
        if(!byUser && !MainActivity.isActive && isBackToMain() && !IntentHelper.isSupported()){
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();
    }

    private void applyAutoEnable() {
        // The "auto_enable" extra turns the manager on, makes its notification persistent and
        // zeroes both card show counters. The groups are loaded whether or not the extra is
        // present.
        if (getIntent().getBooleanExtra("auto_enable", false)) {
            NotificationController.getInstance().setEnabled(true);
            PrefsManager.setBoolean("notify_persist_notification", true);
            PrefsManager.setInt("notify_show_in_result_card_count", 0);
            PrefsManager.setInt("notify_show_in_smart_lock_card_count", 0);
        }
        reloadGroups();
        selectedGroup = -1;
    }

    private void reloadGroups() {
        // Refills the same list object instead of replacing it, so the adapter and the lock in
        // updateGroup keep referring to the live data.
        notificationGroups.clear();
        this.notificationGroups.addAll(NotificationHistoryStore.getInstance().getRecords(getFilterType()));
        dataChanged = true;
    }

    private void initViews() {
        findTypedView(TextView.class, R.id.tv_title).setText(R.string.main_more_message_clean);
        findTypedView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.ico_setting);
        expandableList = (ExpandableListView) findViewById(R.id.lv_notification_group);
        // The ad header is added before setAdapter, an order that older ListView implementations
        // require for header views.
        adHeader = LayoutInflater.from(this).inflate(R.layout.layout_advertisement, null);
        expandableList.addHeaderView(adHeader);
        expandableList.setCacheColorHint(0);
        expandableList.setDivider(null);
        expandableList.setGroupIndicator(null);
        adapter = new NotificationAdapter();
        expandableList.setAdapter(adapter);
        // refreshState runs before the first notify so group 0 is expanded and the empty view
        // matches; dataChanged is then cleared because the adapter is already current.
        refreshState();
        adapter.notifyDataSetChanged();
        dataChanged = false;
    }

    private void refreshState() {
        // Group 0 is expanded whenever there is data; the other groups keep their current expanded
        // state.
        if (this.notificationGroups.size() > 0) {
            expandableList.expandGroup(0);
        }
        updateEmptyView();
        boolean notificationEnable = PermissionHelper.isNotificationListenerEnabled();
        boolean notificationManagerEnable = PrefsManager.getBoolean("notify_manager_enable", false);
        // Both conditions are needed to show the list. If either is missing, the list and settings
        // icon are hidden and the tips panel with its enable action is shown instead. That branch
        // leaves the empty view as updateEmptyView set it.
        if (notificationEnable && notificationManagerEnable) {
            this.showCleanableState();
        } else {
            findViewById(R.id.lv_notification_group).setVisibility(View.GONE);
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_permission_tips).setVisibility(View.VISIBLE);
            findTypedView(TextView.class, R.id.tv_no_permission_tips).setText(ResourceHelper.getStringById(R.string.notification_manager_enable_tips_for_display));
            findViewById(R.id.tv_enable_action).setVisibility(View.VISIBLE);
            findViewById(R.id.img_right_titile).setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.img_right_titile).setOnClickListener(this);
        findViewById(R.id.tv_notify_clean).setOnClickListener(this);
        findViewById(R.id.layout_tips).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tips panel first asks for listener access if it is missing,
                // recording waitingPermission so the access event and onDestroy can react. Only
                // when access already exists does it turn the manager on directly.
                if (!PermissionHelper.isNotificationListenerEnabled()) {
                    PermissionHelper.requestNotificationListener(NotificationCleanActivity.this);
                    NotificationCleanActivity.this.waitingPermission = true;
                    PermissionHelper.showPermissionDialog(false, null, null);
                } else if (!PrefsManager.getBoolean("notify_manager_enable", false)) {
                    NotificationCleanActivity.this.enableNotificationManager();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted; the permission is checked directly, since the user may have
        // granted it whatever the returned result.
        if (PermissionHelper.isNotificationListenerEnabled()) {
            enableNotificationManager();
        }
    }

    private void enableNotificationManager() {
        // Turns the controller on, resets both card show counters and shows the list, then lets
        // refreshState re-check the permission and preference and set the clean button.
        NotificationController.getInstance().setEnabled(true);
        PrefsManager.setInt("notify_show_in_result_card_count", 0);
        PrefsManager.setInt("notify_show_in_smart_lock_card_count", 0);
        findViewById(R.id.lv_notification_group).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_tips).setVisibility(View.GONE);
        findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
        refreshState();
    }

    private void openSettings() {
        startActivity(IntentHelper.createIntent(this, NotificationCleanSettingActivity.class));
    }

    private int findGroupIndex(String key) {
        // Matches a group by the key of its first item, so empty groups never match. Returns -1
        // when no group has that key.
        for (List<NotificationInfo> group : notificationGroups) {
            if (group.size() > 0 && group.get(0).key.equals(key)) {
                return notificationGroups.indexOf(group);
            }
        }
        return -1;
    }

    private void updateGroup(String packageName, ArrayList<NotificationInfo> group) {
        // An empty reload is ignored, so a package whose records are gone keeps any group it
        // already has.
        if(group.size() != 0) {
            synchronized(this.notificationGroups) {
                int index = this.findGroupIndex(packageName);
                // New packages are appended at the end; a known package is replaced at the same
                // index, so its position in the list does not change.
                if(index == -1) {
                    this.notificationGroups.add(group);
                } else {
                    this.notificationGroups.remove(index);
                    this.notificationGroups.add(index, group);
                }

                this.dataChanged = true;
            }
        }
    }

    private boolean shouldRefresh(PackageGroup packageGroup) {
        // Only events for enabled package groups cause a reload.
        return packageGroup.enabled;
    }

    private NotificationHistoryStore.StoreType getFilterType() {
        // Both the full load and the per-package reloads use this one store type, so they show the
        // same record set.
        return NotificationHistoryStore.StoreType.BLOCK;
    }

    private void showCleanableState() {
        findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_tips).setVisibility(View.GONE);
        findViewById(R.id.lv_notification_group).setVisibility(View.VISIBLE);
        // The clean-all button is enabled only while at least one group exists.
        findTypedView(TextView.class, R.id.tv_notify_clean).setEnabled(notificationGroups.size() > 0);
    }

    private ClearNotificationDialog createConfirmDialog() {
        // A fresh dialog is made for every request and kept in cleanDialog, because onConfirm
        // reads its item state from this field instead of from the dialog argument.
        cleanDialog = new ClearNotificationDialog(this, this);
        cleanDialog.setCanceledOnTouchOutside(true);
        // Clears FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM
        cleanDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return cleanDialog;
    }

    private void startClean() {
        if (!this.cleaning) {
            // Cleaning needs group 0 to have at least one item, because showCleanOverlay reads its
            // first key. Otherwise only the button state is refreshed.
            if (this.notificationGroups.size() != 0 && this.notificationGroups.get(0).size() != 0) {
                long lastShowTime = PrefsManager.getLong("last_show_interstitial_ad", 0L);
                // Resets the daily interstitial counter when the last recorded show time was not
                // today.
                if (!TimeUtil.isToday(lastShowTime)) {
                    PrefsManager.setInt("interstitial_ad_one_day_show_times", 0);
                }
                // The placement ad is preloaded only when the server config has flag 1024 set.
                if (ServerConfigManager.getInstance().hasFlag(1024)) {
                    AdManager.getInstance().loadAd(AdConfig.boostPlacement, "notification cleaner");
                }
                // cleaning is set before the overlay and animations start, so a second tap or a
                // Back press during the sequence is ignored.
                this.cleaning = true;
                this.showCleanOverlay();
                this.animateCards();
            } else {
                findTypedView(TextView.class, R.id.tv_notify_clean).setEnabled(notificationGroups.size() > 0);
            }
        }
    }

    private void reportEmpty() {
        // Logs type 14 only when nothing is left to show; it runs after the clean-all cleanup has
        // emptied the list.
        if (this.notificationGroups == null || this.notificationGroups.size() == 0) {
            NotificationHelper.getInstance().logNotificationType(14);
        }

    }

    private void showCleanOverlay() {
        // The overlay is built once per clean run. It is set back to null in the delayed cleanup,
        // so the next run rebuilds it with fresh counts and icons.
        if (cleanOverlay == null) {
            cleanOverlay = LayoutInflater.from(this).inflate(R.layout.layout149, null);
            cleanOverlay.clearAnimation();
            String[] keys = new String[notificationLayoutIds.length];
            // Every card first gets the first group's key, so spare cards repeat that icon. With
            // two groups the keys become [g0, g1, g0, g0, g0].
            Arrays.fill(keys, notificationGroups.get(0).get(0).key);
            totalCount = 0;
            // All groups add to totalCount, but only the first five supply card icons. For
            // example, groups of sizes 3, 10 and 2 give totalCount 15.
            for (int i = 0; i < notificationGroups.size(); i++) {
                totalCount += notificationGroups.get(i).size();
                if (i < keys.length) {
                    keys[i] = notificationGroups.get(i).get(0).key;
                }
            }
            ((TextView) cleanOverlay.findViewById(R.id.tv_clean_process)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.notification_clear_all_process), totalCount)));
            ((ViewGroup) findViewById(R.id.layout_notification_display_root)).addView(cleanOverlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Cards and icons share index i, so card i shows the icon for keys[i].
            for (int i = 0; i < notificationLayoutIds.length; i++) {
                AppIconCache.showAppIcon(keys[i], (ImageView) cleanOverlay.findViewById(notificationIconIds[i]));
            }
        }
    }

    private void animateCards() {
        // Starts one slide-in per card at 0, 250, 500, 750 and 1000 ms. Each slide lasts 500 ms,
        // so the last card, layout_notification_1, ends near 1500 ms and triggers the drop stage.
        for (int i = 0; i < NotificationCleanActivity.notificationLayoutIds.length; i++) {
            // Copied into a final local so the job and animation classes can capture the id for
            // this iteration.
            final int viewId = NotificationCleanActivity.notificationLayoutIds[i];
            DelayedJob job = new DelayedJob("") {
                @Override
                public void doWork() {
                    final View view = cleanOverlay.findViewById(viewId);
                    // Only the card with id layout_notification_1 starts the next stage, so
                    // animateClearAll runs once per clean.
                    final boolean last = R.id.layout_notification_1 == viewId;
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float rate, Transformation transformation) {
                            // Slides the card in from the left: rate 0 puts it one screen width
                            // left, rate 0.5 half a width left, and rate 1 at its laid-out place.
                            view.setTranslationX(-(1.0F - rate) * (float) ScreenUtil.getScreenWidth());
                            view.requestLayout();
                        }
                    };
                    animation.setDuration(500L);
                    animation.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The card becomes visible only as its slide begins, so cards with
                            // later delays are not seen before their turn.
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (last) {
                                animateClearAll();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    animation.setRepeatCount(0);
                    // fillAfter keeps each card in its final position until the drop stage moves
                    // it.
                    animation.setFillAfter(true);
                    animation.setFillBefore(false);
                    view.startAnimation(animation);
                }
            };
            AsyncExecutor.postDelayed((long) (i * 250), job);
        }

    }

    private void updateEmptyView() {
        if(notificationGroups.size() <= 0){
            showEmptyView();
        }else {
            hideEmptyView();
        }
    }

    private void showEmptyView(){
        if(emptyLayout != null){
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    private void hideEmptyView(){
        if(emptyLayout != null){
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void animateClearAll() {
        // The box position is read once, and every card moves by the distance from its own y to
        // that y, so all cards end level with the box.
        final float boxY = cleanOverlay.findViewById(R.id.iv_garbage_box).getY();
        LogUtil.logDebug("ncma", "start clear all");
        for (int i = 0; i < notificationLayoutIds.length; i++) {
            final View cardView = cleanOverlay.findViewById(notificationLayoutIds[i]);
            // The card at the last index starts at 1200 ms and ends at 1800 ms, just after the
            // 1700 ms counter, and its end triggers the cleanup.
            final boolean last = i == notificationLayoutIds.length - 1;
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    animateCardOut(cardView, boxY - cardView.getY(), last);
                }
            };
            // Drops start 300 ms apart: 0, 300, 600, 900 and 1200 ms.
            AsyncExecutor.postDelayed(300 * i, action);
        }
        ValueAnimator progressAnimator = ValueAnimator.ofInt(100, 0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int per = (Integer) animation.getAnimatedValue();
                // Counts down from totalCount to 0 over 1700 ms with integer truncation. With
                // totalCount 37, a value of 50 shows 18.
                int current = (int) (per * totalCount * 1.0f / 100);
                String info = String.format(ResourceHelper.getStringById(R.string.notification_clear_all_process), current);
                // The cleanup sets cleanOverlay to null, so an update after that point skips the
                // text change.
                if (cleanOverlay != null) {
                    ((TextView) cleanOverlay.findViewById(R.id.tv_clean_process)).setText(Html.fromHtml(info));
                }
            }
        });
        progressAnimator.setDuration(1700);
        progressAnimator.start();
    }

    private void animateCardOut(final View view, final float height, final boolean last) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Moves the card down toward the box while it shrinks: at time 0.5 it has moved
                // half the distance and is at half size, and at 1 it sits on the box at zero
                // scale.
                view.setTranslationY(interpolatedTime * height);
                view.setScaleX(1 - interpolatedTime);
                view.setScaleY(1 - interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the final card, the result page opens with totalCount, the store is
                // emptied and the persistent setting is reapplied. The in-memory list, overlay and
                // flags are reset 200 ms later.
                if (last) {
                    openResultPage();
                    NotificationHistoryStore.getInstance().clearAll();
                    NotificationController.getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", false));
                    LogUtil.logDebug("ncma", "end clear all");
                    AsyncExecutor.postDelayed(200, new Runnable() {
                        @Override
                        public void run() {
                            // Clears the list, updates the button through showCleanableState,
                            // removes the overlay and ends cleaning. reportEmpty then sees an
                            // empty list and logs.
                            notificationGroups.clear();
                            adapter.notifyDataSetChanged();
                            showCleanableState();
                            ((ViewGroup) findViewById(R.id.layout_notification_display_root)).removeView(cleanOverlay);
                            cleanOverlay = null;
                            cleaning = false;
                            reportEmpty();
                        }
                    });
                }
                // Every card is hidden when its drop ends, so shrunken cards do not stay on
                // screen.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setDuration(600);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    private void openResultPage() {
        Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "security scan result");
        intent.putExtra("back_to_main", this.isBackToMain());
        ResultPageData data = new ResultPageData();
        // The description shows totalCount from the overlay build, formatted by SizeFormatter,
        // with its HTML markup removed via toString.
        data.l = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.result_des_msg_clean), SizeFormatter.formatCount(totalCount))).toString();
        data.k = ResourceHelper.getStringById(R.string.result_title_msg_clean);
        data.a = ScanKeys.notifyCleanServerUrl;
        data.b = ScanKeys.notifyCleanReportUrl;
        data.c = "";
        data.g = AdConfig.resumePlacement;
        data.e = 2;
        data.i = AdConfig.rewardPlacement;
        // Forwards this screen's "int_key" extra, or -1 when the extra is absent.
        data.d = getIntent().getIntExtra("int_key", -1);
        intent.putExtra("intent_data", data);
        intent.putExtra("back_to_main", this.isBackToMain());
        startActivity(intent);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(PackageGroup packageGroup) {
        // EventBus delivers this on the main thread, so the list and adapter are changed on the UI
        // thread. Each listed package is reloaded from the store and replaced in place or
        // appended.
        if (this.shouldRefresh(packageGroup)) {
            Iterator iterator = packageGroup.packages.iterator();

            while(iterator.hasNext()) {
                String packageName = (String)iterator.next();
                this.updateGroup(packageName, NotificationHistoryStore.getInstance().getRecordsByPackage(packageName, this.getFilterType()));
            }

            // notifyDataSetChanged is called here directly; dataChanged stays set, so the next
            // onResume notifies once more.
            this.adapter.notifyDataSetChanged();
            this.refreshState();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(NotificationAccessEvent statusChanged) {
        try {
            // Acts only if this screen requested the permission and it is now granted. It then
            // enables the manager, reloads the groups and restarts the activity with its own
            // intent. Any exception is swallowed.
            if (waitingPermission && PermissionHelper.isNotificationListenerEnabled()) {
                NotificationController.getInstance().setEnabled(true);
                PrefsManager.setInt("notify_show_in_result_card_count", 0);
                PrefsManager.setInt("notify_show_in_smart_lock_card_count", 0);
                this.reloadGroups();
                this.adapter.notifyDataSetChanged();
                this.refreshState();
                this.startActivity(this.getIntent());
            }
        } catch (Exception ignored) {
        }


    }

    @Override
    public void onConfirm(ClearNotificationDialog dialog) {
        // With an item, the group at selectedGroup loses its records in the store and is removed
        // from the list, and the persistent setting is reapplied with default false. Without an
        // item, the dialog is dismissed and clean-all starts.
        if (cleanDialog.hasNotifyItem()) {
            if (selectedGroup < notificationGroups.size()) {
                NotificationInfo notifyInfo = notificationGroups.get(selectedGroup).get(0);
                NotificationHistoryStore.getInstance().removePackageRecords(notifyInfo);
                NotificationController.getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", false));
                this.notificationGroups.remove(selectedGroup);
                adapter.notifyDataSetChanged();
                // When the last group goes, showCleanableState disables the clean button.
                if (notificationGroups.size() == 0) {
                    showCleanableState();
                }
            }
            cleanDialog.dismiss();
        } else {
            cleanDialog.dismiss();
            startClean();
        }
    }

    /**
     * Feeds the expandable list straight from notificationGroups: one group per package, one child
     * per notification. Ids are simply positions.
     */
    class NotificationAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return NotificationCleanActivity.this.notificationGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return NotificationCleanActivity.this.notificationGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return NotificationCleanActivity.this.notificationGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return NotificationCleanActivity.this.notificationGroups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(NotificationCleanActivity.this).inflate(R.layout.layout146, null);
            } else view = convertView;
            String title = "Group";
            String key = null;
            // An empty group keeps the default title "Group" and a null key, and
            // showAppIconOrDefault receives that null key.
            if (NotificationCleanActivity.this.notificationGroups.get(groupPosition) != null && NotificationCleanActivity.this.notificationGroups.get(groupPosition).size() != 0) {
                key = NotificationCleanActivity.this.notificationGroups.get(groupPosition).get(0).key;
                title = PackageUtils.getAppLabel(key);
            }
            ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(title);
            AppIconCache.showAppIconOrDefault(key, (ImageView) view.findViewById(R.id.iv_expand_status), true);
            int count = NotificationCleanActivity.this.notificationGroups.get(groupPosition).size();
            String countText;
            if (count == 0) {
                ((TextView) ViewFinder.findView(view, R.id.tv_notify_group_msg)).setVisibility(View.GONE);
            } else {
                ((TextView) ViewFinder.findView(view, R.id.tv_notify_group_msg)).setVisibility(View.VISIBLE);
                // Counts are capped for display: 150 shows as "99+", 42 shows as "42", and 0 hides
                // the badge.
                if (count >= 100) {
                    countText = SizeFormatter.formatCount(99) + "+";
                } else {
                    countText = SizeFormatter.formatCount(count);
                }
                ((TextView) ViewFinder.findView(view, R.id.tv_notify_group_msg)).setText(countText);
            }
            // The group tips view is hidden for the first group and shown for every other one.
            if (groupPosition == 0) {
                ViewFinder.findView(view, R.id.notify_group_tips).setVisibility(View.GONE);
            } else {
                ViewFinder.findView(view, R.id.notify_group_tips).setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(NotificationCleanActivity.this).inflate(R.layout.layout148, null);
                // The slide listener is attached only when a row is inflated, and recycled rows
                // keep it. It therefore reads the row's current "group_child" tag, which is
                // refreshed on every bind, instead of capturing positions.
                final SwipeLayout ll = (SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe);
                ll.setOnSlideListener(new SwipeLayout.SlideListener() {
                    @Override
                    public void onSlideStateChanged(View view, int state) {

                    }

                    @Override
                    public void onSwipeDelete(View view) {
                        // The tag holds "groupIndex_childIndex"
                        String info = (String) view.getTag();
                        int groupIndex = Integer.valueOf(info.split("_")[0]).intValue();
                        int childIndex = Integer.valueOf(info.split("_")[1]).intValue();
                        // The tag may be older than the list, so both indices are checked. On a
                        // mismatch the adapter just refreshes, which also rebinds the tags.
                        if (notificationGroups.size() > groupIndex && notificationGroups.get(groupIndex).size() > childIndex) {
                            NotificationInfo notification = notificationGroups.get(groupIndex).get(childIndex);
                            NotificationHistoryStore.getInstance().removeRecord(notification);
                            // Unlike onConfirm, the swipe and click paths reapply the persistent
                            // setting with default true.
                            NotificationController.getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", true));
                            notificationGroups.get(groupIndex).remove(notification);
                            // Removing an emptied group shifts later groups up one index; the
                            // notify below rebinds their row tags.
                            if (notificationGroups.get(groupIndex).size() == 0) {
                                notificationGroups.remove(groupIndex);
                            }
                            updateEmptyView();
                            adapter.notifyDataSetChanged();
                            if (notificationGroups.size() == 0) {
                                showCleanableState();
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onContentClick(final View view) {
                        String info = (String) view.getTag();
                        int groupIndex = Integer.valueOf(info.split("_")[0]).intValue();
                        int childIndex = Integer.valueOf(info.split("_")[1]).intValue();
                        if (notificationGroups.size() > groupIndex && notificationGroups.get(groupIndex).size() > childIndex) {
                            NotificationInfo notification = notificationGroups.get(groupIndex).get(childIndex);

                            // Opens the notification's content intent when it has one and shows
                            // the invalid-message toast if sending fails. Without an intent, the
                            // toast is shown only the first time.
                            if (notification.notification != null && notification.notification.contentIntent != null) {
                                try {
                                    notification.notification.contentIntent.send();
                                } catch (Exception e) {
                                    ToastUtils.showToast(R.string.notification_message_invalid, Toast.LENGTH_SHORT);
                                }
                            } else if (invalidMessageShown) {
                                ToastUtils.showToast(R.string.notification_message_invalid, Toast.LENGTH_SHORT);
                                invalidMessageShown = false;
                            }

                            // A clicked notification is removed from the store and the list
                            // whether or not opening it succeeded. The contains check makes sure
                            // it is still in that group.
                            if (groupIndex < notificationGroups.size() && notificationGroups.get(groupIndex).contains(notification)) {
                                NotificationHistoryStore.getInstance().removeRecord(notification);
                                NotificationController.getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", true));
                                notificationGroups.get(groupIndex).remove(notification);
                                if (notificationGroups.get(groupIndex).size() == 0) {
                                    notificationGroups.remove(groupIndex);
                                }
                                adapter.notifyDataSetChanged();
                                if (notificationGroups.size() == 0) {
                                    showCleanableState();
                                }
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                view = convertView;
            }
            // Binding happens for new and recycled rows alike, so each view must be fully set
            // here, including visibility of both text layouts.
            NotificationInfo notifyInfo = NotificationCleanActivity.this.notificationGroups.get(groupPosition).get(childPosition);
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_custom_view_container)).setVisibility(View.VISIBLE);
            AppIconCache.showAppIconOrDefault(notifyInfo.key, (ImageView) ViewFinder.findView(view, R.id.iv_icon), true);
            // Rows whose text is empty show only the title on one line; other rows show title and
            // text in the two-line layout.
            if (notifyInfo.isTextEmpty()) {
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_single_line_container)).setVisibility(View.VISIBLE);
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_multi_line_container)).setVisibility(View.GONE);
                ((TextView) ViewFinder.findView(view, R.id.tv_title_single)).setText(notifyInfo.title);
            } else {
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_single_line_container)).setVisibility(View.GONE);
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_multi_line_container)).setVisibility(View.VISIBLE);
                ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(notifyInfo.title);
                ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(notifyInfo.text);
            }
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_item_root)).setTag(R.id.notification_group_index, groupPosition);
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_item_root)).setTag(R.id.notification_child_index, childPosition);
            ((TextView) ViewFinder.findView(view, R.id.tv_notify_time)).setText(TimeUtil.formatTime(notifyInfo.postTime));
            // A recycled row that is scrolled or in slide state 2 is reset to state 0 and closed,
            // so it is not shown opened for a different notification.
            if (((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).getScrollX() != 0 || ((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).getSlideState() == 2) {
                ((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).setSlideState(0);
                ((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).close();
            }
            ((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).setTag(groupPosition + "_" + childPosition);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child can be selected, so taps reach the row.
            return true;
        }
    }
}
