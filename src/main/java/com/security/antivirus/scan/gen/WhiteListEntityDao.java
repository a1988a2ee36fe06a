/*
 * Maps LabelRecord entities, each an autoincrement id and a nullable label, to the
 * WHITE_LIST_ENTITY table through greenDAO. bindValues writes id and label to slots 1 and 2, and
 * readEntity reads them from cursor columns offset and offset+1. After an insert, the new row id
 * is copied into the entity as its key.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.LabelRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WHITE_LIST_ENTITY".
 */
public class WhiteListEntityDao extends AbstractDao<LabelRecord, Long> {

    public static final String TABLENAME = "WHITE_LIST_ENTITY";

    /**
     * Properties of entity LabelRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property label = new Property(1, String.class, "label", false, "LABEL");
    }

    public WhiteListEntityDao(DaoConfig config) {
        super(config);
    }

    public WhiteListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id constrains the rows: LABEL has no UNIQUE constraint, so the same label can be
        // stored in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"WHITE_LIST_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"LABEL\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WHITE_LIST_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelRecord entity) {
        // Clears the previous bindings so that a null id or label is written as NULL rather than
        // an earlier value.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves slot 1 as NULL, so SQLite assigns the next autoincrement value on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.label;
        if (label != null) {
            stmt.bindString(2, label);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelRecord entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String label = entity.label;
        if (label != null) {
            stmt.bindString(2, label);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LabelRecord readEntity(Cursor cursor, int offset) {
        // Both columns may be NULL, and each comes back as null rather than 0 or an empty string.
        LabelRecord entity = new LabelRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LabelRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.label = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(LabelRecord entity, long rowId) {
        // Stores SQLite's new row id in the entity, so a LabelRecord inserted with a null id can
        // later be updated or deleted by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(LabelRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LabelRecord entity) {
        // Needs a non-null entity; it is false until an id has been set or assigned by an insert.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
