/*
 * Stores ScanRecord objects in the APP_LOCKER_COUNTER table through greenDAO's AbstractDao. Each
 * row has a Long key, a nullable package name and an int count. createTable and dropTable manage
 * the schema. bindValues writes an entity's three fields by position, readKey and readEntity read
 * them back from a cursor, and updateKeyAfterInsert stores the assigned row id in the entity. The
 * ordinals in Properties, the bind indexes and the cursor offsets all follow the column order _id,
 * PACKAGE_NAME, COUNT.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.ScanRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_LOCKER_COUNTER": how often each locked app was opened.
 */
public class AppLockerCounterDao extends AbstractDao<ScanRecord, Long> {

    public static final String TABLENAME = "APP_LOCKER_COUNTER";

    /**
     * Properties of entity ScanRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * count is a primitive int, so its column is NOT NULL and it is never skipped when
         * binding.
         */
        public static final Property count = new Property(2, int.class, "count", false, "COUNT");
    }

    public AppLockerCounterDao(DaoConfig config) {
        super(config);
    }

    public AppLockerCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Setting ifNotExists to true adds "IF NOT EXISTS ", so repeated creation does not raise
        // an error.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_LOCKER_COUNTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"COUNT\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_LOCKER_COUNTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanRecord entity) {
        // A null packageName or id is left unbound, and it is NULL only because earlier bindings
        // are cleared here. A NULL _id lets SQLite's AUTOINCREMENT assign the key.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        // The count is bound even when it is 0, and it is widened from int to long.
        stmt.bindLong(3, entity.count);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanRecord entity) {
        // This is the SQLiteStatement twin of the method above. Any change to the bound fields
        // must be made in both.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        stmt.bindLong(3, entity.count);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 3, the key is read from cursor column 3, and a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ScanRecord readEntity(Cursor cursor, int offset) {
        // The arguments follow column order. With offset 0, packageName is column 1 and count is
        // column 2. COUNT is NOT NULL, so getInt needs no null check.
        ScanRecord entity = new ScanRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getInt(offset + 2) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScanRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.count = cursor.getInt(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(ScanRecord entity, long rowId) {
        // The row id is stored in the entity, after which getKey returns it and hasKey is true.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ScanRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScanRecord entity) {
        // entity is dereferenced without a check and must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
