/*
 * Shows the installed apps for message security in a protected section and an unprotected section,
 * and lets the user turn the feature and each app's protection on or off. On create, a background
 * task reads the whitelist and the installed packages and fills two lists. It then posts back to
 * rebuild allApps with protected items first and refresh the adapter. Tapping an item's status
 * changes its whitelist membership and re-sorts allApps so the section headers stay correct.
 * Turning the feature on may first need the overlay permission, which a fixed-rate task polls for,
 * enabling protection once it is granted.
 */
package com.security.antivirus.scan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.config.apps.AppConfig;
import com.security.antivirus.scan.config.apps.HiddenAppsList;
import com.security.antivirus.scan.manager.InstalledAppsCache;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;
import com.security.antivirus.scan.util.AppIconCache;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.MessageSecurityHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.ViewFinder;
import com.security.antivirus.scan.view.circle.CircularProgressView;
import com.security.antivirus.scan.view.dialog.BaseDialog;
import com.security.antivirus.scan.view.dialog.DescribeDialog;
import com.security.antivirus.scan.view.dialog.SizeConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageSecurityAppsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set true in onCreate and cleared when the activity finishes, in onPause or onDestroy; static
	 * so other code can read it without an instance.
	 */
	public static boolean isActive;
	/**
	 * Cleared in onPause each time the screen leaves the foreground.
	 */
	public static boolean isForeground;

	private CircularProgressView loadingView;
	private ListView listView;
	private ImageView statusIcon;
	private View shadowView;

	/**
	 * The background load fills these; protectedApps and unprotectedApps only feed allApps, which
	 * the adapter reads and which toggles re-sort in place.
	 */
	private List<AppItem> protectedApps = new ArrayList<AppItem>();
	private List<AppItem> unprotectedApps = new ArrayList<AppItem>();
	private List<AppItem> allApps = new ArrayList<AppItem>();

	private AppListAdapter adapter;

	private Dialog overlayPermissionDialog;
	/**
	 * Polling task for the overlay permission, kept so it can be cancelled once the permission is
	 * granted or in onDestroy.
	 */
	private Runnable protectionCheckTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout26);

		// Starts the delayed app loading; initViews runs synchronously right after and so finishes
		// well before the posted callback uses loadingView, listView and adapter.
		applySystemLanguage();
		initViews();
		setClickListeners();

		isActive = true;
	}

	private void applySystemLanguage() {
		applySavedFontScale();
	}

	// Loads installed apps in the background and splits them into protected and unprotected ones
	private void applySavedFontScale() {
		AsyncExecutor.schedule(500L, new Runnable() {

			@Override
			public void run() {
				List<String> whitelist = MessageSecurityManager.getInstance().getWhitelist();
				List<String> hiddenApps = HiddenAppsList.getPackageNames();
				// Packages in AppConfig.ALLOWED_PACKAGES are taken out of the hidden set, so they
				// still appear in the list.
				hiddenApps.removeAll(AppConfig.ALLOWED_PACKAGES);
				List<PackageInfo> packageInfos = InstalledAppsCache.getInstance().loadPackages(false);
				
				// Each package that is not hidden goes to exactly one list. Example: whitelist
				// [a], installed [a, b, h] with h hidden gives protected [a] and unprotected [b].
				for(PackageInfo p : packageInfos) {
					String packageName = p.packageName;
					if(!hiddenApps.contains(packageName)){				
						if(whitelist.contains(packageName)){
							AppItem appItem = new AppItem(packageName, true);
							protectedApps.add(appItem);
						}else{
							AppItem appItem = new AppItem(packageName, false);
							unprotectedApps.add(appItem);
						}
					}					
				}

				// UI work is posted back after a further 500 ms; allApps gets protected items
				// first, the order the section headers in bindItemView expect.
				AsyncExecutor.postDelayed(500L, new Runnable() {

					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);				
						allApps.clear();
						if(protectedApps.size() > 0){
							allApps.addAll(protectedApps);
						}
						if(unprotectedApps.size() > 0){
							allApps.addAll(unprotectedApps);
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	private void initViews() {
		loadingView = findTypedView(CircularProgressView.class, R.id.layout_loading);
		listView = findTypedView(ListView.class, R.id.layout_listview);		
		setTitleText(R.string.a70);

		findTypedView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.x46);
		adapter = new AppListAdapter();
		listView.setAdapter(adapter);

		statusIcon = (ImageView) findViewById(R.id.iv_msg_security_status);
		// The 32 flag of the security status picks the icon, set for the on image and clear for
		// the off image; onClick and onResume test the same flag.
		if (BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)) {
			statusIcon.setImageResource(R.drawable.x71);
		} else {
			statusIcon.setImageResource(R.drawable.x67);
		}
		shadowView = findViewById(R.id.layout_shadow);
	}
	
	private void setClickListeners() {
		// All four ids are handled in onClick below.
		bindClicks(new int[] { R.id.ll_back, R.id.layout_right_menu, R.id.iv_msg_security_status, R.id.layout_switch }, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.layout_right_menu:
				startActivity(new Intent(this, MessageSecuritySettingsActivity.class));
				break;
			// The switch row and the status icon behave alike: with the flag clear they start
			// enabling protection, with it set they ask to disable it.
			case R.id.layout_switch:
			case R.id.iv_msg_security_status:
				if(!BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)) {					
					// If the overlay permission is needed, enabling waits for the dialog and the
					// polling task; otherwise it happens at once.
					if (PermissionHelper.needsOverlayPermission()) {
						showOverlayPermissionDialog();
					} else {
						enableProtection();
					}
					// The settings menu is shown as soon as enabling starts, even before any
					// permission is granted.
					findViewById(R.id.layout_right_menu).setVisibility(View.VISIBLE);
				}else{
					showDisableProtectionDialog();				
				}
				break;
			default:
				break;
		}
	}

	private void showOverlayPermissionDialog() {
		// Built once and reused on later taps; its callbacks read the field, which is assigned
		// before the dialog can be shown.
		if(overlayPermissionDialog == null) {
			overlayPermissionDialog = new DescribeDialog(this, 2, new BaseDialog.Callback(){

				@Override
				public void onFirst() {
					overlayPermissionDialog.dismiss();
				}

				@Override
				public void onSecond() {					
					overlayPermissionDialog.dismiss();
					// Opens the system overlay-permission page for this package; polling starts
					// only if some activity resolves the intent, so nothing is scheduled when no
					// such page exists.
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + ApplicationEx.getInstance().getPackageName()));
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(intent, 301);
						scheduleOverlayCheck();
					}
				}
			});
			overlayPermissionDialog.setCanceledOnTouchOutside(false);
		}
		overlayPermissionDialog.show();
	}

	private void enableProtection() {
		// Stores the enabled state, then shows the on icon and removes the shadow so list items
		// can be tapped.
		MessageSecurityHelper.setMessageSecurityEnabled(true);		
	    statusIcon.setImageResource(R.drawable.x71);
	    shadowView.setVisibility(View.GONE);
	    listView.setClickable(true);
	}

	// Polls every second until the overlay permission is granted, then turns protection on
	private void scheduleOverlayCheck() {
		// Double-checked creation keeps one task object; the scheduler runs it after 1 s and then
		// every second.
		if(protectionCheckTask == null) {
			synchronized (spa.class) {
				if(protectionCheckTask == null) {
					protectionCheckTask = new Runnable() {

						@Override
						public void run() {
							if(PermissionHelper.hasOverlayPermission()){
								// Once the permission is granted, this activity class is started
								// again.
								Intent refresh = new Intent(MessageSecurityAppsActivity.this,MessageSecurityAppsActivity.class);
								startActivity(refresh);

								// This task runs on the scheduler thread; the views change on the main thread.
								AsyncExecutor.post(new Runnable() {
									@Override
									public void run() {
										enableProtection();
									}
								});

								// The field is cleared only if the cancel succeeds, so a later
								// scheduleOverlayCheck builds a new task.
								if(AsyncExecutor.cancel(protectionCheckTask)) {
									protectionCheckTask = null;
								}
							}
						}
					};
				}
			}
		}
		AsyncExecutor.scheduleAtFixedRate(1000, 1000, protectionCheckTask);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read again on each resume, since settings or the permission flow may have
		// changed it. On removes the shadow and enables the list. Off covers the list with a
		// clickable shadow and hides the settings menu.
		if(BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 32)) {
			shadowView.setVisibility(View.GONE);
			shadowView.setClickable(false);
			listView.setClickable(true);
		} else {
			shadowView.setVisibility(View.VISIBLE);
			shadowView.setClickable(true);
			listView.setClickable(false);
			findViewById(R.id.layout_right_menu).setVisibility(View.INVISIBLE);
		}
	}

	private void showDisableProtectionDialog() {
	    // The stored protect count is passed to the confirmation dialog.
	    int totalCount = PrefsManager.getInt("message_security_protect_count",0);
	    SizeConfirmDialog dialog = new SizeConfirmDialog(this, new BaseDialog.Callback(){
	        // The first button does nothing beyond the dialog's own handling; the second disables
	        // protection and puts the screen into the same off state onResume sets when the flag
	        // is clear.
	        @Override
	        public void onFirst() {
	        }

	        @Override
	        public void onSecond() {
	            MessageSecurityHelper.setMessageSecurityEnabled(false);
	            shadowView.setVisibility(View.VISIBLE);
	            shadowView.setClickable(true);
	            listView.setClickable(false);
			    statusIcon.setImageResource(R.drawable.x67);
			    findViewById(R.id.layout_right_menu).setVisibility(View.INVISIBLE);
	        }
	    },totalCount);
	    // Not shown while finishing, because showing a dialog on a finishing activity can fail.
	    if(!isFinishing()){
	    	dialog.show();
	    }    
	}

	@Override
	public void onBackPressed() {
		closeScreen(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isActive is cleared only when this pause is part of finishing; pausing for another
		// screen keeps it true.
		if (isFinishing()) {
			isActive = false;
		}
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling if the permission was never granted, so the task no longer runs against
		// this destroyed activity.
		if (protectionCheckTask != null) {
			AsyncExecutor.cancel(protectionCheckTask);
			protectionCheckTask = null;
		}
		isActive = false;
	}

	@Override
	protected void closeScreen(boolean isLeftAnim) {		
		// When opened from the new-user setup guide, leaving opens NotificationCleanActivity in a
		// new task with back_to_main set, then this screen finishes.
		if (getIntent().hasExtra("new_user_setting_guide")) {
			Intent intent = new Intent(this, NotificationCleanActivity.class);
			intent.putExtra("back_to_main", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Adapter over allApps; rows can show a section header, so items with the same state must stay
	 * together in the list.
	 */
	private class AppListAdapter extends BaseAdapter {
		
		@Override
		public Object getItem(int position) {
			return getEntry(position);
		}

		@Override
		public int getCount() {
			return allApps.size();
		}
		
		public AppItem getEntry(int position) {
			return allApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout87, null);
			}
			// A new listener is set on each bind; it reads the row's position from the tag set in
			// bindItemView, so recycled rows act on their current item.
			convertView.findViewById(R.id.layout_protect_status).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer)v.getTag();
					if(getEntry(tag).isProtected()){
						getEntry(tag).setProtected(false);
						((ImageView) v.findViewById(R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.g1));
						MessageSecurityManager.getInstance().removeWhitelistPackage(getEntry(tag).getPackageName());
					}else{
						getEntry(tag).setProtected(true);
						((ImageView) v.findViewById(R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.g2));
						MessageSecurityManager.getInstance().addWhitelistPackage(getEntry(tag).getPackageName());
					}
					// Sorting moves the toggled item into its new section; Collections.sort is
					// stable, so the rest keep their order. Example: [A on, B on, C off], turning
					// B off gives [A on, B off, C off].
					Collections.sort(allApps);
					adapter.notifyDataSetChanged();
				}
			});
			bindItemView(convertView, position);
			return convertView;
		}

		// An item starts a section when its protection state differs from the previous item
		public boolean isSectionStart(int position) {
			// Example: states [on, on, off] give headers at positions 0 and 2.
			AppItem app = allApps.get(position);
			if (position == 0) {
				return true;
			}

			return allApps.get(position - 1).isProtected() != app.isProtected();
		}

		private void bindItemView(View view, int position) {
			// Protected sections use string a76 and unprotected ones a75; rows that start no
			// section hide the header, which recycled views may still show.
			if (isSectionStart(position)) {
				AppItem app = allApps.get(position);
				ViewFinder.findView(view, R.id.layout_item_head).setVisibility(View.VISIBLE);
				if(app.isProtected()){
					((TextView) ViewFinder.findView(view, R.id.tv_allow_msg_security_title)).setText(ResourceHelper.getStringById(R.string.a76));
				}else{
					((TextView) ViewFinder.findView(view, R.id.tv_allow_msg_security_title)).setText(ResourceHelper.getStringById(R.string.a75));
				}				
			} else {
				ViewFinder.findView(view, R.id.layout_item_head).setVisibility(View.GONE);
			}
			// Icon and label are looked up by package name on every bind.
			AppIconCache.showAppIcon(getEntry(position).getPackageName(), (ImageView) ViewFinder.findView(view, R.id.iv_app_icon));
			((TextView) ViewFinder.findView(view, R.id.tv_app_name)).setText(PackageUtils.getAppLabel(getEntry(position).getPackageName()));
			if (getEntry(position).isProtected()) {
				((ImageView) ViewFinder.findView(view, R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.g2));
			} else {
				((ImageView) ViewFinder.findView(view, R.id.iv_protect_status)).setImageDrawable(ResourceHelper.getDrawableById(R.drawable.g1));
			}
			// The row and its status button both carry the position, which the click listener in
			// getView reads.
			view.setTag(position);
			((LinearLayout) ViewFinder.findView(view, R.id.layout_protect_status)).setTag(position);
		
		}
	}

	/**
	 * One list entry: a package name and whether it is on the whitelist; toggles change the state
	 * in place.
	 */
	private static class AppItem implements Comparable {
		private String packageName;
		private boolean protectedState;

		@Override
		public int compareTo(Object another) {
			AppItem appItem = (AppItem) another;
			return compareProtection(appItem);
		}

		AppItem(String packageName, boolean protectedState) {
			this.packageName = packageName;
			this.protectedState = protectedState;
		}

		public boolean isProtected() {
			return protectedState;
		}
		
		public void setProtected(boolean protectedState){
			this.protectedState = protectedState;
		}
		
		public String getPackageName() {
			return packageName;
		}

		// Protected items sort before unprotected ones
		public int compareProtection(AppItem another) {
			// The operands are reversed so true sorts first: this protected and another
			// unprotected gives false.compareTo(true), which is negative, so this comes first;
			// equal states give 0.
			return new Boolean(another.protectedState).compareTo(protectedState);
		}
	}
}
