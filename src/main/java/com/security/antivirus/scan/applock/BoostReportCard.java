/*
 * Builds a scan report card from PrefsManager values (scan count, app counts, last scan time and
 * problem count) plus the next scan date from ScanScheduler. initView fills every text and
 * registers the card on the default EventBus. Each ScheduledScanChangedEvent re-runs initView and
 * then sets the next-scan text from ScanScheduler. Clicking the last-scan row loads every stored
 * problem through SecurityProblemDbHelper and opens ScanResultActivity with them.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.activity.ScanResultActivity;
import com.security.antivirus.scan.db.SecurityProblemDbHelper;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.event.ScheduledScanChangedEvent;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ScanScheduler;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Boost scan report card — shows scan status and schedule.
 */
public class BoostReportCard extends BasePage implements View.OnClickListener {

    public BoostReportCard(Activity activity) {
        super(activity, R.layout.layout0585_br, true);
    }

    @Override
    protected void initView() {
        // Guarded because initView is re-run from the ScheduledScanChangedEvent handler, and a second register
        // would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        findTypedView(TextView.class, R.id.br_te_1).setText(ResourceHelper.getStringById(R.string.br_te_1));

        // Shown as a bare number, 0 when the key has never been written.
        int boostCount = PrefsManager.getInt("lakhm_bo_rep_sacn_day", 0);
        findTypedView(TextView.class, R.id.br_te_2).setText(String.valueOf(boostCount));
        findTypedView(TextView.class, R.id.br_te_3).setText(ResourceHelper.getStringById(R.string.number_of_times));

        // getAppNumberText returns an empty string when its key is absent, so the TextView is
        // blank rather than showing 0.
        String appCountText = getAppNumberText();
        findTypedView(TextView.class, R.id.br_te_4).setText(appCountText);

        findTypedView(TextView.class, R.id.br_te_5).setText(ResourceHelper.getStringById(R.string.br_te_5));
        findTypedView(TextView.class, R.id.br_te_6).setText(ResourceHelper.getStringById(R.string.br_te_12));

        // Show/hide last scan info
        if (!PrefsManager.contains("lakhm_bo_rep_scan_time")) {
            // The row's visibility depends on lakhm_bo_rep_scan_time, while the time it shows is
            // read from lakhm_bo_rep_scan_time_true with a 0L default.
            findView(R.id.br_ll_vis).setVisibility(View.GONE);
        } else {
            findView(R.id.br_ll_vis).setVisibility(View.VISIBLE);
        }

        long lastScanTime = PrefsManager.getLong("lakhm_bo_rep_scan_time_true", 0L);
        findTypedView(TextView.class, R.id.br_te_7).setText(TimeUtil.formatDateTime(lastScanTime));

        int problemCount = PrefsManager.getInt("lakhm_last_rep_scan_pro_num", 0);
        findTypedView(TextView.class, R.id.br_te_8).setText(String.valueOf(problemCount));

        findTypedView(TextView.class, R.id.br_te_9).setText(ResourceHelper.getStringById(R.string.a92));
        // This initOnAttach returns text for br_te_10, formatted from lakhm_last_scan_ppa_num_reb,
        // or an empty string when that key is absent.
        findTypedView(TextView.class, R.id.br_te_10).setText(initOnAttach());
        findTypedView(TextView.class, R.id.br_te_11).setText(ResourceHelper.getStringById(R.string.br_te_11));
        findTypedView(TextView.class, R.id.br_te_12).setText(ResourceHelper.getStringById(R.string.br_te_12));

        // Next scan info
        if (PrefsManager.contains("lakhm_motion_res_sc_tim")) {
            // lakhm_motion_res_sc_tim is the key ScheduledScanCard's time picker writes. Until it
            // exists, the current time is shown in place of a scheduled date.
            findTypedView(TextView.class, R.id.br_te_13).setText(ScanScheduler.getInstance().getNextScanDate());
        } else {
            findTypedView(TextView.class, R.id.br_te_13).setText(TimeUtil.formatDateTime(System.currentTimeMillis()));
        }

        setClickListeners(new int[]{R.id.br_ll_vis}, this);
    }

    private String initOnAttach() {
        if (!PrefsManager.contains("lakhm_last_scan_ppa_num_reb")) {
            return "";
        }
        int appCount = PrefsManager.getInt("lakhm_last_scan_ppa_num_reb", 0);
        return String.format(ResourceHelper.getStringById(R.string.br_te_4), appCount);
    }

    public String getAppNumberText() {
        if (!PrefsManager.contains("lakhm_me_an_sc_pro_app_num_red")) {
            return "";
        }
        int count = PrefsManager.getInt("lakhm_me_an_sc_pro_app_num_red", 0);
        return String.format(ResourceHelper.getStringById(R.string.br_te_10), count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScheduledScanChangedEvent obj) {
        initView();
        // Overrides the text initView just set, so after an event the next-scan date always comes
        // from ScanScheduler, even when lakhm_motion_res_sc_tim is absent.
        findTypedView(TextView.class, R.id.br_te_13).setText(ScanScheduler.getInstance().getNextScanDate());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.br_ll_vis:
                // Nothing happens when SecurityStatusManager reports zero apps.
                if (SecurityStatusManager.getInstance().getAppCount() != 0) {
                    List<ThreatItem> allProblems = SecurityProblemDbHelper.loadAllProblems();
                    // Every loaded problem is copied, with none filtered. The ArrayList goes in as
                    // a Serializable extra, so each ThreatItem must be serializable for the intent
                    // to be delivered.
                    ArrayList<ThreatItem> unhandled = new ArrayList<>();
                    unhandled.addAll(allProblems);
                    Intent intent = IntentHelper.createIntentWithParentType(activityRef.get(), ScanResultActivity.class, "from");
                    intent.putExtra("unHandle_problem", unhandled);
                    activityRef.get().startActivity(intent);
                }
                break;
        }
    }
}
