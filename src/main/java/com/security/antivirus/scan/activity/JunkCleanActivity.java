package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbage.model.JunkItem;
import com.garbage.model.JunkSubItem;
import com.garbage.model.ScanItemGroup;
import com.garbage.scan.GarbageManager;
import com.garbage.scan.GarbageScanCore;
import com.garbage.scan.ScanCallback;
import com.garbage.scan.ScanListener;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.SequenceInterstitialAdLoader;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.animation.ProgressAnimator;
import com.security.antivirus.scan.animation.ThrottledAnimator;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.JunkCleanedEvent;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.manager.CleanTaskQueue;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.JunkCleanStatus;
import com.security.antivirus.scan.manager.JunkScanner;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.TriCheckBox;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.clean.JunkProgressBarRoundedRect;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class JunkCleanActivity extends BaseActivity
  implements View.OnClickListener, ScanCallback, ScanListener, PermissionHelper.PermissionListener
{
  /**
   * Key passed to SequenceInterstitialAdLoader to find or load the interstitial whose id is stored
   * in cacheId and passed to the result page.
   */
  private static final String LOADER_KEY = "j+n35nCrZQza6uiV1OJMnZhXLpfS4sf6ybbSPjIbnvI=";
  /**
   * Set in onCreate and cleared in onDestroy; it is static, so it answers for whichever instance
   * is live.
   */
  public static boolean active = false;
  private int unusedIndex = 0;
  private AtomicLong pendingSize = new AtomicLong(0L);
  /**
   * Set when the storage permissions are already held at request time; showRationale then finishes
   * the screen instead of opening settings, and clears the flag so this happens once.
   */
  private boolean finishOnPermissionDenied;
  /**
   * Paths reported by the scan callbacks, drained one per tick by PathUpdater and emptied by
   * stopPathTicker; every access locks on this list.
   */
  private List<String> pendingPaths = new ArrayList<>();
  private Runnable pathUpdater = new PathUpdater();
  /**
   * Result of hasRemainingJunk taken just before the result page opens; openResultPage uses it to
   * pick which timestamp key to store.
   */
  private boolean hasPartialSelection;
  /**
   * Once a clean has begun, closeScreen writes the unselected groups back to the scan core.
   */
  private boolean cleanStarted;
  /**
   * Interstitial id handed to ResultActivity; it stays at its default of 0 when server flag 256 is
   * off.
   */
  private int cacheId;
  /**
   * Groups chosen for removal, filled by collectSelectedItems and shown by JunkListAdapter;
   * onFinish removes the head on each callback and the last slide-out clears it, and closeScreen
   * only acts when it is empty.
   */
  private Vector<ScanItemGroup<JunkItem>> selectedItems = new Vector<>();
  /**
   * Set by stopScan and cleared by onScanFinished; while set, clean-button clicks are ignored and
   * beginScan cancels the scan instead of starting the path ticker.
   */
  private boolean cleaning;
  /**
   * True only while a live scan runs (set in beginScan, cleared by stopScan and onScanFinished);
   * the ten-second timeout, closeScreen and setSectionChecked all read it.
   */
  private AtomicBoolean scanning = new AtomicBoolean(false);
  /**
   * Set only when stopScan cancels a live scan; it blocks the full-clean timestamp and the
   * automatic result page for an empty scan.
   */
  private AtomicBoolean scanCancelled = new AtomicBoolean(false);
  /**
   * Bytes found: summed from section sizes on the cached path, then replaced by the scan core's
   * total in refreshSectionData.
   */
  private AtomicLong totalJunkSize = new AtomicLong(0L);
  private long lastTotalSize = 0L;
  /**
   * ListView per section type; SparseArray keeps keys sorted, so index i names the same type here
   * and in sections, which onScanFinished relies on.
   */
  private SparseArray<ListView> sectionLists = new SparseArray<>();
  /**
   * One SectionState per type 1 to 5; type 5 holds a single group whose JunkItem carries the real
   * rows as subItems, so every method that walks items treats it separately.
   */
  private SparseArray<SectionState> sections = new SparseArray<SectionState>() {
    {
      put(1, new SectionState());
      put(2, new SectionState());
      put(3, new SectionState());
      put(4, new SectionState());
      put(5, new SectionState());
    }
  };
  /**
   * Header title resource for each section type, read in initViews.
   */
  private SparseArray<Integer> sectionTitles = new SparseArray<Integer>() {
    {
      put(2, R.string.d71);
      put(1, R.string.d70);
      put(3, R.string.d69);
      put(4, R.string.d68);
      put(5, R.string.d67);
    }
  };
  private List<Integer> sectionIcons = new ArrayList<Integer>()
  {
    {
      add(Integer.valueOf(R.drawable.i6));
      add(Integer.valueOf(R.drawable.i5));
      add(Integer.valueOf(R.drawable.i8));
      add(Integer.valueOf(R.drawable.i4));
      add(Integer.valueOf(R.drawable.i7));
    }
  };
  /**
   * Shared descending-size comparator for the sections other than type 5.
   */
  private SizeComparator sizeComparator = new SizeComparator();
  private TextView actionButton;
  private RelativeLayout cleanButton;
  private ListView junkToCleanList;
  /**
   * True while the progress bar plays over cached results; onBackPressed does nothing then, and
   * the progress listener clears it at 100.
   */
  private AtomicBoolean scanActive = new AtomicBoolean();
  /**
   * Snapshot of selectedSize at clean start; closeScreen subtracts it from totalJunkSize to report
   * what is left.
   */
  private long initialTotalSize;
  private JunkProgressBarRoundedRect progressBar;
  /**
   * Filled on the cached path and drained one entry per periodicTask tick.
   */
  public List<ScanItemGroup<JunkItem>> scannedItems = new ArrayList<>();
  private ProgressAnimator scanProgressTimer;
  private int screenWidth;
  /**
   * Non-zero from startClean until onDestroy logs the elapsed seconds and resets it.
   */
  private long cleanStartTime;

  public JunkCleanActivity()
  {
    // Captured once at construction; removeItemView slides each row left by this many pixels.
    this.screenWidth = ScreenUtil.getScreenWidth();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    active = true;

    // Server flag 256 gates the interstitial: an id already ready for LOADER_KEY is reused,
    // otherwise a load is started and its id kept.
    if (ServerConfigManager.getInstance().hasFlag(256)) {
      this.cacheId = SequenceInterstitialAdLoader.getInstance().findReadyId(LOADER_KEY);
      if (-1 == this.cacheId) {
        this.cacheId = SequenceInterstitialAdLoader.getInstance().load(LOADER_KEY);
      }
    }

    // With nothing to clean, no scan runs: the result page opens at once with the d64 title and
    // the screen closes.
    if (JunkCleanStatus.getInstance().getJunkLevel().isSamePercent(JunkCleanStatus.JunkLevel.JUNK_EMPTY)) {
      ResultPageData data = new ResultPageData();
      data.k = ResourceHelper.getStringById(R.string.d64);
      data.l = ResourceHelper.getStringById(R.string.d54);
      data.a = ScanKeys.tokenKey;
      data.b = ScanKeys.baseUrl;
      data.c = "YOUR_AD_PLACEMENT_ID";
      data.g = AdConfig.mainPlacement;
      data.i = AdConfig.exitAdPlacement;
      data.d = this.cacheId;
      Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "junk clean result");
      intent.putExtra("intent_data", data);
      startActivity(intent);
      // Passing true stops closeScreen from also launching the back-to-main intent.
      closeScreen(true);
    } else {
      setContentView(R.layout.layout21);
      initViews();

      // Without storage permission the scan waits for onAllGranted or onActivityResult, each of
      // which starts it and arms the same ten-second timeout.
      if (!PermissionHelper.hasStoragePermission()) {
        requestStoragePermission();
      } else {
        startScan();
        // Stop the scan if it is still running after ten seconds.
        AsyncExecutor.postDelayed(10000L, new Runnable()
        {
          @Override
          public void run() {
            if ((!JunkCleanActivity.this.isFinishing()) && (JunkCleanActivity.this.scanning.get()))
              JunkCleanActivity.this.stopScan();
          }
        });
      }
    }
  }

  private void requestStoragePermission() {
    // Request code 209 ties this request to onDenied and onActivityResult.
    String[] permissions = PermissionHelper.storagePermissions;
    if (PermissionHelper.hasPermissions(this, permissions)) {
      this.finishOnPermissionDenied = true;
    }
    PermissionHelper.requestPermissions(this, permissions, this, 209);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // PermissionHelper turns the raw result into onAllGranted, onDenied or showRationale on this
    // listener.
    PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
  }

  @Override
  public void onAllGranted(int requestCode) {
    // Same start as in onCreate: scan now, and cancel it if it is still running ten seconds later.
    startScan();
    AsyncExecutor.postDelayed(10000L, new Runnable()
    {
      @Override
      public void run() {
        if ((!JunkCleanActivity.this.isFinishing()) && (JunkCleanActivity.this.scanning.get()))
          JunkCleanActivity.this.stopScan();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 209 coming back: scan if storage permission is now held, otherwise leave the screen.
    if (209 == requestCode) {
      if (PermissionHelper.hasStoragePermission()) {
        startScan();
        AsyncExecutor.postDelayed(10000L, new Runnable()
        {
          @Override
          public void run() {
            if ((!JunkCleanActivity.this.isFinishing()) && (JunkCleanActivity.this.scanning.get()))
              JunkCleanActivity.this.stopScan();
          }
        });
      } else {
        finish();
      }
    }
  }

  @Override
  public void onDenied(int requestCode) {
    if (209 == requestCode)
      finish();
  }

  @Override
  public void showRationale(int requestCode, PermissionHelper.OpenSettingsCallback callback)
  {
    // The flag is one-shot: it is cleared before finishing so a later rationale goes to settings.
    if (this.finishOnPermissionDenied) {
      this.finishOnPermissionDenied = false;
      finish();
    } else if (callback != null) {
      // Opens settings with the same request code and explains the step in a long toast.
      callback.openSettings(requestCode);
      ToastUtils.showToast(R.string.d23, Toast.LENGTH_LONG);
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back is swallowed while cached results are still animating in; otherwise the screen closes
    // without the result page.
    if (!this.scanActive.get()) {
      closeScreen(false);
    }
  }

  @Override
  protected void onDestroy() {
    // Logs the clean duration in whole seconds, so 4500 ms is sent as "4".
    if (this.cleanStartTime != 0L) {
      FlurryTracker.logEventWithParam(FlurryTracker.eventName21, FlurryTracker.eventName23, "" + (System.currentTimeMillis() - this.cleanStartTime) / 1000L);
      this.cleanStartTime = 0L;
    }

    // Both repeating tasks are cancelled so they stop touching this activity's views after it is
    // gone.
    AsyncExecutor.cancel(this.periodicTask);
    AsyncExecutor.cancel(this.pathUpdater);
    GarbageManager.getInstance(this).release();
    active = false;
    super.onDestroy();
  }

  private void initViews()
  {
    // Starts at a zero size until scan results arrive.
    findTypedView(TextView.class, R.id.tv_junk_total_size).setText(SizeFormatter.formatSize(0));
    findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setText(ResourceHelper.getStringById(R.string.byteShort));
    findTypedView(TextView.class, R.id.tv_junkfiles).setVisibility(View.GONE);

    this.cleanButton = findTypedView(RelativeLayout.class, R.id.layout_clean_btn);
    // Stays disabled until a scan result or a selection gives a size above zero.
    this.cleanButton.setEnabled(false);
    this.actionButton = findTypedView(TextView.class, R.id.btn_action);

    this.progressBar = ((JunkProgressBarRoundedRect)findViewById(R.id.progress_scan));
    this.progressBar.setMaxProgress(100);

    setTitleText(R.string.d56);

    // Appended out of key order, but SparseArray sorts keys, so iteration runs 1 to 5.
    this.sectionLists.append(2, findTypedView(ListView.class, R.id.lv_cache_junk));
    this.sectionLists.append(1, findTypedView(ListView.class, R.id.lv_apk_junk));
    this.sectionLists.append(3, findTypedView(ListView.class, R.id.lv_residual_junk));
    this.sectionLists.append(4, findTypedView(ListView.class, R.id.lv_ad_junk));
    this.sectionLists.append(5, findTypedView(ListView.class, R.id.lv_memory_junk));

    this.junkToCleanList = findTypedView(ListView.class, R.id.lv_junk_to_clean);
    this.junkToCleanList.setAdapter(new JunkListAdapter());
    LayoutInflater inflater = LayoutInflater.from(this);
    // Each section gets a header whose view and tri-state box are tagged with the section type, so
    // shared handlers know which section fired.
    for (int i = 0; i < this.sectionLists.size(); i++) {
      View headerView = inflater.inflate(R.layout.layout127, this.sectionLists.valueAt(i), false);
      headerView.setTag(Integer.valueOf(this.sectionLists.keyAt(i)));
      headerView.setOnClickListener(this);
      headerView.findViewById(R.id.check_junk_section).setTag(Integer.valueOf(this.sectionLists.keyAt(i)));

      TriCheckBox check = (TriCheckBox)headerView.findViewById(R.id.check_junk_section);
      check.setTag(Integer.valueOf(this.sectionLists.keyAt(i)));
      check.setListener(new TriCheckBox.StateChangeListener() {
        @Override
        public void onStateChanged(TriCheckBox checkBox, int oldStatus, int newStatus) {
          // Only state 1 counts as checked; any other new state unchecks every item in the
          // section.
          JunkCleanActivity.this.onSectionCheckChanged(((Integer)checkBox.getTag()).intValue(), newStatus == 1);
        }
      });
      // Headers start unclickable; refreshSection makes them clickable once their section has a
      // size above zero.
      headerView.setClickable(false);
      ((TextView)headerView.findViewById(R.id.tv_title)).setText(this.sectionTitles.get(this.sectionLists.keyAt(i)).intValue());
      ((TextView)headerView.findViewById(R.id.tv_title)).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

      // The header is added before setAdapter, which is why getSectionAdapter has to unwrap a
      // HeaderViewListAdapter.
      this.sectionLists.valueAt(i).addHeaderView(headerView);
      this.sectionLists.valueAt(i).setAdapter(new JunkItemAdapter(this.sectionLists.keyAt(i)));
    }
    findViewById(R.id.layout_clean_btn).setOnClickListener(this);
  }

  @Override
  protected void closeScreen(boolean openedResult) {
    // Only acts when no selection is pending; during a clean the screen cannot close until the
    // list empties.
    if (this.selectedItems.size() <= 0) {
      // A live scan that has already found bytes is only stopped: the screen stays open so the
      // user can still clean.
      boolean hasIncompleteSession = (this.scanning.get()) && (GarbageScanCore.getInstance(this).getTotalSize() > 0L);
      stopScan();
      if (!hasIncompleteSession) {
        // After a cancelled scan or a clean, the scan core keeps only the groups that were not
        // removed.
        if ((this.scanCancelled.get()) || (this.cleanStarted)) {
          restoreUnselectedItems();
        }
        // Leaving by back, not through the result page, returns to the main screen when it is not
        // already active.
        if ((!openedResult) && 
          (isBackToMain()) && (!MainActivity.isActive)) {
          startActivity(InstallTimeTracker.createBackIntent(this));
        }

        finish();

        // Reports the junk left: 500 MB found minus 300 MB cleaned gives 200 MB, and with no clean
        // initialTotalSize is 0 so the full total is kept; negatives clamp to 0.
        JunkScanner.getInstance().setJunkSize(Math.max(0L, this.totalJunkSize.get() - this.initialTotalSize));
        EventBus.getDefault().post(new JunkCleanedEvent());
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // Clean button: ignored while cleaning, stops a live scan, otherwise starts the clean.
    case R.id.layout_clean_btn:
      if (this.cleaning)
        break;
      if (this.scanning.get()) {
        stopScan();
        return;
      }
      startClean();

      break;
    // Header rows are tagged with their section type in initViews.
    case R.id.layout_list_view_header:
      int type = ((Integer)v.getTag()).intValue();
      toggleSectionHeader(type);
    }
  }

  private void startScan() {
    // A three-second progress animation updates the bar and the percentage text; at 100 it ends
    // scanActive, shows the selected size, hides the progress and recolours the total.
    this.scanProgressTimer = new ProgressAnimator();
    this.scanProgressTimer.setListener(new ProgressAnimator.ProgressListener()
    {
      @Override
      public void onProgress(int value) {
        // Stored atomically because updateProgressColor reads it again right after.
        JunkCleanActivity.this.progress.set(value);
        if (JunkCleanActivity.this.progressBar != null) {
          JunkCleanActivity.this.progressBar.setProgress(JunkCleanActivity.this.progress.get());
          JunkCleanActivity.this.actionButton.setText(String.format(ResourceHelper.getStringById(R.string.d50), SizeFormatter.formatNumber(JunkCleanActivity.this.progress.get())));
        }
        if (value >= 100) {
          JunkCleanActivity.this.scanActive.set(false);
          JunkCleanActivity.this.updateButtonText(JunkCleanActivity.this.getSelectedTotal());
          JunkCleanActivity.this.findViewById(R.id.layout_progress_container).setVisibility(View.INVISIBLE);
          JunkCleanActivity.this.findTypedView(TextView.class, R.id.tv_junk_total_size).setTextColor(ResourceHelper.getColorById(R.color.color_FFDE5767));
          JunkCleanActivity.this.findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setTextColor(ResourceHelper.getColorById(R.color.color_FFDE5767));
        }
        JunkCleanActivity.this.updateProgressColor();
      }
    });
    this.scanProgressTimer.start(3000L);
    GarbageScanCore scanCore = GarbageScanCore.getInstance(this);
    this.scanStartTime = System.currentTimeMillis();
    // Cached results: each section's groups and size are copied now and scanActive blocks back
    // until the progress reaches 100; otherwise a live scan starts.
    if (scanCore.hasResults()) {
      this.scanActive.set(true);
      for (int i = 0; i < this.sections.size(); i++) {
        this.sections.valueAt(i).items = scanCore.getGroups(this.sections.keyAt(i));
        this.sections.valueAt(i).size = scanCore.getSectionSize(this.sections.keyAt(i));
      }
      findTypedView(LinearLayout.class, R.id.layout_scan_desc).setVisibility(View.GONE);
      findTypedView(TextView.class, R.id.tv_junkfiles).setVisibility(View.VISIBLE);
      collectScanResults();
    } else {
      beginScan();
    }
  }

  private void collectScanResults()
  {
    this.scannedItems.clear();
    for (int i = 0; i < this.sections.size(); i++) {
      // Adds each section's size to the running total shown during the count-up.
      this.totalJunkSize.set(this.totalJunkSize.get() + this.sections.valueAt(i).size);
      final int sectionIndex = i;
      // sectionIndex is copied to a final local for the posted task; passing the current id means
      // refreshSectionData's id check passes, and true makes it animate the total.
      AsyncExecutor.post(new Runnable()
      {
        @Override
        public void run()
        {
          JunkCleanActivity.this.refreshSectionData(GarbageScanCore.getInstance(JunkCleanActivity.this).getCurrentId(), JunkCleanActivity.this.sections.keyAt(sectionIndex), true);
        }
      });
      this.scannedItems.addAll(GarbageScanCore.getInstance(this).getGroups(this.sections.keyAt(i)));
      updateSectionCheck(this.sections.keyAt(i));
    }
    // periodicTask drains scannedItems one entry per tick.
    scheduleUpdates(true);
    // After one second the cached result is finished like a live scan, with fromCache true.
    AsyncExecutor.postDelayed(1000L, new Runnable()
    {
      @Override
      public void run() {
        JunkCleanActivity.this.onScanFinished(true);
      }
    });
  }

  private void beginScan() {
    this.scanning.set(true);

    // Registers this activity for scan callbacks under listener id 29.
    GarbageScanCore.getInstance(this).addListener(29, this);

    // If stopScan already ran, the just-started scan is cancelled in a posted task rather than
    // showing paths.
    if (this.cleaning) {
      AsyncExecutor.post(new Runnable()
      {
        @Override
        public void run() {
          GarbageScanCore.getInstance(JunkCleanActivity.this).cancelScan();
        }
      });
    }
    else
      startPathTicker();
  }

  private void stopScan() {
    // Also blocks clean-button clicks until onScanFinished clears it.
    this.cleaning = true;
    if (this.scanning.get()) {
      // Only a live scan is cancelled and marked cancelled; a cached result just stops the ticker.
      GarbageScanCore.getInstance(this).cancelScan();
      this.scanCancelled.set(true);
    }
    this.scanning.set(false);
    stopPathTicker();
  }

  private void startClean() {
    this.cleanStarted = true;
    // selectedSize equals getSelectedTotal here because updateTotalText keeps them in step.
    this.initialTotalSize = this.selectedSize;
    this.cleanButton.setEnabled(false);
    // Swaps the section lists for the list of rows about to be removed.
    findTypedView(LinearLayout.class, R.id.layout_start_clean).setVisibility(View.VISIBLE);
    findViewById(R.id.layout_section_container).setVisibility(View.GONE);
    findViewById(R.id.lv_junk_to_clean).setVisibility(View.VISIBLE);
    this.actionButton.setVisibility(View.GONE);
    findTypedView(TextView.class, R.id.tv_scan).setText(ResourceHelper.getStringById(R.string.d61));

    // selectedItems must be filled before the list refresh and before selectedCount is read.
    collectSelectedItems();
    ((JunkListAdapter)this.junkToCleanList.getAdapter()).notifyDataSetChanged();

    this.selectedCount = this.selectedItems.size();
    this.cleanStartTime = System.currentTimeMillis();
    // prepareClean either opens the result page at once or animates the rows out.
    prepareClean();
    startPathTicker();
  }

  private void collectSelectedItems() {
    // Rules: type 5 and fully checked sections give all their groups, partly checked sections give
    // only selected groups, unchecked ones give nothing; for example state 2 with one of three
    // groups selected adds that one.
    this.selectedItems.clear();
    for (int i = 0; i < this.sections.size(); i++) {
      if ((this.sections.keyAt(i) != 5) && (this.sections.valueAt(i).state != 1)) {
        if (this.sections.valueAt(i).state == 2)
          for (ScanItemGroup<JunkItem> item : this.sections.valueAt(i).items)
            if (item.selected)
              this.selectedItems.add(item);
      }
      else {
        this.selectedItems.addAll(this.sections.valueAt(i).items);
      }
    }
  }

  private void restoreUnselectedItems()
  {
    // The inverse of collectSelectedItems: a fully checked section keeps nothing, a partly checked
    // one keeps its unselected groups, and type 5 and unchecked sections keep all.
    GarbageScanCore.getInstance(this).resetSelection();

    for (int i = 0; i < this.sections.size(); i++) {
      List<ScanItemGroup<JunkItem>> newList = new ArrayList<>();
      int sectionId = this.sections.keyAt(i);
      if ((sectionId != 5) && (this.sections.valueAt(i).state != 3)) {
        if (this.sections.valueAt(i).state == 2)
          for (ScanItemGroup<JunkItem> item : this.sections.valueAt(i).items)
            if (!item.selected)
              newList.add(item);
      }
      else {
        newList.addAll(this.sections.valueAt(i).items);
      }
      // Every section is written back, even when its new list is empty.
      GarbageScanCore.getInstance(this).setGroups(sectionId, newList);
    }
  }

  private void prepareClean() {
    // With nothing selected the result page opens on the next post; the path ticker stops 1.5
    // seconds later.
    if (this.selectedItems.size() == 0) {
      AsyncExecutor.post(new Runnable()
      {
        @Override
        public void run() {
          JunkCleanActivity.this.hasPartialSelection = JunkCleanActivity.this.hasRemainingJunk();
          // Counts as a full clean only when the scan was not cancelled and every section is fully
          // checked.
          JunkCleanActivity.this.openResultPage((!JunkCleanActivity.this.scanCancelled.get()) && (!JunkCleanActivity.this.hasPartialSelection));
        }
      });
      AsyncExecutor.schedule(1500L, new Runnable()
      {
        @Override
        public void run() {
          JunkCleanActivity.this.stopPathTicker();
        }
      });
    } else {
      animateItemsOut();
    }
    ((JunkListAdapter)this.junkToCleanList.getAdapter()).notifyDataSetChanged();
  }

  private void animateItemsOut()
  {
    // Removal is queued with the current scan id, which the onFinish callbacks compare against.
    CleanTaskQueue.getInstance().enqueue(this.selectedItems, GarbageScanCore.getInstance(this).getCurrentId());

    // Posted so the rows from notifyDataSetChanged are laid out before their screen positions are
    // read.
    AsyncExecutor.postDelayed(0L, new Runnable()
    {
      @Override
      public void run() {
        int visibleIndex = 0;

        // The big counter starts from the selected size and counts down as each row leaves.
        String[] sizeParts = SizeFormatter.formatSizeParts(JunkCleanActivity.this, JunkCleanActivity.this.selectedSize, true);
        JunkCleanActivity.this.findTypedView(TextView.class, R.id.tv_junk_total_size).setText(sizeParts[0]);
        JunkCleanActivity.this.findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeParts[1]);

        int[] titleLocation = { 0, 0 };
        JunkCleanActivity.this.findViewById(R.id.layout_title_container).getLocationOnScreen(titleLocation);
        // Bottom edge of the title bar; rows above it are hidden rather than animated.
        titleLocation[1] += JunkCleanActivity.this.findViewById(R.id.layout_title_container).getMeasuredHeight();

        int[] cleanButtonLocation = { 0, 0 };
        JunkCleanActivity.this.findViewById(R.id.layout_start_clean).getLocationOnScreen(cleanButtonLocation);

        boolean lastItem = false;

        // Walks rows from the first visible one; the first row below the clean button, or the last
        // selection entry, is marked last and the loop returns after scheduling it.
        for (int i = JunkCleanActivity.this.junkToCleanList.getFirstVisiblePosition(); i < JunkCleanActivity.this.selectedItems.size(); i++) {
          final View child = JunkCleanActivity.this.junkToCleanList.getChildAt(i);
          if (child != null) {
            child.clearAnimation();

            int[] location = { 0, 0 };
            child.getLocationOnScreen(location);
            if ((location[1] > cleanButtonLocation[1]) || (i == JunkCleanActivity.this.selectedItems.size() - 1)) {
              lastItem = true;
            }

            // Rows below the title slide out one after another; rows hidden under it are dropped at once.
            if (location[1] >= titleLocation[1])
            {
              visibleIndex++;

              final long size = JunkCleanActivity.this.selectedItems.get(i).getItem().size;
              final boolean last = lastItem;
              // Delays grow by 100 ms per shown row, so the third row starts at 300 ms.
              AsyncExecutor.postDelayed(visibleIndex * 100, new Runnable()
              {
                @Override
                public void run()
                {
                  JunkCleanActivity.this.removeItemView(child, size, last);
                }
              });
            }
            else {
              child.setVisibility(View.GONE);
            }

            if (lastItem)
              return;
          }
        }
      }
    });
  }

  private void removeItemView(final View view, final long itemSize, final boolean lastItem) {
    // Subtracts this row's bytes from the counter, for example 120 MB minus 30 MB shows 90 MB; the
    // last row forces 0 so rows never animated are covered.
    this.selectedSize -= itemSize;
    if (lastItem) {
      this.selectedSize = 0L;
    }

    String[] sizeParts = SizeFormatter.formatSizeParts(this, this.selectedSize, true);
    findTypedView(TextView.class, R.id.tv_junk_total_size).setText(sizeParts[0]);
    findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeParts[1]);

    // Slides the row left by screenWidth times progress and hides it at the end; willChangeBounds
    // returning true makes the list re-lay out as it moves.
    Animation animation = new Animation()
    {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1.0F) {
          view.setVisibility(View.GONE);
        } else {
          int tx = -(int)(JunkCleanActivity.this.screenWidth * interpolatedTime);
          view.setTranslationX(tx);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };
    // Only the last row's end opens the result page and stops the path ticker 1.5 seconds later.
    if (lastItem) {
      animation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
          AsyncExecutor.post(new Runnable()
          {
            @Override
            public void run() {
              JunkCleanActivity.this.hasPartialSelection = JunkCleanActivity.this.hasRemainingJunk();
              // Emptied before openResultPage so the closeScreen inside it passes its
              // empty-selection check.
              JunkCleanActivity.this.selectedItems.clear();
              JunkCleanActivity.this.openResultPage((!JunkCleanActivity.this.scanCancelled.get()) && (!JunkCleanActivity.this.hasPartialSelection));
            }
          });
          AsyncExecutor.schedule(1500L, new Runnable()
          {
            @Override
            public void run() {
              JunkCleanActivity.this.stopPathTicker();
            }
          });
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
      });
    }
    animation.setDuration(600L);
    animation.setRepeatCount(0);
    // Keeps the final offset after the animation ends.
    animation.setFillAfter(true);
    animation.setFillBefore(false);
    view.startAnimation(animation);
  }

  private boolean hasRemainingJunk() {
    boolean junkLeft = false;
    for (int i = 0; i < this.sections.size(); i++) {
      // Any section not fully checked means junk remains; one section in state 2 is enough to
      // return true.
      if (this.sections.valueAt(i).state != 1) {
        junkLeft = true;
      }
    }
    return junkLeft;
  }

  private void openResultPage(boolean fullClean) {
    // Full clean stores last_junk_clean and a partial one stores last_half_junk_clean, both
    // resetting JunkScanner; a cancelled scan with every section checked stores neither.
    if (fullClean) {
      PrefsManager.put("last_junk_clean", Long.valueOf(System.currentTimeMillis()));
      JunkScanner.getInstance().reset();
    } else if (this.hasPartialSelection) {
      PrefsManager.put("last_half_junk_clean", Long.valueOf(System.currentTimeMillis()));
      JunkScanner.getInstance().reset();
    }

    ResultPageData data = new ResultPageData();
    // Title shows the selected total, or "0B" when nothing is selected.
    String size = SizeFormatter.formatSize(this, getSelectedTotal(), true, "0B");
    data.k = (ResourceHelper.getStringById(R.string.d65) + ":" + size);
    data.l = ResourceHelper.getStringById(R.string.d54);
    data.a = ScanKeys.tokenKey;
    data.b = ScanKeys.baseUrl;
    data.c = "YOUR_AD_PLACEMENT_ID";
    data.g = AdConfig.mainPlacement;
    data.i = AdConfig.exitAdPlacement;
    data.d = this.cacheId;
    Intent intent = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "junk clean result");
    intent.putExtra("intent_data", data);
    intent.putExtra("back_to_main", isBackToMain());
    startActivity(intent);
    // Passing true keeps closeScreen from also launching the main screen.
    closeScreen(true);
  }

  private void restartProgressTimer() {
    // Asks the progress animator to finish over one second, which drives the listener's completion
    // branch in startScan.
    this.scanProgressTimer.finish(1000L);
  }

  private void onScanFinished(boolean fromCache) {
    // Logs scan duration once; zeroing the start time keeps a second call from logging again.
    if (this.scanStartTime != 0L) {
      FlurryTracker.logEventWithParam(FlurryTracker.eventName21, FlurryTracker.eventName22, "" + (System.currentTimeMillis() - this.scanStartTime) / 1000L);
      this.scanStartTime = 0L;
    }
    this.scanning.set(false);

    // Clears the flag set by stopScan so the clean button works again.
    this.cleaning = false;
    restartProgressTimer();
    // Adapters start with expanded true, which getCount treats as zero rows, so toggling the first
    // non-empty section makes its rows appear.
    int firstNonEmpty = -1;
    for (int i = 0; i < this.sectionLists.size(); i++) {
      // Pairs sections.valueAt(i) with sectionLists.keyAt(i); both are sorted by type, so they
      // name the same section.
      if ((firstNonEmpty == -1) && (this.sections.valueAt(i).items.size() > 0)) {
        firstNonEmpty = this.sections.keyAt(i);
      }
      refreshSection(this.sectionLists.keyAt(i));
    }
    this.cleanButton.setEnabled(true);

    if (firstNonEmpty != -1) {
      toggleSectionHeader(firstNonEmpty);
    }

    // An uncancelled scan that found nothing goes straight to the result page.
    if ((this.totalJunkSize.get() == 0L) && (!this.scanCancelled.get())) {
      openResultPage(false);
    }
    // Stops periodicTask and empties scannedItems.
    scheduleUpdates(false);

    // Cached results update the button text now; a live scan updates it through animateFinish.
    if (fromCache)
      updateTotalText();
    else {
      animateFinish();
    }
    stopPathTicker();

    // In the background, each type-1 item in section 1 adds a bit to reportFlags: 4 when the
    // package is missing, 2 when its installed version reaches requiredVersion, 8 otherwise; the
    // combined value is logged and any exception is swallowed.
    AsyncExecutor.execute(new Runnable()
    {
      @Override
      public void run() {
        try {
          for (ScanItemGroup<JunkItem> itemGroup : JunkCleanActivity.this.sections.get(1).items) {
            JunkItem item = itemGroup.getItem();
            if (1 == item.type)
              if (!PackageUtils.isPackageInstalled(item.path))
                JunkCleanActivity.this.reportFlags |= 4;
              else if (PackageUtils.getVersionCode(JunkCleanActivity.this, item.path) >= item.requiredVersion)
                JunkCleanActivity.this.reportFlags |= 2;
              else
                JunkCleanActivity.this.reportFlags |= 8;
          }
          FlurryTracker.logEventWithParam(FlurryTracker.eventName21, FlurryTracker.eventName24, "" + JunkCleanActivity.this.reportFlags);
        } catch (Exception ignored) {
        }
      }
    });
  }

  private void animateFinish() {
    // Runs 0 to 64 and back over one second; the text updates when the value reaches 64, halfway,
    // and again when the animation ends.
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { 0, 64, 0 });
    animator.setDuration(1000L);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (((Integer)valueAnimator.getAnimatedValue()).intValue() >= 64)
          JunkCleanActivity.this.updateTotalText();
      }
    });
    animator.addListener(new Animator.AnimatorListener()
    {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        JunkCleanActivity.this.updateTotalText();
      }

      @Override
      public void onAnimationCancel(Animator animator)
      {
      }

      @Override
      public void onAnimationRepeat(Animator animator)
      {
      }
    });
    animator.start();
  }

  private void refreshSection(int type) {
    // Hides this section's spinner and reloads its groups and size from the scan core.
    this.sectionLists.get(type).findViewById(R.id.pb_scanning).setVisibility(View.INVISIBLE);
    this.sections.get(type).items = GarbageScanCore.getInstance(this).getGroups(type);
    this.sections.get(type).size = GarbageScanCore.getInstance(this).getSectionSize(type);
    // A section with no bytes gets an unclickable header and a hidden checkbox.
    if (this.sections.get(type).size <= 0L) {
      this.sectionLists.get(type).findViewById(R.id.layout_list_view_header).setClickable(false);
      this.sectionLists.get(type).findViewById(R.id.check_junk_section).setVisibility(View.INVISIBLE);
    } else {
      this.sectionLists.get(type).findViewById(R.id.layout_list_view_header).setClickable(true);
      this.sectionLists.get(type).findViewById(R.id.check_junk_section).setVisibility(View.VISIBLE);
    }
    sortSection(type);
  }

  private JunkItemAdapter getSectionAdapter(int sectionType) {
    // The ListView wraps the adapter because of the header added in initViews.
    return (JunkItemAdapter)((HeaderViewListAdapter)this.sectionLists.get(sectionType).getAdapter()).getWrappedAdapter();
  }

  private void toggleSectionHeader(int type) {
    JunkItemAdapter adapter = getSectionAdapter(type);
    // Flips the row-hiding flag, refreshes the rows, and swaps the header background between the
    // two drawables.
    adapter.expanded = (!adapter.expanded);
    adapter.notifyDataSetChanged();
    try {
      this.sectionLists.get(type).findViewById(R.id.layout_list_view_header).setBackgroundResource(adapter.expanded ? R.drawable.bg_r8dp_color24000000 : R.drawable.bg_r8dp_top_color24000000);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  private void setSectionChecked(int type, boolean checked) {
    // Ignored during a live scan; checked maps to 1 and unchecked to 3, and state 2 is only set by
    // updateSectionCheck.
    if (!this.scanning.get()) {
      this.sections.get(type).state = (checked ? 1 : 3);
      updateTotalText();
    }
  }

  private void onSectionCheckChanged(int type, boolean checked) {
    // Items change before the state so the total recalculated in setSectionChecked sees both.
    setItemsChecked(type, checked);
    setSectionChecked(type, checked);
  }

  private void updateSection(int type) {
    updateSectionCheck(type);
    updateTotalText();
  }

  private long getSectionSelectedSize(int type) {
    long selectedSize = 0L;
    // Type 5 sums checked subItems of its first group's item, and an empty section gives 0; other
    // types sum selected groups, so 10 MB and 5 MB selected out of three gives 15 MB.
    if (type == 5) {
      List<ScanItemGroup<JunkItem>> data = this.sections.get(type).items;
      if ((data == null) || (data.isEmpty()))
        return 0L;
      JunkItem parentItem = data.get(0).getItem();
      for (JunkSubItem subItem : parentItem.subItems)
        selectedSize = subItem.checked ? selectedSize + subItem.size : selectedSize;
    }
    else {
      for (ScanItemGroup<JunkItem> item : this.sections.get(type).items) {
        if (item.selected) {
          selectedSize += item.getItem().size;
        }
      }
    }
    return selectedSize;
  }

  private void updateTotalSize(long size) {
    // Splits the size into number and unit for the two total views.
    String[] parts = SizeFormatter.formatSizeParts(this, size, false);
    findTypedView(TextView.class, R.id.tv_junk_total_size).setText(parts[0]);
    findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setText(parts[1]);
  }

  private void updateButtonText(long size) {
    String sizeString = SizeFormatter.formatSize(this, size, true, "0B");
    String text = String.format(getString(R.string.d66), new Object[] { sizeString });
    this.actionButton.setText(text);
    // Disables the clean button at a zero size.
    this.cleanButton.setEnabled(size > 0L);
  }

  private long getSelectedTotal() {
    long total = 0L;
    for (int i = 0; i < this.sections.size(); i++) {
      SectionState state = this.sections.valueAt(i);
      int type = this.sections.keyAt(i);
      // A fully checked section adds its whole scan-core size, a partly checked one adds
      // getSectionSelectedSize, an unchecked one nothing; 50 MB full plus 10 MB selected in a
      // partial section gives 60 MB.
      if (state.state == 1) {
        total += this.sections.valueAt(i).size;
      }
      else if (state.state == 2) {
        total += getSectionSelectedSize(type);
      }
    }
    return total;
  }

  private void updateTotalText() {
    long total = getSelectedTotal();
    String sizeString = SizeFormatter.formatSize(this, total, true, "0B");
    String text = String.format(getString(R.string.d66), new Object[] { sizeString });
    this.actionButton.setText(text);
    // Keeps selectedSize equal to the shown total, which startClean snapshots.
    this.lastTotalSize = total;
    this.selectedSize = total;
    this.cleanButton.setEnabled(this.selectedSize > 0L);
  }

  private void setItemsChecked(int type, boolean checked) {
    List<ScanItemGroup<JunkItem>> data = this.sections.get(type).items;
    if (type == 5) {
      // For type 5 an empty section or null sub-list returns early, before the adapter refresh.
      if ((data == null) || (data.isEmpty())) {
        return;
      }

      JunkItem parentItem = data.get(0).getItem();
      List<JunkSubItem> memoryList = parentItem.subItems;
      if (memoryList == null) {
        return;
      }
      for (JunkSubItem subItem : memoryList)
        subItem.checked = checked;
    }
    else {
      for (ScanItemGroup<JunkItem> item : data) {
        item.setSelected(checked);
      }
    }
    getSectionAdapter(type).notifyDataSetChanged();
  }

  private void updateSectionCheck(int type) {
    // Counts checked entries: none gives 3, some gives 2, all gives 1, so two of five is 2; an
    // empty section other than type 5 ends as 3.
    int checkedCount = 0;
    int status = 3;
    List<ScanItemGroup<JunkItem>> data = this.sections.get(type).items;

    if (type == 5) {
      // Type 5 with no groups or no sub-list returns and leaves both state and checkbox unchanged.
      List<JunkSubItem> memoryList = data.size() > 0 ? data.get(0).getItem().subItems : null;
      if (memoryList == null) {
        return;
      }
      for (JunkSubItem subItem : memoryList)
        checkedCount = subItem.checked ? checkedCount + 1 : checkedCount;
      if (checkedCount <= 0)
        status = 3;
      else if (checkedCount < memoryList.size())
        status = 2;
      else
        status = 1;
    }
    else {
      for (ScanItemGroup<JunkItem> item : data) {
        if (item.selected) {
          checkedCount++;
        }
      }
      if (checkedCount > 0) {
        status = checkedCount < data.size() ? 2 : 1;
      }

    }

    // Updates the stored state and the header's tri-state box together so they match.
    this.sections.get(type).state = status;
    TriCheckBox checkBox = (TriCheckBox)this.sectionLists.get(type).findViewById(R.id.layout_list_view_header).findViewById(R.id.check_junk_section);
    checkBox.setCheckStatus(status);
  }

  @Override
  public void onScanPath(int section, String path) {
    // Callbacks for an older scan id are ignored.
    if (GarbageScanCore.getInstance(this).getCurrentId() == section) {
      findTypedView(LinearLayout.class, R.id.layout_scan_desc).setVisibility(View.VISIBLE);
      findTypedView(TextView.class, R.id.tv_junkfiles).setVisibility(View.GONE);
      // Drops the "/storage/emulated/0" prefix, so "/storage/emulated/0/Download/a.apk" is queued
      // as "/Download/a.apk".
      queuePath(path.startsWith("/storage/emulated/0") ? path.substring("/storage/emulated/0".length()) : path);
    }
  }

  @Override
  public void onScanStart(int section)
  {
  }

  @Override
  public void onProgress(int section, String path)
  {
    // Queued as given, with no prefix stripping.
    if (GarbageScanCore.getInstance(this).getCurrentId() == section)
      queuePath(path);
  }

  @Override
  public void onSizeProgress(int section, int sectionSize)
  {
    // The callback's first argument is matched against the current scan id and its second is used
    // as the section type, drawn without the count-up animation.
    refreshSectionData(section, sectionSize, false);
  }

  private void updateProgressColor()
  {
    float percent = this.progress.get() / 100.0F;
    // Squaring makes the blend move slowly at first: 50 percent progress gives 0.25.
    float value = percent * percent;
    int color = ((Integer)new ArgbEvaluator().evaluate(value, Integer.valueOf(ResourceHelper.getColorById(R.color.color_FF072D3C)), Integer.valueOf(ResourceHelper.getColorById(R.color.color_FFE54646)))).intValue();
  }

  private void queuePath(String path)
  {
    // Locked on the list, as PathUpdater and stopPathTicker are.
    synchronized (this.pendingPaths) {
      this.pendingPaths.add(path);
    }
  }

  // Keeps the last 30 characters of a long path, prefixed with "...".
  private String shortenPath(String path) {
    StringBuilder sb = new StringBuilder("...");
    // Paths of 30 characters or fewer come back unchanged, without the "..." prefix.
    if (path.length() > 30) {
      path = path.substring(path.length() - 30, path.length());
      if (path.contains("/")) {
        String[] parts = TextUtils.split(path, "/");
        // The first piece of the cut is dropped: "ata/com.example.app/cache/img1" becomes
        // ".../com.example.app/cache/img1".
        if (parts.length > 1) {
          for (int i = 1; i < parts.length; i++)
            sb.append("/").append(parts[i]);
        }
        else if (parts.length > 0)
          sb.append("/").append(parts[0]);
        else {
          sb.append("/").append("");
        }
      }
      else {
        sb.append(path);
      }
      path = sb.toString();
    }
    return path;
  }

  private void startPathTicker() {
    // PathUpdater runs every 100 ms, each run showing at most one queued path.
    AsyncExecutor.scheduleWithFixedDelay(0L, 100L, this.pathUpdater);
  }

  private void stopPathTicker() {
    // Skipped while the activity is finishing; onDestroy cancels the ticker in that case.
    if (!isFinishing()) {
      synchronized (this.pendingPaths) {
        this.pendingPaths.clear();
      }
      AsyncExecutor.cancel(this.pathUpdater);
    }
  }

  private void refreshSectionData(int scanCoreId, final int section, final boolean closeToFinish) {
    // Calls tied to an older scan id are ignored.
    if (GarbageScanCore.getInstance(this).getCurrentId() == scanCoreId)
    {
      List<JunkSubItem> families = new ArrayList<>();
      List<ScanItemGroup<JunkItem>> result = GarbageScanCore.getInstance(this).getGroups(section);
      if ((5 == section) && (!result.isEmpty()) && (result.get(0) != null) && (result.get(0).getItem() != null)
          && (!result.get(0).getItem().subItems.isEmpty())) {
        result.get(0).getItem().subItems.removeAll(families);
      }
      ((TextView)this.sectionLists.get(section).findViewById(R.id.tv_junk_size)).setText(SizeFormatter.formatSize(this, GarbageScanCore.getInstance(this).getSectionSize(section), true, "0B"));
      // Header label, stored list, stored size and rows all come from the same scan-core state.
      this.sections.get(section).items = result;
      this.sections.get(section).size = GarbageScanCore.getInstance(this).getSectionSize(section);
      getSectionAdapter(section).notifyDataSetChanged();

      // The total comes from the scan core, not from summing sections here.
      this.totalJunkSize.set(GarbageScanCore.getInstance(this).getTotalSize());
      String[] sizeParts = SizeFormatter.formatSizeParts(this, this.totalJunkSize.get(), true);
      this.cleanButton.setEnabled(this.totalJunkSize.get() > 0L);

      // The cached path counts the total up; live progress sets it directly.
      if (closeToFinish) {
        animateTotalSize();
      } else {
        findTypedView(TextView.class, R.id.tv_junk_total_size).setText(sizeParts[0]);
        findTypedView(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeParts[1]);
      }
    }
  }

  private void animateTotalSize() {
    ThrottledAnimator animator = new ThrottledAnimator();
    // ThrottledAnimator emits values toward totalJunkSize, and each one is written with
    // updateTotalSize.
    animator.animateValue(2000L, this.totalJunkSize.get(), 100L, new ThrottledAnimator.ValueListener()
    {
      @Override
      public void onValue(long value) {
        JunkCleanActivity.this.updateTotalSize(value);
      }
    });
  }

  private void sortSection(int type) {
    // Type 5 sorts the sub-rows of its first group; an empty section is left alone.
    if (5 == type) {
      List<ScanItemGroup<JunkItem>> families = this.sections.get(type).items;
      if ((families == null) || (families.size() == 0)) {
        return;
      }
      ScanItemGroup<JunkItem> container = families.get(0);
      JunkItem parent = container.getItem();
      Collections.sort(parent.subItems, new ItemSizeComparator());
    } else {
      Collections.sort(this.sections.get(type).items, this.sizeComparator);
    }
  }

  @Override
  public void onScanProgress(int oldSection, int newSection)
  {
    // The first argument is matched against the current scan id; the second names the section
    // reloaded and re-checked.
    if (GarbageScanCore.getInstance(this).getCurrentId() == oldSection) {
      refreshSection(newSection);
      updateSectionCheck(newSection);
    }
  }

  @Override
  public void onScanFinish(int section)
  {
    // A finished live scan hides the path line, shows the junk label and runs
    // onScanFinished(false).
    if (GarbageScanCore.getInstance(this).getCurrentId() == section) {
      findTypedView(LinearLayout.class, R.id.layout_scan_desc).setVisibility(View.GONE);
      findTypedView(TextView.class, R.id.tv_junkfiles).setVisibility(View.VISIBLE);
      onScanFinished(false);
    }
  }

  @Override
  public void onFinish(int section)
  {
    if (GarbageScanCore.getInstance(this).getCurrentId() == section) {
      // Each callback drops the head of the selection; once it is empty, prepareClean opens the
      // result page.
      if (this.selectedItems.size() > 0) {
        this.selectedItems.remove(0);
        if (this.selectedItems.size() == 0)
          prepareClean();
      }
    }
  }

  @Override
  public void onScanCancel(int category)
  {
    // A cancel is finished like a completed scan, so the UI always leaves the scanning state.
    onScanFinish(category);
  }

  /**
   * Each tick posts removal of the head of scannedItems and cancels itself once the list is empty.
   */
  Runnable periodicTask = new Runnable()
  {
    @Override
    public void run() {
      AsyncExecutor.post(new Runnable()
      {
        @Override
        public void run() {
          if (JunkCleanActivity.this.scannedItems.size() == 0) {
            AsyncExecutor.cancel(JunkCleanActivity.this.periodicTask);
          }
          else
            JunkCleanActivity.this.scannedItems.remove(0);
        }
      });
    }
  };
  private int selectedCount;
  /**
   * Mirrors getSelectedTotal until a clean starts, then counts down in removeItemView.
   */
  private long selectedSize;
  /**
   * Progress percentage, 0 to 100, written by the progress listener.
   */
  private AtomicInteger progress = new AtomicInteger(0);
  /**
   * Bits set in onScanFinished: 2, 4 and 8 by installed state of section 1 items.
   */
  private int reportFlags;
  /**
   * Scan start time; onScanFinished logs the elapsed seconds and resets it to 0.
   */
  private long scanStartTime;

  public void scheduleUpdates(boolean scheduleTask) {
    try {
      // true starts periodicTask at a fixed 100 ms rate; false cancels it and clears scannedItems.
      if (scheduleTask)
        AsyncExecutor.scheduleAtFixedRate(0L, 100L, this.periodicTask);
      else {
        AsyncExecutor.cancel(this.periodicTask);
        this.scannedItems.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Orders sub-items by size, largest first: 5 MB comes before 2 MB, equal sizes compare as 0.
   */
  private class ItemSizeComparator implements Comparator
  {
    private ItemSizeComparator()
    {
    }

    @Override
    public int compare(Object a, Object b) {
      return compareItemSizes((JunkSubItem)a, (JunkSubItem)b);
    }

    public int compareItemSizes(JunkSubItem a, JunkSubItem b) {
      long sizeA = a.size;
      long sizeB = b.size;
      if (sizeA != sizeB)
        return sizeA > sizeB ? -1 : 1;
      return 0;
    }
  }

  /**
   * Same descending order, on each group's item size.
   */
  private class SizeComparator
    implements Comparator
  {
    private SizeComparator()
    {
    }

    @Override
    public int compare(Object a, Object b)
    {
      return compareSizes((ScanItemGroup)a, (ScanItemGroup)b);
    }

    public int compareSizes(ScanItemGroup<JunkItem> a, ScanItemGroup<JunkItem> b) {
      long sizeA = a.getItem().size;
      long sizeB = b.getItem().size;

      if (sizeA != sizeB)
        return sizeA > sizeB ? -1 : 1;
      return 0;
    }
  }

  /**
   * Rows for one section: for type 5 the first group's sub-items, otherwise the groups.
   */
  private class JunkItemAdapter extends BaseAdapter
  {
    /**
     * While true getCount returns 0, so the rows are hidden; toggleSectionHeader flips it.
     */
    protected boolean expanded = true;
    protected int sectionType;

    public JunkItemAdapter(int type) {
      this.sectionType = type;
    }

    @Override
    public int getCount() {
      int count = 0;
      if (this.sectionType == 5) {
        List<ScanItemGroup<JunkItem>> parents = JunkCleanActivity.this.sections.get(this.sectionType).items;
        if (parents != null) {
          // Type 5 counts the first group's sub-items, or 0 when hidden or empty.
          count = this.expanded ? 0 : parents.size() == 0 ? 0 : parents.get(0).getItem().subItems.size();
        }
      }
      else if (!this.expanded) {
        count = JunkCleanActivity.this.sections.get(this.sectionType).items.size();
      }

      return count;
    }

    @Override
    public Object getItem(int position)
    {
      // Type 5 maps the position into the first group's sub-items, other types into the group
      // list.
      return this.sectionType == 5 ? JunkCleanActivity.this.sections.get(this.sectionType).items.get(0).getItem().subItems.get(position) : JunkCleanActivity.this.sections.get(this.sectionType).items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // The listener is added only on fresh inflation; it reads the position from the tag set at
      // the end of every bind, so recycled rows report their current position.
      if (convertView == null) {
        convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout107, null);

        TriCheckBox checkBox = (TriCheckBox)ViewFinder.findView(convertView, R.id.cb_junk_item_selector);
        checkBox.setListener(new TriCheckBox.StateChangeListener()
        {
          @Override
          public void onStateChanged(TriCheckBox checkBox, int oldStatus, int newStatus) {
            int pos = ((Integer)checkBox.getTag()).intValue();
            // State 1 checks the entry; any other state unchecks it.
            if (JunkItemAdapter.this.sectionType == 5) {
              ((JunkSubItem)JunkItemAdapter.this.getItem(pos)).checked = (newStatus == 1 ? true : false);
            }
            else {
              ((ScanItemGroup)JunkItemAdapter.this.getItem(pos)).setSelected(newStatus == 1 ? true : false);
            }
            // Recomputes the section's tri-state box and the selected total.
            JunkCleanActivity.this.updateSection(JunkItemAdapter.this.sectionType);
          }
        });
      }
      if (this.sectionType == 5) {
        JunkSubItem subItem = (JunkSubItem)getItem(position);
        ((TextView)ViewFinder.findView(convertView, R.id.tv_title)).setText(PackageUtils.getAppLabel(subItem.path, true));
        AppIconCache.showAppIcon(subItem.path, (ImageView)ViewFinder.findView(convertView, R.id.iv_icon));
        ((TextView)ViewFinder.findView(convertView, R.id.tv_junk_size)).setText(SizeFormatter.formatSize(JunkCleanActivity.this, subItem.size, true, "0B"));
        ((TriCheckBox)ViewFinder.findView(convertView, R.id.cb_junk_item_selector)).setCheckStatus(subItem.checked ? 1 : 3);
      }
      else {
        ScanItemGroup item = (ScanItemGroup)getItem(position);
        JunkItem junk = (JunkItem)item.getItem();
        ((TextView)ViewFinder.findView(convertView, R.id.tv_title)).setText(junk.title);
        ((TextView)ViewFinder.findView(convertView, R.id.tv_junk_size)).setText(SizeFormatter.formatSize(JunkCleanActivity.this, junk.size, true, "0B"));

        // Section 4 and section 3 rows use fixed icons; the others load the app icon for the item
        // path.
        if (this.sectionType == 4) {
          ((ImageView)ViewFinder.findView(convertView, R.id.iv_icon)).setImageResource(R.drawable.i3);
        }
        else if (this.sectionType == 3) {
          ((ImageView)ViewFinder.findView(convertView, R.id.iv_icon)).setImageResource(R.drawable.z44);
        }
        else {
          AppIconCache.showAppIcon(junk.path, (ImageView)ViewFinder.findView(convertView, R.id.iv_icon));
        }
        ((TriCheckBox)ViewFinder.findView(convertView, R.id.cb_junk_item_selector)).setCheckStatus(item.selected ? 1 : 3);

        // Type 1 rows get a status line: d57 when the package is missing, d58 when its version
        // reaches requiredVersion, d59 otherwise, matching the flags in onScanFinished.
        if (1 == junk.type) {
          ViewFinder.findView(convertView, R.id.tv_desc).setVisibility(View.VISIBLE);
          String state = !PackageUtils.isPackageInstalled(junk.path) ? ResourceHelper.getStringById(R.string.d57) : PackageUtils.getVersionCode(JunkCleanActivity.this, junk.path) >= junk.requiredVersion ? ResourceHelper.getStringById(R.string.d58) : ResourceHelper.getStringById(R.string.d59);

          ((TextView)ViewFinder.findView(convertView, R.id.tv_desc)).setText(String.format(ResourceHelper.getStringById(R.string.d60), new Object[] { state }));
        } else {
          ViewFinder.findView(convertView, R.id.tv_desc).setVisibility(View.GONE);
        }
      }

      TriCheckBox cb = (TriCheckBox)ViewFinder.findView(convertView, R.id.cb_junk_item_selector);
      cb.setTag(Integer.valueOf(position));
      return convertView;
    }
  }

  /**
   * Rows of the list shown during a clean, one per entry in selectedItems.
   */
  private class JunkListAdapter extends BaseAdapter
  {
    private JunkListAdapter()
    {
    }

    @Override
    public int getCount()
    {
      return JunkCleanActivity.this.selectedItems.size();
    }

    @Override
    public Object getItem(int position)
    {
      return JunkCleanActivity.this.selectedItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout107, null);
      }
      JunkItem item = (JunkItem)((ScanItemGroup)getItem(position)).getItem();

      // Type 10 rows get a fixed icon and the item title; others get the app icon and label for
      // the path.
      if (item.type == 10) {
        ((ImageView)ViewFinder.findView(convertView, R.id.iv_icon)).setImageResource(R.drawable.i3);
        ((TextView)ViewFinder.findView(convertView, R.id.tv_title)).setText(item.title);
      } else {
        AppIconCache.showAppIcon(item.path, (ImageView)ViewFinder.findView(convertView, R.id.iv_icon));
        ((TextView)ViewFinder.findView(convertView, R.id.tv_title)).setText(PackageUtils.getAppLabel(item.path));
      }
      ((TextView)ViewFinder.findView(convertView, R.id.tv_junk_size)).setText(SizeFormatter.formatSize(JunkCleanActivity.this, item.size, true, "0B"));
      return convertView;
    }
  }

  private class SectionState
  {
    // 1 = all items checked, 2 = some checked, 3 = none checked
    public int state = 1;
    /**
     * Whole-section bytes from the scan core, counted in full when state is 1.
     */
    public long size;
    /**
     * Groups from the scan core; for type 5 the first group's item holds the sub-rows.
     */
    public List<ScanItemGroup<JunkItem>> items = new ArrayList<>();

    private SectionState() {
    }
  }

  /**
   * Shows queued scan paths one at a time, at the rate set by startPathTicker.
   */
  class PathUpdater
  implements Runnable
  {
    PathUpdater()
    {
    }

    @Override
    public void run()
    {
      // A quick check under the lock skips posting when nothing is queued.
      synchronized (JunkCleanActivity.this.pendingPaths) {
        if (JunkCleanActivity.this.pendingPaths.size() == 0) {
          return;
        }
      }
      AsyncExecutor.post(new Runnable()
      {
        @Override
        public void run() {
          synchronized (JunkCleanActivity.this.pendingPaths) {
            // Checked again inside the posted task because stopPathTicker may have emptied the
            // list meanwhile.
            if (JunkCleanActivity.this.pendingPaths.size() > 0) {
              String path = JunkCleanActivity.this.pendingPaths.remove(0);

              if (!StringUtils.isNullOrEmpty(path)) {
                // The shortened path is shown and the path line made visible.
                String result = JunkCleanActivity.this.shortenPath(path);

                JunkCleanActivity.this.findTypedView(LinearLayout.class, R.id.layout_scan_desc).setVisibility(View.VISIBLE);
                JunkCleanActivity.this.findTypedView(TextView.class, R.id.tv_scan_path).setText(result);
              }
            }
          }
        }
      });
    }
  }
}
