/*
 * Persists LearningRecord objects in the APP_ADVANCED_PROTECT_LEARNING_INFO table through
 * greenDAO's AbstractDao, with a Long id as key, a nullable package name, an int activeCount and a
 * boolean userRemoved. createTable and dropTable handle the schema. bindValues writes the four
 * fields by position for inserts and updates, and readEntity reads them back in the same order
 * from a cursor. updateKeyAfterInsert copies the assigned row id into the entity. The two
 * primitive columns are declared NOT NULL and are always bound, while id and packageName are bound
 * only when present.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.LearningRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_ADVANCED_PROTECT_LEARNING_INFO".
 */
public class AppAdvancedProtectLearningInfoDao extends AbstractDao<LearningRecord, Long> {

    public static final String TABLENAME = "APP_ADVANCED_PROTECT_LEARNING_INFO";

    /**
     * Properties of entity LearningRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * activeCount and userRemoved are Java primitives, so their columns are NOT NULL. The code
         * below binds and reads them without null checks.
         */
        public static final Property activeCount = new Property(2, int.class, "activeCount", false, "ACTIVE_COUNT");
        public static final Property userRemoved = new Property(3, boolean.class, "userRemoved", false, "USER_REMOVED");
    }

    public AppAdvancedProtectLearningInfoDao(DaoConfig config) {
        super(config);
    }

    public AppAdvancedProtectLearningInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here (_id, PACKAGE_NAME, ACTIVE_COUNT, USER_REMOVED) is the order every
        // bind index and cursor offset in this class assumes.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_ADVANCED_PROTECT_LEARNING_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT," + //
                "\"ACTIVE_COUNT\" INTEGER NOT NULL ," + //
                "\"USER_REMOVED\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_ADVANCED_PROTECT_LEARNING_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LearningRecord entity) {
        // The statement can be reused, and id and packageName are skipped when null, so clearing
        // is what makes them NULL instead of the previous row's values.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        // The int count is widened to long for binding. It is bound even when 0, since the column
        // does not accept NULL.
        stmt.bindLong(3, entity.activeCount);

        // SQLite has no boolean type, so the flag is stored as the integer 1 for true and 0 for
        // false.
        stmt.bindLong(4, entity.userRemoved ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LearningRecord entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        stmt.bindLong(3, entity.activeCount);

        // The same 1/0 encoding must be kept in this SQLiteStatement overload as in the
        // DatabaseStatement one above.
        stmt.bindLong(4, entity.userRemoved ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LearningRecord readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. With offset 0, activeCount is cursor
        // column 2 and userRemoved is column 3. Any nonzero stored value reads back as true, so a
        // 1 written by bindValues becomes true.
        LearningRecord entity = new LearningRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
                cursor.getInt(offset + 2), //
                cursor.getShort(offset + 3) != 0 //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LearningRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.activeCount = cursor.getInt(offset + 2);
        // This refreshes an existing object in place, using the same decoding as the constructor
        // path.
        entity.userRemoved = cursor.getShort(offset + 3) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(LearningRecord entity, long rowId) {
        // The new row id is stored in the entity, so the object now counts as persisted for
        // hasKey.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(LearningRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LearningRecord entity) {
        // entity is dereferenced directly and must be non-null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
