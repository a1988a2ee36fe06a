/*
 * Shows a message built from a byte size, with OK and Cancel buttons, and reports the outcome
 * through BaseDialog's callback. Cancel, back press and a touch outside all end in notifyFirst,
 * while OK ends in notifySecond; each path then calls dismissAndClear. The size given to the
 * constructor is formatted into string d153 in onCreate.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.SizeFormatter;

public class ConfirmDialog extends BaseDialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Package-visible, so SizeConfirmDialog can format the same value into its own text.
     */
    int size = 0;

    public ConfirmDialog(Context context, Callback callback, int size) {
        super(context, callback);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
        // Outside touches and back presses both cancel the dialog, and onCancel maps a cancel to
        // the same outcome as the Cancel button.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.size = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout55);
        ((Button) findViewById(R.id.ok_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel_button)).setOnClickListener(this);
        // Without this listener, cancelling by back or outside touch would close the dialog
        // without notifying the callback.
        setOnCancelListener(this);
        ((TextView) findViewById(R.id.content_text)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.d153), "" + SizeFormatter.formatSize(size))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                notifyFirst();
                dismissAndClear();
                break;
            case R.id.ok_button:
                notifySecond();
                dismissAndClear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        notifyFirst();
        dismissAndClear();
    }
}
