/*
 * Builds the secondary menu page: rows that open feature and settings screens, red-dot hints for
 * two scheduled features, a virus database update entry and an optional native ad. initView finds
 * the ad container and refreshes the dots, wires the row clicks, then loads the ad only when the
 * server config flag "main_more_ad_enable" is true. onResume refreshes the dots again. The update
 * dialog is kept in a field while it is showing and cleared when dismissed, so repeated taps do
 * not stack dialogs.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.aua;
import com.security.antivirus.scan.activity.AppLockActivity;
import com.security.antivirus.scan.activity.AutoBoostActivity;
import com.security.antivirus.scan.activity.MainActivity;
import com.security.antivirus.scan.activity.ScheduledScanActivity;
import com.security.antivirus.scan.activity.SettingActivity;
import com.security.antivirus.scan.activity.WhiteListActivity;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.VirusDbVersionManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.NotificationTextExtractor;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.dialog.VirusUpdateDialog;

public class MainMorePage extends SimplePage implements View.OnClickListener {
    private String tag = "MainMorePage";

    private View adContainer;
    private AdController adController;

    public MainMorePage(Activity activity, int layoutRes, boolean skipInit) {
        super(activity, layoutRes, skipInit);
    }

    @Override
    protected void initView() {

        super.initView();
        setupAdContainer();
        setupPlaceholder();
        setupClickListeners();
        boolean adEnable = ServerConfigManager.getValue("main_more_ad_enable",
                Boolean.class);
        if (adEnable) {
            loadAd();
        }
    }

    private void setupAdContainer() {
        adContainer = findView(R.id.view_ad);
        updateRedDots();
    }

    private void setupPlaceholder() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateRedDots();
    }

    /**
     * Skipped entirely for new installs, leaving the dots as the layout defines them; otherwise
     * each dot stays visible until its preference flag has been set to true.
     */
    public void updateRedDots() {
        boolean isNewInstall = InstallTimeTracker.getInstance().isNewInstall();
        if (!isNewInstall) {
            boolean hasShowScheduledTips = PrefsManager.getBoolean("HAS_SHOW_SCHEDULED_CLEAN_UP", false);
            boolean hasAutoScan = PrefsManager.getBoolean("HAS_SHOW_SCHEDULED_SCAN", false);

            findView(R.id.ivScheduledCleanRedDot).setVisibility(hasShowScheduledTips ? View.GONE : View.VISIBLE);
            findView(R.id.ivScheduledScanRedDot).setVisibility(hasAutoScan ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyMainWhiteList:
                MainActivity.isShowOurApp = true;
                Intent whiteList = IntentHelper.createIntent(activityRef.get(), WhiteListActivity.class);
                activityRef.get().startActivity(whiteList);
                break;
            case R.id.lyMainScheduledSecurityScan:
                MainActivity.isShowOurApp = true;
                IntentHelper.startActivityWithParentType(activityRef.get(), ScheduledScanActivity.class,
                        "from main");

                break;
            case R.id.lyMainMemScheduledBoost:

                MainActivity.isShowOurApp = true;
                IntentHelper.startActivityWithParentType(activityRef.get(), AutoBoostActivity.class,
                        "from main");
                break;
            case R.id.lyMainMessageClean:
                MainActivity.isShowOurApp = true;
                NotificationTextExtractor.openNotificationCleanGuide(activityRef.get(), "from main");
                break;
            case R.id.layout_app_locker_menu:
                MainActivity.isShowOurApp = true;
                IntentHelper.startActivityWithParentType(activityRef.get(), AppLockActivity.class,
                        "from main");
                break;
            case R.id.lySettings:
                MainActivity.isShowOurApp = true;
                SettingActivity.start(activityRef.get());
                break;

            case R.id.lyLikeUs:
                // Checks the weak reference and the activity type before casting, since this entry
                // calls a MainActivity method.
                if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activityRef.get();
                    mainActivity.applySystemLanguage();
                }
                break;
            case R.id.lyVirusUpdate:
                showVirusUpdate();
                break;
            case R.id.lyAboutUs:
                MainActivity.isShowOurApp = true;
                aua.start(activityRef.get());
                break;

            default:
                break;
        }
    }

    private void setupClickListeners() {
        // Each listed id must exist in the layout, because setClickListener does not check
        // findView's result for null.
        setClickListeners(new int[] { R.id.lyMainScheduledSecurityScan, R.id.lyMainMemScheduledBoost, R.id.lyMainWhiteList, R.id.lyVirusUpdate,
                R.id.lyMainMessageClean, R.id.layout_app_locker_menu, R.id.lySettings, R.id.lyLikeUs, R.id.lyUpdate, R.id.lyAboutUs }, this);
    }

    /**
     * Non-null only while a dialog is showing; reset by the dismiss listener or after a failed
     * show.
     */
    private VirusUpdateDialog dialog;

    /**
     * Three outcomes: with no network it shows the e17 toast, with version state 3 the e19 toast
     * formatted with the local version, otherwise the update dialog unless one is already showing.
     */
    private void showVirusUpdate() {
        if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance())) {
            if (VirusDbVersionManager.getInstance().getVersionState() == 3) {
                ToastUtils.showToast(String.format(ResourceHelper.getStringById(R.string.e19),
                        VirusDbVersionManager.getInstance().getLocalVersion()), Toast.LENGTH_SHORT);
            } else {
                try {
                    // Returns without a dialog when the activity is finishing, since a dialog
                    // cannot be shown on it.
                    if (activityRef == null || activityRef.get().isFinishing())
                        return;
                    if (dialog == null) {
                        dialog = new VirusUpdateDialog(activityRef.get());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                MainMorePage.this.dialog = null;
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    // Any failure while building or showing clears the field, so the next tap
                    // tries again.
                    dialog = null;
                }
            }
        } else {
            ToastUtils.showToast(R.string.e17, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Wraps the container in a MainMoreAdView inside an AdController with auto refresh off, then
     * requests a load.
     */
    private void loadAd() {

        adController = new AdController(
                new MainMoreAdView(
                        adContainer,
                        "YOUR_FACEBOOK_PLACEMENT_ID",
                        ScanKeys.portKey,
                        "",
                        false));
        adController.setAutoRefresh(false);
        adController.loadAd(true);
    }

    /**
     * Ad card bound to this page: on every state update, loaded or not, it makes the adContainer
     * view visible; it fixes the banner height at 250dp and padding at 8dp, and leaves the shown,
     * finished and banner hooks empty.
     */
    class MainMoreAdView extends NativeAdCard {

        public MainMoreAdView(View container, String placementId, String adKey, String providerKeys,
                              boolean hasCloseButton) {
            super(container, placementId, adKey, providerKeys, hasCloseButton, AdConfig.privacyPlacement);
            setActionText(ScanKeys.cdnUrl);
        }

        @Override
        public void setAdState(String adId, boolean isAdLoaded) {
            super.setAdState(adId, isAdLoaded);

            MainMorePage.this.findView(R.id.adContainer).setVisibility(View.VISIBLE);

        }

        @Override
        public int getBannerHeight() {
            return ScreenUtil.dpToPx(250);
        }

        @Override
        public void onAdFinished(boolean isSuccess) {

        }

        @Override
        public int getPadding() {
            return ScreenUtil.dpToPx(8);
        }

        @Override
        public boolean isIconHidden() {
            return false;
        }

        @Override
        public void onAdShown(String adId) {

        }

        @Override
        public void attachBanner(FrameLayout bannerContainer) {

        }
    }
}
