/*
 * Implements the app-lock page. Installed apps appear in an expandable list grouped as locked,
 * social, system and other, and a flat search list filters them by keyword; either list lets the
 * user lock or unlock each app. On init and on each show, refreshPageState reloads the locked set
 * and picks a page state from 0 to 3, which decides the tip shown in the first group header;
 * tapping that tip opens the screen for that state. Groups are built on AsyncExecutor's background
 * thread and posted back to the UI thread. lockedApps is the state shared by both adapters, by
 * classification and by the persistence calls to LockerAppManager.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.AppLockActivity;
import com.security.antivirus.scan.activity.LockGuideActivity;
import com.security.antivirus.scan.activity.LockPreferenceActivity;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.data.dao.LockerAppManager;
import com.security.antivirus.scan.event.CountHolder;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.settings.LockerHelper.CellGroup;
import com.security.antivirus.scan.locker.settings.LockerHelper.CellOrderComparator;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenLayout;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.WindowUtil;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.DescribeDialog;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockerPage extends BaseCard implements View.OnClickListener
{

    /**
     * Flat list shown in search mode instead of the grouped list; its adapter reads searchResults
     * directly.
     */
    private ListView           searchListView;
    private SearchResultAdapter      searchAdapter;
    private ExpandableListView groupListView;
    private ExpandableAppAdapter   groupAdapter;
    /**
     * Package names matching the current keyword. The same list object is handed to searchAdapter,
     * so clearing and refilling it here changes what that adapter shows.
     */
    private List<String>       searchResults        = new ArrayList();
    /**
     * Package names currently locked. It is reloaded from LockCoverManager under its own monitor,
     * read by classifyApp, and changed in place by both adapters' toggle paths before each change
     * is persisted in the background.
     */
    private ArrayList<String>  lockedApps           = new ArrayList();
    /**
     * Lockable packages offered by the first-use guide dialog. They are filled on a background
     * thread and locked in bulk when the guide is confirmed.
     */
    private ArrayList<String>  unlockedCandidates   = new ArrayList();
    /**
     * Set only after unlockedCandidates has been filled, so addGuideAppsToLocked never locks a
     * list that is still loading.
     */
    private AtomicBoolean      candidatesLoaded     = new AtomicBoolean(false);
    /**
     * Package to lock on the next refreshPageState, taken from the launching intent and cleared
     * once it has been locked.
     */
    private String             lockTargetPackage    = "";
    private boolean            guideToSetPassword   = false;
    private TextView           guideConfirmButton;
    private Dialog             guideDialog;
    /**
     * 0 means no tip, 1 means the lock screen cannot be used or usage access is missing, 2 means
     * no password is set, and 3 means the overlay permission is needed. onClick uses this value to
     * decide what the tip bar opens.
     */
    private int                pageState            = 0;
    /**
     * Together with tipResId, this decides whether the first group header shows the tip bar and
     * which text it shows; -1 means none.
     */
    private boolean            hasTip               = false;
    private int                tipResId             = -1;
    private PreferenceStore lockerManager;
    /**
     * Non-null only while the usage-access poll is scheduled, so a second request never schedules
     * a second poll.
     */
    private Runnable           statusPollTask;
    /**
     * Set when usage access is requested from the tip bar, so onDestroy logs whether that request
     * succeeded.
     */
    private boolean            permissionRequested;
    private Dialog overlayDialog;

    public AppLockerPage(Context context, int layoutResId, boolean flag)
    {
        super(context, layoutResId, flag);
    }

    /**
     * Adapters must exist before refreshPageState runs, because it ends in setPageState, which
     * notifies both adapters; that is why bindViews comes first.
     */
    @Override
    protected void onInitView()
    {
        bindViews();
        bindClickListeners();
        initLocker();
        refreshPageState();
    }

    private void initLocker()
    {
        // Password and preference checks below all go through this store.
        lockerManager = new PreferenceStore(ApplicationEx.getInstance(), 1);
        // Starts the guide check and the first group build; the lists stay empty until the posted
        // group update arrives.
        loadAppsInBackground();
    }

    /**
     * getStringExtra returns null when the extra is absent. refreshPageState treats null and empty
     * the same, so a missing extra locks nothing.
     */
    public void readIntentExtras(Intent intent)
    {
        lockTargetPackage = intent.getStringExtra("extra_to_lock_specified_app");
        guideToSetPassword = intent.getBooleanExtra("extra_guide_to_set_pwd", false);
    }

    /**
     * Reports whether LockCoverManager considers the lock not yet set up; it has no effect on this
     * page's state.
     */
    public static boolean setupLazyInit()
    {
        return LockCoverManager.getInstance().isLockUnset();
    }

    /**
     * The dialog is built once and reused. Its first button only dismisses it, the second also
     * opens the overlay settings, and touches outside are ignored so one of the two must be
     * chosen.
     */
    private void showOverlayGuide()
    {
        if (overlayDialog == null && context != null)
        {
            overlayDialog = new DescribeDialog(context, 2, new BaseDialog.Callback()
            {
                @Override
                public void onFirst()
                {
                    overlayDialog.dismiss();
                }

                @Override
                public void onSecond()
                {
                    overlayDialog.dismiss();
                    openOverlaySettings();
                }
            });
            overlayDialog.setCanceledOnTouchOutside(false);
        }
        if (overlayDialog != null)
        {
            overlayDialog.show();
        }
    }

    private void openOverlaySettings()
    {
        // Targets this app's own entry on the system overlay-permission screen. The result comes
        // back to handleActivityResult as request 301.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + ApplicationEx.getInstance().getPackageName()));
        // The screen is opened only if some activity resolves the intent, so devices without it
        // silently skip this step. The context must be an Activity for the cast.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            ((Activity)context).startActivityForResult(intent, 301);
        }
    }

    @Override
    protected void onShow()
    {
        super.onShow();
        // The overlay guide appears at most once: the flag is saved before showing, so later shows
        // skip it even if the permission is still missing.
        if (LockerHelper.canUseLockScreen(ApplicationEx.getInstance()) && PermissionHelper.needsOverlayPermission() && !PrefsManager.getBoolean("has_show_float_per", false))
        {
            PrefsManager.putBoolean("has_show_float_per", true);
            showOverlayGuide();
        }
        // Runs on every show, so a permission or password change made on another screen is
        // reflected when the user returns.
        refreshPageState();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the usage-access poll so it cannot reopen the activity after the page is gone.
        cancelPoll();
        if (permissionRequested)
        {
            // Logs one event recording whether usage access is ready at the time of destruction.
            FlurryTracker.logEventWithParam(FlurryTracker.EVENT_PERMISSION, "STAT_ACCESS_PERMISSION AppLockerPage", com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessReady() ? "true" : "false");
        }
    }

    /**
     * 根据关键字过滤已安装应用列表作为搜索结果进行展示
     */
    public void filterAppsByKeyword(String keyword)
    {
        // Matching is a case-insensitive substring test on the app label. An empty keyword matches
        // every app with a label, while a null keyword or a null label matches nothing. Example:
        // keyword "MAP" matches the label "Maps".
        searchResults.clear();
        List<String> installedPackages = new ArrayList();
        // Works on a copy of the cached names, so changes to the cache during the loop do not
        // affect it.
        installedPackages.addAll(InstalledAppsCache.getInstance().getCachedPackageNames(true));
        for (String pkgName : installedPackages)
        {
            String appLabel = InstalledAppsCache.getInstance().getAppLabel(pkgName);
            if (appLabel == null || keyword == null || !appLabel.toLowerCase().contains(keyword.toLowerCase()))
            {
                // do nothing
            }
            else
            {
                searchResults.add(pkgName);
            }
        }
        // Orders results with the same comparator as the groups, built from the locked set.
        Collections.sort(searchResults, new CellOrderComparator(lockedApps));
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Entering search mode lists every labelled app through an empty keyword. Leaving it rebuilds
     * the groups in the background, so locks toggled in the search list show up in the grouped
     * list.
     */
    public void switchSearchMode(boolean isSearching)
    {
        if (isSearching)
        {
            findView(R.id.layout_list).setVisibility(View.GONE);
            findView(R.id.lv_searched_list_apps).setVisibility(View.VISIBLE);
            filterAppsByKeyword("");
        }
        else
        {
            findView(R.id.layout_list).setVisibility(View.VISIBLE);
            findView(R.id.lv_searched_list_apps).setVisibility(View.GONE);
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    rebuildGroups();
                }
            });
        }
    }

    /**
     * 页面在onActivityResult时的回调
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request 4096 comes from startLockSettings. Access granted posts CountHolder(2) on
        // EventBus, then picks state 2 or 0 by password; no access gives state 1. Exceptions from
        // the permission check leave the state unchanged.
        if (4096 == requestCode)
        {
            try
            {
                if (com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessGranted(ApplicationEx.getInstance(), false))
                {
                    EventBus.getDefault().post(new CountHolder(2));
                    if (lockerManager.isPasswordEmpty())
                        setPageState(2);
                    else
                        setPageState(0);
                }
                else
                {
                    setPageState(1);
                }
            }
            catch (Exception ignored)
            {
            }
        }
        // Request 301 comes from openOverlaySettings. If the permission is still missing, the
        // state is left as it was, so the overlay tip stays.
        if (requestCode == 301)
        {
            if (PermissionHelper.hasOverlayPermission())
            {
                if (lockerManager.isPasswordEmpty())
                    setPageState(2);
                else
                    setPageState(0);
            }
        }
        // Request 16384 comes from the tip bar in state 2. The cover dialog appears at most once,
        // and only after a password now exists and the b44 preference is still empty.
        if (requestCode == 16384 && !lockerManager.isPasswordEmpty() &&
                StringUtils.isNullOrEmpty(lockerManager.getStringValue(R.string.b44))
                && !PrefsManager.getBoolean("HAS_SHOW_APP_LOCKER_EMAIL_TIPS", false))
        {
            try
            {
                CoverDialog dialog = new CoverDialog(context, 1, false);
                dialog.setStyle(CoverDialog.CoverStyle.NORMAL);
                // Uses the overlay window type so the dialog can appear above other windows.
                dialog.getWindow().setType(WindowUtil.getOverlayWindowType());
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            catch (Exception ignored)
            {
            }
            // Saved outside the try, so the dialog is not offered again even if showing it threw.
            PrefsManager.putBoolean("HAS_SHOW_APP_LOCKER_EMAIL_TIPS", true);
        }
    }

    private void refreshPageState()
    {
        // Holds the list's monitor while it is refilled, as rebuildGroups and showGuideIfNeeded
        // do.
        synchronized (lockedApps)
        {
            lockedApps.clear();
            lockedApps.addAll(LockCoverManager.getInstance().loadLockedPackages(false));
        }
        // With nothing locked and no app requested, no tip is needed and the page falls through to
        // state 0.
        if (lockedApps.size() <= 0 && StringUtils.isNullOrEmpty(lockTargetPackage))
        {
            // do nothing
        }
        else
        {
            if (!StringUtils.isNullOrEmpty(lockTargetPackage))
            {
                // Locks the requested app before the checks below, so it counts as locked even
                // when a tip state is chosen.
                lockSingleApp(lockTargetPackage);
                lockTargetPackage = "";
            }
            // The checks run in priority order: lock screen first (state 1), then overlay
            // permission (3), then password (2). Only the first failing check sets the tip.
            // Example: no overlay permission and no password gives state 3.
            if (!LockerHelper.canUseLockScreen(ApplicationEx.getInstance()))
            {
                setPageState(1);
                return;
            }
            if (PermissionHelper.needsOverlayPermission())
            {
                setPageState(3);
                return;
            }
            if (lockerManager.isPasswordEmpty())
            {
                setPageState(2);
                return;
            }
        }
        setPageState(0);
    }

    /**
     * 设置页面状态及对应的提示条内容
     */
    private void setPageState(int state)
    {
        // Each branch sets tipResId and hasTip for one state. Any value other than 1, 2 or 3
        // clears the tip while pageState keeps the given value.
        pageState = state;
        if (pageState == 1)
        {
            pageState = 1;
            tipResId = R.string.a45;
            hasTip = true;
        }
        else
            if (pageState == 2)
            {
                pageState = 2;
                tipResId = R.string.a46;
                hasTip = true;
            }
            else
                if (pageState == 3)
                {
                    pageState = 3;
                    tipResId = R.string.d28;
                    hasTip = true;
                }
                else
                {
                    tipResId = -1;
                    hasTip = false;
                }
        // Both lists are refreshed so the group header at position 0 redraws with the new tip.
        groupAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the bulk-lock guide only on first use, when nothing is locked and no app was requested
     * through the intent.
     */
    private void showGuideIfNeeded()
    {
        synchronized (lockedApps)
        {
            lockedApps.clear();
            lockedApps.addAll(LockCoverManager.getInstance().loadLockedPackages(false));
        }
        // Any locked app or pending target means the guide is skipped.
        if (!lockedApps.isEmpty() || !StringUtils.isNullOrEmpty(lockTargetPackage))
        {
            // do nothing
        }
        else
        {
            // Cleared on the UI thread before the background thread refills it, so a second run
            // does not duplicate entries.
            unlockedCandidates.clear();
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // The cast assumes the page is hosted by AppLockActivity. The same
                    // assumption holds for every isFinishing check on this page.
                    if (((AppLockActivity) context).isFinishing())
                    {
                        return;
                    }
                    unlockedCandidates.addAll(LockCoverManager.getInstance().loadLockablePackages(false, false));
                    // Set before the empty check, so a confirm with zero candidates still sees a
                    // finished load and returns 0.
                    candidatesLoaded.set(true);
                    if (unlockedCandidates.isEmpty())
                    {
                        // do nothing
                    }
                    else
                    {
                        // Views are built on the UI thread. If the activity is finishing or the
                        // page is no longer resumed by then, the guide is dropped.
                        AsyncExecutor.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (((AppLockActivity) context).isFinishing() || !resumed)
                                {
                                    return;
                                }
                                View rootView = ((AppLockActivity) context).getLayoutInflater().inflate(R.layout.layout53, null);
                                guideConfirmButton = (TextView)rootView.findViewById(R.id.btn_locker_guide_confirm);
                                LinearLayout appListLayout = (LinearLayout)rootView.findViewById(R.id.layout_featrue_fill_locker_apps);
                                
                                // More than 4 candidates shows 3 icons plus a "more" icon;
                                // otherwise every candidate gets an icon. Example: 6 candidates
                                // give 3 icons and the more icon; 4 give 4 icons.
                                for (int i = 0; i < (unlockedCandidates.size() > 4 ? 3 : unlockedCandidates.size()); ++i)
                                {
                                    RelativeLayout itemRoot = (RelativeLayout)((AppLockActivity) context).getLayoutInflater().inflate(R.layout.layout103, null).getRootView();
                                    ImageView iconView = (ImageView)itemRoot.getChildAt(0);
                                    AppIconCache.showAppIcon(unlockedCandidates.get(i), iconView);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
                                    params.rightMargin = ScreenUtil.dpToPx(24);
                                    itemRoot.setLayoutParams(params);
                                    appListLayout.addView(itemRoot);
                                }
                                if (unlockedCandidates.size() > 4)
                                {
                                    ImageView moreIcon = new ImageView(ApplicationEx.getInstance());
                                    moreIcon.setBackgroundResource(R.drawable.z85);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40));
                                    params.rightMargin = ScreenUtil.dpToPx(24);
                                    moreIcon.setLayoutParams(params);
                                    appListLayout.addView(moreIcon);
                                }
                                
                                // Touches outside are ignored, so the guide closes only through
                                // its confirm button. That button routes to onClick, which locks
                                // every candidate.
                                guideDialog = new Dialog(context, R.style.dialog);
                                guideDialog.setCanceledOnTouchOutside(false);
                                guideDialog.setContentView(rootView);
                                guideDialog.getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
                                guideDialog.show();
                                guideConfirmButton.setOnClickListener(AppLockerPage.this);
                            }
                        });
                    }
                }
            });
        }
    }

    private void bindViews()
    {
        searchListView = (ListView)findView(R.id.lv_searched_list_apps);
        // The adapter receives searchResults itself, not a copy, which is why filterAppsByKeyword
        // only has to notify it.
        searchAdapter = new SearchResultAdapter(searchListView, searchResults, 5);
        searchListView.setAdapter(searchAdapter);
        groupListView = (ExpandableListView)findView(R.id.elv_group_list);
        // No cache colour hint, no dividers and no expand arrows; each group header draws its own
        // title and delimiter.
        groupListView.setCacheColorHint(0);
        groupListView.setDivider(null);
        groupListView.setGroupIndicator(null);
        groupAdapter = new ExpandableAppAdapter();
        groupListView.setAdapter(groupAdapter);
    }

    private void bindClickListeners()
    {
        setClickListeners(new int[] {R.id.layout_child_locker_root}, this);
    }

    private void loadAppsInBackground()
    {
        // The guide check reads the locked set synchronously before the group build starts on the
        // background thread.
        showGuideIfNeeded();
        AsyncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                rebuildGroups();
            }
        });
    }

    /**
     * Locked status wins over the fixed lists. The result is 1 for locked, 3 for system, 2 for
     * social and 4 for anything else, and these values match CellGroup ids. Because it reads
     * lockedApps, its answer for a package changes as soon as that package is locked or unlocked.
     */
    private int classifyApp(String pkgName)
    {
        return lockedApps.contains(pkgName) ? 1 : (ScreenLayout.SYSTEM_APPS.contains(pkgName) ? 3 : (ScreenLayout.SOCIAL_APPS.contains(pkgName) ? 2 : 4));
    }


    /**
     * Runs on a background thread and classifies every cached package. The grouped lists are
     * handed to the adapter only through a post to the UI thread.
     */
    private void rebuildGroups()
    {
        // Drops duplicate package names so no app appears twice in a group.
        Set<String> processedPackages = new HashSet();
        ArrayList otherApps = new ArrayList();
        ArrayList socialApps = new ArrayList();
        ArrayList systemApps = new ArrayList();
        List<String> installedPackages = new ArrayList();
        installedPackages.addAll(InstalledAppsCache.getInstance().getCachedPackageNames(true));
        // The monitor keeps refreshPageState and showGuideIfNeeded from refilling lockedApps while
        // packages are classified against it.
        synchronized (lockedApps)
        {
        for (int i = 0; i < installedPackages.size(); ++i)
        {
            // Stops early if the activity is finishing; groups are still posted from whatever was
            // classified so far.
            if (((AppLockActivity) context).isFinishing())
            {
                break;
            }
            String pkgName = installedPackages.get(i);
            if (processedPackages.contains(pkgName))
            {
                continue;
            }
            // Locked apps take none of these branches. They reach the last check, which skips
            // them, because group 1 is built from lockedApps itself.
            if (classifyApp(pkgName) == 3)
            {
                systemApps.add(pkgName);
            }
            else
                if (classifyApp(pkgName) == 2)
                {
                    socialApps.add(pkgName);
                }
                else
                    if (!lockedApps.contains(pkgName))
                    {
                        otherApps.add(pkgName);
                    }
            processedPackages.add(pkgName);
        }
        }
        AsyncExecutor.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (((AppLockActivity) context).isFinishing())
                {
                    return;
                }
                // Groups are added in id order 1 to 4, and empty ones are skipped; setGroups sorts
                // by id again anyway.
                List<CellGroup> groups = new ArrayList();
                if (!lockedApps.isEmpty())
                {
                    groups.add(new CellGroup(1, lockedApps));
                }
                if (!socialApps.isEmpty())
                {
                    groups.add(new CellGroup(2, socialApps));
                }
                if (!systemApps.isEmpty())
                {
                    groups.add(new CellGroup(3, systemApps));
                }
                if (!otherApps.isEmpty())
                {
                    groups.add(new CellGroup(4, otherApps));
                }
                // Replaces the adapter's groups, then drops empties, sorts, redraws and expands
                // them all.
                groupAdapter.setGroups(groups);
            }
        });
    }

    /**
     * Returns the candidate count even when nothing was locked, so the guide can be launched with
     * that number.
     */
    private int addGuideAppsToLocked()
    {
        if (unlockedCandidates.size() > 0 && candidatesLoaded.get())
        {
            groupAdapter.lockApps(unlockedCandidates);
            ToastUtils.showToast(ResourceHelper.getStringById(R.string.b98), 3000);
        }
        return unlockedCandidates.size();
    }

    /**
     * Moves the app into the locked group, persists it and shows the same toast as a manual lock.
     */
    private void lockSingleApp(String pkgName)
    {
        groupAdapter.lockApp(pkgName);
        ToastUtils.showToast(ResourceHelper.getStringById(R.string.b98), 3000);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The guide is closed first; if no password exists or the lock screen cannot be used,
            // the lock guide opens with the number of apps just locked.
            case R.id.btn_locker_guide_confirm:
            {
                guideDialog.dismiss();
                launchLockerIfNeeded(addGuideAppsToLocked());
                break;
            }
            case R.id.layout_app_lock_setting_guide:
                // The tip bar's action depends on the current state. State 0 has no tip, so
                // nothing happens.
                if (pageState == 2)
                {
                    // Opens the password setup screen; its result comes back as request 16384.
                    Intent intent = IntentHelper.createIntent(context, LockPreferenceActivity.class);
                    intent.putExtra("extra_pref_type", 1);
                    ((Activity)context).startActivityForResult(intent, 16384);
                }
                else
                    if (pageState == 1)
                    {
                        com.security.antivirus.scan.manager.PermissionHelper.requestUsageAccessWithDialog((AppLockActivity) context,
                                String.format(ResourceHelper.getStringById(R.string.d32), ResourceHelper.getStringById(R.string.a57)));
                        permissionRequested = true;
                        // Starts polling, because the usage-access screen may not return a result
                        // that reveals whether access was granted.
                        schedulePoll();
                    }
                    else
                        if (pageState == 3)
                        {
                            openOverlaySettings();
                        }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the lock preferences in login mode; the result returns to handleActivityResult as
     * request 4096.
     */
    public static void startLockSettings(Activity activity)
    {
        Intent intent = IntentHelper.createIntent(activity, LockPreferenceActivity.class);
        intent.putExtra("extra_pref_type", 1);
        intent.putExtra("extra_to_login", true);
        activity.startActivityForResult(intent, 4096);
    }

    private boolean launchLockerIfNeeded(int lockCount)
    {
        boolean launched = false;
        // The lock guide opens only when no password exists or the lock screen cannot be used;
        // otherwise nothing launches and false is returned.
        if (lockerManager.isPasswordEmpty() || !LockerHelper.canUseLockScreen(ApplicationEx.getInstance()))
        {
            Intent intent = IntentHelper.createIntent(ApplicationEx.getInstance(), LockGuideActivity.class);
            intent.putExtra("lock_amount", lockCount);
            ApplicationEx.getInstance().startActivity(intent);
            launched = true;
        }
        return launched;
    }

    private void schedulePoll()
    {
        // The null check keeps one poll at most; cancelPoll resets the field so a later request
        // can schedule again.
        if (statusPollTask == null)
        {
            statusPollTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs every 500 ms after a 500 ms delay until access is granted. It then
                    // reopens AppLockActivity with the set-password extra and stops itself.
                    if (com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessGranted(ApplicationEx.getInstance(), false))
                    {
                        Intent intent = IntentHelper.createIntent(ApplicationEx.getInstance(), AppLockActivity.class);
                        intent.putExtra("extra_guide_to_set_pwd", true);
                        ApplicationEx.getInstance().startActivity(intent);
                        cancelPoll();
                    }
                }
            };
            AsyncExecutor.scheduleAtFixedRate(500L, 500L, statusPollTask);
        }
    }

    /**
     * Safe to call when nothing is scheduled; both onDestroy and the poll itself call it.
     */
    private void cancelPoll()
    {
        if (statusPollTask != null)
        {
            AsyncExecutor.cancel(statusPollTask);
            statusPollTask = null;
        }
    }

    /**
     * Holds the CellGroups behind the grouped list. Locking and unlocking move a package between
     * groups here and in lockedApps together, and each change ends in removeEmptyGroups, which
     * re-sorts, redraws and re-expands.
     */
    private class ExpandableAppAdapter extends BaseExpandableListAdapter
    {
        private List<CellGroup> groups = new ArrayList();

        public ExpandableAppAdapter()
        {
            groups.clear();
        }

        /**
         * Copies the given groups into this adapter's own list, so later edits to the caller's
         * list do not reach the adapter.
         */
        public void setGroups(List<CellGroup> groups)
        {
            this.groups.clear();
            this.groups.addAll(groups);
            removeEmptyGroups();
        }

        /**
         * Removing at index i shifts later groups down, hence the step back. Example: groups of
         * sizes 3, 0, 0, 2 end as 3, 2.
         */
        private void removeEmptyGroups()
        {
            int j = 0;
            for (int i = 0; i < groups.size(); ++i)
            {
                if (groups.get(i).size() == 0)
                {
                    groups.remove(i);
                    // stay on the same index, the next group has moved into it
                    --i;
                }
            }
            // Sorting must come before the notify so the list draws in its final order.
            sortGroups();
            notifyDataSetChanged();
            // Every group is expanded after each change, so collapsing does not survive a lock
            // toggle.
            for (j = 0; j < groups.size(); ++j)
            {
                groupListView.expandGroup(j);
            }
        }

        private void sortGroups()
        {
            Collections.sort(groups, new Comparator()
            {
                @Override
                public int compare(Object lhs, Object rhs)
                {
                    return compareGroups((CellGroup)lhs, (CellGroup)rhs);
                }

                public int compareGroups(CellGroup group1, CellGroup group2)
                {
                    // Ascending id puts locked (1) first, then social (2), system (3) and others
                    // (4). Ids are small, so the subtraction cannot overflow.
                    return group1.groupId - group2.groupId;
                }
            });
            for (int i = 0; i < groups.size(); ++i)
            {
                // Cells in each group are re-sorted against the current locked set after every
                // change.
                Collections.sort(groups.get(i).getCells(), new CellOrderComparator(lockedApps));
            }
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return groups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return groups.get(groupPosition).getCell(childPosition);
        }

        /**
         * Ids are plain positions, and stable ids are reported alongside them.
         */
        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // The tip-bar listener is attached only when a header is first inflated; recycled
            // headers keep it.
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.layout110, null);
                ViewFinder.findView(view, R.id.layout_app_lock_setting_guide).setOnClickListener(AppLockerPage.this);
            }
            // The tip appears only on the first group header, whichever group is first.
            if (groupPosition == 0 && hasTip
                    && tipResId != -1)
            {
                ViewFinder.findView(view, R.id.layout_app_lock_setting).setVisibility(View.VISIBLE);
                TextView tipTextView = (TextView)ViewFinder.findView(view, R.id.tv_app_lock_guide_content);
                tipTextView.setText(tipResId);
            }
            else
            {
                ViewFinder.findView(view, R.id.layout_app_lock_setting).setVisibility(View.GONE);
            }
            // The title follows the group id, and the delimiter is hidden on the topmost header.
            if (groups.get(groupPosition) != null && groups.get(groupPosition).size() != 0)
            {
                if (groups.get(groupPosition).groupId == 1)
                {
                    ((TextView)ViewFinder.findView(view, R.id.tv_head_title)).setText(R.string.a3);
                    ViewFinder.findView(view, R.id.view_delimiter).setVisibility(View.GONE);
                }
                else
                    if (groups.get(groupPosition).groupId == 2)
                    {
                        ((TextView)ViewFinder.findView(view, R.id.tv_head_title)).setText(R.string.b74);
                        ViewFinder.findView(view, R.id.view_delimiter).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                    }
                    else
                        if (groups.get(groupPosition).groupId == 3)
                        {
                            ((TextView)ViewFinder.findView(view, R.id.tv_head_title)).setText(R.string.b96);
                            ViewFinder.findView(view, R.id.view_delimiter).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                        }
                        else
                        {
                            ((TextView)ViewFinder.findView(view, R.id.tv_head_title)).setText(R.string.others);
                            ViewFinder.findView(view, R.id.view_delimiter).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                        }
            }
            return view;
        }

        /**
         * The add button's listener is attached once per inflated row and reads its target from
         * the tag, so recycled rows act on whatever bindChildView last bound.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout43, null);
                view = convertView;
                ViewFinder.findView(view, R.id.addBtn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // the tag holds "groupIndex_childIndex"
                            String tag = (String)v.getTag();
                            // Example: tag "2_5" gives group 2, child 5, which is looked up in the
                            // current groups before toggling.
                            int groupIndex = Integer.valueOf(tag.split("_")[0]);
                            int childIndex = Integer.valueOf(tag.split("_")[1]);
                            final String cellName = groups.get(groupIndex).getCell(childIndex);
                            // The toast and the possible guide launch happen only when an app is
                            // being locked. The guide opens only for the very first lock, when
                            // nothing was locked before.
                            if (!lockedApps.contains(cellName))
                            {
                                ToastUtils.showToast(ResourceHelper.getStringById(R.string.b98), 3000);
                                if (lockedApps.isEmpty())
                                {
                                    launchLockerIfNeeded(1);
                                }
                            }
                            // Any exception, such as a stale tag pointing past a group's end, is
                            // swallowed and nothing changes.
                            toggleApp(groupIndex, childIndex, cellName);
                        } 
                        catch (Exception ignored)
                        {
                        }
                    }
                });
            }
            bindChildView(view, groupPosition, childPosition);
            view = convertView;
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Linear search that returns the first group with the given id, or null.
         */
        private CellGroup findGroupByType(int groupType)
        {
            Iterator iterator = groups.iterator();
            while (iterator.hasNext())
            {
                CellGroup group = (CellGroup)iterator.next();
                if (group.groupId != groupType)
                    continue;
                return group;
            }
            return null;
        }

        /**
         * Classifies after lockedApps has been updated, so a just-locked app lands in group 1 and
         * a just-unlocked one in its system, social or other group. A missing group is created and
         * later sorted into place.
         */
        private void addToGroup(String cellName)
        {
            int targetGroupType = classifyApp(cellName);
            CellGroup targetGroup = findGroupByType(targetGroupType);
            if (targetGroup == null)
            {
                groups.add(new CellGroup(targetGroupType, cellName));
            }
            else
            {
                targetGroup.addCell(cellName);
            }
        }

        /**
         * Must run before lockedApps changes, because the group is found through classifyApp;
         * after locking, the lookup would point at group 1.
         */
        private void removeFromGroup(String cellName)
        {
            int groupType = classifyApp(cellName);
            CellGroup targetGroup = findGroupByType(groupType);
            if (targetGroup != null)
            {
                targetGroup.removeCell(cellName);
            }
        }

        private void toggleApp(int groupIndex, int childIndex, final String cellName)
        {
            // Removes the app from the group it was tapped in, then flips its membership in
            // lockedApps. addToGroup then places it by the new status.
            groups.get(groupIndex).removeCell(cellName);
            final boolean remove;
            if (lockedApps.contains(cellName))
            {
                lockedApps.remove(cellName);
                addToGroup(cellName);
                remove = true;
            }
            else
            {
                lockedApps.add(cellName);
                addToGroup(cellName);
                remove = false;
            }
            removeEmptyGroups();
            // Persistence runs in the background after the UI has already changed; the captured
            // flag keeps the direction of the change.
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (remove)
                    {
                        LockerAppManager.getInstance().removeApp(cellName);
                    }
                    else
                    {
                        LockerAppManager.getInstance().addLockedApp(cellName);
                    }
                }
            });
        }

        /**
         * Does nothing to the groups if the app is already locked, but still persists it and
         * re-sorts.
         */
        private void lockApp(final String cellName)
        {
            if (!lockedApps.contains(cellName))
            {
                // Called while the app is still unlocked, so it leaves its social, system or other
                // group.
                removeFromGroup(cellName);
                lockedApps.add(cellName);
                CellGroup lockedGroup = findGroupByType(1);
                if (lockedGroup == null)
                {
                    lockedGroup = new CellGroup(1, cellName);
                    groups.add(lockedGroup);
                }
                else
                {
                    lockedGroup.addCell(cellName);
                }
            }
            removeEmptyGroups();
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    LockerAppManager.getInstance().addLockedApp(cellName);
                }
            });
        }

        /**
         * Locks each new app the same way lockApp does, skipping ones already locked. Groups are
         * re-sorted once at the end, while every given name is persisted, including ones already
         * locked.
         */
        private void lockApps(final List<String> cells)
        {
            for (String cellName : cells)
            {
                if (lockedApps.contains(cellName))
                {
                    continue;
                }
                removeFromGroup(cellName);
                lockedApps.add(cellName);
                CellGroup lockedGroup = findGroupByType(1);
                if (lockedGroup == null)
                {
                    lockedGroup = new CellGroup(1, cellName);
                    groups.add(lockedGroup);
                    // A new locked group already holds this app, so it must not be added a second
                    // time.
                    continue;
                }
                lockedGroup.addCell(cellName);
            }
            removeEmptyGroups();
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    for (String cellName : cells)
                    {
                        LockerAppManager.getInstance().addLockedApp(cellName);
                    }
                }
            });
        }

        /**
         * Out-of-range positions return early and leave the row showing whatever it held before.
         */
        private void bindChildView(View convertView, int groupIndex, int childIndex)
        {
            if (groups.get(groupIndex) == null || groups.get(groupIndex).isEmpty() || groups.get(groupIndex).size() <= childIndex)
            {
                return;
            }
            String packageName = groups.get(groupIndex).getCell(childIndex);
            AppIconCache.showAppIcon(packageName, (ImageView)ViewFinder.findView(convertView, R.id.process_icon));
            String label = InstalledAppsCache.getInstance().getAppLabel(packageName);
            ((TextView)ViewFinder.findView(convertView, R.id.tv_processname)).setText(label);
            // The button image shows whether the app is locked; the tag records the position that
            // the click handler parses.
            if (lockedApps.contains(packageName))
            {
                ((ImageView)ViewFinder.findView(convertView, R.id.addBtn)).setImageResource(R.drawable.a9);
            }
            else
            {
                ((ImageView)ViewFinder.findView(convertView, R.id.addBtn)).setImageResource(R.drawable.a10);
            }
            ((ImageView)ViewFinder.findView(convertView, R.id.addBtn)).setTag(groupIndex + "_" + childIndex);
        }
    }

    /**
     * Shows searchResults as a flat list. Toggling here changes only lockedApps and storage, and
     * the grouped list catches up when search mode ends.
     */
    private class SearchResultAdapter extends BaseAdapter
    {
        private List<String> apps;

        /**
         * Keeps the caller's list itself, so refilling searchResults is enough for new data.
         */
        public SearchResultAdapter(ListView listView, List<String> apps, int param)
        {
            this.apps = apps;
        }

        /**
         * Flips the app's membership in lockedApps at once, then persists the change in the
         * background in the same direction.
         */
        private void toggleAppLock(final String pkgName)
        {
            boolean shouldRemove;
            if (lockedApps.contains(pkgName))
            {
                lockedApps.remove(pkgName);
                shouldRemove = true;
            }
            else
            {
                lockedApps.add(pkgName);
                shouldRemove = false;
            }
            AsyncExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (shouldRemove)
                    {
                        LockerAppManager.getInstance().removeApp(pkgName);
                    }
                    else
                    {
                        LockerAppManager.getInstance().addLockedApp(pkgName);
                    }
                }
            });
        }

        private void bindAppView(View view, int position)
        {
            String pkgName = apps.get(position);
            AppIconCache.showAppIcon(pkgName, (ImageView)ViewFinder.findView(view, R.id.process_icon));
            String label = InstalledAppsCache.getInstance().getAppLabel(pkgName);
            ((TextView)ViewFinder.findView(view, R.id.tv_processname)).setText(label);
            if (lockedApps.contains(pkgName))
            {
                ((ImageView)ViewFinder.findView(view, R.id.addBtn)).setImageResource(R.drawable.a9);
            }
            else
            {
                ((ImageView)ViewFinder.findView(view, R.id.addBtn)).setImageResource(R.drawable.a10);
            }
            ((ImageView)ViewFinder.findView(view, R.id.addBtn)).setTag(position);
        }

        @Override
        public int getCount()
        {
            // Reports no rows once the hosting AppLockActivity is finishing.
            return ((AppLockActivity) context).isFinishing() ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position)
        {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                // Inflated with the parent for layout params but not attached, as the ListView
                // attaches rows itself.
                view = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout43, parent, false);
                ViewFinder.findView(view, R.id.addBtn).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // The tag is the boxed row position set in bindAppView and is unboxed
                            // here.
                            int position = (int)v.getTag();
                            String pkgName = apps.get(position);
                            // As in the grouped list, the first lock from an empty locked set may
                            // open the lock guide.
                            if (!lockedApps.contains(pkgName))
                            {
                                ToastUtils.showToast(ResourceHelper.getStringById(R.string.b98), 3000);
                                if (lockedApps.size() == 0)
                                {
                                    launchLockerIfNeeded(1);
                                }
                            }
                            toggleAppLock(pkgName);
                            // Redraws rows so the button image follows the new lock status;
                            // exceptions above leave everything unchanged.
                            SearchResultAdapter.this.notifyDataSetChanged();
                        } 
                        catch (Exception ignored)
                        {
                        }
                    }
                });
            }
            // Rebinding on every call keeps recycled rows in step with the current position and
            // lock status.
            bindAppView(view, position);
            return view;
        }
    }
}
