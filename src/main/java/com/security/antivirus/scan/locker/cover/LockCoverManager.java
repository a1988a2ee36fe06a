/*
 * Maintains a full-screen overlay that covers apps the user has locked, along with the dialogs
 * around it. Foreground-app events arrive as TextPair on the main thread. Each one reloads the
 * locked list, sets or clears flag 2 in lockFlags, and then either attaches the cover through the
 * WindowManager or removes it. The cover shows a password panel or a set-password guide. A
 * deferred unlock from the panel comes back through onPanelTypeChanged and records the package in
 * a temporary-unlock map, which suppresses the cover until the screen-off handler clears it.
 * Background tasks on AsyncExecutor watch running locked apps and poll for usage-access
 * permission, while email password retrieval runs through a chain of EventBus events and overlay
 * dialogs; the single instance is shared by main-thread and async handlers.
 */
package com.security.antivirus.scan.locker.cover;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.activity.LockPreferenceActivity;
import com.security.antivirus.scan.activity.AppLockActivity;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.LockerAdvanceAppManager;
import com.security.antivirus.scan.data.dao.LockerAppManager;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.LockStateChangedEvent;
import com.security.antivirus.scan.event.NameFlag;
import com.security.antivirus.scan.event.PairInfo;
import com.security.antivirus.scan.event.ScreenOffEvent;
import com.security.antivirus.scan.event.ShowCoverEvent;
import com.security.antivirus.scan.event.StatusHolder;
import com.security.antivirus.scan.event.TextPair;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.event.ViewHolder;
import com.security.antivirus.scan.model.entity.ScanRecord;
import com.security.antivirus.scan.locker.marker.PasswordMarker;
import com.security.antivirus.scan.locker.marker.PatternMarker;
import com.security.antivirus.scan.locker.marker.TextMarker;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.settings.LockerSettings;
import com.security.antivirus.scan.locker.settings.PatternImageGenerator;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.LockPanelView;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.locker.view.dialog.EmailSentDialog;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.animation.PasswordRetriever;
import com.security.antivirus.scan.manager.ForegroundAppMonitor;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ProcessUtil;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenLayout;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.WindowUtil;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.HtmlContentDialog;
import com.security.antivirus.scan.view.dialog.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as click listener, key listener and LockPanelView callback for the cover it inflates, so
 * all input on the cover lands in this one object.
 */
