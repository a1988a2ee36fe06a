/*
 * Static helpers over the greenDAO tables behind call blocking. recordCall appends a block-history
 * row off the calling thread and announces it on EventBus. The two finders look up a number in the
 * black-number and identify-number tables by exact match.
 */
package com.security.antivirus.scan.caller.manager;

import com.security.antivirus.scan.event.BlockHistoryChangedEvent;
import com.security.antivirus.scan.caller.a.CallBlockHistory;
import com.security.antivirus.scan.caller.a.CallItem;
import com.security.antivirus.scan.caller.a.IdentifyNumber;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.CallBlackNumberDao;
import com.security.antivirus.scan.gen.CallBlockHistoryDao;
import com.security.antivirus.scan.gen.IdentifyNumberDao;

import org.greenrobot.eventbus.EventBus;

public class CallerRecords {

    public static void recordCall(final String number) {
        // Runs later on AsyncExecutor with a delay of 1000, so blockTime is taken when the task
        // runs, not when recordCall is called.
        AsyncExecutor.schedule(1000, new Runnable() {
            @Override
            public void run() {
                CallBlockHistory blockRecord = new CallBlockHistory();
                blockRecord.blockTime = System.currentTimeMillis();
                blockRecord.number = number;
                blockRecord.location = CallerInfoProvider.getInstance().getGeoLocation(number);
                blockRecord.contactName = CallerInfoProvider.getInstance().getContactName(number);

                CallBlockHistoryDao dao = DatabaseManager.getInstance().getDaoSession().getCallBlockHistoryDao();
                dao.insert(blockRecord);

                // Posted after the insert, so subscribers that reload the history see the new row.
                EventBus.getDefault().post(new BlockHistoryChangedEvent());
            }
        });

    }

    public static CallItem findBlackNumber(String number) {
        CallBlackNumberDao blackNumberDao = DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao();
        // Exact string match, so a number stored as digits only won't match a formatted one;
        // greenDAO's unique() returns null for no match and throws if more than one row matches.
        CallItem blackNumber = blackNumberDao.queryBuilder().where(CallBlackNumberDao.Properties.number.eq(number)).unique();
        return blackNumber;
    }

    public static IdentifyNumber findIdentifyNumber(String number) {
        IdentifyNumberDao identifyNumberDao = DatabaseManager.getInstance().getDaoSession().getIdentifyNumberDao();
        // The same exact-match and uniqueness rules as findBlackNumber apply.
        IdentifyNumber identifyNumber = identifyNumberDao.queryBuilder().where(IdentifyNumberDao.Properties.number.eq(number)).unique();
        return identifyNumber;
    }

}
