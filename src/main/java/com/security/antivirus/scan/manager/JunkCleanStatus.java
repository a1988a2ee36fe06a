/*
 * Turns the time since the last junk clean into a fill level. Each two hours after the more recent
 * of the full and half clean timestamps raises the level by a fifth, and any clean on an earlier
 * day counts as full.
 */
package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.util.TimeUtil;

public class JunkCleanStatus {
    private static volatile JunkCleanStatus instance;

    private JunkCleanStatus() {
    }

    public static JunkCleanStatus getInstance() {
        if (instance == null) {
            synchronized (JunkCleanStatus.class) {
                if (instance == null) {
                    instance = new JunkCleanStatus();
                }
            }
        }
        return instance;
    }

    public JunkLevel getJunkLevel() {
        long lastScanTime = Math.max(PrefsManager.getLong("last_junk_clean", 0L),
                PrefsManager.getLong("last_half_junk_clean", 0L));
        // Whole two-hour blocks since the last clean; for example, a clean at 09:00 read at 14:30
        // the same day gives 5.5 h, index 2, and JUNK_TWO_FIFTH (40).
        int index = (int) ((System.currentTimeMillis() - lastScanTime) / (3600 * 1000 * 2));
        boolean isSameDay = TimeUtil.isToday(lastScanTime);
        if (index < 1) {
            return JunkLevel.JUNK_EMPTY;
        } else if (!isSameDay) {
            return JunkLevel.JUNK_FULL;
        } else if (index < 2) {
            return JunkLevel.JUNK_ONE_FIFTH;
        } else if (index < 3) {
            return JunkLevel.JUNK_TWO_FIFTH;
        } else if (index < 4) {
            return JunkLevel.JUNK_THREE_FIFTH;
        } else {
            return JunkLevel.JUNK_FOUR_FIFTH;
        }
    }

    public enum JunkLevel {
        // 垃圾等级
        JUNK_FULL(100),
        JUNK_EMPTY(0),
        JUNK_ONE_FIFTH(20),
        JUNK_TWO_FIFTH(40),
        JUNK_THREE_FIFTH(60),
        JUNK_FOUR_FIFTH(80);

        private int percent;

        JunkLevel(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return this.percent;
        }

        /**
         * Compares levels by percent only.
         */
        public boolean isSamePercent(JunkLevel other) {
            return other.getPercent() == this.getPercent();
        }

    }
}
