/*
 * Shows a descriptive message with two actions that forward to BaseDialog's callback: "later"
 * calls onFirst and "ok" calls onSecond. Neither click dismisses the dialog, so whoever owns the
 * callback must close it.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class DescribeDialog extends BaseDialog implements View.OnClickListener {
    private int type = 1;

    public DescribeDialog(Context context, int type, Callback listener) {
        super(context, listener);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.layout46);

        updateText();

        bindClicks();
    }

    private void updateText() {
        // Only type 2 swaps in its own description and button text. Type 1 and any other value
        // keep the text from the layout.
        switch (type) {
            case 2:
                findViewTyped(TextView.class, R.id.tv_describe).setText(
                        ResourceHelper.getStringById(R.string.d28));
                findViewTyped(TextView.class, R.id.tv_ok).setText(
                        ResourceHelper.getStringById(R.string.ok));
                break;
            default:
                break;
        }
    }

    private void bindClicks() {
        // Both ids must exist in the layout, because setClickListener calls setOnClickListener
        // directly on the findViewById result.
        setClickListeners(new int[] { R.id.layout_ok, R.id.layout_later }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_later:
                notifyFirst();
                break;
            case R.id.layout_ok:
                notifySecond();
                break;
            default:
                break;
        }
    }
}
