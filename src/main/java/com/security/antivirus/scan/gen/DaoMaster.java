/*
 * Defines the whole database schema and is the way into it. An OpenHelper subclass opens or
 * creates the database file. The master constructor wraps that database and registers one
 * configuration per DAO, and newSession builds a DaoSession from those configurations.
 * createAllTables and dropAllTables call each listed DAO's static table method; the helpers use
 * them on first creation and, in DevOpenHelper, on upgrade. A table added to the schema needs an
 * entry in all three lists (create, drop, register), and SCHEMA_VERSION has to rise when a table
 * definition changes so that existing installs take the upgrade path.
 */
package com.security.antivirus.scan.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master. When a file stored with a lower version is
     * opened, the helper's onUpgrade runs, so with DevOpenHelper raising this from 2 to 3 empties
     * every table.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true each statement reads CREATE TABLE IF NOT EXISTS and skips tables
        // already present. With false, an existing table makes execSQL throw and the tables after
        // it are not created.
        CallBlackNumberDao.createTable(db, ifNotExists);
        CallBlockHistoryDao.createTable(db, ifNotExists);
        CallLogDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        IdentifyNumberDao.createTable(db, ifNotExists);
        ScannedNumberDao.createTable(db, ifNotExists);
        GDAppInfoModelDao.createTable(db, ifNotExists);
        GDIgnoreModelDao.createTable(db, ifNotExists);
        ScanCache2Dao.createTable(db, ifNotExists);
        SecurityProblemInfoDao.createTable(db, ifNotExists);
        UnknownSecurityInfoDao.createTable(db, ifNotExists);
        LockerAdvanceAppDao.createTable(db, ifNotExists);
        LockerAppDao.createTable(db, ifNotExists);
        AppAdvancedBlackMagicLearningDao.createTable(db, ifNotExists);
        AppAdvancedProtectAppInfoDao.createTable(db, ifNotExists);
        AppAdvancedProtectLearningInfoDao.createTable(db, ifNotExists);
        AppCleanBeanDao.createTable(db, ifNotExists);
        AppLockerCounterDao.createTable(db, ifNotExists);
        GameDataDao.createTable(db, ifNotExists);
        GameLockedAppDao.createTable(db, ifNotExists);
        MessageSecurityConfigInfoDao.createTable(db, ifNotExists);
        MessageSecurityInfoDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        NotificationInfoDao.createTable(db, ifNotExists);
        NotificationWhiteListInfoDao.createTable(db, ifNotExists);
        RiskAppHashUploadedDao.createTable(db, ifNotExists);
        SecurityLogModelDao.createTable(db, ifNotExists);
        WhiteListEntityDao.createTable(db, ifNotExists);
        WifiInfoDao.createTable(db, ifNotExists);
        WifiInfoNoCheckDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table absent from an older schema is skipped. With false, the
        // first missing table throws and the drops after it do not run.
        CallBlackNumberDao.dropTable(db, ifExists);
        CallBlockHistoryDao.dropTable(db, ifExists);
        CallLogDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        IdentifyNumberDao.dropTable(db, ifExists);
        ScannedNumberDao.dropTable(db, ifExists);
        GDAppInfoModelDao.dropTable(db, ifExists);
        GDIgnoreModelDao.dropTable(db, ifExists);
        ScanCache2Dao.dropTable(db, ifExists);
        SecurityProblemInfoDao.dropTable(db, ifExists);
        UnknownSecurityInfoDao.dropTable(db, ifExists);
        LockerAdvanceAppDao.dropTable(db, ifExists);
        LockerAppDao.dropTable(db, ifExists);
        AppAdvancedBlackMagicLearningDao.dropTable(db, ifExists);
        AppAdvancedProtectAppInfoDao.dropTable(db, ifExists);
        AppAdvancedProtectLearningInfoDao.dropTable(db, ifExists);
        AppCleanBeanDao.dropTable(db, ifExists);
        AppLockerCounterDao.dropTable(db, ifExists);
        GameDataDao.dropTable(db, ifExists);
        GameLockedAppDao.dropTable(db, ifExists);
        MessageSecurityConfigInfoDao.dropTable(db, ifExists);
        MessageSecurityInfoDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        NotificationInfoDao.dropTable(db, ifExists);
        NotificationWhiteListInfoDao.dropTable(db, ifExists);
        RiskAppHashUploadedDao.dropTable(db, ifExists);
        SecurityLogModelDao.dropTable(db, ifExists);
        WhiteListEntityDao.dropTable(db, ifExists);
        WifiInfoDao.dropTable(db, ifExists);
        WifiInfoNoCheckDao.dropTable(db, ifExists);
    }
    
    /**
     * Ties the open helper to SCHEMA_VERSION, so every subclass compares the stored file version
     * against the same number.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The platform helper calls onCreate only for a database that has no stored version
            // yet, so the plain CREATE TABLE form is used; a table that already existed would make
            // this throw rather than be kept.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row is lost here, whatever the old and new version numbers are. ifExists true
            // stops a table that the old version lacked from aborting the drops.
            dropAllTables(db, true);
            // Reuses the create path, so the upgraded file ends up with exactly the tables a new
            // install gets.
            onCreate(db);
        }
    }

    /**
     * The super call stores db and the version. Each registerDaoClass builds a DaoConfig for that
     * DAO from its TABLENAME and Properties and puts it into daoConfigMap, keyed by the DAO class.
     * DaoSession later looks entries up by those keys, so a DAO left out here makes session
     * construction fail on a null config.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CallBlackNumberDao.class);
        registerDaoClass(CallBlockHistoryDao.class);
        registerDaoClass(CallLogDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(IdentifyNumberDao.class);
        registerDaoClass(ScannedNumberDao.class);
        registerDaoClass(GDAppInfoModelDao.class);
        registerDaoClass(GDIgnoreModelDao.class);
        registerDaoClass(ScanCache2Dao.class);
        registerDaoClass(SecurityProblemInfoDao.class);
        registerDaoClass(UnknownSecurityInfoDao.class);
        registerDaoClass(LockerAdvanceAppDao.class);
        registerDaoClass(LockerAppDao.class);
        registerDaoClass(AppAdvancedBlackMagicLearningDao.class);
        registerDaoClass(AppAdvancedProtectAppInfoDao.class);
        registerDaoClass(AppAdvancedProtectLearningInfoDao.class);
        registerDaoClass(AppCleanBeanDao.class);
        registerDaoClass(AppLockerCounterDao.class);
        registerDaoClass(GameDataDao.class);
        registerDaoClass(GameLockedAppDao.class);
        registerDaoClass(MessageSecurityConfigInfoDao.class);
        registerDaoClass(MessageSecurityInfoDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(NotificationInfoDao.class);
        registerDaoClass(NotificationWhiteListInfoDao.class);
        registerDaoClass(RiskAppHashUploadedDao.class);
        registerDaoClass(SecurityLogModelDao.class);
        registerDaoClass(WhiteListEntityDao.class);
        registerDaoClass(WifiInfoDao.class);
        registerDaoClass(WifiInfoNoCheckDao.class);
    }

    /**
     * Uses a session-scoped identity cache: within one session, loading the same key twice returns
     * the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the cache mode, for example IdentityScopeType.None to get a fresh
     * object on every load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
