package com.security.antivirus.scan.task;

import com.security.antivirus.scan.concurrent.ScheduledTask;
import com.security.antivirus.scan.db.UnknownSecurityDbHelper;
import com.security.antivirus.scan.engine.data.model.entity.StoredRecord;

import java.util.List;

/**
 * Deletes stored unknown-app records once they pass the age cutoff.
 */
public class ExpiredRecordCleaner extends ScheduledTask {

    @Override
    public void run() {
        long currTime = System.currentTimeMillis();
        List<StoredRecord> storedRecords = UnknownSecurityDbHelper.getUnknownEntities();
        // The comparison is strict, so a record exactly at the cutoff is kept.
        for (StoredRecord record : storedRecords) {
            // 超过 3 天的记录删除
            if (currTime - record.timestamp > 259200000L) {
                UnknownSecurityDbHelper.deleteUnknown(record.packageName);
            }
        }
    }
}
