/*
 * Does all its work in the constructor, so the update happens as soon as the dialog is built,
 * whether or not it is shown. It promotes the version through VirusDbVersionManager, shows the
 * resulting local version in a formatted string, and the OK button only dismisses.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.VirusDbVersionManager;
import com.security.antivirus.scan.util.ResourceHelper;

/**
 * Updates the virus database: the newer version the server reported becomes the local one, and
 * the dialog shows it.
 */
public class VirusUpdateDialog extends Dialog {

    public VirusUpdateDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_virus_update);
        // Must run before the label is set, so the text shows the version after the update.
        VirusDbVersionManager.getInstance().updateLocalVersion();
        ((TextView) findViewById(R.id.tv_virus_version)).setText(String.format(ResourceHelper.getStringById(R.string.virus_db_updated),
                VirusDbVersionManager.getInstance().getLocalVersion()));
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
