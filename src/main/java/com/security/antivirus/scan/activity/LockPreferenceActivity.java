/*
 * Hosts a lock-password panel and sets its mode, title, header and menu state from intent extras
 * and from callbacks the panel sends back. onCreate and onNewIntent both read the extras and
 * re-init the panel with prefType. refreshState then picks log-in, change-password or set-password
 * mode through updateTitleForState. The panel reports progress through onPanelTypeChanged, which
 * retitles the screen, toggles the right menu and ripple, or finishes with a result code. EventBus
 * status events are forwarded to the panel while the activity is registered, between onCreate and
 * onDestroy.
 */
package com.security.antivirus.scan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.event.StatusHolder;
import com.security.antivirus.scan.locker.cover.LockCoverManager;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.view.LockPanelView;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockPreferenceActivity extends BaseActivity implements View.OnClickListener, LockPanelView.PanelTypeCallback {
    /**
     * Defaults to 4. Only 1, 2 and 4 are handled by refreshState, updateTitleForState and the
     * title switch in onPanelTypeChanged, so any other value leaves mode and title unset.
     */
    private int prefType = 4;
    private boolean toLogin;
    /**
     * Intent.getStringExtra returns null when the extra is absent, so this can become null despite
     * the empty initializer. closeScreen tests it with StringUtils.isNullOrEmpty.
     */
    private String setPwdPkgName = "";
    /**
     * Defaults to 2. It is applied to the panel only in the prefType 1 non-login branches and in
     * callback type 2.
     */
    private int panelType = 2;

    private LockPanelView panelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout22);

        readIntentExtras(getIntent());
        // Must run before initPanel because it is what assigns panelView. Swapping the two would
        // make initPanel dereference a null field.
        applySavedFontScale();
        initPanel();
        applySystemLanguage();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Runs last because it asks the freshly initialised panel whether a password is set.
        refreshState();
    }

    private void readIntentExtras(Intent intent) {
        prefType = intent.getIntExtra(EXTRA_PREF_TYPE, 4);
        toLogin = intent.getBooleanExtra(EXTRA_TO_LOGIN, false);
        setPwdPkgName = intent.getStringExtra(EXTRA_TO_SET_PWD_FROM_COVER_PKG_NAME);
        panelType = intent.getIntExtra(EXTRA_PANEL_TYPE, 2);
    }

    private void applySystemLanguage() {
        bindClicks(new int[]{R.id.layout_lock_root, R.id.layout_retrieve, R.id.layout_right_menu, R.id.iv_switch}, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is not called, so the new extras are read straight from the argument. View
        // lookup and click binding are not repeated; they stay from onCreate.
        readIntentExtras(intent);
        initPanel();
        refreshState();
    }

    private void applySavedFontScale() {
        panelView = findTypedView(LockPanelView.class, R.id.view_panelview);
        setHeaderTextRes(R.string.b76);
    }

    private void setHeaderTextRes(int resId) {
        findTypedView(TextView.class, R.id.tv_locker_head).setText(resId);
    }

    private void setHeaderText(String text) {
        findTypedView(TextView.class, R.id.tv_locker_head).setText(text);
    }

    private void initPanel() {
        panelView.init(this, prefType, this);
    }

    /**
     * A true argument means log in. For each prefType, a stored password plus true gives LOG_IN
     * with a type-specific title and the right icon shown. A stored password plus false gives
     * CHANGE_PASSWORD titled b64 with the icon gone. No password gives SET_PASSWORD titled a50.
     * Example: prefType 1, password set, false gives title b64, CHANGE_PASSWORD and then
     * setPanelType(panelType).
     */
    private void updateTitleForState(boolean show) {
        if (prefType == 4) {
            if (panelView.hasPasswordSet()) {
                if (show) {
                    setTitleText(R.string.a53);
                    panelView.setMode(LockerHelper.UnlockMode.LOG_IN);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
                    findTypedView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.z87);
                } else {
                    setTitleText(R.string.b64);
                    panelView.setMode(LockerHelper.UnlockMode.CHANGE_PASSWORD);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                }
            } else {
                setTitleText(R.string.a50);
                findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                panelView.setMode(LockerHelper.UnlockMode.SET_PASSWORD);
            }
        } else if (prefType == 1) {
            if (panelView.hasPasswordSet()) {
                if (show) {
                    setTitleText(R.string.a57);
                    panelView.setMode(LockerHelper.UnlockMode.LOG_IN);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
                    findTypedView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.z87);
                } else {
                    setTitleText(R.string.b64);
                    panelView.setMode(LockerHelper.UnlockMode.CHANGE_PASSWORD);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                    panelView.setPanelType(panelType);
                }
            } else {
                setTitleText(R.string.a50);
                findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                panelView.setMode(LockerHelper.UnlockMode.SET_PASSWORD);
                panelView.setPanelType(panelType);
            }
        } else if (prefType == 2) {
            if (panelView.hasPasswordSet()) {
                if (show) {
                    setTitleText(R.string.a70);
                    panelView.setMode(LockerHelper.UnlockMode.LOG_IN);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
                    findTypedView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.z87);
                } else {
                    setTitleText(R.string.b64);
                    panelView.setMode(LockerHelper.UnlockMode.CHANGE_PASSWORD);
                    findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                }
            } else {
                setTitleText(R.string.a50);
                findTypedView(ImageView.class, R.id.img_right_titile).setVisibility(View.GONE);
                panelView.setMode(LockerHelper.UnlockMode.SET_PASSWORD);
            }
        }
    }

    /**
     * For types 4 and 1, log-in needs both a stored password and LockCoverManager reporting the
     * lock unset. Type 2 uses toLogin alone. Even then, updateTitleForState(true) with no password
     * still falls into SET_PASSWORD.
     */
    private void refreshState() {
        if (prefType == 4) {
            if (panelView.hasPasswordSet() && LockCoverManager.getInstance().isLockUnset()) {
                updateTitleForState(true);
            } else {
                updateTitleForState(false);
            }
        } else if (prefType == 1) {
            if (LockCoverManager.getInstance().isLockUnset() && panelView.hasPasswordSet()) {
                updateTitleForState(true);
            } else {
                updateTitleForState(false);
            }
        } else if (prefType == 2) {
            if (toLogin) {
                updateTitleForState(true);
            } else {
                updateTitleForState(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result is RESULT_OK when opened for log-in, otherwise the custom code 8.
        if (toLogin) {
            setResult(RESULT_OK);
        } else {
            setResult(8);
        }
        closeScreen(false);
    }

    @Override
    protected void closeScreen(boolean back) {
        // Type 4 only finishes. Other types reopen the package named by setPwdPkgName if there is
        // one. Without it, AppLockActivity is opened only for type 1 outside log-in. The back
        // argument is not read.
        if (prefType != 4) {
            if (!StringUtils.isNullOrEmpty(setPwdPkgName)) {
                AppUtils2.launchApp(setPwdPkgName);
            } else {
                if (!toLogin && prefType == 1) {
                    startActivity(IntentHelper.createIntent(this, AppLockActivity.class));
                }
            }
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private final static String EXTRA_PREF_TYPE = "extra_pref_type";
    private final static String EXTRA_TO_LOGIN = "extra_to_login";
    private final static String EXTRA_TO_SET_PWD_FROM_COVER_PKG_NAME = "extra_to_set_pwd_from_cover_pkg_name";
    private final static String EXTRA_PANEL_TYPE = "extra_panel_type";

    @Override
    public void onClick(View v) {
        // Only the root layout reaches default among the bound ids. Tapping anywhere on the root
        // hides the retrieve popup.
        switch (v.getId()) {
            default:
                findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
                break;
            case R.id.layout_retrieve:
                findViewById(R.id.layout_retrieve).setVisibility(View.GONE);
                // If a security email is stored, the hint is sent at once. Otherwise the cover
                // dialog collects one first and sends on confirmation; dismissing it does nothing.
                if (panelView.getPrefUtil().hasSecurityEmail()) {
                    panelView.sendPasswordHint(this);
                } else {
                    panelView.showCoverDialog(new CoverDialog.CoverDialogListener() {
                        @Override
                        public void onEmailConfirmed(String pkgName) {
                            panelView.sendPasswordHint(LockPreferenceActivity.this);
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
                }
                break;
            case R.id.layout_right_menu:
                // The retrieve popup is offered only once a password exists.
                if (panelView.hasPasswordSet()) {
                    findViewById(R.id.layout_retrieve).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_switch: {
                // togglePanelType returns the new type. Type 1 gets icon x43 and every other value
                // gets x73.
                if (panelView.togglePanelType() == 1) {
                    findTypedView(ImageView.class, R.id.iv_switch).setImageResource(R.drawable.x43);
                } else {
                    findTypedView(ImageView.class, R.id.iv_switch).setImageResource(R.drawable.x73);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusHolder event) {
        // ThreadMode.MAIN delivers this on the UI thread, so the panel view can be touched
        // directly.
        panelView.onEmailSent(event);
    }

    @Override
    public void onPanelTypeChanged(int type) {
        // The ripple is hidden up front and only cases 4, 7, 9 and 12 show it again. Cases 4 to 7
        // use the set-password title a50 and 9 to 12 the change-password title b64, matching
        // updateTitleForState. Cases 7 and 12 re-apply the panel's current type. Unknown values
        // fall to default and do nothing.
        setSwitchRippleVisible(false);
        switch (type) {
            case 1: {
                if (prefType == 1) {
                    setTitleText(R.string.a57);
                } else if (prefType == 4) {
                    setTitleText(R.string.a53);
                } else if (prefType == 2) {
                    setTitleText(R.string.a70);
                }
                setRightMenuVisible(true);
                setSwitchRippleVisible(false);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 2: {
                if (toLogin) {
                    // With toLogin true, closeScreen never opens AppLockActivity. It can still
                    // relaunch setPwdPkgName when prefType is not 4.
                    setResult(RESULT_CANCELED);
                    closeScreen(false);
                } else {
                    setRightMenuVisible(false);
                    panelView.setMode(LockerHelper.UnlockMode.CHANGE_PASSWORD);
                    panelView.setPanelType(panelType);
                }
                break;
            }
            case 3: {
                setRightMenuVisible(true);
                break;
            }
            case 4: {
                setTitleText(R.string.a50);
                setRightMenuVisible(false);
                setSwitchRippleVisible(true);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 5: {
                setTitleText(R.string.a50);
                setRightMenuVisible(false);
                setSwitchRippleVisible(false);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 6: {
                setTitleText(R.string.a50);
                setRightMenuVisible(false);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 7: {
                setTitleText(R.string.a50);
                setRightMenuVisible(false);
                setHeaderText(panelView.getStatusDes());
                setSwitchRippleVisible(true);
                panelView.setPanelType(panelView.getCurrentPanelType());
                break;
            }
            case 8: {
                // Closes with the custom result code 4, unlike case 13, which closes without
                // setting a result here.
                setResult(4);
                closeScreen(false);
                break;
            }
            case 9: {
                setTitleText(R.string.b64);
                setRightMenuVisible(false);
                setSwitchRippleVisible(true);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 10: {
                setTitleText(R.string.b64);
                setRightMenuVisible(false);
                setSwitchRippleVisible(false);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 11: {
                setTitleText(R.string.b64);
                setRightMenuVisible(false);
                setHeaderText(panelView.getStatusDes());
                break;
            }
            case 12: {
                setTitleText(R.string.b64);
                setRightMenuVisible(false);
                setHeaderText(panelView.getStatusDes());
                setSwitchRippleVisible(true);
                panelView.setPanelType(panelView.getCurrentPanelType());
                break;
            }
            case 13: {
                closeScreen(false);
                break;
            }
            default:
                break;
        }
    }

    private void setSwitchRippleVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when it
        // toggles.
        findViewById(R.id.switch_input_panel_ripple).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setRightMenuVisible(boolean visible) {
        findViewById(R.id.layout_right_menu).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
