/*
 * Drives a battery-saving screen in three stages: a scan stage with a rotating, pulsing animation,
 * a list stage where the user ticks running apps in a grid, and a clean stage that shows each app
 * as it is handled. The base activity calls back through the ScanListener methods and shares
 * displayList, scannedList, cleanedList and advancedMode with this class. Whitelist change events
 * move records between scannedList and excludedItems, then rebuild displayList. Most ends of the
 * flow go through openResultPage, which may record the save time, removes the cover view after 500
 * ms and launches the result activity before exitPage finishes this one.
 */
package com.security.antivirus.scan.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.NamedRunnable;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.WhiteListChangedEvent;
import com.security.antivirus.scan.model.entity.ProcessRecord;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.ProcessKiller;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ProcessScanManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.service.AccessibilityHelper;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.PowerUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.view.ChildNoChangeScrollView;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own ScanListener and click listener, so the base class's scan and clean loop and the
 * mode buttons all call back into this instance.
 */
public class BatterySaveActivity extends BaseBoostActivity implements View.OnClickListener, BaseBoostActivity.ScanListener {
	
    /**
     * Polling tasks that run every 500 ms while waiting for a permission; a non-null value means a
     * poll is running, and the start and stop methods use null as their guard.
     */
    private Runnable checkPermissionTask;
    private Runnable checkFloatPermissionTask;
    
    /**
     * Set once the scan has delivered a result; updateSelection ignores the mode buttons until
     * then.
     */
    private boolean hasScanResult = false;
    private GridView gridView;
    private PowerBoostAdapter adapter;
    private AnimatorSet animatorSet;
    /**
     * Set by onCleanFinished; a runnable posted by enqueueCleanItem that finds the queue empty
     * reads it to decide whether to open the result page.
     */
    private AtomicBoolean finishRequested = new AtomicBoolean(
            false);
    /**
     * True from the first queued item until openResultPage runs; onBackPressed uses it to require
     * two presses before stopping.
     */
    private AtomicBoolean cleaningInProgress = new AtomicBoolean(false);
    /**
     * Records waiting to be shown in the clean stage; each runnable posted by enqueueCleanItem
     * displays the head and then removes it.
     */
    private ArrayList<ProcessRecord> cleanQueue = new ArrayList<ProcessRecord>();
	/**
	 * Records taken out of scannedList because their package is whitelisted; they go back when the
	 * package leaves the whitelist.
	 */
	private ArrayList<ProcessRecord> excludedItems = new ArrayList<ProcessRecord>();
    /**
     * Number of ticked rows, captured when a mode button is pressed; it is the denominator of the
     * progress text and the input of getSavedTimeText.
     */
    private int selectedCount = 0;
    private int backPressCount = 0;
    private int retryCount = 0;
    private long lastTime = 0;
    private int cloudConfigId;
    /**
     * Start time of an advanced clean, zero until then; openResultPage logs the elapsed time only
     * when it is non-zero.
     */
    private AtomicLong scanStartTime = new AtomicLong(0);
    
