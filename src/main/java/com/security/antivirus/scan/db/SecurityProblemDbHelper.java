/*
 * Loads, saves and deletes ThreatItem rows through the shared greenDAO session. Each write can run
 * on the calling thread or be handed to AsyncExecutor.
 */
package com.security.antivirus.scan.db;

import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.gen.SecurityProblemInfoDao;

import java.util.ArrayList;
import java.util.List;

public class SecurityProblemDbHelper {
    /**
     * Returns an empty list when the load throws, including errors that are not exceptions.
     */
    public static List<ThreatItem> loadAllProblems() {
        List arrayList = new ArrayList();
        try {
            System.currentTimeMillis();
            arrayList.addAll(getProblemDao().loadAll());
        } catch (Exception e) {
        } catch (Throwable th) {
        }
        return arrayList;
    }

    /**
     * With sync true the insert finishes before the method returns; otherwise it runs later on
     * AsyncExecutor and the caller gets no result.
     */
    public static void saveProblem( final ThreatItem problemInfo, boolean sync) {
        if (sync) {
            insertProblem(problemInfo);
        } else {
            AsyncExecutor.execute(new Runnable() {
                public void run() {
                    insertProblem(problemInfo);
                }
            });
        }
    }

    /**
     * Same threading rule as saveProblem; greenDAO deletes the row by the entity's key.
     */
    public static void deleteProblem( final ThreatItem problemInfo, boolean sync) {
        if (sync) {
            removeProblem(problemInfo);
        } else {
            AsyncExecutor.execute(new Runnable() {
                public void run() {
                    removeProblem(problemInfo);
                }
            });
        }
    }

    private static void insertProblem( ThreatItem problemInfo) {
        try {
            // Replaces any existing row with the same key; errors are ignored.
            getProblemDao().insertOrReplace(problemInfo);
        } catch (Exception e) {
        }
    }

    private static void removeProblem( ThreatItem problemInfo) {
        try {
            getProblemDao().delete(problemInfo);
        } catch (Exception e) {
        }
    }

    public static SecurityProblemInfoDao getProblemDao() {
        return DatabaseManager.getInstance().getDaoSession().getSecurityProblemInfoDao();
    }
}
