package com.security.antivirus.scan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.ProcessScanManager;
import com.security.antivirus.scan.model.entity.ProcessRecord;
import com.security.antivirus.scan.service.AccessibilityHelper;
import com.security.antivirus.scan.util.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the battery saver: scans the running apps a subclass may stop (ProcessScanManager),
 * then stops the selected ones, in normal mode at once, in advanced mode behind a cover view once
 * the overlay permission and the accessibility service are granted. The subclass shows each step
 * through ScanListener.
 */
public abstract class BaseBoostActivity extends BaseActivity {
    public static final int MODE_READY = 0;
    public static final int MODE_NEED_OVERLAY_PERMISSION = 1;
    public static final int MODE_NEED_ACCESSIBILITY = 2;

    /** All the apps the scan found, less the white-listed ones. */
    protected final ArrayList<ProcessRecord> scannedList = new ArrayList<ProcessRecord>();
    /** The apps shown, with their selection (enabled). */
    protected final ArrayList<ProcessRecord> displayList = new ArrayList<ProcessRecord>();
    /** The apps stopped so far. */
    protected final ArrayList<ProcessRecord> cleanedList = new ArrayList<ProcessRecord>();
    /** Packages to add to the white list when the screen closes. */
    protected ArrayList<String> whiteListUpdates = new ArrayList<String>();
    protected final AtomicBoolean advancedMode = new AtomicBoolean(false);
    /** Set when the screen went straight to the result page. */
    protected boolean skipped;
    /** Longest time the cleaning may take, in ms. */
    protected long maxCleanTime = 5000;
    /** Time between two stopped apps, in ms. */
    protected long cleanInterval = 500;
    protected View coverView;
    protected WindowManager windowManager;

    private ScanListener scanListener;
    private final AtomicBoolean cleaning = new AtomicBoolean(false);

    public interface ScanListener {
        void showScanning();

        void showScanResult(ArrayList<ProcessRecord> result);

        void enqueueCleanItem(ProcessRecord record);

        void onCleanFinished();

        void showCleanPage();

        void onItemRemoved(ProcessRecord record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        initViews();
    }

    protected abstract View createContentView();

    protected abstract void exitPage(boolean isSlide);

    protected void initViews() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        coverView = new FrameLayout(getApplicationContext());
    }

    @Override
    protected void closeScreen(boolean switchScreen) {
        exitPage(switchScreen);
    }

    @Override
    protected void onDestroy() {
        stopCleaning();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    protected <T extends View> T find(Class<T> type, int id) {
        return findTypedView(type, id);
    }

    /** Sets the listener and starts the scan. */
    protected void setScanListener(ScanListener listener) {
        scanListener = listener;
        listener.showScanning();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ProcessRecord> result = ProcessScanManager.getInstance().getScanTargets();
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        synchronized (scannedList) {
                            scannedList.clear();
                            scannedList.addAll(result);
                        }
                        scanListener.showScanResult(new ArrayList<ProcessRecord>(result));
                    }
                });
            }
        });
    }

    /**
     * Starts the clean when the mode can run now. Advanced mode first needs the overlay
     * permission, then the accessibility service; for each it opens the system setting and
     * returns the missing one.
     */
    protected int resolveMode(boolean advance) {
        if (advance) {
            if (!PermissionHelper.hasOverlayPermission()) {
                openSetting(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                return MODE_NEED_OVERLAY_PERMISSION;
            }
            if (!AccessibilityHelper.isServiceEnabled(this) || !ProcessScanManager.getInstance().isAccessibilityRunning(false)) {
                openSetting(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                return MODE_NEED_ACCESSIBILITY;
            }
            try {
                addCoverView(prepareCoverView(coverView));
            } catch (Exception e) {
            }
            AccessibilityHelper.setServiceEnabled(this, true);
        }
        startCleaning();
        return MODE_READY;
    }

    private void openSetting(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void startCleaning() {
        if (!cleaning.compareAndSet(false, true)) {
            return;
        }
        final ArrayList<ProcessRecord> selected = new ArrayList<ProcessRecord>();
        for (ProcessRecord record : displayList) {
            if (record.enabled) {
                selected.add(record);
            }
        }
        scanListener.showCleanPage();
        final boolean advanced = advancedMode.get();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                for (final ProcessRecord record : selected) {
                    if (!cleaning.get() || (advanced && !AccessibilityHelper.isWorking())
                            || System.currentTimeMillis() - start > maxCleanTime) {
                        break;
                    }
                    ProcessScanManager.getInstance().stopApp(record.packageName);
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            cleanedList.add(record);
                            scanListener.enqueueCleanItem(record);
                            scanListener.onItemRemoved(record);
                        }
                    });
                    try {
                        Thread.sleep(cleanInterval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cleaning.getAndSet(false) && !isFinishing()) {
                            scanListener.onCleanFinished();
                        }
                    }
                });
            }
        });
    }

    /** Stops a running clean; what was stopped so far stays in cleanedList. */
    protected void stopCleaning() {
        cleaning.set(false);
    }

    /** Lays the cover view out to fill the screen. */
    protected View prepareCoverView(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.boost_cover));
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Puts the view over every window; needs the overlay permission. */
    protected void addCoverView(View view) {
        if (view.getParent() != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
    }
}
