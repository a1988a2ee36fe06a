/*
 * Shows the app-lock settings menu: a password-type chooser, a security email form, a screen-off
 * lock toggle and a disable-password switch. Stored settings come from two places: PrefsManager
 * holds the screen-off flag, and a PreferenceStore bound to this activity holds the password,
 * unlock type and auto-lock state. onCreate fills passwordTypes with two entries whose boolean
 * flag also marks the type. The dialog adapter and its click handler both read that flag. The
 * email form replaces the menu inside the same layout instead of opening another screen.
 */
package com.security.antivirus.scan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LockSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds exactly two entries after onCreate: index 0 flagged true and index 1 flagged false.
     */
    private List<PasswordTypeItem> passwordTypes = new ArrayList();
    /**
     * Created during construction with this activity as context and mode argument 1.
     * saveSecurityEmail uses a separate store on the application instance.
     */
    private PreferenceStore appLockerPrefs = new PreferenceStore(this, 1);

    private class PasswordTypeItem {
        /**
         * Boxed flag that marks which password type the entry stands for. isChecked unboxes it, so
         * it must not be null.
         */
        private Boolean checked;
        private String title;

        public PasswordTypeItem(String title, Boolean isChecked) {
            this.title = title;
            this.checked = isChecked;
        }

        public String getTitle() {
            return this.title;
        }

        public boolean isChecked() {
            return this.checked.booleanValue();
        }
    }

    private class PasswordTypeAdapter extends BaseAdapter {
        private PasswordTypeAdapter() {
        }

        public int getCount() {
            return LockSettingsActivity.this.passwordTypes.size();
        }

        public Object getItem(int position) {
            return LockSettingsActivity.this.passwordTypes.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row from layout109; convertView is not used.
            View itemRoot = View.inflate(LockSettingsActivity.this, R.layout.layout109, null);
            TextView passwordTypeTitle = (TextView) itemRoot.findViewById(R.id.tv_pwdtype);
            ImageView passwordTypeChecked = (ImageView) itemRoot.findViewById(R.id.iv_pwdtype_checked);
            passwordTypeTitle.setText(((PasswordTypeItem) LockSettingsActivity.this.passwordTypes.get(position)).getTitle());
            // Mark the entry that matches the currently stored unlock type
            if ((LockSettingsActivity.this.appLockerPrefs.getUnlockTypeCode() == 1) == ((PasswordTypeItem) LockSettingsActivity.this.passwordTypes.get(position)).isChecked()) {
                // Example: when getUnlockTypeCode returns 1 the test is true, so only the entry
                // flagged true shows the check. With any other code, only the entry flagged false
                // shows it.
                passwordTypeChecked.setVisibility(View.VISIBLE);
            } else {
                passwordTypeChecked.setVisibility(View.GONE);
            }
            return itemRoot;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout19);
        setTitleText(R.string.b75);
        bindClicks(new int[]{R.id.rootView, R.id.layout_change_password, R.id.layout_illegal_access_entry, R.id.layout_change_email, R.id.set_security_email_Confirm, R.id.layout_lock_screen_off, R.id.layout_lock_fortget, R.id.layout_disable_password}, this);
        PasswordTypeItem item1 = new PasswordTypeItem(ResourceHelper.getStringById(R.string.b94), Boolean.valueOf(true));
        PasswordTypeItem item2 = new PasswordTypeItem(ResourceHelper.getStringById(R.string.b95), Boolean.valueOf(false));
        this.passwordTypes.add(item1);
        this.passwordTypes.add(item2);
        // Defaults to true when nothing is stored. In this class x71 always marks true and x67
        // marks false.
        boolean lockWhenScreenOff = PrefsManager.getBoolean("lock_when_screen_off", true);
        findTypedView(ImageView.class, R.id.iv_off_switch).setImageResource(lockWhenScreenOff ? R.drawable.x71 : R.drawable.x67);
    }

    protected void onResume() {
        super.onResume();
        refreshDisableSwitch();
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void closeScreen(boolean isFinishing) {
    }

    public void onViewIllegalAccessList(View v) {
    }

    public void onClick(View v) {
        // Starts as true, and each toggle case below flips it to false when the current value is
        // true, giving the inverse of the stored setting.
        boolean newValue = true;
        switch (v.getId()) {
            case R.id.layout_change_password:
                showPasswordTypeDialog();
                return;
            case R.id.layout_change_email:
                showEmailSetup();
                return;
            case R.id.set_security_email_Confirm:
                saveSecurityEmail();
                return;
            case R.id.layout_illegal_access_entry:
                onViewIllegalAccessList(v);
                return;
            case R.id.layout_lock_fortget:
                // Clears the stored password directly, with no confirmation step.
                this.appLockerPrefs.clearPassword();
                return;
            case R.id.layout_lock_screen_off:
                if (PrefsManager.getBoolean("lock_when_screen_off", true)) {
                    newValue = false;
                }
                // Example: a stored true gives newValue false, so the icon becomes x67 and false
                // is written. The icon and the stored value come from the same newValue.
                findTypedView(ImageView.class, R.id.iv_off_switch).setImageResource(newValue ? R.drawable.x71 : R.drawable.x67);
                PrefsManager.putBoolean("lock_when_screen_off", newValue);
                return;
            case R.id.layout_disable_password:
                PreferenceStore preferenceStore = this.appLockerPrefs;
                int i = R.string.b52;
                if (this.appLockerPrefs.isAutoLockEnabled()) {
                    newValue = false;
                }
                // Writes the inverse of isAutoLockEnabled under the b52 key, then refreshes the
                // switch icon from the store.
                preferenceStore.saveValue(i, Boolean.valueOf(newValue));
                refreshDisableSwitch();
                return;
            default:
                return;
        }
    }

    private void saveSecurityEmail() {
        EditText editText1 = (EditText) findViewById(R.id.email_set_1st);
        // Input types are set on both fields at save time, not when the form is shown.
        editText1.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText editText2 = (EditText) findViewById(R.id.email_set_2nd);
        editText2.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String edit1 = editText1.getText().toString();
        String edit2 = editText2.getText().toString();
        // The first address must pass StringUtils.isEmail and the second must match it exactly. An
        // invalid first address shows b91, a mismatch shows b92, and only a match is saved.
        if (StringUtils.isEmail(edit1)) {
            if (edit1.equals(edit2)) {
                PreferenceStore prefsUtil = new PreferenceStore(ApplicationEx.getInstance(), 1);
                int i = R.string.b44;
                prefsUtil.putStringValue(i, editText2.getText().toString());
                // The value is put and then committed before the confirmation toast and finish
                // close the screen.
                prefsUtil.commitChanges();
                ToastUtils.showToast(ResourceHelper.getStringById(R.string.b99), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            ToastUtils.showToast(ResourceHelper.getStringById(R.string.b92), Toast.LENGTH_SHORT);
            return;
        }
        ToastUtils.showToast(ResourceHelper.getStringById(R.string.b91), Toast.LENGTH_SHORT);
    }

    private void showEmailSetup() {
        findTypedView(TextView.class, R.id.tv_title).setText(ResourceHelper.getStringById(R.string.b83));
        findViewById(R.id.locker_menu_items).setVisibility(View.GONE);
        findViewById(R.id.email_set).setVisibility(View.VISIBLE);
    }

    private void refreshDisableSwitch() {
        if (!this.appLockerPrefs.isPasswordEmpty()) {
        }
        // The disable-password row is hidden on each call. Its switch icon still follows
        // isAutoLockEnabled, showing x71 when true.
        findViewById(R.id.layout_disable_password).setVisibility(View.GONE);
        findTypedView(ImageView.class, R.id.iv_disable_password_switch).setImageResource(this.appLockerPrefs.isAutoLockEnabled() ? R.drawable.x71 : R.drawable.x67);
    }

    private void showPasswordTypeDialog() {
        // No dialog is built once the activity is finishing.
        if (!isFinishing()) {
            final Dialog dialog = new Dialog(this, R.style.dialog);
            View view = View.inflate(this, R.layout.layout58, null);
            // Touching outside dismisses the dialog without choosing a type.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            ListView passwordTypeList = (ListView) view.findViewById(R.id.list_of_pwdtype);
            passwordTypeList.setAdapter(new PasswordTypeAdapter());
            passwordTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the next screen starts.
                    dialog.dismiss();
                    Intent intent = IntentHelper.createIntent(LockSettingsActivity.this, LockPreferenceActivity.class);
                    intent.putExtra("extra_pref_type", 1);
                    // Example: tapping index 0 (flag true) sends panel type 1 and index 1 sends 2,
                    // while pref type is 1 for both.
                    intent.putExtra("extra_panel_type", ((PasswordTypeItem) LockSettingsActivity.this.passwordTypes.get(position)).isChecked() ? 1 : 2);
                    LockSettingsActivity.this.startActivity(intent);
                }
            });
            dialog.show();
        }
    }
}
