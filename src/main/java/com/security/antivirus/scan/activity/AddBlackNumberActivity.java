/*
 * Lets the user add a phone number to a block list by hand. onCreate first finds the three input
 * fields and wires the country-code picker (applySavedFontScale), then puts the default country
 * code into the zip hint (applySystemLanguage), then binds the add button. applySavedFontScale
 * must run before applySystemLanguage, because the latter writes to zipInput, which stays null
 * until it is found. On a click, saveCaller validates the number, prefixes the country code,
 * stores the entry through CallerService, posts a BlockListChangedEvent on the EventBus and closes
 * the screen.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.caller.manager.CallerInfoProvider;
import com.security.antivirus.scan.caller.manager.CallerService;
import com.security.antivirus.scan.caller.util.CallerUtils;
import com.security.antivirus.scan.caller.util.PhoneNumberUtils;
import com.security.antivirus.scan.manager.InstallTimeTracker;
import com.security.antivirus.scan.event.BlockListChangedEvent;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.view.dialog.CountryCodeDialog;

import org.greenrobot.eventbus.EventBus;

public class AddBlackNumberActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText nameInput;
    private EditText numberInput;
    private EditText zipInput;
    private CountryCodeDialog zipDialog;
    /**
     * Fallback country code for an empty zip field; onCreate overwrites "0" with the provider's
     * country code.
     */
    private String defaultZip = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout7);
        applySavedFontScale();
        applySystemLanguage();
        bindAddButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void closeScreen(boolean showInterAd) {
        // Starts the back intent only when showInterAd is false, no MainActivity is active and
        // isBackToMain() holds; every path then finishes.
        if (!showInterAd && !MainActivity.isActive && isBackToMain()) {
            Intent intent = InstallTimeTracker.createBackIntent(this);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }

    private void applySystemLanguage() {
        defaultZip = CallerInfoProvider.getInstance().getCountryCode();
        // The hint shows the default code inside the b15 text, and saveCaller uses that same code
        // when the field is left empty.
        zipInput.setHint(String.format(
                ResourceHelper.getStringById(R.string.b15), defaultZip));
    }

    private void applySavedFontScale() {
        setTitleText(R.string.b9);

        zipInput = findTypedView(EditText.class, R.id.et_zip_code);
        zipInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog is built on the first touch and reused on later touches, so its
                // listener is attached once.
                if (zipDialog == null) {
                    zipDialog = new CountryCodeDialog(AddBlackNumberActivity.this,
                            new CountryCodeDialog.CountrySelectListener() {

                        @Override
                        public void onCountrySelected(String code) {
                            // The field gets the formatted b15 text rather than the bare code; its
                            // digits are what is saved.
                            zipInput.setText(String.format(
                                    ResourceHelper
                                            .getStringById(R.string.b15),
                                    code));
                        }
                    });
                }
                zipDialog.show();
                // Returning true consumes the event, so the field's own touch handling does not
                // run. show() is called for every touch event the field receives, not only the
                // first.
                return true;
            }
        });
        nameInput = findTypedView(EditText.class, R.id.et_name);
        numberInput = findTypedView(EditText.class, R.id.et_number);
        // Focus starts on the number field rather than the name field.
        numberInput.requestFocus();
    }

    private void bindAddButton() {
        bindClicks(new int[] { R.id.btn_caller_add }, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_caller_add:
                saveCaller();
                break;

            default:
                break;
        }
    }

    private void saveCaller() {
        String number = numberInput.getText().toString();
        String name = nameInput.getText().toString();
        String zipCode = zipInput.getText().toString();
        // The number must be non-empty and pass the digit check after spaces are removed, e.g.
        // "555 1234" is checked as "5551234". The name is not checked and may be empty.
        if (!StringUtils.isNullOrEmpty(number)
                && CallerUtils.isDigitsNumber(CallerUtils.removeSpaces(number))) {
            // An untouched zip field falls back to defaultZip, so a country code is always passed
            // to formatWithPrefix.
            if (StringUtils.isNullOrEmpty(zipCode)) {
                zipCode = defaultZip;
            }
            String rawNumber = CallerUtils.removeSpaces(number);
            // The chosen country code is put in front of the number, and the name is stored as
            // the entry's contact name.
            CallerService.getInstance().addBlackNumber(
                    PhoneNumberUtils.formatWithPrefix(rawNumber, zipCode), name, null, null);
            // Subscribers to BlockListChangedEvent learn that the stored block list now has a new
            // entry.
            EventBus.getDefault().post(new BlockListChangedEvent());
            // The source "hand" marks the entry as typed on this screen.
            FlurryTracker.logEventWithParam(
                    FlurryTracker.callerAddEvent,
                    FlurryTracker.addSourceParam, "hand");
            closeScreen(false);
        } else {
            // On an invalid number only a toast is shown, and the screen stays open for
            // correction.
            ToastUtils.showToast(R.string.b14, Toast.LENGTH_SHORT);
        }
    }

}
