/*
 * Persists PatternRecord objects in LOCKER_ADVANCE_APP through greenDAO's AbstractDao. Unlike the
 * other tables, the key lives behind getRecordId and setRecordId, while title and content are
 * plain fields. bindValues writes key, title and content to parameters 1 to 3; readEntity reads
 * them back from offsets 0 to 2. After an insert, updateKeyAfterInsert sets the record id, so
 * hasKey and getKey then report the stored row.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.locker.model.PatternRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCKER_ADVANCE_APP": title is the app, content its advance type.
 */
public class LockerAdvanceAppDao extends AbstractDao<PatternRecord, Long> {

    public static final String TABLENAME = "LOCKER_ADVANCE_APP";

    /**
     * Properties of entity PatternRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is reached as "recordId" on the entity yet stored in column "_id", so queries by
         * this property compare against "_id".
         */
        public static final Property recordId = new Property(0, Long.class, "recordId", true, "_id");
        public static final Property title = new Property(1, String.class, "title", false, "TITLE");
        /**
         * The constant is named advanceType, but the entity field is "content" and the column is
         * ADVANCE_TYPE; a QueryBuilder condition on this property tests ADVANCE_TYPE.
         */
        public static final Property advanceType = new Property(2, String.class, "content", false, "ADVANCE_TYPE");
    }

    public LockerAdvanceAppDao(DaoConfig config) {
        super(config);
    }

    public LockerAdvanceAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TITLE and ADVANCE_TYPE are nullable TEXT with no uniqueness, so two rows may share a
        // title.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCKER_ADVANCE_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"TITLE\" TEXT," + //
                "\"ADVANCE_TYPE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCKER_ADVANCE_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatternRecord entity) {
        // The reused statement is cleared so fields left null below come through as NULL, not as
        // values bound for an earlier record.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        // Without a record id, parameter 1 stays NULL and SQLite assigns the AUTOINCREMENT key.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }

        // The entity's content field lands in ADVANCE_TYPE at parameter 3.
        String advanceType = entity.content;
        if (advanceType != null) {
            stmt.bindString(3, advanceType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatternRecord entity) {
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(2, title);
        }

        String advanceType = entity.content;
        if (advanceType != null) {
            stmt.bindString(3, advanceType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PatternRecord readEntity(Cursor cursor, int offset) {
        // Arguments go in the order key, title, content, matching offsets 0, 1 and 2; a NULL
        // column yields null, not an empty string.
        PatternRecord entity = new PatternRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PatternRecord entity, int offset) {
        // Refreshes an existing object in place through the setter and fields, overwriting all
        // three values with what the row holds.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.content = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(PatternRecord entity, long rowId) {
        // After this call getRecordId returns the new row id, so a later update of the same object
        // rewrites this row instead of inserting again.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PatternRecord entity) {
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PatternRecord entity) {
        // The entity must be non-null here; getKey above tolerates null but this method does not.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
