/*
 * Keeps ConfirmDialog's buttons and cancel handling but shows a different message: after the
 * parent's onCreate fills content_text with d153, this version replaces it with string a79,
 * formatted with the same size.
 */
package com.security.antivirus.scan.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.SizeFormatter;

public class SizeConfirmDialog extends ConfirmDialog {

    public SizeConfirmDialog(Context context, Callback callback, int size) {
        super(context,callback,size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent call must come first because it inflates the layout and sets the text that
        // the next line overwrites.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.content_text)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.a79), "" +  SizeFormatter.formatSize(size)  )));
    }
}
