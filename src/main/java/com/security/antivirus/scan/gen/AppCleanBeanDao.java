/*
 * Maps ProcessRecord objects to the APP_CLEAN_BEAN table through greenDAO's AbstractDao. Each row
 * has a Long key, a nullable package name, and four NOT NULL numbers: first seen, last seen, a
 * count kept in the AUTO_RESTART_COUNT column, and a duration. createTable and dropTable manage
 * the schema. bindValues writes an entity into a statement by position, readEntity rebuilds one
 * from a cursor, and updateKeyAfterInsert records the row id after an insert. The same column
 * order appears in the schema, the Properties ordinals, both bindValues overloads and both
 * readEntity methods, so all of them must change together.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.ProcessRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_CLEAN_BEAN": per-package clean records; count is the auto-restart count.
 */
public class AppCleanBeanDao extends AbstractDao<ProcessRecord, Long> {

    public static final String TABLENAME = "APP_CLEAN_BEAN";

    /**
     * Properties of entity ProcessRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * firstSeen, lastSeen and duration are primitive longs, so their columns are NOT NULL and
         * are always bound.
         */
        public static final Property firstSeen = new Property(2, long.class, "firstSeen", false, "FIRST_SEEN");
        public static final Property lastSeen = new Property(3, long.class, "lastSeen", false, "LAST_SEEN");
        /**
         * The constant is named autoRestartCount, but its property name is count, matching the
         * entity field that bindValues and readEntity use. Its column is AUTO_RESTART_COUNT at
         * ordinal 4.
         */
        public static final Property autoRestartCount = new Property(4, int.class, "count", false, "AUTO_RESTART_COUNT");
        public static final Property duration = new Property(5, long.class, "duration", false, "DURATION");
    }

    public AppCleanBeanDao(DaoConfig config) {
        super(config);
    }

    public AppCleanBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, "IF NOT EXISTS " is inserted before the table name, so the call
        // is harmless when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_CLEAN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"FIRST_SEEN\" INTEGER NOT NULL ," + //
                "\"LAST_SEEN\" INTEGER NOT NULL ," + //
                "\"AUTO_RESTART_COUNT\" INTEGER NOT NULL ," + //
                "\"DURATION\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_CLEAN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProcessRecord entity) {
        // Only id and packageName can be skipped, and clearing ensures a skipped one is NULL
        // rather than the last bound value. A NULL _id lets AUTOINCREMENT assign the key.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        // Indexes 3 to 6 follow the column order FIRST_SEEN, LAST_SEEN, AUTO_RESTART_COUNT,
        // DURATION. Swapping two of these lines would store values in the wrong columns without
        // any error.
        stmt.bindLong(3, entity.firstSeen);

        stmt.bindLong(4, entity.lastSeen);

        // The int count is widened to long. It reads back with getInt, so it keeps its value.
        stmt.bindLong(5, entity.count);

        stmt.bindLong(6, entity.duration);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProcessRecord entity) {
        // This overload has the same body as the DatabaseStatement one. Both must be kept in step.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        stmt.bindLong(3, entity.firstSeen);

        stmt.bindLong(4, entity.lastSeen);

        stmt.bindLong(5, entity.count);

        stmt.bindLong(6, entity.duration);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProcessRecord readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order and must match ProcessRecord's constructor
        // parameters. With offset 0, count comes from cursor column 4 and duration from column 5.
        ProcessRecord entity = new ProcessRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getLong(offset + 2), //
                cursor.getLong(offset + 3), //
                cursor.getInt(offset + 4), //
                cursor.getLong(offset + 5) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProcessRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.firstSeen = cursor.getLong(offset + 2);
        entity.lastSeen = cursor.getLong(offset + 3);
        // The AUTO_RESTART_COUNT column lands in the entity's count field, the same field
        // bindValues wrote it from.
        entity.count = cursor.getInt(offset + 4);
        entity.duration = cursor.getLong(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(ProcessRecord entity, long rowId) {
        // Writing rowId back makes hasKey true, so later updates target this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(ProcessRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProcessRecord entity) {
        // This has no null guard, unlike getKey, so entity must be non-null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
