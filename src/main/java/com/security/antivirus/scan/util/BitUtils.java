/*
 * Static helpers for testing, setting and clearing bits in int flag words.
 */
package com.security.antivirus.scan.util;

public class BitUtils {

	/**
	 * A shared sign bit makes the AND negative, so hasFlag(0x80000000, 0x80000000) is false.
	 */
	public static boolean hasFlag(int flag, int target) {
		return (flag & target) > 0;
	}

	public static void debugCrash() {
		if (DebugConfig.enabled) {
			// deliberate crash when debugging is enabled
			int crash = 1 / 0;
		}
	}

	public static int addFlag(int flag, int target) {
		flag = flag | target;
		return flag;
	}

	public static int removeFlag(int flag, int target) {
		flag = flag & (~(target));
		return flag;
	}
}
