/*
 * Shows a non-cancelable two-button dialog whose message is formatted with 3 when mode is 0 and
 * with 7 for any other mode. The left button reports onFirst and the OK button reports onSecond to
 * BaseDialog's listener, and each then calls dismiss. The labels and message are filled in
 * initViews after the layout is inflated.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class GetDayDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Always replaced by the constructor's value. Only 0 is tested; for example, mode 1 and the -1
     * default both give 7.
     */
    private int mode = -1;

    public GetDayDialog(Context context, int mode, Callback callback) {
        super(context,callback);
        this.mode = mode;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_get00124day);
        // Making the dialog non-cancelable leaves the two buttons as the only way out, so the
        // listener always hears one of its two outcomes.
        setCancelable(false);

        initViews();
    }

    private void initViews() {
        findViewTyped(TextView.class, R.id.get_day_con).setText(String.format(ResourceHelper.getStringById(R.string.getday_content), (mode == 0? 3 : 7)));
        findViewTyped(TextView.class, R.id.get_day_la).setText(ResourceHelper.getStringById(R.string.b4));
        findViewTyped(TextView.class, R.id.get_day_ok).setText(ResourceHelper.getStringById(R.string.bs_te_3));
        // Both buttons share this dialog as their listener, and onClick tells them apart by view
        // id.
        setClickListeners(new int[]{R.id.get_day_la, R.id.get_day_ok}, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_day_la:
                listener.onFirst();
                dismiss();
                break;
            case R.id.get_day_ok:
                listener.onSecond();
                dismiss();
                break;
            default:
                break;
        }
    }
}
