/*
 * Collects a security email typed twice, checks that it is a valid address and that both entries
 * match, saves it in a PreferenceStore opened with this dialog's type, then dismisses and
 * notifies. The window settings (fullScreen and softInputMode) must be set before the first show,
 * because onCreate applies them once. The dialog registers on the EventBus in onCreate and
 * unregisters in dismiss; any FlagBuilder event posted while it is registered closes it. An
 * optional CoverDialogListener hears about dismissal and confirmation.
 */
package com.security.antivirus.scan.locker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.ViewHolder;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.util.PermissionHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoverDialog extends Dialog implements View.OnClickListener {
	public interface CoverDialogListener {
		public void onEmailConfirmed(String email);
		
		public void onDismissed();
	}
	
	private String email;

	private CoverDialogListener listener;
	
	/**
	 * Passed to PreferenceStore when the email is saved, and also one of the conditions for
	 * posting a ViewHolder after confirmation; 1 is the default here.
	 */
	private int type = 1;
	/**
	 * When true, a success toast follows a stored email.
	 */
	private boolean showResultToast = false;
 private CoverStyle style = CoverStyle.NORMAL;
	public enum CoverStyle {
		NORMAL, COVER_VIEW
	}

	private boolean fullScreen = true;
	/**
	 * Starts as ADJUST_RESIZE; setFullScreen ORs a keyboard-state flag onto it, and onCreate hands
	 * the result to the window.
	 */
	private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	
	public CoverDialog(Context context, int type, boolean showResultToast) {
		super(context, R.style.ShortcutDialog);
		this.type = type;
		this.showResultToast = showResultToast;
	}
	
	/**
	 * Runs on a background thread and goes through dismiss, so it also calls onDismissed and
	 * unregisters from the EventBus.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onEventAsync(FlagBuilder event) {
		dismiss();
	}
	
	/**
	 * Has effect only before onCreate runs, since onCreate reads fullScreen and softInputMode a
	 * single time. True asks for the keyboard to stay visible; false asks for it to stay hidden.
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
		if (fullScreen) {
			softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		} else {
			softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
		}
	}

	public void setListener(CoverDialogListener listener) {
		this.listener = listener;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (fullScreen) {
			// Clearing these two flags lets the dialog window take focus and show the soft
			// keyboard for the email fields.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		setContentView(R.layout.layout52);
		getWindow().setSoftInputMode(softInputMode);
		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);
		findViewById(R.id.layout_email_set).setOnClickListener(this);
		findViewById(R.id.layout_content).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		// Pairs with the unregister in dismiss; a FlagBuilder posted before onCreate does not
		// reach this dialog.
		EventBus.getDefault().register(this);
	}
	
	public void setStyle(CoverStyle style) {
		this.style = style;
	}

	@Override
	public void onClick(View v) {
		// A tap on layout_email_set closes the dialog. Taps on layout_content match no case, so
		// they are absorbed without closing it.
		switch (v.getId()) {
		case R.id.layout_email_set:
			dismiss();
			break;
		case R.id.set_security_email_Confirm:

			// Hides the keyboard before validation; any failure here is swallowed so the checks
			// still run.
			try {
				InputMethodManager imm = (InputMethodManager) ApplicationEx
						.getInstance().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), 0);
			} catch (Exception e) {

			}

			final EditText firstEmailInput = (EditText) findViewById(R.id.email_set_1st);
			final EditText secondEmailInput = (EditText) findViewById(R.id.email_set_2nd);

			String firstEmail = firstEmailInput.getText().toString();
			String secondEmail = secondEmailInput.getText().toString();

			// Each toast uses the overlay toast when no overlay permission is needed, and a plain
			// Toast otherwise. A failed check breaks out and leaves the dialog open for another
			// try.
			if (!StringUtils.isEmail(firstEmail)) {
				if(!PermissionHelper.needsOverlayPermission()) {
					ToastUtils.showOverlayToast(R.string.b91, 1000);
				}
				else {
					ToastUtils.showToast(ResourceHelper.getStringById(R.string.b91), Toast.LENGTH_SHORT);
				}
				break;
			}

			if (!firstEmail.equals(secondEmail)) {
				if(!PermissionHelper.needsOverlayPermission()) {
					ToastUtils.showOverlayToast(R.string.b92, 1000);
				}
				else {
					ToastUtils.showToast(ResourceHelper.getStringById(R.string.b92), Toast.LENGTH_SHORT);
				}
				break;
			}

			PreferenceStore pStore = new PreferenceStore(
					ApplicationEx.getInstance(), type);
			// Saved under key b44 in the store for this type before any listener runs.
			pStore.putStringValue(R.string.b44, firstEmail);
			if (showResultToast) {
				if(!PermissionHelper.needsOverlayPermission()) {
					ToastUtils.showOverlayToast(R.string.b99, 1000);
				}
				else {
					ToastUtils.showToast(ResourceHelper.getStringById(R.string.b99), Toast.LENGTH_SHORT);
				}
			}
			// dismiss runs first, so the listener gets onDismissed and then onEmailConfirmed.
			// Clearing it afterwards means later dismiss calls reach no listener.
			dismiss();
			
			// A listener sends the mail itself; the cover's own form has none and asks the cover to send.
			if (style == CoverStyle.COVER_VIEW && type == 1 && listener == null) {
				EventBus.getDefault().post(new ViewHolder(null));
			}
			
			if(listener != null) {
				listener.onEmailConfirmed(firstEmail);
				listener = null;
			}

			break;
		}
	}

	@Override
	public void dismiss() {
		// Back press, the layout_email_set tap, confirmation and FlagBuilder events all end here,
		// so the listener callback and the EventBus unregistration happen in one place.
		super.dismiss();
		
		if (listener != null) {
			listener.onDismissed();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Back press goes straight to dismiss rather than cancel.
		dismiss();
	}
}
