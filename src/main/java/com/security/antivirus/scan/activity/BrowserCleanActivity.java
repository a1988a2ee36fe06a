/*
 * Shows browser history entries passed in the intent as an expandable list grouped by age, lets
 * the user check entries, and removes the checked ones. onCreate copies the extras, builds the
 * views and starts loadItems, which sorts and groups the items on a background task and then
 * installs a fresh adapter on the main thread. The adapter keeps its own copy of the outer group
 * list but shares the item objects, so a toggle changes the item everywhere; refreshUi redraws and
 * recounts the selection after each change. Cleaning posts an IntFlag with unique_id and the
 * result on the event bus, then finishes.
 */
package com.security.antivirus.scan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.IntFlag;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.BrowserHistory;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.TimeUtil;
import com.security.antivirus.scan.view.TriCheckBox;
import com.security.antivirus.scan.view.ViewFinder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class BrowserCleanActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Flat list from the extra_history_list extra; the loader sorts it in place.
	 */
	private ArrayList<BrowserHistory.HistoryItem> items = new ArrayList<BrowserHistory.HistoryItem>();

	private ExpandableListView listView;
	private BrowserGroupAdapter adapter;

	/**
	 * Echoed back in the IntFlag event so the receiver can match the result to its request; 0 when
	 * the extra is missing.
	 */
	private int  uniqueId = 0;

	/**
	 * Filled only by the background loader; the adapter built in initViews copies it while still
	 * empty, so the list stays blank until the loader's replacement adapter is set.
	 */
	private ArrayList<ArrayList<BrowserHistory.HistoryItem>> groups = new ArrayList<ArrayList<BrowserHistory.HistoryItem>>();

	/**
	 * Position of the last group expanded by tapping its header, or -1 after a collapse; refreshUi
	 * re-expands it after selection changes and expands nothing at -1.
	 */
	private int expandedGroup = 0;

	/**
	 * Initial check state for entries from the last seven days; older entries start checked
	 * regardless.
	 */
	private boolean selectAll = false;

	private RelativeLayout loadingView;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout6);

		// Get the data.
		items.addAll((ArrayList<BrowserHistory.HistoryItem>) getIntent()
				.getSerializableExtra("extra_history_list"));
		uniqueId = getIntent().getIntExtra("unique_id", 0);
		selectAll = getIntent().getBooleanExtra("select_all",
				false);

		initViews();

		bindListeners();

		loadItems();

	}
	
	private void initViews(){
		setTitleText(R.string.d111);

		loadingView = findTypedView(RelativeLayout.class,
				R.id.layout_browser_loading);
		// Stays visible until loadItems hides it, either at once for empty history or when the
		// grouped result is posted back.
		loadingView.setVisibility(View.VISIBLE);

		listView = (ExpandableListView) findViewById(R.id.elv_browser_group_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setGroupIndicator(null);

		adapter = new BrowserGroupAdapter(groups);
		listView.setAdapter(adapter);
	}

	
	/**
	 * Rewritten as a side effect of every collectChecked call and zeroed when removal reports
	 * failure.
	 */
	private int selectedCount = 0;

	private void loadItems() {

		// With no history the loader never runs, so the loading view is hidden and the empty list
		// is shown directly.
		if (items == null || items.size() <= 0) {
			loadingView.setVisibility(View.GONE);
			refreshUi(-1);
			return;
		}

		// Sorting and grouping run off the main thread and mutate items and groups; the result
		// reaches the UI through a post back to the main thread.
		AsyncExecutor.execute(new java.lang.Runnable() {

					@Override
					public void run() {

						// Sort all the data.
						Collections.sort(items);

						long current = System.currentTimeMillis();

						for (BrowserHistory.HistoryItem item : items) {

							boolean found = false;
							// Entries seven or more days old join a group whose first entry is
							// also that old, so an entry from 10 days ago joins the bucket started
							// by one from 8 days ago; newer entries join a group whose first entry
							// is under a day apart, giving roughly one group per day.
							if (TimeUtil.daysBetween(item.timestamp, current) >= 7) {
								// 7days ago.
								item.checked = true;

								for (ArrayList<BrowserHistory.HistoryItem> group : groups) {
									if (TimeUtil.daysBetween(group.get(0).timestamp, current) >= 7) {
										group.add(item);
										found = true;
									}
								}

							} else {
								// within the last 7 days, grouped by day.
								item.checked = selectAll;

								for (ArrayList<BrowserHistory.HistoryItem> group : groups) {
									if (TimeUtil
											.daysBetween(group.get(0).timestamp, item.timestamp) < 1) {
										group.add(item);
										found = true;
									}
								}
							}

							// An entry that matched nothing starts a new group and becomes its
							// first entry, which later entries are compared against.
							if (!found) {
								ArrayList<BrowserHistory.HistoryItem> group = new ArrayList<BrowserHistory.HistoryItem>();
								group.add(item);
								groups.add(group);
							}
						}

						// Orders groups by their first entry's timestamp, newest first; a pair
						// involving an empty group compares equal.
						Collections
								.sort(groups,
										new java.util.Comparator<ArrayList<BrowserHistory.HistoryItem>>() {
											public int compare(
													ArrayList<BrowserHistory.HistoryItem> arg0,
													ArrayList<BrowserHistory.HistoryItem> arg1) {
												if (arg0.size() > 0 && arg1.size() > 0) {
													return (arg0.get(0).timestamp < arg1
															.get(0).timestamp) ? 1
															: -1;
												} else {
													return 0;
												}
											}
										});

						AsyncExecutor
								.post(new java.lang.Runnable() {
									public void run() {
										loadingView.setVisibility(View.GONE);

										// A new adapter is needed because the existing one holds a
										// copy of the group list taken while it was empty.
										adapter = new BrowserGroupAdapter(
												groups);
										listView.setAdapter(adapter);

										// After the newest-first sort the last index is the oldest
										// group, which is the one expanded.
										refreshUi(groups.size() - 1);
									}
								});
					}

				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_privacy_clean:
				// do clean
				cleanSelected();
				// The screen closes right after cleaning, whatever the removal result.
				closeScreen(false);
				break;
		}
	}

	private void cleanSelected() {
		findTypedView(LinearLayout.class, R.id.ll_privacy_browser_clean_start)
				.setVisibility(View.VISIBLE);

		boolean result = BrowserHistory.removeFromHistory(getSelectedItems());

		if (!result) {
			selectedCount = 0;
		}

		// Posted on success and failure alike; the receiver learns which from the flag's result.
		EventBus.getDefault().post(
				new IntFlag(uniqueId, result));
	}

	@Override
	protected void closeScreen(boolean switchScreen) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Skips super, so back only finishes the activity through closeScreen.
		closeScreen(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindListeners() {
		bindClicks(new int[] { R.id.btn_privacy_clean }, this);
	}

	private void refreshUi(int groupId) {

		// Runs on the main thread after each load or selection change; the button label formats
		// d109 with the checked count and the button is disabled when nothing is checked.
		adapter.notifyDataSetChanged();
		
		// expandGroup is skipped for an empty list and after a collapse, when expandedGroup is -1.
		if (groups.size() > 0 && expandedGroup != -1) {
			listView.expandGroup(groupId);
		}

		String text = String.format(getString(R.string.d109), getSelectedItems().size());
		findTypedView(Button.class, R.id.btn_privacy_clean).setText(text);
		findViewById(R.id.btn_privacy_clean).setEnabled(getSelectedItems().size() > 0);
	}

	public static synchronized int generateCheckId() {
		// Increments a persisted counter and reads it back; synchronized serializes this
		// increment-then-read pair across threads in this process.
		PrefsManager.increment("privacy_clean_browser_check_id_generate");
		return PrefsManager
				.getInt("privacy_clean_browser_check_id_generate");
	}

	private ArrayList<BrowserHistory.HistoryItem> getSelectedItems() {
		// Goes through the list view's current adapter, so it follows the adapter swapped in by
		// loadItems rather than a stale one.
		return ((BrowserGroupAdapter) listView.getExpandableListAdapter())
				.collectChecked();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	class BrowserGroupAdapter extends BaseExpandableListAdapter {

		/**
		 * Private copy of the outer list; the inner lists and their items are shared with the
		 * activity.
		 */
		private ArrayList<ArrayList<BrowserHistory.HistoryItem>> groups = new ArrayList<ArrayList<BrowserHistory.HistoryItem>>();

		public BrowserGroupAdapter(
				ArrayList<ArrayList<BrowserHistory.HistoryItem>> list) {
			this.groups.addAll(list);
		}

		public ArrayList<BrowserHistory.HistoryItem> collectChecked() {
			ArrayList<BrowserHistory.HistoryItem> results = new ArrayList<BrowserHistory.HistoryItem>();
			for (ArrayList<BrowserHistory.HistoryItem> group : groups) {
				for (BrowserHistory.HistoryItem item : group) {
					if (item.checked) {
						results.add(item);
					}
				}
			}
			// Also feeds selectedCount, so every refreshUi updates it.
			selectedCount = results.size();
			return results;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BrowserCleanActivity.this).inflate(
						R.layout.layout80, null);

				// Listeners are attached only when a row is first inflated; they read the group
				// position from the tag set at the end of each bind, so a recycled row acts on the
				// group it currently shows.
				ViewFinder
						.findView(convertView, R.id.ll_group_title)
						.setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										int position = (Integer) v.getTag();
										if (listView
												.isGroupExpanded(position)) {
											listView.collapseGroup(position);
											expandedGroup = -1;
										} else {
											listView.expandGroup(position);
											expandedGroup = position;
										}
									}
								});

				((TriCheckBox) ViewFinder.findView(convertView,
						R.id.cb_browser_selector))
						.setListener(new TriCheckBox.StateChangeListener() {
							@Override
							public void onStateChanged(
									TriCheckBox checkBox,
									int oldState, int newState) {
								int groupId = (Integer) checkBox.getTag();
								// State 1 checks every entry of the group and state 3 clears them
								// all; other states leave entries as they are.
								switch (newState) {
									case 1:
										for (BrowserHistory.HistoryItem item : groups
												.get(groupId)) {
											item.checked = true;
										}
										break;

									case 3:
										for (BrowserHistory.HistoryItem item : groups
												.get(groupId)) {
											item.checked = false;
										}
										break;
								}

								refreshUi(expandedGroup);
							}
						});
			}

			// Update time
			if (groups.get(groupPosition) == null || groups.get(groupPosition).size() == 0) {
				((TextView) ViewFinder
						.findView(convertView,
								R.id.tv_browser_group_time))
						.setText(R.string.unknown);
			} else {
				long current = System.currentTimeMillis();
				// Groups whose first entry is under seven days old show that entry's date as
				// yyyy-MM-dd; older groups show the fixed d110 text.
				if (TimeUtil.daysBetween(
						groups.get(groupPosition).get(0).timestamp, current) < 7) {
					((TextView) ViewFinder
							.findView(convertView,
									R.id.tv_browser_group_time))
							.setText(TimeUtil.format(
									groups.get(groupPosition).get(0).timestamp, "yyyy-MM-dd"));
				} else {
					((TextView) ViewFinder
							.findView(convertView,
									R.id.tv_browser_group_time))
							.setText(R.string.d110);
				}
			}

			int count = 0;
			for (BrowserHistory.HistoryItem item : groups
					.get(groupPosition)) {
				if (item.checked) {
					count ++;
				}
			}

			// Partial selection shows state 2, all checked shows 1, none shows 3; an empty group
			// has count 0 equal to its size and so shows 1.
			if (count > 0 && count < groups.get(groupPosition).size()) {
				((TriCheckBox) ViewFinder.findView(convertView,
						R.id.cb_browser_selector)).setCheckStatus(2);
			} else if (count == groups.get(groupPosition).size()) {
				((TriCheckBox) ViewFinder.findView(convertView,
						R.id.cb_browser_selector)).setCheckStatus(1);
			} else {
				((TriCheckBox) ViewFinder.findView(convertView,
						R.id.cb_browser_selector)).setCheckStatus(3);
			}

			// The arrow is drawn at 0 degrees when expanded and 180 when collapsed.
			if (listView.isGroupExpanded(groupPosition)) {

				convertView.findViewById(R.id.iv_group_arrow).setRotation(0);
			} else {
				convertView.findViewById(R.id.iv_group_arrow).setRotation(180);
			}

			// These tags must be refreshed on every bind because recycled rows move between
			// groups.
			ViewFinder.findView(convertView, R.id.ll_group_title).setTag(groupPosition);
			ViewFinder.findView(convertView, R.id.cb_browser_selector).setTag(groupPosition);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(
						BrowserCleanActivity.this).inflate(
						R.layout.layout81, null);
				ViewFinder.findView(convertView, R.id.ll_browser_check_item)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tag has the form group_child, e.g. "2_5" for the sixth entry
								// of the third group, set at the end of getChildView.
								String tag = ((String) v.getTag());

								int groupPos = Integer.valueOf(tag.split("_")[0]);
								int childPos = Integer.valueOf(tag.split("_")[1]);
								groups.get(groupPos).get(childPos).toggle();

								refreshUi(expandedGroup);
							}
						});
			}
			
			((ImageView) ViewFinder.findView(convertView, R.id.iv_browser_checkbox))
					.setImageResource(groups.get(groupPosition).get(childPosition).checked ? R.drawable.g5
							: R.drawable.g4);

			BrowserHistory.HistoryItem item = groups.get(groupPosition).get(childPosition);

			// Entries without a title show their URL in the title line as well.
			if (StringUtils.isNullOrEmpty(item.title)) {
				((TextView) ViewFinder.findView(convertView, R.id.tv_browser_title)).setText(item.url);
			} else {
				((TextView) ViewFinder.findView(convertView, R.id.tv_browser_title)).setText(item.title);
			}

			((TextView) ViewFinder.findView(convertView, R.id.tv_browser_url)).setText(item.url);

			((LinearLayout) ViewFinder.findView(convertView, R.id.ll_browser_check_item))
					.setTag(groupPosition + "_" + childPosition);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}
	}

}
