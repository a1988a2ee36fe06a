/*
 * Maps GDIgnoreModel records to the two-column GDIGNORE_MODEL table, where each row pairs an MD5
 * string with a package name and the package name is the primary key. Both columns are NOT NULL,
 * so binding and reading skip null checks. The key is taken from the entity's package name rather
 * than from a SQLite row id.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.engine.storage.model.entity.GDIgnoreModel;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class GDIgnoreModelDao
  extends org.greenrobot.greendao.AbstractDao<GDIgnoreModel, String>
{
  public static final String TABLENAME = "GDIGNORE_MODEL";

  public GDIgnoreModelDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
  {
    super(config, daoSession);
  }

  public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists)
  {
    String constraint = "";
    if (ifNotExists)
    {
      constraint = "IF NOT EXISTS ";
    }
    // The key is the second column, pkg_name, so there is at most one row per package; a plain
    // insert with an existing package name violates the PRIMARY KEY constraint.
    db.execSQL("CREATE TABLE " + constraint + "\"GDIGNORE_MODEL\" (\"md5\" TEXT NOT NULL ,\"pkg_name\" TEXT PRIMARY KEY NOT NULL UNIQUE );");
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
  {
    String constraint = "";
    if (ifExists)
    {
      constraint = "IF EXISTS ";
    }
    db.execSQL("DROP TABLE " + constraint + "\"GDIGNORE_MODEL\"");
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, GDIgnoreModel model)
  {
    stmt.clearBindings();
    // Both fields must be non-null, because both columns are NOT NULL and nothing here checks for
    // null.
    stmt.bindString(1, model.getMD5Value());
    stmt.bindString(2, model.getPkgName());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, GDIgnoreModel model)
  {
    stmt.clearBindings();
    // SQLiteStatement.bindString throws IllegalArgumentException on null, so a model missing
    // either value fails here before reaching SQLite.
    stmt.bindString(1, model.getMD5Value());
    stmt.bindString(2, model.getPkgName());
  }

  // The primary key is the package name in the second column.
  @Override
  public String readKey(Cursor cursor, int offset)
  {
    return cursor.getString(offset + 1);
  }

  @Override
  public GDIgnoreModel readEntity(Cursor cursor, int offset)
  {
    // Column 0 is md5 and column 1 is pkgName; both are read without null checks because the
    // columns are NOT NULL.
    return new GDIgnoreModel(cursor.getString(offset + 0), cursor.getString(offset + 1));
  }

  @Override
  protected final String updateKeyAfterInsert(GDIgnoreModel model, long rowId)
  {
    // rowId is ignored; the key stays the package name the caller supplied.
    return model.getPkgName();
  }

  @Override
  public String getKey(GDIgnoreModel model)
  {
    // A null model yields a null key instead of an exception.
    String key = null;
    if (model != null)
    {
      key = model.getPkgName();
    }
    return key;
  }

  @Override
  public void readEntity(Cursor cursor, GDIgnoreModel entity, int offset) {
    entity.md5 = cursor.getString(offset + 0);
    entity.pkgName = cursor.getString(offset + 1);
  }

  @Override
  public boolean hasKey(GDIgnoreModel entity) {
    // The key counts as present when pkgName is set; the entity must not be null.
    return entity.pkgName != null;
  }

  @Override
  protected final boolean isEntityUpdateable()
  {
    return true;
  }

  public static class Properties
  {
    public static final Property md5 = new Property(0, String.class, "MD5Value", false, "md5");
    /**
     * Ordinal 1 marks the second column, pkg_name, as the primary key.
     */
    public static final Property pkgName = new Property(1, String.class, "PkgName", true, "pkg_name");
  }
}