    /**
     * When the event's enabled flag is false, cleaning stops and the result page opens without
     * recording a save time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FlagBuilder event) {
    	if(!event.enabled){
            stopCleaning();
            openResultPage(false);
    	}
	}
    
    /**
     * Runs on a background thread, so both passes over the lists hold the scannedList lock.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(WhiteListChangedEvent event) {
    	ArrayList<String> current = new ArrayList<String>();
		List<String> whitelist = WhiteListManager.getWhiteListNames();
		
		boolean change = false;
		synchronized (scannedList) {
			// Iterating backwards keeps the remaining indices valid while records are removed.
			for(int i = scannedList.size() - 1; i >= 0; i--){
				ProcessRecord record = scannedList.get(i);
				if(whitelist.contains(record.packageName)){
					record = scannedList.remove(i);
					if(!excludedItems.contains(record)){
						excludedItems.add(record);
					}
					change = true;
				}
			}
			
			// Records whose package has left the whitelist return to scannedList; change only
			// becomes true if the record was not already there.
			for(int i = excludedItems.size() - 1; i >= 0; i--){
				ProcessRecord record = excludedItems.get(i);
				if(!whitelist.contains(record.packageName)){
					record = excludedItems.remove(i);
					if(!scannedList.contains(record)){
						scannedList.add(record);
						change = true;
					}
				}
			}
		}
		
		// Excluded records whose package is ticked in the current displayList get enabled set to
		// true; matching is by package name.
		if (change) {
			for (ProcessRecord record : displayList) {
				if(record.enabled){
					current.add(record.packageName);
				}
			}
			
			for (ProcessRecord record : excludedItems) {
				if(current.contains(record.packageName)){
					record.enabled = true;
				}
			}
			
	    	// Rebuilds displayList from a clone of scannedList under the same lock, then refreshes
	    	// the grid and the button states.
	    	AsyncExecutor.post(new Runnable() {
				@Override
				public void run() {
					synchronized (scannedList) {
		    			displayList.clear();
		    			displayList.addAll((ArrayList<ProcessRecord>)scannedList.clone());
		    			refreshSelectionState();
					}
				}
			});
		}
    }
    
    /**
     * True when at least two hours (7,200,000 ms) have passed since the last recorded save; with
     * no stored time, the default of 0 makes it true.
     */
    public static boolean needsBatterySave(){
		return System.currentTimeMillis() - PrefsManager.getLong("last_battery_save_time", 0L) >= 2*60*60*1000;
    }
    
    @Override
    public void showScanning() {
    	find(RelativeLayout.class, R.id.layout_scan).setVisibility(View.VISIBLE);
    	// Uses the shared animatorSet; hideScanning cancels it and clears it before the clean
    	// stage builds its own.
    	startRotateAndFade(find(ImageView.class, R.id.iv_battery_scan_bg), find(ImageView.class, R.id.iv_battery_scan));
    }

	@Override
	public void showScanResult(ArrayList<ProcessRecord> result) {
        hasScanResult = true;
		// An empty scan skips the list and goes straight to the result page, recording the save
		// time.
		if (result.isEmpty()) {
			openResultPage(true);
		} else {
			hideScanning();
			find(ChildNoChangeScrollView.class, R.id.layout_list).setVisibility(View.VISIBLE);
			displayList.clear();
			displayList.addAll(result);
			find(TextView.class, R.id.tv_battery_desc).setText(
					String.format(ResourceHelper.getStringById(R.string.save_high2),
							displayList.size() + ""));
			refreshSelectionState();
		}
	}
	
	@Override
	public void enqueueCleanItem(ProcessRecord record) {
        // Each call adds one record and posts one runnable that shows the oldest record not yet
        // displayed; the progress reads cleanedList size over selectedCount, e.g. 3/8.
        cleaningInProgress.set(true);
        cleanQueue.add(record);
    	AsyncExecutor.post(new Runnable() {
			@Override
			public void run() {
				if (!cleanQueue.isEmpty()) {
					final ProcessRecord record = cleanQueue.get(0);
					find(TextView.class, R.id.tv_clean_count_status).setText(
							cleanedList.size() + "/" + selectedCount);
					AppIconCache.showAppIcon(record.packageName,
							find(ImageView.class, R.id.iv_clean_app));
					find(TextView.class, R.id.tv_clean_apk_name)
							.setText(PackageUtils.getAppLabel(record.packageName));
					cleanQueue.remove(0);
				} else if (finishRequested.get()) {
					finishRequested.set(false);
					openResultPage(true);
				}
			}
		});
	}
	
	@Override
	public void onCleanFinished() {
        finishRequested.set(true);
        finishRequested.set(false);
        openResultPage(true);
	}
	
