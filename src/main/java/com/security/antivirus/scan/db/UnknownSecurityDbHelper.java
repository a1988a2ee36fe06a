/*
 * Keeps a table of packages whose scan result stayed unknown, holding md5, package name and the
 * time each row was written. Rows are added in the background and deleted by md5 on the calling
 * thread.
 */
package com.security.antivirus.scan.db;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.StoredRecord;
import com.security.antivirus.scan.gen.UnknownSecurityInfoDao;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnknownSecurityDbHelper {
    /**
     * Package names come back in the order loadAll returns the rows.
     */
    public static List<String> getUnknownPackageNames() {
        List unknownEntities = getUnknownEntities();
        List arrayList = new ArrayList();
        Iterator it = unknownEntities.iterator();
        while (it.hasNext()) {
            arrayList.add(((StoredRecord) it.next()).pkgName);
        }
        return arrayList;
    }

    /**
     * Not wrapped in a try, so database errors reach getUnknownPackageNames and its callers.
     */
    public static List<StoredRecord> getUnknownEntities() {
        return getUnknownDao().loadAll();
    }

    /**
     * The stored time is taken when the background task runs, not when the method is called.
     */
    public static void saveUnknown( final String md5,  final String pkgName) {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                try {
                    StoredRecord unknownSecurityInfo = new StoredRecord();
                    unknownSecurityInfo.md5 = md5;
                    unknownSecurityInfo.pkgName = pkgName;
                    unknownSecurityInfo.time = System.currentTimeMillis();
                    getUnknownDao().insertOrReplace(unknownSecurityInfo);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Deletes every row with this md5 in one transaction and runs on the calling thread; when no
     * row matches, nothing is deleted.
     */
    public static void deleteUnknown( String md5) {
        try {
            List c = getUnknownDao().queryBuilder().where(UnknownSecurityInfoDao.Properties.md5.eq(md5)).list();
            if (!StringUtils.isListEmpty(c)) {
                getUnknownDao().deleteInTx(c);
            }
        } catch (Exception e) {
        }
    }

    public static UnknownSecurityInfoDao getUnknownDao() {
        return DatabaseManager.getInstance().getDaoSession().getUnknownSecurityInfoDao();
    }
}
