/*
 * Settings screen for the notification cleaner: a master switch, and a list of installed,
 * non-hidden apps split into two sections by whether each package is a NotificationFilter entry.
 * Setup runs as one chain from onCreate: views and adapter, click binding, title, and then an app
 * load. The load builds TimedItem rows in a runnable scheduled with a 500 ms delay and hands them
 * to the adapter through a post. Tapping a row flips the item's value between 1 and 2, updates the
 * filter and moves the row to the other section. The switch asks for confirmation before turning
 * the cleaner off, but turns it on directly.
 */
package com.security.antivirus.scan.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;
import com.security.antivirus.scan.model.entity.TimedItem;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.NotificationTextExtractor;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.ConfirmDialog;
import com.security.antivirus.scan.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationCleanSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView switchImage;

    private RecyclerView recyclerView;
    private AppListAdapter adapter;

    private View maskView;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean_setting);

        applySystemLanguage();
    }

    /**
     * Runs the setup in a fixed order: initTitle ends by calling loadApps, and that load fills the
     * adapter created in applySavedFontScale.
     */
    private void applySystemLanguage () {
        applySavedFontScale();

        registerClicks();

        initTitle();
    }

    private void applySavedFontScale () {
        recyclerView = (RecyclerView) findViewById(R.id.rv_app_list);

        adapter = new AppListAdapter(this, new OnSwitchToggleListener() {
            @Override
            public void onToggle(AppListAdapter adapter, TimedItem app) {
                // A value of 1 marks a package that is a NotificationFilter entry, and 2 marks one
                // that is not; each tap flips the value and keeps the filter in step.
                if (app.value == 1) {
                    app.value = 2;

                    NotificationFilter.getInstance().removeEntry(app.name);
                } else {
                    app.value = 1;
                    
                    NotificationFilter.getInstance().addEntry(app.name);
                }
                
                // Removing and re-adding moves the item into the section that matches its new
                // value; addItem decides where in that section it lands.
                adapter.removeItem(app);
                adapter.addItem(app);
                // A full refresh is needed because the move shifts positions and can add or remove
                // a header row, not only this row.
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        switchImage = (ImageView) findViewById(R.id.iv_switch);
        maskView = findViewById(R.id.v_mask);
        // The layout shows the cleaner on; with it off, the switch and the mask start as off.
        if (!NotificationTextExtractor.isNotifyManagerEnabled()) {
            switchImage.setImageResource(R.drawable.x67);
            maskView.setVisibility(View.VISIBLE);
        }
    }

    private void registerClicks () {
        bindClicks(new int[]{
                R.id.ll_switch,
        }, this);
    }

    /**
     * Sets the title and then starts the app load; the load relies on the adapter already
     * existing.
     */
    private void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);

        titleText.setText(R.string.d206);

        loadApps();
    }
    
    /**
     * The loading dialog stays up from here until the posted refresh runs. If the activity is
     * already finishing by then, the refresh does not happen and the dialog is dismissed at destroy.
     */
    private void loadApps () {
        final LoadingDialog dialog = new LoadingDialog(this);
        loadingDialog = dialog;
        dialog.show();

        AsyncExecutor.schedule(500L, new Runnable() {
            @Override
            public void run() {
                // One TimedItem is built for each installed package that is not on the hidden
                // list; the adapter receives these items only from the posted runnable below.
                List<PackageInfo> apps = InstalledAppsCache.getInstance().loadPackages(false);
                
                List<String> installedPackages = NotificationFilter.getInstance().getEntryNames();
                List<String> hiddenPackages = HiddenAppsList.getPackageNames();

                final List<TimedItem> items = new ArrayList<>();
                for (PackageInfo app: apps) {
                    if (!hiddenPackages.contains(app.packageName)) {
                        // Despite its name, installedPackages holds the filter's entry names, so a
                        // package found there gets value 1 and every other package gets value 2.
                        items.add(new TimedItem(app.packageName, installedPackages.contains(app.packageName) ? 1 : 2, false));
                    }
                }
                
                // The adapter is filled on the main thread, where the list reads it.
                AsyncExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            for (TimedItem item : items) {
                                adapter.addItem(item);
                            }
                            adapter.notifyDataSetChanged();
                            
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_switch:
                toggleSwitch();
                break;
            default:
                break;
        }
    }

    private void toggleSwitch () {
        // With the cleaner on, turning it off needs confirmation; with it off, it is enabled at
        // once and the switch image and mask are updated to match.
        if (NotificationTextExtractor.isNotifyManagerEnabled()) {
            showConfirmDialog();
        } else {
            NotificationController.getInstance().setEnabled(true);

            switchImage.setImageResource(R.drawable.x71);
            maskView.setVisibility(View.GONE);
        }
    }

    private void showConfirmDialog () {
        // The dialog is given the history store's block count; only the second button turns the
        // cleaner off and restores the off look, and the first does nothing here.
        ConfirmDialog confirm = new ConfirmDialog(this, new BaseDialog.Callback() {
            @Override
            public void onFirst() {

            }

            @Override
            public void onSecond() {
                NotificationController.getInstance().setEnabled(false);

                switchImage.setImageResource(R.drawable.x67);
                maskView.setVisibility(View.VISIBLE);
            }
        }, NotificationHistoryStore.getInstance().getBlockCount());
        confirm.show();
    }

    /**
     * Keeps value-1 items and all other items in two lists and shows them as one sequence: a
     * header at position 0 followed by the value-1 rows, then a second header followed by the
     * other rows. A section and its header are left out when that list is empty.
     */
    private static class AppListAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;

        private List<TimedItem> enabledApps, blockedApps;

        private OnSwitchToggleListener listener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AppListAdapter (Context context, OnSwitchToggleListener listener) {
            enabledApps = new ArrayList<>();
            blockedApps = new ArrayList<>();

            inflater = LayoutInflater.from(context);

            this.listener = listener;
        }

        public AppViewHolder createHolder(ViewGroup parent, int viewType) {
            AppViewHolder holder;

            // App rows come back from getItemViewType as either 1 or 2, and both types get the row
            // layout, so the two types differ only in their recycling pools.
            if (viewType == 3 || viewType == 4) {
                holder = new AppViewHolder(this, inflater.inflate(R.layout.item_notification_clean_settring_app_head, parent, false));
            } else {
                holder = new AppViewHolder(this, inflater.inflate(R.layout.item_notification_clean_settring_app_list, parent, false));
            }

            return holder;
        }

        public void bindHolder(AppViewHolder holder, int position) {
            int viewType = holder.getItemViewType();

            if (viewType == 3) {
                holder.<TextView>findView(R.id.tv_head_title).setText(ResourceHelper.getStringById(R.string.apps_notifications_allowed));
            } else if (viewType == 4) {
                holder.<TextView>findView(R.id.tv_head_title).setText(ResourceHelper.getStringById(R.string.apps_hide_private_notifications));
            } else {
                // Only app rows record their item on the holder, which is how a later tap finds
                // the item.
                TimedItem app = getAppItem(position);

                holder.bind(app);
                
                if (app != null) {
                    AppIconCache.showAppIcon(app.name, holder.<ImageView>findView(R.id.iv_app_icon));
                    holder.<TextView>findView(R.id.tv_app_name).setText(PackageUtils.getAppLabel(app.getName()));

                    holder.<ImageView>findView(R.id.iv_app_shield).setImageResource(app.value == 1 ? R.drawable.g2 : R.drawable.g1);
                }
            }
        }

        /**
         * Maps an adapter position to an item by skipping header rows. With 2 value-1 items and 3
         * others, position 1 gives enabledApps[0], and position 4 becomes 4 - 3 = 1 and gives
         * blockedApps[0]. Returns null when the position falls past the first section and
         * blockedApps is empty.
         */
        private TimedItem getAppItem (int position) {
            int enabledSize = enabledApps.size();
            int blockedSize = blockedApps.size();
            
            if (enabledSize > 0) {
                if (position < enabledSize + 1) {
                    return enabledApps.get(position - 1);
                } else {
                    position -= (enabledSize + 1);
                }
            }
            
            if (blockedSize > 0) {
                return blockedApps.get(position - 1);
            } else {
                return null;
            }
        }

        // 3 and 4 are the section headers, other types are app rows
        @Override
        public int getItemViewType(int position) {
            // Same example of 2 and 3 items: position 0 gives 3; positions 1 and 2 end at -2 and
            // -1 and give 2; position 3 ends at 0 and gives 4; positions 4 to 6 pass the position
            // - 1 > 2 test and give 1.
            int enabledSize = enabledApps.size();
            int blockedSize = blockedApps.size();

            if (enabledSize > 0) {
                if (position == 0) return 3;

                if (position - 1 > enabledSize) return 1;

                position -= (enabledSize + 1);
            }

            if (blockedSize > 0) {
                if (position == 0) return 4;
            }

            return 2;
        }

        @Override
        public int getItemCount() {
            int enabledSize = enabledApps.size();
            int blockedSize = blockedApps.size();

            // Each non-empty list adds one header row, so 2 and 3 items give 3 + 4 = 7, and two
            // empty lists give 0.
            if (blockedSize > 0) blockedSize++;
            if (enabledSize > 0) enabledSize++;
            
            return enabledSize + blockedSize;
        }

        public void addItem (TimedItem app) {
            // Value-1 items are appended and all other items are inserted first, so a toggled app
            // lands at the end of the first section or at the top of the second.
            if (app.value == 1) {
                enabledApps.add(enabledApps.size(), app);
            } else {
                blockedApps.add(0, app);
            }
        }

        /**
         * Tries both lists, because the caller does not say which list holds the item.
         */
        public void removeItem (TimedItem app) {
            enabledApps.remove(app);
            blockedApps.remove(app);
        }

        private void notifyToggle (TimedItem app) {
            if (listener != null) {
                listener.onToggle(this, app);
            }
        }
    }

    private static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TimedItem app;

        private SparseArray<View> views;

        private AppListAdapter adapter;
        
        /**
         * The whole row is the click target, and the holder keeps the adapter so the click can
         * reach notifyToggle.
         */
        public AppViewHolder(AppListAdapter adapter, View view) {
            super(view);
            view.setOnClickListener(this);
            views = new SparseArray<>();
            this.adapter = adapter;
        }

        /**
         * Each view id is looked up once per holder and then served from the cache when a recycled
         * row is bound again.
         */
        public <V extends View> V findView (int resId) {
            View v = views.get(resId);
            
            if (v == null) {
                v = itemView.findViewById(resId);
                
                views.put(resId, v);
            }
            
            return (V) v;
        }

        public void bind(TimedItem app) {
            this.app = app;
        }

        @Override
        public void onClick(View view) {
            // Header holders never have bind called, so their app stays null and taps on headers
            // are ignored.
            if (app != null && adapter != null) {
                adapter.notifyToggle(app);

            }
        }
    }


    public interface OnSwitchToggleListener {
        void onToggle (AppListAdapter adapter, TimedItem app);
    }

    @Override
    protected void closeScreen(boolean isBackPressed) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
