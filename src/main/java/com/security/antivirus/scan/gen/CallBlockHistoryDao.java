/*
 * Maps CallBlockHistory objects to rows of the CALL_BLOCK_HISTORY SQLite table for the greenDAO
 * base class, which runs inserts, queries and updates through these hooks. Six columns in a fixed
 * order back the entity: an autoincrement Long key, a required block time and four nullable text
 * fields. bindValues writes statement slots 1 to 6, and readKey and the two readEntity methods
 * read cursor columns offset to offset+5. The Properties ordinals name the same positions, so all
 * three must change together if a column is added or moved.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.CallBlockHistory;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class CallBlockHistoryDao
  extends org.greenrobot.greendao.AbstractDao<CallBlockHistory, Long>
{
  public static final String TABLENAME = "CALL_BLOCK_HISTORY";

  public CallBlockHistoryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  /**
   * With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS
   * \"CALL_BLOCK_HISTORY\"", so calling this again on an existing table does nothing instead of
   * raising an SQL error.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists)
  {
    String constraint = "";
    if (ifNotExists)
    {
      constraint = "IF NOT EXISTS ";
    }
    // This column order is the positional contract shared with the bindValues slots, the
    // readEntity offsets and the Properties ordinals.
    db.execSQL("CREATE TABLE " + constraint + "\"CALL_BLOCK_HISTORY\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"BLOCK_TIME\" INTEGER NOT NULL ," + "\"CONTACT_NAME\" TEXT," + "\"LOCATION\" TEXT," + "\"NUMBER\" TEXT," + "\"PHOTO_ID\" TEXT);");
  }

  /**
   * With ifExists false, dropping a table that is not there makes execSQL fail.
   */
  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
  {
    String constraint = "";
    if (ifExists)
    {
      constraint = "IF EXISTS ";
    }
    db.execSQL("DROP TABLE " + constraint + "\"CALL_BLOCK_HISTORY\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, CallBlockHistory callBlockHistory)
  {
    // The statement is reused across entities, so slots are reset first; without this a null field
    // would keep the previous entity's value instead of being written as NULL.
    stmt.clearBindings();
    Long id = callBlockHistory.getId();
    // A null id leaves slot 1 unbound (NULL), so SQLite assigns the AUTOINCREMENT key, which
    // updateKeyAfterInsert then copies back.
    if (id != null)
    {
      stmt.bindLong(1, id.longValue());
    }
    // Block time is a primitive and is always bound, which satisfies the NOT NULL column.
    stmt.bindLong(2, callBlockHistory.getBlockTime());
    String contactName = callBlockHistory.getContactName();
    if (contactName != null)
    {
      stmt.bindString(3, contactName);
    }
    String location = callBlockHistory.getLocation();
    if (location != null)
    {
      stmt.bindString(4, location);
    }
    String number = callBlockHistory.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
    String photoId = callBlockHistory.getPhotoId();
    if (photoId != null)
    {
      stmt.bindString(6, photoId);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, CallBlockHistory callBlockHistory)
  {
    // Same binding as the DatabaseStatement overload, for the platform statement type; the two
    // must stay identical.
    stmt.clearBindings();
    Long id = callBlockHistory.getId();
    if (id != null)
    {
      stmt.bindLong(1, id);
    }
    stmt.bindLong(2, callBlockHistory.getBlockTime());
    String contactName = callBlockHistory.getContactName();
    if (contactName != null)
    {
      stmt.bindString(3, contactName);
    }
    String location = callBlockHistory.getLocation();
    if (location != null)
    {
      stmt.bindString(4, location);
    }
    String number = callBlockHistory.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
    String photoId = callBlockHistory.getPhotoId();
    if (photoId != null)
    {
      stmt.bindString(6, photoId);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    Long id = null;
    // SQL NULL gives a null key rather than 0, so a missing key stays distinguishable from a real
    // id of 0.
    if (!cursor.isNull(offset + 0))
    {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    return id;
  }

  @Override
  public CallBlockHistory readEntity(Cursor cursor, int offset)
  {
    // Arguments follow column order: +0 key, +1 block time, +2 contact name, +3 location, +4
    // number, +5 photo id. For offset 6 the row spans cursor columns 6 to 11. Block time has no
    // null check because its column is NOT NULL.
    CallBlockHistory callBlockHistory = new CallBlockHistory(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.getLong(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    return callBlockHistory;
  }

  @Override
  protected final Long updateKeyAfterInsert(CallBlockHistory callBlockHistory, long rowId)
  {
    // After an insert the generated row id, for example 42, is stored on the entity and returned
    // as its key, so later updates and deletes by key reach that row.
    callBlockHistory.setId(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }

  @Override
  public Long getKey(CallBlockHistory callBlockHistory)
  {
    Long id = null;
    // A null entity yields a null key instead of an exception.
    if (callBlockHistory != null)
    {
      id = callBlockHistory.getId();
    }
    return id;
  }

  @Override
  public void readEntity(Cursor cursor, CallBlockHistory entity, int offset) {
    // Refreshes an existing object in place, using the same column-to-field mapping as the
    // constructor-based readEntity.
    entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    entity.blockTime = cursor.getLong(offset + 1);
    entity.contactName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    entity.location = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.number = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    entity.photoId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
  }

  @Override
  public boolean hasKey(CallBlockHistory entity) {
    // Unlike getKey, this dereferences entity, so the entity must not be null.
    return entity.id != null;
  }

  @Override
  protected final boolean isEntityUpdateable()
  {
    return true;
  }

  /**
   * Query-builder handles. The first argument is the column position and the last is the column
   * name, so ordinals, not declaration order, must match createTable. Only id is flagged as the
   * primary key.
   */
  public static class Properties
  {
    public static final Property blockTime = new Property(1, Long.TYPE, "blockTime", false, "BLOCK_TIME");
    public static final Property contactName = new Property(2, String.class, "contactName", false, "CONTACT_NAME");
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property location = new Property(3, String.class, "location", false, "LOCATION");
    public static final Property number = new Property(4, String.class, "number", false, "NUMBER");
    public static final Property photoId = new Property(5, String.class, "photoId", false, "PHOTO_ID");
  }
}
