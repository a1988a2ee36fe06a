/*
 * Central handler of the caller feature: a lazily created singleton that registers on the default
 * EventBus and reacts to the results CallStateReceiver posts. A ContactResult, meaning a blocked
 * number is ringing, is recorded, ended and notified on a background thread. An unresolved
 * UnknownResult shows the reminder view, and SpamResult and CallAnsweredEvent dismiss it. It also
 * keeps the block list and block history in greenDAO, fetches top-spam numbers until one fetch
 * succeeds, and builds the CallerInfo that the listeners attach to each result.
 */
package com.security.antivirus.scan.caller.manager;

import android.text.TextUtils;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.CallAnsweredEvent;
import com.security.antivirus.scan.caller.b.BlackResult;
import com.security.antivirus.scan.caller.b.ContactResult;
import com.security.antivirus.scan.caller.b.SpamResult;
import com.security.antivirus.scan.caller.b.UnknownResult;
import com.security.antivirus.scan.caller.a.CallBlockHistory;
import com.security.antivirus.scan.caller.a.CallItem;
import com.security.antivirus.scan.caller.a.CallerDetails;
import com.security.antivirus.scan.caller.a.CallerInfo;
import com.security.antivirus.scan.caller.a.IdentifyNumber;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;
import com.security.antivirus.scan.caller.util.TopSpamFetcher;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.gen.CallBlackNumberDao;
import com.security.antivirus.scan.gen.CallBlockHistoryDao;
import com.security.antivirus.scan.gen.IdentifyNumberDao;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.util.ResultCallback;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.view.CallerReminderView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.WhereCondition;

public class CallerService {

    private static volatile CallerService instance;
    public static long cacheDuration = 20 * 1000;
    /**
     * Created for the first reminder and reused for later calls.
     */
    private CallerReminderView callerView;
    private AtomicBoolean syncing = new AtomicBoolean(false);

    public CallerService() {
        // The guard stops a repeated construction from registering a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Fetches top-spam numbers until a fetch succeeds; syncTopSpam's callbacks set the flag.
        if (!PrefsManager.getBoolean("local_top_spam_updated", false)){
            syncTopSpam();

        }
        if(PrefsManager.getBoolean("has_visit_caller",false)){
            // When the flag is set, CallerInfoProvider is created after a delay of 5000, so its
            // constructor work is done before it is first needed.
            AsyncExecutor.postDelayed(5000, new Runnable() {
                @Override
                public void run() {
                    CallerInfoProvider.getInstance();
                }
            });
        }
    }

