package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.event.AutoBoostChangedEvent;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.util.ToastUtils;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 定时加速
 * 
 */
public class AutoBoostManager {

	private static volatile AutoBoostManager instance;

	public static AutoBoostManager getInstance() {
		if (instance == null) {
			synchronized (AutoBoostManager.class) {
				if (instance == null) {
					instance = new AutoBoostManager();
				}
			}
		}

		return instance;
	}

	public void runAutoBoost() {

		AsyncExecutor.post(new Runnable() {

			@Override
			public void run() {
				if (shouldBoost()) {
					long lastTime = PrefsManager.getLong(
							"AUTO_BOOST_LAST_TIME", 0L);
					if (lastTime == 0L) {
						lastTime = PrefsManager.getLong(
								"AUTO_BOOST_START_TIME", 0L);
					}
					int interval = PrefsManager.getInt(
							"AUTO_BOOST_INTERVAL", 4);
					long currentTime = System.currentTimeMillis();
					long startTime = currentTime
							- (currentTime - lastTime)
							% (interval * 3600000L);
					long nextBoostTime = startTime + interval
							* 3600000L;
					int result = randomScore();
					ToastUtils.showToast(String.format(
							ResourceHelper.getStringById(
									R.string.toast_auto_boost_result),
							result + "%", TimeUtil.formatTime(nextBoostTime)), 1);
					saveBoostResult(result, startTime, nextBoostTime);
					EventBus.getDefault().post(new AutoBoostChangedEvent());
				}
			}
		});

	}

	private void saveBoostResult(int result, long startTime, long nextBoostTime) {
		// 日志
		String resultCatch = PrefsManager.getString(
				"AUTO_BOOST_RESULT", "");
		resultCatch = resultCatch + "/" + result;
		PrefsManager.putString("AUTO_BOOST_RESULT",
				resultCatch);
		PrefsManager.putInt("AUTO_BOOST_LAST_RESULT",
				result);
		PrefsManager.increment("AUTO_BOOST_COUNT");

		PrefsManager.putLong("AUTO_BOOST_LAST_TIME",
				startTime);
		PrefsManager.putLong("AUTO_BOOST_NEXT_TIME",
				nextBoostTime);

		PrefsManager.putLong("last_boost_time", startTime);

		checkExpireNotify();
	}

	public void checkExpireNotify() {
		int remainingDays = getRemainingDays();
		if (System.currentTimeMillis() - InstallTimeTracker.getInstance().getFirstInstallTime() > 86400000L &&
				remainingDays == 0
				&& System.currentTimeMillis()
						- PrefsManager.getLong(
								"AUTO_BOOST_EXPIRE_NOTIFY_TIME", 0L) > 259200000L) {
			NotificationHelper.getInstance().sendAutoBoostExpireNotification();
			PrefsManager.putLong("AUTO_BOOST_EXPIRE_NOTIFY_TIME",
					System.currentTimeMillis());
		}
	}

	private boolean shouldBoost() {
		boolean started = PrefsManager.getBoolean("AUTO_BOOST_ENABLE",
				false);
		int remainingDays = getRemainingDays();
		long lastTime = PrefsManager.getLong("AUTO_BOOST_LAST_TIME",
				0L);
		if (lastTime == 0L) {
			lastTime = PrefsManager.getLong("AUTO_BOOST_START_TIME",
					0L);
		}

		return started
				&& remainingDays != 0
				&& System.currentTimeMillis() - lastTime > 14400000L;
	}

	private int randomScore() {
		Random random = new Random();
		int seed1 = random.nextInt(2);
		int result = seed1 * 10 + random.nextInt(10);
		if (result < 10) {
			result = result + 10;
		}
		return result;

	}

	public int getRemainingDays() {
		long expireTime = PrefsManager.getLong(
				"AUTO_BOOST_IN_DATE_TIME", 0L);
		long reaminging = expireTime - System.currentTimeMillis();
		if (reaminging <= 0) {
			return 0;
		} else {
			return (int) Math.ceil(reaminging * 1.0 / 86400000L);
		}

	}

	public void extendExpireDate() {
		long expireTime = PrefsManager.getLong(
				"AUTO_BOOST_IN_DATE_TIME", 0L);
		if(expireTime - System.currentTimeMillis() < 0) {
			PrefsManager.putLong(
					"AUTO_BOOST_IN_DATE_TIME", System.currentTimeMillis()
							+ 259200000L);
		}else {
			PrefsManager.putLong(
					"AUTO_BOOST_IN_DATE_TIME", expireTime
							+ 259200000L);
		}
	}
}
