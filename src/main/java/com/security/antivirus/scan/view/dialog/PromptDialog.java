/*
 * Shows a prompt with an icon, a colored header, a title, a description and two buttons. The
 * chained setters only store values, and bindViews copies them into the views during onCreate, so
 * they take effect only if called before the first show. Button taps and cancels go to
 * PromptCallback. onConfirm receives actionCode, so one callback can tell prompts apart. onClick
 * itself does not dismiss the dialog.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class PromptDialog extends AlertDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private Context context;
    private String titleText;
    private String descText;
    /**
     * The button labels keep these defaults, since none of the setters here change them.
     */
    private String enableText = ResourceHelper.getStringById(R.string.ok);
    private String cancelText = ResourceHelper.getStringById(R.string.b4);
    /**
     * Stays 0 unless setTopColor is called, and a color int of 0 paints the header fully
     * transparent.
     */
    private int topColor;
    /**
     * Only ids above 0 are applied, so leaving this at 0 keeps the icon from the layout.
     */
    private int iconRes;
    private ImageView typeIcon;
    private TextView titleView;
    private TextView descView;
    private TextView cancelView;
    private TextView enableView;
    private int actionCode;
    private PromptCallback listener;

    public interface PromptCallback {
        void onCancel2();

        void onConfirm(int actionCode);
    }

    public PromptDialog(Context context) {
        super(context, R.style.CustomLoadingDialog);
        this.context = context;
    }

    public void setListener(PromptCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout57);
        bindViews();
        bindActions();
        // A back press or other cancel reaches onCancel, which reports onCancel2 just like the
        // Cancel button.
        setOnCancelListener(this);
    }

    private void bindViews() {
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        enableView = (TextView) findViewById(R.id.tv_enable);

        if (iconRes > 0) {
            typeIcon.setImageResource(iconRes);
        }
        titleView.setText(titleText);
        descView.setText(descText);
        cancelView.setText(cancelText);
        enableView.setText(enableText);
        findViewById(R.id.layout_top).setBackgroundColor(topColor);
    }

    public PromptDialog setActionCode(int actionCode) {
        this.actionCode = actionCode;
        return this;
    }

    public PromptDialog setTopColor(int color) {
        // Takes a color resource id, not a color value, and resolves it at the time of the call.
        this.topColor = ResourceHelper.getColorById(color);
        return this;
    }

    public PromptDialog setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public PromptDialog setTitleRes(int resId) {
        // Strings are resolved when set, so a later setTitleRes before show replaces the earlier
        // one.
        this.titleText = ResourceHelper.getStringById(resId);
        return this;
    }

    public PromptDialog setDescRes(int resId) {
        this.descText = ResourceHelper.getStringById(resId);
        return this;
    }

    private void bindActions() {
        enableView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // When no listener is set, taps do nothing, and because onClick does not dismiss,
                // the dialog stays open.
                if (listener != null) {
                    listener.onCancel2();
                }
                break;
            case R.id.tv_enable:
                if (listener != null) {
                    listener.onConfirm(actionCode);
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel2();
        }
    }
}
