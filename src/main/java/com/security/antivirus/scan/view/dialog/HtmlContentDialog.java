/*
 * Shows a string resource with the supplied content formatted into it and rendered as HTML. Close
 * and confirm call the callback's onFirst and onSecond and then dismiss. Tapping outside or
 * pressing back cancels the dialog without calling either.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;

public class HtmlContentDialog extends BaseDialog implements View.OnClickListener {
    private String content;

    public HtmlContentDialog(Context context, Callback callback) {
        super(context, callback);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Read only in onCreate, so set it before the dialog is first shown.
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout47);
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tv_content);
        // The content is inserted before HTML parsing, so any markup in it is rendered along with
        // the template's.
        textView.setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.a47), content)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                listener.onFirst();
                dismiss();
                break;
            case R.id.tv_confirm:
                listener.onSecond();
                dismiss();
                break;
            default:
                break;
        }
    }
}
