/*
 * Shows a two-button confirmation with a title and body, built from values stored by the setters
 * and applied once when the view is created, so they should be set before the first show. A left
 * or right tap reports true or false to a ButtonCallback and then dismisses. A cancel reports
 * onCancelled instead.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.StringUtils;

public class CommonDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
	/**
	 * Sentinel -1 means no icon; any other value makes iv_icon visible and loads that resource in
	 * onCreate.
	 */
	private int iconRes = -1;
	private String title;
	private String content;
	private String leftText;
	private String rightText;
	private ButtonCallback callback;
	Context context;
	private boolean hideHeader = false;

	public CommonDialog(Context context) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.dialog_animation);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout102);
		if (iconRes != -1) {
			findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.iv_icon)).setImageResource(iconRes);
		}
		((TextView)findViewById(R.id.tv_title)).setText(title);
		if (hideHeader) {
			findViewById(R.id.layout_header).setVisibility(View.GONE);
		}
		((TextView)findViewById(R.id.tv_content)).setText(content);
		// A null or empty label leaves the button with the text from the layout.
		if (!StringUtils.isNullOrEmpty(leftText)) {
			((Button)findViewById(R.id.btn_left)).setText(leftText);
		}
		if (!StringUtils.isNullOrEmpty(rightText)) {
			((Button)findViewById(R.id.btn_right)).setText(rightText);
		}

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		setOnCancelListener(this);
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss, and dismiss does not fire the cancel listener, so a
		// tap yields only onButtonClicked and never onCancelled as well.
		switch (v.getId()) {
		case R.id.btn_left:
			if (callback != null) {
				callback.onButtonClicked(true);
			}
			dismiss();
			break;
		case R.id.btn_right:
			if (callback != null) {
				callback.onButtonClicked(false);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public void setCallback(ButtonCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onCancelled();
		}
	}

	// 左边的按钮返回是true, 右边的按钮返回是false
	public interface ButtonCallback {
		public void onButtonClicked(boolean left);

		public void onCancelled();
	}

}
