/*
 * Saves KeyRecord objects in LOCKER_APP through greenDAO's AbstractDao, mapping the entity field
 * "value" to column PACKAGE_NAME and getRecordId to "_id". bindValues fills parameters 1 and 2 in
 * that order, and readEntity reads offsets 0 and 1 back. Once SQLite assigns a row id,
 * updateKeyAfterInsert passes it back through setRecordId, which getKey and hasKey read.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.locker.model.KeyRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCKER_APP": the locked apps; value is the package name.
 */
public class LockerAppDao extends AbstractDao<KeyRecord, Long> {

    public static final String TABLENAME = "LOCKER_APP";

    /**
     * Properties of entity KeyRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property recordId = new Property(0, Long.class, "recordId", true, "_id");
        /**
         * The constant is packageName while the entity field is "value"; keep the second argument
         * equal to the field name and the last to the column.
         */
        public static final Property packageName = new Property(1, String.class, "value", false, "PACKAGE_NAME");
    }

    public LockerAppDao(DaoConfig config) {
        super(config);
    }

    public LockerAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PACKAGE_NAME has no UNIQUE constraint, so inserting the same package twice stores two
        // rows with different ids.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCKER_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCKER_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyRecord entity) {
        stmt.clearBindings();

        // A record with no id yet binds nothing at parameter 1; after clearBindings that means
        // NULL, and SQLite assigns the next row id.
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        // The package name is taken from the field "value" and bound at parameter 2.
        String packageName = entity.value;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyRecord entity) {
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String packageName = entity.value;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyRecord readEntity(Cursor cursor, int offset) {
        // Offset 0 becomes the record id and offset 1 becomes value; a NULL column becomes null on
        // the entity.
        KeyRecord entity = new KeyRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyRecord entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.value = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyRecord entity, long rowId) {
        // Writing the id back lets later updates and deletes of this same KeyRecord address its
        // row by key.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyRecord entity) {
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyRecord entity) {
        // Calls getRecordId on the entity directly, so a null entity is not accepted here.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
