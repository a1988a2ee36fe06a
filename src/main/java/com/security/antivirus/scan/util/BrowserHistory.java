/*
 * Reads browsing history from either Chrome's or the stock browser's content provider, and deletes
 * chosen entries through the hidden Browser.deleteFromHistory method, reached by reflection.
 * removeFromHistory deletes one entry synchronously, re-queries the history to confirm it is gone,
 * and only then deletes the rest on a background thread. The outcome is stored in the
 * browser_history_clean_valid preference. Further helpers keep items older than seven days, both
 * for history entries and for Wi-Fi entries whose last detection time comes from the scan log.
 */
package com.security.antivirus.scan.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.SecurityLogManager;
import com.security.antivirus.scan.model.entity.ScanLog;
import com.security.antivirus.scan.manager.PrefsManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BrowserHistory {
	/**
	 * Taken from the application singleton when the class loads, so ApplicationEx must be set up
	 * before any method here runs.
	 */
	private final static ContentResolver resolver = ApplicationEx.getInstance().getContentResolver();

	/**
	 * 删除浏览器历史记录
	 * @return 返回是否删除成功
	 */
	public static boolean removeFromHistory(final List<HistoryItem> selectedItems) {
		if (selectedItems == null || selectedItems.size() == 0) {
			return false;
		}
		
		// first remove the first item to verify
		ArrayList<HistoryItem> cur = new ArrayList<>();
		cur.add(selectedItems.get(0));

		try {
			// Reflection failures and provider errors are swallowed; success is judged only by the
			// re-query that follows.
			Browser.class.getMethod("deleteFromHistory", ContentResolver.class, String.class).invoke(null, resolver, cur.get(0).url);
		} catch (Exception e) {
		}

		boolean isRemoved = isNotInHistory(cur);

		// other items are removed async
		if (isRemoved && selectedItems.size() > 1) {
			// The remaining items are copied into a new list for the background task; their
			// deletion is not checked, and the method returns before it finishes.
			final List<HistoryItem> rest = new ArrayList<>();
			rest.addAll(selectedItems.subList(1, selectedItems.size()));

			AsyncExecutor.execute(new Runnable() {
				@Override
				public void run() {
					for (HistoryItem item : rest) {
						try {
							Browser.class.getMethod("deleteFromHistory", ContentResolver.class, String.class).invoke(null, resolver, item.url);
						} catch (Exception e) {
						}
					}
				}
			});
		}
		
		if (PrefsManager.getBoolean("browser_history_clean_valid", true) && !isRemoved) {
			String deviceInfo = Build.VERSION.SDK_INT + "##" + Build.MANUFACTURER + "##" + Build.MODEL;
			deviceInfo += AppUtils2.getConfiguredAppList().toString();
		}
		
		// Written on every call, so the preference reflects only the latest attempt.
		PrefsManager.putBoolean("browser_history_clean_valid", isRemoved);
		return isRemoved;
	}

	/**
	 * Re-reads the full unfiltered history and returns false as soon as any selected URL is still
	 * present; an empty selection gives true.
	 */
	public static boolean isNotInHistory(List<HistoryItem> selectedItems) {
		final List<HistoryItem> all = getBrowserHistory(false);
		final HashSet<String> cur = new HashSet<>();
		for (HistoryItem item : all) {
			cur.add(item.url);
		}

		for (HistoryItem item : selectedItems) {
			if (cur.contains(item.url)) {
				return false;
			}
		}
		return true;
	}

	public static List<HistoryItem> getBrowserHistory() {
		return queryBrowserHistory();
	}

	/**
	 * 查询浏览器历史记录
	 * @return 返回列表，无数据会返回一个空的列表
	 */
	@SuppressWarnings("deprecation")
	private static List<HistoryItem> queryBrowserHistory() {
		Cursor mCur = null;
		// When Chrome is installed as a system package, Chrome's provider is queried; otherwise
		// the stock browser provider is queried, never both.
		boolean isChromeSystem = PackageUtils.isSystemPackage("com.android.chrome");
		List<HistoryItem> result = new ArrayList<>();
		if (!isChromeSystem) {
			//非Chrome系统默认浏览器
			try {
				Field field = Browser.class.getDeclaredField("HISTORY_PROJECTION");
				field.setAccessible(true);
				// The projection comes from the hidden Browser.HISTORY_PROJECTION field; the
				// selection skips bookmarks and undated rows and sorts newest first. An exception
				// stops the loop and returns the rows read so far.
				mCur = resolver.query(Uri.parse("content://browser/bookmarks"), (String[]) field.get(Browser.class), "bookmark = 0  and date != 0", null, "date DESC");
				if (mCur != null) {
					while (mCur.moveToNext()) {
						HistoryItem item = new HistoryItem();
						item.url = mCur.getString(mCur.getColumnIndex("url"));
						item.title = mCur.getString(mCur.getColumnIndex("title"));
						item.timestamp = mCur.getLong(mCur.getColumnIndex("date"));
						// Only stock browser rows go through trimEntry; Chrome rows keep their
						// full title.
						result.add(trimEntry(item));
					}
				}
			} catch (Exception e) {
			} finally {
				closeCursor(mCur);
			}
		} else if(result.size() == 0) {
			Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
			try {
				Field field = Browser.class.getDeclaredField("HISTORY_PROJECTION");
				field.setAccessible(true);
				mCur = resolver.query(uri, (String[]) field.get(Browser.class), "bookmark = 0  and date != 0", null, "date DESC");
				if (mCur != null) {
					while (mCur.moveToNext()) {
						HistoryItem item = new HistoryItem();
						String url = mCur.getString(mCur.getColumnIndex("url"));
						String title = mCur.getString(mCur.getColumnIndex("title"));
						long date = mCur.getLong(mCur.getColumnIndex("date"));

						item.url = url;
						item.title = title;
						item.timestamp = date;
						result.add(item);
					}
				}
			} catch (Exception e) {
			} finally {
				closeCursor(mCur);
			}
		}

		return result;
	}
	
	public static ArrayList<WifiUtils.WifiItem> filterOldItems(List<WifiUtils.WifiItem> historyList) {
		ArrayList<WifiUtils.WifiItem> result = new ArrayList<>();
		long now = System.currentTimeMillis();
		for(WifiUtils.WifiItem item : historyList) {
			// Only items whose scan log has non-empty extra and idsText are considered; items
			// without such a log are left out, not treated as old.
			ScanLog log = SecurityLogManager.getInstance().getLogByKey(item.ssid);
			if(log != null && !StringUtils.isNullOrEmpty(log.extra) && !StringUtils.isNullOrEmpty(log.idsText)) {
				// The last element of the restored ids list is parsed as the epoch milliseconds of
				// the latest detection.
				long lastDetectTime = Long.valueOf(log.restore().ids.get(log.ids.size() - 1));
				// Seven days is 604,800,000 ms, which still fits in an int.
				if(now - lastDetectTime >= 7 * 24 * 3600 * 1000) {
					result.add(item);
				}
			}
		}
		
		return result;
	}
	
	public static ArrayList<HistoryItem> getBrowserHistory(boolean isFileFilter){
		List<HistoryItem> historyList = getBrowserHistory();
		if(isFileFilter) {
			return filterOlderThanWeek(historyList);
		} else {
			// The cast holds because queryBrowserHistory builds an ArrayList.
			return (ArrayList<HistoryItem>) historyList;
		}
	}
	
	public static ArrayList<HistoryItem> filterOlderThanWeek(List<HistoryItem> historyList) {
		long now = System.currentTimeMillis();
		ArrayList<HistoryItem> filteredList = new ArrayList<>();
		for(HistoryItem item : historyList) {
			if(now - item.timestamp >= 7 * 24 * 3600 * 1000) {
				// Inserting at the front reverses the newest-first query order, so entries that
				// are 8, 9 and 10 days old come back as 10, 9, 8.
				filteredList.add(0, item);
			}
		}

		return filteredList;
	}

	/**
	 * 缩短生成的历史条目
	 *
	 * @param history 待缩短条目
	 */
	private static HistoryItem trimEntry(HistoryItem history) {
		// The title is cut to at most 30 chars. The URL stays whole, because removeFromHistory
		// deletes by it.
		int length = 30;
		if (history.title != null) {
			// A 45-character title keeps its first 30 characters; shorter titles are unchanged.
			history.title = history.title.substring(0, Math.min(length, history.title.length()));
		}
		return history;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Selection state for list items; toggle flips checked.
	 */
	public abstract static class CheckableItem {
		public boolean checked;

		public void toggle() {
			checked = !checked;
		}
	}

	public static class HistoryItem extends CheckableItem implements Serializable, Comparable{
		public String title;
		public String url;
		public long timestamp;

		@Override
		public String toString() {
			String result = "isChecked " + checked + " timestamp: " + TimeUtil.formatTime(timestamp) + " title: " + title + " url: " + url + "\n";
			return result;
		}

		@Override
		public int compareTo(Object another) {
			long anotherTimestamp = ((HistoryItem) another).timestamp;

            if(this == another){
                return 0;
            } else {
            	// Orders by timestamp ascending; because of the cast, comparing with anything but
            	// a HistoryItem throws ClassCastException.
            	return (timestamp < anotherTimestamp ? -1 : (timestamp == anotherTimestamp ? 0 : 1));
            }
		}
	}
}
