/*
 * Writes ScannedNumber objects to SCANNED_NUMBER and reads them back for greenDAO's AbstractDao.
 * bindValues maps id, number and lastScannedTime to parameters 1 to 3, and readEntity maps cursor
 * offsets 0 to 2 back to the same fields. After an insert, updateKeyAfterInsert copies the
 * assigned row id onto the entity, and getKey and hasKey read it from there. Unlike
 * IDENTIFY_NUMBER, this table has no UNIQUE on NUMBER, so the same number scanned twice can
 * produce two rows.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.ScannedNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SCANNED_NUMBER".
 */
public class ScannedNumberDao extends AbstractDao<ScannedNumber, Long> {

    public static final String TABLENAME = "SCANNED_NUMBER";

    /**
     * Properties of entity ScannedNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property number = new Property(1, String.class, "number", false, "NUMBER");
        /**
         * A primitive long, so the field always holds a value and maps to a NOT NULL column; a
         * record never given a time stores 0.
         */
        public static final Property lastScannedTime = new Property(2, long.class, "lastScannedTime", false, "LAST_SCANNED_TIME");
    }

    public ScannedNumberDao(DaoConfig config) {
        super(config);
    }

    public ScannedNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LAST_SCANNED_TIME is NOT NULL while NUMBER may be NULL, matching a primitive time field
        // and a nullable String.
        db.execSQL("CREATE TABLE " + constraint + "\"SCANNED_NUMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"NUMBER\" TEXT," + //
                "\"LAST_SCANNED_TIME\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCANNED_NUMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScannedNumber entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.number;
        if (number != null) {
            stmt.bindString(2, number);
        }

        // Bound without a null check because the field is primitive; this keeps every insert
        // within the column's NOT NULL rule.
        stmt.bindLong(3, entity.lastScannedTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScannedNumber entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.number;
        if (number != null) {
            stmt.bindString(2, number);
        }

        // Repeats the same binding for Android's SQLiteStatement; the two overloads must stay in
        // step when a column is added.
        stmt.bindLong(3, entity.lastScannedTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ScannedNumber readEntity(Cursor cursor, int offset) {
        // The time at offset+2 is read with getLong and no null test, since the column cannot be
        // NULL; number may still come back null.
        ScannedNumber entity = new ScannedNumber( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getLong(offset + 2) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScannedNumber entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.number = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // Overwrites the stored time on an existing object with the row's value, for example after
        // another write changed it.
        entity.lastScannedTime = cursor.getLong(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(ScannedNumber entity, long rowId) {
        // Once set, the id makes hasKey true, so later updates of this ScannedNumber rewrite its
        // row instead of adding a new one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ScannedNumber entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScannedNumber entity) {
        // Needs a non-null entity; a null id means the record has not been inserted yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
