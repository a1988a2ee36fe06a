/*
 * Static helpers over a table of white-listed labels. Every add or remove posts a
 * WhiteListChangedEvent on the default EventBus.
 */
package com.security.antivirus.scan.data.dao;

import com.security.antivirus.scan.model.entity.LabelRecord;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.event.WhiteListChangedEvent;
import com.security.antivirus.scan.gen.WhiteListEntityDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WhiteListManager {

    /**
     * Returns the labels sorted in descending order. A failing query yields the names gathered so
     * far, which is an empty list.
     */
    public static List<String> getWhiteListNames() {
        List<String> names = new ArrayList<String>();
        try {
            List<LabelRecord> entities = new ArrayList<LabelRecord>();
            entities.addAll(getDao().queryBuilder().orderDesc(WhiteListEntityDao.Properties.label).list());
            for (LabelRecord whiteListEntity : entities) {
                names.add(whiteListEntity.label);
            }
        } catch (Exception e) {

        }
        return names;
    }

    public static WhiteListEntityDao getDao() {
        return DatabaseManager.getInstance().getDaoSession().getWhiteListEntityDao();
    }

    /**
     * Deletes every row with the label. The event is posted after the try block, so it fires even
     * when the delete throws.
     */
    public static void removeFromWhiteList(String label) {
        try {
            getDao().queryBuilder().where(WhiteListEntityDao.Properties.label.eq(label)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {

        }
        EventBus.getDefault().post(new WhiteListChangedEvent());
    }

    /**
     * As with removal, the event is posted whether or not insertOrReplace succeeded.
     */
    public static void addToWhiteList(String label) {
        try {
            LabelRecord record = new LabelRecord();
            record.label = label;
            getDao().insertOrReplace(record);
        } catch (Exception e) {

        }
        EventBus.getDefault().post(new WhiteListChangedEvent());
    }
}
