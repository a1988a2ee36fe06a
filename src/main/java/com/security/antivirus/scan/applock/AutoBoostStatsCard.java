/*
 * Displays auto-boost statistics read from PrefsManager: the boost count, the average of the
 * stored per-boost results, the last boost and the next boost. initView registers the card on the
 * default EventBus and calls initOnAttach. Each AutoBoostChangedEvent re-runs initOnAttach on the
 * main thread, and onDestroy unregisters the card.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.event.AutoBoostChangedEvent;
import com.security.antivirus.scan.manager.AutoBoostManager;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Auto-boost stats display card.
 */
public class AutoBoostStatsCard extends BasePage {

    public AutoBoostStatsCard(Activity activity, int layoutId, boolean isOn) {
        super(activity, layoutId, isOn);
    }

    @Override
    protected void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initOnAttach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Reads the stored boost stats and fills every view. It runs again on each AutoBoostChangedEvent, so it must
     * only set values and never add state.
     */
    private void initOnAttach() {
        int boostCount = PrefsManager.getInt("AUTO_BOOST_COUNT", 0);
        findTypedView(TextView.class, R.id.tv_boost_count).setText("" + boostCount);

        // Calculate average
        String resultStr = PrefsManager.getString("AUTO_BOOST_RESULT", "");
        if (!TextUtils.isEmpty(resultStr)) {
            // AUTO_BOOST_RESULT holds integers joined with '/'. split drops trailing empty pieces
            // but keeps leading and inner ones, so these are filtered out. For example, "/30//50"
            // splits to ["", "30", "", "50"] and the filter leaves [30, 50].
            List<String> parts = Arrays.asList(resultStr.split("/"));
            List<String> nonEmpty = new ArrayList<>();
            for (String p : parts) {
                if (!TextUtils.isEmpty(p)) nonEmpty.add(p);
            }
            int sum = 0;
            for (String val : nonEmpty) {
                if (!TextUtils.isEmpty(val)) {
                    // Integer.valueOf throws NumberFormatException on any piece that is not an
                    // integer.
                    sum += Integer.valueOf(val);
                }
            }
            // Integer division truncates. Pieces 30 and 45 give 75 / 2 = 37.
            int avg = sum / nonEmpty.size();
            // The percent sign is appended after formatting instead of being part of the resource
            // string.
            findTypedView(TextView.class, R.id.tv_average).setText(
                    String.format(ResourceHelper.getStringById(R.string.boost_average_percent), SizeFormatter.format(avg)) + "%");
        } else {
            findTypedView(TextView.class, R.id.tv_average).setText(
                    String.format(ResourceHelper.getStringById(R.string.boost_average_percent), SizeFormatter.format(0)) + "%");
        }

        // Last boost info
        if (boostCount == 0) {
            // With no boosts recorded, the whole last-boost section is hidden and its values are
            // not read.
            findView(R.id.layout_last_boost).setVisibility(View.GONE);
        } else {
            findView(R.id.layout_last_boost).setVisibility(View.VISIBLE);
            int lastResult = PrefsManager.getInt("AUTO_BOOST_LAST_RESULT", 0);
            findTypedView(TextView.class, R.id.tv_last_boost_result).setText(SizeFormatter.format(lastResult));
            long lastBoostTime = PrefsManager.getLong("AUTO_BOOST_LAST_TIME", 0L);
            // A stored time of 0L counts as never recorded and shows the not_scan string instead
            // of a date.
            String timeStr = lastBoostTime == 0L
                    ? ResourceHelper.getStringById(R.string.not_scan)
                    : TimeUtil.formatDateTime(lastBoostTime);
            findTypedView(TextView.class, R.id.tv_last_boost_time).setText(timeStr);
        }

        // Next boost info
        int remaining = AutoBoostManager.getInstance().getRemainingDays();
        // The next-boost row is hidden when AutoBoostManager reports 0 remaining days. Otherwise
        // AUTO_BOOST_NEXT_TIME is shown, and 0L is formatted if the key is absent.
        if (remaining == 0) {
            findTypedView(LinearLayout.class, R.id.layout_next_boost).setVisibility(View.GONE);
        } else {
            findTypedView(LinearLayout.class, R.id.layout_next_boost).setVisibility(View.VISIBLE);
            long nextBoostTime = PrefsManager.getLong("AUTO_BOOST_NEXT_TIME", 0L);
            findTypedView(TextView.class, R.id.tv_next_boost_time).setText(TimeUtil.formatDateTime(nextBoostTime));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAsync(AutoBoostChangedEvent obj) {
        initOnAttach();
    }
}
