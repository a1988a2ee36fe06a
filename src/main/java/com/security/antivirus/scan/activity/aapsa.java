/*
 * Lists installed, non-hidden apps with a protection flag read from LearningInfoManager, protected
 * apps first, and lets a tap on a row's status area flip that flag and write the change back.
 * onCreate schedules the load, then finds the views and creates the adapter that the load's
 * follow-up runnable uses. The follow-up hides the loading layout, shows the list and fills
 * displayedApps from allowedApps and then blockedApps. AppItemAdapter draws the rows from
 * displayedApps and shows a section title on the first row of each group. The public static
 * running and paused fields are updated by the lifecycle methods.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.data.dao.LearningInfoManager;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class aapsa extends BaseActivity implements View.OnClickListener {

    /**
     * Set true in onCreate, and set false on destroy or when a pause is part of finishing.
     */
    public static boolean running = false;
    /**
     * This class only ever assigns false to it.
     */
    public static boolean paused = false;


    private ListView listView;
    private LinearLayout titleLayout;
    private RelativeLayout loadingLayout;

    private AppItemAdapter adapter;

    private List<AppItem> allowedApps = new ArrayList<>();
    private List<AppItem> blockedApps = new ArrayList<>();
    private List<AppItem> displayedApps = new ArrayList<>();


    /**
     * The natural order puts protected items before unprotected ones; compareTo takes Object
     * because the raw Comparable is implemented, and it casts its argument to AppItem.
     */
    private static class AppItem implements Comparable {
        private String packageName;
        private boolean protectEnabled;
        @Override
        public int compareTo(Object item) {
            return this.compareByStatus((AppItem)item);
        }

        AppItem(String packageName, boolean isProtected) {
            this.packageName = packageName;
            this.protectEnabled = isProtected;
        }

        public boolean isProtected() { return this.protectEnabled; }
        public void setProtected(boolean isProtected) { this.protectEnabled = isProtected; }

        public String getPackageName() { return this.packageName; }

        public int compareByStatus(AppItem item) {
            // Compares the other item's flag against this one's, which reverses Boolean order,
            // where false comes before true. If this item is protected and the other is not,
            // false.compareTo(true) is negative, so this one sorts first. Equal flags give 0, so
            // the stable Collections.sort keeps their relative order.
            return new Boolean(item.protectEnabled).compareTo(this.protectEnabled);
        }
    }


    /**
     * As an inner class it reads the activity's displayedApps directly; positions map one to one
     * onto that list, and the item id is the position.
     */
    private class AppItemAdapter extends BaseAdapter{

        @Override
        public Object getItem(int position) {
            return this.getAppItem(position);
        }

        public AppItem getAppItem(int position) {
            return displayedApps.get(position);
        }

        @Override
        public int getCount() {
            return displayedApps.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The click listener is attached once, when a row is first inflated. It finds its
                // item through the position tag that bindRow refreshes on every bind, so a
                // recycled row acts on the item it currently shows.
                convertView = getLayoutInflater().inflate(R.layout.layout87, null);


                View status_layout = convertView.findViewById(R.id.layout_protect_status);
                status_layout.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        try {
                            if (aapsa.this.isFinishing()) { return; }

                            // Despite the variable name, the tag holds the row position, set by
                            // bindRow as a boxed int.
                            final int status = (int)view.getTag();
                            AppItem appItem = AppItemAdapter.this.getAppItem(status);

                            // Unprotecting calls markLearned and protecting calls insertApp; the
                            // status icon is swapped in place before the list refresh.
                            if (appItem.isProtected()) {
                                appItem.setProtected(false);

                                ((ImageView)view.findViewById(R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.x41));
                                LearningInfoManager.markLearned(appItem.getPackageName());
                            } else {
                                appItem.setProtected(true);

                                ((ImageView)view.findViewById(R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.z72));
                                LearningInfoManager.insertApp(appItem.getPackageName());
                            }

                            // Re-sorting moves the flipped item into its new group, which shifts
                            // other rows and their section titles, so the whole list is refreshed.
                            Collections.sort(displayedApps);


                            aapsa.this.adapter.notifyDataSetChanged();
                        } catch (Exception ignored) { }
                    }
                });

            }

            bindRow(convertView, position);

            return convertView;
        }

        /**
         * True when a row opens a group: either position 0, or a row whose flag differs from the
         * row above. For flags P, P, U, U, position 2 is a group start and positions 1 and 3 are
         * not. The last-position branch gives the same answer as the general branch.
         */
        public boolean isGroupStart(int pos) {
            AppItem curItem = (AppItem)displayedApps.get(pos);

            if ( pos == 0) {
                return true;
            } else if (pos == displayedApps.size() - 1) {
                return displayedApps.get(pos - 1).isProtected() != curItem.isProtected();
            } else {
                AppItem prevItem = displayedApps.get(pos - 1);
                return prevItem.isProtected() != curItem.isProtected();
            }
        }


        /**
         * Shows the section title only on group-start rows, with d78 for the protected group and
         * d79 for the other, and hides it on all other rows so a recycled view does not keep an
         * old title.
         */
        private void bindRow(View contentView, final int position) {
            if (isGroupStart(position)) {
                AppItem item = displayedApps.get(position);
                ((TextView) ViewFinder.findView(contentView, R.id.tv_allow_msg_security_title)).setVisibility(View.VISIBLE);
                if (item.isProtected()) {
                    ((TextView) ViewFinder.findView(contentView, R.id.tv_allow_msg_security_title)).setText(ResourceHelper.getStringById(R.string.d78));
                } else {
                    ((TextView) ViewFinder.findView(contentView, R.id.tv_allow_msg_security_title)).setText(ResourceHelper.getStringById(R.string.d79));
                }
            } else {
                ((TextView) ViewFinder.findView(contentView, R.id.tv_allow_msg_security_title)).setVisibility(View.GONE);
            }

            AppIconCache.showAppIcon(this.getAppItem(position).getPackageName(), (ImageView) ViewFinder.findView(contentView, R.id.iv_app_icon));
            ((TextView) ViewFinder.findView(contentView, R.id.tv_app_name)).setText(PackageUtils.getAppLabel(this.getAppItem(position).getPackageName()));
            if (this.getAppItem(position).isProtected()) {
                ((ImageView) ViewFinder.findView(contentView, R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.z72));
            } else {
                ((ImageView) ViewFinder.findView(contentView, R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.x41));
            }

            // Both the row and its status area carry the current position; the status listener
            // reads the tag from its own view.
            contentView.setTag(position);
            ((LinearLayout) ViewFinder.findView(contentView, R.id.layout_protect_status)).setTag(position);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout3);

        applySystemLanguage();

        applySavedFontScale();

        setClicks();

        running = true;
    }


    private void applySystemLanguage() {
            // The build is only scheduled here; the loading layout, list view and adapter that its
            // follow-up touches are assigned by applySavedFontScale, which onCreate calls next.
            AsyncExecutor.schedule(500L, new Runnable() {
                @Override
                public void run() {
                    final List<String> allPackages = LearningInfoManager.getAllPackageNames();

                    final List<PackageInfo> packages = InstalledAppsCache.getInstance().loadPackages(false);

                    final List<String> HiddenPkgs = HiddenAppsList.getPackageNames();

                    for (final PackageInfo pkg : packages) {
                        if (!HiddenPkgs.contains(pkg.packageName)) {
                            // A package known to LearningInfoManager starts as protected; every
                            // other visible package starts as unprotected.
                            if (allPackages.contains(pkg.packageName)) {
                                final AppItem tmpItem = new AppItem(pkg.packageName, true);
                                allowedApps.add(tmpItem);
                            } else {
                                final AppItem tmpItem = new AppItem(pkg.packageName, false);
                                blockedApps.add(tmpItem);
                            }
                        }
                    }

                    AsyncExecutor.postDelayed(500L, new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                            displayedApps.clear();
                            // Protected apps come first, which is the same order Collections.sort
                            // gives after a tap, so the first toggle does not reshuffle untouched
                            // rows.
                            if (allowedApps.size() > 0) { displayedApps.addAll(allowedApps);}
                            if (blockedApps.size() > 0 ) { displayedApps.addAll(blockedApps); }

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
    }


    private void applySavedFontScale() {
        loadingLayout = findTypedView(RelativeLayout.class, R.id.layout_loading);
        listView = findTypedView(ListView.class, R.id.layout_listview);
        this.setTitleText(R.string.d81);

        titleLayout = findTypedView(LinearLayout.class, R.id.layout_title);
        titleLayout.setBackgroundColor(ResourceHelper.getColorById(R.color.color_FF122038));

        adapter = new AppItemAdapter();
        listView.setAdapter(adapter);


    }


    private void setClicks () {
        bindClicks(new int[]{
                }, this
        );
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Only the request code checked here is handled: a success toast is shown if usage
            // access is now granted, then an analytics event records whether usage access is
            // ready. Any exception is ignored.
            if (4096 == requestCode) {
                if (PermissionHelper.isUsageAccessGranted(this, false)) {
                    ToastUtils.showToast(ResourceHelper.getStringById(R.string.success), Toast.LENGTH_SHORT);
                }

                //record
                FlurryTracker.logEventWithParam(FlurryTracker.eventName15, "STAT_ACCESS_PERMISSION AppAdvancedProtectSettingActivity", PermissionHelper.isUsageAccessReady() ? "true" : "false");
            }
        } catch (Exception e) {
            //Ignore
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        closeScreen(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // running is cleared only when the pause is part of finishing; a plain pause leaves it
        // true.
        if (this.isFinishing()) {
            running = false;
        }

        paused = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    protected void closeScreen(boolean isBackPressed) {
        finish();
    }

}
