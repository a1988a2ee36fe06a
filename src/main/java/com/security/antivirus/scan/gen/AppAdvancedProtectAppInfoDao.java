/*
 * Stores and loads TrustRecord objects in the APP_ADVANCED_PROTECT_APP_INFO table using greenDAO's
 * AbstractDao, with the entity's id field as the Long key. createTable and dropTable manage the
 * two-column schema (_id, PACKAGE_NAME). The base class calls bindValues to fill insert and update
 * statements, readKey and readEntity to rebuild objects from cursor rows, and updateKeyAfterInsert
 * to put the new row id into the saved object. The column order is repeated in each of these
 * methods and has to stay identical everywhere.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.TrustRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_ADVANCED_PROTECT_APP_INFO": one row per package name.
 */
public class AppAdvancedProtectAppInfoDao extends AbstractDao<TrustRecord, Long> {

    public static final String TABLENAME = "APP_ADVANCED_PROTECT_APP_INFO";

    /**
     * Properties of entity TrustRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index argument (0, 1) doubles as the column position, so it must follow the CREATE
         * TABLE order.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
    }

    public AppAdvancedProtectAppInfoDao(DaoConfig config) {
        super(config);
    }

    public AppAdvancedProtectAppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields "CREATE TABLE IF NOT EXISTS ...", which is a no-op when the table is
        // already present. Passing false makes a second call fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_ADVANCED_PROTECT_APP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //
                "\"PACKAGE_NAME\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_ADVANCED_PROTECT_APP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrustRecord entity) {
        // Null fields are not bound, so clearing the old bindings is what turns them into NULL. A
        // null id leaves _id to AUTOINCREMENT.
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
    protected final void bindValues(SQLiteStatement stmt, TrustRecord entity) {
        // This is the same binding as the DatabaseStatement overload, against Android's
        // SQLiteStatement. A change to one body needs the same change in the other.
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
        // Bind indexes are 1-based, while cursor columns are read as offset plus a 0-based
        // position. With offset 0, _id is cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrustRecord readEntity(Cursor cursor, int offset) {
        TrustRecord entity = new TrustRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) //
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrustRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(TrustRecord entity, long rowId) {
        // After this, getKey returns rowId and hasKey is true for the object.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(TrustRecord entity) {
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrustRecord entity) {
        // This dereferences entity directly, so the caller must pass a non-null entity.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
