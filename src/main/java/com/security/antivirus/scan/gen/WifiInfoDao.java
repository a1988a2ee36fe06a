/*
 * Maps AppRecord objects to rows of the WIFI_INFO table. The entity's id goes to _id, packageName
 * to BSSID and label to SSID, and reading reverses this column by column. The base DAO calls
 * bindValues to fill insert and update statements, readEntity to build objects from cursors, and
 * updateKeyAfterInsert to copy the new row id back.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.AppRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WIFI_INFO".
 */
public class WifiInfoDao extends AbstractDao<AppRecord, Long> {

    public static final String TABLENAME = "WIFI_INFO";


    /**
     * Properties of entity AppRecord.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and statement parameter n+1, so reordering these
         * means changing bindValues, readEntity and the CREATE statement together.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property bssidColumn = new Property(1, String.class, "bssid", false, "BSSID");
        public final static Property ssidColumn = new Property(2, String.class, "ssid", false, "SSID");
    };


    public WifiInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BSSID is NOT NULL UNIQUE, so inserting a second record with the same packageName fails
        // with a constraint error unless insertOrReplace is used, which replaces the older row.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BSSID\" TEXT NOT NULL UNIQUE ," + // 1: bssid
                "\"SSID\" TEXT);"); // 2: ssid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AppRecord entity) {
        // Bindings are cleared first so that a null id or label binds NULL instead of keeping the
        // value from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite then assigns a new AUTOINCREMENT row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // packageName must not be null, because the column is NOT NULL and bindString rejects
        // null.
        stmt.bindString(2, entity.getPackageName());
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(3, label);
        }
    }

    /**
     * Used in place of the overload above when the database is the platform SQLite. Both overloads
     * have to bind the same values at the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement statement, AppRecord entity) {
        statement.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            statement.bindLong(1, id);
        }
        statement.bindString(2, entity.getPackageName());
 
        String label = entity.getLabel();
        if (label != null) {
            statement.bindString(3, label);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AppRecord readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; it is 0 for a plain query.
        AppRecord entity = new AppRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // bssid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // ssid
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AppRecord entity, long rowId) {
        // Stores the row id SQLite returned in the entity, so a record inserted with a null id has
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AppRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public void readEntity(Cursor cursor, AppRecord entity, int offset) {
        // Refreshes an existing object in place, for example when it is reloaded.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.label = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    public boolean hasKey(AppRecord entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
