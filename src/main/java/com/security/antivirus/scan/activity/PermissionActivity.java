/*
 * Asks for one kind of access, chosen by the TYPE_SHOW extra: phone, overlay, usage, storage,
 * microphone or notification listener. It asks either through a runtime permission request via
 * PermissionHelper or by opening a system settings screen, then posts the outcome as an
 * ActionRequest on EventBus and finishes. If the access is already present, it finishes at once
 * without posting anything. While a settings screen is open, a repeating check relaunches this
 * activity once access appears. Settings results and runtime-permission callbacks all meet in
 * handleResult, keyed by request codes 6, 301, 208, 209, 210 and 207.
 */
package com.security.antivirus.scan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.ActionRequest;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.view.dialog.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionActivity extends Activity implements PermissionHelper.PermissionListener {

	/**
	 * These are the intent extra keys read by readIntentExtras. A caller fills them, and
	 * scheduleRecheck copies them unchanged into the relaunch intent.
	 */
	public static String REQUEST_TAG = PermissionHelper.simpleName;
	public static String EXTRA_TYPE = "TYPE_SHOW";
	public static String EXTRA_FROM_TOOLBAR = "FROM_TOOLBAR";
	public static String EXTRA_ACTION_VALUE = "ACTION_VALUE";
	public static String EXTRA_REQUEST_CODE = "REQUEST_CODE";
	public static int CODE_PHONE = 101;
	public static int CODE_OTHER = 102;
	/**
	 * TYPE_OVERLAY_ALT and TYPE_USAGE_ALT are handled exactly like TYPE_OVERLAY and TYPE_USAGE in
	 * every branch below.
	 */
	public static int TYPE_PHONE = 0;

	public static int TYPE_OVERLAY = 1;
	public static int TYPE_OVERLAY_ALT = 11;
	public static int TYPE_USAGE = 2;
	public static int TYPE_USAGE_ALT = 21;
	public static int TYPE_STORAGE = 3;
	public static int TYPE_MIC = 4;
	public static int TYPE_NOTIFICATION = 5;


	private int requestType;
	private PromptDialog dialog;
	/**
	 * These four values configure the prompt dialog. positiveText is also the code carried by the
	 * cancel and failure ActionRequests posted from the dialog.
	 */
	private int messageText = R.string.lbl_permission_request_desc;
	private int positiveText = 0;
	private int negativeText = R.color.colorPrimary;
	private int neutralText;
	/**
	 * Set when the requested permissions were already all held before asking. showRationale then
	 * consumes it by finishing quietly instead of opening settings.
	 */
	private boolean awaitingSettings;
	/**
	 * Comes from the FROM_TOOLBAR extra. When it is true, the overlay (301) and microphone (210)
	 * results also carry extraValue.
	 */
	private boolean hasExtraValue;
	private int extraValue;
	/**
	 * The caller's code, echoed back in every ActionRequest this screen posts; it is -1 when the
	 * extra is absent.
	 */
	private int requestCode = -1;
	/**
	 * Non-null while a poll is scheduled; scheduleRecheck and cancelRecheck keep it to at most one
	 * poll.
	 */
	private Runnable retryCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout30);
		readIntentExtras();
		showPermissionDialog();
	}

	/**
	 * Registration is guarded so that calling this twice does not register twice; onDestroy undoes
	 * it.
	 */
	private void readIntentExtras()
	{
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		requestType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PHONE);
		hasExtraValue = getIntent().getBooleanExtra(EXTRA_FROM_TOOLBAR, false);
		extraValue = getIntent().getIntExtra(EXTRA_ACTION_VALUE, -1);
		requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);
	}

	private void dismissAndFinish(boolean animated)
	{
		cancelRecheck();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling here as well stops the poll even when the activity ends without going through
		// dismissAndFinish.
		cancelRecheck();
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	private void showPermissionDialog()
	{
		if(isFinishing()) {
			return;
		}
		boolean needCheck;
		// Each type is mapped to whether its access is still missing. An unknown type counts as
		// nothing to ask, so the screen just finishes.
		if (requestType == TYPE_PHONE) {
			needCheck = isPhonePermissionMissing();
		} else if (requestType == TYPE_OVERLAY || requestType == TYPE_OVERLAY_ALT) {
			needCheck = PermissionHelper.needsOverlayPermission();
		} else if(requestType == TYPE_USAGE || requestType == TYPE_USAGE_ALT) {
			needCheck = !hasUsageAccess();
		} else if(requestType == TYPE_STORAGE){
			needCheck = !hasStorageAccess();
		} else if(requestType == TYPE_MIC){
			needCheck = !hasMicAccess();
		} else if(requestType == TYPE_NOTIFICATION){
			needCheck = !hasNotificationAccess();
		} else {
			needCheck = false;
		}
		if(!needCheck) {
			dismissAndFinish(false);
			return;
		}
		// The dialog is built once and then reused; the later check keeps it from being shown
		// twice.
		if (dialog == null) {
			dialog = new PromptDialog(this);
			dialog.setListener(new PromptDialog.PromptCallback() {
				@Override
				public void onCancel2() {
					if(isFinishing()) {
						return;
					}
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dismissAndFinish(false);
					// Cancelling reports TYPE_CANCEL, using positiveText as the code and the
					// caller's requestCode.
					EventBus.getDefault().post(new ActionRequest(positiveText, ResultType.TYPE_CANCEL, requestCode));
				}

				@Override
				public void onConfirm(int actionCode) {
					try {
						if(isFinishing()) {
							return;
						}
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						if (requestType == TYPE_PHONE) {
							String[] permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
							if (PermissionHelper.hasPermissions(PermissionActivity.this, permissions)) {
								// This marks the case where everything was already held before the
								// request, which showRationale treats as a reason to finish
								// quietly.
								awaitingSettings = true;
							}
							PermissionHelper.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this, 6);
						} else if (requestType == TYPE_OVERLAY || requestType == TYPE_OVERLAY_ALT) {
							// The package URI opens the overlay setting for this app only. Request
							// code 301 comes back through onActivityResult into handleResult, and
							// the poll watches for the grant in the meantime.
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + ApplicationEx.getInstance().getPackageName()));
							startActivityForResult(intent, 301);
							scheduleRecheck(301);
						} else if (requestType == TYPE_USAGE || requestType == TYPE_USAGE_ALT) {
							Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
							startActivityForResult(intent, 208);
							scheduleRecheck(208);
						} else if (requestType == TYPE_STORAGE) {
							String[] permissions = PermissionHelper.storagePermissions;
							if (PermissionHelper.hasPermissions(PermissionActivity.this, permissions)) {
								awaitingSettings = true;
							}
							PermissionHelper.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this, 209);
						} else if (requestType == TYPE_MIC) {
							String[] permissions = PermissionHelper.audioStoragePermissions;
							if (PermissionHelper.hasPermissions(PermissionActivity.this, permissions)) {
								awaitingSettings = true;
							}
							PermissionHelper.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this, 210);
						} else if (requestType == TYPE_NOTIFICATION) {
							Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
							startActivityForResult(intent, 207);
							scheduleRecheck(207);
						}
					} catch (Exception e){
						dismissAndFinish(false);
						EventBus.getDefault().post(new ActionRequest(positiveText, ResultType.TYPE_FAIL, requestCode));
					}
				}
			});
			dialog.setTitleRes(R.string.app_name)
					.setDescRes(messageText)
					.setActionCode(positiveText)
					.setTopColor(negativeText)
					.setIconRes(neutralText);
			dialog.setCanceledOnTouchOutside(false);
		}
		if(isFinishing() || dialog.isShowing()) {
			return;
		}
		dialog.show();
	}

	/**
	 * Access counts as missing if either of the two phone permissions is not granted.
	 */
	private boolean isPhonePermissionMissing(){
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Below Lollipop, usage access is treated as granted.
	 */
	private boolean hasUsageAccess() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
				com.security.antivirus.scan.manager.PermissionHelper.isUsageAccessGranted(this, false);
	}
	public static boolean hasStorageAccess() {
		// Because && binds tighter than ||, this reads as "Lollipop or older, or both storage
		// permissions granted".
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
	public static boolean hasNotificationAccess() {
	    return com.security.antivirus.scan.manager.PermissionHelper.isNotificationListenerEnabled();
	}
	public static boolean hasMicAccess() {
		// This is the storage check with RECORD_AUDIO added to the required grants.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ApplicationEx.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}
	/**
	 * Receives a request code rather than an activity result, rechecks the real access state, and
	 * posts TYPE_SUC or TYPE_FAIL. Codes outside the six handled values are ignored.
	 */
	public void handleResult(int resultCode){
		if(resultCode == 6) {
			boolean need = !isPhonePermissionMissing();
			EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
			dismissAndFinish(false);
		} else if (resultCode == 301) {
			dismissAndFinish(false);
			boolean need = PermissionHelper.hasOverlayPermission();
			// Only the overlay and microphone branches attach extraValue, and only when the
			// FROM_TOOLBAR extra was true.
			if(hasExtraValue){
				EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode, extraValue));
			} else {
				EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
			}
		} else if(resultCode == 208){
			dismissAndFinish(false);
			boolean need = hasUsageAccess();
			EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
		} else if(resultCode == 209){
			dismissAndFinish(false);
			boolean need = hasStorageAccess();
			EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
		} else if(resultCode == 210){
			dismissAndFinish(false);
			boolean need = hasMicAccess();
			if(hasExtraValue){
				EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode, extraValue));
			} else {
				EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
			}
		} else if(resultCode == 207){
			dismissAndFinish(false);
			boolean need = hasNotificationAccess();
			EventBus.getDefault().post(new ActionRequest(resultCode, need ? ResultType.TYPE_SUC : ResultType.TYPE_FAIL, requestCode));
		}
	}
	// Polls while the user is in the settings screen and brings this screen back once the access is granted
	private void scheduleRecheck(final int result) {
		// Only one poll runs at a time: a second call returns even if its code differs, so the
		// first code keeps being checked.
		if(retryCheck != null){
			return;
		}
		retryCheck = new Runnable() {
			@Override
			public void run() {

				// An unknown code leaves needCheck true, so that poll continues until
				// cancelRecheck is called.
				boolean needCheck = true;
				if (result == 301) {
					needCheck = !PermissionHelper.hasOverlayPermission();
				} else if (result == 6) {
					needCheck = isPhonePermissionMissing();
				} else if (result == 208) {
					needCheck = !hasUsageAccess();
				} else if (result == 209) {
					needCheck = !hasStorageAccess();
				} else if (result == 210) {
					needCheck = !hasMicAccess();
				} else if (result == 207) {
					needCheck = !hasNotificationAccess();
				}
				if (needCheck == false) {
					// Relaunching with the same extras brings this screen to the front. The new
					// instance's showPermissionDialog then sees the access and finishes.
					Intent restartIntent = new Intent(PermissionActivity.this, PermissionActivity.class);
					restartIntent.putExtras(getIntent());
					PermissionActivity.this.startActivity(restartIntent);
					cancelRecheck();
				}
			}
		};
		// The poll repeats on the executor with the 1000 and 1500 ms timings until cancelRecheck
		// removes it.
		AsyncExecutor.scheduleAtFixedRate(1000, 1500, retryCheck);

	}
	private void cancelRecheck(){
		if(retryCheck != null){
			AsyncExecutor.cancel(retryCheck);
			retryCheck = null;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is passed on and the result code is dropped, so what the settings
		// screen returns never decides the outcome; the access is checked directly instead.
		handleResult(requestCode);
	}

	@Override
	public void onAllGranted(int resultCode) {
		handleResult(resultCode);
	}

	@Override
	public void onDenied(int resultCode) {
		handleResult(resultCode);
	}

	/**
	 * If the permissions were already held before the request, this finishes without posting.
	 * Otherwise it opens settings through the callback and starts polling with the same code, as
	 * long as a callback is supplied.
	 */
	@Override
	public void showRationale(int resultCode, PermissionHelper.OpenSettingsCallback callback) {
		if(awaitingSettings){
			awaitingSettings = false;
			dismissAndFinish(false);
		} else {
			if(callback != null) {
				callback.openSettings(resultCode);
				scheduleRecheck(resultCode);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This activity is passed to PermissionHelper as the listener for the permission outcome.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
	}

	/**
	 * Any FlagBuilder event, delivered on the main thread, closes this screen without posting a
	 * result.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FlagBuilder event) {
		dismissAndFinish(false);
	}

	/**
	 * These are the outcome values carried by every ActionRequest this screen posts.
	 */
	public enum ResultType{
		TYPE_CANCEL,
		TYPE_SUC,
		TYPE_FAIL
	}

}
