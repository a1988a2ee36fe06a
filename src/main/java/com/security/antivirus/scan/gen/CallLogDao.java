/*
 * Maps CallLog2 objects to the CALL_LOG table for the greenDAO base class. bindValues writes
 * statement slots 1 to 6 in column order, and readEntity reads cursor columns offset to offset+5
 * back. Every column except the autoincrement key is nullable text, so each field is bound only
 * when non-null and read back as null from SQL NULL. The two-argument readEntity builds an empty
 * CallLog2 and fills it through the three-argument one, so the read mapping lives in one method.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.CallLog2;

import org.greenrobot.greendao.Property;

public class CallLogDao
  extends org.greenrobot.greendao.AbstractDao<CallLog2, Long>
{
  public static final String TABLENAME = "CALL_LOG";

  public CallLogDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
    String constraint = "";
    if (ifNotExists)
    {
      constraint = "IF NOT EXISTS ";
    }
    // The column order _id, CONTACT_NAME, LOCATION, COUNTRY_CODE, NUMBER, PHOTO_ID fixes the
    // bindValues slot numbers, the readEntity offsets and the Properties ordinals.
    db.execSQL("CREATE TABLE " + constraint + "\"CALL_LOG\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"CONTACT_NAME\" TEXT," + "\"LOCATION\" TEXT," + "\"COUNTRY_CODE\" TEXT," + "\"NUMBER\" TEXT," + "\"PHOTO_ID\" TEXT);");
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
  {
    String constraint = "";
    if (ifExists)
    {
      constraint = "IF EXISTS ";
    }
    db.execSQL("DROP TABLE " + constraint + "\"CALL_LOG\"");
  }

  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, CallLog2 entity)
  {
    // Resetting the slots ensures a null field is written as NULL rather than as a value left by
    // the previous entity bound to this reused statement.
    stmt.clearBindings();
    Long id = entity.getId();
    // Leaving slot 1 unbound when id is null lets SQLite assign the AUTOINCREMENT key.
    if (id != null)
    {
      stmt.bindLong(1, id.longValue());
    }
    String contactName = entity.getContactName();
    if (contactName != null)
    {
      stmt.bindString(2, contactName);
    }
    String location = entity.getLocation();
    if (location != null)
    {
      stmt.bindString(3, location);
    }
    String countryCode = entity.getCountryCode();
    if (countryCode != null)
    {
      stmt.bindString(4, countryCode);
    }
    String number = entity.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
    String photoId = entity.getPhotoId();
    if (photoId != null)
    {
      stmt.bindString(6, photoId);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, CallLog2 entity)
  {
    // Same binding as the DatabaseStatement overload, for the platform statement type; keep both
    // in step.
    stmt.clearBindings();
    Long id = entity.getId();
    if (id != null)
    {
      stmt.bindLong(1, id);
    }
    String contactName = entity.getContactName();
    if (contactName != null)
    {
      stmt.bindString(2, contactName);
    }
    String location = entity.getLocation();
    if (location != null)
    {
      stmt.bindString(3, location);
    }
    String countryCode = entity.getCountryCode();
    if (countryCode != null)
    {
      stmt.bindString(4, countryCode);
    }
    String number = entity.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
    String photoId = entity.getPhotoId();
    if (photoId != null)
    {
      stmt.bindString(6, photoId);
    }
  }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        Long id = null;
        if (!cursor.isNull(offset + 0))
        {
          // SQL NULL yields a null key rather than 0.
          id = Long.valueOf(cursor.getLong(offset + 0));
        }
        return id;
    }

  @Override
  public CallLog2 readEntity(Cursor cursor, int offset)
  {
    CallLog2 callLog = new CallLog2();
    // Delegating keeps a single copy of the column-to-field mapping.
    readEntity(cursor, callLog, offset);
    return callLog;
  }

  @Override
  protected final Long updateKeyAfterInsert(CallLog2 entity, long rowId)
  {
    // Stores the generated row id on the entity so it can be updated or deleted by key afterwards.
    entity.setId(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }

  @Override
  public Long getKey(CallLog2 entity)
  {
      Long id = null;
      // A null entity yields a null key instead of an exception.
      if (entity != null)
      {
        id = entity.getId();
      }
      return id;
    }

  @Override
  public void readEntity(Cursor cursor, CallLog2 entity, int offset) {
    // Fields are filled by position. COUNTRY_CODE at offset+3 goes into countryIso, and NUMBER at
    // offset+4 goes into normalizedNumber, while binding takes those columns from getCountryCode
    // and getNumber.
    entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    entity.contactName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    entity.location = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    entity.countryIso = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.normalizedNumber = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    entity.photoId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
  }

  @Override
  public boolean hasKey(CallLog2 entity) {
    // Requires a non-null entity, unlike getKey.
    return entity.id != null;
  }

  @Override
  protected final boolean isEntityUpdateable()
  {
    return true;
  }

  /**
   * Ordinals give column positions, not declaration order; id is the only primary key.
   */
  public static class Properties
  {
    public static final Property contactName = new Property(1, String.class, "contactName", false, "CONTACT_NAME");
    public static final Property countryCode = new Property(3, String.class, "countryCode", false, "COUNTRY_CODE");
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property location = new Property(2, String.class, "location", false, "LOCATION");
    public static final Property number = new Property(4, String.class, "number", false, "NUMBER");
    public static final Property photoId = new Property(5, String.class, "photoId", false, "PHOTO_ID");
  }
}
