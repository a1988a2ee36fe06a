/*
 * Shows two lists, blocked-call history and the block list, each through a CallerAdapter over a
 * list field that the adapter shares. refresh reloads both lists from CallerService, toggles their
 * empty-state labels and notifies both adapters. It runs on every resume, after clearing the
 * history, and after a row's remove button. Only block-list rows show that button. Adding a number
 * opens AddBlackNumberActivity, and the onResume refresh picks up the result.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.caller.a.CallBlockHistory;
import com.security.antivirus.scan.caller.a.CallItem;
import com.security.antivirus.scan.caller.a.CallerDetails;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.caller.util.CallerUtils;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.CallerInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller screen, opened from the home page and from the call-blocked notification (csr): the
 * block history and the block list, with add (AddBlackNumberActivity) and remove.
 */
public class CallerIdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The adapters keep references to these exact lists, so refresh must clear and refill them in
     * place rather than assign new lists.
     */
    private final List<CallBlockHistory> history = new ArrayList<>();
    private final List<CallItem> blackNumbers = new ArrayList<>();
    private CallerAdapter historyAdapter;
    private CallerAdapter blackListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_caller_id);
        setTitleText(R.string.caller_title);
        // CallerService creates the caller info provider at start once this screen was visited.
        PrefsManager.putBoolean("has_visit_caller", true);

        // The second argument decides whether rows show a remove button, so only the block list
        // gets one.
        historyAdapter = new CallerAdapter(history, false);
        blackListAdapter = new CallerAdapter(blackNumbers, true);
        findTypedView(ListView.class, R.id.lv_block_history).setAdapter(historyAdapter);
        findTypedView(ListView.class, R.id.lv_black_list).setAdapter(blackListAdapter);
        bindClicks(new int[] { R.id.btn_add_black_number, R.id.btn_clear_history }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows numbers added on the add screen as soon as the user
        // returns.
        refresh();
    }

    private void refresh() {
        history.clear();
        history.addAll(CallerService.getInstance().getCallHistory());
        blackNumbers.clear();
        blackNumbers.addAll(CallerService.getInstance().getBlackNumbers());
        // Each empty label is visible only while its list has no items.
        findViewById(R.id.tv_block_history_empty).setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_black_list_empty).setVisibility(blackNumbers.isEmpty() ? View.VISIBLE : View.GONE);
        historyAdapter.notifyDataSetChanged();
        blackListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_black_number:
                startActivity(new Intent(this, AddBlackNumberActivity.class));
                break;
            case R.id.btn_clear_history:
                // The history is cleared in CallerService first, so the refresh that follows reads
                // the emptied history.
                CallerService.getInstance().clearCallHistory();
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void closeScreen(boolean switchScreen) {
        // Leaving by back, without switching screens, opens the back intent only when MainActivity
        // is not active and isBackToMain is true, so the user does not end up outside the app.
        if (!switchScreen && !MainActivity.isActive && isBackToMain()) {
            startActivity(InstallTimeTracker.createBackIntent(this));
        }
        finish();
    }

    private class CallerAdapter extends BaseAdapter {
        /**
         * A read-only view of one of the two shared lists, accepting either CallBlockHistory or
         * CallItem rows.
         */
        private final List<? extends CallerDetails> items;
        private final boolean removable;

        CallerAdapter(List<? extends CallerDetails> items, boolean removable) {
            this.items = items;
            this.removable = removable;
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
            // The position is used as the id, so ids do not stay tied to a number once the list
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every field below is set again on each bind.
            if (convertView == null) {
                convertView = View.inflate(CallerIdActivity.this, R.layout.layout_caller_item, null);
            }
            final CallerDetails item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_caller_name)).setText(CallerInfoUtils.getDisplayName(item));
            String detail = CallerInfoUtils.getNumber(item);
            // Only history rows add the formatted block time after the number, separated by two
            // spaces.
            if (item instanceof CallBlockHistory) {
                detail = detail + "  " + CallerUtils.formatTime(((CallBlockHistory) item).getBlockTime());
            }
            ((TextView) convertView.findViewById(R.id.tv_caller_detail)).setText(detail);
            View remove = convertView.findViewById(R.id.btn_remove);
            remove.setVisibility(removable ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind because a recycled row would otherwise keep
            // the previous item.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's number is removed from the block list, with the last two
                    // arguments passed as null.
                    CallerService.getInstance().removeBlackNumber(item.getNumber(), null, null);
                    // The full refresh reloads both lists, so the removed row goes away and the
                    // empty label updates.
                    refresh();
                }
            });
            return convertView;
        }
    }
}
