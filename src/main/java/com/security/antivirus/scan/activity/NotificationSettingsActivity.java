/*
 * Shows installed apps, minus a hidden-package list, as an expandable list split into two groups:
 * packages found in NotificationFilter's entry names and packages that are not. The user can
 * switch each app between allowed and blocked. onCreate wires the views and starts loadAppList,
 * which builds allowedApps and disallowedApps in a scheduled job, then posts a step that joins
 * them into displayedApps for the inner adapter. Row buttons update both the item's value and the
 * filter entry. A title-bar menu turns the notification manager on at once, or off after a confirm
 * dialog, and onResume re-reads the same "notify_manager_enable" preference to show or hide the
 * shadow overlay.
 */
package com.security.antivirus.scan.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.DelayedJob;
import com.security.antivirus.scan.model.entity.TimedItem;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Static flag set true in onCreate and cleared in onDestroy, or earlier in onPause once the
     * activity is finishing; it is readable without an instance.
     */
    public static boolean isActive;

    private ListView listView;
    private View loadingView;
    private LinearLayout titleLayout;
    private RelativeLayout shadowLayout;

    private AppListAdapter adapter;
    private View headerView;
    private ImageView titleRightImage;
    /**
     * Mirrors menuLayout's visibility; every branch that shows or hides the menu updates both
     * together, and the toggle in onClick depends on them staying in step.
     */
    private boolean menuVisible;
    private RelativeLayout menuLayout;
    private TextView disableNotifyText;

    /**
     * Group codes stored as TimedItem values; bindItem compares getValue against the literals 1
     * and 2, so these numbers have to match those literals.
     */
    private final int stateAllowed = 1;
    private final int stateDisallowed = 2;
    /**
     * Filled by loadAppList's job and not cleared anywhere shown; displayedApps is rebuilt from
     * them with allowed entries first, then disallowed.
     */
    private List<TimedItem> allowedApps = new ArrayList<>();
    private List<TimedItem> disallowedApps = new ArrayList<>();
    /**
     * The adapter's only data source; row tags store indexes into this list, so changing its order
     * without notifyDataSetChanged would send clicks to the wrong app.
     */
    private List<TimedItem> displayedApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout144);
        initViews();
        // Has to run after initViews, because the step loadAppList posts touches loadingView,
        // listView and adapter; this method only calls loadAppList.
        applySavedFontScale();
        setClickListeners();
        isActive = true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The preference defaults to false, so until the manager is enabled the shadow overlay is
        // visible and the list is not clickable; checking on each resume keeps the overlay in step
        // with the stored flag.
        if (!PrefsManager.getBoolean("notify_manager_enable", false)) {
            disableNotifyText.setText(ResourceHelper.getStringById(R.string.d207));
            shadowLayout.setVisibility(View.VISIBLE);
            listView.setClickable(false);
        } else {
            disableNotifyText.setText(ResourceHelper.getStringById(R.string.d208));
            shadowLayout.setVisibility(View.GONE);
            listView.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here as well as in onDestroy marks the screen inactive as soon as it
        // starts finishing, before destroy arrives.
        if (isFinishing()) {
            isActive = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title image toggles the menu open or closed.
            case R.id.img_right_titile:
                if (menuVisible) {
                    menuLayout.setVisibility(View.GONE);
                    menuVisible = false;
                } else {
                    menuLayout.setVisibility(View.VISIBLE);
                    menuVisible = true;
                }
                break;
            // Tapping the menu's background only closes a menu that is open.
            case R.id.layout_menu_background:
                if (menuVisible) {
                    menuLayout.setVisibility(View.GONE);
                    menuVisible = false;
                }
                break;
            // Closes the menu, then enables the manager immediately if it is off; turning it off
            // goes through the confirm dialog in applySystemLanguage instead.
            case R.id.layout_menu_notification_setting:
                menuLayout.setVisibility(View.GONE);
                menuVisible = false;
                if (!PrefsManager.getBoolean("notify_manager_enable", false)) {
                    NotificationController.getInstance().setEnabled(true);
                    disableNotifyText.setText(ResourceHelper.getStringById(R.string.d208));
                    shadowLayout.setVisibility(View.GONE);
                    listView.setClickable(true);
                } else {
                    applySystemLanguage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks before turning the notification manager off and passes the history store's block count
     * to the dialog. Only the second callback acts: it disables the controller and brings back the
     * overlay and the unclickable list, while onFirst leaves everything unchanged. The dialog is
     * not shown if the activity is already finishing.
     */
    private void applySystemLanguage() {
        int interceptedCount = NotificationHistoryStore.getInstance().getBlockCount();
        ConfirmDialog dialog = new ConfirmDialog(NotificationSettingsActivity.this, new BaseDialog.Callback() {
            @Override
            public void onFirst() {
            }

            @Override
            public void onSecond() {
                NotificationController.getInstance().setEnabled(false);
                disableNotifyText.setText(ResourceHelper.getStringById(R.string.d207));
                shadowLayout.setVisibility(View.VISIBLE);
                listView.setClickable(false);
            }
        }, interceptedCount);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, and only a later press leaves the screen; it passes
        // manual=true, so closeScreen never starts the back intent for it.
        if (menuVisible) {
            menuLayout.setVisibility(View.GONE);
            menuVisible = false;
        } else {
            closeScreen(true);
        }
    }

    @Override
    protected void closeScreen(boolean manual) {
        // The back intent starts only on a non-manual close when MainActivity is not active,
        // isBackToMain holds and IntentHelper reports no support; the activity finishes in every
        // case.
        if (!manual && !MainActivity.isActive && isBackToMain() && !IntentHelper.isSupported()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();
    }

    private void applySavedFontScale() {
        loadAppList();
    }


    /**
     * Runs in two delayed stages: a job scheduled 500 ms out sorts the packages into groups, then
     * a runnable posted 500 ms after that swaps the loading view for the list and fills
     * displayedApps. The group lists are only appended to, so this relies on running once per
     * instance; it is reached only from onCreate.
     */
    private void loadAppList() {
        AsyncExecutor.schedule(500L, new DelayedJob("") {
            @Override
            public void doWork() {

                // A package in the filter's entry names goes to the allowed group and every other
                // non-hidden package to the disallowed group. Example: entries [a], installed [a,
                // b, h] with h hidden gives allowedApps [a] and disallowedApps [b].
                List<String> list = NotificationFilter.getInstance().getEntryNames();
                List<String> hiddenApps = HiddenAppsList.getHiddenPackages();
                for (PackageInfo packageInfo : InstalledAppsCache.getInstance().loadPackages(false)) {
                    if (!hiddenApps.contains(packageInfo.packageName)) {
                        TimedItem app;
                        if (list.contains(packageInfo.packageName)) {
                            app = new TimedItem(packageInfo.packageName, stateAllowed, false);
                            allowedApps.add(app);
                        } else {
                            app = new TimedItem(packageInfo.packageName, stateDisallowed, false);
                            disallowedApps.add(app);
                        }
                    }
                }
                AsyncExecutor.postDelayed(500L, new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Cleared before refilling so that displayedApps holds allowed entries
                        // first, then disallowed; isGroupStart relies on that order to place one
                        // label at the top of each group.
                        displayedApps.clear();
                        if (allowedApps.size() > 0) {
                            displayedApps.addAll(allowedApps);
                        }
                        if (disallowedApps.size() > 0) {
                            displayedApps.addAll(disallowedApps);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Looks up and sets up every view used later; the header inflated from layout145 sits above
     * the adapter rows in the ListView.
     */
    private void initViews() {
        loadingView = findViewById(R.id.layout_loading);
        listView = findTypedView(ListView.class, R.id.layout_listview);
        setTitleText(R.string.d206);
        titleLayout = findTypedView(LinearLayout.class, R.id.layout_title);
        titleLayout.setBackgroundColor(ResourceHelper.getColorById(R.color.color_FF122038));
        titleRightImage = findTypedView(ImageView.class, R.id.img_right_titile);
        titleRightImage.setVisibility(View.VISIBLE);
        headerView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout145, null);
        listView.addHeaderView(headerView);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        menuLayout = findTypedView(RelativeLayout.class, R.id.layout_menu);
        disableNotifyText = findTypedView(TextView.class, R.id.tv_disable_notification_manager);
        shadowLayout = findTypedView(RelativeLayout.class, R.id.layout_shadow);
    }

    private void setClickListeners() {
        // Sends these four ids to onClick; the shadow id has no case there, so a tap on the
        // overlay ends in the default branch and changes nothing.
        bindClicks(new int[]{R.id.img_right_titile, R.id.layout_menu_notification_setting, R.id.layout_menu_background, R.id.layout_shadow}, this);
    }


    /**
     * Serves displayedApps to the ListView; each row shows a group label where its group starts,
     * the app icon and label, allow or block styling, and an expandable panel.
     */
    private class AppListAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return displayedApps.size();
        }

        /**
         * Typed access used by the row code; a position outside displayedApps throws
         * IndexOutOfBoundsException.
         */
        public TimedItem getItemAt(int position) {
            return displayedApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are attached only when a row is first inflated; on reuse, bindItem refreshes
         * the position tags those listeners read, so a recycled row acts on its new item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.layout150, null);
                bindClickListeners(view);
            }
            bindItem(view, position);
            return view;
        }

        /**
         * A row starts a group when it is first or its predecessor's initial value differs.
         * Example: initial values [1, 1, 2] give true, false, true, so the allowed label shows on
         * row 0 and the disallowed label on row 2. Grouping uses the initial value, so switching
         * an app does not move it or its label.
         */
        public boolean isGroupStart(int position) {
            TimedItem current = displayedApps.get(position);
            final boolean isFirst = position == 0;
            final boolean isLast = position == displayedApps.size() - 1;
            return isFirst || displayedApps.get(position - 1).getInitialValue() != current.getInitialValue();
        }

        private void bindItem(View view, final int position) {
            // The label is shown or hidden on every bind, since a recycled row may still carry the
            // previous item's visibility.
            if (isGroupStart(position)) {
                TimedItem app = displayedApps.get(position);
                ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify_title)).setVisibility(View.VISIBLE);
                // The label text follows the group code the item was loaded with.
                if (app.getInitialValue() == stateAllowed) {
                    ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify_title)).setText(ResourceHelper.getStringById(R.string.notification_app_notification_allow));
                } else if (app.getInitialValue() == stateDisallowed) {
                    ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify_title)).setText(ResourceHelper.getStringById(R.string.notification_app_notification_disallow));
                }
            } else {
                ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify_title)).setVisibility(View.GONE);
            }

            AppIconCache.showAppIcon(getItemAt(position).getName(), (ImageView) ViewFinder.findView(view, R.id.iv_app_icon));
            ((TextView) ViewFinder.findView(view, R.id.tv_app_name)).setText(PackageUtils.getAppLabel(getItemAt(position).getName()));

            // Styling follows the current value, which the row buttons change, unlike the group
            // label above.
            if (getItemAt(position).getValue() == 1) {
                setAllowedStyle(view);
            } else if (getItemAt(position).getValue() == 2) {
                setDisallowedStyle(view);
            }

            ((LinearLayout) ViewFinder.findView(view, R.id.layout_header)).setTag(position);
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_prevent_distrub)).setTag(position);
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_allow_notify)).setTag(position);

            // An expanded row shows its panel with the arrow at 0 degrees; a collapsed row hides
            // the panel with the arrow turned 180.
            if (getItemAt(position).isFlag()) {
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_expand_content)).setVisibility(View.VISIBLE);
                ((ImageView) ViewFinder.findView(view, R.id.iv_expand_status)).setRotation(0);
            } else {
                ((LinearLayout) ViewFinder.findView(view, R.id.layout_expand_content)).setVisibility(View.GONE);
                ((ImageView) ViewFinder.findView(view, R.id.iv_expand_status)).setRotation(180);
            }
        }

        /**
         * Highlights the prevent-disturb control and dims allow; setAllowedStyle does the reverse.
         * Both set the same views, so a recycled row keeps none of the previous item's styling.
         */
        private void setDisallowedStyle(View view) {
            ((TextView) ViewFinder.findView(view, R.id.tv_app_notify_state)).setText(ResourceHelper.getStringById(R.string.notification_not_allow_state));
            ((TextView) ViewFinder.findView(view, R.id.tv_app_notify_state)).setTextColor(ResourceHelper.getColorById(R.color.color_8FFFFFFF));
            ((TextView) ViewFinder.findView(view, R.id.tv_prompt_info)).setText(ResourceHelper.getStringById(R.string.notification_prompt_info_not_allow));
            ((ImageView) ViewFinder.findView(view, R.id.iv_prevent_distrub)).setImageResource(R.drawable.ico_notification_prevent_disturb_state_select);
            ((TextView) ViewFinder.findView(view, R.id.tv_prevent_distrub)).setTextColor(ResourceHelper.getColorById(R.color.color_FFE54646));
            ((ImageView) ViewFinder.findView(view, R.id.iv_allow_notify)).setImageResource(R.drawable.ico_notification_allow_state_nomal);
            ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify)).setTextColor(ResourceHelper.getColorById(R.color.color_8FFFFFFF));
        }

        private void setAllowedStyle(View view) {
            ((TextView) ViewFinder.findView(view, R.id.tv_app_notify_state)).setText(ResourceHelper.getStringById(R.string.notification_allow_state));
            ((TextView) ViewFinder.findView(view, R.id.tv_app_notify_state)).setTextColor(ResourceHelper.getColorById(R.color.color_FF00C858));
            ((TextView) ViewFinder.findView(view, R.id.tv_prompt_info)).setText(ResourceHelper.getStringById(R.string.notification_prompt_info_allow));
            ((ImageView) ViewFinder.findView(view, R.id.iv_allow_notify)).setImageResource(R.drawable.ico_notification_allow_state_select);
            ((TextView) ViewFinder.findView(view, R.id.tv_allow_notify)).setTextColor(ResourceHelper.getColorById(R.color.color_FF00C858));
            ((ImageView) ViewFinder.findView(view, R.id.iv_prevent_distrub)).setImageResource(R.drawable.ico_notification_prevent_disturb_state_nomal);
            ((TextView) ViewFinder.findView(view, R.id.tv_prevent_distrub)).setTextColor(ResourceHelper.getColorById(R.color.color_8FFFFFFF));
        }

        private void bindClickListeners(View view) {
            ((LinearLayout) ViewFinder.findView(view, R.id.layout_header)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row's current adapter position, which bindItem refreshes
                    // on every bind.
                    final int pos = (int) v.getTag();
                    // Tapping an expanded row collapses it; expanding a row collapses every other
                    // one, so at most one panel is open at a time.
                    if (getItemAt(pos).isFlag()) {
                        getItemAt(pos).setFlag(false);
                    } else {
                        getItemAt(pos).setFlag(true);
                        for (int i = 0; i < displayedApps.size(); i++) {
                            if (i != pos) {
                                displayedApps.get(i).flag = false;
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });

            ((LinearLayout) ViewFinder.findView(view, R.id.layout_prevent_distrub)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (int) v.getTag();
                    // Marks the app blocked, redraws, and removes its package from the filter
                    // entries; the item keeps its place in its original group.
                    getItemAt(pos).setValue(stateDisallowed);
                    adapter.notifyDataSetChanged();
                    NotificationFilter.getInstance().removeEntry(getItemAt(pos).getName());
                }
            });

            ((LinearLayout) ViewFinder.findView(view, R.id.layout_allow_notify)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = (int) v.getTag();
                    // The reverse of the block action: it sets the allowed value and adds the
                    // package to the filter, whose entry names loadAppList reads the next time the
                    // list is built.
                    getItemAt(pos).setValue(stateAllowed);
                    adapter.notifyDataSetChanged();
                    NotificationFilter.getInstance().addEntry(getItemAt(pos).getName());
                }
            });
        }
    }

}
