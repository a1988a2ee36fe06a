/*
 * Shows and edits the auto-boost settings kept in PrefsManager: days remaining, the interval
 * stored under AUTO_BOOST_INTERVAL and the start time stored under AUTO_BOOST_START_TIME. initView
 * registers the card on the default EventBus, fills the texts through initOnAttach and binds three
 * click targets. Every AutoBoostChangedEvent re-runs initOnAttach, so the texts follow the stored
 * values. A click opens either an IntervalDialog that writes the interval or a TimePickerDialog
 * whose hour and minute saveStartTime merges into the stored date. onDestroy unregisters the card
 * from the bus.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.AutoBoostActivity;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.event.AutoBoostChangedEvent;
import com.security.antivirus.scan.manager.AutoBoostManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.view.dialog.IntervalDialog;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Auto-boost settings card — interval, start time.
 */
public class AutoBoostSettingsCard extends BasePage implements View.OnClickListener {

    /**
     * Held in a field so the selection callback can dismiss the same dialog that raised it. Each
     * interval click replaces it with a new instance.
     */
    private IntervalDialog intervalDialog;

    public AutoBoostSettingsCard(Activity activity, int layoutId, boolean isOn) {
        super(activity, layoutId, isOn);
    }

    @Override
    protected void initView() {
        // EventBus throws if an object registers twice, so registration is checked first in case
        // initView runs more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initOnAttach();
        bindClicks();
    }

    /**
     * Refreshes remaining days, interval and start time from preferences. It also runs on every
     * AutoBoostChangedEvent.
     */
    private void initOnAttach() {
        int remainingDays = AutoBoostManager.getInstance().getRemainingDays();
        findTypedView(TextView.class, R.id.tv_remain_days).setText(
                String.format(ResourceHelper.getStringById(R.string.bs_te_2), remainingDays));

        // 4 is the interval shown when none has been saved. The resource string is formatted and
        // then passed through Html.fromHtml, so any markup in it is rendered.
        int interval = PrefsManager.getInt("AUTO_BOOST_INTERVAL", 4);
        findTypedView(TextView.class, R.id.tv_interval_setting).setText(
                Html.fromHtml(String.format(
                        ResourceHelper.getStringById(R.string.setting_auto_boost_interval),
                        SizeFormatter.format(interval))));

        // With no stored start time the current time is shown. Nothing is written back, so the key
        // stays absent until saveStartTime runs.
        long startTime = PrefsManager.getLong("AUTO_BOOST_START_TIME", System.currentTimeMillis());
        findTypedView(TextView.class, R.id.tv_start_time).setText(TimeUtil.formatTime(startTime));
    }

    private void bindClicks() {
        setClickListeners(new int[]{
                R.id.layout_setting_time,
                R.id.layout_time_interval,
                R.id.layout_get_time}, this);
    }

    /**
     * Keeps the calendar date of the stored start time and replaces only the hour and minute. With
     * no stored value the default 0L yields the epoch date in the device time zone, so the saved
     * time falls on that day.
     */
    private void saveStartTime(int hour, int minute) {
        long existing = PrefsManager.getLong("AUTO_BOOST_START_TIME", 0L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(existing);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Calendar updated = Calendar.getInstance();
        // Calendar.set(year, month, day, hour, minute) leaves seconds and milliseconds untouched,
        // so these keep the values from the moment getInstance() was called.
        updated.set(year, month, day, hour, minute);
        PrefsManager.putLong("AUTO_BOOST_START_TIME", updated.getTimeInMillis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Casts the host to AutoBoostActivity. A card placed in any other activity fails here
            // with ClassCastException.
            case R.id.layout_get_time:
                ((AutoBoostActivity) activityRef.get()).applySavedFontScale();
                break;

            case R.id.layout_time_interval:
                // The stored interval, default 4, is passed as the preselected value. This card
                // passes false as the third argument, and ScheduledScanCard passes true.
                intervalDialog = new IntervalDialog(activityRef.get(),
                        PrefsManager.getInt("AUTO_BOOST_INTERVAL", 4),
                        false,
                        new IntervalDialog.IntervalListener() {
                            @Override
                            public void onIntervalSelected(int hours) {
                                FlurryTracker.logEventWithValue(FlurryTracker.eventName41, hours + " hour");
                                PrefsManager.putInt("AUTO_BOOST_INTERVAL", hours);
                                // The text is updated directly here. No AutoBoostChangedEvent is
                                // posted, so other cards only see the new interval when they next
                                // refresh.
                                findTypedView(TextView.class, R.id.tv_interval_setting).setText(
                                        Html.fromHtml(String.format(
                                                ResourceHelper.getStringById(R.string.setting_auto_boost_interval),
                                                SizeFormatter.format(hours))));
                                // Dismisses only while the activity is still alive, so a dialog is
                                // not dismissed after its window is gone.
                                if (intervalDialog != null && !activityRef.get().isFinishing()) {
                                    intervalDialog.dismiss();
                                }
                            }
                        });
                intervalDialog.show();
                break;

            case R.id.layout_setting_time:
                // The picker opens at the current wall-clock time, not at the stored start time.
                Calendar now = Calendar.getInstance();
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                TimePickerDialog picker = new TimePickerDialog(
                        activityRef.get(),
                        R.style.TimeDialog,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), h, m);
                                // The display value is milliseconds since midnight. For example,
                                // h=7 and m=30 give 7*3,600,000 + 30*60,000 = 27,000,000.
                                findTypedView(TextView.class, R.id.tv_start_time).setText(
                                        TimeUtil.formatTimeOfDay(h * DateUtils.HOUR_IN_MILLIS +
                                                m * DateUtils.MINUTE_IN_MILLIS));
                                // The shown text and the stored value come from the same h and m,
                                // so they stay consistent.
                                saveStartTime(h, m);
                            }
                        },
                        hour, minute, true);
                picker.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Despite the method name, ThreadMode.MAIN delivers the event on the main thread, which is
     * what makes touching views here allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAsync(AutoBoostChangedEvent obj) {
        initOnAttach();
    }
}
