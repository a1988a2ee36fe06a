/*
 * Maps GDAppInfoModel records to the table_appinfo_ table, keyed by an MD5 string rather than a
 * generated number. Nine columns in fixed order back the entity: the MD5 key, six nullable text
 * fields, then two required integers. bindValues writes them into slots 1 to 9, readEntity reads
 * cursor columns offset to offset+8, and the Properties ordinals name the same positions, so all
 * three must change together. Because the key comes from the entity itself, inserts never take it
 * from the SQLite row id.
 */
package com.security.antivirus.scan.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.security.antivirus.scan.engine.storage.model.entity.GDAppInfoModel;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

public class GDAppInfoModelDao
  extends org.greenrobot.greendao.AbstractDao<GDAppInfoModel, String>
{
  public static final String TABLENAME = "table_appinfo_";

  public GDAppInfoModelDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession)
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
    // Column names differ from field names: update_time stores installTime and version stores
    // versionCode. apk_size and risk_score are TEXT and round-trip as strings. MD5 is PRIMARY KEY
    // and UNIQUE, so a plain insert of a hash already present violates the constraint.
    db.execSQL(new StringBuilder().append("CREATE TABLE ").append(constraint).append("\"table_appinfo_\" (").append("\"MD5\" TEXT PRIMARY KEY NOT NULL UNIQUE ,").append("\"package_name\" TEXT,").append("\"apk_path\" TEXT,").append("\"apk_size\" TEXT,").append("\"risk_score\" TEXT,").append("\"risk_category\" TEXT,").append("\"virus_name\" TEXT,").append("\"update_time\" INTEGER NOT NULL ,").append("\"version\" INTEGER NOT NULL );").toString());
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists)
  {
    String constraint = "";
    if (ifExists)
    {
      constraint = "IF EXISTS ";
    }
    // With ifExists false, dropping a missing table makes execSQL fail.
    db.execSQL(new StringBuilder().append("DROP TABLE ").append(constraint).append("\"table_appinfo_\"").toString());
  }

  @Override
  protected final void bindValues(DatabaseStatement stmt, GDAppInfoModel gdAppInfoModel)
  {
    // The statement is reused, so slots are reset to keep a null field from carrying over the
    // previous entity's value.
    stmt.clearBindings();
    String md5 = gdAppInfoModel.getMd5();
    // A null md5 leaves slot 1 NULL, and the NOT NULL key column makes SQLite reject that insert.
    if (md5 != null)
    {
      stmt.bindString(1, md5);
    }
    String pkgName = gdAppInfoModel.getPkgName();
    if (pkgName != null)
    {
      stmt.bindString(2, pkgName);
    }
    String apkPath = gdAppInfoModel.getApkPath();
    if (apkPath != null)
    {
      stmt.bindString(3, apkPath);
    }
    String apkSize = gdAppInfoModel.getApkSize();
    if (apkSize != null)
    {
      stmt.bindString(4, apkSize);
    }
    String riskScore = gdAppInfoModel.getRiskScore();
    if (riskScore != null)
    {
      stmt.bindString(5, riskScore);
    }
    String riskCategory = gdAppInfoModel.getRiskCategory();
    if (riskCategory != null)
    {
      stmt.bindString(6, riskCategory);
    }
    String virusName = gdAppInfoModel.getVirusName();
    if (virusName != null)
    {
      stmt.bindString(7, virusName);
    }
    // Slots 8 and 9 take primitives and are always bound, satisfying the NOT NULL update_time and
    // version columns.
    stmt.bindLong(8, gdAppInfoModel.getInstallTime());
    stmt.bindLong(9, gdAppInfoModel.getVersionCode());
  }

  @Override
  protected final void bindValues(SQLiteStatement stmt, GDAppInfoModel gdAppInfoModel)
  {
    // Same binding as the DatabaseStatement overload, for the platform statement type; keep both
    // identical.
    stmt.clearBindings();
    String md5 = gdAppInfoModel.getMd5();
    if (md5 != null)
    {
      stmt.bindString(1, md5);
    }
    String pkgName = gdAppInfoModel.getPkgName();
    if (pkgName != null)
    {
      stmt.bindString(2, pkgName);
    }
    String apkPath = gdAppInfoModel.getApkPath();
    if (apkPath != null)
    {
      stmt.bindString(3, apkPath);
    }
    String apkSize = gdAppInfoModel.getApkSize();
    if (apkSize != null)
    {
      stmt.bindString(4, apkSize);
    }
    String riskScore = gdAppInfoModel.getRiskScore();
    if (riskScore != null)
    {
      stmt.bindString(5, riskScore);
    }
    String riskCategory = gdAppInfoModel.getRiskCategory();
    if (riskCategory != null)
    {
      stmt.bindString(6, riskCategory);
    }
    String virusName = gdAppInfoModel.getVirusName();
    if (virusName != null)
    {
      stmt.bindString(7, virusName);
    }
    stmt.bindLong(8, gdAppInfoModel.getInstallTime());
    stmt.bindLong(9, gdAppInfoModel.getVersionCode());
  }

  @Override
  public String readKey(Cursor cursor, int offset)
  {
    String key = null;
    // Returns the MD5 text at the offset, or null for SQL NULL.
    if (!cursor.isNull(offset + 0))
    {
      key = cursor.getString(offset + 0);
    }
    return key;
  }

  @Override
  public GDAppInfoModel readEntity(Cursor cursor, int offset)
  {
    // Arguments follow column order: +0 to +6 are nullable strings, +7 is read as a long for
    // installTime, and +8 as an int for versionCode. For offset 0 the row spans columns 0 to 8.
    return new GDAppInfoModel(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), cursor.getLong(offset + 7), cursor.getInt(offset + 8));
  }

  // The MD5 key is set by the caller, so the row id is not stored.
  @Override
  protected final String updateKeyAfterInsert(GDAppInfoModel gdAppInfoModel, long rowId)
  {
      // rowId is ignored; returning md5 keeps this key identical to what getKey reports.
      return gdAppInfoModel.getMd5();
  }
  
    @Override
    public String getKey(GDAppInfoModel gdAppInfoModel)
    {
      // A null entity yields a null key instead of an exception.
      String key = null;
      if (gdAppInfoModel != null)
      {
        key = gdAppInfoModel.getMd5();
      }
      return key;
    }

  @Override
  public void readEntity(Cursor cursor, GDAppInfoModel entity, int offset) {
    // Mirrors the constructor: same positions and same null handling.
    entity.md5 = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    entity.pkgName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    entity.apkPath = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    entity.apkSize = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    entity.riskScore = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    entity.riskCategory = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    entity.virusName = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    entity.installTime = cursor.getLong(offset + 7);
    entity.versionCode = cursor.getInt(offset + 8);
  }

  @Override
  public boolean hasKey(GDAppInfoModel entity) {
    // The key counts as present only when md5 is non-null; the entity itself must not be null.
    return entity.md5 != null;
  }

  @Override
  protected final boolean isEntityUpdateable()
  {
    return true;
  }

  /**
   * Ordinals give column positions. installTime maps to update_time and versionCode to version.
   * md5 is the only primary key.
   */
  public static class Properties
  {
    public static final Property apkPath = new Property(2, String.class, "apkPath", false, "apk_path");
    public static final Property apkSize = new Property(3, String.class, "apkSize", false, "apk_size");
    public static final Property installTime = new Property(7, Long.TYPE, "installTime", false, "update_time");
    public static final Property md5 = new Property(0, String.class, "md5", true, "MD5");
    public static final Property pkgName = new Property(1, String.class, "pkgName", false, "package_name");
    public static final Property riskCategory = new Property(5, String.class, "riskCategory", false, "risk_category");
    public static final Property riskScore = new Property(4, String.class, "riskScore", false, "risk_score");
    public static final Property versionCode = new Property(8, Integer.TYPE, "versionCode", false, "version");
    public static final Property virusName = new Property(6, String.class, "virusName", false, "virus_name");
  }
}
