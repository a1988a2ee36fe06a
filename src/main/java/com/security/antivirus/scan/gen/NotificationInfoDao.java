/*
 * Stores NotificationInfo2 objects in the NOTIFICATION_INFO table on behalf of greenDAO's
 * AbstractDao, with the same nine columns, in the same order, as MESSAGE_SECURITY_INFO. Writes run
 * through bindValues, which puts fields at statement indexes 1 to 9. Reads run through readKey and
 * the readEntity pair, which take cursor positions offset + 0 to offset + 8. After an insert,
 * updateKeyAfterInsert gives the entity its new row id. Any change to the column order in
 * createTable has to be repeated in all of these and in Properties.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.model.entity.NotificationInfo2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationInfoDao
        extends AbstractDao<NotificationInfo2, Long> {
    public static final String TABLENAME = "NOTIFICATION_INFO";

    public NotificationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing ifNotExists true adds IF NOT EXISTS, so repeated calls leave an existing table and
     * its rows untouched; false makes the statement fail if the table is already there.
     * PACKAGE_NAME, TAG, KEY, TEXT and SUB_TEXT may hold NULL; the three integer columns may not.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // One app keeps several notifications, so neither PACKAGE_NAME nor NOTIFICATION_ID is unique.
        String tableDefinition = "\"NOTIFICATION_INFO\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"PACKAGE_NAME\" TEXT,\"NOTIFICATION_ID\" INTEGER NOT NULL ,\"COUNT\" INTEGER NOT NULL ,\"TAG\" TEXT,\"KEY\" TEXT,\"TEXT\" TEXT,\"SUB_TEXT\" TEXT,\"POST_TIME\" INTEGER NOT NULL );";
        String sql = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + tableDefinition;
        db.execSQL(sql);
    }

    /**
     * Removes the table and all its rows; ifExists true turns a missing table into a no-op instead
     * of an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        StringBuilder sql = new StringBuilder().append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("\"NOTIFICATION_INFO\"");
        db.execSQL(sql.toString());
    }

    /**
     * Used with greenDAO's Database wrapper. Statement index n here is cursor position offset + n
     * - 1 on the way back; for example, COUNT at index 4 is read from offset + 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationInfo2 entity) {
        // The prepared statement outlives one entity, so it is reset first: any field skipped
        // below as null must come out NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Without an id the key column stays NULL and SQLite allocates the row id itself.
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        String packageName = entity.getPackageName();
        // Only non-null text is bound; a null packageName is stored as NULL, and the same holds
        // for tag, key, text and subText.
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        int notificationId = entity.getNotificationId();
        stmt.bindLong(3, notificationId);
        int count = entity.getCount();
        stmt.bindLong(4, count);
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(6, key);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
        String subText = entity.getSubText();
        if (subText != null) {
            stmt.bindString(8, subText);
        }
        long postTime = entity.getPostTime();
        stmt.bindLong(9, postTime);
    }

    /**
     * The raw SQLiteStatement twin of the method above, with identical indexes. The int fields are
     * widened to long for bindLong, which keeps their sign and value.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationInfo2 entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            long l = id;
            stmt.bindLong(1, l);
        }
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        int notificationId = entity.getNotificationId();
        long notificationIdValue = notificationId;
        stmt.bindLong(3, notificationIdValue);
        int count = entity.getCount();
        long countValue = count;
        stmt.bindLong(4, countValue);
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(6, key);
        }
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
        String subText = entity.getSubText();
        if (subText != null) {
            stmt.bindString(8, subText);
        }
        long postTime = entity.getPostTime();
        stmt.bindLong(9, postTime);
    }

    /**
     * Gives the row's id from position offset, or null when that column is NULL; with offset 0 it
     * is the cursor's first column.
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
     * Assembles a fresh NotificationInfo2 from positions offset through offset + 8, null-checking
     * every nullable column. For example, with offset 2, TAG comes from position 6 and POST_TIME
     * from position 10.
     */
    @Override
    public NotificationInfo2 readEntity(Cursor cursor, int offset) {
        int idIndex = offset + 0;
        boolean idIsNull = cursor.isNull(idIndex);
        Long id = null;
        if (!idIsNull) {
            int idColumn = offset + 0;
            long l = cursor.getLong(idColumn);
            id = Long.valueOf(l);
        }
        int packageNameIndex = offset + 1;
        boolean packageNameIsNull = cursor.isNull(packageNameIndex);
        String packageName = null;
        if (!packageNameIsNull) {
            int packageNameColumn = offset + 1;
            packageName = cursor.getString(packageNameColumn);
        }
        int notificationIdIndex = offset + 2;
        int notificationId = cursor.getInt(notificationIdIndex);
        int countIndex = offset + 3;
        int count = cursor.getInt(countIndex);
        int tagIndex = offset + 4;
        boolean tagIsNull = cursor.isNull(tagIndex);
        String tag = null;
        if (!tagIsNull) {
            int tagColumn = offset + 4;
            tag = cursor.getString(tagColumn);
        }
        int keyIndex = offset + 5;
        boolean keyIsNull = cursor.isNull(keyIndex);
        String key = null;
        if (!keyIsNull) {
            int keyColumn = offset + 5;
            key = cursor.getString(keyColumn);
        }
        int textIndex = offset + 6;
        boolean textIsNull = cursor.isNull(textIndex);
        String text = null;
        if (!textIsNull) {
            int textColumn = offset + 6;
            text = cursor.getString(textColumn);
        }
        int subTextIndex = offset + 7;
        boolean subTextIsNull = cursor.isNull(subTextIndex);
        String subText = null;
        if (!subTextIsNull) {
            int subTextColumn = offset + 7;
            subText = cursor.getString(subTextColumn);
        }
        int postTimeIndex = offset + 8;
        long postTime = cursor.getLong(postTimeIndex);
        NotificationInfo2 entity = new NotificationInfo2(id, packageName, notificationId, count, tag, key, text, subText, postTime);
        return entity;
    }

    /**
     * Puts the id SQLite assigned on the entity and returns it, so the object now identifies its
     * row for later updates and deletes.
     */
    @Override
    protected final Long updateKeyAfterInsert(NotificationInfo2 entity, long rowId) {
        entity.setId(Long.valueOf(rowId));
        return Long.valueOf(rowId);
    }

    /**
     * Returns null for a null entity or for one that has no id yet.
     */
    @Override
    public Long getKey(NotificationInfo2 entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * Overwrites the fields of an entity the caller already holds, reading the same positions as
     * the constructing readEntity, without allocating a new object.
     */
    @Override
    public void readEntity(Cursor cursor, NotificationInfo2 entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.notificationId = cursor.getInt(offset + 2);
        entity.count = cursor.getInt(offset + 3);
        entity.tag = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.key = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.text = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.subText = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.postTime = cursor.getLong(offset + 8);
    }

    /**
     * Needs a non-null entity; returns true only when its id is set.
     */
    @Override
    public boolean hasKey(NotificationInfo2 entity) {
        return entity.id != null;
    }

    /**
     * Declares these entities changeable after creation, as updateKeyAfterInsert and the in-place
     * readEntity require.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    // Column mapping of the entity's fields.
    public static class Properties {
        /**
         * Ordinals 0 to 8 equal the cursor positions read above, and Id is the only primary key.
         * Each entry's last argument is the column name from createTable.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property packageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public static final Property notificationId = new Property(2, int.class, "notification_id", false, "NOTIFICATION_ID");
        public static final Property Count = new Property(3, int.class, "count", false, "COUNT");
        public static final Property Tag = new Property(4, String.class, "tag", false, "TAG");
        public static final Property Key = new Property(5, String.class, "key", false, "KEY");
        public static final Property Text = new Property(6, String.class, "text", false, "TEXT");
        public static final Property SubText = new Property(7, String.class, "subText", false, "SUB_TEXT");
        public static final Property PostTime = new Property(8, long.class, "postTime", false, "POST_TIME");
    }
}
