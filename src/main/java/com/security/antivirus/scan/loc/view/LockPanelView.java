/*
 * A LinearLayout that hosts either a four-digit keypad or a 3x3 pattern grid, and drives entering,
 * confirming and checking a lock credential. Each step is reported to an OnPanelStateListener as
 * an integer status. init inflates the layout, creates prefUtil and finds the child views, so it
 * must run before setLockMode, which reads prefUtil and then shows a panel. In LOG_IN mode a
 * finished entry is compared with prefUtil.zzzzzz(). In SET_PASSWORD or CHANGE_PASSWORD mode the
 * first entry is held in savedPassword or savedPattern, and a matching second entry lets
 * completeSetup store it and switch lockMode back to LOG_IN.
 */
package com.security.antivirus.scan.loc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.zz.zzzjj.zzzzzzzj;
import com.google.android.zz.zzzjzyy.zzzzz;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.u.ScanLauncher;
import com.security.antivirus.scan.u.TextUtil;
import com.security.antivirus.scan.u.ToastUtil;

import java.io.File;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LockPanelView extends LinearLayout {
    /**
     * 密码面板
     */
    public static final int PANEL_PASSWORD = 1;
    /**
     * 图案密码面板
     */
    public static final int PANEL_PATTERN = 2;
    // status code reported to OnPanelStateListener
    private int status;
    /**
     * First pattern entered during set or change; handlePatternInput compares the second entry
     * with it and empties it on a mismatch.
     */
    private String savedPattern;
    /**
     * First four keypad characters entered during set or change; handlePasswordInput compares the
     * second entry with it and empties it on a mismatch.
     */
    private String savedPassword;
    /**
     * True while the next finished entry is the first of a set/change pair. submitPasswordInput
     * clears it, and a failed confirmation sets it again.
     */
    private boolean confirmPending;
    /**
     * Passed to prefUtil, lockSettings, passwordDots and the cover dialog; a value of 1 also makes
     * completeSetup post an EventBus event.
     */
    private int lockType;

    /**
     * Either PANEL_PASSWORD or PANEL_PATTERN; read from prefUtil.zzzzz() in init and again in
     * setLockMode.
     */
    private int panelType;
    private PatternView patternView;
    private PasswordView passwordView;
    private PasswordDotText passwordDots;

    private com.google.android.zz.zzzjzyy.zzz lockSettings;
    private PasswordView.OnInputListener passwordListener;
    private OnPanelStateListener panelListener;

    private Context mContext;
    private zzzzz prefUtil;

    /**
     * setLockMode needs prefUtil from init, so findViews always sees this default during init.
     * confirmPending gets its real value for the mode only when setPanelType runs.
     */
    private com.google.android.zz.zzzjzyy.z.zzz lockMode = com.google.android.zz.zzzjzyy.z.zzz.LOG_IN;

    // compact mode
    private boolean useCompactLayout;
    /**
     * Both the pattern views and the keypad view are looked up inside this container.
     */
    private ViewGroup patternContainer;
    private ViewGroup keypadContainer;
    private View rootView;
    private LayoutInflater inflater;

    public LockPanelView(Context context) {
        super(context);
    }

    public LockPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Flips the type and reapplies it through setPanelType, which also sends a fresh status. The
     * new type is returned but not written to prefUtil, so a later setLockMode restores the saved
     * type.
     */
    public int togglePanelType() {
        if (panelType == PANEL_PASSWORD) {
            panelType = PANEL_PATTERN;
        } else {
            panelType = PANEL_PASSWORD;
        }
        setPanelType(panelType);

        return panelType;
    }

    /**
     * Only read while init runs findViews, so it must be called before init to take effect.
     */
    public void enableCompactLayout() {
        useCompactLayout = true;
    }

    /**
     * The layout is inflated without a parent and then added, so findViewById on this view reaches
     * its children. No panel is made visible here; setLockMode or setPanelType does that.
     */
    public void init(Context context, int lockType, OnPanelStateListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (View) inflater.inflate(R.layout.b5, null);
        addView(rootView);
        mContext = context;
        this.lockType = lockType;
        panelListener = listener;
        prefUtil = new zzzzz(mContext, lockType);

        panelType = prefUtil.zzzzz();

        findViews();
    }

    /**
     * Rereads the saved panel type, dropping any toggle, then lets setPanelType send the status
     * and set confirmPending for the new mode.
     */
    public void setLockMode(com.google.android.zz.zzzjzyy.z.zzz lockMode) {
        this.lockMode = lockMode;

        panelType = prefUtil.zzzzz();
        setPanelType(panelType);
    }

    /**
     * Maps the last status to a message, picking the keypad or the pattern variant. Statuses 4, 9,
     * 7 and 12 share one pair and 5 and 10 share another. Any other status, such as 2, 3, 8 or 13,
     * yields an empty string. Example: status 10 on the pattern panel returns R.string.fn.
     */
    public String getStatusDes() {
        String statustext = "";

        if (status == 1) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fl) : ResourceHelper.getStringById(R.string.fm);
        } else if (status == 4) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fa) : ResourceHelper.getStringById(R.string.fp);
        } else if (status == 9) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fa) : ResourceHelper.getStringById(R.string.fp);
        } else if (status == 10) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fb) : ResourceHelper.getStringById(R.string.fn);
        } else if (status == 5) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fb) : ResourceHelper.getStringById(R.string.fn);
        } else if (status == 12 || status == 7) {
            statustext = panelType == PANEL_PASSWORD ? ResourceHelper.getStringById(R.string.fa) : ResourceHelper.getStringById(R.string.fp);
        }
        return statustext;
    }

    private void findViews() {
        patternContainer = (ViewGroup) findViewById(R.id.lv);
        keypadContainer = (ViewGroup) findViewById(R.id.d_);

        if (com.google.android.zz.zzzjzyy.z.zzz.SET_PASSWORD == lockMode || com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD == lockMode) {
            confirmPending = true;
        } else {
            confirmPending = false;
        }

        // Built before setupPasswordView because that method reads its zzz and zzzzzzjz fields.
        lockSettings = new com.google.android.zz.zzzjzyy.zzz(mContext, lockType);

        setupPasswordView();
        setupPatternView();
    }

    /**
     * The compact flag picks between two pattern views in the same container; setSize(3) is
     * applied to whichever one is chosen.
     */
    private void setupPatternView() {
        if (useCompactLayout) {
            patternView = (PatternView) patternContainer.findViewById(R.id.qc);
        } else {
            patternView = (PatternView) patternContainer.findViewById(R.id.qb);
        }
        patternView.setSize(3);
    }

    public int getCurrentPanelType() {
        return panelType;
    }

    /**
     * Status comes first: 4 whenever prefUtil.zzzzzzz() is true, whatever the mode; otherwise 1 in
     * LOG_IN and 9 in the other modes. The chosen panel is then shown, the other hidden.
     */
    public void setPanelType(int type) {
        panelType = type;
        if (prefUtil.zzzzzzz()) {
            setStatus(4);
        } else {
            if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.LOG_IN) {
                setStatus(1);
            } else {
                setStatus(9);
            }
        }

        if (panelType == PANEL_PASSWORD) {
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

        // Any mode other than LOG_IN starts with confirmPending true, so the first finished entry
        // is taken as the value to be confirmed.
        if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.LOG_IN) {
            confirmPending = false;
        } else {
            confirmPending = true;
        }
    }

    /**
     * The keypad forwards input to a PasswordListener. The compact branch applies the tactile and
     * switch settings again, along with its own colours, a backspace background and a reset.
     */
    private void setupPasswordView() {
        passwordView = (PasswordView) patternContainer.findViewById(R.id.qa);
        passwordDots = (PasswordDotText) findViewById(R.id.wy);
        passwordDots.setPrefType(lockType);

        passwordDots.setTextColor(ResourceHelper.getColorById(R.color.hq));
        passwordView.setTactileFeedbackEnabled(lockSettings.zzz);
        passwordView.setSwitchButtons(lockSettings.zzzzzzjz);
        passwordListener = new PasswordListener();
        passwordView.setListener(passwordListener);
        passwordView.setPassword("");
        passwordDots.setTextSize(4);
        passwordDots.setText("");

        if (useCompactLayout) {
            passwordDots.setCircleColor(ResourceHelper.getColorById(R.color.hx));
            passwordView.setButtonTextColors(R.color.cy);
            passwordView.setButtonBackgrounds(R.color.fk);
            passwordView.setTactileFeedbackEnabled(lockSettings.zzz);
            passwordView.setSwitchButtons(lockSettings.zzzzzzjz);
            passwordView.setBackSpaceButtonBackground(R.drawable.hq);
            passwordView.reset();
        } else {
            passwordView.setButtonTextColors(R.color.c2);
            passwordDots.setCircleColor(ResourceHelper.getColorById(R.color.dv));
        }
    }

    /**
     * reset drops any partial keypad input each time this panel is shown.
     */
    private void showPasswordPanel() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        keypadContainer.setVisibility(View.VISIBLE);
        passwordDots.setVisibility(View.VISIBLE);
        passwordView.reset();
        passwordView.setVisibility(View.VISIBLE);
    }

    /**
     * The keypad container is made INVISIBLE, not GONE, so it still takes up layout space. A new
     * PatternListener is installed on every call.
     */
    private void showPatternPanel() {
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        if (keypadContainer != null) {
            keypadContainer.setVisibility(View.INVISIBLE);
        }
        patternView.setOnPatternListener(new PatternListener());
        if (!TextUtil.isEmpty(patternView.getPatternString())) {
            // There is an unfinished pattern
            patternView.clearPattern();
        }
        patternView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the first entry of a set/change pair. An entry under four characters or points shows
     * toast g5, is cleared and returns while confirmPending stays true, so the next entry is again
     * a first entry. Example: a 3-point pattern is rejected and a 4-point one is kept.
     */
    private void submitPasswordInput() {
        if (panelType == PANEL_PASSWORD) {
            if (passwordView != null && passwordView.getPassword().length() < 4) {
                Toast.makeText(mContext,R.string.g5, Toast.LENGTH_SHORT).show();
                passwordView.setPassword("");
                passwordDots.setText("");
                return;
            }
            // Only the first four characters are kept; handlePasswordInput trims the confirmation
            // the same way.
            savedPassword = passwordView.getPassword().substring(0, 4);
            passwordView.setPassword("");
            passwordDots.setText("");
        } else {
            if (patternView != null && patternView.getPattern().size() < 4) {
                Toast.makeText(mContext,R.string.g5, Toast.LENGTH_SHORT).show();
                patternView.clearPattern();
                return;
            }
            savedPattern = patternView.getPatternString();
            patternView.clearPattern();
        }

        // Submit input for confirmation
        if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD) {
            // Status 10 asks for confirmation while changing a credential and status 5 while
            // setting one; confirmPending is then cleared so the next entry goes to dispatchInput.
            setStatus(10);
        } else {
            setStatus(5);
        }
        confirmPending = false;
    }

    /**
     * 验证输入的密码与设置的密码
     */
    private boolean verifyCredentials() {
        // Compares the full current entry with prefUtil.zzzzzz(). A match sends status 2. A
        // mismatch marks the error, shows toast f6, sends status 3 and returns false. If either
        // value is empty, no status is sent and true is returned.
        String pwd;
        if (panelType == PANEL_PASSWORD) {
            pwd = passwordView.getPassword();
        } else {
            pwd = patternView.getPatternString();
        }

        boolean result = true;
        // This local hides the savedPattern field and holds the stored credential for both panel
        // types.
        String savedPattern = prefUtil.zzzzzz();
        if (!TextUtil.isEmpty(savedPattern) && !TextUtil.isEmpty(pwd)) {
            if (pwd.equals(savedPattern)) {
                setStatus(2);
            } else {
                if (panelType == PANEL_PASSWORD) {
                    passwordDots.setTextColor(ResourceHelper.getColorById(R.color.h0));
                    passwordView.reset();
                } else {
                    patternView.showError();
                }
                Toast.makeText(mContext,R.string.f6, Toast.LENGTH_SHORT).show();//密码错误
                setStatus(3);
                result = false;
            }
        }
        return result;
    }

    /**
     * Every state change calls the listener given to init, so that listener must be non-null
     * before the first status is set.
     */
    private void setStatus(int status) {
        this.status = status;
        panelListener.onStateChanged(status);
    }

    /**
     * Routes a finished entry: a first set/change entry is stored, a confirmation is compared in
     * dispatchInput, and in LOG_IN the entry is verified.
     */
    private void handleInputComplete() {
        if (confirmPending) {
            // Submit input for confirmation
            submitPasswordInput();
        } else {
            if (com.google.android.zz.zzzjzyy.z.zzz.SET_PASSWORD == lockMode
                    || com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD == lockMode) {
                // Confirm saved input
                dispatchInput();
            } else {
                verifyCredentials();
            }
        }
    }

    private void dispatchInput() {
        if (panelType == PANEL_PASSWORD) {
            handlePasswordInput();
        } else {
            handlePatternInput();
        }
    }

    /**
     * An empty pattern is ignored. A match is stored by completeSetup. A mismatch sends 12
     * (change) or 7 (set), shows toast fo and the error state, and empties savedPattern.
     */
    private void handlePatternInput() {
        if (!TextUtil.isEmpty(patternView.getPatternString())) {
            // Check if the pattern inputted was the same
            String pattern = patternView.getPatternString();
            if (pattern.equals(savedPattern)) {
                completeSetup(pattern, false);
            } else {
                if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD) {
                    setStatus(12);
                } else {
                    setStatus(7);
                }
                Toast.makeText(mContext,R.string.fo, Toast.LENGTH_SHORT).show();
                patternView.showError();
                savedPattern = "";
                // Setting confirmPending again restarts the pair, so the next pattern becomes the
                // new first entry.
                confirmPending = true;
            }
        }
    }

    /**
     * substring(0, 4) needs at least four characters; onInputChanged only reaches here once the
     * input is exactly four characters long.
     */
    private void handlePasswordInput() {
        if (!TextUtil.isEmpty(passwordView.getPassword())) {
            // Check if the password inputted was the same
            String pwd = passwordView.getPassword().substring(0, 4);
            if (pwd.equals(savedPassword)) {
                completeSetup(pwd, true);
            } else {
                if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD) {
                    setStatus(12);
                } else {
                    setStatus(7);
                }
                Toast.makeText(mContext,R.string.f_, Toast.LENGTH_SHORT).show();
                passwordView.setPassword("");
                savedPassword = "";
                // savedPassword is empty at this point, so both the keypad and the dots are
                // cleared.
                passwordView.setPassword(savedPassword);
                passwordDots.setText(savedPassword);
                confirmPending = true;
            }
        }
    }

    /**
     * Stores the credential under R.string.et for the keypad or R.string.eu for a pattern, records
     * R.string.eq or R.string.er under R.string.ep, then calls prefUtil.zzz(). For the keypad the
     * toast also shows the four characters. Any exception is caught, so a failure sends no status.
     */
    private void completeSetup(String pwd, boolean isPassword) {
        try {
            prefUtil.z(
                    isPassword ? R.string.et : R.string.eu, (Object) pwd);
            prefUtil.z(R.string.ep,
                    isPassword ? R.string.eq : R.string.er);

            // Save passwords
            prefUtil.zzz();

            if (isPassword) {
                ToastUtil.show(mContext.getResources().getText((com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD != lockMode ? R.string.f7 : R.string.f8)) + ": \"" + pwd + "\"", Toast.LENGTH_LONG);
            } else {
                ToastUtil.show((com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD != lockMode ? R.string.f7 : R.string.f8), Toast.LENGTH_LONG);
            }

            if (lockMode == com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD) {
                setStatus(13);//确认修改密码成功
            } else {
                setStatus(8);//确认设置密码成功
            }
            // lockSettings is rebuilt and the mode set to LOG_IN, so the next entry goes through
            // verifyCredentials.
            lockSettings = new com.google.android.zz.zzzjzyy.zzz(mContext, lockType);//设置成功后重新赋值
            lockMode = com.google.android.zz.zzzjzyy.z.zzz.LOG_IN;//设置lockmode 为登录模式
            if (1 == lockType) {
                EventBus.getDefault().post(new com.google.android.zz.zzzjzyjz.zzz());
            }
        } catch (Exception e) {
        }
    }

    private void syncPasswordInput(String inputText) {
        if (inputText.length() > 4) {
            inputText = inputText.substring(0, 4);
        }
        passwordDots.setText(inputText);
        passwordView.setPassword(inputText);
    }

    public void sendRecoveryEmail(Activity activity) {
        com.google.android.zz.zzzjzyy.zzz settings = new com.google.android.zz.zzzjzyy.zzz(ApplicationEx.getInstance(), lockType);
        // The recipient is read from prefUtil under R.string.es.
        String recevieEmail = prefUtil.z(R.string.es);
        // When settings.z is 2, the path returned from zzzzzzjj and 360 is sent only if it names
        // an existing regular file. Otherwise settings.zzzzzzj is sent. The dialog is shown in
        // both cases.
        if (settings.z == 2) {
            String zipPwd = settings.zzzzzzjj;
            String zipPath = com.google.android.zz.zzzjzyy.zz.z(ApplicationEx.getInstance(), zipPwd.toCharArray(), 360);
            File zipFile = new File(zipPath);
            if (zipFile.exists() && zipFile.isFile()) {
                com.google.android.zz.zzzjzyzz.zzzzz.z(recevieEmail, zipFile);
            }
        } else {
            com.google.android.zz.zzzjzyzz.zzzzz.z(recevieEmail, settings.zzzzzzj);
        }

        showSendingDialog(activity);
    }

    /**
     * Created in showSendingDialog and read by onEmailSent, which ignores events while it is null.
     */
    private com.google.android.zz.zzzjzyyz.zz sendingDialog;

    /**
     * Nothing is shown for a finishing activity. The dialog uses the overlay window type from
     * ScanLauncher, and any exception is caught.
     */
    public void showSendingDialog(Activity activity) {
        try {
            if (!activity.isFinishing()) {
                    sendingDialog = new com.google.android.zz.zzzjzyyz.zz(activity);
                    sendingDialog.getWindow().setType(ScanLauncher.getOverlayWindowType());
                    sendingDialog.setCanceledOnTouchOutside(true);
                    sendingDialog.show();
            }
        } catch (Exception e) {
        }

    }

    /**
     * EventBus delivers send results here only while this object is registered.
     */
    @Subscribe
    public void onEmailSent(final zzzzzzzj event) {
        if (sendingDialog != null) {
            // The stored address must contain '@', because index 1 of the split is read below.
            String[] emailSpit = prefUtil.z(R.string.es).split("@");
            String hiddenEmail = "";
            if (emailSpit[0].length() > 3) {
                hiddenEmail = emailSpit[0].substring(0, emailSpit[0].length() - 2) + "***@" + emailSpit[1];
            } else {
                char[] hidden = new char[emailSpit[0].length()];
                Arrays.fill(hidden, '*');
                hiddenEmail = new String(hidden) + "@" + emailSpit[1];
            }
            sendingDialog.z(String.format(
                    ResourceHelper.getStringById(R.string.fy), hiddenEmail));
            // SUCCCESS selects state zzz; HANGON, UNCONNECTED and every other result select zz.
            if (zzzzzzzj .z.SUCCCESS == event.z_4) {
                sendingDialog.z(com.google.android.zz.zzzjzyyz.zz.zzz);
            } else {
                if (zzzzzzzj .z.HANGON == event.z_4) {
                    sendingDialog.z(com.google.android.zz.zzzjzyyz.zz.zz);
                } else if (zzzzzzzj .z.UNCONNECTED == event.z_4) {
                    sendingDialog.z(com.google.android.zz.zzzjzyyz.zz.zz);
                } else {
                    sendingDialog.z(com.google.android.zz.zzzjzyyz.zz.zz);
                }
            }
            // Passes 3000L and a Runnable that dismisses the dialog if it still exists.
            com.google.android.zz.zzzjzjzj.z.zz(3000L, new Runnable() {

                @Override
                public void run() {
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog in COVER_VIEW mode as an overlay that outside touches do not cancel; any
     * exception is caught.
     */
    public void showCoverDialog(com.google.android.zz.zzzjzyyz.z.z_2 callback) {
        try {
            com.google.android.zz.zzzjzyyz.z dialog = new com.google.android.zz.zzzjzyyz.z(mContext, lockType, false);
            dialog.z(com.google.android.zz.zzzjzyyz.z.zz.COVER_VIEW);
            dialog.getWindow().setType(ScanLauncher.getOverlayWindowType());
            dialog.setCanceledOnTouchOutside(false);
            dialog.z(callback);
            dialog.show();
        } catch (Exception e2) {
        }
    }

    /**
     * The inverse of prefUtil.zzzzzzz(), the same flag setPanelType uses to choose status 4.
     */
    public boolean needsPasswordSetup() {
        return !prefUtil.zzzzzzz();
    }

    public zzzzz getPrefUtil() {
        return prefUtil;
    }

    /**
     * Receives every status passed to setStatus, in the order they are set.
     */
    public interface OnPanelStateListener {
        void onStateChanged(int status);
    }

    private class PatternListener implements PatternView.OnPatternListener {
        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCancel() {
        }

        @Override
        public void onPatternClear() {
        }

        /**
         * @return 返回验证结果
         */
        @Override
        public boolean onPatternComplete() {
            //完成密码输入时触发
            boolean result = true;
            // In LOG_IN the verification result is returned. In set or change mode the entry is
            // routed through handleInputComplete and true is returned, as it is for any other
            // mode.
            if (com.google.android.zz.zzzjzyy.z.zzz.LOG_IN == lockMode) {
                result = verifyCredentials();
            } else if (com.google.android.zz.zzzjzyy.z.zzz.SET_PASSWORD == lockMode
                    || com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD == lockMode) {
                // Confirm saved input
                handleInputComplete();
            }
            return result;
        }

    }

    private class PasswordListener implements PasswordView.OnInputListener {
        @Override
        public void onInputStart() {
        }

        @Override
        public void onInputCancel() {
            // Redraws the dots from the keypad's current value, clamped to four characters.
            syncPasswordInput(passwordView.getPassword());
        }

        @Override
        public void onInputClear() {
            syncPasswordInput(passwordView.getPassword());
        }

        /**
         * Non-empty input is clamped, mirrored into the dots and given colour hq again, which
         * undoes the h0 error colour set by verifyCredentials. At exactly four characters the
         * entry is verified or routed by mode.
         */
        @Override
        public void onInputChanged(String inputText) {
            if (inputText.length() > 0) {
                syncPasswordInput(inputText);
                passwordDots.setTextColor(ResourceHelper.getColorById(R.color.hq));
            }
            if (inputText.length() == 4) {
                if (com.google.android.zz.zzzjzyy.z.zzz.LOG_IN== lockMode) {
                    verifyCredentials();
                } else if (com.google.android.zz.zzzjzyy.z.zzz.SET_PASSWORD == lockMode || com.google.android.zz.zzzjzyy.z.zzz.CHANGE_PASSWORD == lockMode) {
                    // Confirm saved input
                    handleInputComplete();
                }
            }
            // Hands zzz a Runnable that resyncs the dots with the keypad, whose value the
            // completion handling above may have cleared.
            com.google.android.zz.zzzjzjzj.z.zzz(new Runnable() {
                @Override
                public void run() {
                    syncPasswordInput(passwordView.getPassword());
                }
            });
        }

        @Override
        public void onInputReset() {
        }

        @Override
        public void onInputEnd() {
        }

    }
}
