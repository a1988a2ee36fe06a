/*
 * Clears the system clipboard by writing placeholder clips over whatever is copied. A started
 * monitor answers clipboard changes with up to nineteen "Empty_" clips, then one single-space
 * clip. hasClipText ignores both kinds of placeholder, so only real content counts.
 */
package com.security.antivirus.scan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.PrefsManager;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ClipboardUtils {
	private static int maxClipCount = 20;
	/**
	 * Static, so it is shared by every listener that startClipboardMonitor registers; each call
	 * sets it to true again.
	 */
	private static boolean pendingClean = false;
	private static long lastCleanTime = 0;

	public static void startClipboardMonitor(Context context) {
		// The counter starts at 1, so changes 1 to 19 each get an empty clip and the 20th change
		// gets the final space clip; later changes are left alone.
		final AtomicInteger changeCount = new AtomicInteger(1);
		final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (manager != null) {
			pendingClean = true;
			manager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					if (changeCount.get() < maxClipCount) {
						changeCount.getAndIncrement();
						setClip(manager, newEmptyClip());
					} else if (pendingClean) {
						ClipData clip = ClipData.newPlainText("_clean_clip_board_" + randomLabel(), " ");
						setClip(manager, clip);

						pendingClean = false;
						lastCleanTime = System.currentTimeMillis();
					}
				}
			});

			setClip(manager, newEmptyClip());
		}
	}

	private static ClipData newEmptyClip() {
		// A clipboard_clean_count of 45 gives the text Empty_5.
		ClipData result = ClipData.newPlainText("_clean_clip_board_" + randomLabel(), "Empty_" + (PrefsManager.getInt("clipboard_clean_count") % maxClipCount));
		return result;
	}
	
	public static boolean hasClipText() {
		String text = getClipText();
		return !StringUtils.isNullOrEmpty(text) && !text.startsWith("Empty_") && !text.equals(" ");
	}

	public static String getClipText() {
		// Off the main thread it returns an empty string without reading the clipboard.
		if (!AsyncExecutor.isMainThread()) {
			return "";
		}

		ClipboardManager clipboard = (ClipboardManager) ApplicationEx.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			return "";
		}
		if (clipboard.getPrimaryClip() != null) {
			CharSequence text = null;
			try {
				// Only the first item is read; coercion errors give an empty string.
				text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(ApplicationEx.getInstance());
			} catch (Exception e) {
			}
			if (text != null) {
				return text.toString();
			}
		}

		return "";
	}

	private static int randomLabel() {
		Random r = new Random();
		// Gives 0 to 0xfffffe, since nextInt excludes its bound.
		int randomIndex = r.nextInt(0xffffff);
		return randomIndex;
	}

	private static void setClip(ClipboardManager manager, ClipData clip) {
		try {
			manager.setPrimaryClip(clip);
		} catch (Exception e) {
		}
	}
}
