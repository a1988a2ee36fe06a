/*
 * Maps ThreatItem entities to the SECURITY_PROBLEM_INFO table through greenDAO, using the package
 * name string as the primary key, so the table holds at most one row per package. bindValues
 * writes the five fields to slots 1-5, and readEntity reads them back from cursor columns offset
 * to offset+4. Properties, createTable, both bind methods and both read methods must keep that one
 * column order.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SECURITY_PROBLEM_INFO": the unhandled risky apps, keyed by package name, so
 * SecurityStatusManager can delete a problem built from a package name alone.
 */
public class SecurityProblemInfoDao extends AbstractDao<ThreatItem, String> {

    public static final String TABLENAME = "SECURITY_PROBLEM_INFO";

    /**
     * Properties of entity ThreatItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks packageName as the primary key; because it is a String, the key
         * comes from the entity's data rather than from the row id.
         */
        public static final Property packageName = new Property(0, String.class, "packageName", true, "PACKAGE_NAME");
        public static final Property apkPath = new Property(1, String.class, "apkPath", false, "APK_PATH");
        public static final Property type = new Property(2, int.class, "type", false, "TYPE");
        public static final Property name = new Property(3, String.class, "name", false, "NAME");
        public static final Property isNewInstall = new Property(4, boolean.class, "isNewInstall", false, "IS_NEW_INSTALL");
    }

    public SecurityProblemInfoDao(DaoConfig config) {
        super(config);
    }

    public SecurityProblemInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PACKAGE_NAME is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose packageName is
        // null (bindValues leaves that slot unbound) is rejected, and a second plain insert for
        // the same package breaks the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"SECURITY_PROBLEM_INFO\" (" + //
                "\"PACKAGE_NAME\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"APK_PATH\" TEXT," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"NAME\" TEXT," + //
                "\"IS_NEW_INSTALL\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECURITY_PROBLEM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThreatItem entity) {
        // Clears the slots left by the previous use of the statement, so a null apkPath or name is
        // written as NULL.
        stmt.clearBindings();

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(1, packageName);
        }

        String apkPath = entity.apkPath;
        if (apkPath != null) {
            stmt.bindString(2, apkPath);
        }

        stmt.bindLong(3, entity.type);

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }

        // The boolean is stored as 1 or 0 in an INTEGER column, and readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(5, entity.isNewInstall ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThreatItem entity) {
        stmt.clearBindings();

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(1, packageName);
        }

        String apkPath = entity.apkPath;
        if (apkPath != null) {
            stmt.bindString(2, apkPath);
        }

        stmt.bindLong(3, entity.type);

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }

        stmt.bindLong(5, entity.isNewInstall ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ThreatItem readEntity(Cursor cursor, int offset) {
        // isNewInstall is decoded with getShort(...) != 0, which is the reverse of the 1/0
        // encoding used in bindValues.
        ThreatItem entity = new ThreatItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getInt(offset + 2), //
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), //
                cursor.getShort(offset + 4) != 0 //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ThreatItem entity, int offset) {
        entity.packageName = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.apkPath = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.getInt(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.isNewInstall = cursor.getShort(offset + 4) != 0;
    }

    @Override
    protected final String updateKeyAfterInsert(ThreatItem entity, long rowId) {
        // The key is the entity's own packageName, so the SQLite row id from the insert is ignored
        // and the entity is left as it was.
        return entity.packageName;
    }

    @Override
    public String getKey(ThreatItem entity) {
        if (entity != null) {
            return entity.packageName;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThreatItem entity) {
        // Needs a non-null entity; it is true as soon as packageName is set, even if no row exists
        // yet, because the key is not assigned by the database.
        return entity.packageName != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