	@Override
	public void showCleanPage() {
		// Only advanced mode records a start time and logs the cleaned count in buckets of 5.
		if(advancedMode.get()){
    		scanStartTime.set(System.currentTimeMillis());
			FlurryTracker.logEventWithParam(FlurryTracker.eventName49, FlurryTracker.eventName52, FlurryTracker.formatCountBucket(cleanedList.size(), 5) );
		}
        find(RelativeLayout.class, R.id.layout_right_menu).setVisibility(View.GONE);
        find(ChildNoChangeScrollView.class, R.id.layout_list).setVisibility(View.GONE);
        find(RelativeLayout.class, R.id.layout_clean).setVisibility(View.VISIBLE);
		startCleanAnimation();
	}
	
	@Override
	public void onBackPressed() {
		// While cleaning, the first back press is ignored and the second stops cleaning and opens
		// the result page without saving the time; otherwise the page exits directly.
		if (cleaningInProgress.get()) {
			backPressCount++;
			if (backPressCount >= 2) {
		        stopCleaning();
		        openResultPage(false);
			}
		} else {
			exitPage(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons set advancedMode before updateSelection, which asks the base class for the
		// mode and may start a permission poll.
		case R.id.tv_advance:
    		advancedMode.set(true);
	        updateSelection(true);
	        FlurryTracker.logEventWithParam(FlurryTracker.eventName49, FlurryTracker.eventName50, "强力");
			break;
			
		case R.id.tv_common:
    		advancedMode.set(false);
	        updateSelection(false);
	        FlurryTracker.logEventWithParam(FlurryTracker.eventName49, FlurryTracker.eventName50, "普通");
			break;
		}
	}
    
	@Override
	protected View createContentView() {
		return getLayoutInflater().inflate(R.layout.layout_b2, null);
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// When the last save is under two hours old, the page is marked skipped and goes to the
		// result page at once, without setting up the grid or listeners.
		if (!needsBatterySave()) {
			skipped = true;
			openResultPage(false);
		}else{
            // Limits passed to the base class clean loop: 5000 in total and 500 between steps.
            maxCleanTime = 5000;
            cleanInterval = 500;
            
            find(RelativeLayout.class, R.id.layout_right_menu).setVisibility(View.GONE);
        	gridView = find(GridView.class, R.id.layout_gridview);
            adapter = new PowerBoostAdapter();
            gridView.setAdapter(adapter);
        	setScanListener(this);
        	// The guard avoids registering twice, which EventBus rejects with an exception.
        	if(!EventBus.getDefault().isRegistered(this)){
        		EventBus.getDefault().register(this);
        	}
        	bindClickListeners();
        	
            // 加载插页广告
    		if(ServerConfigManager.getInstance().hasFlag(2048)){
    	    	// Reuses an ad id that is already loaded; -1 means none is ready, so a new load
    	    	// starts and its id is kept for the result page.
    	    	cloudConfigId = SequenceInterstitialAdLoader.getInstance().findReadyId("j+n35nCrZQza6uiV1OJMnZhXLpfS4sf6ybbSPjIbnvI=");
    	    	if(-1 == cloudConfigId){
    	    		cloudConfigId = SequenceInterstitialAdLoader.getInstance().load("j+n35nCrZQza6uiV1OJMnZhXLpfS4sf6ybbSPjIbnvI=");
    	    	}
    		}
		}
        
	}
	
	@Override
	protected void exitPage(boolean isSlide) {
		stopPermissionCheck();
		stopFloatPermissionCheck();
	    // Opens the main screen only on a non-slide exit, when it is not active and back-to-main
	    // was requested; the accessibility service is turned off before finishing.
	    if (!isSlide && !MainActivity.isActive && isBackToMain()) {
	        startActivity(InstallTimeTracker.createBackIntent(this));
	    }
	    AccessibilityHelper.setServiceEnabled(this, false);
	    finish();
	}
    
    private void updateSelection(boolean advance){
    	if (hasScanResult) {
    		// resolveMode reports which permission the chosen mode lacks; the matching poll
    		// reopens this page once that permission is granted.
    		int mode = resolveMode(advance);
    		if (mode == MODE_NEED_OVERLAY_PERMISSION) {
    			startFloatPermissionCheck();
    		}
    		if (mode == MODE_NEED_ACCESSIBILITY) {
    			startPermissionCheck();
    		}
			
			int selectedCount = 0;
	        for (int i = 0; i < displayList.size(); i++) {
				if(displayList.get(i).enabled){
					selectedCount += 1;
				}
			}
			this.selectedCount = selectedCount;
		}
    }
    
    /**
     * Called after hideScanning has cleared animatorSet, so a new set is built for the clean-stage
     * views.
     */
    private void startCleanAnimation(){
    	startRotateAndFade(find(ImageView.class, R.id.iv_battery_clean_bg), find(ImageView.class, R.id.iv_battery_clean_top));
    }
    
    /**
     * 停止动画
     */
    private void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
    
    /**
     * 启动扫图动画
     */
    private void startRotateAndFade(View scanBG, View scan) {
        // The set is built once for the first pair of views passed; later calls only restart it,
        // so switching views needs stopAnimation first.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            // Alpha goes 1.0 to 0.32 to 0.99 over 2.4 s while the background turns a full circle
            // each second; both repeat forever.
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(scan, "alpha", new float[] {1.0F, 0.32F, 0.99F});
            fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.setDuration(2400L);
            ObjectAnimator rotateAnimator = ObjectAnimator
                    .ofFloat(scanBG, "rotation", new float[] {0.0F, 90.0F, 180.0F, 270.0F, 359.0F});
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(1000L);
            animatorSet.play(rotateAnimator).with(fadeAnimator);
        }
        animatorSet.start();
    }
    
