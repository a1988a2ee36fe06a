/*
 * Shows a confirmation for clearing either one app's notifications or all of them, with a
 * tri-state checkbox whose choice is saved as a boolean preference when the user confirms. Callers
 * chain setPackageName and setNotifyItem before showing the dialog, because onCreate reads
 * notifyItem to pick the message and onClick writes under packageName. Confirming saves the
 * checkbox state, then calls back, then dismisses. Tapping the checkbox only flips it between
 * statuses 1 and 3.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.view.TriCheckBox;

public class ClearNotificationDialog extends Dialog implements View.OnClickListener{

    Context context;
    private DeleteCallback callback;
    private TriCheckBox checkBox;
    private String packageName;
    /**
     * When null, the generic clear-all text is shown. Otherwise its key is passed to
     * PackageUtils.getAppLabel to fill the message.
     */
    private NotificationInfo notifyItem;

    public interface DeleteCallback {
        void onConfirm(ClearNotificationDialog dialog);
    }

    public ClearNotificationDialog(Context context, DeleteCallback callback) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
        this.callback = callback;

        // The checkbox is only found in onCreate after the layout is inflated, and both click
        // listeners are set there too, so onClick never runs before checkBox is assigned.
        checkBox = null;
    }


    /**
     * Returns this so the setters can be chained before show().
     */
    public ClearNotificationDialog setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public boolean hasNotifyItem() {
        return notifyItem != null;
    }

    public ClearNotificationDialog setNotifyItem(NotificationInfo item) {
        this.notifyItem = item;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout56);
        checkBox = (TriCheckBox)findViewById(R.id.cb_selector);
        // With an item, the tips string is formatted with the app label and parsed as HTML.
        // Without one, the plain clear-all string is used.
        if (notifyItem != null) {
            ((TextView)findViewById(R.id.tv_notify_dialog_tips)).setText(Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.notification_clear_tips), PackageUtils.getAppLabel(notifyItem.key))));
        } else {
            ((TextView)findViewById(R.id.tv_notify_dialog_tips)).setText(ResourceHelper.getStringById(R.string.notification_clear_all_tips));
        }
        findViewById(R.id.notify_delete_confirm).setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_delete_confirm:
                // Status 1 stores true and any other status stores false, under the key the caller
                // passed to setPackageName (the key it reads back).
                if (checkBox.getCheckStatus() == 1) {
                    PrefsManager.putBoolean(packageName, true);
                } else {
                    PrefsManager.putBoolean(packageName, false);
                }
                // The callback gets this dialog before dismiss, so it can still query
                // hasNotifyItem while the dialog is showing.
                callback.onConfirm(this);
                dismiss();
                break;
            // Status 1 becomes 3 and any other status becomes 1, so a tap always leaves the box in
            // one of those two states.
            case R.id.cb_selector:
                // 1 为选中，3 为未选中
                if (checkBox.getCheckStatus() == 1) {
                    ((TriCheckBox) findViewById(R.id.cb_selector)).setCheckStatus(3);
                } else {
                    ((TriCheckBox) findViewById(R.id.cb_selector)).setCheckStatus(1);
                }
                break;
        }

    }
}
