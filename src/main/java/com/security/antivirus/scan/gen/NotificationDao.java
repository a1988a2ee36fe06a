/*
 * Persists NotificationRecord objects in the three-column NOTIFICATION table (_id,
 * NOTIFICATION_ID, TIMESTAMP) for greenDAO's AbstractDao. bindValues writes the fields at
 * statement indexes 1 to 3. readKey and the readEntity pair read them from cursor positions offset
 * to offset + 2. updateKeyAfterInsert stores the row id SQLite assigns on the record.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.NotificationRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationDao
        extends AbstractDao<NotificationRecord, Long> {
    public static final String TABLENAME = "NOTIFICATION";

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * NOTIFICATION_ID is UNIQUE, so the table holds at most one row per notification id: inserting
     * a second record with, say, id 42 violates the constraint and the insert fails. ifNotExists
     * true adds IF NOT EXISTS, so an existing table is left as it is.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String tableDefinition = "\"NOTIFICATION\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NOTIFICATION_ID\" INTEGER NOT NULL UNIQUE ,\"TIMESTAMP\" INTEGER NOT NULL );";
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableDefinition;
        db.execSQL(sql);
    }

    /**
     * Drops the table and all its rows; ifExists true skips the error when the table is missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sql = new StringBuilder().append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("\"NOTIFICATION\"");
        db.execSQL(sql.toString());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationRecord entity) {
        // Clears the reused statement so that an entity without an id leaves index 1 NULL for
        // SQLite to fill, instead of inheriting the previous binding.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        int notificationId = entity.getNotificationId();
        stmt.bindLong(2, notificationId);
        long timestamp = entity.getTimestamp();
        stmt.bindLong(3, timestamp);
    }

    /**
     * Makes the same bindings for a raw SQLiteStatement. Both overloads must keep index 2 for
     * NOTIFICATION_ID and index 3 for TIMESTAMP, the int being widened to long on the way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        int notificationId = entity.getNotificationId();
        long notificationIdValue = notificationId;
        stmt.bindLong(2, notificationIdValue);
        long timestamp = entity.getTimestamp();
        stmt.bindLong(3, timestamp);
    }

    /**
     * Reads the id at position offset, returning null for SQL NULL.
     */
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
     * Builds a new record from positions offset, offset + 1 and offset + 2; with offset 5,
     * TIMESTAMP comes from position 7. The two integer columns are NOT NULL, so they are read
     * without a null check.
     */
    @Override
    public NotificationRecord readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean idIsNull = cursor.isNull(idIndex);
        Long id = null;
        if (!idIsNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            id = Long.valueOf(l);
        }
        int notificationIdIndex = offset + 1;
        int notificationId = cursor.getInt(notificationIdIndex);
        int timestampIndex = offset + 2;
        long timestamp = cursor.getLong(timestampIndex);
        NotificationRecord entity = new NotificationRecord(id, notificationId, timestamp);
        return entity;
    }

    /**
     * Copies the new row id onto the record and returns it as the record's key.
     */
    @Override
    protected final Long updateKeyAfterInsert(NotificationRecord entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * A null record gives a null key rather than an exception.
     */
    @Override
    public Long getKey(NotificationRecord entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Refreshes an existing record in place from the same positions the constructing readEntity
     * uses.
     */
    @Override
    public void readEntity(Cursor cursor, NotificationRecord entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.notificationId = cursor.getInt(offset + 1);
        entity.timestamp = cursor.getLong(offset + 2);
    }

    /**
     * Requires a non-null record; returns true only when its id is set.
     */
    @Override
    public boolean hasKey(NotificationRecord entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Column mapping of the entity's fields.
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the cursor positions used above; only Id is the primary key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property NotificationId = new Property(1, int.class, "notificationId", false, "NOTIFICATION_ID");
        public static final Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
    }
}
