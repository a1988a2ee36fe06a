/*
 * Holds two tables behind one lazily created shared instance: message rows keyed by package name,
 * and a per-package config table of WhitelistRecord rows. Config rows are added, refreshed or
 * deleted by package name. Message rows are only read here: all at once, reduced to the distinct
 * senders, or filtered by one package.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.model.entity.MessageSecurityInfo;
import com.security.antivirus.scan.model.entity.WhitelistRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.MessageSecurityConfigInfoDao;
import com.security.antivirus.scan.gen.MessageSecurityInfoDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSecurityManager {

    private static volatile MessageSecurityManager instance;

    private MessageSecurityInfoDao messageInfoDao;
    private MessageSecurityConfigInfoDao configDao;

    public static MessageSecurityManager getInstance() {
        if (instance == null) {
            synchronized (MessageSecurityManager.class) {
                if (instance == null) {
                    instance = new MessageSecurityManager();
                }
            }
        }
        return instance;
    }

    public MessageSecurityManager() {
        messageInfoDao = DatabaseManager.getInstance().getDaoSession().getMessageSecurityInfoDao();
        configDao = DatabaseManager.getInstance().getDaoSession().getMessageSecurityConfigInfoDao();
    }

    public List<WhitelistRecord> getAllConfigs() {
        List<WhitelistRecord> configs = new ArrayList<WhitelistRecord>();
        configs.addAll(configDao.queryBuilder().list());
        return configs;
    }

    /**
     * Finds the config by package name. When it is absent, a new row is inserted; otherwise the
     * same row is written back with its package name unchanged. unique() throws if several rows
     * match.
     */
    public void saveConfig(String packageName) {
        WhitelistRecord config = (WhitelistRecord) configDao.queryBuilder().where(MessageSecurityConfigInfoDao.Properties.packageName.eq(packageName)).unique();
        if (config == null) {
            config = new WhitelistRecord();
            config.packageName = packageName;
            configDao.insertOrReplace(config);
        } else {
            config.setPackageName(packageName);
            configDao.update(config);
        }
    }

    /**
     * Deletes every row with that package name, duplicates included. Finding no row is not an
     * error.
     */
    public void deleteConfig(String packageName) {
        configDao.queryBuilder().where(MessageSecurityConfigInfoDao.Properties.packageName.eq(packageName)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Sorted by package name in descending order, and returned as a new list the caller may
     * change.
     */
    public List<MessageSecurityInfo> getAllMessages() {
        List<MessageSecurityInfo> messages = new ArrayList<MessageSecurityInfo>();
        org.greenrobot.greendao.query.QueryBuilder<MessageSecurityInfo> query = messageInfoDao.queryBuilder().orderDesc(MessageSecurityInfoDao.Properties.packageName);
        messages.addAll(query.list());
        return messages;
    }

    /**
     * Returns the distinct package names of all messages. The HashSet drops the descending order
     * of getAllMessages, so the result order is unspecified. For example, messages from a, b and a
     * give a and b once each.
     */
    public List<String> getSenders() {
        List<String> senders = new ArrayList<String>();
        List<MessageSecurityInfo> messages = getAllMessages();
        Set<String> messageInfoContainer = new HashSet<String>();
        for (MessageSecurityInfo messageSecurityInfo : messages) {
            messageInfoContainer.add(messageSecurityInfo.packageName);
        }
        senders.addAll(messageInfoContainer);
        return senders;
    }

    /**
     * Rows for one package in no defined order, or an empty list when none match.
     */
    public List<MessageSecurityInfo> getMessages(String packageName) {
        List<MessageSecurityInfo> messages = new ArrayList<MessageSecurityInfo>();
        org.greenrobot.greendao.query.QueryBuilder<MessageSecurityInfo> query = messageInfoDao.queryBuilder().where(MessageSecurityInfoDao.Properties.packageName.eq(packageName));
        messages.addAll(query.list());
        return messages;
    }


}
