/*
 * Reads and updates ScanLog rows in one table, told apart by a numeric level column (1024, 2048,
 * 8192, 32) and a processed column that is compared with the string "false". Each database call
 * sits in a try block that swallows exceptions, and the method then answers with null, an empty or
 * partial list, or 0. The two unprocessed-log readers are synchronized on the instance, and the
 * marking methods are not.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.model.entity.ScanLog;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.SecurityLogModelDao;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SecurityLogManager {

    private static volatile SecurityLogManager instance;

    private SecurityLogModelDao securityLogDao;

    private static String logSuffix = "-security-log-";

    public static SecurityLogManager getInstance() {
        if (instance == null) {
            synchronized (SecurityLogManager.class) {
                if (instance == null) {
                    instance = new SecurityLogManager();
                }
            }
        }
        return instance;
    }

    public SecurityLogManager() {
        securityLogDao = DatabaseManager.getInstance().getDaoSession().getSecurityLogModelDao();
    }

    /**
     * Returns the first row with level 1024 whose extra equals tag, or null when none matches or
     * the query throws. With several matches, the row picked depends on query order.
     */
    public ScanLog getLogByKey(String tag) {
        ScanLog log = null;
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(1024)), SecurityLogModelDao.Properties.extra.eq(tag));
            List<ScanLog> logs = query.list();
            log = logs != null && logs.size() > 0 ? logs.get(0) : null;
        } catch (Exception e) {
        }
        return log;
    }

    /**
     * All level-1024 rows in query order, or an empty list when the query fails.
     */
    public List<ScanLog> getRecentLogs() {
        List<ScanLog> recentLogs = new ArrayList<ScanLog>();
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(1024)));
            List<ScanLog> logs = query.list();
            if (logs != null && logs instanceof List) {
                recentLogs.addAll(logs);
            }
        } catch (Exception e) {
        }
        return recentLogs;
    }

    // Adds the source's ids and the target's timestamp to the target, then replaces the source row with it.
    public void mergeLogs(ScanLog target, ScanLog source) {
        // source.restore() supplies its id list. The new list holds the source ids followed by the
        // target timestamp, so source ids [5, 9] and target timestamp 12 give [5, 9, 12].
        ArrayList<Long> featureInfos = new ArrayList<Long>();
        featureInfos.addAll(source.restore().ids);
        featureInfos.add(target.timestamp);
        target.ids = featureInfos;
        target.pack();
        try {
            // Every row whose extra equals source.extra is deleted before the insert. If either
            // step throws, the exception is swallowed and target keeps its changed ids only in
            // memory.
            securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.extra.eq(source.extra)).buildDelete().executeDeleteWithoutDetachingEntities();
            securityLogDao.insertOrReplaceInTx(new ScanLog[]{target});
        } catch (Exception e) {
        }

    }

    /**
     * Returns unprocessed level-2048 rows, followed by unprocessed level-8192 rows when includeAll
     * is true. With two such 2048 rows and one 8192 row, the result has 2 rows, or 3 with
     * includeAll. Throwable is caught too, so a failure in the second query still returns the
     * first query's rows.
     */
    public synchronized List<ScanLog> getUnprocessedLogs(boolean includeAll) {
        List<ScanLog> unprocessedLogs = new ArrayList<ScanLog>();
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(2048)), SecurityLogModelDao.Properties.processed.eq(Boolean.toString(false)));
            List<ScanLog> scanLogs = query.list();
            if (scanLogs != null) {
                unprocessedLogs.addAll(scanLogs);
            }
            if (includeAll) {
                query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(8192)), SecurityLogModelDao.Properties.processed.eq(Boolean.toString(false)));
                scanLogs = query.list();
                if (scanLogs != null) {
                    unprocessedLogs.addAll(scanLogs);
                }
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return unprocessedLogs;
    }

    /**
     * Runs the same query as the second step of getUnprocessedLogs on its own: unprocessed
     * level-8192 rows.
     */
    public synchronized List<ScanLog> getAllUnprocessedLogs() {
        List<ScanLog> unprocessedLogs = new ArrayList<ScanLog>();
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(8192)), SecurityLogModelDao.Properties.processed.eq(Boolean.toString(false)));
            List<ScanLog> scanLogs = query.list();
            if (scanLogs != null) {
                unprocessedLogs.addAll(scanLogs);
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        return unprocessedLogs;
    }

    /**
     * Type 4096 deletes every row with the key at any level. Type 32 deletes only level-32 rows
     * that have that key and exactly that count. Any other type does nothing.
     */
    public void removeLogs(String key, int count, int type) {
        if (4096 == type) {
            try {
                securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
            }
        } else if (32 == type) {
            try {
                org.greenrobot.greendao.query.QueryBuilder<ScanLog> query = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(32)), SecurityLogModelDao.Properties.key.eq(key), SecurityLogModelDao.Properties.count.eq(Integer.valueOf(count)));
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null or empty keys are ignored. The matching unprocessed rows, highest count first, each get
     * their payload set to "true" and are written in a separate transaction, so a failure midway
     * leaves the earlier rows updated.
     */
    public void markLogsProcessed(String key) {
        if (!StringUtils.isNullOrEmpty(key)) {
            try {
                List<ScanLog> logs = securityLogDao.queryBuilder().where(SecurityLogModelDao.Properties.key.eq(key), SecurityLogModelDao.Properties.processed.eq(Boolean.toString(false))).orderDesc(SecurityLogModelDao.Properties.count).list();
                for (ScanLog scanLog : logs) {
                    scanLog.setPayload(Boolean.toString(true));
                    securityLogDao.updateInTx(new ScanLog[]{scanLog});
                }
            } catch (Exception e) {
            } catch (Throwable t) {
            }
        }
    }


    /**
     * Selects rows of level 8192 or 2048 whose processed value is "false" and marks each as
     * markLogsProcessed does, one transaction per row.
     */
    public void markAllProcessed() {
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> builder = securityLogDao.queryBuilder();
            // Here or() and and() only build the condition; it is applied through a fresh query
            // builder below.
            org.greenrobot.greendao.query.WhereCondition logLevel = builder.or(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(8192)), SecurityLogModelDao.Properties.level.eq(Integer.valueOf(2048)));
            org.greenrobot.greendao.query.WhereCondition processed = builder.and(logLevel, SecurityLogModelDao.Properties.processed.eq(Boolean.toString(false)));
            List<ScanLog> logs = securityLogDao.queryBuilder().where(processed).list();
            for (ScanLog scanLog : logs) {
                scanLog.setPayload(Boolean.toString(true));
                securityLogDao.updateInTx(new ScanLog[]{scanLog});
            }
        } catch (Exception e) {
        }
    }

    /**
     * The result is the count of the matched row with the highest count, or 0 when nothing
     * matches or the query throws.
     */
    public int getLogCountByKey(String key) {
        // Starts as an empty list rather than null, so the size check still works when the query
        // throws.
        List<ScanLog> logs = new ArrayList<ScanLog>();
        try {
            org.greenrobot.greendao.query.QueryBuilder<ScanLog> builder = securityLogDao.queryBuilder();
            org.greenrobot.greendao.query.WhereCondition logLevel = builder.or(SecurityLogModelDao.Properties.level.eq(Integer.valueOf(8192)), SecurityLogModelDao.Properties.level.eq(Integer.valueOf(2048)));
            org.greenrobot.greendao.query.WhereCondition combined = builder.and(logLevel, SecurityLogModelDao.Properties.key.eq(key));
            logs = securityLogDao.queryBuilder().where(combined).orderDesc(SecurityLogModelDao.Properties.count).list();
        } catch (Exception e) {
        }
        return logs.size() > 0 ? logs.get(0).count : 0;
    }
}
