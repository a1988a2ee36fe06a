/*
 * Settings screen for message security with a lock switch, a screen-off lock option and rows for
 * changing the password and the email. The lock switch follows status flag 8 and is refreshed in
 * onResume. Turning it on uses flag 16 to decide between enabling it directly and first going
 * through LockPreferenceActivity, whose result 4 for request 510 enables it. The screen-off option
 * is a stored preference that each tap flips and logs.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.MessageSecurityHelper;

public class MessageSecuritySettingsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView lockSwitchIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout27);

		// applySavedFontScale sets the title, finds the lock icon and reads the screen-off
		// preference; applySystemLanguage binds the four click targets to onClick.
		applySavedFontScale();
		applySystemLanguage();
	}

	private void applySystemLanguage() {
		bindClicks(new int[] { R.id.layout_change_password,
				R.id.layout_change_email, R.id.layout_lock_status,
				R.id.layout_lock_screen_off }, this);
	}

	private void applySavedFontScale() {
		setTitleText(R.string.a70);
		lockSwitchIcon = (ImageView) findViewById(R.id.iv_msg_security_lock_switch);
		// The screen-off switch icon starts from the stored preference, off when it is missing.
		boolean isLock = PrefsManager.getBoolean("lock_when_screen_off" ,false);
		findTypedView(ImageView.class, R.id.iv_off_switch).setImageResource(isLock ? R.drawable.x71:R.drawable.x67);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 4 from the lock preference screen started with request code 510
		if (510 == requestCode && 4 == resultCode) {
			enableScreenOffLock();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status bit 8 decides whether the lock switch is shown as on
		if(BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 8)) {
			lockSwitchIcon.setImageResource(R.drawable.x71);
			findViewById(R.id.layout_lock_screen_off).setVisibility(View.VISIBLE);
		}else{
			lockSwitchIcon.setImageResource(R.drawable.x67);
			findViewById(R.id.layout_lock_screen_off).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_lock_status:
				if (BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 8)) {
					MessageSecurityHelper.setLockEnabled(false);
					findViewById(R.id.layout_lock_screen_off).setVisibility(View.GONE);
					lockSwitchIcon.setImageResource(R.drawable.x67);
				}else if (BitUtils.hasFlag(MessageSecurityHelper.getSecurityStatus(), 16)) {
					enableScreenOffLock();
				} else {
					Intent i = IntentHelper.createIntent(this, LockPreferenceActivity.class);
					i.putExtra("extra_pref_type", 2);
					startActivityForResult(i, 510);
				}
				break;
			case R.id.layout_change_password:
					// Same screen and pref type as the enable path, but started without a result,
					// so returning never enables the lock.
					Intent i = IntentHelper.createIntent(this, LockPreferenceActivity.class);
					i.putExtra("extra_pref_type", 2);
					startActivity(i);
				break;
			case R.id.layout_change_email:
				MessageSecurityHelper.showLockDialog(this, null, true);
				break;
			case R.id.layout_lock_screen_off:
				// Inverts the stored preference, so false or missing becomes true; the icon, the
				// stored value and the analytics event all use the new state.
				boolean state = PrefsManager.getBoolean("lock_when_screen_off", false) ? false:true;
				findTypedView(ImageView.class, R.id.iv_off_switch).setImageResource(state == true ? R.drawable.x71 : R.drawable.x67);
				PrefsManager.putBoolean("lock_when_screen_off" ,state);
				FlurryTracker.logEventWithParam(FlurryTracker.msgSecurityEvent, FlurryTracker.actionParam, state ? "enable simple lock mode" : "disable simple lock mode");
				break;
			default:
				break;
		}
	}

	private void enableScreenOffLock(){
		lockSwitchIcon.setImageResource(R.drawable.x71);
		MessageSecurityHelper.setLockEnabled(true);
		// Also stores lock_when_screen_on as true, a key separate from the lock_when_screen_off
		// preference toggled in onClick.
		PrefsManager.putBoolean("lock_when_screen_on", true);
		findViewById(R.id.layout_lock_screen_off).setVisibility(View.VISIBLE);
	}

	@Override
	protected void closeScreen(boolean isLeftAnim) {
		finish();
	}

}
