/*
 * Maps AlertRecord objects to rows of the APP_ADVANCED_BLACK_MAGIC_LEARNING table through
 * greenDAO's AbstractDao, keyed by the Long held in the entity's id field. The static createTable
 * and dropTable build and remove the schema. bindValues copies an entity into an insert or update
 * statement. readKey and readEntity turn a cursor row back into fields, and updateKeyAfterInsert
 * stores the new row id in the entity. All of them rely on the same column order, _id then
 * PACKAGE_NAME, so a column added in one place must go at the same position in every method.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.AlertRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_ADVANCED_BLACK_MAGIC_LEARNING": one row per package name.
 */
public class AppAdvancedBlackMagicLearningDao extends AbstractDao<AlertRecord, Long> {

    public static final String TABLENAME = "APP_ADVANCED_BLACK_MAGIC_LEARNING";

    /**
     * Properties of entity AlertRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true primary-key flag make id the key the base class works with. Each
         * ordinal must match the column's position in createTable, its bind index minus one, and
         * its cursor offset below.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
    }

    public AppAdvancedBlackMagicLearningDao(DaoConfig config) {
        super(config);
    }

    public AppAdvancedBlackMagicLearningDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // "APP_ADVANCED_BLACK_MAGIC_LEARNING" (...), so running it against a database that already
        // has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_ADVANCED_BLACK_MAGIC_LEARNING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_ADVANCED_BLACK_MAGIC_LEARNING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlertRecord entity) {
        // Clearing first matters because a statement can be reused. A null id or packageName is
        // skipped rather than bound, so it reads as SQL NULL only because the earlier bindings
        // were cleared. With _id left NULL, SQLite's AUTOINCREMENT picks the key.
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
    protected final void bindValues(SQLiteStatement stmt, AlertRecord entity) {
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
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 2, the key
        // comes from column 2 and the package name from column 3. A NULL _id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AlertRecord readEntity(Cursor cursor, int offset) {
        AlertRecord entity = new AlertRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AlertRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(AlertRecord entity, long rowId) {
        // Writing the row id back makes hasKey true afterwards, so a later update or delete of the
        // same object finds its row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(AlertRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlertRecord entity) {
        // Unlike getKey, this reads entity.id without a null check, so entity must not be null
        // here.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
