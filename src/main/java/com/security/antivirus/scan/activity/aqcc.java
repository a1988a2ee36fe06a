/*
 * Runs a two-page swipe screen, with a NoOpCard at index 0 and a QuickChargeCard at index 1,
 * opening on page 1. Swiping to page 0 stores the current time under a preference key and closes
 * the screen. The screen also closes on the action_finish_adf broadcast or on a FlagBuilder event
 * whose enabled is false. Page changes go through selectPage, which deactivates the previous page
 * and activates the new one, and the lifecycle methods pass resume, pause and destroy on to the
 * pages. A StubThirteen event is posted when the screen is created and again when it is destroyed.
 */
package com.security.antivirus.scan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.applock.BasePage;
import com.security.antivirus.scan.applock.CardPagerAdapter;
import com.security.antivirus.scan.applock.NoOpCard;
import com.security.antivirus.scan.applock.QuickChargeCard;
import com.security.antivirus.scan.event.ChainedCounter;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.ScreenOnEvent;
import com.security.antivirus.scan.event.StubThirteen;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class aqcc extends BaseActivity {

    private ViewPager pager;
    private CardPagerAdapter pagerAdapter;

    private List<BasePage> pages;

    private NoOpCard firstPage;
    private QuickChargeCard secondPage;

    private FinishReceiver finishReceiver = new FinishReceiver();

    private int currentPage = 1;

    private int previousPage = -1;

    public static boolean isRunning = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity; a null
     * context is ignored.
     */
    public static void start (Context context) {
        if (context != null) {
            Intent i = new Intent(context, aqcc.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout31);

        isRunning = true;

        pager = (ViewPager)findViewById(R.id.viewpager);

        applySystemLanguage();

        IntentFilter intent = new IntentFilter();
        intent.addAction("action_finish_adf");
        // From Android 13, a receiver registered at runtime must state whether it is exported, and
        // this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, intent);
        }


        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new StubThirteen());
    }

    protected void applySystemLanguage() {
        pages = new ArrayList<>();

        firstPage = new NoOpCard(this, R.layout.layout88, false);
        pages.add(firstPage);

        secondPage = new QuickChargeCard(this, R.layout.layout108, false);
        pages.add(secondPage);

        // The factory returns each page's root view by its index in pages, so pages must be filled
        // before the adapter creates any page.
        pagerAdapter = new CardPagerAdapter(2, new CardPagerAdapter.PageFactory() {
            @Override
            public View createPage(int position) {
                return pages.get(position).getRootView();
            }
        });

        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);

                if (position == 0) {
                    PrefsManager.put("cwsxd_enable_time", System.currentTimeMillis());
                    finishAll();
                } else if (position == 1) {
                    currentPage = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setCurrentItem(1, true);

        // With a limit of 2 and only two pages, neither page view is torn down while it is off
        // screen.
        pager.setOffscreenPageLimit(2);
    }

    /**
     * Acts only on a real page change. currentPage starts at 1, so a swipe to page 0 sets
     * previousPage to 1 and currentPage to 0, after which page 1 is deactivated and page 0
     * activated. The -1 check maps an unset current page to 0.
     */
    private void selectPage (int pos) {
        if (currentPage != pos) {
            if (currentPage == -1) previousPage = 0;
            else previousPage = currentPage;

            currentPage = pos;

            applySavedFontScale();
        }
    }


    private void applySavedFontScale () {
        pager.setCurrentItem(currentPage);
        // Only selectPage calls this, and selectPage sets previousPage first, so the index is
        // never the initial -1 here.
        this.pages.get(previousPage).deactivate();
        this.pages.get(currentPage).activate();
    }

    @Override
    protected void onResume() {
        super.onResume();


        try {
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception ignored) {
        }
        // The current page is resumed and activated only while the screen is on.
        if(ScreenUtil.isScreenOn()) {
            pages.get(currentPage).resume();
            pages.get(currentPage).activate();
        }
    }

    public void hideSystemUiBarFromView(View decorView) {

        try {
            int uiOptions = decorView.getSystemUiVisibility();
            // OR-ing in IMMERSIVE_STICKY changes the value only when that flag is not yet set, so
            // the bars are reconfigured only in that case.
            boolean useTransFlag = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != uiOptions;
            if (useTransFlag) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                // Immersive sticky itself is added only on API 18 and above.
                decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : uiOptions);
            }
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenOnEvent s) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChainedCounter count) {
        count.getLevel();
        boolean active = count.active;
    }

    @Override
    protected void onDestroy() {
        isRunning = false;

        EventBus.getDefault().post(new StubThirteen());

        // The receiver and the bus subscription from onCreate are both undone here, and the pages
        // are destroyed after super.onDestroy.
        unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        for (final BasePage page : pages) {
            page.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (final BasePage page : pages)
            page.pause();
    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen; it only calls needsEventBus on the second page.
        if (secondPage != null) {
            secondPage.needsEventBus();
        }
    }

    @Override
    protected void closeScreen(boolean isBackPressed) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder event) {
        if (!event.enabled) {
            finishAll();
        }
    }

    private void finishAll() {
        // finish runs first, then every page is deactivated, including a page that was already
        // inactive.
        finish();
        for (BasePage page : pages)
            page.deactivate();
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finishAll();
        }
    }
}
