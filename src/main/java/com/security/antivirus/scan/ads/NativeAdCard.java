/*
 * Serves as an AdController.AdHost for one card view: it supplies containers, layout ids, sizes
 * and timing values. It also holds title, description and action text, each resolved through
 * ServerConfigManager.getAbTestValue under groupKey. getAdUnitId maps a type key to one of those
 * three strings. compactLayout selects the smaller layouts and an 80dp instead of 250dp banner.
 * Most event callbacks do nothing; requests and state changes are logged with FlurryTracker.
 */
package com.security.antivirus.scan.ads;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.ScreenUtil;

public class NativeAdCard implements AdController.AdHost {

    protected View adView;
    protected String adUnitId;
    protected String title;
    protected String description;
    protected String actionText;
    protected boolean compactLayout = false;
    protected String groupKey;

    /**
     * The type, subtitle and label arguments are accepted but not stored.
     */
    public NativeAdCard(View adView, String title, String description, String type, String subtitle, String label, String adUnitId, boolean compactLayout, String groupKey) {
        this.adView = adView;
        // The stored title is whatever getAbTestValue returns for this group and AdConfig.homeKey
        // given the caller's title, so it may differ from the argument.
        this.title = ServerConfigManager.getAbTestValue(groupKey, AdConfig.homeKey, title);
        this.description = ServerConfigManager.getAbTestValue(groupKey, AdConfig.nativeKey, description);
        this.adUnitId = adUnitId;
        this.compactLayout = compactLayout;
        this.groupKey = groupKey;
        // actionText is still null here, so this branch always runs and fills it from the A/B
        // value for AdConfig.defaultNetwork.
        if (TextUtils.isEmpty(actionText)) {
            actionText = ServerConfigManager.getAbTestValue(this.groupKey, AdConfig.defaultNetwork, "");
        }
    }

    public NativeAdCard(View adView, String title, String description, String adUnitId, boolean compactLayout, String groupKey) {
        this.adView = adView;
        this.title = ServerConfigManager.getAbTestValue(groupKey, AdConfig.homeKey, title);
        this.description = ServerConfigManager.getAbTestValue(groupKey, AdConfig.nativeKey, description);
        this.adUnitId = adUnitId;
        this.compactLayout = compactLayout;
        this.groupKey = groupKey;
        if(TextUtils.isEmpty(actionText)) {
            actionText = ServerConfigManager.getAbTestValue(this.groupKey, AdConfig.defaultNetwork, "");
        }
    }

    public void onItemClick(String identifier, boolean ctaEnabled) {
    }

    public void setAdTitle(String title) {
        this.title = ServerConfigManager.getAbTestValue(this.groupKey, AdConfig.homeKey, title);
    }

    public void setActionText(String actionText) {
        this.actionText = ServerConfigManager.getAbTestValue(this.groupKey, AdConfig.defaultNetwork, actionText);
    }

    /**
     * After this, getBannerContainer and getAdContainer throw because adView is null.
     */
    public void clearView() {
        adView = null;
    }

    @Override
    public String getPlacement() {
        return groupKey;
    }

    @Override
    public FrameLayout getBannerContainer() {
        return ((FrameLayout) adView.findViewById(R.id.layout_admob));
    }

    @Override
    public LinearLayout getAdContainer() {
        return ((LinearLayout) adView.findViewById(R.id.nativeAdContainer));
    }

    @Override
    public int getLayoutId() {
        return compactLayout ? R.layout.layout89 : R.layout.layout93;
    }

    @Override
    public int getNativeLayoutId() {
        return compactLayout ? R.layout.layout69 : R.layout.layout63;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    @Override
    public String getAdUnitId(String type) {
        // Trace: a homeKey type gives title, nativeKey gives description, defaultNetwork gives
        // actionText, and any other type gives an empty string; type must be non-null.
        return type.equals(AdConfig.homeKey) ? title : (type.equals(AdConfig.nativeKey) ? description : (type.equals(AdConfig.defaultNetwork) ? actionText : ""));
    }

    @Override
    public void onAdShown(String adType){

    }

    @Override
    public void onAdRequested(String adType){
        FlurryTracker.logUserEvent(groupKey);
    }

    @Override
    public void onAdReady(){

    }

    @Override
    public void onAdClicked(String adType){

    }

    @Override
    public void onAdFinished(boolean success){

    }

    @Override
    public ImageView getAdIcon() {
        return null;
    }

    @Override
    public int getAdFlags() {
        return ServerConfigManager.getIntValue(groupKey, -33);
    }

    @Override
    public void attachBanner(FrameLayout frameLayout) {

    }

    @Override
    public void attachAdView(LinearLayout adView) {

    }

    @Override
    public boolean isIconHidden() {
        return true;
    }

    @Override
    public int getBannerWidth() {
        // With getPadding returning 0, this is the full screen width.
        return ScreenUtil.getScreenWidth() - getPadding();
    }

    @Override
    public int getBannerHeight() {
        // Example: compact cards get 80dp converted to pixels; others get 250dp.
        return compactLayout ? ScreenUtil.dpToPx(80) : ScreenUtil.dpToPx(250);
    }

    @Override
    public boolean isTablet() {
        return compactLayout;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean hasCallToAction() {
        return true;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public long getInterval(String key) {
        // The interval and countdown are read through different ServerConfigManager getters under
        // the same groupKey.
        return ServerConfigManager.getLongValueAlt(groupKey, key);
    }

    @Override
    public long getCountdown(String key) {
        return ServerConfigManager.getLongValue(groupKey, key);
    }

    @Override
    public void setAdState(String adType, boolean ready) {
        // Logs the secondary event for the group regardless of adType or ready.
        FlurryTracker.logSecondaryEvent(groupKey);
    }
}
