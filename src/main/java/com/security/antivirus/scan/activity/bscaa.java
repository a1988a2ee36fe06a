package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.animation.AnimUtil;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.MemoryBoostManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.settings.ScanSettings;
import com.security.antivirus.scan.model.event.BoostCompletedEvent;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class bscaa extends BaseActivity implements MemoryBoostManager.BoostListener {

    private String logTag = "BoostScanActivity";
    private final int slotZero = 0;
    private final int slotOne = 1;
    private final int slotTwo = 2;
    private final int slotThree = 3;
    private final int slotFour = 4;
    private final int slotFive = 5;
    private final int slotSix = 6;

    private ImageView rocketView;
    private ImageView topAppView;
    private ImageView bottomAppView;
    private ImageView starView;
    private ImageView line1View;
    private ImageView line2View;
    private ImageView line3View;
    private ImageView line4View;
    private RelativeLayout topAppLayout;
    private RelativeLayout bottomAppLayout;
    private int screenWidth;
    private int screenHeight;
    private int scanAppCount;
    /**
     * 所有应用
     */
    private ArrayList<ScanSettings> scannedApps = new ArrayList<>();
    /**
     * 已显示的应用
     */
    private ArrayList<ScanSettings> displayedApps = new ArrayList<>();
    private ArrayList<View> starViews = new ArrayList<>();
    private ArrayList<View> appLayouts = new ArrayList<>();
    private AtomicBoolean scanRunning = new AtomicBoolean(false);
    private AtomicBoolean rocketRunning = new AtomicBoolean(false);
    private AtomicInteger starIndex = new AtomicInteger(0);
    private AtomicInteger appIndex = new AtomicInteger(0);
    private AtomicInteger appNameIndex = new AtomicInteger(0);
    private AtomicBoolean scanFinished = new AtomicBoolean(false);
    private AnimatorSet rocketAnimator;
    private AtomicBoolean boostNeeded = new AtomicBoolean(false);
    private boolean transitionPending = false;
    private int promotionValue = 0;
    private int boostPromotionId;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boostNeeded.set(applySystemLanguage());
        if (!boostNeeded.get()) {
            openResult(false);
        } else {
            setContentView(R.layout.layout5);
            bindViews();
            startScan();
            if (ServerConfigManager.getInstance().hasFlag(128)) {
                boostPromotionId = SequenceInterstitialAdLoader.getInstance().findReadyId("pwMkMo0QgAo0HtW8BH2X1xr2GEtqf3RYy9mBM4DJkfI=");
                if (-1 == boostPromotionId) {
                    boostPromotionId = SequenceInterstitialAdLoader.getInstance().load("pwMkMo0QgAo0HtW8BH2X1xr2GEtqf3RYy9mBM4DJkfI=");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }

    private void bindViews() {
        // get views
        rocketView = findTypedView(ImageView.class, R.id.iv_rocket);
        topAppView = findTypedView(ImageView.class, R.id.iv_boost_app_top);
        bottomAppView = findTypedView(ImageView.class, R.id.iv_boost_app_bottom);
        starView = findTypedView(ImageView.class, R.id.iv_star);
        line1View = findTypedView(ImageView.class, R.id.iv_line1);
        line2View = findTypedView(ImageView.class, R.id.iv_line2);
        line3View = findTypedView(ImageView.class, R.id.iv_line3);
        line4View = findTypedView(ImageView.class, R.id.iv_line4);
        topAppLayout = findTypedView(RelativeLayout.class, R.id.layout_boost_app_top);
        bottomAppLayout = findTypedView(RelativeLayout.class, R.id.layout_boost_app_bottom);
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
    }

    private void startScan() {
        starViews.add(starView);
        starViews.add(line1View);
        starViews.add(line2View);
        starViews.add(line3View);
        starViews.add(line4View);
        appLayouts.add(bottomAppLayout);
        appLayouts.add(topAppLayout);

        // scan
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    final ArrayList<ScanSettings> apps = MemoryBoostManager.getInstance().getApps(true, true, true);
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                synchronized (scannedApps) {
                                    scannedApps.clear();
                                    scannedApps.addAll(apps);
                                    MemoryBoostManager.getInstance().removeIgnored(scannedApps);
                                    displayedApps.clear();
                                    displayedApps.addAll((ArrayList<ScanSettings>) scannedApps.clone());
                                    scanAppCount = scannedApps.size();

                                    promotionValue = MemoryBoostManager.getInstance().computeBoostAmount(scanAppCount);
                                    for (ScanSettings setting : scannedApps) {
                                        PrefsManager.appInfoMap.put(setting.label, setting);
                                    }
                                }
                                // start boosting after 3 seconds
                                AsyncExecutor.postDelayed(3000, new Runnable() {
                                    @Override
                                    public void run() {
                                        MemoryBoostManager.getInstance().boostMemory(bscaa.this, (ArrayList<ScanSettings>) scannedApps.clone(), Math.min(100, 3000 / (scannedApps.size() > 0 ? scannedApps.size() : 1)));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void applySavedFontScale() {
    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    @Override
    protected void closeScreen(boolean forceCancel) {
        if (!transitionPending) {
            if (!forceCancel && !MainActivity.isActive && isBackToMain()) {
                Intent intent = InstallTimeTracker.createBackIntent(this);
                startActivity(intent);
            }
            finish();
        }
    }

    private void openResult(boolean boosted) {
        if (boosted) {
            PrefsManager.put("last_boost_time", Long.valueOf(System.currentTimeMillis()));
            PrefsManager.putInt("CAL_BOOST_DATA_SIZE", 0);
        }
        transitionPending = false;
        ResultPageData data = new ResultPageData();
        data.content = ResourceHelper.getStringById(R.string.d55);
        if (scanAppCount > 0) {
            PrefsManager.putInt("last_boost_scan_promotion", promotionValue);
            data.content = String.format(ResourceHelper.getStringById(R.string.d53), SizeFormatter.format(SizeFormatter.format(promotionValue)));
        }
        data.title = ResourceHelper.getStringById(R.string.d52);
        data.signKey = ScanKeys.signKey;
        data.cdnUrl = ScanKeys.cdnUrl;
        data.extraText = "";
        data.scanPlacement = AdConfig.scanPlacement;
        data.widgetPlacement = AdConfig.widgetPlacement;
        data.adId = boostPromotionId;

        Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "boost scan");
        intent.putExtra("intent_data", data);
        intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
        intent.putExtra("back_to_main", isBackToMain());
        startActivity(intent);

        closeScreen(true);
        EventBus.getDefault().d(new BoostCompletedEvent());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!isFinishing()) {
            if (boostNeeded.get()) {
                transitionPending = true;
                AnimatorSet set = animateRocket(true);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        float initX = rocketView.getX();
                        float initY = rocketView.getY();
                        rocketAnimator = new AnimatorSet();
                        rocketAnimator.setDuration(300);
                        ObjectAnimator x = ObjectAnimator.ofFloat(rocketView, "translationX", new float[]{
                                initX, initX - 10, initX, initX + 10, initX + 5});
                        x.setRepeatCount(ObjectAnimator.INFINITE);
                        ObjectAnimator y = ObjectAnimator.ofFloat(rocketView, "translationY", new float[]{
                                initY, initY - 10, initY, initY + 10, initY + 5});
                        y.setRepeatCount(ObjectAnimator.INFINITE);
                        rocketAnimator.play(x).with(y);
                        rocketAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                startAnimations();
            }
        }
    }

    // icon animation start

    private void startAnimations() {
        scanRunning.set(true);
        rocketRunning.set(true);
        AsyncExecutor.scheduleWithFixedDelay(0, 1000, starTickTask);
        AsyncExecutor.scheduleWithFixedDelay(0, 1000, appTickTask);
    }

    private void stopAnimations() {
        scanRunning.set(false);
        rocketRunning.set(false);
        AsyncExecutor.cancel(starTickTask);
        AsyncExecutor.cancel(appTickTask);
    }

    Runnable appTickTask = new Runnable() {
        @Override
        public void run() {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (scanRunning.get()) {
                        try {
                            String name = "";
                            if (displayedApps.size() != 0) {
                                int nameIndex = appNameIndex.getAndAdd(1);
                                nameIndex = nameIndex % displayedApps.size();
                                ScanSettings app = displayedApps.get(nameIndex);
                                name = app.label;
                            }

                            int index = appIndex.getAndAdd(1);
                            index = index % appLayouts.size();
                            View view = appLayouts.get(index);

                            // show app
                            view.setVisibility(View.VISIBLE);
                            view.measure(0, 0);
                            int slot;
                            if (0 == index) {
                                slot = slotSix;
                                AppIconCache.showAppIcon(name, (ImageView) view.findViewById(R.id.iv_boost_app_bottom));
                            } else {
                                slot = slotFive;
                                AppIconCache.showAppIcon(name, (ImageView) view.findViewById(R.id.iv_boost_app_top));
                            }
                            final FlyingAppAnimator generator = new FlyingAppAnimator(view, slot);
                            generator.animatorSet.start();
                            generator.animatorSet.addListener(new AnimUtil.AnimationCallback() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    generator.view.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    };

    Runnable starTickTask = new Runnable() {
        @Override
        public void run() {
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (rocketRunning.get()) {
                        int index = starIndex.getAndAdd(1);
                        index = index % starViews.size();
                        View view = starViews.get(index);
                        // show star
                        view.setVisibility(View.VISIBLE);
                        try {
                            final FlyingAppAnimator generator = new FlyingAppAnimator(view, index);
                            generator.animatorSet.start();
                            generator.animatorSet.addListener(new AnimUtil.AnimationCallback() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    generator.view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    generator.view.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    };

    class FlyingAppAnimator {
        public AnimatorSet animatorSet;
        public long duration = 1000;
        public int startX, endX;
        public int startY, endY;
        public View view;
        public int slot;

        public FlyingAppAnimator(View view, int slot) {
            this.view = view;
            this.slot = slot;
            setupSlot();
        }

        private void setupSlot() {
            switch (slot) {
                case 0:
                    startY = 0;
                    startX = screenWidth / 6 * 5;
                    int[] slot0 = computeTranslation(view, startY, startX);
                    endX = slot0[0];
                    endY = slot0[1];
                    duration = 2000L;
                    break;
                case 1:
                    startY = 0;
                    startX = screenWidth;
                    int[] slot1 = computeTranslation(view, startY, startX);
                    endX = slot1[0];
                    endY = slot1[1];
                    duration = 1000L;
                    break;
                case 2:
                    startY = 0;
                    startX = screenWidth;
                    int[] slot2 = computeTranslation(view, startY, startX);
                    endX = slot2[0];
                    endY = slot2[1];
                    duration = 1000L;
                    break;
                case 3:
                    startY = screenHeight / 5 * 3;
                    startX = screenWidth;
                    int[] slot3 = computeTranslation(view, startY, startX);
                    endX = slot3[0];
                    endY = slot3[1];
                    duration = 1000L;
                    break;
                case 4:
                    startY = screenHeight / 5 * 3;
                    startX = screenWidth;
                    int[] slot4 = computeTranslation(view, startY, startX);
                    endX = slot4[0];
                    endY = slot4[1];
                    duration = 1000L;
                    break;
                case 5:
                    startY = 0;
                    startX = screenWidth / 5 * 4;
                    int[] slot5 = computeTranslation(view, startY, startX);
                    endX = slot5[0];
                    endY = slot5[1];
                    duration = 1500L;
                    break;
                case 6:
                    startY = screenHeight / 8 * 2;
                    startX = screenWidth;
                    int[] slot6 = computeTranslation(view, startY, startX);
                    endX = slot6[0];
                    endY = slot6[1];
                    duration = 1500L;
                    break;
            }
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            ObjectAnimator x = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
            ObjectAnimator y = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
            animatorSet.play(x).with(y);
        }
    }

    private int[] computeTranslation(View view, int startY, int startX) {
        int endY = -view.getMeasuredWidth();
        int endX = startY + startX + view.getMeasuredWidth();
        return new int[]{endY, endX};
    }
    // icon animation end

    // rocket animation start
    private AnimatorSet animateRocket(boolean launchIn) {
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        rocketView.setVisibility(View.VISIBLE);
        rocketView.measure(0, 0);
        AnimatorSet set = new AnimatorSet();
        int x, y;
        if (launchIn) {
            x = (screenWidth - rocketView.getMeasuredWidth()) / 2;
            y = (screenHeight - rocketView.getMeasuredHeight()) / 2;
            int initX = -x - rocketView.getMeasuredWidth();
            int initY = x + y + rocketView.getMeasuredWidth();
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(rocketView, "X", initX, x);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(rocketView, "Y", initY, y);
            set.setDuration(500);
            set.play(xAnim).with(yAnim);
        } else {
            int initX = (int) rocketView.getX();
            int initY = (int) rocketView.getY();
            x = screenWidth;
            y = initY - screenHeight / 2;
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(rocketView, "X", initX, x);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(rocketView, "Y", initY, y);
            set.setDuration(300);
            set.play(xAnim).with(yAnim);
        }
        set.start();
        return set;
    }
    // rocket animation end

    @Override
    public void onProcessKilled(String packageName, long savedMem) {
        try {
            scanFinished.set(true);
            boolean removed = false;
            for (ScanSettings setting : scannedApps) {
                if (setting.label.equals(packageName)) {
                    removed = scannedApps.remove(setting);
                    break;
                }
            }
            if (removed) {
                //update the tv_scan_app_percent
                TextView textView = findTypedView(TextView.class, R.id.tv_scan_app_percent);
                String text = (scanAppCount == 0 ? "" : SizeFormatter.format(scanAppCount - scannedApps.size()) + "/" + SizeFormatter.format(scanAppCount));
                textView.setText("" + text);

                //update the tv_scan_app_name
                TextView tv_scan_app_name = findTypedView(TextView.class, R.id.tv_scan_app_name);
                tv_scan_app_name.setText(PackageUtils.getAppLabel(packageName));
            }
            if (scannedApps.size() == 0) {
                stopAnimations();
                scheduleFinish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFinish() {
        if (scannedApps.size() == 0 && !scanFinished.get()) {
            stopAnimations();
            scheduleFinish();
        }
    }

    private void scheduleFinish() {
        AsyncExecutor.postDelayed(1000, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator x = ObjectAnimator.ofFloat(rocketView, "translationX",
                            new float[]{
                                    rocketView.getX(), rocketView.getX() - 200
                            });
                    ObjectAnimator y = ObjectAnimator.ofFloat(rocketView, "translationY",
                            new float[]{
                                    rocketView.getY(), rocketView.getY() + 200
                            });
                    set.setDuration(600);
                    set.play(x).with(y);
                    set.start();
                    set.addListener(new AnimUtil.AnimationCallback() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // fly out
                            AnimatorSet set = animateRocket(false);
                            set.addListener(new AnimUtil.AnimationCallback() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (!isFinishing()) {
                                        openResult(true);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public static boolean applySystemLanguage() {
        return System.currentTimeMillis() - PrefsManager.getLong("last_boost_time", 0L) >= 30 * 60 * 1000;
    }
}
