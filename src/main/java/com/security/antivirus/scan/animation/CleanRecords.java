/*
 * Stores ProcessRecord rows keyed by packageName and stamps duration with the current time on each
 * write. save deletes matching rows before inserting, so it leaves one row per key; touch and
 * refresh re-stamp an existing row.
 */
package com.security.antivirus.scan.animation;

import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.AppCleanBeanDao;
import com.security.antivirus.scan.model.entity.ProcessRecord;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanRecords
{
    /**
     * Never returns null: matches on the autoRestartCount column are copied into a new list, which
     * is empty when none match.
     */
    public static List<ProcessRecord> findByType(int type)
    {
        List<ProcessRecord> records = new ArrayList();

        List<ProcessRecord> temps = getDao().queryBuilder().where(AppCleanBeanDao.Properties.autoRestartCount.eq(type)).list();

        if (temps != null)
        {
            records.addAll(temps);
        }

        return records;
    }

    /**
     * Returns the first row for key, or null when none exists.
     */
    public static ProcessRecord findByKey(String key)
    {
        List<ProcessRecord> records = getDao().queryBuilder().where(AppCleanBeanDao.Properties.packageName.eq(key)).list();

        return !StringUtils.isListEmpty(records) ? records.get(0) : null;
    }

    /**
     * Deleting every row for the key first keeps one row per packageName. Insert errors are
     * swallowed, so callers get no failure signal.
     */
    public static void save(ProcessRecord bean)
    {
        bean.duration = System.currentTimeMillis();

        removeByKey(bean.packageName);

        try
        {
            getDao().insertOrReplace(bean);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * No-op when key has no row; otherwise only the first match is re-stamped and written back.
     */
    public static void touch(String key)
    {
        ProcessRecord findBean = findByKey(key);

        if (findBean != null)
        {
            findBean.duration = System.currentTimeMillis();

            getDao().update(findBean);
        }
    }

    public static void refresh(String key)
    {
        ProcessRecord beanFind = findByKey(key);

        if (beanFind != null)
        {
            beanFind.duration = System.currentTimeMillis();

            getDao().update(beanFind);
        }
    }

    public static void removeByKey(String key)
    {
        try
        {
            List<ProcessRecord> records = getDao().queryBuilder().where(AppCleanBeanDao.Properties.packageName.eq(key)).list();

            if (!StringUtils.isListEmpty(records))
            {
                getDao().deleteInTx(records);
            }
        }
        catch (Exception ex)
        {
        }
    }

    private static AppCleanBeanDao getDao()
    {
        return DatabaseManager.getInstance().getDaoSession().appCleanBeanDao();
    }
}
