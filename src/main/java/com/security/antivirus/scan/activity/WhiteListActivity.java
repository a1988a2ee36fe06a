/*
 * Shows the apps on the whitelist and lets the user remove them or open the screen for adding
 * more. On every resume, a background job reads the stored whitelist, sorts it by lowercased app
 * label, and then replaces whiteList on the main thread. That reload picks up any additions made
 * in AddWhiteListActivity. Tapping a row's action area removes the package from both the list and
 * WhiteListManager and sets the dirty flag. onDestroy uses that flag to post a
 * WhiteListChangedEvent.
 */
package com.security.antivirus.scan.activity;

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
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.AsyncJob;
import com.security.antivirus.scan.event.WhiteListChangedEvent;
import com.security.antivirus.scan.data.dao.WhiteListManager;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class WhiteListActivity extends BaseActivity implements View.OnClickListener {

    private View statusView;
    private WhiteListAdapter adapter;
    private List<String> whiteList = new ArrayList();
    private ListView listView;
    /**
     * Set once any package is removed during this visit. onDestroy checks it so that it posts at
     * most one event.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);

    @Override
    protected void closeScreen(boolean userRequest) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bw);
        initViews();
        applySystemLanguage();
        applySavedFontScale();
    }

    private void applySystemLanguage() {
        // Sends taps on the header's right icon to onClick, which opens the add screen.
        bindClicks(new int[]{R.id.ivRight2}, this);
    }

    private void applySavedFontScale() {
    }

    private void initViews() {
        statusView = findViewById(R.id.rl_status);
        findTypedView(TextView.class, R.id.tv_title).setText(R.string.main_more_white_list);
        findTypedView(ImageView.class, R.id.ivRight2).setVisibility(View.VISIBLE);
        findTypedView(ImageView.class, R.id.ivRight2).setImageResource(R.drawable.ad1);
        findViewById(R.id.layout_right_menu).setVisibility(View.GONE);
        adapter = new WhiteListAdapter();
        listView = (ListView) findViewById(R.id.layout_listview);
        // listView is assigned just above because showLoading(true) changes its visibility.
        // Calling showLoading before that assignment would dereference null.
        showLoading(true);
        listView.setAdapter(adapter);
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
        // Reloading on every resume also refreshes the list after returning from
        // AddWhiteListActivity, whose adds are already stored.
        loadWhiteList();
    }

    private void loadWhiteList() {
        showLoading(true);
        AsyncExecutor.execute(new AsyncJob(getClass().getSimpleName() + "->getWhiteList") {

            @Override
            public void doWork() {
                final List<String> names = WhiteListManager.getWhiteListNames();
                // Sorts the list returned by getWhiteListNames in place. The key is the lowercased
                // label, so for example "apple" and "Banana" sort as "apple", "banana" regardless
                // of case.
                StringUtils.sortByPinyin(names, new StringUtils.KeyExtractor() {
                    @Override
                    public Object extract(Object object) {
                        return PackageUtils.getAppLabel(String.valueOf(object)).toLowerCase();
                    }
                });
                // Posts back to the main thread, because whiteList is only changed there and the
                // adapter reads it there.
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        whiteList.clear();
                        whiteList.addAll(names);
                        adapter.notifyDataSetChanged();
                        showLoading(false);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight2:
                startActivity(IntentHelper.createIntent(this, AddWhiteListActivity.class));
                break;
        }
    }

    private class WhiteListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return whiteList.size();
        }

        @Override
        public Object getItem(int position) {
            return whiteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listener is attached only when a row is first inflated. Recycled rows get their
            // current position through the tag set at the end of getView.
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_x1, null);
                RelativeLayout mAction = (RelativeLayout) ViewFinder.findView(convertView, R.id.layout_action);
                mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int posi = (Integer) view.getTag();
                        // Ignores a tag that points past the end of the list, which can happen
                        // when a row is tapped again before the list has redrawn after a removal.
                        if (whiteList.size() > posi) {
                            String mItem = whiteList.get(posi);
                            whiteList.remove(mItem);
                            adapter.notifyDataSetChanged();
                            // The removal is stored at once, so the next resume, or the add
                            // screen, offers this package again.
                            WhiteListManager.removeFromWhiteList(mItem);
                            dirty.set(true);
                            showLoading(false);
                        }
                    }
                });
            }
            TextView mName = (TextView) ViewFinder.findView(convertView, R.id.tv_name);
            mName.setText(PackageUtils.getAppLabel(whiteList.get(position)));
            ImageView mImage = (ImageView) ViewFinder.findView(convertView, R.id.iv_icon);
            AppIconCache.showAppIcon(whiteList.get(position), mImage);
            TextView mInfo2 = (TextView) ViewFinder.findView(convertView, R.id.tv_wl_action);
            mInfo2.setText(R.string.remove);
            RelativeLayout mAction = (RelativeLayout) ViewFinder.findView(convertView, R.id.layout_action);
            mAction.setTag(position);
            return convertView;
        }
    }

    /**
     * With true, shows the spinner and hides both the list and the empty text. With false, waits
     * 500 ms and then shows the empty message or the list, depending on whether whiteList is empty
     * at that moment.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.pb_scanning).setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
        } else {
            AsyncExecutor.postDelayed(500, new Runnable() {
                @Override
                public void run() {
                    if (whiteList.isEmpty()) {
                        findViewById(R.id.pb_scanning).setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        statusView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
