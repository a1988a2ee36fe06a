/*
 * A LinearLayout that hosts either a four-digit PIN keypad or a 3x3 pattern grid for the app
 * locker, and runs the login, set and change flows on whichever is shown. init inflates the layout
 * once, creates the PreferenceStore, reads the stored unlock type and wires both views; nothing is
 * shown until setMode or setPanelType runs. Keypad and pattern input arrive through the two inner
 * listener classes and go either to verifyLogin in LOG_IN mode, or through handleInputComplete
 * into an enter-then-confirm sequence, with awaitingConfirm marking which step comes next. Each
 * step reports a numeric status to the PanelTypeCallback, and getStatusDes turns the last one into
 * a prompt. The view also emails a password hint and shows a dialog that is updated when a
 * StatusHolder event arrives over EventBus.
 */
package com.security.antivirus.scan.locker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.animation.PasswordRetriever;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.StatusHolder;
import com.security.antivirus.scan.locker.marker.PasswordMarker;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.settings.LockerSettings;
import com.security.antivirus.scan.locker.settings.PatternImageGenerator;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.dialog.CoverDialog;
import com.security.antivirus.scan.locker.view.dialog.EmailSentDialog;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.ToastUtils;
import com.security.antivirus.scan.util.WindowUtil;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 锁屏密码view
 * 
 */
public class LockPanelView extends LinearLayout {
    /**
     * Set only in init; the constructors leave it null.
     */
    private Context context;
    /**
     * Selects which locker preference set is read and written; it is passed to PreferenceStore and
     * LockerSettings, and a value of 1 also makes savePassword post a PasswordMarker.
     */
    private int lockType;
    private LayoutInflater inflater;
    private ViewGroup panelContainer;
    private ViewGroup dotTextContainer;
    private PatternView patternView;
    private View contentView;
    private LockerHelper.UnlockMode mode = LockerHelper.UnlockMode.LOG_IN;
    // 1: password panel, 2: pattern panel
    private int panelType;
    /**
     * True while the next completed input is the first entry of a new secret; false when it is the
     * confirmation or a login attempt.
     */
    private boolean awaitingConfirm;
    /**
     * First four digits of the PIN entry, held until confirmPassword compares the second entry
     * against them.
     */
    private String firstPassword;
    /**
     * Pattern string from the first entry, held until confirmPattern compares the second entry
     * against it.
     */
    private String savedPattern;
    /**
     * Last code passed to the callback. Codes set here: 1 login prompt, 2 login matched, 3 wrong
     * input, 4 nothing stored yet, 9 new entry with a secret already stored, 5/10 first entry
     * accepted (set/change), 7/12 confirmation mismatch, 8/13 saved (set/change).
     */
    private int statusCode;
    private LockerSettings lockSettings;
    private PasswordView passwordView;
    private PasswordView.PasswordListener passwordListener;
    private PasswordDotText dotText;
    private PreferenceStore prefUtil;

    /**
     * Kept so onEmailSent can update and later dismiss the dialog; it stays null until
     * showEmailDialog creates one.
     */
    private EmailSentDialog dialog;
    
    /**
     * Read only while init builds the views, so useWhiteStyle must be called before init to change
     * their look.
     */
    private boolean whiteStyle;

    public LockPanelView(Context context) {
        super(context);
    }

