/*
 * Shows the about screen: a title, the app name in upper case followed by the installed version,
 * and rate, privacy and email entries. Of these entries only privacy is handled; it opens wba with
 * a page address and the entry's own text as the title. Closing the screen may first launch a back
 * intent.
 */
package com.security.antivirus.scan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.PackageUtils;
import com.security.antivirus.scan.util.ResourceHelper;

public class aua extends BaseActivity implements View.OnClickListener {

    private TextView privacyText;

    private TextView versionText;

    public static void start (Context context) {
        if(context != null) {
            context.startActivity(new Intent(context, aua.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout1);

        applySystemLanguage();
        applySavedFontScale();
    }

    @Override
    protected void closeScreen(boolean isBackPressed) {
        // When the close is not from a back press, MainActivity is not active and isBackToMain
        // allows it, the intent from InstallTimeTracker is started before this screen finishes.
        if (!isBackPressed && !MainActivity.isActive && isBackToMain()) {
            Intent intent = InstallTimeTracker.createBackIntent(this);

            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back passes false, so a back press also goes through the launch check in closeScreen.
        closeScreen(false);
    }

    private void applySavedFontScale() {
        bindClicks(new int[]{
                R.id.tvRateUs,
                R.id.tvPrivacy,
                R.id.tvEmailUs}, this
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPrivacy: {
                Intent intent = IntentHelper.createIntent(this, wba.class);
                intent.putExtra("mUrl", "http://policy.example/privacypolicy.html");
                // privacyText is set in applySystemLanguage, which onCreate runs before the clicks
                // are bound.
                intent.putExtra("default_title", privacyText.getText().toString());
                startActivity(intent);
            } break;
            default:
                break;
        }
    }

    private void applySystemLanguage() {
        this.setTitleText(R.string.d145);

        privacyText = findTypedView(TextView.class, R.id.tvPrivacy);
        versionText = findTypedView(TextView.class, R.id.tv_app_version);
        versionText.setText(ResourceHelper.getStringById(R.string.app_name_upper) + " " + PackageUtils.getVersionName((Context) this, this.getPackageName()));
    }
}
