/*
 * Maps NamedCountRecord objects to the WIFI_INFO_NO_CHECK table, storing the record's name in the
 * unique BSSID column and its count in NO_CHECK_TIMES. It follows the same bind, read and key-copy
 * cycle as WifiInfoDao, with the count held as an int that is never null.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.NamedCountRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WIFI_INFO_NO_CHECK".
 */
public class WifiInfoNoCheckDao extends AbstractDao<NamedCountRecord, Long> {

    public static final String TABLENAME = "WIFI_INFO_NO_CHECK";

    /**
     * Properties of entity NamedCountRecord.
     */
    public static class Properties {
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property bssidColumn = new Property(1, String.class, "bssid", false, "BSSID");
        /**
         * Declared as int, so the entity always has a value and neither binding nor reading needs
         * a null check for it.
         */
        public final static Property noCheckTimesColumn = new Property(2, int.class, "noCheckTimes", false, "NO_CHECK_TIMES");
    };


    public WifiInfoNoCheckDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NO_CHECK_TIMES is NOT NULL with no default, so every insert must bind it; bindValues
        // does so at position 3.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_INFO_NO_CHECK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BSSID\" TEXT NOT NULL UNIQUE ," + // 1: bssid
                "\"NO_CHECK_TIMES\" INTEGER NOT NULL );"); // 2: noCheckTimes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_INFO_NO_CHECK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NamedCountRecord entity) {
        // Clearing matters here only for a null id, since name and count are bound on every call.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        // The int count is widened to long for binding; a count of 3, for example, is stored as
        // INTEGER 3.
        stmt.bindLong(3, entity.getCount());
    }

    /**
     * Platform-SQLite counterpart of the method above; the two have to bind in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement statement, NamedCountRecord entity) {
        statement.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NamedCountRecord readEntity(Cursor cursor, int offset) {
        NamedCountRecord entity = new NamedCountRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // bssid
            cursor.getInt(offset + 2) // noCheckTimes
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NamedCountRecord entity, long rowId) {
        // Copies the new row id into the record, so later updates and deletes address the inserted
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NamedCountRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NamedCountRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.count = cursor.getInt(offset + 2);
    }

    @Override
    public boolean hasKey(NamedCountRecord entity) {
        // An entity with a null id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
