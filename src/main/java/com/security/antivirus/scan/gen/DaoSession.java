/*
 * Holds one working set of DAOs over a shared database. The constructor takes the per-DAO
 * configurations built by DaoMaster and copies each one, then gives the copy its own identity
 * cache of the requested type. It then builds each DAO on its copy and maps each entity class to
 * its DAO. Because the copies and caches belong to this session, objects cached here are not seen
 * by another session opened on the same master. Getters hand out most DAOs directly; those without
 * a getter can still be reached through the base class by entity class, since each one is
 * registered.
 */
package com.security.antivirus.scan.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Every field is final and set once in the constructor, so the set of DAOs cannot change after the
 * session exists. Building a new session starts with empty caches, so code that keeps one session
 * keeps its cached objects.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configurations. Each copy carries the table metadata and
     * the identity cache that its DAO reads.
     */
    private final DaoConfig callBlackNumberConfig;
    private final DaoConfig callBlockHistoryConfig;
    private final DaoConfig callLogConfig;
    private final DaoConfig contactConfig;
    private final DaoConfig identifyNumberConfig;
    private final DaoConfig scannedNumberConfig;
    private final DaoConfig gdAppInfoModelConfig;
    private final DaoConfig gdIgnoreModelConfig;
    private final DaoConfig scanCache2Config;
    private final DaoConfig securityProblemInfoConfig;
    private final DaoConfig unknownSecurityInfoConfig;
    private final DaoConfig lockerAdvanceAppConfig;
    private final DaoConfig lockerAppConfig;
    private final DaoConfig appAdvancedBlackMagicLearningConfig;
    private final DaoConfig appAdvancedProtectAppInfoConfig;
    private final DaoConfig appAdvancedProtectLearningInfoConfig;
    private final DaoConfig appCleanBeanConfig;
    private final DaoConfig appLockerCounterConfig;
    private final DaoConfig gameDataConfig;
    private final DaoConfig gameLockedAppConfig;
    private final DaoConfig messageSecurityConfigInfoConfig;
    private final DaoConfig messageSecurityInfoConfig;
    private final DaoConfig notificationConfig;
    private final DaoConfig notificationInfoConfig;
    private final DaoConfig notificationWhiteListInfoConfig;
    private final DaoConfig riskAppHashUploadedConfig;
    private final DaoConfig securityLogModelConfig;
    private final DaoConfig whiteListEntityConfig;
    private final DaoConfig wifiInfoConfig;
    private final DaoConfig wifiInfoNoCheckConfig;

    /**
     * One DAO per table, each built on the config copy of the same name. The entity each one
     * stores is the class it is registered with at the end of the constructor; for example,
     * WifiInfoDao stores AppRecord.
     */
    private final CallBlackNumberDao callBlackNumberDao;
    private final CallBlockHistoryDao callBlockHistoryDao;
    private final CallLogDao callLogDao;
    private final ContactDao contactDao;
    private final IdentifyNumberDao identifyNumberDao;
    private final ScannedNumberDao scannedNumberDao;
    private final GDAppInfoModelDao gdAppInfoModelDao;
    private final GDIgnoreModelDao gdIgnoreModelDao;
    private final ScanCache2Dao scanCache2Dao;
    private final SecurityProblemInfoDao securityProblemInfoDao;
    private final UnknownSecurityInfoDao unknownSecurityInfoDao;
    private final LockerAdvanceAppDao lockerAdvanceAppDao;
    private final LockerAppDao lockerAppDao;
    private final AppAdvancedBlackMagicLearningDao appAdvancedBlackMagicLearningDao;
    private final AppAdvancedProtectAppInfoDao appAdvancedProtectAppInfoDao;
    private final AppAdvancedProtectLearningInfoDao appAdvancedProtectLearningInfoDao;
    private final AppCleanBeanDao appCleanBeanDao;
    private final AppLockerCounterDao appLockerCounterDao;
    private final GameDataDao gameDataDao;
    private final GameLockedAppDao gameLockedAppDao;
    private final MessageSecurityConfigInfoDao messageSecurityConfigInfoDao;
    private final MessageSecurityInfoDao messageSecurityInfoDao;
    private final NotificationDao notificationDao;
    private final NotificationInfoDao notificationInfoDao;
    private final NotificationWhiteListInfoDao notificationWhiteListInfoDao;
    private final RiskAppHashUploadedDao riskAppHashUploadedDao;
    private final SecurityLogModelDao securityLogModelDao;
    private final WhiteListEntityDao whiteListEntityDao;
    private final WifiInfoDao wifiInfoDao;
    private final WifiInfoNoCheckDao wifiInfoNoCheckDao;

    /**
     * configMap needs an entry for every DAO class used here, as DaoMaster's daoConfigMap has. A
     * missing entry makes get return null and clone throw NullPointerException, so the session is
     * never built. type applies to every table alike.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configMap) {
        // Hands db to the base session, which uses it for transactions and for calls that route an
        // entity to its DAO.
        super(db);

        // The clone comes before the cache is set: initIdentityScope writes into the config. Doing
        // this on the master's shared object would give every session one common cache and
        // overwrite the mode another session chose.
        callBlackNumberConfig = configMap.get(CallBlackNumberDao.class).clone();
        // With Session, each key maps to one cached object per table within this session; with
        // None, no cache is created and each load builds a new object.
        callBlackNumberConfig.initIdentityScope(type);

        // Same clone-then-scope step, repeated for each table. The order among tables does not
        // matter because each copy is independent.
        callBlockHistoryConfig = configMap.get(CallBlockHistoryDao.class).clone();
        callBlockHistoryConfig.initIdentityScope(type);

        callLogConfig = configMap.get(CallLogDao.class).clone();
        callLogConfig.initIdentityScope(type);

        contactConfig = configMap.get(ContactDao.class).clone();
        contactConfig.initIdentityScope(type);

        identifyNumberConfig = configMap.get(IdentifyNumberDao.class).clone();
        identifyNumberConfig.initIdentityScope(type);

        scannedNumberConfig = configMap.get(ScannedNumberDao.class).clone();
        scannedNumberConfig.initIdentityScope(type);

        gdAppInfoModelConfig = configMap.get(GDAppInfoModelDao.class).clone();
        gdAppInfoModelConfig.initIdentityScope(type);

        gdIgnoreModelConfig = configMap.get(GDIgnoreModelDao.class).clone();
        gdIgnoreModelConfig.initIdentityScope(type);

        scanCache2Config = configMap.get(ScanCache2Dao.class).clone();
        scanCache2Config.initIdentityScope(type);

        securityProblemInfoConfig = configMap.get(SecurityProblemInfoDao.class).clone();
        securityProblemInfoConfig.initIdentityScope(type);

        unknownSecurityInfoConfig = configMap.get(UnknownSecurityInfoDao.class).clone();
        unknownSecurityInfoConfig.initIdentityScope(type);

        lockerAdvanceAppConfig = configMap.get(LockerAdvanceAppDao.class).clone();
        lockerAdvanceAppConfig.initIdentityScope(type);

        lockerAppConfig = configMap.get(LockerAppDao.class).clone();
        lockerAppConfig.initIdentityScope(type);

        appAdvancedBlackMagicLearningConfig = configMap.get(AppAdvancedBlackMagicLearningDao.class).clone();
        appAdvancedBlackMagicLearningConfig.initIdentityScope(type);

        appAdvancedProtectAppInfoConfig = configMap.get(AppAdvancedProtectAppInfoDao.class).clone();
        appAdvancedProtectAppInfoConfig.initIdentityScope(type);

        appAdvancedProtectLearningInfoConfig = configMap.get(AppAdvancedProtectLearningInfoDao.class).clone();
        appAdvancedProtectLearningInfoConfig.initIdentityScope(type);

        appCleanBeanConfig = configMap.get(AppCleanBeanDao.class).clone();
        appCleanBeanConfig.initIdentityScope(type);

        appLockerCounterConfig = configMap.get(AppLockerCounterDao.class).clone();
        appLockerCounterConfig.initIdentityScope(type);

        gameDataConfig = configMap.get(GameDataDao.class).clone();
        gameDataConfig.initIdentityScope(type);

        gameLockedAppConfig = configMap.get(GameLockedAppDao.class).clone();
        gameLockedAppConfig.initIdentityScope(type);

        messageSecurityConfigInfoConfig = configMap.get(MessageSecurityConfigInfoDao.class).clone();
        messageSecurityConfigInfoConfig.initIdentityScope(type);

        messageSecurityInfoConfig = configMap.get(MessageSecurityInfoDao.class).clone();
        messageSecurityInfoConfig.initIdentityScope(type);

        notificationConfig = configMap.get(NotificationDao.class).clone();
        notificationConfig.initIdentityScope(type);

        notificationInfoConfig = configMap.get(NotificationInfoDao.class).clone();
        notificationInfoConfig.initIdentityScope(type);

        notificationWhiteListInfoConfig = configMap.get(NotificationWhiteListInfoDao.class).clone();
        notificationWhiteListInfoConfig.initIdentityScope(type);

        riskAppHashUploadedConfig = configMap.get(RiskAppHashUploadedDao.class).clone();
        riskAppHashUploadedConfig.initIdentityScope(type);

        securityLogModelConfig = configMap.get(SecurityLogModelDao.class).clone();
        securityLogModelConfig.initIdentityScope(type);

        whiteListEntityConfig = configMap.get(WhiteListEntityDao.class).clone();
        whiteListEntityConfig.initIdentityScope(type);

        wifiInfoConfig = configMap.get(WifiInfoDao.class).clone();
        wifiInfoConfig.initIdentityScope(type);

        // Last config copy. From here on every config has its cache, which the DAO construction
        // below relies on.
        wifiInfoNoCheckConfig = configMap.get(WifiInfoNoCheckDao.class).clone();
        wifiInfoNoCheckConfig.initIdentityScope(type);

        // DAOs are built only after every config has its cache, because a DAO takes the cache from
        // its config when it is constructed; building one earlier would leave it without the cache
        // set above. Passing this gives each DAO a link back to the session.
        callBlackNumberDao = new CallBlackNumberDao(callBlackNumberConfig, this);
        callBlockHistoryDao = new CallBlockHistoryDao(callBlockHistoryConfig, this);
        callLogDao = new CallLogDao(callLogConfig, this);
        contactDao = new ContactDao(contactConfig, this);
        identifyNumberDao = new IdentifyNumberDao(identifyNumberConfig, this);
        scannedNumberDao = new ScannedNumberDao(scannedNumberConfig, this);
        gdAppInfoModelDao = new GDAppInfoModelDao(gdAppInfoModelConfig, this);
        gdIgnoreModelDao = new GDIgnoreModelDao(gdIgnoreModelConfig, this);
        scanCache2Dao = new ScanCache2Dao(scanCache2Config, this);
        securityProblemInfoDao = new SecurityProblemInfoDao(securityProblemInfoConfig, this);
        unknownSecurityInfoDao = new UnknownSecurityInfoDao(unknownSecurityInfoConfig, this);
        lockerAdvanceAppDao = new LockerAdvanceAppDao(lockerAdvanceAppConfig, this);
        lockerAppDao = new LockerAppDao(lockerAppConfig, this);
        appAdvancedBlackMagicLearningDao = new AppAdvancedBlackMagicLearningDao(appAdvancedBlackMagicLearningConfig, this);
        appAdvancedProtectAppInfoDao = new AppAdvancedProtectAppInfoDao(appAdvancedProtectAppInfoConfig, this);
        appAdvancedProtectLearningInfoDao = new AppAdvancedProtectLearningInfoDao(appAdvancedProtectLearningInfoConfig, this);
        appCleanBeanDao = new AppCleanBeanDao(appCleanBeanConfig, this);
        appLockerCounterDao = new AppLockerCounterDao(appLockerCounterConfig, this);
        gameDataDao = new GameDataDao(gameDataConfig, this);
        gameLockedAppDao = new GameLockedAppDao(gameLockedAppConfig, this);
        messageSecurityConfigInfoDao = new MessageSecurityConfigInfoDao(messageSecurityConfigInfoConfig, this);
        messageSecurityInfoDao = new MessageSecurityInfoDao(messageSecurityInfoConfig, this);
        notificationDao = new NotificationDao(notificationConfig, this);
        notificationInfoDao = new NotificationInfoDao(notificationInfoConfig, this);
        notificationWhiteListInfoDao = new NotificationWhiteListInfoDao(notificationWhiteListInfoConfig, this);
        riskAppHashUploadedDao = new RiskAppHashUploadedDao(riskAppHashUploadedConfig, this);
        securityLogModelDao = new SecurityLogModelDao(securityLogModelConfig, this);
        whiteListEntityDao = new WhiteListEntityDao(whiteListEntityConfig, this);
        wifiInfoDao = new WifiInfoDao(wifiInfoConfig, this);
        // Last DAO built. All DAO fields are set from here on, so the registrations below never
        // pass null.
        wifiInfoNoCheckDao = new WifiInfoNoCheckDao(wifiInfoNoCheckConfig, this);

        // Maps each entity class to its DAO, so session-level calls such as insert(entity), or
        // lookups by entity class, reach the right table. Registering the same class again would
        // point it at the DAO given last.
        registerDao(com.security.antivirus.scan.caller.a.CallItem.class, callBlackNumberDao);
        registerDao(com.security.antivirus.scan.caller.a.CallBlockHistory.class, callBlockHistoryDao);
        registerDao(com.security.antivirus.scan.caller.a.CallLog2.class, callLogDao);
        registerDao(com.security.antivirus.scan.caller.a.Contact.class, contactDao);
        registerDao(com.security.antivirus.scan.caller.a.IdentifyNumber.class, identifyNumberDao);
        registerDao(com.security.antivirus.scan.caller.a.ScannedNumber.class, scannedNumberDao);
        registerDao(com.security.antivirus.scan.engine.storage.model.entity.GDAppInfoModel.class, gdAppInfoModelDao);
        registerDao(com.security.antivirus.scan.engine.storage.model.entity.GDIgnoreModel.class, gdIgnoreModelDao);
        registerDao(com.security.antivirus.scan.engine.storage.model.entity.ScanCache2.class, scanCache2Dao);
        registerDao(com.security.antivirus.scan.engine.storage.model.entity.ThreatItem.class, securityProblemInfoDao);
        registerDao(com.security.antivirus.scan.engine.storage.model.entity.StoredRecord.class, unknownSecurityInfoDao);
        registerDao(com.security.antivirus.scan.locker.model.PatternRecord.class, lockerAdvanceAppDao);
        registerDao(com.security.antivirus.scan.locker.model.KeyRecord.class, lockerAppDao);
        registerDao(com.security.antivirus.scan.model.entity.AlertRecord.class, appAdvancedBlackMagicLearningDao);
        registerDao(com.security.antivirus.scan.model.entity.TrustRecord.class, appAdvancedProtectAppInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.LearningRecord.class, appAdvancedProtectLearningInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.ProcessRecord.class, appCleanBeanDao);
        registerDao(com.security.antivirus.scan.model.entity.ScanRecord.class, appLockerCounterDao);
        registerDao(com.security.antivirus.scan.model.entity.FavoriteRecord.class, gameDataDao);
        registerDao(com.security.antivirus.scan.model.entity.GameLockedRecord.class, gameLockedAppDao);
        registerDao(com.security.antivirus.scan.model.entity.WhitelistRecord.class, messageSecurityConfigInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.MessageSecurityInfo.class, messageSecurityInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.NotificationRecord.class, notificationDao);
        registerDao(com.security.antivirus.scan.model.entity.NotificationInfo2.class, notificationInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.PackageIdRecord.class, notificationWhiteListInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.UserRecord.class, riskAppHashUploadedDao);
        registerDao(com.security.antivirus.scan.model.entity.ScanLog.class, securityLogModelDao);
        registerDao(com.security.antivirus.scan.model.entity.LabelRecord.class, whiteListEntityDao);
        // AppRecord goes through wifiInfoDao and NamedCountRecord through wifiInfoNoCheckDao; the
        // columns they use are defined in those two DAO classes.
        registerDao(com.security.antivirus.scan.model.entity.AppRecord.class, wifiInfoDao);
        registerDao(com.security.antivirus.scan.model.entity.NamedCountRecord.class, wifiInfoNoCheckDao);
    }
    
    /**
     * Returns the session's single instance, so every caller shares its identity cache and sees
     * the same cached objects.
     */
    public CallBlackNumberDao getCallBlackNumberDao() {
        return callBlackNumberDao;
    }

    public CallBlockHistoryDao getCallBlockHistoryDao() {
        return callBlockHistoryDao;
    }

    public IdentifyNumberDao getIdentifyNumberDao() {
        return identifyNumberDao;
    }

    public GDAppInfoModelDao getGDAppInfoModelDao() {
        return gdAppInfoModelDao;
    }

    public GDIgnoreModelDao getGDIgnoreModelDao() {
        return gdIgnoreModelDao;
    }

    public ScanCache2Dao getScanCache2Dao() {
        return scanCache2Dao;
    }

    public SecurityProblemInfoDao getSecurityProblemInfoDao() {
        return securityProblemInfoDao;
    }

    public UnknownSecurityInfoDao getUnknownSecurityInfoDao() {
        return unknownSecurityInfoDao;
    }

    public LockerAdvanceAppDao getLockerAdvanceAppDao() {
        return lockerAdvanceAppDao;
    }

    public LockerAppDao getLockerAppDao() {
        return lockerAppDao;
    }

    /**
     * Returns appAdvancedProtectAppInfoDao, the DAO registered for TrustRecord.
     */
    public AppAdvancedProtectAppInfoDao getTrustRecordDao() {
        return appAdvancedProtectAppInfoDao;
    }

    /**
     * Returns appAdvancedProtectLearningInfoDao, the DAO registered for LearningRecord.
     */
    public AppAdvancedProtectLearningInfoDao getLearningRecordDao() {
        return appAdvancedProtectLearningInfoDao;
    }

    /**
     * Has no get prefix but is otherwise a plain accessor for the DAO registered for
     * ProcessRecord.
     */
    public AppCleanBeanDao appCleanBeanDao() {
        return appCleanBeanDao;
    }

    public AppLockerCounterDao getAppLockerCounterDao() {
        return appLockerCounterDao;
    }

    /**
     * Returns the DAO registered for WhitelistRecord.
     */
    public MessageSecurityConfigInfoDao getMessageSecurityConfigInfoDao() {
        return messageSecurityConfigInfoDao;
    }

    public MessageSecurityInfoDao getMessageSecurityInfoDao() {
        return messageSecurityInfoDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public NotificationInfoDao getNotificationInfoDao() {
        return notificationInfoDao;
    }

    public NotificationWhiteListInfoDao getNotificationWhiteListInfoDao() {
        return notificationWhiteListInfoDao;
    }

    public SecurityLogModelDao getSecurityLogModelDao() {
        return securityLogModelDao;
    }

    public WhiteListEntityDao getWhiteListEntityDao() {
        return whiteListEntityDao;
    }

    /**
     * Returns the DAO whose rows are AppRecord objects keyed by a unique BSSID column.
     */
    public WifiInfoDao getWifiInfoDao() {
        return wifiInfoDao;
    }

    /**
     * Returns the DAO whose rows are NamedCountRecord objects, also unique by BSSID.
     */
    public WifiInfoNoCheckDao getWifiInfoNoCheckDao() {
        return wifiInfoNoCheckDao;
    }

}
