/*
 * Maps ScanLog entities to and from the SECURITY_LOG_MODEL table for greenDAO's AbstractDao.
 * createTable builds the table, bindValues writes an entity's sixteen fields to statement slots
 * 1-16 on insert or update, and readEntity rebuilds an entity from cursor columns that start at a
 * given offset. Each of these steps addresses columns only by position, so the Properties
 * ordinals, the CREATE TABLE column list, the bind indexes and the cursor reads must all keep one
 * order. The key is the autoincrement _id, which is copied into the entity after an insert so that
 * later updates and deletes can find the row.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.ScanLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SECURITY_LOG_MODEL". Callers query the log type (32, 1024, 2048, 8192, ...)
 * as level, the package in detail as key and the processed flag in payload as processed; the
 * LEVEL column holds the package level.
 */
public class SecurityLogModelDao extends AbstractDao<ScanLog, Long> {

    public static final String TABLENAME = "SECURITY_LOG_MODEL";

    /**
     * Properties of entity ScanLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Property's ordinal is its column position: readEntity reads ordinal i at cursor index
         * offset + i, and bindValues binds it at index i + 1, so id is ordinal 0 and bind slot 1.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Java field named level points at the TYPE column, which is filled from entity.type,
         * so Properties.level.eq(x) matches rows whose TYPE is x; a filter on the LEVEL column
         * must use packageLevel.
         */
        public static final Property level = new Property(1, int.class, "type", false, "TYPE");
        public static final Property Timestamp = new Property(2, Long.class, "timestamp", false, "TIMESTAMP");
        public static final Property elapsed = new Property(3, long.class, "elapsed", false, "ELAPSED");
        public static final Property title = new Property(4, String.class, "title", false, "TITLE");
        public static final Property idsText = new Property(5, String.class, "idsText", false, "IDS_TEXT");
        public static final Property extra = new Property(6, String.class, "extra", false, "EXTRA");
        public static final Property boolText = new Property(7, String.class, "boolText", false, "BOOL_TEXT");
        public static final Property errorCode = new Property(8, int.class, "errorCode", false, "ERROR_CODE");
        public static final Property namesText = new Property(9, String.class, "namesText", false, "NAMES_TEXT");
        /**
         * key reads and writes the DETAIL column, which is filled from entity.detail.
         */
        public static final Property key = new Property(10, String.class, "detail", false, "DETAIL");
        public static final Property resultText = new Property(11, String.class, "resultText", false, "RESULT_TEXT");
        /**
         * processed maps to PAYLOAD, a TEXT column filled from entity.payload, so conditions on it
         * compare strings, not numbers or booleans.
         */
        public static final Property processed = new Property(12, String.class, "payload", false, "PAYLOAD");
        public static final Property packageLevel = new Property(13, int.class, "level", false, "LEVEL");
        public static final Property count = new Property(14, int.class, "count", false, "COUNT");
        public static final Property codesText = new Property(15, String.class, "codesText", false, "CODES_TEXT");
    }

    public SecurityLogModelDao(DaoConfig config) {
        super(config);
    }

    public SecurityLogModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an SQLite
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL columns (TYPE, ELAPSED, ERROR_CODE, LEVEL, COUNT) match the primitive int
        // and long fields, which bindValues always binds; every other column is nullable, matching
        // a field that may be left unbound. AUTOINCREMENT keeps SQLite from reusing the ids of
        // deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"SECURITY_LOG_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"TYPE\" INTEGER NOT NULL ," + //
                "\"TIMESTAMP\" INTEGER," + //
                "\"ELAPSED\" INTEGER NOT NULL ," + //
                "\"TITLE\" TEXT," + //
                "\"IDS_TEXT\" TEXT," + //
                "\"EXTRA\" TEXT," + //
                "\"BOOL_TEXT\" TEXT," + //
                "\"ERROR_CODE\" INTEGER NOT NULL ," + //
                "\"NAMES_TEXT\" TEXT," + //
                "\"DETAIL\" TEXT," + //
                "\"RESULT_TEXT\" TEXT," + //
                "\"PAYLOAD\" TEXT," + //
                "\"LEVEL\" INTEGER NOT NULL ," + //
                "\"COUNT\" INTEGER NOT NULL ," + //
                "\"CODES_TEXT\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists turns the statement into DROP TABLE IF EXISTS, so dropping a table that was
        // never created does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SECURITY_LOG_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanLog entity) {
        // greenDAO reuses compiled statements, and a null field below skips its bind; without
        // clearBindings that slot would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves slot 1 as NULL, so on insert SQLite assigns the next autoincrement
        // value, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Primitive fields are bound every time, so an unset value is stored as 0 rather than
        // NULL.
        stmt.bindLong(2, entity.type);

        Long Timestamp = entity.timestamp;
        if (Timestamp != null) {
            stmt.bindLong(3, Timestamp);
        }

        stmt.bindLong(4, entity.elapsed);

        String title = entity.title;
        if (title != null) {
            stmt.bindString(5, title);
        }

        String idsText = entity.idsText;
        if (idsText != null) {
            stmt.bindString(6, idsText);
        }

        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(7, extra);
        }

        String boolText = entity.boolText;
        if (boolText != null) {
            stmt.bindString(8, boolText);
        }

        stmt.bindLong(9, entity.errorCode);

        String namesText = entity.namesText;
        if (namesText != null) {
            stmt.bindString(10, namesText);
        }

        String key = entity.detail;
        if (key != null) {
            stmt.bindString(11, key);
        }

        String resultText = entity.resultText;
        if (resultText != null) {
            stmt.bindString(12, resultText);
        }

        String processed = entity.payload;
        if (processed != null) {
            stmt.bindString(13, processed);
        }

        stmt.bindLong(14, entity.level);

        stmt.bindLong(15, entity.count);

        String codesText = entity.codesText;
        if (codesText != null) {
            stmt.bindString(16, codesText);
        }
    }

    /**
     * Same slot order and null handling as the DatabaseStatement overload, but for Android's
     * SQLiteStatement; any column change has to be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanLog entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.type);

        Long Timestamp = entity.timestamp;
        if (Timestamp != null) {
            stmt.bindLong(3, Timestamp);
        }

        stmt.bindLong(4, entity.elapsed);

        String title = entity.title;
        if (title != null) {
            stmt.bindString(5, title);
        }

        String idsText = entity.idsText;
        if (idsText != null) {
            stmt.bindString(6, idsText);
        }

        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(7, extra);
        }

        String boolText = entity.boolText;
        if (boolText != null) {
            stmt.bindString(8, boolText);
        }

        stmt.bindLong(9, entity.errorCode);

        String namesText = entity.namesText;
        if (namesText != null) {
            stmt.bindString(10, namesText);
        }

        String key = entity.detail;
        if (key != null) {
            stmt.bindString(11, key);
        }

        String resultText = entity.resultText;
        if (resultText != null) {
            stmt.bindString(12, resultText);
        }

        String processed = entity.payload;
        if (processed != null) {
            stmt.bindString(13, processed);
        }

        stmt.bindLong(14, entity.level);

        stmt.bindLong(15, entity.count);

        String codesText = entity.codesText;
        if (codesText != null) {
            stmt.bindString(16, codesText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this entity's block in the cursor; a NULL there gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ScanLog readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this table's first column, so the same code still works
        // when the columns begin later in a wider row; the constructor arguments follow the column
        // order 0 to 15.
        ScanLog entity = new ScanLog( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.getInt(offset + 1), //
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), //
                cursor.getLong(offset + 3), //
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), //
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), //
                cursor.getInt(offset + 8), //
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), //
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), //
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), //
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), //
                cursor.getInt(offset + 13), //
                cursor.getInt(offset + 14), //
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScanLog entity, int offset) {
        // Overwrites every field of an existing entity in place, reading the columns in the same
        // order as the constructor overload above.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.type = cursor.getInt(offset + 1);
        entity.timestamp = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.elapsed = cursor.getLong(offset + 3);
        entity.title = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.idsText = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.extra = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.boolText = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.errorCode = cursor.getInt(offset + 8);
        entity.namesText = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.detail = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.resultText = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.payload = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.level = cursor.getInt(offset + 13);
        entity.count = cursor.getInt(offset + 14);
        entity.codesText = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
    }

    @Override
    protected final Long updateKeyAfterInsert(ScanLog entity, long rowId) {
        // Copies SQLite's new row id into the entity, so a ScanLog inserted with a null id holds
        // its key afterwards.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ScanLog entity) {
        // Accepts null and returns null for it.
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScanLog entity) {
        // Unlike getKey, this needs a non-null entity; it is false while id is null, for example
        // before the first insert.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
