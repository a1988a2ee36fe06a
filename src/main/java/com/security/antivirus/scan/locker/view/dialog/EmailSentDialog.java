/*
 * Shows the progress, failure or success of sending an email in one dialog, with one of three
 * layout panels visible at a time. showState hides all three panels and reveals the one that
 * matches the STATE_ value. onCreate and every show start on the progress panel. setEmail looks
 * its view up in the content view that onCreate sets, so it works only after the dialog has been
 * shown.
 */
package com.security.antivirus.scan.locker.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;

public class EmailSentDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * State codes for showState; any other value leaves all three panels hidden.
	 */
	public static int STATE_PROGRESS = 1;
	public static int STATE_FAIL = 2;
	public static int STATE_SUCCESS = 3;

	public EmailSentDialog(Context context) {
		super(context, R.style.ShortcutDialog);
		// The window animation is set in the constructor, before the first show.
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout54);
		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);
		showState(STATE_PROGRESS);
	}

	@Override
	public void show() {
		super.show();
		
		// Resetting to progress on every show means a reused dialog never opens on an earlier
		// result.
		findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.GONE);
		findViewById(R.id.layout_locker_email_send_success).setVisibility(View.GONE);
		
		showState(STATE_PROGRESS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_security_email_Confirm:
			dismiss();
			break;
		}
	}

	public void setEmail(String email) {
		TextView tvEmail = (TextView) findViewById(R.id.tv_locker_dialog_email);
		tvEmail.setText(email);
	}

	public void showState(int state) {
		findViewById(R.id.layout_locker_email_send_fail).setVisibility(
				View.GONE);
		findViewById(R.id.layout_locker_email_send_progress).setVisibility(
				View.GONE);
		findViewById(R.id.layout_locker_email_send_success).setVisibility(
				View.GONE);
		if (state == STATE_FAIL) {
			findViewById(R.id.layout_locker_email_send_fail).setVisibility(
					View.VISIBLE);
		} else if (state == STATE_PROGRESS) {
			findViewById(R.id.layout_locker_email_send_progress)
					.setVisibility(View.VISIBLE);
		} else if (state == STATE_SUCCESS) {
			findViewById(R.id.layout_locker_email_send_success)
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}
}
