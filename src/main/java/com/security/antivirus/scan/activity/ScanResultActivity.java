/*
 * Shows the results of a security scan and runs a one-tap fix over them. Threats arrive in the
 * "scan_result" intent extra and are sorted into three lists: virus apps, malware apps and other
 * risk items. Each list backs its own ListView through a ResultAdapter. A fix builds a queue of
 * selected items and processProcessNextItem-style steps walk it one item at a time: apps are sent
 * to an uninstall prompt, and other items change a preference, clear records or start a monitor.
 * Uninstalls and browser cleaning are confirmed through EventBus events (TextToggle, IntFlag).
 * Every handled item lowers threatCount and raises fixedCount, and when threatCount reaches zero
 * the activity opens ResultActivity and finishes.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.engine.storage.model.entity.ThreatItem;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.model.entity.ActionResult;
import com.security.antivirus.scan.event.IntFlag;
import com.security.antivirus.scan.event.TextToggle;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.MonitorController;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.SecurityStatusManager;
import com.security.antivirus.scan.task2.TimedAction;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.BrowserHistory;
import com.security.antivirus.scan.util.ClipboardUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The two buttons bound in bindClickListeners are routed to onClick. The EventBus subscriber
 * methods are registered in onCreate and unregistered in onDestroy.
 */
public class ScanResultActivity extends BaseActivity implements View.OnClickListener {

    private ListView virusListView;

    private ListView malwareListView;
    private ListView otherListView;

    /**
     * The adapters hold these same list instances, so removing an item here and calling
     * notifyDataSetChanged updates the matching list. The fields are never reassigned, and that
     * must stay true or the adapters would show stale lists.
     */
    private List<ThreatItem> virusItems = new ArrayList<ThreatItem>();
    private List<ThreatItem> malwareItems = new ArrayList<ThreatItem>();
    private List<ThreatItem> otherItems = new ArrayList<ThreatItem>();

    private ResultAdapter virusAdapter;
    private ResultAdapter malwareAdapter;
    private ResultAdapter otherAdapter;

    /**
     * refreshUi hides a list whose flag is false. Nothing in this class sets these flags to false.
     */
    private boolean showVirus = true;
    private boolean showMalware = true;
    private boolean showOther = true;

    /**
     * Set when a type-8 item opens BrowserCleanActivity. An IntFlag event carrying this value
     * removes the type-8 item. The field is 0 until a browser clean screen has been opened.
     */
    private int pendingRequestId;
    /**
     * Queue of the current one-tap fix. currentIndex is -1 while no fix is running, and onResume
     * uses that value to decide whether to continue the queue.
     */
    private List<ThreatItem> pendingItems = new ArrayList<ThreatItem>();
    private int currentIndex = -1;

