/*
 * Maps CallItem objects to the CALL_BLACK_NUMBER table through greenDAO's AbstractDao. Each row
 * has a Long key, a NOT NULL long TIME, and five nullable text columns: the number, a formatted
 * number, a location, a contact name and a photo id. createTable and dropTable manage the schema.
 * bindValues writes an entity by position for inserts and updates, readEntity rebuilds one from a
 * cursor in the same order, and updateKeyAfterInsert puts the new row id into the entity. Because
 * seven columns are addressed by position in several places, adding or reordering a field means
 * changing the schema, Properties ordinals, both bindValues overloads and both readEntity methods
 * together.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.CallItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CALL_BLACK_NUMBER": the blocked numbers, stored as digits only.
 */
public class CallBlackNumberDao extends AbstractDao<CallItem, Long> {

    public static final String TABLENAME = "CALL_BLACK_NUMBER";

    /**
     * Properties of entity CallItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constant is named timestamp, but its property name is time, matching the entity
         * field that bindValues and readEntity use. Its column is TIME.
         */
        public static final Property timestamp = new Property(1, long.class, "time", false, "TIME");
        /**
         * Ordinals 2 to 6 are the text columns, all nullable, in the order the bind and read code
         * expects.
         */
        public static final Property number = new Property(2, String.class, "number", false, "NUMBER");
        public static final Property formattedNumber = new Property(3, String.class, "formattedNumber", false, "FORMATTED_NUMBER");
        public static final Property location = new Property(4, String.class, "location", false, "LOCATION");
        public static final Property contactName = new Property(5, String.class, "contactName", false, "CONTACT_NAME");
        public static final Property photoId = new Property(6, String.class, "photoId", false, "PHOTO_ID");
    }

    public CallBlackNumberDao(DaoConfig config) {
        super(config);
    }

    public CallBlackNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, "IF NOT EXISTS " is added after CREATE TABLE, so the call does
        // nothing when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_BLACK_NUMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"TIME\" INTEGER NOT NULL ," + //
                "\"NUMBER\" TEXT," + //
                "\"FORMATTED_NUMBER\" TEXT," + //
                "\"LOCATION\" TEXT," + //
                "\"CONTACT_NAME\" TEXT," + //
                "\"PHOTO_ID\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_BLACK_NUMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallItem entity) {
        // Six of the seven values can be skipped when null, so clearing is what keeps a reused
        // statement from carrying over the previous call's strings. A null id leaves _id to
        // AUTOINCREMENT.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // time is a primitive long and is always bound at index 2, right after the key, matching
        // the NOT NULL TIME column.
        stmt.bindLong(2, entity.time);

        // Indexes 3 to 7 follow the column order NUMBER, FORMATTED_NUMBER, LOCATION, CONTACT_NAME,
        // PHOTO_ID. Each string is bound only when non-null, so a null field is stored as NULL.
        String number = entity.number;
        if (number != null) {
            stmt.bindString(3, number);
        }

        String formattedNumber = entity.formattedNumber;
        if (formattedNumber != null) {
            stmt.bindString(4, formattedNumber);
        }

        String location = entity.location;
        if (location != null) {
            stmt.bindString(5, location);
        }

        String contactName = entity.contactName;
        if (contactName != null) {
            stmt.bindString(6, contactName);
        }

        String photoId = entity.photoId;
        if (photoId != null) {
            stmt.bindString(7, photoId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallItem entity) {
        // This overload repeats the DatabaseStatement binding for Android's SQLiteStatement. Both
        // bodies must bind the same fields at the same indexes.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.time);

        String number = entity.number;
        if (number != null) {
            stmt.bindString(3, number);
        }

        String formattedNumber = entity.formattedNumber;
        if (formattedNumber != null) {
            stmt.bindString(4, formattedNumber);
        }

        String location = entity.location;
        if (location != null) {
            stmt.bindString(5, location);
        }

        String contactName = entity.contactName;
        if (contactName != null) {
            stmt.bindString(6, contactName);
        }

        String photoId = entity.photoId;
        if (photoId != null) {
            stmt.bindString(7, photoId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin. With offset 0, the key is cursor column
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallItem readEntity(Cursor cursor, int offset) {
        // The arguments are given in column order and must match CallItem's constructor
        // parameters. With offset 0, time is column 1, number is column 2 and photoId is column 6.
        // Only time is read without a null check, because its column is NOT NULL.
        CallItem entity = new CallItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.getLong(offset + 1), //
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), //
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallItem entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        // This refreshes an existing object in place, using the same offsets as the constructor
        // path above.
        entity.time = cursor.getLong(offset + 1);
        entity.number = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.formattedNumber = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.location = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.contactName = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.photoId = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    @Override
    protected final Long updateKeyAfterInsert(CallItem entity, long rowId) {
        // Storing rowId in the entity makes hasKey true, so later updates and deletes address this
        // row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(CallItem entity) {
        if (entity != null) {
            // A null entity gives a null key here instead of throwing.
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallItem entity) {
        // Unlike getKey, this has no null guard, so entity must be non-null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this table, not only insert
        // them.
        return true;
    }

}
