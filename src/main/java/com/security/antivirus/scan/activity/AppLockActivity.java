/*
 * Shows the app-lock screen as a single-tab pager whose only page is an AppLockerPage. That page
 * is built in setupTabs and also receives intent extras, activity results and search keywords.
 * onCreate must call setupTabs before readIntentExtras, because contentPage is only assigned
 * there. Lifecycle calls reach every BaseCard in pages: onResume notifies them, selectPage pauses
 * the previous page and resumes the current one, and onDestroy destroys them and drops the
 * EventBus registration. Search mode is state shared by the title bar, the back button and the
 * page, and setSearchMode is the only place that changes it.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.applock.AppLockerPage;
import com.security.antivirus.scan.applock.BaseCard;
import com.security.antivirus.scan.applock.CardPagerAdapter;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockActivity extends BaseActivity implements View.OnClickListener {
    public AppLockerPage contentPage;
    /**
     * Index of the selected page. It stays -1 until the first selectPage call, and selectPage uses
     * that value to recognise the first selection.
     */
    private int currentPage = -1;
    public Object lock = new Object();
    private int previousPage = -1;
    /**
     * True while the title bar shows the search field. When it is set on page 0, onBackPressed
     * leaves search mode instead of closing the screen.
     */
    private boolean searchMode = false;
    private List<BaseCard> pages = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. When setupLazyInit returns true, the lock settings screen
        // is started from this activity.
        initLockIfNeeded();
        setContentView(R.layout.layout4);
        // The isRegistered check prevents registering the same instance twice; onDestroy does the
        // same check before unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupTabs();
        // contentPage is only assigned inside setupTabs, so this call must stay after it.
        this.contentPage.readIntentExtras(getIntent());
    }

    private void initLockIfNeeded() {
        if (AppLockerPage.setupLazyInit()) {
            AppLockerPage.startLockSettings(this);
        }
    }

    protected void onResume() {
        super.onResume();
        resumePages();
        postBackgroundTask();
        // Listeners are bound again on each resume, with this activity as the single handler for
        // all four views.
        bindClickListeners();
    }

    private void bindClickListeners() {
        bindClicks(new int[]{R.id.layout_right_menu, R.id.img_right_titile, R.id.layout_search, R.id.layout_title}, this);
    }

    private void postBackgroundTask() {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
            }
        });
    }

    private void resumePages() {
        // Each page is told it is visible again before the badge check runs.
        for (BaseCard page : this.pages) {
            page.notifyShown();
        }
        refreshBadge();
    }

    private void refreshBadge() {
        if (InstallTimeTracker.getInstance().isNewInstall()) {
        }
    }

    private void setupTabs() {
        ArrayList<String> buttons = new ArrayList();
        buttons.add(ResourceHelper.getStringById(R.string.a51));
        findTypedView(ViewPagerIndicator.class, R.id.layout_tab_view).setVisibleTabCount(1);
        findTypedView(ViewPagerIndicator.class, R.id.layout_tab_view).setCursorFillTab(true);
        findTypedView(ViewPagerIndicator.class, R.id.layout_tab_view).setTabItemTitles(buttons);
        // The indicator is tied to the pager before the adapter is set, starting at tab 0.
        findTypedView(ViewPagerIndicator.class, R.id.layout_tab_view).setViewPager(findTypedView(ViewPager.class, R.id.layout_view_pager), 0);
        this.contentPage = new AppLockerPage(this, R.layout.layout44,true);
        this.pages.add(this.contentPage);
        findTypedView(ViewPager.class, R.id.layout_view_pager).setAdapter(new CardPagerAdapter(this.pages.size(), new CardPagerAdapter.PageFactory() {
            @Override
            public View createPage(int position) {
                // Pages are built lazily: the factory initialises a card the first time the pager
                // asks for its position, then returns its root view.
                BaseCard page = (BaseCard) AppLockActivity.this.pages.get(position);
                if (!page.isInitialized()) {
                    page.ensureInitialized();
                }
                return page.getRootView2();
            }
        }));
        findTypedView(ViewPagerIndicator.class, R.id.layout_tab_view).setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixel) {
                // Written as not-greater-than, so any offset of zero or below, where the pager
                // rests on a page, leaves search mode.
                if (!(((double) offset) > 0.0d)) {
                    AppLockActivity.this.setSearchMode(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                AppLockActivity.this.selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selects page 0 so that currentPage leaves its -1 state and the page receives its resume
        // call.
        selectPage(0);
    }

    private void selectPage(int position) {
        if (this.currentPage != position) {
            // Example: the first call, selectPage(0), finds currentPage at -1. It sets both
            // previousPage and currentPage to 0, so page 0 is paused and then resumed. Later calls
            // pause whichever page was current.
            if (this.currentPage == -1) {
                this.previousPage = 0;
            } else {
                this.previousPage = this.currentPage;
            }
            this.currentPage = position;
            ((BaseCard) this.pages.get(this.previousPage)).pause();
            ((BaseCard) this.pages.get(this.currentPage)).resume();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Every page is destroyed before the EventBus subscription is removed.
        for (BaseCard page : this.pages) {
            page.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onBackPressed() {
        // Back only leaves search mode when page 0 is searching. Otherwise it closes through
        // closeScreen(false), which may route back to the main screen.
        if (this.currentPage == 0 && this.searchMode) {
            setSearchMode(false);
        } else {
            closeScreen(false);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance passes the new intent's extras to the existing page instead of
        // rebuilding it.
        this.contentPage.readIntentExtras(intent);
        postBackgroundTask();
    }

    @Override
    public void closeScreen(boolean isFinishing) {
        // The back intent is started only when isFinishing is false, MainActivity is not active
        // and isBackToMain allows it; finish runs in every case.
        if (!isFinishing && !MainActivity.isActive && isBackToMain()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only request 4096 with a non-cancelled result closes the screen. Every other result,
            // including 301 and the 8192 settings request from onClick, goes to contentPage.
            if (requestCode != 4096 || resultCode == RESULT_CANCELED) {
                if (301 == requestCode) {
                    this.contentPage.handleActivityResult(requestCode, resultCode, data);
                    return;
                } else {
                    this.contentPage.handleActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
            // Any exception thrown while handling a result is caught and logged, so it never
            // reaches the framework.
            closeScreen(false);
        } catch (Exception e) {
            Log.e("AppLockActivity", "Failed to handle activity result " + requestCode, e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder event) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_right_titile:
            case R.id.layout_right_menu:
                // Both the settings icon and its container open LockSettingsActivity under request
                // code 8192.
                startActivityForResult(new Intent(this, LockSettingsActivity.class), 8192);
                return;
            case R.id.layout_search:
            case R.id.layout_title:
                // Search can only be entered from page 0; taps on other pages do nothing.
                if (this.currentPage == 0) {
                    setSearchMode(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void setSearchMode(boolean isSearchMode) {
        this.searchMode = isSearchMode;
        this.contentPage.switchSearchMode(isSearchMode);
        if (isSearchMode) {
            findViewById(R.id.tv_title).setVisibility(View.GONE);
            findViewById(R.id.et_title).setVisibility(View.VISIBLE);
            // The field takes focus before the keyboard is shown for it.
            findTypedView(EditText.class, R.id.et_title).requestFocus();
            AppUtils2.showKeyboard(findTypedView(EditText.class, R.id.et_title));
            findViewById(R.id.layout_search).setVisibility(View.GONE);
            findTypedView(EditText.class, R.id.et_title).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A null sequence is filtered as an empty keyword.
                    AppLockActivity.this.contentPage.filterAppsByKeyword(s == null ? "" : s.toString());
                }

                public void afterTextChanged(Editable s) {
                }
            });
            // Clearing the text after the watcher is attached passes the empty keyword through the
            // watcher to the page filter.
            findTypedView(EditText.class, R.id.et_title).setText("");
            findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.bx);
            return;
        }
        // Leaving search restores the search button only on page 0, matching onClick, which only
        // allows searching there.
        if (this.currentPage == 0) {
            findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_search).setVisibility(View.GONE);
        }
        findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.bl);
        findViewById(R.id.et_title).setVisibility(View.GONE);
        findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
        // The keyboard is hidden last, after the edit field is gone and the title is back.
        AppUtils2.hideKeyboard(this);
    }
}