    /**
     * hasRealTimeItem is set when the scan result holds an ACTION_REAL_TIME_PROTECT item.
     * wantsRealTimeSwitch is armed from it shortly after start, and while it is armed one back
     * press only disarms it. canExit is false for two seconds after arming, and back presses are
     * ignored during that time.
     */
    private AtomicBoolean hasRealTimeItem = new AtomicBoolean(false);
    private AtomicBoolean wantsRealTimeSwitch = new AtomicBoolean(false);
    private AtomicBoolean canExit = new AtomicBoolean(true);
    /**
     * Counts the items handled by fixes, uninstall events and the real-time button. goToResultPage
     * passes it to the result page.
     */
    private int fixedCount = 0;
    private TextView oneTapFixButton;
    /**
     * Items still outstanding. The description text shows this number, and reaching zero or below
     * opens the result page. startOneTapFix resets it to the queue size.
     */
    private int threatCount;
    /**
     * Number of queued items whose checked flag is true, computed in startOneTapFix.
     */
    private int selectedCount;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout35);

        // The lists must be filled before initViews builds the adapters over them. refreshUi must
        // run after initViews, because it reads the list views and the fix button.
        loadIntentData();
        initViews();
        bindClickListeners();
        refreshUi();

        // Guards against registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 500 ms after start, if a real-time item was found, back is armed and then blocked for
        // 2000 ms. For example, a back press at 1 s is ignored. The first press after about 2.5 s
        // only clears wantsRealTimeSwitch, and the second press closes the screen.
        AsyncExecutor.postDelayed(500, new Runnable() {
            @Override
            public void run() {
                if (tryPendingRealTime(true)) {
                    canExit.set(false);
                    AsyncExecutor.schedule(2000, new Runnable() {
                        @Override
                        public void run() {
                            canExit.set(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void reportEntrySource() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continue a running one-tap fix, e.g. after returning from an uninstall prompt.
        if (currentIndex != -1) {
            processNextItem();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while canExit is false.
        if (!canExit.get()) {
            return;
        }
        if (wantsRealTimeSwitch.get()) {
            tryPendingRealTime(false);
            return;
        }
        // Without a real-time item, back closes at once. closeScreen(false) may first open the
        // main screen.
        closeScreen(false);
    }

    private void initViews() {
        // The adapters wrap the field lists by reference, so later changes to the lists only need
        // notifyDataSetChanged.
        virusListView = findTypedView(ListView.class, R.id.lv_virus);
        malwareListView = findTypedView(ListView.class, R.id.lv_malware);
        otherListView = findTypedView(ListView.class, R.id.lv_other);
        oneTapFixButton = findTypedView(TextView.class, R.id.tv_one_tap_fix);
        virusAdapter = new ResultAdapter(virusItems);
        malwareAdapter = new ResultAdapter(malwareItems);
        otherAdapter = new ResultAdapter(otherItems);

        virusListView.setAdapter(virusAdapter);
        malwareListView.setAdapter(malwareAdapter);
        otherListView.setAdapter(otherAdapter);

        setTitleText(R.string.a55);
        // The feature list shows two resource strings joined by a newline.
        findTypedView(TextView.class, R.id.tv_real_time_protect_feature_list)
                .setText(ResourceHelper.getStringById(R.string.d100) + "\n" + ResourceHelper.getStringById(R.string.a65));
    }

    private void bindClickListeners() {
        bindClicks(new int[]{R.id.tv_one_tap_fix, R.id.tv_real_time_protect_enable}, this);
    }

    /**
     * Reads the intent's threats, then falls back to the apps stored in SecurityStatusManager when
     * the intent held no app threats, then checks all malware items if no virus item exists.
     * fixedCount starts at zero for each load.
     */
    private void loadIntentData() {
        fixedCount = 0;
        readScanResult();
        loadRemainingThreats();
        selectMalwareIfNoVirus();
    }

    /**
     * Each ActionResult's data is cast to a List of ThreatItem. A missing extra or a null data
     * list adds nothing, and action types not listed in the switch are skipped. Every item added
     * here starts checked and adds one to threatCount.
     */
    private void readScanResult() {
        ArrayList<ActionResult> results = (ArrayList) getIntent().getSerializableExtra("scan_result");
        if (results != null) {
            Iterator iterator2 = results.iterator();
            while (iterator2.hasNext()) {
                ActionResult ret = (ActionResult) iterator2.next();
                switch (ret.actionType) {
                    case ACTION_VIRUS:
                    case ACTION_SPITE_APP:
                        if (ret.data != null) {
                            Iterator iterator = ((List) ret.data).iterator();
                            while (iterator.hasNext()) {
                                ThreatItem item = (ThreatItem) iterator.next();
                                // Within app results, type 5 goes to the malware list and every
                                // other type goes to the virus list. Each app is also registered
                                // with SecurityStatusManager, so onEventMainThread(TextToggle) can
                                // later remove it there.
                                if (5 == item.type) {
                                    malwareItems.add(item);
                                    item.checked = true;
                                } else {
                                    virusItems.add(item);
                                    item.checked = true;
                                }
                                threatCount++;
                                SecurityStatusManager.getInstance().addApp(item);
                            }
                        }
                        break;
                    case ACTION_REAL_TIME_PROTECT:
                    case ACTION_RISK_WIFI_CONNECT_RECORD:
                    case ACTION_RISK_BROWSER_RECORD:
                    case ACTION_RISK_INSTALL_SOURCE:
                    case ACTION_RISK_UNKNOWN_WIFI:
                    case ACTION_NEW_INSTALL_SCAN:
                    case ACTION_RISK_CLIPBOARD_RECORD:
                        if (ret.data != null) {
                            Iterator iterator3 = ((List) ret.data).iterator();
                            while (iterator3.hasNext()) {
                                ThreatItem item2 = (ThreatItem) iterator3.next();
                                otherItems.add(item2);
                                // Both branches check the item. Only a real-time-protect result
                                // arms hasRealTimeItem, which onCreate later reads.
                                if (ret.actionType == TimedAction.ActionType.ACTION_REAL_TIME_PROTECT) {
                                    item2.checked = true;
                                    hasRealTimeItem.set(true);
                                } else {
                                    item2.checked = true;
                                }
                                threatCount++;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs only when the intent gave no app threats. Other items are not touched. The stored apps
     * are copied out of the manager's map before iterating. Type 0 goes to the virus list and any
     * other type, type 5 included, goes to the malware list. Example: three stored apps with types
     * 0, 5, 5 give one virus item, two malware items and threatCount += 3.
     */
    private void loadRemainingThreats() {
        if (virusItems.size() == 0 && malwareItems.size() == 0) {
            List threats = new ArrayList(SecurityStatusManager.getInstance().getAppsCopy().values());
            if (threats.size() != 0) {
                Iterator it = threats.iterator();
                while (it.hasNext()) {
                    ThreatItem item = (ThreatItem) it.next();
                    if (item.type == 0) {
                        item.checked = true;
                        virusItems.add(item);
                    } else {
                        item.checked = true;
                        malwareItems.add(item);
                    }
                }
                threatCount += threats.size();
            }
        }
    }

    private void selectMalwareIfNoVirus() {
        if (virusItems.size() == 0) {
            Iterator<ThreatItem> iterator = malwareItems.iterator();
            while (iterator.hasNext()) {
                iterator.next().checked = true;
            }
        }
    }

    /**
     * The queue order is checked virus items, then checked malware items, then every other item
     * whether checked or not. Unchecked other items still go in because processNextItem records an
     * ignore time or simply drops them. Example: virus [A checked, B unchecked], malware [C
     * checked] and three other items give a list of 5, led by A and C.
     */
    private List<ThreatItem> collectCheckedItems() {
        List<ThreatItem> selected = new ArrayList<>();
        List all = new ArrayList();
        all.addAll(virusItems);
        all.addAll(malwareItems);
        Iterator iterator = all.iterator();
        while (iterator.hasNext()) {
            ThreatItem item = (ThreatItem) iterator.next();
            if (item.checked) {
                selected.add(item);
            }
        }
        selected.addAll(otherItems);
        return selected;
    }

    /**
     * Only other items can be unchecked in the queue, so selectedCount is the queue size minus the
     * unchecked other items. threatCount becomes the queue size, so unchecked apps left out of the
     * queue no longer count toward reaching zero. For the 5-item example with one unchecked other
     * item, selectedCount is 4 and threatCount is 5.
     */
    private void startOneTapFix() {
        prepareFix();
        pendingItems = collectCheckedItems();
        selectedCount = pendingItems.size();
        for (int i = pendingItems.size() - 1; i >= 0; i--) {
            if (!pendingItems.get(i).checked) {
                selectedCount--;
            }
        }
        threatCount = pendingItems.size();
        currentIndex = -1;
        processNextItem();
    }

    private void prepareFix() {
    }

    /**
     * Advances the queue by one per call. Past the end, the queue resets to idle. If nothing is
     * outstanding it opens the result page; otherwise it re-enables the fix button when selections
     * remain.
     */
    private void processNextItem() {
        currentIndex++;
        if (currentIndex > pendingItems.size() - 1) {
            currentIndex = -1;
            pendingItems.clear();
            if (threatCount == 0) {
                goToResultPage();
            } else if (collectCheckedItems().size() > 0) {
                oneTapFixButton.setEnabled(true);
            }
        } else {
            // A type not listed below does nothing here, so the queue stays at this index until
            // onResume calls again.
            ThreatItem target = pendingItems.get(currentIndex);
            switch (target.type) {
                case 0:
                case 5:
                    // An uninstall leaves the queue waiting at this index. onResume calls
                    // processNextItem again when the user returns. A package that is already gone
                    // is handed to the TextToggle handler as if it had just been removed, and the
                    // next step is posted, as no return from an uninstall prompt will come.
                    if (PackageUtils.isPackageInstalled(target.packageName)) {
                        PackageUtils.uninstallPackage(target.packageName);
                    } else {
                        onEventMainThread(new TextToggle(target.packageName, false));
                        AsyncExecutor.postDelayed(0, new Runnable() {
                            @Override
                            public void run() {
                                // Not when the handler has already opened the result page.
                                if (currentIndex != -1 && !isFinishing()) {
                                    processNextItem();
                                }
                            }
                        });
                    }
                    break;

                // Each non-app case applies its action only when the item is checked, then always
                // removes the item, lowers threatCount and refreshes. The next step is posted
                // instead of called directly, so the current step returns and the UI refreshes
                // between items. The currentIndex guard stops the step when the run has already
                // ended.
                case 6:
                    if (target.checked) {
                        PrefsManager.putBoolean("enable_risk_check_wifi", true);
                        fixedCount++;
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
                case 7:
                    if (target.checked) {
                        PrefsManager.putBoolean("enable_risk_check_install_source", true);
                        fixedCount++;
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;

                // A checked item removes its history entries. An unchecked one stores the time it
                // was ignored, under a preference key.
                case 8:
                    if (target.checked) {
                        BrowserHistory.removeFromHistory(target.historyList);
                        fixedCount++;
                    } else {
                        PrefsManager.putLong("last_ignore_history_clean_time", System.currentTimeMillis());
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
                // Checked only counts as fixed. Unchecked stores the time it was ignored.
                case 9:
                    if (target.checked) {
                        fixedCount++;
                    } else {
                        PrefsManager.putLong("last_ignore_wifi_clean_time", System.currentTimeMillis());
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
                // Checked starts the clipboard monitor with this activity. Unchecked stores the
                // time it was ignored.
                case 10:
                    if (target.checked) {
                        fixedCount++;
                        ClipboardUtils.startClipboardMonitor(this);
                    } else {
                        PrefsManager.putLong("last_ignore_clipboard_clean_time", System.currentTimeMillis());
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
                // Checked enables the monitor through MonitorController. Unchecked items are only
                // dropped.
                case 11:
                    if (target.checked) {
                        fixedCount++;
                        MonitorController.getInstance().setMonitorEnabled(true);
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
                // Checked turns on the install-scan preference that the real-time button also
                // sets.
                case 12:
                    if (target.checked) {
                        fixedCount++;
                        PrefsManager.putBoolean("install_quit_scan_setting_enable", true);
                    }
                    otherItems.remove(target);
                    threatCount--;
                    refreshUi();
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (currentIndex != -1) {
                                processNextItem();
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * With true, arms the back interception and returns true, but only when a real-time item
     * exists. With false, disarms it. Every other case returns false and changes nothing,
     * including when no real-time item exists.
     */
    private boolean tryPendingRealTime(boolean wantSwitch) {
        if (hasRealTimeItem.get()) {
            if (wantSwitch) {
                wantsRealTimeSwitch.set(true);
                return true;
            }
            wantsRealTimeSwitch.set(false);
        }
        return false;
    }

    /**
     * The description is resource string a109 formatted with threatCount. Each section header and
     * its list are visible only while that list is non-empty.
     */
    private void refreshUi() {
        TextView tv = findTypedView(TextView.class, R.id.tv_problem_desc);
        String tips = ResourceHelper.getStringById(R.string.a109);
        tv.setText(String.format(tips, threatCount));

        malwareListView.setVisibility(malwareItems.size() > 0 ? View.VISIBLE : View.GONE);
        virusListView.setVisibility(virusItems.size() > 0 ? View.VISIBLE : View.GONE);
        otherListView.setVisibility(otherItems.size() > 0 ? View.VISIBLE : View.GONE);

        findViewById(R.id.lyMalware).setVisibility(malwareItems.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.lyVirus).setVisibility(virusItems.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.lyOther).setVisibility(otherItems.size() > 0 ? View.VISIBLE : View.GONE);


        if (showVirus) {
            virusAdapter.notifyDataSetChanged();
        } else {
            virusListView.setVisibility(View.GONE);
        }

        if (showMalware) {
            malwareAdapter.notifyDataSetChanged();
        } else {
            malwareListView.setVisibility(View.GONE);
        }

        if (showOther) {
            otherAdapter.notifyDataSetChanged();
        } else {
            otherListView.setVisibility(View.GONE);
        }

        // collectCheckedItems includes every other item, so unchecked other items are subtracted
        // here to count only real selections. Example: 5 collected with one unchecked other item
        // gives the label "(4)" appended to the button text. With a count of zero the plain text
        // is shown.
        List selected = collectCheckedItems();
        int selectedCount = selected.size();
        Iterator iterator = otherItems.iterator();
        while (iterator.hasNext()) {
            ThreatItem threat = (ThreatItem) iterator.next();
            if (!threat.checked) {
                selectedCount--;
            }
        }
        String buttonText = ResourceHelper.getStringById(R.string.a110);
        StringBuilder builder = new StringBuilder();
        if (selectedCount > 0) {
            builder.append(buttonText).append(" (").append(selectedCount).append(")");
            oneTapFixButton.setText(builder.toString());
        } else {
            oneTapFixButton.setText(buttonText);
        }
    }

    /**
     * Builds the result page data and opens ResultActivity. It then finishes with
     * closeScreen(true), which skips opening the main screen because the result page replaces this
     * one.
     */
    private void goToResultPage() {
        Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "security scan result");
        intent.putExtra("back_to_main", isBackToMain());
        ResultPageData data = new ResultPageData();
        // fixedCount is formatted through SizeFormatter into resource string a126, parsed as HTML
        // and kept as plain text.
        data.l = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.a126), "" + SizeFormatter.format(fixedCount))).toString();
        data.k = ResourceHelper.getStringById(R.string.a123);
        data.a = ScanKeys.serverUrl;
        data.b = ScanKeys.userAgent;
        data.c = "";
        data.g = AdConfig.junkPlacement;
        data.e = 2;
        data.i = AdConfig.rewardPlacement;
        // The incoming "int_key" extra is passed on, or -1 when it is absent.
        data.d = getIntent().getIntExtra("int_key", -1);
        intent.putExtra("intent_data", data);
        intent.putExtra("back_to_main", isBackToMain());
        startActivity(intent);
        closeScreen(true);
    }

    /**
     * Any checkbox change only needs a refresh, because the item's checked flag was already
     * updated by the listener.
     */
    private void onItemToggled(ThreatItem threat) {
        refreshUi();
    }

    @Override
    protected void closeScreen(boolean skipMainCheck) {
        // The main screen is opened first only when the caller allows it, MainActivity is not
        // active and isBackToMain is true. finish always runs.
        if (!skipMainCheck && !MainActivity.isActive && isBackToMain()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextToggle event) {
        boolean found = false;
        ThreatItem found_item = null;
        fixedCount++;
        for (ThreatItem threat : virusItems) {
            if (event.text.equals(threat.packageName)) {
                virusItems.remove(threat);
                found = true;
                found_item = threat;
                break;
            }
        }

        for (ThreatItem threat : malwareItems) {
            if (event.text.equals(threat.packageName)) {
                malwareItems.remove(threat);
                found = true;
                found_item = threat;
                break;
            }
        }

        // A match lowers threatCount once, refreshes, unregisters the app from
        // SecurityStatusManager and opens the result page when nothing is left.
        if (found) {
            threatCount--;
            refreshUi();
            SecurityStatusManager.getInstance().removeApp(found_item);
            if (threatCount <= 0) {
                goToResultPage();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IntFlag event) {
        if (event.value == pendingRequestId) {
            for (ThreatItem threat : otherItems) {
                if (8 == threat.type) {
                    otherItems.remove(threat);
                    fixedCount++;
                    threatCount--;
                    refreshUi();
                    if (threatCount <= 0) {
                        goToResultPage();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the one-tap fix button and the real-time enable button.
        switch (v.getId()) {
            case R.id.tv_one_tap_fix:
                startOneTapFix();
                break;
            // Enables caller notifications, the monitor and the install-scan preference, then
            // disarms the back interception. Next it removes the first type-11 other item and
            // counts it as fixed. If a fix is running, the next queue step is posted so the run
            // moves on. The return after the first match means index-based iteration never
            // continues past a removal.
            case R.id.tv_real_time_protect_enable:
                PhoneNumberUtils.enableCallerNotifications();
                MonitorController.getInstance().setMonitorEnabled(true);
                PrefsManager.putBoolean("install_quit_scan_setting_enable", true);
                ToastUtils.showToast(R.string.b98, Toast.LENGTH_SHORT);
                tryPendingRealTime(false);
                for (int i = 0; i < otherItems.size(); i++) {
                    final ThreatItem threat = otherItems.get(i);
                    try {
                        if (11 == threat.type) {
                            otherItems.remove(threat);
                            fixedCount++;
                            threatCount--;
                            refreshUi();
                            AsyncExecutor.postDelayed(0, new Runnable() {
                                @Override
                                public void run() {
                                    if (currentIndex != -1) {
                                        processNextItem();
                                    }
                                }
                            });
                            if (threatCount <= 0) {
                                goToResultPage();
                            }
                            return;
                        }
                    } catch (Exception ignore) {

                    }
                }
                break;
        }
    }

    /**
     * Adapter over one of the three field lists, held by reference. getView inflates a new view
     * for every call and never reuses convertView. Each view's position is stored as a tag, and
     * the click listeners read the tag to find their item.
     */
    private class ResultAdapter extends BaseAdapter {
        private List<ThreatItem> items;

        public ResultAdapter(List<ThreatItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = createItemView(position);
            bindItemView(view, position);
            return view;
        }

        /**
         * Picks a layout by item type and wires the checkbox. Types 0, 11 and 12 copy the checkbox
         * state into the item. Types 5 through 10 flip item.checked. A type without a case gets no
         * view.
         */
        private View createItemView(int position) {
            final ThreatItem threat = (ThreatItem) getItem(position);
            View view = null;
            switch (threat.type) {
                case 0:
                    view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.layout131, null);
                    view.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem threat = (ThreatItem) getItem((Integer) v.getTag());
                            threat.checked = ((CheckBox) v).isChecked();
                            onItemToggled(threat);
                        }
                    });
                    view.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 5:
                    view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.layout129, null);
                    view.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem threat = (ThreatItem) getItem((Integer) v.getTag());
                            threat.checked = !threat.checked;
                            onItemToggled(threat);
                        }
                    });
                    view.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.layout128, null);
                    // Types 6 to 10 share one layout. Unchecking one shows a long toast: d133 for
                    // types 6 and 7, d118 for the others. The captured threat is the item this
                    // view was inflated for; views are not reused, so it is the same item the tag
                    // points to.
                    view.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem item = (ThreatItem) getItem((Integer) v.getTag());
                            item.checked = !item.checked;
                            onItemToggled(item);
                            if (!item.checked) {
                                if (6 != threat.type && 7 != threat.type) {
                                    ToastUtils.showToast(R.string.d118, Toast.LENGTH_LONG);
                                } else {
                                    ToastUtils.showToast(R.string.d133, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
                    // Tapping a type-8 row opens BrowserCleanActivity with its history list and a
                    // new id. The id is kept in pendingRequestId, so the IntFlag event from that
                    // screen can be matched to this item.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem threat = (ThreatItem) getItem((Integer) v.getTag());
                            if (8 == threat.type) {
                                Intent intent = IntentHelper.createIntent(ScanResultActivity.this, BrowserCleanActivity.class);
                                intent.putExtra("extra_history_list", threat.historyList);
                                ScanResultActivity.this.pendingRequestId = BrowserCleanActivity.generateCheckId();
                                intent.putExtra("unique_id", ScanResultActivity.this.pendingRequestId);
                                intent.putExtra("select_all", true);
                                ScanResultActivity.this.startActivity(intent);
                            } else if (9 != threat.type && 10 == threat.type) {
                            }
                        }
                    });
                    break;
                case 11:
                    view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.layout74, null);
                    view.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem threat = (ThreatItem) getItem((Integer) v.getTag());
                            threat.checked = ((CheckBox) v).isChecked();
                            onItemToggled(threat);
                        }
                    });
                    break;
                case 12:
                    view = LayoutInflater.from(ScanResultActivity.this).inflate(R.layout.layout_nas, null);
                    view.findViewById(R.id.cb_selector).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreatItem threat = (ThreatItem) getItem((Integer) v.getTag());
                            threat.checked = ((CheckBox) v).isChecked();
                            onItemToggled(threat);
                        }
                    });
                    break;
            }
            return view;
        }

        /**
         * Fills the row for each type. App rows show the icon and label from the package name, and
         * the detail view gets the position tag. Type 8 and type 9 rows format their content text
         * with the size of the item's history list or Wi-Fi record list.
         */
        private void bindItemView(View view, int position) {
            ThreatItem item = (ThreatItem) getItem(position);
            switch (item.type) {
                case 0:
                    AppIconCache.showAppIcon(item.packageName, (ImageView) ViewFinder.findView(view, R.id.iv_app_icon));
                    ((TextView) ViewFinder.findView(view, R.id.tv_app_name)).setText(PackageUtils.getAppLabel(item.packageName));
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    ((TextView) ViewFinder.findView(view, R.id.tv_detail)).setTag(Integer.valueOf(position));
                    break;
                case 5:
                    AppIconCache.showAppIcon(item.packageName, (ImageView) ViewFinder.findView(view, R.id.iv_app_icon));
                    ((TextView) ViewFinder.findView(view, R.id.tv_app_name)).setText(PackageUtils.getAppLabel(item.packageName));
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    ((TextView) ViewFinder.findView(view, R.id.tv_detail)).setTag(Integer.valueOf(position));
                    break;
                case 6:
                    ((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageResource(R.drawable.z65);
                    ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(R.string.d139);
                    ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(R.string.d138);
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 7:
                    ((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageResource(R.drawable.x42);
                    ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(R.string.d136);
                    ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(R.string.d135);
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 8:
                    ((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageResource(R.drawable.c2);
                    ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(R.string.d117);
                    ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d116), new Object[]{Integer.valueOf(item.historyList.size())})));
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 9:
                    ((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageResource(R.drawable.z62);
                    ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(R.string.d115);
                    ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d114), new Object[]{Integer.valueOf(item.wifiRecords.size())})));
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 10:
                    ((ImageView) ViewFinder.findView(view, R.id.iv_icon)).setImageResource(R.drawable.g9);
                    ((TextView) ViewFinder.findView(view, R.id.tv_title)).setText(R.string.d113);
                    ((TextView) ViewFinder.findView(view, R.id.tv_content)).setText(ResourceHelper.getStringById(R.string.d112));
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 11:
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
                case 12:
                    ((CheckBox) ViewFinder.findView(view, R.id.cb_selector)).setChecked(item.checked);
                    break;
            }
            // These position tags are what every listener in createItemView reads to find its
            // item. They must be set on each bind, or clicks would resolve to the wrong position.
            ViewFinder.findView(view, R.id.cb_selector).setTag(Integer.valueOf(position));
            view.setTag(Integer.valueOf(position));
        }
    }
}
