/*
 * Reacts to screen, unlock, home-exit and junk-size events from the EventBus, turning them into
 * statistics, ad loading, virus-database checks, boost runs and one-shot AlarmManager broadcasts
 * to ar. The singleton registers itself in its constructor, so it hears events only once
 * getInstance has been called. A daily base time stored under passive_base_time anchors the locker
 * and unsafe-state alarms, and a 48-hour stamp in prefs limits junk alarms. Each alarm type uses
 * its own request code (8, 16, 32), so rescheduling one replaces only its own pending broadcast.
 */
package com.security.antivirus.scan.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.broadcast.ar;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.ScreenOffEvent;
import com.security.antivirus.scan.event.UserPresentEvent;
import com.security.antivirus.scan.event.ScreenOnEvent;
import com.security.antivirus.scan.event.TimeHolder;
import com.security.antivirus.scan.event.TimestampHolder;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PassiveScanScheduler {
	private PassiveScanScheduler() {
		EventBus.getDefault().register(this);

		init();
	}
	
	private static volatile PassiveScanScheduler instance = null;
	
	public static PassiveScanScheduler getInstance() {
		if (instance == null) {
			synchronized (PassiveScanScheduler.class) {
				if (instance == null) {
					instance = new PassiveScanScheduler();
				}
			}
		}
		
		return instance;
	}
	
	private void init() {
		
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(ScreenOnEvent event) {
		// Screen-on first refreshes the daily base time, then asks AutoBoostManager for expiry
		// notices.
		updatePassiveBaseTime();
		AutoBoostManager.getInstance().checkExpireNotify();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TimeHolder event) {
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onMessageEvent(ScreenOffEvent event) {
		AppUtils2.scheduleStatistics(new String[]{"屏幕熄灭"});
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventMainThread(UserPresentEvent event) {
		VirusDbVersionManager.getInstance().checkServerUpdate();
		AutoBoostManager.getInstance().runAutoBoost();
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(FlagBuilder event) {
		// A disabled flag is treated as leaving through the home key: the exit is logged and the
		// exit ad is loaded, and failures while loading are ignored.
		if (!event.enabled) {
			AppUtils2.scheduleStatistics(new String[]{"home键退出"});
			try {
				String packageName = ApplicationEx.getInstance()
						.getPackageName();
				com.security.antivirus.scan.ads.AdManager.getInstance().loadAd(com.security.antivirus.scan.analytics.AdConfig.exitAdPlacement, packageName);
			} catch (Exception e) {

			}
		}
	}

	// Once a day, picks a base time between 9:00 and 21:00 and schedules the alarms from it.
	private void updatePassiveBaseTime() {
		// The block runs only on the first screen-on of a day, when the stored base time is not
		// from today.
		if (!TimeUtil.isToday(PrefsManager.getLong("passive_base_time",
				0))) {
			long lowBorder = TimeUtil.getTodayStart() + 9 * 60 * 60 * 1000;
			long highBorder = TimeUtil.getTodayStart() + 21 * 60 * 60
					* 1000;

			long current = System.currentTimeMillis();

			// After 21:00 the base time is stored but no alarm is set for today. Before 9:00 the
			// base becomes a random point between 9:00 and 10:00; between the two borders it is
			// the current time.
			if (current > highBorder) {
				PrefsManager.put("passive_base_time",
						current);
			} else {
				PrefsManager.put("passive_base_time",
						current < lowBorder ? lowBorder
								+ (long) (Math.random() * 1000 * 60 * 60)
								: System.currentTimeMillis());

				// Both schedulers read passive_base_time back, so it has to be stored first.
				scheduleIfUnsafe();
				scheduleLockerAlarm();
			}
		}
	}

	private void scheduleIfUnsafe() {
		SecurityStatusManager.SecurityState ss = SecurityStatusManager.getSecurityState();
		// Only states other than safe and has-problem lead to an unsafe alarm.
		if (SecurityStatusManager.SecurityState.SECURITY_SAFE != ss && SecurityStatusManager.SecurityState.SECURITY_HAS_PROBLEM != ss) {
			scheduleUnsafeAlarm();
		}
	}

	private void scheduleLockerAlarm() {
		String hintText = LockerHelper.getHintText(ApplicationEx
				.getInstance());
		// The locker alarm is set only when there is hint text.
		if (!StringUtils.isNullOrEmpty(hintText)) {
			// (3 + random) * 2 hours puts the alarm 6 to 8 hours after the base; for example, a
			// base of 9:30 with random 0.5 fires at 16:30.
			long next3To10 = (long) (PrefsManager.getLong(
					"passive_base_time", 0) + (3 + Math
					.random()) * 1000 * 60 * 60 * 2);

			TimeUtil.logTime(next3To10);

			AlarmManager am = (AlarmManager) ApplicationEx.getInstance()
					.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(
					"com.security.antivirus.scan.action.alarm");
			intent.setClass(ApplicationEx.getInstance(), ar.class);
			intent.putExtra("alarm_type",
					8);

			// FLAG_UPDATE_CURRENT swaps the new extras into any existing PendingIntent with
			// request code 8, and set then replaces its pending alarm.
			PendingIntent pi = PendingIntent
					.getBroadcast(
							ApplicationEx.getInstance(),
							8,
							intent,
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
									| PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, next3To10, pi);
		}

	}

	private boolean scheduleUnsafeAlarm() {
		// (1 + random) * 2 hours puts the alarm 2 to 4 hours after the base; random 0.25 gives 2.5
		// hours.
		long two = (long) (PrefsManager.getLong("passive_base_time", 0) + (1 + Math
				.random()) * 1000 * 60 * 60 * 2);

		TimeUtil.logTime(two);

		AlarmManager am = (AlarmManager) ApplicationEx.getInstance()
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("com.security.antivirus.scan.action.alarm");
		intent.setClass(ApplicationEx.getInstance(), ar.class);
		intent.putExtra("alarm_type",
				16);

		PendingIntent pi = PendingIntent.getBroadcast(ApplicationEx
				.getInstance(), 16, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
						| PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, two, pi);

		return true;
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(TimestampHolder milestone) {
		// The timestamp field carries a junk size here and is passed on as the junk_size extra;
		// zero or negative sizes are ignored.
		if (milestone.timestamp > 0) {
			long now = System.currentTimeMillis();
			long preJunkNotifyTime = PrefsManager.getLong(
					"last_pre_scan_junk_notify_time", 0);

			long sizeI = TimeUtil.hoursBetween(preJunkNotifyTime, now);
			// Returns when fewer than 48 hours have passed since the last junk alarm. Otherwise
			// the stamp is written before scheduling, so a failure after this point still starts a
			// new 48-hour wait.
			if (sizeI < 48) {
				return;
			} else {
				PrefsManager.put(
						"last_pre_scan_junk_notify_time",
						System.currentTimeMillis());
			}

			Context context = ApplicationEx.getInstance();
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(
					"com.security.antivirus.scan.action.alarm");
			intent.setClass(ApplicationEx.getInstance(), ar.class);
			intent.putExtra("alarm_type",
					32);
			intent.putExtra("junk_size",
					milestone.timestamp);
			PendingIntent pi = PendingIntent.getBroadcast(context,
					32, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
							| PendingIntent.FLAG_UPDATE_CURRENT);
			// Fires at a random moment between 19:00 and 22:00 today; if that time has already
			// passed, AlarmManager delivers it at once.
			am.set(AlarmManager.RTC_WAKEUP, TimeUtil.getTodayStart()
					+ (long) ((19 + Math.random() * 3) * 60 * 60 * 1000), pi);
		}
	}

}
