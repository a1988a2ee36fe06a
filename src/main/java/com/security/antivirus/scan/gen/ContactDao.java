/*
 * Maps Contact objects to the five-column CONTACT table for the greenDAO base class: an
 * autoincrement key followed by four nullable text columns. bindValues writes slots 1 to 5 in that
 * order, readKey reads the key at the cursor offset, and readEntity fills a Contact from columns
 * offset to offset+4. After an insert, updateKeyAfterInsert copies the generated row id into the
 * entity so later updates find the row.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.caller.a.Contact;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class ContactDao
  extends org.greenrobot.greendao.AbstractDao<Contact, Long>
{
  public static final String TABLENAME = "CONTACT";

  public ContactDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
    String constraint = "";
    if (ifNotExists)
    {
      constraint = "IF NOT EXISTS ";
    }
    // With ifNotExists true this runs "CREATE TABLE IF NOT EXISTS \"CONTACT\" (...)". Column order
    // here must match the bind slots, read offsets and Properties ordinals.
    db.execSQL("CREATE TABLE " + constraint + "\"CONTACT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"CONTACT_NAME\" TEXT," + "\"LOCATION\" TEXT," + "\"COUNTRY_CODE\" TEXT," + "\"NUMBER\" TEXT);");
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
  {
    String constraint = "";
    if (ifExists)
    {
      constraint = "IF EXISTS ";
    }
    db.execSQL("DROP TABLE " + constraint + "\"CONTACT\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, Contact contact)
  {
    // Clearing stops a null field from inheriting the previous entity's value in the reused
    // statement.
    stmt.clearBindings();
    Long id = contact.getId();
    // A null id leaves slot 1 NULL, so SQLite generates the key.
    if (id != null)
    {
      stmt.bindLong(1, id.longValue());
    }
    String contactName = contact.getContactName();
    if (contactName != null)
    {
      stmt.bindString(2, contactName);
    }
    String location = contact.getLocation();
    if (location != null)
    {
      stmt.bindString(3, location);
    }
    String countryCode = contact.getCountryCode();
    if (countryCode != null)
    {
      stmt.bindString(4, countryCode);
    }
    String number = contact.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, Contact contact)
  {
    // Same binding as the DatabaseStatement overload, for the platform statement type; both must
    // change together.
    stmt.clearBindings();
    Long id = contact.getId();
    if (id != null)
    {
      stmt.bindLong(1, id);
    }
    String contactName = contact.getContactName();
    if (contactName != null)
    {
      stmt.bindString(2, contactName);
    }
    String location = contact.getLocation();
    if (location != null)
    {
      stmt.bindString(3, location);
    }
    String countryCode = contact.getCountryCode();
    if (countryCode != null)
    {
      stmt.bindString(4, countryCode);
    }
    String number = contact.getNumber();
    if (number != null)
    {
      stmt.bindString(5, number);
    }
  }

  @Override
  public Long readKey(Cursor cursor, int offset)
  {
    Long id = null;
    // SQL NULL yields a null key rather than 0.
    if (!cursor.isNull(offset + 0))
    {
      id = Long.valueOf(cursor.getLong(offset + 0));
    }
    return id;
  }

  @Override
  public Contact readEntity(Cursor cursor, int offset)
  {
    Contact contact = new Contact();
    // Delegates so the field mapping exists only once.
    readEntity(cursor, contact, offset);
    return contact;
  }

  @Override
  protected final Long updateKeyAfterInsert(Contact contact, long rowId)
  {
    contact.setId(Long.valueOf(rowId));
    return Long.valueOf(rowId);
  }

  @Override
  public Long getKey(Contact contact)
  {
    Long id = null;
    if (contact != null)
    {
      id = contact.getId();
    }
    return id;
  }

  @Override
  public void readEntity(Cursor cursor, Contact entity, int offset) {
    // Each field reads its own column by index, so assignment order does not matter. offset+1
    // fills displayName, offset+3 countryCode and offset+4 normalizedNumber.
    entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    entity.displayName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    entity.location = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    entity.normalizedNumber = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    entity.countryCode = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
  }

  @Override
  public boolean hasKey(Contact entity) {
    // The entity must not be null here, unlike in getKey.
    return entity.id != null;
  }

  @Override
  protected final boolean isEntityUpdateable()
  {
    return true;
  }

  /**
   * Ordinals give column positions; id is the only primary key.
   */
  public static class Properties
  {
    public static final Property contactName = new Property(1, String.class, "contactName", false, "CONTACT_NAME");
    public static final Property countryCode = new Property(3, String.class, "countryCode", false, "COUNTRY_CODE");
    public static final Property id = new Property(0, Long.class, "id", true, "_id");
    public static final Property location = new Property(2, String.class, "location", false, "LOCATION");
    public static final Property number = new Property(4, String.class, "number", false, "NUMBER");
  }
}