public class LockCoverManager implements View.OnClickListener,
	View.OnKeyListener, LockPanelView.PanelTypeCallback {
	/**
	 * Set once by getInstance; volatile so the double-checked lock there never hands out a partly
	 * built object.
	 */
	private static volatile LockCoverManager instance;
	private RelativeLayout coverView;
	/** 布局容器参数,用于全屏显示区域 */
	private LayoutParams coverLayoutParams;
	/** 窗口管理器,用于定制全屏窗口显示 */
	private WindowManager windowManager;
	/** 上下文 */
	private ApplicationEx appContext;
	/**
	 * Guards lockedPackages, which is replaced on background threads and read on the main thread.
	 */
	private Object listLock = new Object();
	/**
	 * Null until the first load finishes; handlers treat null as not loaded, so the screen-off
	 * handler returns early and isPackageLocked answers false.
	 */
	private List<String> lockedPackages;
	/**
	 * Only flag 2 is set or cleared here, by updateLockState, when the current foreground package
	 * is in the locked list; the cover logic branches on this bit and on the whole value being
	 * non-zero.
	 */
	private int lockFlags;
	/**
	 * Last foreground package seen, recorded even while locking is disabled; the screen-off
	 * handler falls back to it when the monitor returns nothing.
	 */
	private String lastPackageName;
	/**
	 * Package the cover is shown for; empty means the cover is not attached, which is how the
	 * TextPair handler decides between addView and dismissLockView.
	 */
	private String currentLockedPackage = "";
	/**
	 * Failed unlock attempts reported by the panel with code 3; reset to zero whenever the cover
	 * is removed.
	 */
	private int retryCount;
	/** 锁设置 */
	private LockerSettings lockSettings;
	private PreferenceStore passwordStore;
	/**
	 * Screen sides in pixels taken once at construction, independent of orientation; showLockPanel
	 * uses them to size the panel in landscape.
	 */
	private int shortSide;
	private int longSide;
	/** 显示锁屏图案密码 */
	private LockPanelView lockPanelView;
	/**
	 * When true, foreground events only record lastPackageName and never touch the cover.
	 */
	private boolean lockingDisabled = false;
	/** 暂时解锁的应用及其解锁时间 */
	private Map<String, Long> tempUnlockTimes = new HashMap<String, Long>();
	/**
	 * Cached result of loadLockablePackages; its own monitor guards rebuilding and counting.
	 */
	private ArrayList<String> lockablePackages = new ArrayList<String>();
	/**
	 * True while lockablePackages is current; toggle, pair and unchecked NameFlag events set it
	 * false so the next non-forced load rebuilds the list.
	 */
	private AtomicBoolean packageListDirty = new AtomicBoolean(false);
	/**
	 * Runs on AsyncExecutor and cancels itself once LockerHelper.canUseLockScreen reports true.
	 * Otherwise it finds the locked packages that currently have a process and keeps those whose
	 * OOM score lies between 6 and 100 inclusive. It then compares them with the previous run to
	 * spot a locked app that has just started.
	 */
	public Runnable lockCheckTask = new Runnable() {
		@Override
		public void run() {
			if (LockerHelper.canUseLockScreen(appContext)) {
				AsyncExecutor.cancel(lockCheckTask);
				return;
			}

			// Passing false reuses the cached locked list, so each run avoids a database read.
			loadLockedPackages(false);
			Map<String, Integer> map = ProcessUtil.getPackagePidMap(lockedPackages);
			Iterator<String> iterator = map.keySet().iterator();
			ArrayList<String> newLockedPackages = new ArrayList<String>();

			while (iterator.hasNext()) {
				String pkgName = iterator.next();
				if (!map.containsKey(pkgName)) continue;
				int oomScore = ProcessUtil.getOomScore(map.get(pkgName));
				// Scores above 100 or at most 5 are skipped; for example, a score of 0 or 200
				// drops the package, while 50 keeps it.
				if (oomScore > 100 || oomScore <= 5) continue;
				newLockedPackages.add(pkgName);
			}

			// 与上次检测结果相减，得到新出现的加锁应用
			List<String> packages = (List<String>) newLockedPackages.clone();
			newLockedPackages.removeAll(lastLockedList);

			synchronized (lastLockedList) {
				lastLockedList = packages; // 保存本次检测结果
			}

			// A guide is offered only when exactly one locked app appeared since the previous run;
			// two or more new ones at once show nothing.
			if (!newLockedPackages.isEmpty() && newLockedPackages.size() == 1) {
				// 仅新出现一个加锁应用时显示授权引导框
				maybeShowAppLockGuide(newLockedPackages.get(0));
			}
		}
	};
	private AdController passwordController;
	private CoverAdView coverAdView;
	private HtmlContentDialog guideDialog = null;

	/** 找回密码邮件的发送状态弹框 */
    private EmailSentDialog tipDialog;

	/**
	 * Time the usage-access settings screen was opened; usageAccessChecker measures its
	 * five-minute timeout from here.
	 */
	private AtomicLong usageAccessStartTime = new AtomicLong();
	/** 跳转授权页前需要加锁的包名，授权后自动打开 */
	private String pendingUnlockPackage = "";
	/**
	 * Guards lockedPackageCache, separately from listLock.
	 */
	private Object cacheLock = new Object();
    private Map<String, List<String>> lockedPackageCache;
    private List<String> lastLockedList = new ArrayList<String>();

	/**
	 * Polled once per second after openUsageAccessSettings until permission appears or 300000 ms
	 * (five minutes) pass; in both cases it cancels itself and clears pendingUnlockPackage.
	 */
	private Runnable usageAccessChecker = new Runnable() {
		@Override
		public void run() {
			if (PermissionHelper.isUsageAccessReady()) {
				// 加锁但未授权的前台引导框
				FlurryTracker.logEventWithParam(FlurryTracker.CATEGORY_APP_LOCK, FlurryTracker.ACTION_USAGE_ACCESS_GRANTED, "加锁但未授权的前台引导框");
				// 授权成功后，取消检测任务
				AsyncExecutor.cancel(usageAccessChecker);
				// lockCheckTask only leads to the usage-access guide, so it is stopped together
				// with this poller once access is granted.
				AsyncExecutor.cancel(lockCheckTask);
				ForegroundAppMonitor.getInstance().refreshMonitor(); // 尽快刷新前台检测服务
				// Copied into a local before the field is cleared below, because the launch runs
				// one second later and would otherwise read an empty name.
				final String packageName = pendingUnlockPackage;
				AsyncExecutor.schedule(1000L, new Runnable() {
					@Override
					public void run() {
						// 授权完成后，自动打开需要加锁应用
						AppUtils2.launchApp(packageName);
					}
				});
				pendingUnlockPackage = "";
			} else if (System.currentTimeMillis() - usageAccessStartTime.get() > 300000L) {
				// 超过5分钟仍未授权，取消检测
				AsyncExecutor.cancel(usageAccessChecker);
				pendingUnlockPackage = "";
			}
		}
	};

	/**
	 * Registers for EventBus events, then loads the locked and lockable lists on a background
	 * thread so the caller of getInstance is not held up by database or package-manager work. Any
	 * exception is logged to analytics with the calling stack frame.
	 */
	private LockCoverManager() {
		try {
			EventBus.getDefault().register(this);
			appContext = ApplicationEx.getInstance();
			windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = appContext.getResources().getDisplayMetrics();
			// Width and height are folded into short and long side, so the later landscape sizing
			// gives the same numbers whatever the orientation at startup.
			shortSide = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
			longSide = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);

			lockSettings = new LockerSettings(appContext, 1);
			passwordStore = new PreferenceStore(ApplicationEx.getInstance(), 1);

			AsyncExecutor.execute(new Runnable() {
				@Override
				public void run() {
					loadLockedPackages(false);
					loadLockablePackages(true, false);
					refreshLockState();
				}
			});
		}catch (Exception ex) {
			FlurryTracker.logEventWithParam(FlurryTracker.CATEGORY_ERROR, FlurryTracker.ACTION_LOCK_COVER_ERROR, DebugTrace.getStackFrameInfo(2) + ex.getMessage());
		}
	}

	/**
	 * The unsynchronized null test keeps the common path lock-free, and the second test inside the
	 * lock stops two threads from both constructing.
	 */
	public static LockCoverManager getInstance() {
		if (instance == null) {
			synchronized (LockCoverManager.class) {
				if (instance == null)
					instance = new LockCoverManager();
			}
		}
		return instance;
	}

	public boolean isPasswordSet() {
		return !passwordStore.isPasswordEmpty();
	}

	/**
	 * True when a password exists but automatic locking is switched off in the password store.
	 */
	public boolean isLockUnset () {
		return !passwordStore.isPasswordEmpty() && !passwordStore.isAutoLockEnabled();
	}

	/**
	 * True for packages in ScreenLayout.SOCIAL_APPS and for one fixed package name compared
	 * without case; the NameFlag handler offers its recommend dialog only for these.
	 */
	public boolean isExemptPackage(String pkgName) {
		return ScreenLayout.SOCIAL_APPS.contains(pkgName) || pkgName.equalsIgnoreCase("cn.coder.toolset");
	}

	/**
	 * 加载未加锁的重要应用列表
	 * @param isRefresh 是否强制重新加载
	 * @param isRefreshLock 是否重新加载加锁应用集合
	 * @return
	 */
	public synchronized ArrayList loadLockablePackages(boolean isRefresh, boolean isRefreshLock) {
		// Returns the cached list unless a rebuild is forced or an event marked it stale. A
		// rebuilt list holds only launchable SOCIAL_APPS packages that are not this app, not
		// already locked, not one of four system packages and not seen earlier in the loop.
		if (!isRefresh && packageListDirty.get())
			return lockablePackages;

		List socialApps = new ArrayList();
		Set<String> filter = new HashSet();
		List<PackageInfo> packages = InstalledAppsCache.getInstance().loadPackages(false);
		// The locked list is loaded first so isPackageLocked below can exclude locked apps;
		// isRefreshLock forces it from the database.
		loadLockedPackages(isRefreshLock);

		for (int i = 0; i < packages.size(); ++i) {
			PackageInfo packageInfo = packages.get(i);

			String pkgName = packageInfo.packageName;
			Intent intent = PackageUtils.getLaunchIntent(appContext.getPackageManager(), packageInfo.packageName);

			// Packages without a launch intent cannot be opened from the launcher, so they are
			// never offered.
			if (intent == null ||
				packageInfo.packageName.equals(appContext.getPackageName())) {
				continue;
			}

			if (isPackageLocked(pkgName))
				continue;

			if (pkgName.equals("com.android.systemui")
				|| pkgName.equals("com.android.dialer")
				|| pkgName.equals("com.android.settings")
				|| pkgName.equals("com.android.packageinstaller")
				|| filter.contains(pkgName))
				continue;

			if (ScreenLayout.SOCIAL_APPS.contains(pkgName)) {
				socialApps.add(pkgName);
			}
			// filter records each package once, so duplicates in the installed list are skipped.
			filter.add(pkgName);
		}

		// Replaced under the list's monitor so getLockablePackageCount never sees a half-filled
		// list; the flag is set in the same block to mark the list current.
		synchronized (lockablePackages) {
			lockablePackages.clear();
			lockablePackages.addAll(socialApps);
			packageListDirty.set(true);
		}

		return lockablePackages;
	}

	public int getLockablePackageCount() {
		synchronized (lockablePackages) {
			return lockablePackages.size();
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(TextToggle textToggle) {
		packageListDirty.set(false);
	}

	/**
	 * 若为重要应用，延迟弹出推荐加锁对话框
	 *
	 * @param flag
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final NameFlag flag) {
		// Only unchecked events lead anywhere: the list is marked stale and, after 500 ms, the
		// recommend dialog is shown if the package passes isExemptPackage.
		if (!flag.checked) {
			packageListDirty.set(false);
			AsyncExecutor.postDelayed(500L, new Runnable() {
				@Override
				public void run() {
					if (isExemptPackage(flag.name))
						showAppRecommendDialog(flag.name);
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(PairInfo pairInfo) {
		packageListDirty.set(false);
	}

	/**
	 * 加载已加锁的应用集合
	 * @param forceReload
	 * @return
	 */
	public List<String> loadLockedPackages(boolean forceReload) {
		synchronized (listLock) {
			// Hits the database only on forceReload or first use; otherwise the same list object
			// is returned to every caller.
			if (forceReload || lockedPackages == null) {
				lockedPackages = LockerAppManager.getInstance().getAllLockedPackages();
			}
			return lockedPackages;
		}
	}

    /**
     * 判断是否有加锁应用
     *
     * @return
     */
	public boolean hasLockedPackages() {
		synchronized (listLock) {
			return lockedPackages != null && lockedPackages.size() > 0;
		}
	}

	/**
	 * 判断该包名是否在加锁集合中
	 * @param pkgName
	 * @return
	 */
	private boolean isPackageLocked(String pkgName) {
		synchronized (listLock) {
			return lockedPackages == null ? false : lockedPackages.contains(pkgName);
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final PatternMarker marker) {
		// Forces a reload from LockerAppManager, so the next foreground check sees the new locked
		// set.
		loadLockedPackages(true);
		refreshLockState();
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(final TextMarker marker) {
		// Rebuilds the per-package cache for the package named in the event.
		loadLockedPackagesFor(true, marker.text);
        refreshLockState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PasswordMarker marker) {
		// Rebuilds the settings object so password retrieval reads the mode and keys just saved.
		lockSettings = new LockerSettings(appContext, 1);
	}

	/**
	 * 息屏时若前台为加锁应用则立即显示锁屏
	 *
	 * @param screenOffEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ScreenOffEvent screenOffEvent) {
        // Any pending lock-check run is cancelled as soon as the screen goes off.
        cancelLockCheck();

        synchronized (listLock) {
            if (null == lockedPackages) {
                return;
            }
        }

		// The preference defaults to true, so locking on screen-off stays on until it is turned
		// off.
		if (PrefsManager.getBoolean("lock_when_screen_off", true)) {
			boolean show;
			// Below Lollipop no permission check is made; from Lollipop on, usage access must also
			// be granted before anything happens.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				show = hasLockedPackages();
			} else {
				show = PermissionHelper.isUsageAccessGranted(appContext, false) && hasLockedPackages();
			}
			if (show) {
				// 如果手机在加锁情况下息屏则清空快速解锁队列
				tempUnlockTimes.clear();
				// Foreground package from the monitor, falling back to the last one reported by a
				// TextPair event when the monitor returns null or empty.
				String lockPkgName = ForegroundAppMonitor.getForegroundPackage(appContext);
				if (StringUtils.isNullOrEmpty(lockPkgName)) {
					lockPkgName = lastPackageName;
				}
				if (!StringUtils.isNullOrEmpty(lockPkgName) && isPackageLocked(lockPkgName)) {
					// Reuses the foreground handler with a built event, so the cover is attached
					// at once and is already up when the screen turns back on.
					onEventMainThread(new TextPair(lockPkgName, ""));
				}
			}
		}
	}

    /**
     * 显示及更新图案锁
     * 核心检测应用的前台显示回调
     */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TextPair textPair) {
	    // 记录前台显示应用包名
		lastPackageName = textPair.first;

		if (lockingDisabled) {
			return;
		}

		// Must run before updateAdVisibility and showLockPanel, which look up views inside
		// coverView.
		initLockView();

		// 判断包名是否应该加锁
		updateLockState(textPair.first);
		// Chooses the top or bottom app-info block depending on whether the ad area is currently
		// visible.
		updateAdVisibility();
		// 是否与当前已锁定的包名相同
		boolean sameApp = currentLockedPackage.equals(textPair.first);
		// 当前是否正在显示锁屏
		boolean opening = !currentLockedPackage.isEmpty();

		// Since only flag 2 is ever changed, non-zero means the foreground package is locked; zero
		// while the cover is up means the user moved to an unlocked app, so the cover is removed.
		if (lockFlags != 0) {
			if (BitUtils.hasFlag(lockFlags, 2) && // 当前应用已加锁时加载广告
					isPackageLocked(textPair.first)) {
				// Every foreground switch to a locked app asks the ad controller to load, even
				// when the cover is already up for it.
				passwordController.loadAd(true);
			}
			//                    判断包名第一次打开         &&  应该显示锁
			if (!sameApp && shouldShowLock(textPair.first)) {
				// The cover may already be attached for another locked app.
				if (!opening) {
					windowManager.addView(coverView, coverLayoutParams);
				}
				currentLockedPackage = textPair.first;
				tempUnlockTimes.remove(textPair.first);
				if (BitUtils.hasFlag(lockFlags, 2)) {
                    FlurryTracker.logEventWithParam(FlurryTracker.CATEGORY_APP_LOCK, FlurryTracker.ACTION_LOCK_SHOWN, passwordStore.isPasswordEmpty() ? "无密码" : "有密码");
                }
			}
		} else if (opening) {
			dismissLockView();
		}
	}

	/**
	 * Inflates the cover once and wires its ad controller and click and key listeners; failures
	 * inside the try are swallowed. The window parameters are also built once. Their type is
	 * chosen by assignments that override each other in order: APPLICATION_OVERLAY on O and later;
	 * TYPE_SYSTEM_ERROR on M to N if overlay drawing is allowed, else TYPE_TOAST;
	 * TYPE_SYSTEM_ERROR below M. Example: API 23 without overlay permission ends with TYPE_TOAST.
	 */
	private void initLockView () {
		if (coverView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				coverView = (RelativeLayout) inflater.inflate(R.layout.layout75, null);
				// Focusable in touch mode so the cover can receive key events, which onKey needs
				// in order to catch Back.
				coverView.setFocusableInTouchMode(true);

				coverAdView = new CoverAdView(coverView, "", ScanKeys.secondaryKey, "", false);
				passwordController = new AdController(coverAdView);
				passwordController.setFbInterval(600000L);
				// Auto refresh is off, so ads load only through the explicit loadAd call in the
				// TextPair handler.
				passwordController.setAutoRefresh(false);
				coverView.findViewById(R.id.layout_right_menu).setOnClickListener(this);
				// 找回密码
				findLockViewById(R.id.tv_menu_findPassWord).setOnClickListener(this);
				// 添加空白位置的点击监听器
				findLockViewById(R.id.layout_coverView).setOnClickListener(this);
				// 应用锁设置
				findLockViewById(R.id.tv_setting).setOnClickListener(this);
			} catch (Exception ex) {
			}
			coverView.setOnKeyListener(this);
			// The ad area starts hidden; CoverAdView.setAdState shows it once an ad arrives.
			coverView.findViewById(R.id.layout_ad_root).setVisibility(View.GONE);
		}
        if (coverLayoutParams == null) {
            coverLayoutParams = new LayoutParams();
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it;
            // FLAG_NOT_FOCUSABLE is not set, so the cover can take key focus.
            coverLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                coverLayoutParams.type = LayoutParams.TYPE_TOAST;
            } else {
                coverLayoutParams.type = LayoutParams.TYPE_PHONE;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                coverLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
            } else {
                if (Settings.canDrawOverlays(ApplicationEx.getInstance())) {
                    coverLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                coverLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // MATCH_PARENT on both axes with a translucent format makes the cover span the whole
            // screen over the locked app.
            coverLayoutParams.width = LayoutParams.MATCH_PARENT;
            coverLayoutParams.height = LayoutParams.MATCH_PARENT;
            coverLayoutParams.format = PixelFormat.TRANSLUCENT;
        }
	}

	/**
	 * Keeps exactly one app-info block visible: top when the ad area is shown, bottom otherwise.
	 */
	private void updateAdVisibility () {
		if (coverView.findViewById(R.id.layout_ad_root).getVisibility() == View.VISIBLE) {
			findLockViewById(R.id.layout_app_info_bottom).setVisibility(View.GONE);
			findLockViewById(R.id.layout_app_info_top).setVisibility(View.VISIBLE);
		} else {
			findLockViewById(R.id.layout_app_info_bottom).setVisibility(View.VISIBLE);
			findLockViewById(R.id.layout_app_info_top).setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the locked list from the database on every foreground event, so a change made
	 * elsewhere takes effect on the next app switch.
	 */
	private void updateLockState(String pkgName) {
		loadLockedPackages(true);
		if (isPackageLocked(pkgName)) {
			this.lockFlags = BitUtils.addFlag(this.lockFlags, 2);
		} else {
			this.lockFlags = BitUtils.removeFlag(this.lockFlags, 2);
		}
	}

	/**
	 * 显示锁屏面板
     *
	 * @param pkgName 包名
	 * @return 当前应用需要加锁时返回true, 否则false.
	 */
	private boolean showLockPanel(final String pkgName) {
		// Hides the panel container and reports false when the current package is not locked, so
		// the caller neither attaches nor records the cover.
		if (!BitUtils.hasFlag(lockFlags, 2)) {
			findLockViewById(R.id.layout_locker_root_container).setVisibility(View.INVISIBLE);
			return false;
		} else {
			findLockViewById(R.id.layout_locker_root_container).setVisibility(View.VISIBLE);
		}
		// With no password yet, the guide replaces the panel and the menu button is hidden. Later
		// grants a temporary unlock for the current package, and Set password opens
		// LockPreferenceActivity with the package name.
		if (passwordStore.isPasswordEmpty()) {
            findLockViewById(R.id.layout_right_menu).setVisibility(View.INVISIBLE);
            findLockViewById(R.id.layout_set_pwd_guide).setVisibility(View.VISIBLE);
			findLockViewById(R.id.view_lock_panel).setVisibility(View.GONE);
			findLockViewById(R.id.tv_latter).setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					grantTempUnlock();
				}
			});
			findLockViewById(R.id.tv_set_pwd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = IntentHelper.createIntent(appContext, LockPreferenceActivity.class);
					intent.putExtra("extra_pref_type", 1);
					intent.putExtra("extra_to_set_pwd_from_cover_pkg_name", pkgName);
					appContext.startActivity(intent);
				}
			});
		} else {
			findLockViewById(R.id.layout_right_menu).setVisibility(View.VISIBLE);
            findLockViewById(R.id.layout_set_pwd_guide).setVisibility(View.GONE);
            findLockViewById(R.id.view_lock_panel).setVisibility(View.VISIBLE);
			// The panel is initialised with this object as its callback, so unlock results return
			// through onPanelTypeChanged.
			lockPanelView = (LockPanelView) findLockViewById(R.id.view_lock_panel);
			lockPanelView.useWhiteStyle();
			lockPanelView.init(appContext, 1, this);
			lockPanelView.setMode(LockerHelper.UnlockMode.LOG_IN);
		}
        // 设置APP的label和icon
        Bitmap icon = AppIconCache.getAppIcon(pkgName);
        String label = PackageUtils.getAppLabel(pkgName);
        // Icon and label are used only as a pair; if either is missing, both slots fall back to
        // this app's own icon and name.
        if (null != icon && !StringUtils.isNullOrEmpty(label)) {
            ((ImageView) ViewFinder.findView(coverView, R.id.iv_top_app)).setImageBitmap(icon);
            ((ImageView) ViewFinder.findView(coverView, R.id.iv_app_icon)).setImageBitmap(icon);
            ((TextView) ViewFinder.findView(coverView, R.id.tv_top_name)).setText(label);
            ((TextView) ViewFinder.findView(coverView, R.id.tv_app_name)).setText(label);
        } else {
            ((ImageView) ViewFinder.findView(coverView, R.id.iv_top_app)).setImageResource(R.drawable.ic_launcher);
            ((ImageView) ViewFinder.findView(coverView, R.id.iv_app_icon)).setImageResource(R.drawable.ic_launcher);
            ((TextView) ViewFinder.findView(coverView, R.id.tv_top_name)).setText(R.string.app_name);
            ((TextView) ViewFinder.findView(coverView, R.id.tv_app_name)).setText(R.string.app_name);
        }

        // Without a password the panel is not set up (the set-password guide shows instead).
        if (ScreenUtil.isLandscape() && lockPanelView != null) {
			// Example: a 1920x1080 screen gives a panel 960 wide and 864 high, half the long side
			// by four fifths of the short side.
			ViewGroup.LayoutParams layoutParams = lockPanelView.getLayoutParams();
			layoutParams.width = longSide / 2;
			layoutParams.height = shortSide * 4 / 5;
			lockPanelView.setLayoutParams(layoutParams);
		}
		return true;
	}

	// 如果在解锁队列中，跳过加锁流程，直接打开package
	private boolean shouldShowLock(String pkgName) {
		return isTempUnlocked(pkgName) ? false : showLockPanel(pkgName);
	}


	// 判断应用是否已经加入临时解锁队列
	private boolean isTempUnlocked(String pkgName) {
		// Only presence is checked, so an entry lasts until it is removed or until the screen-off
		// handler clears the map.
		return tempUnlockTimes.containsKey(pkgName);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ShowCoverEvent showCoverEvent) {
		// Only re-shows an existing cover view; it never attaches one.
		if (coverView != null)
			coverView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when no cover is up; otherwise records the package with the current time and
	 * removes the cover.
	 */
	private void grantTempUnlock() {
		if (currentLockedPackage.isEmpty())
			return;
		tempUnlockTimes.put(currentLockedPackage, System.currentTimeMillis());
		dismissLockView();
		if (!PrefsManager.getBoolean("lock_delay_tips_showed", false)) {
			PrefsManager.put("lock_delay_tips_showed", true);
		}
	}

	private void dismissLockView() {
		// Removed synchronously so the cover is gone before the next event; clearing
		// currentLockedPackage then makes the next lock call addView again.
		windowManager.removeViewImmediate(coverView);
		if (retryCount > 3) {
		}
		currentLockedPackage = "";
		retryCount = 0;
	}

	private View findLockViewById(int id) {
		return coverView.findViewById(id);
	}

	private void countRetry() {
		retryCount++;
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(LockStateChangedEvent e) {
		refreshLockState();
	}

    /**
     * Cancellation errors are ignored, so the screen-off handler always carries on.
     */
    private void cancelLockCheck() {
        try {
            AsyncExecutor.cancel(lockCheckTask);
        } catch (Exception e) {
        }
    }

	private void handleBackPress () {
		AppUtils2.goHome();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (findLockViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
						findLockViewById(R.id.layout_menu).setVisibility(
								View.GONE);
						handled = false;
					} else {
						handleBackPress();
					}
				}
				break;
			default:
				break;
		}
		return handled;
	}

	@Override
	protected void finalize() throws Throwable {
		EventBus.getDefault().unregister(this);
		super.finalize();
	}

    // 2：暂时解锁；3：解锁失败计数
    @Override
    public void onPanelTypeChanged(int say) {
        // Codes arrive from LockPanelView; any other code is ignored.
        switch (say) {
            case 2:
                grantTempUnlock();
                break;
            case 3:
                countRetry();
                break;
            default:
                break;
        }
    }

	// 处理点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_menu_findPassWord: {
				findLockViewById(R.id.layout_menu).setVisibility(View.GONE);
				// The string under R.string.b44 is the recovery email. Without it a CoverDialog is
				// shown over the overlay; with it a ViewHolder event hands the click to
				// onEventMainThread(ViewHolder), which sends the mail and shows the progress
				// dialog.
				boolean emailMissing = StringUtils.isNullOrEmpty(passwordStore.getStringValue(R.string.b44));
				if (emailMissing) {
					try {
						CoverDialog coverDialog = new CoverDialog(appContext, 1, false);
						coverDialog.setStyle(CoverDialog.CoverStyle.COVER_VIEW);
						// An overlay window type is set because the dialog is built on the
						// application context rather than an activity.
						coverDialog.getWindow().setType(WindowUtil.getOverlayType());
						coverDialog.setCanceledOnTouchOutside(true);
						coverDialog.show();
					} catch (Exception ex) {
					}
				} else {
					EventBus.getDefault().post(new ViewHolder(v));
				}
			}
			break;
			case R.id.layout_right_menu:
				findLockViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
				break;
			case R.id.layout_coverView:
				if (findLockViewById(R.id.layout_menu).getVisibility() == View.VISIBLE)
					findLockViewById(R.id.layout_menu).setVisibility(View.GONE);
				break;
			case R.id.tv_setting: {
				findLockViewById(R.id.layout_menu).setVisibility(View.GONE);
                appContext.startActivity(IntentHelper.createIntentWithParentType(appContext, AppLockActivity.class, "from cover setting"));
			}
			break;
			default:
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FlagBuilder flagBuilder) {
		// Dismisses and forgets the usage-access guide only when the event reports disabled.
		if (!flagBuilder.enabled && guideDialog != null) {
			guideDialog.dismiss();
			guideDialog = null;
		}
	}

    /**
     * 找回密码后的弹框提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StatusHolder mHolder) {
        // Updates the dialog opened by onEventMainThread(ViewHolder); if none was opened, the
        // event is ignored.
        if (tipDialog != null) {
            final String mPassword = passwordStore.getStringValue(R.string.b44);
            final String[] mEmailElement = mPassword.split("@");
            // Masks the address: a local part longer than 3 characters loses its last two to ***,
            // so abcdef becomes abcd***@ plus the domain. A part of 3 or fewer becomes all stars,
            // so abc gives ***@ plus the domain.
            final String mEmailPrefix = mEmailElement[0].length() > 3 ? mEmailElement[0].substring(0, mEmailElement[0].length() - 2) + "***@" + mEmailElement[1] : new String(new char[mEmailElement[0].length()]).replace('\0', '*') + "@" + mEmailElement[1];
            tipDialog.setEmail(String.format(ResourceHelper.getStringById(R.string.b90), mEmailPrefix));
            // Only SUCCCESS shows the success state; every other status shows failure.
            if (StatusHolder.Status.SUCCCESS == mHolder.status) {
                tipDialog.showState(EmailSentDialog.STATE_SUCCESS);
            } else if (StatusHolder.Status.HANGON == mHolder.status) {
                tipDialog.showState(EmailSentDialog.STATE_FAIL);
            } else if (StatusHolder.Status.UNCONNECTED == mHolder.status) {
                tipDialog.showState(EmailSentDialog.STATE_FAIL);
            } else {
                tipDialog.showState(EmailSentDialog.STATE_FAIL);
            }
            // The dialog closes itself after 3000 ms, whatever the result.
            AsyncExecutor.postDelayed(3000L, new Runnable() {
                @Override
                public void run() {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 找回密码后，发送邮件密码发送中的弹框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ViewHolder holder) {
        // Sends the retrieval request first, then shows the sending dialog that the StatusHolder
        // event later updates.
        new FindPasswordClickListener().onClick(holder.view);
        try {
            tipDialog = new EmailSentDialog(appContext);
            tipDialog.getWindow().setType(WindowUtil.getOverlayType());
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();

        } catch (Exception ex) {
        }
    }

	/**
	 * Mode 2 renders the stored key as a pattern image at size 360 and mails the file only if it
	 * exists as a regular file; any other mode mails the key text instead.
	 */
	public class FindPasswordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            String emailAddress = passwordStore.getStringValue(R.string.b44);

            if (lockSettings.mode == 2) {
                char[] pattern = lockSettings.passwordKey.toCharArray();
                String imagePath = PatternImageGenerator.generatePatternImage(ApplicationEx.getInstance(), pattern, 360);
                File file = new File(imagePath);
                if (file.exists() && file.isFile()) {
                    PasswordRetriever.retrieveFileByEmail(emailAddress, file);
                }
            } else {
                PasswordRetriever.retrieveByEmail(emailAddress, lockSettings.patternKey);
            }
		}
	}

	/**
	 * Native ad card bound to the cover view; its overrides size and place the ad inside the
	 * cover.
	 */
	private class CoverAdView extends NativeAdCard {

		public CoverAdView(View view, String title, String description, String buttonName, boolean clickable) {
			super(view, title, description, buttonName, clickable, AdConfig.menuPlacement);
			setActionText(ScanKeys.updateUrl);
		}

		@Override
		public void setAdState(String name, boolean refresh) {
			super.setAdState(name, refresh);
			// 广告加载后显示广告区域，应用信息移到顶部
			coverView.findViewById(R.id.layout_ad_root).setVisibility(View.VISIBLE);
			findLockViewById(R.id.layout_app_info_bottom).setVisibility(View.GONE);
			findLockViewById(R.id.layout_app_info_top).setVisibility(View.VISIBLE);
		}

		@Override
		public void attachAdView(LinearLayout linearLayout) {
			try {
				// The media view is fixed at 255 by 150 dp and centred; any error here is ignored.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.dp2px(255), ScreenUtil.dp2px(150));
				layoutParams.gravity = Gravity.CENTER;
				linearLayout.findViewById(R.id.nativeAdMedia).setLayoutParams(layoutParams);
			} catch (Exception ignore) {}
		}

		@Override
		public int getGravity() {
			return Gravity.RIGHT | Gravity.BOTTOM;
		}

		@Override
		public int getPadding() {
			if (passwordController.isAdvertisement()) {
				return ScreenUtil.dp2px(24);
			}
			return ScreenUtil.dp2px(24);
		}

		@Override
		public int getBannerHeight() {
			return ScreenUtil.dp2px(200);
		}

		@Override
		public boolean hasCallToAction() {
			return false;
		}
	}

	/**
	 * Shows an overlay dialog naming the app, built on the application context. Confirming opens
	 * AppLockActivity after 500 ms with the package to lock, and closing only dismisses. Any
	 * failure during setup is swallowed.
	 */
	private void showAppRecommendDialog(final String pkgName) {
		try {
			View topView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout104, null);
			AppIconCache.showAppIcon(pkgName, (ImageView) topView.findViewById(R.id.iv_app_icon));

			final MessageDialog messageDialog = new MessageDialog(ApplicationEx.getInstance());
			messageDialog.setTitleText(ResourceHelper.getStringById(R.string.b76));
			messageDialog.setContentText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.a48), PackageUtils.getAppLabel(pkgName))));
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.setTopView(topView);
			messageDialog.setConfirmText(ResourceHelper.getStringById(R.string.d200));
			messageDialog.setCancelText(ResourceHelper.getStringById(R.string.d192));
			messageDialog.setAppFlagVisible(true);
			messageDialog.setCallback(new MessageDialog.ActionCallback() {
				@Override
				public void onClose() {
					messageDialog.dismiss();
				}

				@Override
				public void onConfirm() {
					AsyncExecutor.postDelayed(500L, new Runnable() {
						@Override
						public void run() {
							Intent intent = IntentHelper.createIntentWithParentType(appContext, AppLockActivity.class, "推荐加锁的重要app新案装");
							intent.putExtra("extra_to_lock_specified_app", pkgName);
							appContext.startActivity(intent);
						}
					});

					messageDialog.dismiss();
				}

				@Override
				public boolean canDismiss() {
					return false;
				}
			});
			messageDialog.getWindow().setType(WindowUtil.getOverlayType());
			messageDialog.show();
		} catch (Exception ignore) {}
	}

	private void showUsageAccessDialog(final String pkgName) {
		// At most one guide shows at a time: guideDialog is non-null while shown and is reset by
		// either button or by a FlagBuilder event.
		if (guideDialog == null) {
			try {
				guideDialog = new HtmlContentDialog(appContext, new BaseDialog.Callback() {
					@Override
					public void onFirst() {
						guideDialog = null;
					}

					@Override
					public void onSecond() {
						// The second button leads to the usage-access settings screen, remembering
						// this package to reopen afterwards.
						openUsageAccessSettings(pkgName);
						guideDialog = null;
					}
				});
				guideDialog.setContent(PackageUtils.getAppLabel(pkgName));
				guideDialog.setCanceledOnTouchOutside(false);
				guideDialog.getWindow().setType(WindowUtil.getOverlayType());
				guideDialog.show();
			} catch (Exception ignore) {}
		}
	}

	private void refreshLockState() {
    }

	private void maybeShowAppLockGuide(final String pkgName) {

		// Needs both the rate check and the package still being locked.
		if (shouldShowAppLockGuide(pkgName) && isPackageLocked(pkgName)) {
			AsyncExecutor.post(new Runnable() {
				@Override
				public void run() {
					showUsageAccessDialog(pkgName);
				}
			});
			// Counter and last popup time are written right away, before the dialog actually
			// shows, so shouldShowAppLockGuide already counts this attempt.
			LockerAppManager.getInstance().incrementLockerCounter(pkgName);
			PrefsManager.put("app_lock_guide_last_popup_time", Long.valueOf(System.currentTimeMillis()));
		}
	}

	// 授权引导弹框频率检测
	private boolean shouldShowAppLockGuide(String pkgName) {
		// Allows a guide only when the configured interval in hours has passed since the last
		// popup, this app's process is not important to the foreground monitor, and the package's
		// counter is below the configured maximum; a package with no record passes.
		long lastPopupTime = PrefsManager.getLong("app_lock_guide_last_popup_time", 0L);
		int maxGuideCount = ServerConfigManager.getValue("", Integer.class);
		int guideIntervalHours = ServerConfigManager.getValue("", Integer.class);
		// Example: an interval of 24 hours means 86400000 ms must have passed since the last
		// popup.
		if (System.currentTimeMillis() - lastPopupTime >= 3600000L * guideIntervalHours) {
			if (!ForegroundAppMonitor.getInstance().isProcessImportant(appContext.getPackageName())) {
				List<ScanRecord> records = LockerAppManager.getInstance().getLockerCounters();
				for (ScanRecord record : records) {
					if (!pkgName.equals(record.packageName)) continue;
					return record.count < maxGuideCount;
				}

				return true;
			}
		}
		return false;
	}

	private void openUsageAccessSettings(final String pkgName) {
		try {
			Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			// NEW_TASK is required to start an activity from the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			// Start time and pending package are set after the settings screen opens, so
			// usageAccessChecker can time out and later relaunch the app.
			usageAccessStartTime.set(System.currentTimeMillis());
			pendingUnlockPackage = pkgName;
			PermissionHelper.showPermissionDialog(true, null, String.format(ResourceHelper.getStringById(R.string.d32), ResourceHelper.getStringById(R.string.a51)));
			// 每秒检查一次是否已授权，最多5分钟
			AsyncExecutor.scheduleWithFixedDelay(2000L, 1000L, usageAccessChecker);
		} catch (Exception ex) {
			// If the settings screen cannot be opened, a toast is shown and no polling starts.
			ToastUtils.showSingletonToast(R.string.b1);
		}
	}

	/**
     * 获取应用对应的加锁集合
     * @param forceReload
     * @param packageName
     * @return
     */
	public List<String> loadLockedPackagesFor(boolean forceReload, String packageName) {
		// A forced reload discards the whole cache and keeps only this package's names; without
		// forceReload, with a cache present, a different package returns null.
		synchronized (cacheLock) {
			if (forceReload || lockedPackageCache == null) {
				lockedPackageCache = new HashMap();
				List<String> appNames = LockerAdvanceAppManager.getInstance().getAppNames(packageName);
				lockedPackageCache.put(packageName, appNames);
			}
			return lockedPackageCache.get(packageName);
		}
	}
}
