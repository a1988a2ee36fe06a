/*
 * Stores UserRecord objects in the RISK_APP_HASH_UPLOADED table through greenDAO's AbstractDao;
 * the table's only data column is APP_HASHCODE. The record's name field is what goes into and
 * comes out of that column. bindValues writes getName() at index 2, readEntity passes position
 * offset + 1 back as the name, and updateKeyAfterInsert writes the row id onto the record.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RiskAppHashUploadedDao
        extends AbstractDao<UserRecord, Long> {
    public static final String TABLENAME = "RISK_APP_HASH_UPLOADED";

    public RiskAppHashUploadedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * APP_HASHCODE is NOT NULL UNIQUE, so each value is stored once; a second insert of the same
     * string fails on the constraint. ifNotExists true adds IF NOT EXISTS.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String tableDefinition = "\"RISK_APP_HASH_UPLOADED\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"APP_HASHCODE\" TEXT NOT NULL UNIQUE );";
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableDefinition;
        db.execSQL(sql);
    }

    /**
     * Drops the table and every recorded value; ifExists true skips the error when the table is
     * absent.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sql = new StringBuilder().append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("\"RISK_APP_HASH_UPLOADED\"");
        db.execSQL(sql.toString());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRecord entity) {
        // Clearing leaves index 1 NULL for a record without an id, so SQLite assigns a fresh row
        // id on insert.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        // The name goes into APP_HASHCODE without a check, so it must be non-null before insert.
        String name = entity.getName();
        stmt.bindString(2, name);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        // Makes the same binding for a raw SQLiteStatement; index 2 is APP_HASHCODE in both
        // overloads.
        String name = entity.getName();
        stmt.bindString(2, name);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean isNull = cursor.isNull(idIndex);
        Long key = null;
        if (!isNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            key = Long.valueOf(l);
        }
        return key;
    }

    /**
     * With offset 0, _id is position 0 and APP_HASHCODE is position 1, which becomes the record's
     * name.
     */
    @Override
    public UserRecord readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean idIsNull = cursor.isNull(idIndex);
        Long id = null;
        if (!idIsNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            id = Long.valueOf(l);
        }
        int nameIndex = offset + 1;
        String name = cursor.getString(nameIndex);
        UserRecord entity = new UserRecord(id, name);
        return entity;
    }

    /**
     * Sets the returned row id on the record and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserRecord entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(UserRecord entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Refreshes in place; the APP_HASHCODE value lands in the name field and is null-checked here.
     */
    @Override
    public void readEntity(Cursor cursor, UserRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * Needs a non-null record; returns true once its id is set.
     */
    @Override
    public boolean hasKey(UserRecord entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Column mapping of the entity's fields.
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 is position offset + 1, the APP_HASHCODE column that bindValues and readEntity
         * pair with the record's name.
         */
        public static final Property AppHashcode = new Property(1, String.class, "appHashcode", false, "APP_HASHCODE");
    }
}
