/*
 * Lists the notifications held by MessageSecurityManager, grouped by app, in an expandable list
 * where each row can be swiped to delete it or to open it, and adds a one-tap "clean all" with a
 * multi-stage animation. On create and on each new intent the screen checks status bits from
 * MessageSecurityHelper and may redirect to a setup guide or to a lock login whose result comes
 * back through onActivityResult. The shared notificationGroups list is reloaded by refreshData on
 * resume and on each MessageSecurityChangedEvent, and is changed in place by single-row removal
 * and by the clean. Cleaning chains showCleanOverlay, animateNotifications, animateCleanFinish and
 * animateSlideOut through delayed posts; the last animation opens the result page and clears all
 * data.
 */
package com.security.antivirus.scan.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.event.MessageSecurityChangedEvent;
import com.security.antivirus.scan.locker.cover.LockManager;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.MessageSecurityHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.dialog.ClearNotificationDialog;
import com.security.antivirus.scan.view.dialog.CommonDialog;
import com.security.antivirus.scan.view.slidelistview.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 所有通知提醒界面
 *
 */
public class MessageSecurityMgrActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Overlay rows animated during a clean, ordered from row 5 down to row 1; the index in this
	 * array pairs each row with the icon at the same index in notificationIconIds.
	 */
	private static int[] notificationLayoutIds = new int[] { R.id.layout_notification_5,
			R.id.layout_notification_4, R.id.layout_notification_3, R.id.layout_notification_2,
			R.id.layout_notification_1 };
	private static int[] notificationIconIds = new int[] { R.id.iv_notification_5,
			R.id.iv_notification_4, R.id.iv_notification_3, R.id.iv_notification_2,
			R.id.iv_notification_1 };
	/**
	 * Set true in onResume and false once the screen is finishing in onPause or is destroyed, so
	 * other classes can tell whether this screen is showing.
	 */
	public static boolean sActive = false;

	/**
	 * One inner list per app group, each holding that app's notifications; guarded by its own
	 * monitor when refilled, cleared or edited, and read by the adapter for every row it draws.
	 */
	private List<List<NotificationInfo>> notificationGroups = new ArrayList<List<NotificationInfo>>();
	private ExpandableListView groupListView;
	private NotifyListAdapter listAdapter;
	private ClearNotificationDialog cleanConfirmDialog;
	private int selectedGroupIndex;
	/**
	 * Makes the "no content intent" toast appear at most once per instance of this screen.
	 */
	private boolean firstSwipeTip = true;
	/**
	 * Exists only while a clean runs; it is null before the first clean and is set back to null
	 * once the last slide-out finishes.
	 */
	private View cleanOverlayView;
	/**
	 * Sum of the sizes of all groups, taken when the overlay is built; it feeds the countdown text
	 * and the result page.
	 */
	private int totalMessageCount;
	/**
	 * Set when a clean starts and cleared after the overlay is removed; while it is set, another
	 * clean cannot start and the back key does nothing.
	 */
	private boolean cleaningInProgress = false;
	private AdController adContainer;
	public static boolean sPaused;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Both checks run before the layout is set; either may start another screen before this
		// one shows any content.
		checkSecurityGuide();
		checkLockLogin();
		setContentView(R.layout.layout25);
		initViews();
		bindClickListeners();
		EventBus.getDefault().register(this);

		// An entrance extra logs an analytics event under the type name mapped from its value; -1
		// means the extra was absent and nothing is logged.
		final int entrance = getIntent().getIntExtra(FlurryTracker.extraNotifyType, -1);
		if (entrance != -1) {
			String type = NotificationHelper.typeNames.get(entrance);
			FlurryTracker.logEventByType(type, 2);
		}
	}

	private void checkSecurityGuide() 
	{
		// Sends the user to the guide screen unless both status flags 4 and 32 are set, then
		// closes this screen with keyback true, so it skips the back-to-main navigation.
		if (!BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 4)
				|| !BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)) {
			final Intent intent = IntentHelper.createIntent(this, MessageSecurityGuideActivity.class);
			intent.putExtra("back_to_main", isBackToMain());
			startActivity(intent);
			closeScreen(true);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A reused instance opened with a new intent repeats the lock-login check that onCreate
		// ran.
		checkLockLogin();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Data is reloaded on every resume, so notifications that arrived while another screen was
		// on top show up here.
		refreshData();

		MessageSecurityManager.getInstance().updateProtectionState();
		sActive = true;
		
		/*
		 * 在消息通知管理界面中,
		 * 如果密码为空，则提示。
		 */
		final PreferenceStore store = new PreferenceStore(this, 2);
		// The pref flag is set right after the dialog is shown, so the prompt about an empty
		// password appears once at most, even when the password stays empty.
		if (store.isPasswordEmpty() && !PrefsManager.getBoolean("message_security_locker_dialog_show", false)) {
			showLockerDialog();
			PrefsManager.putBoolean("message_security_locker_dialog_show", true);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 510 is the login started by checkLockLogin: a cancelled result calls
		// setLockWhenScreenOn(false), and any other result closes this screen.
		if (510 == requestCode) {
			if (resultCode == Activity.RESULT_CANCELED) {
				LockManager.getInstance().setLockWhenScreenOn(false);
			} else {
				closeScreen(false);
			}
		} else if (1020 == requestCode) {
			// Request 1020 comes from showLockerDialog; only result code 4 turns the lock on, and
			// when no security email is stored a follow-up dialog and toast are shown.
			if (resultCode == 4) {
				MessageSecurityHelper.setLockEnabled(true);
				final PreferenceStore store = new PreferenceStore(this, 2);
				if (!store.hasSecurityEmail()) {
					showCleanToast();
				}
			}
		}
	}

	private void checkLockLogin(){
		// Login is asked for only when LockManager reports it and all three status flags 32, 4 and
		// 8 are set; the result arrives as request 510.
		if(LockManager.getInstance().shouldLockOnScreenOff()
				&& BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)
				&& BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 4)
				&& BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 8)) {
			final Intent intent = IntentHelper.createIntent(this, LockPreferenceActivity.class);
			intent.putExtra("extra_pref_type", 2);
			intent.putExtra("extra_to_login", true);
			startActivityForResult(intent, 510);
		}
	}

	private void showCleanToast() {
		// Posted with a 500 ms delay and skipped if the screen is finishing by then, so no dialog
		// is attached to a closing activity.
		AsyncExecutor.postDelayed(500, new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					MessageSecurityHelper.showLockDialog(MessageSecurityMgrActivity.this, new CoverDialog.CoverDialogListener() {

						@Override
						public void onEmailConfirmed(final String s) {
						}

						@Override
						public void onDismissed() {
						}
					}, false);
					ToastUtils.showToast(R.string.a86, Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void showLockerDialog() {
		final com.security.antivirus.scan.view.dialog.CommonDialog dialog = new CommonDialog(this);
		dialog.setLeftText(ResourceHelper.getStringById(R.string.b4));
		dialog.setRightText(ResourceHelper.getStringById(R.string.d207));
		dialog.setContent(ResourceHelper.getStringById(R.string.a74));
		dialog.setTitleText(ResourceHelper.getStringById(R.string.a73));
		dialog.setCallback(new CommonDialog.ButtonCallback() {
			
			@Override
			public void onCancelled() {
				
			}
			
			@Override
			public void onButtonClicked(final boolean yes) {
				// Only a false result from the dialog callback opens the lock settings, and that
				// result returns as request 1020.
				if (!yes) {
					final Intent intent = IntentHelper.createIntent(
							MessageSecurityMgrActivity.this, LockPreferenceActivity.class);
					intent.putExtra("extra_pref_type", 2);
					startActivityForResult(intent, 1020);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Reload data.
	 */
	private void refreshData() 
	{
		// Clears and refills the same list object under its lock rather than replacing it, because
		// the adapter and the swipe handlers keep reading this reference.
		synchronized (notificationGroups) {
			notificationGroups.clear();
			final List<List<NotificationInfo>> groups = MessageSecurityManager.getInstance()
					.getNotificationGroups();
			notificationGroups.addAll(groups);
		}
		selectedGroupIndex = -1;
		listAdapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged so expandGroup acts on the new group count.
		updateGroupExpansion();
	}

	/**
	 * Expand all groups, or show the empty state when there are none.
	 */
	private void updateGroupExpansion() {
		// With no groups the list is hidden and the empty-state views are shown; otherwise every
		// group is expanded so all notifications are visible at once.
		if (notificationGroups.size() < 1) {
			updateEmptyState(false);
		} else {
			updateEmptyState(true);
			for (int i = 0; i < notificationGroups.size(); i++) {
				groupListView.expandGroup(i);
			}
		}
	}

	private void initViews() 
	{
		setTitleText(R.string.a70);
		findViewById(R.id.layout_right_menu).setVisibility(View.VISIBLE);
		findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
		
		groupListView = (ExpandableListView) findViewById(R.id.lv_msg_security_group);
		groupListView.setCacheColorHint(Color.TRANSPARENT);
		groupListView.setDivider(null);
		groupListView.setGroupIndicator(null);
		listAdapter = new NotifyListAdapter();
		groupListView.setAdapter(listAdapter);
		groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
					final long id) {
				// Returning true consumes the tap, so a group header cannot collapse the groups
				// that updateGroupExpansion expanded.
				return true;
			}
		});
	}

	private void updateEmptyState(final boolean hasData) 
	{
		if (hasData) {
			findViewById(R.id.lv_msg_security_group).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_no_content_tips).setVisibility(View.GONE);
			findViewById(R.id.layout_item_tips).setVisibility(View.GONE);
			findTypedView(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(true);
		} else {
			findViewById(R.id.lv_msg_security_group).setVisibility(View.GONE);
			// The pref defaults to true and onDestroy writes false, so the tips layout shows only
			// until this screen is first destroyed; later empty visits show the plain no-content
			// text.
			final boolean firstTime = PrefsManager.getBoolean(
					"NOTIFY_SHOW_SECURITY_FIRST_NO_DATA_TIP", true);
			findViewById(R.id.layout_item_tips).setVisibility(firstTime ? View.VISIBLE : View.GONE);
			findViewById(R.id.tv_no_content_tips).setVisibility(firstTime ? View.GONE : View.VISIBLE);
			findTypedView(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(false);
		}

		// The ad card is created only when there is data to show; initAdView also builds it at
		// most once per instance.
		if (hasData) {
			initAdView();
		}
	}

	private void initAdView() {
		if (adContainer == null) {
			// The card attaches to the window's decor view; auto refresh is turned off, so a
			// single ad is loaded for the life of the screen.
			adContainer = new AdController(new NotifyCardView(getWindow().getDecorView(), "", ScanKeys.tertiaryKey, "",
					true));
			adContainer.setAutoRefresh(false);
			adContainer.loadAd(true);
		}
	}

	private void bindClickListeners()
	{
		bindClicks(new int[] { 
				R.id.layout_right_menu, 
				R.id.ll_back, 
				R.id.tv_msg_security_clean_btn }, 
				this);
	}

	@Override
	public void onClick(final View v) 
	{
		switch (v.getId()) {
		case R.id.layout_right_menu:
			openSecurityDetail();
			break;
		case R.id.ll_back:
			closeScreen(false);
			break;

		case R.id.tv_msg_security_clean_btn:
			// On the first clean the confirm dialog is shown and clean-all starts only from its
			// confirm callback; after the pref is set the clean starts straight away.
			if (!PrefsManager.getBoolean("notify_first_show_clean_all_app_msg", false)) {
				createCleanConfirmDialog().setPackageName("notify_first_show_clean_all_app_msg").show();
			} else {
				startCleanAll();
			}
			break;
		}
	}

	private ClearNotificationDialog createCleanConfirmDialog() {
		cleanConfirmDialog = new ClearNotificationDialog(this, new ClearNotificationDialog.DeleteCallback() {

			@Override
			public void onConfirm(final ClearNotificationDialog dialog) {
				startCleanAll();
			}
		});
		cleanConfirmDialog.setCanceledOnTouchOutside(true);
		// Clearing both flags lets the dialog take focus and keyboard input.
		cleanConfirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		return cleanConfirmDialog;
	}

	private void startCleanAll() {
		if (!cleaningInProgress) {
			// If there is nothing to clean, only the button's enabled state is refreshed: it stays
			// enabled when groups exist but the first one is empty, and is disabled when there are
			// no groups.
			if (notificationGroups.size() == 0 || notificationGroups.get(0).size() == 0) {
				findTypedView(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(
						notificationGroups.size() > 0);
			} else {
				// The flag is set before the overlay and animations start, which blocks a second
				// tap or the back key until resetAfterClean runs.
				cleaningInProgress = true;
				showCleanOverlay();
				animateNotifications();
				FlurryTracker.logEventWithParam(FlurryTracker.msgSecurityEvent, FlurryTracker.actionParam, "clear all");
				// An extra ad is preloaded only when server config flag 4 is set, using the parent
				// type passed in the intent.
				if (ServerConfigManager.getInstance().hasFlag(4)) {
					AdManager.getInstance().loadAd(AdConfig.gamePlacement, getIntent().getStringExtra("parent_type"));
				}
			}
		}
	}

	private void showCleanOverlay() {
		if (cleanOverlayView == null) {
			cleanOverlayView = LayoutInflater.from(this).inflate(R.layout.layout119, null);
			cleanOverlayView.clearAnimation();
			final String[] keys = new String[5];
			synchronized (notificationGroups) {
				// Every slot is first filled with the first app's key so that slots beyond the
				// group count still show an icon; with 3 groups the keys are g0, g1, g2, g0, g0.
				Arrays.fill(keys, notificationGroups.get(0).get(0).key);
				// Example: groups of sizes 4, 2 and 6 give a total of 12. Reading get(0) of each
				// group relies on groups never being empty, which removeNotification keeps by
				// dropping a group once its last item goes.
				totalMessageCount = 0;
				for (int i = 0; i < notificationGroups.size(); i++) {
					totalMessageCount += notificationGroups.get(i).size();
					if (i < 5) {
						keys[i] = notificationGroups.get(i).get(0).key;
					}
				}
			}
			((TextView) cleanOverlayView.findViewById(R.id.tv_clean_process)).setText(Html
					.fromHtml(String.format(ResourceHelper.getStringById(R.string.a78), totalMessageCount)));
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			((ViewGroup) findViewById(R.id.layout_msg_security_mgr_root)).addView(cleanOverlayView, params);
			// Slot i of keys goes to notificationIconIds[i], so the first app's icon goes on row
			// 5, the top entry of both arrays.
			for (int i = 0; i < notificationLayoutIds.length; i++) {
				AppIconCache.showAppIcon(keys[i], (ImageView) cleanOverlayView.findViewById(notificationIconIds[i]));
			}
		}
	}

	private void animateNotifications() {
		for (int i = 0; i < notificationLayoutIds.length; i++) {
			final int layoutId = notificationLayoutIds[i];
			// Rows start 250 ms apart, at 0, 250, 500, 750 and 1000 ms, each sliding in over 500
			// ms.
			AsyncExecutor.postDelayed(250 * i, new Runnable() {

				@Override
				public void run() {
					final View view = cleanOverlayView.findViewById(layoutId);
					// Only row 1, the last one started, triggers the next stage when it ends, at
					// about 1500 ms, after all five rows are in place.
					final boolean lastFlag = R.id.layout_notification_1 == layoutId;
					Animation animation = new Animation() {

						@Override
						protected void applyTransformation(final float interpolatedTime, final Transformation t) {
							// translationX goes from minus the screen width to 0, so each row
							// slides in from the left edge.
							view.setTranslationX(-(1 - interpolatedTime) * ScreenUtil.getScreenWidth());
							view.requestLayout();
						}
					};
					animation.setDuration(500);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(final Animation animation) {
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(final Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
							if (lastFlag) {
								animateCleanFinish();
							}
						}
					});
					animation.setRepeatCount(0);
					// Fill-after keeps each row in place once it has slid in, until the slide-out
					// moves it.
					animation.setFillAfter(true);
					animation.setFillBefore(false);
					view.startAnimation(animation);
				}
			});
		}
	}

	private void animateCleanFinish() {
		// The garbage box's Y is read once here; each row's slide distance is that Y minus the
		// row's own Y.
		final float y = cleanOverlayView.findViewById(R.id.iv_garbage_box).getY();
		for (int i = 0; i < notificationLayoutIds.length; i++) {
			final View layoutView = cleanOverlayView.findViewById(notificationLayoutIds[i]);
			// The last index is row 1, started 1200 ms in; its 600 ms slide ends at about 1800 ms
			// and finishes the clean.
			final boolean lastFlag = (i == notificationLayoutIds.length - 1);
			AsyncExecutor.postDelayed(300 * i, new Runnable() {

				@Override
				public void run() {
					animateSlideOut(layoutView, y - layoutView.getY(), lastFlag);
				}
			});
		}

		// Counts down from 100 to 0 over 1700 ms and scales the count by it: at 50 with a total of
		// 12, the text shows 6.
		final ValueAnimator va = ValueAnimator.ofInt(100, 0);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(final ValueAnimator arg0) {
				final int value = (Integer) arg0.getAnimatedValue();
				final String text = String.format(ResourceHelper.getStringById(R.string.a78),
						(int) (value * totalMessageCount * 1.0f / 100));
				// The null check guards an update that arrives after the overlay has been removed
				// and the field set to null.
				if (cleanOverlayView != null) {
					((TextView) cleanOverlayView.findViewById(R.id.tv_clean_process)).setText(Html.fromHtml(text));
				}
			}
		});
		va.setDuration(1700);
		va.start();
	}

	private void animateSlideOut(final View view, final float transY, final boolean lastFlag) {
		final Animation animation = new Animation() {

			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation t) {
				// Movement and scale share interpolatedTime, so the row moves down by transY while
				// it shrinks from full size to nothing.
				final float distance = transY * interpolatedTime;
				view.setTranslationY(distance);
				view.setScaleX(1 - interpolatedTime);
				view.setScaleY(1 - interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Only the last row opens the result page, then after 200 ms removes the overlay,
				// clears the flag and wipes the data.
				if (lastFlag) {
					showCleanResult();
					AsyncExecutor.postDelayed(200, new Runnable() {

						@Override
						public void run() {
							((ViewGroup) findViewById(R.id.layout_msg_security_mgr_root))
									.removeView(cleanOverlayView);
							cleanOverlayView = null;
							cleaningInProgress = false;
							resetAfterClean();
						}
					});
				}
				// Each row is hidden once its slide ends, so it cannot reappear at full size when
				// its animation stops.
				view.setVisibility(View.INVISIBLE);
			}
		});
		animation.setDuration(600);
		animation.setRepeatCount(0);
		view.startAnimation(animation);
	}

	private void resetAfterClean() {
		// The manager's store is cleared before the local list, so the data matches once the list
		// is redrawn empty.
		MessageSecurityManager.getInstance().clearAll();
		synchronized (notificationGroups) {
			notificationGroups.clear();
		}
		listAdapter.notifyDataSetChanged();
		updateEmptyState(false);
	}

	private void showCleanResult() {
		final Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "msg security Mgr");
		final ResultPageData data = new ResultPageData();
		// Fills the result-page payload with the cleaned count and fixed strings, keys and
		// placements, and passes it under "intent_data".
		data.k = String.format(ResourceHelper.getStringById(R.string.d147), totalMessageCount);
		data.l = ResourceHelper.getStringById(R.string.d148);
		data.a = ScanKeys.tertiaryKey;
		data.b = ScanKeys.reportUrl;
		data.c = "";
		data.g = AdConfig.resumePlacement;
		data.i = AdConfig.gamePlacement;
		intent.putExtra("intent_data", data);
		startActivity(intent);
	}

	private void openSecurityDetail() 
	{
		final Intent intent = IntentHelper.createIntent(this, MessageSecuritySettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// The back key is ignored while a clean is running, so the overlay and its delayed
		// callbacks can finish.
		if (!cleaningInProgress) {
			closeScreen(false);
		}
	}

	/**
	 * Delivered on the main thread, so refreshData can touch the adapter and views directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final MessageSecurityChangedEvent event) {
		refreshData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			sActive = false;
		}
		sPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Written on every destroy, so the first-time empty tip cannot appear again after this.
		PrefsManager.putBoolean("NOTIFY_SHOW_SECURITY_FIRST_NO_DATA_TIP", false);
		if (adContainer != null) {
			((NativeAdCard) adContainer.getHost()).clearView();
			adContainer.destroy();
		}
		sActive = false;
		// closeScreen unregisters too, but a screen destroyed otherwise (a rotation) must not stay on the bus.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void closeScreen(final boolean keyback) 
	{
		// Navigation back to the main screen happens only when the close is not from the guide
		// redirect, MainActivity is not active and isBackToMain is true.
		if (!keyback && MainActivity.isActive == false) {
			if (isBackToMain()) {
				startActivity(InstallTimeTracker.createBackIntent(this));
			}
		}
		// Unregistering before finish stops events from reaching a closing screen.
		EventBus.getDefault().unregister(this);
		finish();
	}

	/**
	 * Adapter over notificationGroups: each group is one app and each child is one notification,
	 * with ids taken straight from positions.
	 */
	class NotifyListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return notificationGroups.size();
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			// Assumes a valid position; any change to notificationGroups must be followed by
			// notifyDataSetChanged so the counts match the list.
			return notificationGroups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return notificationGroups.get(groupPosition);
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return notificationGroups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
				final ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(MessageSecurityMgrActivity.this).inflate(R.layout.layout114, null);
			}
			final NotificationInfo sampleInfo = notificationGroups.get(groupPosition).get(0);
			// The title is the app label of the group's first notification, with "Group" as the
			// fallback for a null or empty group.
			final String name = notificationGroups.get(groupPosition) != null
					&& notificationGroups.get(groupPosition).size() != 0 ? PackageUtils.getAppLabel(notificationGroups
					.get(groupPosition).get(0).key) : "Group";
			((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(name);

			final int size = notificationGroups.get(groupPosition).size();
			((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageBitmap(AppIconCache
					.getAppIcon(sampleInfo.key));
			return view;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				final View convertView, final ViewGroup parent) {
			View view;
			NotificationInfo info;
			// The swipe listener is attached only when a row is inflated; recycled rows keep it,
			// and it still acts on the right item because it reads the tag set at the end of each
			// bind.
			if (convertView != null) {
				view = convertView;
			} else {
				view = LayoutInflater.from(MessageSecurityMgrActivity.this).inflate(R.layout.layout116, null);
				final SwipeLayout swipeView = (SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe);
				swipeView.setOnSlideListener(new SwipeLayout.OnSlideListener() {

					@Override
					public void onSlide(final View v, final int state) {
					}

					@Override
					public void onDelete(final View v) {
						removeNotification((String) v.getTag(), false);
						FlurryTracker.logEventWithParam(FlurryTracker.msgSecurityEvent, FlurryTracker.actionParam,
								"clear single");
					}

					private void removeNotification(final String tag, final boolean sendContentIntent) {
						// The tag has the form hash$id, so "-1234$7" splits into key code -1234
						// and id 7.
						final String[] utils = tag.split("\\$");
						final int keyCode = Integer.valueOf(utils[0]);
						final int notificationId = Integer.valueOf(utils[1]);
						NotificationInfo info = null;
						synchronized (notificationGroups) {
							try {
								final Iterator<List<NotificationInfo>> iter = notificationGroups.iterator();
								outerloop: while (iter.hasNext()) {
									final List<NotificationInfo> infoGroup = iter.next();
									final Iterator<NotificationInfo> infoIter = infoGroup.iterator();
									while (infoIter.hasNext()) {
										info = infoIter.next();
										// A match needs both the hash of key plus id and the raw
										// id to be equal, which finds the same notification in
										// whatever group it now sits.
										final int toHash = (info.key + "_" + info.notificationId).hashCode();
										if (toHash == keyCode && info.notificationId == notificationId) {
											if (sendContentIntent) {
												sendContentIntent(info);
											}
											infoIter.remove();
											// An emptied group is removed here and in the manager,
											// so every remaining group keeps at least one item;
											// this is what lets other code read get(0).
											if (infoGroup.isEmpty()) {
												iter.remove();
												MessageSecurityManager.getInstance().removePackage(info.key);
											} else {
												MessageSecurityManager.getInstance().updateProtectionState();
											}
											break outerloop;
										}
									}
								}
							} catch (final Exception e) {
							}
						}
						// Runs even when no match was found; the empty state is shown only when
						// the last group has gone.
						listAdapter.notifyDataSetChanged();
						if (notificationGroups.isEmpty()) {
							updateEmptyState(false);
						}
					}

					// Opening fires the notification's content intent; when there is none, the
					// toast shows once and then firstSwipeTip stays false.
					private void sendContentIntent(final NotificationInfo info) {
						if (info.notification != null && info.notification.contentIntent != null) {
							try {
								info.notification.contentIntent.send();
							} catch (final Exception e) {
							}
						} else if (firstSwipeTip) {
							ToastUtils.showToast(R.string.d150, Toast.LENGTH_SHORT);
							firstSwipeTip = false;
						}
					}

					@Override
					public void onOpen(final View v) {
						removeNotification((String) v.getTag(), true);
						FlurryTracker.logEventWithParam(FlurryTracker.msgSecurityEvent, FlurryTracker.actionParam,
								"view single");
					}
				});
			}
			((LinearLayout) ViewFinder.findView(view, R.id.layout_custom_view_container)).setVisibility(View.VISIBLE);
			// Looked up on every bind, since a recycled row may now stand for a different
			// notification.
			info = notificationGroups.get(groupPosition).get(childPosition);

			((ImageView) ViewFinder.findView(view, R.id.iv_icon))
					.setImageBitmap(AppIconCache.getAppIcon(info.key));
			// A notification with empty text uses the single-line layout with only the title;
			// otherwise title and text go into the two-line layout.
			if (info.isTextEmpty()) {
				((LinearLayout) ViewFinder.findView(view, R.id.layout_single_line_container)).setVisibility(View.VISIBLE);
				((LinearLayout) ViewFinder.findView(view, R.id.layout_multi_line_container)).setVisibility(View.GONE);
				((TextView) ViewFinder.findView(view, R.id.tv_title_single)).setText(info.title);
			} else {
				((LinearLayout) ViewFinder.findView(view, R.id.layout_single_line_container)).setVisibility(View.GONE);
				((LinearLayout) ViewFinder.findView(view, R.id.layout_multi_line_container)).setVisibility(View.VISIBLE);
				((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(info.title);
				((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(info.text);
			}

			((LinearLayout) ViewFinder.findView(view, R.id.layout_item_root)).setTag(
					R.id.notification_group_index, groupPosition);
			((LinearLayout) ViewFinder.findView(view, R.id.layout_item_root)).setTag(
					R.id.notification_child_index, childPosition);
			((TextView) ViewFinder.findView(view, R.id.tv_notify_time)).setText(TimeUtil.formatTime(info.postTime));
			// A recycled row may still be scrolled open or in slide state 2, so it is reset to
			// state 0 and scroll 0 before reuse.
			if (((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).getScrollX() != 0
					|| ((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).getSlideState() == 2) {
				((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).setSlideState(0);
				((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).resetScroll();
			}
			// The tag uses the same key-plus-id hash that removeNotification compares against,
			// joined to the id with "$".
			final int hashCode = (info.key + "_" + info.notificationId).hashCode();
			((SwipeLayout) ViewFinder.findView(view, R.id.layout_swipe)).setTag(hashCode + "$"
					+ info.notificationId);
			return view;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return true;
		}
	}

	/**
	 * Native ad card for this screen: it uses its own layout with 8 dp padding and a 90 dp banner,
	 * and the action text is set from ScanKeys.reportUrl.
	 */
	private class NotifyCardView extends NativeAdCard {

		public NotifyCardView(final View root, final String title, final String key, final String desc,
				final boolean custom) {
			super(root, title, key, desc, custom, AdConfig.resumePlacement);
			setActionText(ScanKeys.reportUrl);
		}

		@Override
		public int getLayoutId() {
			return R.layout.layout89;
		}

		@Override
		public int getPadding() {
			return ScreenUtil.dpToPx(8);
		}

		@Override
		public int getBannerHeight() {
			return ScreenUtil.dpToPx(90);
		}
	}
}
