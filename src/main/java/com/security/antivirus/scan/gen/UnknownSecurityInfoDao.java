/*
 * Maps StoredRecord entities to the UNKNOWN_SECURITY_INFO table through greenDAO, keyed by the md5
 * string and also storing a package name and a long time value. The three fields go to statement
 * slots 1-3 and are read back from cursor columns offset to offset+2, in the order that Properties
 * and createTable declare.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.engine.storage.model.entity.StoredRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UNKNOWN_SECURITY_INFO": apps the cloud did not know, keyed by md5.
 */
public class UnknownSecurityInfoDao extends AbstractDao<StoredRecord, String> {

    public static final String TABLENAME = "UNKNOWN_SECURITY_INFO";

    /**
     * Properties of entity StoredRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property md5 = new Property(0, String.class, "md5", true, "MD5");
        public static final Property pkgName = new Property(1, String.class, "pkgName", false, "PKG_NAME");
        /**
         * time is a primitive long, so its column is INTEGER NOT NULL and readEntity reads it
         * without a null check.
         */
        public static final Property time = new Property(2, long.class, "time", false, "TIME");
    }

    public UnknownSecurityInfoDao(DaoConfig config) {
        super(config);
    }

    public UnknownSecurityInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MD5 is the primary key and cannot be null, so there is one row per md5 value; a second
        // plain insert with the same md5, or an insert with a null md5, is rejected by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"UNKNOWN_SECURITY_INFO\" (" + //
                "\"MD5\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"PKG_NAME\" TEXT," + //
                "\"TIME\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UNKNOWN_SECURITY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StoredRecord entity) {
        // Clears the slots left by the previous use of the statement, so a null pkgName is stored
        // as NULL.
        stmt.clearBindings();

        String md5 = entity.md5;
        if (md5 != null) {
            stmt.bindString(1, md5);
        }

        String pkgName = entity.pkgName;
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }

        // time is bound every time, including 0, since the field is primitive.
        stmt.bindLong(3, entity.time);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StoredRecord entity) {
        stmt.clearBindings();

        String md5 = entity.md5;
        if (md5 != null) {
            stmt.bindString(1, md5);
        }

        String pkgName = entity.pkgName;
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }

        stmt.bindLong(3, entity.time);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public StoredRecord readEntity(Cursor cursor, int offset) {
        StoredRecord entity = new StoredRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getLong(offset + 2) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StoredRecord entity, int offset) {
        entity.md5 = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.pkgName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.time = cursor.getLong(offset + 2);
    }

    @Override
    protected final String updateKeyAfterInsert(StoredRecord entity, long rowId) {
        // The md5 already in the entity is the key, so the row id from the insert is not used.
        return entity.md5;
    }

    @Override
    public String getKey(StoredRecord entity) {
        if (entity != null) {
            return entity.md5;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StoredRecord entity) {
        // Needs a non-null entity; it is true whenever md5 is set, whether or not the row has been
        // stored yet.
        return entity.md5 != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