	private void hideScanning() {
    	find(RelativeLayout.class, R.id.layout_scan).setVisibility(View.GONE);
    	stopAnimation();
	}
	
	private void refreshSelectionState() {
	    adapter.notifyDataSetChanged();
	    
	    int selectedCount = 0;
        for (int i = 0; i < displayList.size(); i++) {
			if(displayList.get(i).enabled){
				selectedCount += 1;
			}
		}
        
    	// Both mode buttons are disabled when no row is ticked and enabled otherwise.
    	if (selectedCount == 0) {
			find(TextView.class, R.id.tv_advance).setEnabled(false);
			find(TextView.class, R.id.tv_common).setEnabled(false);
        } else {
			find(TextView.class, R.id.tv_advance).setEnabled(true);
			find(TextView.class, R.id.tv_common).setEnabled(true);
		}
    }
    
	/**
	 * Any failure while adding the cover view is swallowed, so the result page still opens.
	 */
	private void addOverlay() {
	    try {
	        addCoverView(prepareCoverView(coverView));
	    } catch (Exception e) {
	    }
	}
	
	private void startPermissionCheck() {
		if(checkPermissionTask == null){
			checkPermissionTask = new NamedRunnable(getClass().getSimpleName() + "->CheckPermissionJob") {
                @Override
                public void doWork() {
                    // Reopens this activity only when scanning is allowed and the accessibility
                    // service is both enabled and running, then cancels its own poll.
                    if (ProcessScanManager.getInstance().canScan()
                            && AccessibilityHelper.isServiceEnabled(ApplicationEx.getInstance())
                            && ProcessScanManager.getInstance().isAccessibilityRunning(false)) {
                        Intent intent = IntentHelper.createIntent(ApplicationEx.getInstance(),
                                BatterySaveActivity.class);
                        startActivity(intent);
                        stopPermissionCheck();
                    }
                }
            };
            AsyncExecutor.scheduleAtFixedRate(500, 500, checkPermissionTask);
		}
	}
	
