/*
 * Keeps one IdentifyNumber per phone number in IDENTIFY_NUMBER for greenDAO's AbstractDao.
 * bindValues turns an entity into the 11 statement parameters, and readEntity turns a cursor row
 * back into an entity; readKey and getKey expose the "_id" key, and updateKeyAfterInsert writes a
 * fresh row id back onto the entity. Boolean fields are stored as INTEGER 1 or 0 and read back
 * with a nonzero test. Field order is shared by Properties, createTable, both bindValues overloads
 * and both readEntity methods, so a change in one needs the same change in the rest.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.IdentifyNumber;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IDENTIFY_NUMBER": spam verdicts per number. NUMBER is unique, so a later
 * sync of the top-spam list replaces a number's row instead of adding a second one.
 */
public class IdentifyNumberDao extends AbstractDao<IdentifyNumber, Long> {

    public static final String TABLENAME = "IDENTIFY_NUMBER";

    /**
     * Properties of entity IdentifyNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property number = new Property(1, String.class, "number", false, "NUMBER");
        public static final Property contact = new Property(2, String.class, "contact", false, "CONTACT");
        /**
         * The constant is isTopSpam but the entity field is "topSpam"; the second argument must
         * match the field, the last one the column. The same holds for isIdentifySpam below.
         */
        public static final Property isTopSpam = new Property(3, boolean.class, "topSpam", false, "TOP_SPAM");
        public static final Property isIdentifySpam = new Property(4, boolean.class, "identifySpam", false, "IDENTIFY_SPAM");
        public static final Property tagCount = new Property(5, long.class, "tagCount", false, "TAG_COUNT");
        public static final Property userTagCount = new Property(6, long.class, "userTagCount", false, "USER_TAG_COUNT");
        public static final Property updateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public static final Property identified = new Property(8, boolean.class, "identified", false, "IDENTIFIED");
        public static final Property numberType = new Property(9, int.class, "numberType", false, "NUMBER_TYPE");
        public static final Property title = new Property(10, String.class, "title", false, "TITLE");
    }

    public IdentifyNumberDao(DaoConfig config) {
        super(config);
    }

    public IdentifyNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite lets many rows keep a NULL NUMBER despite UNIQUE, because NULLs never compare
        // equal. A plain insert of a number already present fails with a constraint error; only an
        // insert-or-replace swaps the row.
        db.execSQL("CREATE TABLE " + constraint + "\"IDENTIFY_NUMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"NUMBER\" TEXT UNIQUE ," + //
                "\"CONTACT\" TEXT," + //
                "\"TOP_SPAM\" INTEGER NOT NULL ," + //
                "\"IDENTIFY_SPAM\" INTEGER NOT NULL ," + //
                "\"TAG_COUNT\" INTEGER NOT NULL ," + //
                "\"USER_TAG_COUNT\" INTEGER NOT NULL ," + //
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + //
                "\"IDENTIFIED\" INTEGER NOT NULL ," + //
                "\"NUMBER_TYPE\" INTEGER NOT NULL ," + //
                "\"TITLE\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IDENTIFY_NUMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdentifyNumber entity) {
        // Clearing is needed because the statement is reused; nullable text fields that are
        // skipped below would otherwise keep the previous entity's values.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.number;
        if (number != null) {
            stmt.bindString(2, number);
        }

        String contact = entity.contact;
        if (contact != null) {
            stmt.bindString(3, contact);
        }

        // Booleans go in as 1 or 0, so true binds 1 at parameter 4. These columns are NOT NULL,
        // and primitive fields always have a value, so they are bound without a null check.
        stmt.bindLong(4, entity.topSpam ? 1L : 0L);

        stmt.bindLong(5, entity.identifySpam ? 1L : 0L);

        stmt.bindLong(6, entity.tagCount);

        stmt.bindLong(7, entity.userTagCount);

        stmt.bindLong(8, entity.updateTime);

        stmt.bindLong(9, entity.identified ? 1L : 0L);

        // numberType is an int widened to long for binding; readEntity narrows it back with
        // getInt.
        stmt.bindLong(10, entity.numberType);

        // TITLE is the last column, at parameter 11; a null title leaves it NULL, which the schema
        // allows.
        String title = entity.title;
        if (title != null) {
            stmt.bindString(11, title);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdentifyNumber entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String number = entity.number;
        if (number != null) {
            stmt.bindString(2, number);
        }

        String contact = entity.contact;
        if (contact != null) {
            stmt.bindString(3, contact);
        }

        // This overload repeats the DatabaseStatement version for Android's SQLiteStatement; both
        // must bind the same indices, or rows written through one path read back wrong.
        stmt.bindLong(4, entity.topSpam ? 1L : 0L);

        stmt.bindLong(5, entity.identifySpam ? 1L : 0L);

        stmt.bindLong(6, entity.tagCount);

        stmt.bindLong(7, entity.userTagCount);

        stmt.bindLong(8, entity.updateTime);

        stmt.bindLong(9, entity.identified ? 1L : 0L);

        stmt.bindLong(10, entity.numberType);

        String title = entity.title;
        if (title != null) {
            stmt.bindString(11, title);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public IdentifyNumber readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the constructor's parameter order must match offsets 0
        // to 10. For a row with TOP_SPAM 1 and IDENTIFY_SPAM 0, getShort gives 1 and 0, which
        // become true and false.
        IdentifyNumber entity = new IdentifyNumber( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), //
                cursor.getShort(offset + 3) != 0, //
                cursor.getShort(offset + 4) != 0, //
                cursor.getLong(offset + 5), //
                cursor.getLong(offset + 6), //
                cursor.getLong(offset + 7), //
                cursor.getShort(offset + 8) != 0, //
                cursor.getInt(offset + 9), //
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, IdentifyNumber entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.number = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.contact = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // Any nonzero value counts as true, so a row holding 2 also reads back as a spam verdict.
        entity.topSpam = cursor.getShort(offset + 3) != 0;
        entity.identifySpam = cursor.getShort(offset + 4) != 0;
        entity.tagCount = cursor.getLong(offset + 5);
        entity.userTagCount = cursor.getLong(offset + 6);
        entity.updateTime = cursor.getLong(offset + 7);
        entity.identified = cursor.getShort(offset + 8) != 0;
        entity.numberType = cursor.getInt(offset + 9);
        entity.title = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }

    @Override
    protected final Long updateKeyAfterInsert(IdentifyNumber entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(IdentifyNumber entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdentifyNumber entity) {
        // Callers must pass a non-null entity; a null id here means the record has not been
        // inserted yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
