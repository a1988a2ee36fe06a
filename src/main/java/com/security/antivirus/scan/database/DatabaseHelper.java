package com.security.antivirus.scan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.security.antivirus.scan.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Both hooks run the same table creation, so a fresh install and an upgrade from any older version
 * end with the same set of tables.
 */
public class DatabaseHelper extends DaoMaster.DevOpenHelper
{
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
        super(context, name, factory);
    }

    // Creates only the tables that do not exist yet
    @Override
    public void onCreate(Database db)
    {
        DaoMaster.createAllTables(db, true);
    }

    // Upgrades just add missing tables instead of dropping existing data
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }
}
