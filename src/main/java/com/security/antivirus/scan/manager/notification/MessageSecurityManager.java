package com.security.antivirus.scan.manager.notification;

import android.service.notification.StatusBarNotification;

import com.security.antivirus.scan.common.apps.HiddenAppsList;
import com.security.antivirus.scan.data.dao.MessageSecurityDao;
import com.security.antivirus.scan.data.dao.NotificationManager2;
import com.security.antivirus.scan.data.event.notifyfilter.MessageSecurityStateEvent;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.model.entity.NotificationInfo2;
import com.security.antivirus.scan.model.entity.WhitelistRecord;
import com.security.antivirus.scan.manager.PrefsManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageSecurityManager {

    private static MessageSecurityManager instance = null;
    private HashMap<String, List<NotificationInfo>> notificationsByPackage = new HashMap();
    private List<String> packageWhitelist;

    private MessageSecurityManager() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable localThrowable) {
        }
    }

    public static MessageSecurityManager getInstance() {
        synchronized (MessageSecurityManager.class) {
            if (instance == null) {
                instance = new MessageSecurityManager();
                instance.initialize();
            }
            return instance;
        }
    }

    public void initialize() {
        packageWhitelist = new ArrayList<String>();
        List<WhitelistRecord> records = MessageSecurityDao.getInstance().getAllConfigs();
        for (WhitelistRecord record : records) {
            packageWhitelist.add(record.packageName);
        }
        boolean isInitialized = PrefsManager.getBoolean("message_security_initialized", false);
        if (!isInitialized) {
            // On first run the hidden apps are added to the whitelist
            for (String hiddenApp : HiddenAppsList.getHiddenPackages()) {
                packageWhitelist.add(hiddenApp);
                addWhitelistPackage(hiddenApp);
            }
            PrefsManager.putBoolean("message_security_initialized", true);
        }

        loadRecords();
    }

    private void loadRecords() {
        synchronized (this.notificationsByPackage) {
            for (String sender : MessageSecurityDao.getInstance().getSenders()) {
                List<NotificationInfo2> mostNotifications = NotificationManager2.getInstance().getNotifications(sender);
                for (NotificationInfo2 blocked : mostNotifications) {
                    NotificationInfo convert = new NotificationInfo(
                            sender,
                            blocked.notificationId,
                            blocked.tag,
                            blocked.key,
                            blocked.title,
                            blocked.text,
                            blocked.postTime,
                            null
                    );
                    List<NotificationInfo> objRecords = this.notificationsByPackage.get(sender);
                    if (objRecords == null) {
                        objRecords = new ArrayList();
                        this.notificationsByPackage.put(sender, objRecords);
                    }
                    objRecords.add(convert);
                }
            }
        }
    }

    public boolean isWhitelisted(StatusBarNotification sbn) {
        if (NotificationFilter.getInstance().isDefaultPackage(sbn.getPackageName())) {
            return false;
        }
        String packageName = sbn.getPackageName();
        for (String whitelist : packageWhitelist) {
            if (whitelist.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public void recordNotifications(List<StatusBarNotification> sbns) {
        synchronized (this.notificationsByPackage) {
            for (StatusBarNotification sbn : sbns) {
                NotificationInfo convert = NotificationHistoryStore.toRecord(sbn);
                List<NotificationInfo> objRecords = this.notificationsByPackage.get(convert.key);
                if (objRecords == null) {
                    objRecords = new ArrayList();
                    this.notificationsByPackage.put(convert.key, objRecords);
                }
                synchronized (objRecords) {
                    if (objRecords.contains(convert)) {
                        objRecords.remove(convert);
                    }
                    objRecords.add(convert);
                }
                //Increment protected messages counter
                PrefsManager.increment("message_security_protect_count");
            }
        }
    }

    /**
     * Returns a list of lists of notifications, each sublist belongs to a single package
     */
    public List<List<NotificationInfo>> getNotificationGroups() {
        List<List<NotificationInfo>> list = new ArrayList<>();
        for (String notification : notificationsByPackage.keySet()) {
            list.add(notificationsByPackage.get(notification));
        }
        return list;
    }

    public int getTotalCount() {
        int nSum = 0;
        for (String packageName : notificationsByPackage.keySet()) {
            nSum = nSum + (notificationsByPackage.get(packageName).size());
        }
        return nSum;
    }

    public List<String> getPackageNames() {
        return new ArrayList<String>(notificationsByPackage.keySet());
    }

    public void updateProtectionState() {
        boolean messageSecurityEnable = PrefsManager.getBoolean("message_security_enable", false);
        if (messageSecurityEnable) {
            NotificationHelper.getInstance().sendMessageSecurityNotification();
        } else {
            NotificationHelper.getInstance().logMessageSecurity();
        }
        EventBus.getDefault().post(new MessageSecurityStateEvent());
    }

    public void removePackage(String packageName) {
        synchronized (this.notificationsByPackage) {
            if (this.notificationsByPackage.containsKey(packageName)) {
                this.notificationsByPackage.remove(packageName);
            }
        }
        updateProtectionState();
    }

    public void clearAll() {
        synchronized (this.notificationsByPackage) {
            this.notificationsByPackage.clear();
        }
        updateProtectionState();
    }

    public void addWhitelistPackage(String packageName) {
        MessageSecurityDao.getInstance().saveConfig(packageName);
        synchronized (packageWhitelist) {
            if (!packageWhitelist.contains(packageName)) {
                packageWhitelist.add(packageName);
            }
        }
    }

    public void removeWhitelistPackage(String packageName) {
        MessageSecurityDao.getInstance().deleteConfig(packageName);
        synchronized (packageWhitelist) {
            packageWhitelist.remove(packageName);
        }
    }

    public List<String> getWhitelist() {
        return packageWhitelist;
    }
}