    private void stopPermissionCheck() {
        if (checkPermissionTask != null) {
            AsyncExecutor.cancel(checkPermissionTask);
            checkPermissionTask = null;
            // Logs whether the accessibility service was active at the moment the poll stopped.
            FlurryTracker.logEventWithParam(FlurryTracker.eventName15, "AccessibilityService PowerBoostListActivity",
            		AccessibilityHelper.isServiceEnabled(ApplicationEx.getInstance()) && ProcessScanManager.getInstance().isAccessibilityRunning(false) ? "true" : "false");
        }
    }
    
	private void startFloatPermissionCheck() {
		if(checkFloatPermissionTask == null){
			checkFloatPermissionTask = new NamedRunnable(getClass().getSimpleName() + "->CheckFloatViewPermissionJob") {
                @Override
                public void doWork() {
                	if (PermissionHelper.hasOverlayPermission()) {
                        Intent intent = IntentHelper.createIntent(ApplicationEx.getInstance(),
                        		BatterySaveActivity.class);
                        startActivity(intent);
                        stopFloatPermissionCheck();
                    }
                }
            };
            AsyncExecutor.scheduleAtFixedRate(500, 500, checkFloatPermissionTask);
		}
	}
	
    private void stopFloatPermissionCheck() {
        if (checkFloatPermissionTask != null) {
            AsyncExecutor.cancel(checkFloatPermissionTask);
            checkFloatPermissionTask = null;
        }
    }
    
    private void bindClickListeners() {
        find(TextView.class, R.id.tv_advance).setOnClickListener(this);
        find(RelativeLayout.class, R.id.layout_right_menu).setOnClickListener(this);
        find(TextView.class, R.id.tv_common).setOnClickListener(this);
	}
    
	@Override
	public void onItemRemoved(ProcessRecord record) {
		find(RelativeLayout.class, R.id.layout_right_menu).setVisibility(View.GONE);
		// Removing the record can leave no ticked rows, and refreshSelectionState then disables
		// the mode buttons.
		displayList.remove(record);
		refreshSelectionState();
	}
	
	private void openResultPage(final boolean estimate) {
		// Once the activity is finishing, later calls do nothing, so the result page is launched
		// at most once from this path.
		if(!isFinishing()){
			stopAnimation();
			
			// Only successful ends store the time that needsBatterySave compares against.
			if(estimate){
				PrefsManager.putValue("last_battery_save_time", Long.valueOf(System.currentTimeMillis()));
			}
			if(advancedMode.get() && scanStartTime.get() != 0){
				FlurryTracker.logEventWithParam(FlurryTracker.eventName49, FlurryTracker.eventName53, FlurryTracker.formatTimeBucket(scanStartTime.get(), 5000L));
			}
	    	cleaningInProgress.set(false);
		    addOverlay();
		    if(whiteListUpdates != null  && whiteListUpdates.size() > 0){
		    	// Pending whitelist edits are handed over as a clone.
		    	ProcessScanManager.getInstance().updateWhitelist((List)whiteListUpdates.clone());
		    }
	
	    	// After 500 ms the cover view is removed; if removal throws, the process is killed,
	    	// and the finally block still builds and launches the result page.
	    	AsyncExecutor.postDelayed(500, new Runnable() {
				@Override
				public void run() {
			        try {
			            if (coverView.getParent() != null) {
			                windowManager.removeViewImmediate(coverView);
			            }
					} catch (Exception e) {
						ProcessKiller.killCurrentProcess();
					}finally{
				        ResultPageData data = new ResultPageData();
				        data.l = ResourceHelper.getStringById(R.string.d55);
				        // The saved-time text replaces the default message only when scannedList
				        // is non-empty.
				        if(scannedList.size() > 0){
				        	data.l = String.format(ResourceHelper.getStringById(R.string.save_high4), getSavedTimeText());
				        }
				        data.k = ResourceHelper.getStringById(R.string.d54);
				        data.a = ScanKeys.BATTERY_SAVE_CATEGORY;
				        data.b = ScanKeys.BATTERY_SAVE_ACTION;
				        data.c = "YOUR_FACEBOOK_PLACEMENT_ID";
				        data.g = AdConfig.BATTERY_RESULT_NATIVE;
				        data.i = AdConfig.BATTERY_RESULT_INTERSTITIAL;
				        // Carries the interstitial id found or started in initViews, or 0 when
				        // that server flag was off.
				        data.d = cloudConfigId ;
				        
				        Intent intent = IntentHelper.createIntentWithParentType(BatterySaveActivity.this, ResultActivity.class, "battery save");
			            intent.putExtra("intent_data", data);
			            intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
			            intent.putExtra("back_to_main", isBackToMain());
			            startActivity(intent);
	
			            // Passing true makes exitPage skip opening the main screen.
			            exitPage(true);
					}
				}
			});
		}
	}
	
