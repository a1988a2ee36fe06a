/*
 * Stores ScanCache2 objects in the SCAN_CACHE2 table for greenDAO's AbstractDao, one row per KEY
 * value. Each row holds a package name, an integer SCORE, an optional PROBLEM text and a
 * TIME_CREATE value. createTable fixes the column order, bindValues writes the fields at statement
 * indexes 1 to 6, and readKey and the readEntity pair read cursor positions offset to offset + 5.
 * updateKeyAfterInsert puts the assigned row id on the entity.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.engine.storage.model.entity.ScanCache2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ScanCache2Dao
        extends AbstractDao<ScanCache2, Long> {
    public static final String TABLENAME = "SCAN_CACHE2";

    public ScanCache2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * KEY is NOT NULL UNIQUE, so inserting an entity whose key is already stored fails on the
     * constraint. PACKAGE_NAME is NOT NULL but may repeat across rows, and PROBLEM is the only
     * data column that may be NULL. ifNotExists true adds IF NOT EXISTS.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String tableDefinition = "\"SCAN_CACHE2\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"KEY\" TEXT NOT NULL UNIQUE ,\"PACKAGE_NAME\" TEXT NOT NULL ,\"SCORE\" INTEGER NOT NULL ,\"PROBLEM\" TEXT,\"TIME_CREATE\" INTEGER NOT NULL );";
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableDefinition;
        db.execSQL(sql);
    }

    /**
     * Drops the table and all its rows; ifExists true makes a missing table a no-op.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sql = new StringBuilder().append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("\"SCAN_CACHE2\"");
        db.execSQL(sql.toString());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScanCache2 entity) {
        // Clearing matters for id and problem, the only fields bound conditionally: without it, a
        // null problem would inherit the previous entity's text at index 5.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        // key and packageName are bound without null checks, so both must be set before the entity
        // is written, matching their NOT NULL columns.
        String key = entity.getKey();
        stmt.bindString(2, key);
        String packageName = entity.getPackageName();
        stmt.bindString(3, packageName);
        int score = entity.getScore();
        stmt.bindLong(4, score);
        // A null problem is left unbound and so stays NULL after clearBindings.
        String problem = entity.getProblem();
        if (problem != null) {
            stmt.bindString(5, problem);
        }
        long timeCreate = entity.getTimeCreate();
        stmt.bindLong(6, timeCreate);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ScanCache2 entity) {
        // Uses the same six indexes as the DatabaseStatement overload; changing one without the
        // other would write fields into different columns depending on the path.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        String key = entity.getKey();
        stmt.bindString(2, key);
        String packageName = entity.getPackageName();
        stmt.bindString(3, packageName);
        int score = entity.getScore();
        // The int score is widened to long; a score of -1 is stored as -1, and getInt reads it
        // back unchanged.
        long scoreValue = score;
        stmt.bindLong(4, scoreValue);
        String problem = entity.getProblem();
        if (problem != null) {
            stmt.bindString(5, problem);
        }
        long timeCreate = entity.getTimeCreate();
        stmt.bindLong(6, timeCreate);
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
     * Positions follow createTable: with offset 0, KEY is 1, PACKAGE_NAME 2, SCORE 3, PROBLEM 4
     * and TIME_CREATE 5. Only PROBLEM is null-checked here; KEY and PACKAGE_NAME are read
     * directly, relying on their NOT NULL columns.
     */
    @Override
    public ScanCache2 readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean idIsNull = cursor.isNull(idIndex);
        Long id = null;
        if (!idIsNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            id = Long.valueOf(l);
        }
        int keyIndex = offset + 1;
        String key = cursor.getString(keyIndex);
        int packageNameIndex = offset + 2;
        String packageName = cursor.getString(packageNameIndex);
        int scoreIndex = offset + 3;
        int score = cursor.getInt(scoreIndex);
        int problemIndex = offset + 4;
        boolean problemIsNull = cursor.isNull(problemIndex);
        String problem = null;
        if (!problemIsNull) {
            int problemColumn = offset + 4;
            problem = cursor.getString(problemColumn);
        }
        int timeCreateIndex = offset + 5;
        long timeCreate = cursor.getLong(timeCreateIndex);
        ScanCache2 entity = new ScanCache2(id, key, packageName, score, problem, timeCreate);
        return entity;
    }

    /**
     * Stores the id SQLite returned on the entity and returns it boxed as the key, so later
     * updates and deletes of this object find its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(ScanCache2 entity, long rowId) {
        entity.setId(rowId);
        return Long.valueOf(rowId);
    }

    /**
     * A null entity, or one whose id is unset, gives a null key.
     */
    @Override
    public Long getKey(ScanCache2 entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Refreshes in place; unlike the constructing readEntity, this also null-checks KEY and
     * PACKAGE_NAME.
     */
    @Override
    public void readEntity(Cursor cursor, ScanCache2 entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.packageName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.score = cursor.getInt(offset + 3);
        entity.problem = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.timeCreate = cursor.getLong(offset + 5);
    }

    /**
     * Needs a non-null entity; returns true once its id is set.
     */
    @Override
    public boolean hasKey(ScanCache2 entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Column mapping of the entity's fields.
    public static class Properties {
        /**
         * Ordinals 0 to 5 match cursor positions offset to offset + 5; Id is the only primary key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Key = new Property(1, String.class, "key", false, "KEY");
        public static final Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
        public static final Property Score = new Property(3, int.class, "score", false, "SCORE");
        public static final Property Problem = new Property(4, String.class, "problem", false, "PROBLEM");
        public static final Property Time_create = new Property(5, long.class, "time_create", false, "TIME_CREATE");
    }
}
