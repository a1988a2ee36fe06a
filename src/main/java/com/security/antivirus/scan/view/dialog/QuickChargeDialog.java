/*
 * Inflates its layout in onCreate and sends both buttons through one click handler. Confirm writes
 * the pref, notifies the listener and dismisses. The cancel button calls cancel(), which fires the
 * cancel listener set in onCreate, the same path that back and outside touches take.
 */
package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.PrefsManager;

/**
 * Asks whether to turn the quick-charge screen off. OK turns it off (pref
 * "quick_charging_enable") and reports onConfirm; cancel, back and an outside touch report
 * onCancel.
 */
public class QuickChargeDialog extends Dialog implements View.OnClickListener {
    private Listener listener;

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public QuickChargeDialog(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_quick_charge_dialog);
        findViewById(R.id.btn_qc_confirm).setOnClickListener(this);
        findViewById(R.id.btn_qc_cancel).setOnClickListener(this);
        // Fires on every cancel path, including the cancel button's call to cancel(). dismiss()
        // does not trigger it, so confirming never reports onCancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_qc_confirm) {
            // Written before the listener is told, so onConfirm runs after the pref is set.
            PrefsManager.putBoolean("quick_charging_enable", false);
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        } else {
            cancel();
        }
    }
}
