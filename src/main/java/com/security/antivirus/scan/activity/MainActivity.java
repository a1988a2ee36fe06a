/*
 * Runs the home screen: a two-page ViewPager with an index page and a more page, a header title
 * and indicator dots that follow the selected page, and an app-lock button shown only on the first
 * page. onCreate builds the pager, binds clicks for the tabs, the guide overlay and the lock
 * button, starts a one-time background init of the swipe feature, and shows any interstitial
 * request the application holds. Each onResume resumes both pages, rechecks the new user guide and
 * refreshes the red-dot badge. The static showGuideAfterScan flag links the guide's security-scan
 * step to its junk-clean step across a trip to the scan screen.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.easyswipe.EasySwipe;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.applock.CardPagerAdapter;
import com.security.antivirus.scan.applock.MainIndexPage;
import com.security.antivirus.scan.applock.MainMorePage;
import com.security.antivirus.scan.applock.SimplePage;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.JunkCleanStatus;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.MonitorController;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.RateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy; it is static, so one flag is shared by every
	 * instance of this screen.
	 */
	public static boolean isActive = false;
	public static boolean isShowOurApp;
	/**
	 * True only between onResume and onPause; showDelayedToast reads it to decide whether to queue
	 * its toast.
	 */
	public boolean resumed = false;
	/**
	 * Starts at 0, so the first back press always lands in the toast branch, because any current
	 * time minus 0 exceeds 3000.
	 */
	private long lastBackPressTime;
	/**
	 * Index 0 is the index page and index 1 is the more page; the adapter factory looks pages up
	 * by position, so this order must match the adapter's count of 2.
	 */
	private List<SimplePage> pages = new ArrayList<>();
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Non-null while a rating dialog is open; each dialog callback sets it back to null so
	 * applySystemLanguage can show a new one later.
	 */
	private RateDialog rateDialog;
	private ImageView lockButton;
	/**
	 * Set when the security guide is tapped and read on a later resume to decide whether the
	 * junk-clean guide step may follow.
	 */
	public static boolean showGuideAfterScan = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		setContentView(R.layout.layout28);
		initViewPager();
		bindClickListeners();
		initBackgroundService();
		showPendingAd();
	}
	/**
	 * After 500 ms, asks the application object for a pending sequence ad request and calls
	 * show(false) on it if one is returned.
	 */
	private void showPendingAd(){
		AsyncExecutor.postDelayed(500, new Runnable() {
			@Override
			public void run() {
				SequenceInterstitialAdLoader.SequenceAdRequest sequenceAdRequest = ApplicationEx.getInstance().takePendingCallback();
				if (sequenceAdRequest != null) {
					sequenceAdRequest.show(false);
				}
			}
		});
	}



	/**
	 * Counts which of the two scheduled-feature intros have not been seen yet (0 to 2) and puts
	 * that number on the more-tab badge, hiding the badge at 0. For example, if only the scheduled
	 * scan intro was shown, the badge reads 1. New installs skip this entirely, so the badge keeps
	 * its layout state.
	 */
	private void updateRedDot() {
		if(!InstallTimeTracker.getInstance().isNewInstall()){
			int count = 0;
			if(!PrefsManager.getBoolean("HAS_SHOW_SCHEDULED_CLEAN_UP", false)){
				count ++;
			}
			if(!PrefsManager.getBoolean("HAS_SHOW_SCHEDULED_SCAN", false)){
				count ++;
			}
			findViewById(R.id.tvMoreRedDot).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			findTypedView(TextView.class, R.id.tvMoreRedDot).setText(count + "");
		}
	}

	// Shows the new user guide overlay for a full scan or, after a scan started from it, for junk cleaning
	private void showNewUserGuide() {
		// Runs 800 ms later on the executor, so the preferences and the pager position are read at
		// that moment rather than when onResume ran.
		AsyncExecutor.postDelayed(800, new Runnable() {
			@Override
			public void run() {
				final boolean hasSecurityFullScan = PrefsManager.getBoolean("new_user_guide_security_full_scan", false);
				final boolean hasJunkClean = PrefsManager.getBoolean("new_user_guide_junk_clean", false);
				// The security step appears only if it was never shown and the stored last full
				// scan time is 0. Its flag is written right away, so it shows at most once.
				if (hasSecurityFullScan == false && PrefsManager.getLong("last_security_full_scan", 0) == 0) {
					findViewById(R.id.layout_new_user_guide).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_security_guide).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_guide_content_right).setVisibility(View.VISIBLE);
					findTypedView(TextView.class, R.id.tvBtnRiskGuide).setText(R.string.e23);
					PrefsManager.putBoolean("new_user_guide_security_full_scan", true);
					FlurryTracker.logEventWithParams(FlurryTracker.EVENT_NEW_USER_GUIDE,new HashMap<String,String>() {
						{
							put("全盘扫描","展示");
						}
					});
				} else {
					// The junk step needs the flag set by tapping the security guide, and the
					// index page must be the current one.
					if (hasJunkClean == false && showGuideAfterScan && viewPager.getCurrentItem() == 0) {

						JunkCleanStatus.JunkLevel level = JunkCleanStatus.getInstance().getJunkLevel();
						// When the junk level is empty, the method returns before marking the step
						// as shown and before clearing showGuideAfterScan, so a later resume may
						// try again.
						if (level == JunkCleanStatus.JunkLevel.JUNK_EMPTY) {
							return;
						}
						findViewById(R.id.layout_new_user_guide).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_junk_guide).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_guide_content_right).setVisibility(View.GONE);
						findViewById(R.id.layout_security_guide).setVisibility(View.GONE);
						findViewById(R.id.layout_guide_content_left).setVisibility(View.VISIBLE);
						long junkSize = JunkScanner.getInstance().getJunkSize();
						// A size of 0 shows only the title and description texts. Otherwise the
						// title shows the formatted size with a "+" suffix, and the progress bar
						// takes the junk level's percent, switching to the full drawable above 50
						// (for example, 60 uses the full drawable and 50 the empty one).
						if (junkSize == 0) {
							findTypedView(TextView.class, R.id.tv_junk_title_guide).setVisibility(View.VISIBLE);
							findTypedView(TextView.class, R.id.tv_junk_desc_guide).setVisibility(View.VISIBLE);
							findTypedView(ProgressBar.class, R.id.pb_junk_guide).setVisibility(View.GONE);
							findTypedView(TextView.class, R.id.tv_junk_title_guide).setText(ResourceHelper.getStringById(R.string.d17));
							findTypedView(TextView.class, R.id.tv_junk_desc_guide).setText(ScreenUtil.getJunkEmptyDesc());
						} else {
							findTypedView(TextView.class, R.id.tv_junk_desc_guide).setVisibility(View.GONE);
							findTypedView(TextView.class, R.id.tv_junk_title_guide).setVisibility(View.VISIBLE);
							findTypedView(ProgressBar.class, R.id.pb_junk_guide).setVisibility(View.VISIBLE);
							findTypedView(TextView.class, R.id.tv_junk_title_guide).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d41), SizeFormatter.formatSize(ApplicationEx.getInstance(), junkSize, true) + "+")));
							int progress = level.getPercent();
							findTypedView(ProgressBar.class, R.id.pb_junk_guide).setProgress(progress);
							findTypedView(ProgressBar.class, R.id.pb_junk_guide).setProgressDrawable(ResourceHelper.getDrawableById(progress > 50 ? R.drawable.progress_junk_full : R.drawable.progress_junk_empty));
						}
						FlurryTracker.logEventWithParams(FlurryTracker.EVENT_NEW_USER_GUIDE,new HashMap<String,String>() {
							{
								put("垃圾清理","展示");
							}
						});
						PrefsManager.putBoolean("new_user_guide_junk_clean", true);
					}
					// The flag is cleared only on the index page, so if the user is on the more
					// page it survives until a later resume on page 0.
					if (viewPager.getCurrentItem() == 0) {
						showGuideAfterScan = false;
					}
				}
			}
		});
	}

	/**
	 * Runs off the main thread and calls EasySwipe.init() only when overlay permission is held, it
	 * has not run before and the user has not disabled the feature. It then stores a preference so
	 * later launches skip the call.
	 */
	private void initBackgroundService() {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (PermissionHelper.hasOverlayPermission()) {
					if(PrefsManager.getBoolean("main_also_init_cedch_service", false) == false &&
							PrefsManager.getBoolean("sfhsdfg_disable_by_user", false) == false){
						EasySwipe.init();
						PrefsManager.putBoolean("main_also_init_cedch_service", true);
					}
				}
			}
		});
	}


	/**
	 * The pages must be added before the adapter is set, because the factory indexes into pages.
	 * The factory calls initIfNeeded only when a page is not already attaching, and it resumes the
	 * page on every creation.
	 */
	private void initViewPager()
	{
		lockButton = (ImageView) findViewById(R.id.iv_app_lock);
		pages.add(new MainIndexPage(this, R.layout.layout123, false));
		pages.add(new MainMorePage(this, R.layout.layout124, false));
		viewPager = findTypedView(ViewPager.class, R.id.vpNewMain);
		viewPager.setAdapter(new CardPagerAdapter(2, new CardPagerAdapter.PageFactory() {
			@Override
			public View createPage(int position) {
				com.security.antivirus.scan.applock.SimplePage page = pages.get(position);
				if (!page.isAttaching()) {
					page.initIfNeeded();
				}
				page.resume();
				return page.getRootView();
			}
		}));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
				updateLockVisibility(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Because updateIndicator is also called directly here, the title and dots are set at
		// startup without relying on a page-change callback.
		viewPager.setCurrentItem(0);
		updateIndicator(0);
	}


	private void bindClickListeners()
	{
		bindClicks(new int[] {R.id.tvHome , R.id.layoutMore , R.id.layout_new_user_guide,
				R.id.layout_security_guide , R.id.layout_junk_guide , R.id.iv_app_lock}, this);
	}


	/**
	 * Looks up the indicator layout once and caches it. The selected dot gets alpha 1.0 and the
	 * others 0.6, and a position past the last dot leaves the dots unchanged. The title is the app
	 * name for 0, the more-page title for 1, and empty for anything else.
	 */
	private void updateIndicator(int position)
	{
		if(indicatorLayout == null){
			indicatorLayout = findTypedView(LinearLayout.class, R.id.lyIndicator);
		}
		if(indicatorLayout != null && position < indicatorLayout.getChildCount()) {
			for(int i = 0 ; i < indicatorLayout.getChildCount() ; i++){
				indicatorLayout.getChildAt(i).setAlpha(i == position ? 1.0f : 0.6f);
			}
		}
		findTypedView(TextView.class, R.id.tvMainIndex).setText(position == 0 ? getString(R.string.app_name_upper) : (position == 1 ? getString(R.string.d13) : ""));
	}

	private void updateLockVisibility(int position)
	{
		if(position == 0){
			lockButton.setVisibility(View.VISIBLE);
		} else {
			lockButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// An open guide overlay takes the back press: the overlay closes and the activity stays.
		if(findViewById(R.id.layout_new_user_guide).getVisibility() == View.VISIBLE){
			findViewById(R.id.layout_new_user_guide).setVisibility(View.GONE);
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Two presses within 3000 ms finish the screen. For example, presses at 10000 and 12000 ms
		// differ by 2000 and exit, while presses at 10000 and 14000 ms differ by 4000 and only
		// show the hint again. The time is stored in both branches, so each press starts a new
		// window.
		if(currentTime - lastBackPressTime > 3000){
			ToastUtils.showToast(R.string.b5,  Toast.LENGTH_SHORT);
		}
		else {
			// This is queued before finish(), while resumed is still true, so the delayed toast
			// can still be scheduled.
			showDelayedToast(2500);
			AppUtils2.scheduleStatistics("双击退出");
			closeScreen(false);
		}
		lastBackPressTime = currentTime;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		// Every page is resumed each time the activity resumes, not only the visible one.
		if(pages != null && !pages.isEmpty()){
			for(com.security.antivirus.scan.applock.SimplePage page : pages){
				page.resume();
			}
		}
		showNewUserGuide();
		updateRedDot();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	protected void closeScreen(boolean singleTask)
	{
		// The singleTask argument is ignored here. Each exit adds one to the stored quit counter
		// before finishing.
		PrefsManager.increment("main_page_quit_count");
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		isActive = false;
	}


	@Override
	public void onClick(View v) {
		// The tab clicks update the indicator directly as well as switching pages, and the home
		// tab also reruns the guide check.
		switch (v.getId()){
			case R.id.tvHome:
				viewPager.setCurrentItem(0);
				updateIndicator(0);
				showNewUserGuide();
				break;
			case R.id.layoutMore:
				viewPager.setCurrentItem(1);
				updateIndicator(1);
				break;
			// The overlay background is registered only so its taps are consumed; the click does
			// nothing.
			case R.id.layout_new_user_guide:
				break;
			case R.id.layout_security_guide:
				// The flag is set before the scan starts so the junk-clean guide step can appear
				// when the user comes back to this screen.
				showGuideAfterScan = true;
				startScanActivity("from new user guide");
				findViewById(R.id.layout_new_user_guide).setVisibility(View.GONE);
				FlurryTracker.logEventWithParams(FlurryTracker.EVENT_NEW_USER_GUIDE,new HashMap<String,String>() {
					{
						put("全盘扫描","点击");
					}
				});
				break;
			case R.id.layout_junk_guide:
				startActivity(new Intent(this, JunkCleanActivity.class));
				findViewById(R.id.layout_new_user_guide).setVisibility(View.GONE);
				FlurryTracker.logEventWithParams(FlurryTracker.EVENT_NEW_USER_GUIDE,new HashMap<String,String>() {
					{
						put("垃圾清理","点击");
					}
				});
				break;
			case R.id.iv_app_lock:
				IntentHelper.startActivityWithParentType(this, com.security.antivirus.scan.activity.AppLockActivity.class, "from main");
				break;
		}
	}
	
	/**
	 * Shows one rating dialog at a time, guarded by the null check. Cancel adds one to the stored
	 * cancel count, OK opens this package's store page, and a dismissed rating shows a long toast;
	 * all three clear the reference.
	 */
	public void applySystemLanguage() {
		if(rateDialog == null){
			rateDialog = new RateDialog(this, new BaseDialog.Callback() {
				@Override
				public void onFirst() {
					FlurryTracker.logEventWithParam(FlurryTracker.EVENT_RATE_GUIDE, FlurryTracker.PARAM_RATE_GUIDE, "press cancel");
					PrefsManager.putInt("cancel_gp_guide_grade_numbers", PrefsManager.getInt("cancel_gp_guide_grade_numbers", 0) + 1);
					rateDialog = null;
				}

				@Override
				public void onSecond() {
					FlurryTracker.logEventWithParam(FlurryTracker.EVENT_RATE_GUIDE, FlurryTracker.PARAM_RATE_GUIDE, "press ok");
					AppUtils2.openInStore(getPackageName());
					rateDialog = null;
				}
			});
			rateDialog.setCallback(new RateDialog.RateCallback() {
				@Override
				public void onRatingDismissed() {
					FlurryTracker.logEventWithParam(FlurryTracker.EVENT_RATE_GUIDE, FlurryTracker.PARAM_RATE_GUIDE, "no best rate");
					rateDialog = null;
					ToastUtils.showToast(R.string.a61, Toast.LENGTH_LONG);
				}
			});
			rateDialog.show();
			FlurryTracker.logEventWithParam(FlurryTracker.EVENT_RATE_GUIDE, FlurryTracker.PARAM_RATE_GUIDE, "show");
		}
	}

	/**
	 * When SecurityStatusManager reports an app count of 0, it opens the scan progress screen with
	 * scan_type 16 and logs the scan start. Otherwise it opens the scan result screen with
	 * parent_type "from full scan". Both screens start after a 200 ms delay on the executor.
	 */
	public void startScanActivity(String from) {
		if (SecurityStatusManager.getInstance().getAppCount() == 0) {
			final Intent scanIntent = IntentHelper.createIntentWithParentType(this, ScanProgressActivity.class, from);
			scanIntent.putExtra("scan_type",16);
			AsyncExecutor.postDelayed(200, new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startActivity(scanIntent);
					FlurryTracker.logEventWithParams(FlurryTracker.EVENT_FULL_SCAN,new HashMap<String, String>() {
						{
							put("全盘扫描","开始");
						}
					});
					MainActivity.this.overridePendingTransition(R.anim.activity_scan_in, R.anim.activity_scan_out);
				}
			});
		}
		else{
			final Intent scanIntent = IntentHelper.createIntentWithParentType(this, ScanResultActivity.class, from);
			scanIntent.putExtra("parent_type","from full scan");
			AsyncExecutor.postDelayed(200, new Runnable() {
				@Override
				public void run() {
					MainActivity.this.startActivity(scanIntent);
				}
			});
		}
	}



	/**
	 * Both conditions are checked when the toast is scheduled, not when it fires. The toast
	 * therefore still appears after the delay even though the activity has finished by then.
	 */
	private void showDelayedToast(long delay)
	{
		if(MonitorController.getInstance().isMonitorEnabled() && resumed) {
			AsyncExecutor.postDelayed(delay, new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(R.string.d51, Toast.LENGTH_LONG);
				}
			});
		}
	}

}
