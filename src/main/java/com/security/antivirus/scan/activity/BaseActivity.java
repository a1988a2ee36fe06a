/*
 * Provides the shared lifecycle behavior for the app's screens. On create it stores the theme
 * background color in preferences, records the back_to_main intent flag, forces the resource
 * locale to the system language, applies a saved font scale and marks the user active. Start,
 * resume, pause and destroy forward to session and app-event trackers, and start reports once per
 * instance how the screen was opened. Back navigation ends in the subclass's closeScreen, and
 * small helpers bind click listeners and look up typed views by id.
 */
package com.security.antivirus.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.common.sdk.base.manager.AnalyticsManager;
import com.facebook.appevents.AppEventsLogger;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.ConfigChangeNotifier;
import com.security.antivirus.scan.util.DebugConfig;
import com.security.antivirus.scan.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity的基类<br>
 * */
 public abstract class BaseActivity extends Activity {

	/**
	 * Guards reportEntrySource so each instance reports its entry source once, even though onStart
	 * runs again each time the screen returns to the foreground.
	 */
	protected boolean statsReported = false;

	ApplicationEx app;

	/**
	 * Set from the back_to_main extra in onCreate and replaced in onNewIntent, so isBackToMain
	 * reflects the latest delivered intent; false when the extra is absent.
	 */
	protected AtomicBoolean backToMain = new AtomicBoolean();

	public BaseActivity() {
		super();

		app = ApplicationEx.getInstance();
	}

	/**
	 * Invoked with false by onBackPressed after the platform back handling; each subclass decides
	 * how its screen closes.
	 */
	protected abstract void closeScreen(boolean switchScreen);
	
	private void applySystemLanguage(){
		// Only the language part of the default locale is kept, so en_US becomes plain en and
		// region-specific resources are not selected.
		setLocale(new Locale(Locale.getDefault().getLanguage()));
	}
	
	private void setLocale(Locale lang) {   
	    Configuration config = getResources().getConfiguration();
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();    
	    // Mutates the configuration held by the resources, then pushes it back with the current
	    // metrics so later resource lookups use the new locale.
	    config.locale = lang;
	    res.updateConfiguration(config, dm);
	}  

	public void doBack(View view) {
		navigateBack();
	}

	public void navigateBack() {
		FlurryTracker.logEventWithValue(FlurryTracker.eventName20,
				getClass().getSimpleName());
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypedValue typedValue = new TypedValue();
		// Resolves the theme's background attribute and saves its raw data under the color key, so
		// other code can read it without a theme.
		getTheme().resolveAttribute(R.attr.background, typedValue, true);
		PrefsManager.putInt("color", typedValue.data);
		this.backToMain
				.set(getIntent().getBooleanExtra("back_to_main", false));
			
		// Locale and font scale are applied after super.onCreate but before a subclass calls
		// setContentView, so inflated views pick up both.
		applySystemLanguage();
		applySavedFontScale();
		
		AnalyticsManager.onUserActive();
		
		if(DebugConfig.DEBUG){
			LogUtil.logDebug("-memory-detect", hashCode()+"-"+getClass().getName()+"-"+DebugTrace.getCallerMethodName());
		}

	}
	
	private void applySavedFontScale(){
		// A saved scale wins; without one the system scale is used, capped at 1.3, so a system
		// scale of 1.5 becomes 1.3 while 1.15 passes through.
		float fontScale=PrefsManager.getFloat(
				"font_sacle", Math.min(
						ConfigChangeNotifier.getSystemFontScale(), 1.3f));
		applyFontScale(fontScale);
	}
	
	private void applyFontScale(float fontScale){
		// Any failure here is swallowed, leaving the current configuration in place.
		try {
			Configuration configuration = getResources().getConfiguration();  
		    configuration.fontScale = (float) fontScale;  
		    // 获取当前屏幕的各项参数，包括密度，按fontScale重新计算scaledDensity并设置到configuration中  
		    DisplayMetrics metrics = new DisplayMetrics();  
		    getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		    // scaledDensity is recomputed from the new scale, e.g. 1.3 × density 2.0 = 2.6, so
		    // sp-sized text follows the scale while dp sizes stay on density.
		    metrics.scaledDensity = configuration.fontScale * metrics.density; 
		    getResources().updateConfiguration(configuration, metrics);
		    
		    if(DebugConfig.DEBUG){
				LogUtil.logDebug("font-scale", "启动时,当前activity的fontScale:"+configuration.fontScale+
					"  系统fontScale:"+ConfigChangeNotifier.getSystemFontScale());
			}
		} catch (Exception e) {
			
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Requests a garbage collection each time the screen leaves the foreground.
		Runtime.getRuntime().gc();

		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		 System.gc();
	}

	@Override
	public void onBackPressed() {
		// Platform back handling runs first, then closeScreen(false); a subclass that overrides
		// this without super skips both.
		super.onBackPressed();
		closeScreen(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryTracker.startSession(this);
		reportEntrySource();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryTracker.endSession(this);

		AppEventsLogger.deactivateApp(this);
		
		if(DebugConfig.DEBUG){
			LogUtil.logDebug("-memory-detect", hashCode()+"-"+getClass().getName()+"-"+DebugTrace.getCallerMethodName());
		}
	}
	 
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if(DebugConfig.DEBUG){
			LogUtil.logDebug("-memory-detect", hashCode()+"-"+getClass().getName()+"-"+DebugTrace.getCallerMethodName());
		}
	}

	public final void bindClick(int id, android.view.View.OnClickListener listener) {
		// Throws if the current content has no view with this id, since the lookup result is used
		// directly.
		findViewById(id).setOnClickListener(listener);
	}
	
	public final void bindClicks(int[] ids, android.view.View.OnClickListener listener) {
		for (int i : ids) {
			bindClick(i, listener);
		}
	}

	/**
	 * With no parent_type extra only the class name is logged. Otherwise caller_type_event, or the
	 * class name when that extra is missing, is logged with caller_type_key (or "key" when empty)
	 * mapped to the parent type; if that throws, a timed event named after the parent type is
	 * logged instead.
	 */
	protected void reportEntrySource() {
		if (statsReported) {
			return;
		} else {
			statsReported = true;
		}
		String callTypeKey = getIntent().getStringExtra(
				"caller_type_key");
		String callParentType = getIntent().getStringExtra(
				"parent_type");
		

		if (StringUtils.isNullOrEmpty(callParentType)) {
			 FlurryTracker.logEvent(getClass().getSimpleName());
		} else {
			try {
				String callTypeEvent = getIntent().getStringExtra(
						"caller_type_event");
				if (callTypeEvent != null) {
					FlurryTracker.logEventWithParam(callTypeEvent,
							(StringUtils.isNullOrEmpty(callTypeKey) ? "key"
									: callTypeKey), callParentType);
				} else {
					FlurryTracker.logEventWithParam(getClass()
							.getSimpleName(),
							(StringUtils.isNullOrEmpty(callTypeKey) ? "key"
									: callTypeKey), callParentType);
				}
			} catch (Exception e) {
				FlurryTracker.logTimedEvent(callParentType, false);
			}
		}
	}
	
	protected void setTitleText(int titleTextId){
		try {
			// Screens without a tv_title view keep their title, because the null lookup throws and
			// is caught.
			findTypedView(TextView.class, R.id.tv_title).setText(titleTextId);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.backToMain.set(intent.getBooleanExtra("back_to_main", false));
	}

	protected boolean isBackToMain() {
		return this.backToMain.get();
	}

	protected <T extends View> T findTypedView(Class<T> type, int id) {

		View view = findViewById(id);
		// The cast is unchecked, so a view of another type fails with ClassCastException where the
		// caller assigns the result, not here.
		return view == null ? null : (T) view;
	}

}
