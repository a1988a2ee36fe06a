/*
 * Shows a message with an optional title, icon, extra top view, app flag and custom button labels.
 * Chainable setters store these values, and bindViews applies them when the view is first created,
 * so they must be set before the first show. Confirm and close taps call the ActionCallback, drop
 * it, then dismiss. Cancel reports onClose, and back press dismisses only when canDismiss allows.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class MessageDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	/**
	 * -1 keeps the layout's image; any other value replaces iv_content's resource.
	 */
	private int iconRes = -1;
	private CharSequence title;
	private CharSequence content;
	private CharSequence confirmText;
	private CharSequence cancelText;
	private View topView = null;
	private ActionCallback callback;
	private boolean appFlagVisible;
	
	public MessageDialog(Context context) {
		super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(R.color.color_8F2C292C);
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout49);
		findViewById(R.id.tv_close).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		setOnCancelListener(this);
		
		bindViews();
	}

	public void setAppFlagVisible(boolean appFlagVisible) {
		this.appFlagVisible = appFlagVisible;
	}

	protected void bindViews() {
		// When hidden, the title view still receives the text below, which has no visible effect.
		if ((title == null) || (title.length() == 0)) {
			// 没有title时隐藏标题
			((TextView)findViewById(R.id.tv_title)).setVisibility(View.GONE);
			
		}
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((TextView)findViewById(R.id.tv_content)).setText(content);
		if (-1 != iconRes) {
			((ImageView)findViewById(R.id.iv_content)).setImageResource(iconRes);
		}
		// A null label, or one equal to the empty String, keeps the layout's button text.
		if (confirmText != null && !confirmText.equals("")) {
			((TextView)findViewById(R.id.tv_confirm)).setText(confirmText);
		}
		if (cancelText != null && !cancelText.equals("")) {
			((TextView)findViewById(R.id.tv_close)).setText(cancelText);
		}
		
		
		// topView is added to layout_top, so the view must not already have a parent.
		if (topView != null) {
			((RelativeLayout)findViewById(R.id.layout_top)).addView(topView);
		}
		if(appFlagVisible){
			findViewById(R.id.tv_app_flag).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_app_flag)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		}else{
			// INVISIBLE still reserves space, so the text size is also set to 0 to shrink the
			// space the flag takes.
			findViewById(R.id.tv_app_flag).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.tv_app_flag)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0);
		}
	}

	public MessageDialog setTitleText(CharSequence title) {
		this.title = title;
		return this;
	}

	public MessageDialog setContentText(CharSequence content) {
		this.content = content;
		return this;
	}
	
	public MessageDialog setTopView(View parentView){
		topView = parentView;
		return this;
	}

	public MessageDialog setConfirmText(CharSequence text) {
		confirmText = text;
		return this;
	}
	
	public MessageDialog setCancelText(CharSequence text) {
		cancelText = text;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
			if (callback != null) {
				callback.onClose();
			}
			// Cleared before dismiss so that nothing reaches the callback after this tap, for
			// example a later back press. dismiss does not fire onCancel.
			callback = null;
			break;
		case R.id.tv_confirm:
			if (callback != null) {
				callback.onConfirm();
			}
			callback = null;
			break;
		default:
			break;
		}
		dismiss();
	}

	public void setCallback(ActionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onClose();
		}
	}

	// Back closes the dialog unless the callback returns true from canDismiss()
	@Override
	public void onBackPressed() {
		// With no callback, back always dismisses. If canDismiss() returns false, the dialog
		// dismisses and the callback is cleared; if it returns true, the dialog stays open and
		// onClose is not sent.
		if (callback != null ? !callback.canDismiss() : true) {
			dismiss();
			callback = null;
		}	}

	public interface ActionCallback {
		public void onClose();
		public void onConfirm();
		public boolean canDismiss();
	}
	
}
