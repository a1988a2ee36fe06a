package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.activity.bscaa;

public class BoostScoreManager {

	private static volatile BoostScoreManager instance;

	public static BoostScoreManager getInstance() {
		if (instance == null) {
			synchronized (BoostScoreManager.class) {
				if (instance == null) {
					instance = new BoostScoreManager();
				}
			}
		}
		return instance;
	}
	public int getScore() {
		synchronized (BoostScoreManager.class) {
			int localScore = PrefsManager.getInt(
					"CAL_BOOST_DATA_SIZE", 0);
			if (localScore == 0) {
				int last = PrefsManager.getInt(
						"last_boost_scan_promotion", 0);
				long timeMs = System.currentTimeMillis()
						- PrefsManager.getLong("last_boost_time", 0L);
				long timeSeconds = timeMs / 1000;
				if (timeSeconds < 30) {
					localScore = (int) (30 + Math.random() * 10);
				} else if (timeSeconds < 60) {
					localScore = (int) (45 + Math.random() * 10);
				} else if (timeSeconds < 120) {
					localScore = (int) (55 + Math.random() * 10);
				} else if (timeSeconds < 240) {
					localScore = (int) (65 + Math.random() * 10);
				} else {
					localScore = (int) (75 + Math.random() * 10);
				}
				if(!bscaa.applySystemLanguage()) {
					localScore = PrefsManager.getInt(
							"last_boost_scan_promotion_base",
							localScore) - last;
				}
				PrefsManager.putInt(
						"last_boost_scan_promotion_base", localScore);
				PrefsManager.putInt(
						"CAL_BOOST_DATA_SIZE", localScore);
			}
			return localScore;
		}
	}
}
