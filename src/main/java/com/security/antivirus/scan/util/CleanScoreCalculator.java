package com.security.antivirus.scan.util;

import com.security.antivirus.scan.manager.JunkCleanStatus;

/**
 * The junk-clean score: how full the junk gauge is since the last clean, in percent (0 right after
 * a clean).
 */
public class CleanScoreCalculator {

    public static int getCleanScore() {
        return JunkCleanStatus.getInstance().getJunkLevel().getPercent();
    }
}