    public LockPanelView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public LockPanelView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Must run before the other public methods, because it creates prefUtil and sets the callback
     * that every status change uses.
     */
    public void init(Context context, int lockType, PanelTypeCallback callback) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating only when contentView is null means a second init reuses the same layout
        // instead of adding another copy.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout106, null);
            addView(contentView);
        }
        this.context = context;
        this.lockType = lockType;
        this.callback = callback;

        prefUtil = new PreferenceStore(this.context, this.lockType);
        // The stored type is remembered here, but neither panel is made visible until setPanelType
        // runs.
        this.panelType = prefUtil.getUnlockTypeCode();
        setupViews();
    }

    /**
     * Re-reads the stored unlock type, dropping any earlier toggle, and redraws with status codes
     * that suit the new mode.
     */
    public void setMode(LockerHelper.UnlockMode mode) {
        this.mode = mode;
        this.panelType = prefUtil.getUnlockTypeCode();
        setPanelType(panelType);
    }

    /**
     * Any value other than 1 becomes 1, and 1 becomes 2. Since setPanelType then resets
     * awaitingConfirm, a half-finished set or change restarts at the first entry on the new panel.
     */
    public int togglePanelType() {
        if (panelType == 1) {
            this.panelType = 2;
        } else {
            this.panelType = 1;
        }
        setPanelType(panelType);
        return panelType;
    }

    /**
     * Codes 4, 7, 9 and 12 share one prompt pair, 5 and 10 share another, and 1 has its own; any
     * other code, such as 2, 3, 8 or 13, yields an empty string. Example: statusCode 10 with
     * panelType 2 gives the text of b80.
     */
    public String getStatusDes() {
        String statusDes = "";
        if (statusCode == 1) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b78) : ResourceHelper.getStringById(R.string.b79);
        } else if (statusCode == 4) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b66) : ResourceHelper.getStringById(R.string.b82);
        } else if (statusCode == 9) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b66) : ResourceHelper.getStringById(R.string.b82);
        } else if (statusCode == 10) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b67) : ResourceHelper.getStringById(R.string.b80);
        } else if (statusCode == 5) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b67) : ResourceHelper
                    .getStringById(R.string.b80);
        } else if (statusCode == 12 || statusCode == 7) {
            statusDes = (panelType == 1) ? ResourceHelper.getStringById(R.string.b66) : ResourceHelper.getStringById(R.string.b82);

        }

        return statusDes;
    }

    private void setupViews() {
        panelContainer = (ViewGroup) findViewById(R.id.layout_panel_container);
        dotTextContainer = (ViewGroup) findViewById(R.id.dot_text_container);

        // setPanelType recomputes this from the mode at that time, so this value matters only
        // until a panel is first shown.
        awaitingConfirm = (mode == LockerHelper.UnlockMode.SET_PASSWORD || LockerHelper.UnlockMode.CHANGE_PASSWORD == mode);
        // Supplies the feedback and switch-button settings that setupPasswordView applies to the
        // keypad.
        lockSettings = new LockerSettings(context, lockType);

        // Both views are looked up inside panelContainer, so the inflated layout must contain the
        // keypad and both pattern grids.
        setupPasswordView();
        setupPatternView();
    }

	public void useWhiteStyle() {
		this.whiteStyle = true;
	}

    private void setupPatternView() {
        // Only the grid matching the current style is kept; the other grid in the layout is never
        // shown or listened to here.
        patternView = whiteStyle ? (PatternView) panelContainer.findViewById(R.id.pattern_view_white) 
                        : (PatternView) panelContainer.findViewById(R.id.pattern_view_green);
        patternView.setSize(3);
    }

    public int getCurrentPanelType() {
        return this.panelType;
    }

    /**
     * The status is chosen first: with nothing stored it is 4 in any mode; with a stored secret it
     * is 1 for LOG_IN and 9 for set or change. Then the chosen panel is shown.
     */
    public void setPanelType(int panelType) {
        this.panelType = panelType;
        if (prefUtil.isPasswordEmpty()) {
            setStatusCode(4);
        } else {
            if (mode == LockerHelper.UnlockMode.LOG_IN) {
                setStatusCode(1);
            } else {
                setStatusCode(9);
            }
        }

        // Any value other than 1 shows the pattern grid.
        if (this.panelType == 1) {
            if (patternView != null) {
                patternView.setVisibility(View.GONE);
            }

            showPasswordPanel();
        } else {
            if (passwordView != null) {
                passwordView.setVisibility(View.GONE);
            }
            showPatternPanel();
        }

        // In any mode other than LOG_IN, the next completed input counts as the first entry. The
        // callback has already fired with the new status by this point.
        awaitingConfirm = mode == LockerHelper.UnlockMode.LOG_IN ? false : true;
    }

    private void setupPasswordView() {
        passwordView = (PasswordView) panelContainer.findViewById(R.id.passwordView);
        dotText = (PasswordDotText) findViewById(R.id.tv_password);
        // setPrefType sizes the dot row from the stored key length, but setTextSize(4) below then
        // fixes it at four dots.
        dotText.setPrefType(lockType);
        dotText.setTextColor(ResourceHelper.getColorById(R.color.text_first_level_color));
        passwordView.setTactileFeedbackEnabled(lockSettings.flag);
        passwordView.setSwitchButtons(lockSettings.vibrate);
        passwordListener = new PasswordInputHandler();
        passwordView.setListener(passwordListener);
        passwordView.setPassword("");
        // This is PasswordDotText's own int overload, so it sets the dot count and input limit to
        // four rather than a font size.
        dotText.setTextSize(4);
        dotText.setText("");

        // The white style applies its own colors and backgrounds, then refreshes the keypad so
        // they show at once.
        if (whiteStyle) 
        {
            dotText.setCircleColor(ResourceHelper.getColorById(R.color.white));
            passwordView.setButtonTextColors(R.color.color_E0FFFFFF);
            passwordView.setButtonBackgrounds(R.color.color_transparent);
            passwordView.setTactileFeedbackEnabled(lockSettings.flag);
            passwordView.setSwitchButtons(lockSettings.vibrate);
            passwordView.setBackSpaceButtonBackground(com.security.antivirus.scan.R.drawable.bl);
            passwordView.refresh();
        } 
        else 
        {
            passwordView.setButtonTextColors(R.color.color_8F242E45);
            dotText.setCircleColor(ResourceHelper.getColorById(R.color.color_FF35BFCD));
        }
    }

    private void showPasswordPanel() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }

        // The dot row is shown together with the keypad because it mirrors the digits typed so
        // far.
        dotTextContainer.setVisibility(View.VISIBLE);
        dotText.setVisibility(View.VISIBLE);
        passwordView.refresh();
        passwordView.setVisibility(View.VISIBLE);
    }

    private void showPatternPanel() {
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }

        if (dotTextContainer != null) {
            // INVISIBLE rather than GONE keeps the dot row's space, so the grid does not move when
            // panels are switched.
            dotTextContainer.setVisibility(View.INVISIBLE);
        }

        // The listener is attached again each time the pattern panel is shown, replacing any
        // earlier one.
        patternView.setOnPatternListener(new PatternInputHandler());

        // Leftover dots from a previous attempt are cleared so each showing starts with an empty
        // grid.
        if (!StringUtils.isNullOrEmpty(patternView.getPatternString())) {
            patternView.clearPattern();
        }

        patternView.setVisibility(View.VISIBLE);

    }

    /**
     * Input shorter than four digits or four cells shows toast b97, clears the input and returns,
     * leaving awaitingConfirm true so the user repeats the first entry.
     */
    private void saveFirstInput() {
        if (this.panelType == 1) {
            if (passwordView != null) {
                if (passwordView.getPassword().length() < 4) {
                    Toast.makeText(context, R.string.b97, Toast.LENGTH_SHORT).show();
                    passwordView.setPassword("");
                    dotText.setText("");
                    return;
                }
            }

            // Only the first four characters are kept; for example "12345" is stored as "1234".
            firstPassword = passwordView.getPassword().substring(0, 4);
            passwordView.setPassword("");
            dotText.setText("");
        } else {
            if (patternView != null) {
                if (patternView.getPattern().size() < 4) {
                    Toast.makeText(context, R.string.b97, Toast.LENGTH_SHORT).show();
                    patternView.clearPattern();
                    return;
                }
            }

            savedPattern = patternView.getPatternString();
            patternView.clearPattern();
        }
        
        // On success the status becomes 10 when changing or 5 when setting, and awaitingConfirm
        // turns false so the next input is the confirmation.
        if (mode == LockerHelper.UnlockMode.CHANGE_PASSWORD) {
            setStatusCode(10);
        } else {
            setStatusCode(5);
        }

        awaitingConfirm = false;
    }

    /**
     * Compares the whole current input with the stored value. If either is empty it returns true
     * and changes no status.
     */
    private boolean verifyLogin() {
        String password;
        if (this.panelType == 1) {
            password = passwordView.getPassword();
        } else {
            password = patternView.getPatternString();
        }

        boolean result = true;
        String savedPassword = prefUtil.getPasswordValue();

        if (!StringUtils.isNullOrEmpty(savedPassword) && !StringUtils.isNullOrEmpty(password)) {
            // A match reports status 2. A mismatch marks the input as wrong, shows toast b61,
            // reports status 3 and returns false.
            if (password.equals(savedPassword)) {
                setStatusCode(2);
            } else {
                if (this.panelType == 1) {
                    // The dots stay in the error color until onPasswordChanged receives non-empty
                    // input and resets them.
                    dotText.setTextColor(ResourceHelper.getColorById(R.color.patch_err));
                    passwordView.refresh();
                } else {
                    patternView.showWrongPattern();
                }
                Toast.makeText(context, R.string.b61, Toast.LENGTH_SHORT).show();
                setStatusCode(3);
                result = false;
            }
        }

        return result;
    }

    /**
     * Assigned in init; setStatusCode uses it on every status change, so status updates require
     * init to have run first.
     */
    private PanelTypeCallback callback;

    /**
     * Every status change passes through here, so the callback and getStatusDes always see the
     * same code.
     */
    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        callback.onPanelTypeChanged(statusCode);
    }

    /**
     * Routes a completed input: while awaitingConfirm it is a first entry; otherwise set and
     * change modes confirm it and LOG_IN verifies it.
     */
    private void handleInputComplete() {
        if (awaitingConfirm) {
            saveFirstInput();
        } else {
            if (LockerHelper.UnlockMode.SET_PASSWORD == mode || LockerHelper.UnlockMode.CHANGE_PASSWORD == mode) {
                confirmInput();
            } else {
                verifyLogin();
            }
        }
    }

    private void confirmInput() {
        if (this.panelType == 1) {
            confirmPassword();
        } else {
            confirmPattern();
        }
    }

    /**
     * An empty pattern is ignored. A match saves the pattern. A mismatch reports 12 or 7, shows
     * toast b81, drops the first pattern and sets awaitingConfirm, so the user starts again from
     * the first entry.
     */
    private void confirmPattern() {
        if (!StringUtils.isNullOrEmpty(patternView.getPatternString())) {
            String patternString = patternView.getPatternString();
            if (patternString.equals(savedPattern)) {
                savePassword(patternString, false);
            } else {
                if (mode == LockerHelper.UnlockMode.CHANGE_PASSWORD) {
                    setStatusCode(12);
                } else {
                    setStatusCode(7);
                }

                Toast.makeText(context, R.string.b81, Toast.LENGTH_SHORT).show();
                patternView.showWrongPattern();
                savedPattern = "";
                awaitingConfirm = true;
            }
        }
    }

    private void confirmPassword() {
        if (!StringUtils.isNullOrEmpty(passwordView.getPassword())) {
            // Only the first four characters are compared; for example a first entry of "1234"
            // confirmed with "1234" is saved.
            String input = passwordView.getPassword().substring(0, 4);
            if (input.equals(firstPassword)) {
                savePassword(input, true);
            } else {
                // On a mismatch the first entry is dropped and awaitingConfirm is set, so the user
                // starts the whole sequence again.
                if (mode == LockerHelper.UnlockMode.CHANGE_PASSWORD) {
                    setStatusCode(12);
                } else {
                    setStatusCode(7);
                }
                Toast.makeText(context, R.string.b65, Toast.LENGTH_SHORT).show();
                passwordView.setPassword("");
                firstPassword = "";

                // firstPassword is empty here, so this clears both the keypad value and the dot
                // row.
                passwordView.setPassword(firstPassword);
                dotText.setText(firstPassword);
                awaitingConfirm = true;
            }
        }
    }

    /**
     * @param password
     * @param type password or pattern
     */
    private void savePassword(String password, boolean type) {
        try {
            // The secret goes under b45 for a PIN or b46 for a pattern, the unlock type (b42 or
            // b43) under b41, and commitChanges writes both together.
            prefUtil.putValue(type ? R.string.b45 : R.string.b46, (Object) password);
            prefUtil.putStringPair(R.string.b41, type ? R.string.b42 : R.string.b43);
            prefUtil.commitChanges();

            // A PIN toast includes the digits in quotes, such as ...: "1234"; a pattern toast
            // shows only the text.
            if (type) {
                ToastUtils.showToast(context.getResources().getText(LockerHelper.UnlockMode.CHANGE_PASSWORD != mode ? R.string.b62 : R.string.b63) + ": \""
                        + password + "\"", Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(LockerHelper.UnlockMode.CHANGE_PASSWORD != mode ? R.string.b62 : R.string.b63, Toast.LENGTH_LONG);
            }
            
            // Reports 13 after a change and 8 after a first set.
            if (mode == LockerHelper.UnlockMode.CHANGE_PASSWORD) {
                setStatusCode(13);
            } else {
                setStatusCode(8);
            }

            // Settings are reloaded so later reads see the new secret, and the mode returns to
            // LOG_IN so the next completed input is checked against it.
            lockSettings = new LockerSettings(context, lockType);
            this.mode = LockerHelper.UnlockMode.LOG_IN;

            // Only lockType 1 posts a PasswordMarker on the default EventBus.
            if (1 == lockType) {
                EventBus.getDefault().post(new PasswordMarker());
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Caps input at four characters, e.g. "12345" becomes "1234", and writes the same value to
     * both the dot row and the keypad so they always match.
     */
    private void setPasswordText(String pwdTxt) {
        if (pwdTxt.length() > 4) {
            pwdTxt = pwdTxt.substring(0, 4);
        }
        dotText.setText(pwdTxt);
        passwordView.setPassword(pwdTxt);
    }

    /**
     * Delete and clear both re-sync the dot row from the keypad's current value.
     */
    private class PasswordInputHandler implements PasswordView.PasswordListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onDelete() {
            setPasswordText(passwordView.getPassword());
        }

        @Override
        public void onClear() {
            setPasswordText(passwordView.getPassword());
        }

        @Override
        public void onPasswordChanged(String pwdTxt) {
            // Non-empty input is synced and the dot color reset from the error color that
            // verifyLogin may have set.
            if (pwdTxt.length() > 0) {
                setPasswordText(pwdTxt);
                dotText.setTextColor(ResourceHelper.getColorById(R.color.text_first_level_color));
            }

            // At exactly four characters, LOG_IN verifies directly while set and change go through
            // handleInputComplete.
            if (pwdTxt.length() == 4) {
                if (LockerHelper.UnlockMode.LOG_IN == mode) {
                    verifyLogin();

                } else if (LockerHelper.UnlockMode.SET_PASSWORD == mode || LockerHelper.UnlockMode.CHANGE_PASSWORD == mode) {
                    handleInputComplete();
                }

            }
            // The posted re-sync runs after the steps above, which may have cleared the keypad, so
            // the dots end up matching whatever the keypad holds.
            AsyncExecutor.post(new Runnable() {
                @Override
                public void run() {
                    setPasswordText(passwordView.getPassword());
                }
            });
        }

        @Override
        public void onLeftButtonClick() {
        }

        @Override
        public void onRightButtonClick() {
        }
    }

    private class PatternInputHandler implements PatternView.PatternListener {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternCellAdded() {
        }

        /**
         * In LOG_IN the verifyLogin result is returned to the grid; in set and change modes it
         * returns true after handleInputComplete.
         */
        @Override
        public boolean onPatternDetected() {
            
            boolean result = true;
            
            if (LockerHelper.UnlockMode.LOG_IN == mode) {
                result = verifyLogin();
            } else {
                if (LockerHelper.UnlockMode.SET_PASSWORD == mode || LockerHelper.UnlockMode.CHANGE_PASSWORD == mode) {
                    handleInputComplete();
                }
            }
            
            return result;

        }

    }

    /**
     * Receives every status code from setStatusCode, not only changes of panel type.
     */
    public interface PanelTypeCallback {
        public void onPanelTypeChanged(int type);
    }

    /**
     * Reads the email stored under b44. When the settings mode is 2, passwordKey is drawn as a
     * 360-sized image and that file is emailed only if it exists; otherwise patternKey is emailed
     * as text. The dialog is shown either way, and the result arrives later through onEmailSent.
     */
    public void sendPasswordHint(Activity activity) {
        LockerSettings lockerSettings = new LockerSettings(ApplicationEx.getInstance(), lockType);

        final String email = prefUtil.getStringValue(R.string.b44);
        if (lockerSettings.mode == 2) {
            String passwordKey = lockerSettings.passwordKey;
            String path = PatternImageGenerator.generatePatternImage(ApplicationEx.getInstance(), passwordKey.toCharArray(), 360);
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                PasswordRetriever.retrieveFileByEmail(email, file);
            }
        } else {
            PasswordRetriever.retrieveByEmail(email, lockerSettings.patternKey);
        }

        showEmailDialog(activity);

    }

    public void showEmailDialog(Activity activity) {
        try {
            dialog = new EmailSentDialog(activity);
            // The overlay window type lets the dialog appear above other apps. An exception while
            // creating or showing it is ignored.
            dialog.getWindow().setType(WindowUtil.getOverlayType());
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a dialog exists. The local part of the stored email is masked: longer
     * than three characters keeps all but the last two and adds "***", e.g. "abcdef" becomes
     * "abcd***"; three or fewer become all stars, e.g. "abc" becomes "***". The domain is kept.
     */
    @Subscribe
    public void onEmailSent(StatusHolder event) {
        if (dialog != null) {
            String[] array = prefUtil.getStringValue(R.string.b44).split("@");

            String emailPrefix = "";
            if (array[0].length() > 3) {
                emailPrefix = array[0].substring(0, array[0].length() - 2) + "***";
            } else {
                char[] hideSymbol = new char[array[0].length()];
                Arrays.fill(hideSymbol, '*');
                emailPrefix = new String(hideSymbol);
            }

            String emailStr = emailPrefix + "@" + array[1];
            dialog.setEmail(String.format(ResourceHelper.getStringById(R.string.b90), emailStr));

            final long delayedTime = 3000L;
            // Only SUCCCESS shows the success state; every other status shows failure.
            if (StatusHolder.Status.SUCCCESS == event.status) {
                dialog.showState(EmailSentDialog.STATE_SUCCESS);
            } else if (StatusHolder.Status.HANGON == event.status) {
                dialog.showState(EmailSentDialog.STATE_FAIL);
            } else if (StatusHolder.Status.UNCONNECTED == event.status) {
                dialog.showState(EmailSentDialog.STATE_FAIL);
            } else {
                dialog.showState(EmailSentDialog.STATE_FAIL);
            }

            // The dialog closes after three seconds; dialog is checked again because the field may
            // have been cleared meanwhile.
            AsyncExecutor.postDelayed(delayedTime, new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        }
    }

    public void showCoverDialog(final CoverDialog.CoverDialogListener listener) {
        try {
            // A local dialog that this view does not keep; it cannot be closed by touching
            // outside, so the listener decides what happens next.
            final CoverDialog dialog = new CoverDialog(context, lockType, false);
            dialog.setStyle(CoverDialog.CoverStyle.COVER_VIEW);
            dialog.getWindow().setType(WindowUtil.getOverlayType());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setListener(listener);
            dialog.show();
        } catch (Exception e) {
        }
    }

    public boolean hasPasswordSet() {
        return !prefUtil.isPasswordEmpty();
    }

    public PreferenceStore getPrefUtil() {
        return prefUtil;
    }
}