    /**
     * Double-checked locking; because instance is volatile, threads that skip the lock see a fully
     * published object.
     */
    public static CallerService getInstance() {
        if (null == instance) {
            synchronized (CallerService.class) {
                if (null == instance) {
                    instance = new CallerService();
                }
            }
        }
        return instance;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ContactResult result) {
        CallerRecords.recordCall(result.number);
        CallerInfoProvider.getInstance().endCall();
        NotificationHelper.getInstance().sendCallBlockedNotification(result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnknownResult result) {
        try {
            // Both conditions must hold: the reminder setting is on and the result is unresolved.
            // Outgoing calls post resolved results, so they never show the view. Exceptions from
            // the view are swallowed.
            if (PrefsManager.getBoolean("caller_reminder_enable", false) && !result.isResolved) {
                if (null == callerView) {
                    callerView = new CallerReminderView(ApplicationEx.getInstance());
                }
                callerView.bindCaller(result.info);
                callerView.show();
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpamResult result) {
        try {
            if (callerView != null) {
                callerView.dismiss();
            }
        } catch (Exception e) {
        }
        if (result.isResolved || PrefsManager.getBoolean("caller_detail_notify_enable", false)) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackResult result) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallAnsweredEvent event) {
        try {
            if (callerView != null) {
                callerView.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void clearCallHistory() {
        CallBlockHistoryDao dao = DatabaseManager.getInstance().getDaoSession().getCallBlockHistoryDao();
        dao.deleteAll();
    }

    public List<CallBlockHistory> getCallHistory() {
        CallBlockHistoryDao dao = DatabaseManager.getInstance().getDaoSession().getCallBlockHistoryDao();
        // Newest first by blockTime.
        return dao.queryBuilder().orderDesc(CallBlockHistoryDao.Properties.blockTime).list();
    }

    public void removeBlackNumber(String number, String contact, String pair) {
        CallBlackNumberDao blackNumberDao = DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao();
        // Deletes by exact match on the number as passed; addBlackNumber stores digits only, so
        // the same form must be passed here.
        blackNumberDao.queryBuilder().where(CallBlackNumberDao.Properties.number.eq(number)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void addBlackNumber(String number, String contactName, String location, String formattedNumber) {
        number = PhoneNumberUtils.extractDigits(number);
        CallBlackNumberDao blackNumberDao = DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao();
        // Deleting first keeps at most one row per digit string; for example, adding "+1 555-0100"
        // twice leaves a single row "15550100".
        blackNumberDao.queryBuilder().where(CallBlackNumberDao.Properties.number.eq(number)).buildDelete().executeDeleteWithoutDetachingEntities();

        CallItem blackNumber = new CallItem();
        blackNumber.number = number;
        blackNumber.contactName = contactName;
        blackNumber.location = location;
        blackNumber.formattedNumber = formattedNumber;

        DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao().insert(blackNumber);
    }

    public List<CallItem> getBlackNumbers() {
        CallBlackNumberDao blackNumberDao = DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao();
        // Newest first by timestamp.
        return blackNumberDao.queryBuilder().orderDesc(CallBlackNumberDao.Properties.timestamp).list();
    }

    public CallItem getBlackNumber(String number) {
        return CallerRecords.findBlackNumber(number);
    }

    /** The block-list entry of a number, or null. */
    public CallerDetails findCaller(String number) {
        return CallerRecords.findBlackNumber(PhoneNumberUtils.extractDigits(number));
    }

    public boolean isBlocked(String number) {
        boolean found = false;
        // addBlackNumber stores digits only, so the incoming number is compared by its digits.
        String countryCode = PhoneNumberUtils.extractDigits(PhoneNumberUtils.getCountryName(number));
        String digits = PhoneNumberUtils.extractDigits(number);
        CallBlackNumberDao blackNumberDao = DatabaseManager.getInstance().getDaoSession().getCallBlackNumberDao();
        // either the plain number or the number with its country prefix is blacklisted
        found = !blackNumberDao.queryBuilder().whereOr(CallBlackNumberDao.Properties.number.eq(digits)
                , CallBlackNumberDao.Properties.number.eq(countryCode + digits), new WhereCondition[0]).list().isEmpty();
        if (found) {
            return true;
        }

        IdentifyNumberDao identifyNumberDao = DatabaseManager.getInstance().getDaoSession().getIdentifyNumberDao();
        // The top-spam check uses the raw number, not its digits, and needs isTopSpam to be true.
        return !identifyNumberDao.queryBuilder().where(IdentifyNumberDao.Properties.isTopSpam.eq(true)
                , new WhereCondition[]{IdentifyNumberDao.Properties.number.eq(number)}).list().isEmpty();
    }

    public void syncTopSpam() {
        TopSpamFetcher.fetchTopSpamNumbers(new ResultCallback<List<IdentifyNumber>>() {
            @Override
            public void onSuccess(List<IdentifyNumber> result) {

                for (IdentifyNumber indentifyNumber : result) {
                    // Each number is written in its own transaction, and insertOrReplace
                    // overwrites a row with the same key.
                    DatabaseManager.getInstance().getDaoSession().getIdentifyNumberDao().insertOrReplaceInTx(new IdentifyNumber[]{indentifyNumber});
                }
                // Set only after every number is stored; an exception inside the loop leaves the
                // flag false.
                PrefsManager.putBoolean("local_top_spam_updated", true);
            }

            @Override
            public void onError(Exception e) {
                // Keeping the flag false makes the next CallerService construction fetch again.
                PrefsManager.putBoolean("local_top_spam_updated", false);
            }
        });
    }

    /**
     * isBlackNumber is only ever set to true here; otherwise it keeps CallerInfo's default. isSpam
     * is true when either identify flag is set.
     */
    public CallerInfo buildCallerInfo(String number) {
        CallerInfo info = new CallerInfo();
        info.number = number;
        info.location = CallerInfoProvider.getInstance().getGeoLocation(number);
        info.contactName = CallerInfoProvider.getInstance().getContactName(number);
        info.carrierLabel = CallerInfoProvider.getInstance().getCarrierLabel(number);

        // Looks up the raw number exactly, unlike isBlocked, which compares digits.
        CallItem blackNumber = CallerRecords.findBlackNumber(number);
        if (blackNumber != null) {
            info.isBlackNumber = true;
        }

        IdentifyNumber identifyNumber = CallerRecords.findIdentifyNumber(number);
        if (identifyNumber != null) {
            info.isSpam = identifyNumber.isTopSpam() || identifyNumber.isIdentifySpam();
            if (TextUtils.isEmpty(info.carrierLabel)) {
                // The carrier label falls back to the identify entry's contact and then its title
                // when the provider returned null or "".
                info.carrierLabel = StringUtils.firstNonEmpty(identifyNumber.contact, identifyNumber.title);
            }
        }
        return info;
    }
}
