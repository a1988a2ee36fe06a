/*
 * Lets the user pick installed apps to add to the whitelist. Each time the screen resumes, a
 * background job collects launchable, non-hidden packages that are not yet whitelisted, sorts them
 * by app label, and then replaces appList on the main thread. Tapping a row's action area removes
 * that package from the shown list, writes it to WhiteListManager right away, and sets the dirty
 * flag. onDestroy uses that flag to post one WhiteListChangedEvent for the whole visit.
 * showLoading switches between the progress view, the empty message and the list.
 */
package com.security.antivirus.scan.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.AsyncJob;
import com.security.antivirus.scan.event.WhiteListChangedEvent;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class AddWhiteListActivity extends BaseActivity {

    private ListView listView;
    private AppListAdapter adapter;
    /**
     * Package names currently offered for adding. It is only read or changed on the main thread:
     * the adapter and the click handler use it directly, and the background job hands its results
     * over through AsyncExecutor.post.
     */
    private List<String> appList = new ArrayList();
    private View statusView;
    /**
     * Set once any package is added during this visit. It is read only in onDestroy, so several
     * adds still produce a single event.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs this layout to be inflated first, because it looks up rl_status,
        // tv_title and the list view.
        setContentView(R.layout.layout_x2);
        initViews();
        setupExtras();
        applySavedFontScale();
    }

    private void applySavedFontScale() {
    }

    private void setupExtras() {
    }

    private void initViews() {
        statusView = findViewById(R.id.rl_status);
        findTypedView(TextView.class, R.id.tv_title).setText(R.string.wl_add);
        adapter = new AppListAdapter();
        listView = (ListView) findViewById(R.id.layout_listview);
        listView.setAdapter(adapter);
        // The spinner stays up until the list is first built in onResume, so the screen never
        // flashes the empty state before data arrives.
        showLoading(true);
    }

    @Override
    protected void closeScreen(boolean isFinishThis) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the screens that filter by the whitelist that it has changed.
        if (dirty.get()) {
            EventBus.getDefault().post(new WhiteListChangedEvent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the candidate list every time the screen is shown, not only once in onCreate.
        applySystemLanguage();
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The click listener is attached only when a row is first inflated. Recycled rows
                // keep it, and they learn their current position from the tag set below.
                convertView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_x1, null);
                RelativeLayout mAction = (RelativeLayout) ViewFinder.findView(convertView, R.id.layout_action);
                mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the tag set on the most recent getView call for
                        // this row. This keeps a recycled row pointing at the item it now shows.
                        int pos = (Integer) view.getTag();
                        String pkg = appList.get(pos);
                        // Removes by value, not by index, so the first matching package name
                        // leaves the list.
                        appList.remove(pkg);
                        adapter.notifyDataSetChanged();
                        // The add is stored at once, so a later reload in onResume leaves this
                        // package out.
                        WhiteListManager.addToWhiteList(pkg);
                        dirty.set(true);
                        // If the last candidate was just removed, the delayed check inside
                        // showLoading switches to the empty message.
                        showLoading(false);
                    }
                });
            }
            TextView mName = (TextView) ViewFinder.findView(convertView, R.id.tv_name);
            mName.setText(PackageUtils.getAppLabel(appList.get(position)));
            ImageView mImage = (ImageView) ViewFinder.findView(convertView, R.id.iv_icon);
            AppIconCache.showAppIcon(appList.get(position), mImage);
            TextView mInfo2 = (TextView) ViewFinder.findView(convertView, R.id.tv_wl_action);
            mInfo2.setText(R.string.add);
            RelativeLayout mAction = (RelativeLayout) ViewFinder.findView(convertView, R.id.layout_action);
            mAction.setTag(position);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public int getCount() {
            return appList.size();
        }
    }

    /**
     * With true, shows the status area with the spinner and hides the empty text, leaving the
     * list's visibility as it is. With false, waits 500 ms and then shows the empty message or the
     * list, depending on whether appList is empty at that moment.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            statusView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_empty).setVisibility(View.INVISIBLE);
            findViewById(R.id.pb_scanning).setVisibility(View.VISIBLE);
        } else {
            AsyncExecutor.postDelayed(500, new Runnable() {
                @Override
                public void run() {
                    if (appList.isEmpty()) {
                        statusView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        findViewById(R.id.pb_scanning).setVisibility(View.INVISIBLE);
                    } else {
                        statusView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void applySystemLanguage() {
        showLoading(true);
        AsyncExecutor.execute(new AsyncJob(getClass().getSimpleName() + "->updateList") {

            @Override
            public void doWork() {
                // Runs on a worker thread. The result is filtered into a local list first, so
                // appList is never touched off the main thread.
                final List<PackageInfo> data = InstalledAppsCache.getInstance().loadPackages(true);
                List<String> whiteList = WhiteListManager.getWhiteListNames();
                final List<String> list = new ArrayList<>();
                List<String> hiddenApps = HiddenAppsList.getPackageNames();
                for (int i = 0; i < data.size(); i++) {
                    String pkg = data.get(i).packageName;
                    // Leaves out hidden packages, packages already whitelisted, and packages with
                    // no launch intent, such as background-only services.
                    if (!hiddenApps.contains(pkg) && !whiteList.contains(pkg)
                            && PackageUtils.getLaunchIntent(getPackageManager(), pkg) != null) {
                        list.add(data.get(i).packageName);
                    }
                }
                // Sorts by each package's display label, not by package name. For example, a
                // package whose label starts with "A" comes before one whose label starts with
                // "B", whatever their package names are.
                StringUtils.sortByPinyin(list, new StringUtils.KeyExtractor() {
                    @Override
                    public Object extract(Object object) {
                        return PackageUtils.getAppLabel(String.valueOf(object));
                    }
                });
                // Posts back to the main thread, because the adapter must only see appList change
                // there.
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        appList.clear();
                        appList.addAll(list);
                        adapter.notifyDataSetChanged();
                        showLoading(false);
                    }
                });
            }
        });
    }
}
