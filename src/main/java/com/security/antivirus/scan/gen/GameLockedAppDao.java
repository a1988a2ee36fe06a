/*
 * Stores GameLockedRecord objects in GAME_LOCKED_APP, a table of an auto-assigned key plus one
 * text column, through greenDAO's AbstractDao. AbstractDao asks bindValues to turn an entity into
 * statement parameters, asks readEntity or readKey to turn a cursor row back into an entity or
 * key, and asks updateKeyAfterInsert to record the row id SQLite assigned. Both bindValues
 * overloads and both readEntity methods must keep the same column order as createTable: key first,
 * package name second.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.GameLockedRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME_LOCKED_APP": one row per package name.
 */
public class GameLockedAppDao extends AbstractDao<GameLockedRecord, Long> {

    public static final String TABLENAME = "GAME_LOCKED_APP";

    /**
     * Properties of entity GameLockedRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Java name "packageName" and column "PACKAGE_NAME" are what QueryBuilder conditions built
         * from this property refer to; ordinal 1 is the cursor offset of that column.
         */
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
    }

    public GameLockedAppDao(DaoConfig config) {
        super(config);
    }

    public GameLockedAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, running this on a database that already has GAME_LOCKED_APP
        // makes SQLite fail with a table-exists error; true turns that into a no-op.
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_LOCKED_APP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_LOCKED_APP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameLockedRecord entity) {
        // Bindings persist on a reused statement, so they are cleared before binding; a null
        // packageName then reaches the row as NULL rather than as the last entity's name.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameLockedRecord entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.packageName;
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
    }

    /**
     * Only the key column is read here, at offset+0; a NULL key yields null, not 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GameLockedRecord readEntity(Cursor cursor, int offset) {
        // Offset is where this table's columns begin in the cursor row; a plain query uses 0, and
        // a cursor that puts other columns first passes a larger value.
        GameLockedRecord entity = new GameLockedRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GameLockedRecord entity, int offset) {
        // Unlike the other readEntity, this overwrites an existing object in place, so every field
        // listed here is replaced, including a null from the row.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(GameLockedRecord entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GameLockedRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GameLockedRecord entity) {
        return entity.id != null;
    }

    /**
     * Returning true tells AbstractDao that GameLockedRecord fields may be set in place, as
     * readEntity and updateKeyAfterInsert do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
