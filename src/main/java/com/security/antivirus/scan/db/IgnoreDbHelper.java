/*
 * Reads the ignore table through the shared greenDAO session and returns its entities or just
 * their package names.
 */
package com.security.antivirus.scan.db;

import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.GDIgnoreModel;
import com.security.antivirus.scan.gen.GDIgnoreModelDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IgnoreDbHelper {
    /**
     * Returns a new list holding every stored entity, or an empty list when the table is empty or
     * the load fails.
     */
    public static List<GDIgnoreModel> getIgnoreEntities() {
        List arrayList = new ArrayList();
        try {
            List e = getIgnoreDao().loadAll();
            if (e != null && !e.isEmpty()) {
                arrayList.addAll(e);
            }
        } catch (Exception e2) {
        }
        return arrayList;
    }

    /**
     * Package names come back in the same order as getIgnoreEntities returns the entities.
     */
    public static List<String> getIgnoredPackages() {
        List arrayList = new ArrayList();
        Iterator it = getIgnoreEntities().iterator();
        while (it.hasNext()) {
            arrayList.add(((GDIgnoreModel) it.next()).pkgName);
        }
        return arrayList;
    }

    public static GDIgnoreModelDao getIgnoreDao() {
        return DatabaseManager.getInstance().getDaoSession().getGDIgnoreModelDao();
    }
}
