/*
 * Keeps PackageIdRecord objects in the NOTIFICATION_WHITE_LIST_INFO table, one row per package
 * name, for greenDAO's AbstractDao. bindValues writes _id and PACKAGE_NAME at statement indexes 1
 * and 2. readKey and the readEntity pair read them at cursor positions offset and offset + 1.
 * updateKeyAfterInsert stores the assigned row id on the object.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.PackageIdRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationWhiteListInfoDao
        extends AbstractDao<PackageIdRecord, Long> {
    public static final String TABLENAME = "NOTIFICATION_WHITE_LIST_INFO";

    public NotificationWhiteListInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * PACKAGE_NAME is NOT NULL UNIQUE, so a package appears at most once; inserting a name that is
     * already present fails on the constraint. ifNotExists true adds IF NOT EXISTS.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String tableDefinition = "\"NOTIFICATION_WHITE_LIST_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PACKAGE_NAME\" TEXT NOT NULL UNIQUE );";
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableDefinition;
        db.execSQL(sql);
    }

    /**
     * Drops the table and every stored package; ifExists true makes a missing table a no-op.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sql = new StringBuilder().append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("\"NOTIFICATION_WHITE_LIST_INFO\"");
        db.execSQL(sql.toString());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PackageIdRecord entity) {
        // Clearing leaves index 1 NULL when the record has no id, so SQLite assigns one instead of
        // reusing the last bound id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        // Bound with no null check, so the record must carry a package name before it is written,
        // matching the NOT NULL column.
        String packageName = entity.getPackageName();
        stmt.bindString(2, packageName);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PackageIdRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        // As in the other overload, packageName has to be non-null here.
        String packageName = entity.getPackageName();
        stmt.bindString(2, packageName);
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
     * Reads the package name directly with getString, relying on the NOT NULL column; with offset
     * 0, _id is at position 0 and PACKAGE_NAME at 1.
     */
    @Override
    public PackageIdRecord readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean idIsNull = cursor.isNull(idIndex);
        Long id = null;
        if (!idIsNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            id = Long.valueOf(l);
        }
        int packageNameIndex = offset + 1;
        String packageName = cursor.getString(packageNameIndex);
        PackageIdRecord entity = new PackageIdRecord(id, packageName);
        return entity;
    }

    /**
     * Stores the row id SQLite returned on the record and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(PackageIdRecord entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    @Override
    public Long getKey(PackageIdRecord entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Refreshes the record in place; here PACKAGE_NAME is still checked with isNull.
     */
    @Override
    public void readEntity(Cursor cursor, PackageIdRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    /**
     * Requires a non-null record; returns true once its id is set.
     */
    @Override
    public boolean hasKey(PackageIdRecord entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Column mapping of the entity's fields.
    public static class Properties {
        /**
         * Ordinal 1 for packageName matches cursor position offset + 1, and only Id is the primary
         * key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
    }
}