	/**
	 * The percentage grows with the selection: 1–2 for under 4 apps, 3–4 for 4–8, and 5–6 for 9 or
	 * more. The PowerUtils result is divided by ten, and a zero falls back to 6, 14 or 20. The
	 * value is raised to at least 10, then 2 to 4 random minutes are added. Example: 5 apps with a
	 * zero limit give 14, then 16 to 18 minutes.
	 */
	private String getSavedTimeText() {
		int selectedCount = this.selectedCount;
		int percentage = 0;
		Random random = new Random();
		if(selectedCount != 0){
			if(selectedCount < 4){
				percentage = random.nextInt(2) + 1;
			}else if(selectedCount < 9){
				percentage = random.nextInt(2) + 3;
			}else{
				percentage = random.nextInt(2) + 5;
			}
		}
		
		int hour = PowerUtils.getScanLimit(this, percentage) / 10;
		hour = hour == 0 ? (selectedCount == 0 ? 0 : (selectedCount < 4 ? 6 : selectedCount < 9 ? 14 : 20)) : hour;
		hour = hour < 10 ? 10 : hour;
		int minutes = hour + (int) (Math.random() * 3.0 + 2.0);
		return SizeFormatter.format(minutes) + ResourceHelper.getStringById(R.string.minute);
	}
	
	/**
	 * Renders displayList in the grid; each row container carries its position as a tag, so the
	 * single listener on that container toggles the right record.
	 */
	private class PowerBoostAdapter extends BaseAdapter {
		
        @Override
        public int getCount() {
        	// A null list yields an empty grid instead of an exception.
        	return displayList != null ? displayList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
        	return displayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("boxing")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is attached only when a view is inflated; recycled views keep it
            // and only get a fresh position tag below.
            if(convertView == null) {
                convertView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(
                        R.layout.layout_b1, null);
                ((LinearLayout) ViewFinder.findView(convertView, R.id.layout_item_container))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ProcessRecord record = displayList.get((Integer) view
                                            .getTag());
                                    // Flips the record's enabled flag and refreshes the grid and
                                    // the mode buttons; any exception here is swallowed.
                                    record.enabled = !record.enabled;
									refreshSelectionState();
                                } catch (Exception e) {
                                }
                            }
                        });
            }
            
            ProcessRecord record = (ProcessRecord) getItem(position);
            AppIconCache.showAppIcon(record.packageName, (ImageView) ViewFinder
                    .findView(convertView, R.id.iv_power_boost_item_icon));
            ((TextView) ViewFinder.findView(convertView, R.id.tv_power_boost_item_des))
                    .setText(PackageUtils.getAppLabel(record.packageName));
            ((ImageView) ViewFinder.findView(convertView, R.id.iv_power_boost_selector))
                    .setImageResource(record.enabled ? R.drawable.ico_checkbox_on
                            : R.drawable.ico_checkbox_off);
            ((LinearLayout) ViewFinder.findView(convertView, R.id.layout_item_container))
                    .setTag(Integer.valueOf(position));
            return convertView;
        }
    }
}
