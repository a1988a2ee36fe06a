/*
 * Keeps two in-memory maps of notification records, BLOCK and RECUR, each grouping lists under a
 * record's key with the newest entries first. Only BLOCK entries are also written to and deleted
 * from the NotificationManager2 database, and only BLOCK additions raise the block counter. The
 * constructor loads stored BLOCK records on a background thread and then applies the persist
 * setting through NotificationController; getRecords repeats the load if the flag is not yet set.
 * addNotification converts a StatusBarNotification with toRecord, merges it by notification id,
 * saves it, increments a counter in preferences and may record a recent key. Methods that touch a
 * map lock on that map.
 */
package com.security.antivirus.scan.manager.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.security.antivirus.scan.activity.NotificationCleanActivity;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.data.dao.NotificationManager2;
import com.security.antivirus.scan.model.entity.NotificationInfo2;
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.NotificationTextExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationHistoryStore {
    private static NotificationHistoryStore instance;
    private HashMap<String, List<NotificationInfo>> blockRecords = new HashMap();
    private HashMap<String, List<NotificationInfo>> recurRecords = new HashMap();
    /**
     * Holds "key#id" strings, added only while NotificationCleanActivity reports itself resumed;
     * callers read the count and clear it.
     */
    private List<String> recentKeys = new ArrayList();
    /**
     * The flag is read and set in separate steps, so the background load and getRecords can both
     * reload; putRecord's merge by id keeps a second load from duplicating entries.
     */
    AtomicBoolean loaded = new AtomicBoolean(false);

    class TimeComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            return compareTime((NotificationInfo) lhs, (NotificationInfo) rhs);
        }

        /**
         * Orders newest first: lhs at 200 and rhs at 100 returns -1, so lhs sorts ahead.
         */
        public int compareTime(NotificationInfo lhs, NotificationInfo rhs) {
            if (lhs.postTime < rhs.postTime) {
                return 1;
            } else {
                if (lhs.postTime == rhs.postTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
    }

    public enum StoreType {
        BLOCK,
        RECUR
    }

    private NotificationHistoryStore() {
        // Loading runs off the calling thread, and setPersistent runs after it so that
        // hasContentRecords sees the loaded map.
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!loaded.get()) {
                    reloadRecords();
                    loaded.set(true);
                    NotificationController.getInstance().setPersistent(PrefsManager.getBoolean("notify_persist_notification", true));
                }
            }
        });
    }

    public static NotificationHistoryStore getInstance() {
        NotificationHistoryStore notificationHistoryStore;
        synchronized (NotificationHistoryStore.class) {
            if (instance == null) {
                instance = new NotificationHistoryStore();
            }
            notificationHistoryStore = instance;
        }
        return notificationHistoryStore;
    }

    private void reloadRecords() {
        synchronized (this.blockRecords) {
            NotificationManager2.getInstance().getAllNotifications();
            List blockedPackages = NotificationManager2.getInstance().getNotificationPackages();
            Iterator it1 = blockedPackages.iterator();
            while (it1.hasNext()) {
                String key = (String) it1.next();
                List storedRecords = NotificationManager2.getInstance().getNotifications(key);
                Iterator it2 = storedRecords.iterator();
                while (it2.hasNext()) {
                    NotificationInfo2 storedInfo = (NotificationInfo2) it2.next();
                    NotificationInfo info = new NotificationInfo(
                            key,
                            storedInfo.notificationId,
                            storedInfo.tag,
                            storedInfo.key,
                            storedInfo.text,
                            storedInfo.subText,
                            storedInfo.postTime,
                            null);
                    // Each insert skips sorting; one sortAll at the end orders every group.
                    putRecord(info, false, StoreType.BLOCK);
                }
            }
            sortAll(StoreType.BLOCK);
        }
    }

    /**
     * Looks up an entry with the same notificationId inside the record's key group. A new id is
     * appended. A matching id has its key, id, title, text and notification overwritten, while its
     * postTime and tag stay the same.
     */
    private void putRecord(NotificationInfo record, boolean needSort, StoreType storeType) {
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            List<NotificationInfo> list = (List<NotificationInfo>) records.get(record.key);
            if (list == null) {
                list = new ArrayList();
                records.put(record.key, list);
            }
            int index = -1;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                NotificationInfo existing = (NotificationInfo) it.next();
                if (existing.notificationId == record.notificationId) {
                    index = list.indexOf(existing);
                    break;
                }
            }
            if (index == -1) {
                list.add(record);
            } else {
                NotificationInfo existing = (NotificationInfo) list.get(index);
                existing.key = record.key;
                existing.notificationId = record.notificationId;
                existing.title = record.title;
                existing.text = record.text;
                existing.notification = record.notification;
            }
            if (needSort) {
                // Only the group just changed is re-sorted.
                sortRecords(record.key, storeType);
            }
        }
    }

    private void deleteFromStore(String key, int notificationId) {
        NotificationManager2.getInstance().deleteNotification(key, notificationId);
    }

    private void removeRecordEntry(String packageName, int notificationId, StoreType storeType) {
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            List<NotificationInfo> list = (List) records.get(packageName);
            if (list != null) {
                int index = -1;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    NotificationInfo existing = (NotificationInfo) it.next();
                    if (existing.notificationId == notificationId) {
                        index = list.indexOf(existing);
                        break;
                    }
                }
                if (index != -1) {
                    list.remove(index);
                    if (list.size() == 0) {
                        // An emptied group is removed, so getBlockedPackages and getRecords never
                        // return an empty list.
                        records.remove(packageName);
                    }
                }
            }
        }
    }

    private void clearPackageRecords(String packageName, StoreType storeType) {
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            records.remove(packageName);
        }
    }

    private void sortAll(StoreType storeType) {
        HashMap<String, List<NotificationInfo>> records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            for (String packageName : records.keySet()) {
                sortRecords(packageName, storeType);
            }
        }
    }

    private void saveRecord(NotificationInfo record) {
        NotificationManager2.getInstance().addNotification(record.key, record.notificationId, record.title, record.text, record.postTime);
    }

    private void deletePackageFromStore(String packageName) {
        NotificationManager2.getInstance().deleteNotifications(packageName);
    }

    /**
     * Turns a live notification into a record, taking the first extracted text line as title and
     * the second as text. For lines ["A","B","C"] this gives title A and text B; one line leaves
     * text "", and no lines leaves both "". The system key exists only from API 20, so older
     * devices get "".
     */
    public static NotificationInfo toRecord(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        List<String> lines = NotificationTextExtractor.getNotificationLines(notification);
        // The first two text lines become title and text
        String title = "";
        String text = "";
        if (lines.size() > 0) {
            title = lines.get(0);
            if (lines.size() > 1) {
                text = lines.get(1);
            }
        }
        String key = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? sbn.getKey() : "";
        return new NotificationInfo(sbn.getPackageName(), sbn.getId(), sbn.getTag(), key, title, text, sbn.getPostTime(), notification);
    }

    private void clearRecords(StoreType storeType) {
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            records.clear();
        }
    }

    private void sortRecords(String key, StoreType storeType) {
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            List<NotificationInfo> list = (List) records.get(key);
            if (list != null) {
                Collections.sort(list, new TimeComparator());
            }
        }
    }

    /**
     * A null argument is ignored; otherwise the record goes to memory first, then the database,
     * then the counter and the recent keys.
     */
    public void addNotification(StatusBarNotification sbn, boolean needSort) {
        if (sbn != null) {
            NotificationInfo info = toRecord(sbn);
            putRecord(info, needSort, StoreType.BLOCK);
            saveRecord(info);
            incrementBlockCount();
            addRecentKey(info);
        }
    }

    private void incrementBlockCount() {
        // Read and write are separate calls, so concurrent additions can count once.
        PrefsManager.putInt("notify_history_block_count", PrefsManager.getInt("notify_history_block_count", 0) + 1);
    }

    public int getBlockCount() {
        return PrefsManager.getInt("notify_history_block_count", 0);
    }

    private void addRecentKey(NotificationInfo record) {
        if (NotificationCleanActivity.isResumed) {
            String key = buildKey(record);
            if (!TextUtils.isEmpty(key)) {
                this.recentKeys.add(key);
            }
        }
    }

    public int getRecentKeyCount() {
        return this.recentKeys.size();
    }

    public void clearRecentKeys() {
        this.recentKeys.clear();
    }

    private String buildKey(NotificationInfo record) {
        if (record == null) {
            return "";
        }
        // Example: key "pkg" and id 5 give "pkg#5"; a null record gives "", which addRecentKey
        // skips.
        return record.key + "#" + record.notificationId;
    }

    /**
     * An empty list does nothing; otherwise all groups are sorted once after every item is added.
     */
    public void addNotifications(List<StatusBarNotification> sbns) {
        if (sbns.size() != 0) {
            for (StatusBarNotification sbn : sbns) {
                addNotification(sbn, false);
            }
            sortAll(StoreType.BLOCK);
        }
    }

    public void removeRecord(NotificationInfo record) {
        // Removed from memory and from the database, so it does not come back on the next reload.
        removeRecordEntry(record.key, record.notificationId, StoreType.BLOCK);
        deleteFromStore(record.key, record.notificationId);
    }

    public void removePackageRecords(NotificationInfo record) {
        clearPackageRecords(record.key, StoreType.BLOCK);
        deletePackageFromStore(record.key);
    }

    private void clearStore() {
        NotificationManager2.getInstance().deleteAllNotifications();
    }

    public void clearAll() {
        clearRecords(StoreType.BLOCK);
        clearStore();
    }

    /**
     * RECUR records stay in memory only: no database write, counter or recent key.
     */
    private void addRecurNotification(StatusBarNotification sbn, boolean needSort) {
        if (sbn != null) {
            NotificationInfo info = toRecord(sbn);
            putRecord(info, needSort, StoreType.RECUR);
        }
    }

    public void addRecur(StatusBarNotification sbn) {
        addRecurNotification(sbn, true);
    }

    public void addRecurNotifications(List<StatusBarNotification> sbns) {
        if (sbns.size() != 0) {
            for (StatusBarNotification sbn : sbns) {
                addRecurNotification(sbn, false);
            }
            sortAll(StoreType.RECUR);
        }
    }

    /**
     * Loads BLOCK records on the calling thread if the background load has not yet set the flag.
     * Returns the map's own lists, which putRecord creates as ArrayList, so the caller shares them
     * with the store.
     */
    public ArrayList<ArrayList<NotificationInfo>> getRecords(StoreType storeType) {
        if (!loaded.get()) {
            reloadRecords();
            loaded.set(true);
        }
        HashMap records;
        if (storeType == StoreType.BLOCK) {
            records = this.blockRecords;
        } else {
            records = this.recurRecords;
        }
        synchronized (records) {
            ArrayList<ArrayList<NotificationInfo>> result = new ArrayList<>();
            Iterator it = records.entrySet().iterator();
            while (it.hasNext()) {
                result.add((ArrayList) ((Map.Entry) it.next()).getValue());
            }
            return result;
        }
    }

    /**
     * Unlike getRecords, returns a copy, so the caller may change it freely.
     */
    public ArrayList<NotificationInfo> getRecordsByPackage(String packageName, StoreType storeType) {
        ArrayList<NotificationInfo> recordsArray;
        HashMap<String, List<NotificationInfo>> records;
        if (storeType == StoreType.BLOCK) {
            records = blockRecords;
        } else {
            records = recurRecords;
        }
        synchronized (records) {
            recordsArray = new ArrayList<>();
            List<NotificationInfo> objList = records.get(packageName);
            if (objList != null) {
                recordsArray.addAll(objList);
            }
        }
        return recordsArray;
    }

    public List<String> getBlockedPackages() {
        synchronized (this.blockRecords) {
            List<String> list = new ArrayList();
            list.addAll(this.blockRecords.keySet());
            return list;
        }
    }

    public int getBlockedCount() {
        synchronized (this.blockRecords) {
            int total = 0;
            for (String p : this.blockRecords.keySet()) {
                total = this.blockRecords.get(p).size() + total;
            }
            return total;
        }
    }

    /**
     * True only when some record holds a live Notification, which only records built by toRecord
     * since startup have.
     */
    public boolean hasContentRecords() {
        synchronized (this.blockRecords) {
            Iterator it = this.blockRecords.values().iterator();
            while (it.hasNext()) {
                List<NotificationInfo> list = (List) it.next();
                if (list != null) {
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        NotificationInfo record = (NotificationInfo) it2.next();
                        if (record != null && record.notification != null) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}
