package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.util.IntentHelper;

/**
 * Shown by AppLockerPage after apps were locked while the lock cannot work yet: it tells how many
 * apps were locked ("lock_amount") and leads to what is missing, usage access first, then the
 * password.
 */
public class LockGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lock_guide);
        int amount = getIntent().getIntExtra("lock_amount", 0);
        ((TextView) findViewById(R.id.tv_lock_amount)).setText(getString(R.string.lock_guide_amount, amount));
        findViewById(R.id.btn_locker_guide_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!LockerHelper.canUseLockScreen(this)) {
            PermissionHelper.requestUsageAccessWithDialog(this, "");
        } else if (new PreferenceStore(this, 1).isPasswordEmpty()) {
            Intent intent = IntentHelper.createIntent(this, LockPreferenceActivity.class);
            intent.putExtra("extra_pref_type", 1);
            startActivity(intent);
        }
        closeScreen(false);
    }

    @Override
    protected void closeScreen(boolean switchScreen) {
        finish();
    }
}
