/*
 * Tests DatabaseHelper through greenDAO sessions on one database file. Rows written to several
 * entity tables come back after the helper is closed and reopened. SecurityLogManager's
 * per-package count is read from rows inserted through a session. A file created at version 1
 * keeps its notification row through the upgrade and gains a usable locker table.
 */
package com.security.antivirus.scan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.caller.a.CallItem;
import com.security.antivirus.scan.data.dao.SecurityLogManager;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.gen.CallBlackNumberDao;
import com.security.antivirus.scan.gen.DaoMaster;
import com.security.antivirus.scan.gen.DaoSession;
import com.security.antivirus.scan.gen.NotificationInfoDao;
import com.security.antivirus.scan.locker.model.KeyRecord;
import com.security.antivirus.scan.model.entity.NotificationInfo2;
import com.security.antivirus.scan.model.entity.ScanLog;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseHelper helper;

    /**
     * Each call builds a new helper on the same file name and replaces the field, so close()
     * closes only the helper opened last.
     */
    private DaoSession open() {
        helper = new DatabaseHelper(context, "security-lite.db", null);
        return new DaoMaster(helper.getWritableDb()).newSession();
    }

    @After
    public void close() {
        helper.close();
    }

    @Test
    public void storedRowsComeBackAfterReopen() {
        DaoSession session = open();
        ThreatItem threat = new ThreatItem();
        threat.packageName = "com.bad.app";
        threat.type = 5;
        threat.name = "EICAR-Test";
        // The load("com.bad.app") call below shows that the package name is this table's key.
        session.getSecurityProblemInfoDao().insert(threat);
        KeyRecord locked = new KeyRecord();
        locked.value = "com.locked.app";
        session.getLockerAppDao().insert(locked);
        CallItem blocked = new CallItem();
        blocked.number = "5551234";
        session.getCallBlackNumberDao().insert(blocked);
        for (int id = 1; id <= 2; id++) {
            NotificationInfo2 info = new NotificationInfo2();
            info.packageName = "com.chat.app";
            info.notificationId = id;
            info.text = "message " + id;
            session.getNotificationInfoDao().insert(info);
        }
        // The helper is closed before reopening so the second session reads what was written to
        // the file.
        helper.close();

        session = open();
        ThreatItem stored = session.getSecurityProblemInfoDao().load("com.bad.app");
        assertEquals(5, stored.type);
        assertEquals("EICAR-Test", stored.name);
        assertEquals("com.locked.app", session.getLockerAppDao().loadAll().get(0).value);
        assertNotNull(session.getCallBlackNumberDao().queryBuilder()
                .where(CallBlackNumberDao.Properties.number.eq("5551234")).unique());
        // The two rows share the package and differ only in notification id. Both come back, so
        // the package alone is not a unique key.
        assertEquals(2, session.getNotificationInfoDao().queryBuilder()
                .where(NotificationInfoDao.Properties.packageName.eq("com.chat.app")).list().size());
    }

    /** A package's logged count is the highest count among its added and changed rows, not their version level. */
    @Test
    public void logCountOfAPackageIsItsRowsCount() {
        DaoSession session = open();
        TestApp.resetSingletons(DatabaseManager.class, SecurityLogManager.class); // this test's database
        // Rows are {type, level, count}, with levels 3 and 4 and counts 1 and 2. The expected 2 is
        // the larger count, not the level 4 or the sum 3.
        int[][] typeLevelCount = {{2048, 3, 1}, {8192, 4, 2}};
        for (int[] row : typeLevelCount) {
            ScanLog log = ScanLog.create(row[0]);
            log.detail = "com.chat.app";
            log.level = row[1];
            log.count = row[2];
            session.getSecurityLogModelDao().insert(log);
        }
        assertEquals(2, SecurityLogManager.getInstance().getLogCountByKey("com.chat.app"));
    }

    @Test
    public void upgradeKeepsData() {
        // This helper creates the file as version 1 with only the notification table, which is the
        // state the upgrade starts from.
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(context, "security-lite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                NotificationInfoDao.createTable(new StandardDatabase(db), false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The column names are those the generated notification table declares, because the row
        // goes in through plain SQLite rather than the DAO.
        ContentValues row = new ContentValues();
        row.put("PACKAGE_NAME", "com.chat.app");
        row.put("NOTIFICATION_ID", 7);
        row.put("COUNT", 0);
        row.put("POST_TIME", 1L);
        version1.getWritableDatabase().insert(NotificationInfoDao.TABLENAME, null, row);
        // The file is closed so the next open goes through DatabaseHelper and its upgrade from
        // version 1.
        version1.close();

        DaoSession session = open();
        assertEquals(7, session.getNotificationInfoDao().loadAll().get(0).notificationId);
        KeyRecord locked = new KeyRecord();
        locked.value = "com.locked.app";
        // An insert and read on the locker table succeed, showing the table exists after the
        // upgrade.
        session.getLockerAppDao().insert(locked);
        assertEquals(1, session.getLockerAppDao().loadAll().size());
    }
}
