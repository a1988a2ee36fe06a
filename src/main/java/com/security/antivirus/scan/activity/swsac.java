/*
 * Settings screen with a single switch for EasySwipe. Each click flips the current state:
 * switching off stops the service and records in prefs that the user disabled it, along with the
 * last known server time; switching on first needs overlay permission on Android M and later.
 * Without it the click opens the overlay settings with request code 100 and leaves the icon
 * unchanged, and onActivityResult then enables the service or reverts to off with a toast.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quick.easyswipe.EasySwipe;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.PrefsManager;

public class swsac extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout39);
        applySystemLanguage();

    }

    /**
     * Binds the back button and the switch, and sets the switch icon from the current EasySwipe
     * state (f9 on, f8 off).
     */
    private void applySystemLanguage() {
        findViewById(R.id.swipe_setting_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        boolean enable = EasySwipe.isEnabled();

        findTypedView(ImageView.class, R.id.checkbox_easy_swipe).setImageResource(enable ? R.drawable.f9 : R.drawable.f8);
        findViewById(R.id.layout_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target state is the opposite of the current one.
                boolean isEnable = !EasySwipe.isEnabled();
                if(!isEnable){
                    EasySwipe.setEnabled(false);
                    EasySwipe.stop();
                    PrefsManager.put("sfhsdfg_disable_by_user", true);
                    // Records the close time as the stored last server time, or 0 when none is
                    // stored.
                    PrefsManager.put("fdjst_close_by_user_time", Long.valueOf(PrefsManager.getLong("last_server_time", 0L)));
                }else{
                    // Returns before the icon update, so the icon keeps its old state until
                    // onActivityResult decides.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 100);
                        return;
                    }else{
                        EasySwipe.setEnabled(true);
                        EasySwipe.start();
                        PrefsManager.put("sfhsdfg_disable_by_user", false);
                    }
                }
                findTypedView(ImageView.class, R.id.checkbox_easy_swipe).setImageResource(isEnable ? R.drawable.f9 : R.drawable.f8);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Request 100 is only started on M and later, so the version check matches the place
            // that sent it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    EasySwipe.setEnabled(true);
                    findTypedView(ImageView.class, R.id.checkbox_easy_swipe).setImageResource(R.drawable.f9);
                    EasySwipe.start();
                    PrefsManager.put("sfhsdfg_disable_by_user", false);

                } else {
                    findTypedView(ImageView.class, R.id.checkbox_easy_swipe).setImageResource(R.drawable.f8);
                    EasySwipe.setEnabled(false);
                    EasySwipe.stop();
                    // Permission not granted: the switch stays off, the service is stopped and the
                    // disable flag is set as if the user turned it off.
                    Toast.makeText(this, getString(R.string.swipe_permission_denied_txt), Toast.LENGTH_SHORT).show();
                    PrefsManager.put("sfhsdfg_disable_by_user", true);
                }
            }
        }
    }

    /**
     * Nothing happens here; the screen closes through the back button's finish.
     */
    @Override
    protected void closeScreen(boolean isClick) {

    }
}
