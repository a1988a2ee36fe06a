/*
 * Runs a timed CPU-cooling screen. If the last completed cooling is under four hours old, it goes
 * straight to the result screen; otherwise it plays a scan animation, cross-fades to a cooling
 * view, shrinks a temperature bar, then opens ResultActivity with a randomly picked drop value.
 * The isScanning flag, cleared by a 5000 ms delayed task, decides when the ping-pong scan
 * animators hand over to showCoolingView, which chains into animateTemperature and then
 * openResult. A 400 ms timer animates the status text while the activity is resumed. closeScreen
 * strips listeners from every animator before ending it, so no end callback can continue the chain
 * after finish.
 */
package com.security.antivirus.scan.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.model.entity.ResultPageData;
import com.security.antivirus.scan.util.IntentHelper;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.SizeFormatter;

import java.util.Timer;

public class CpuCoolingActivity extends BaseActivity implements View.OnClickListener{

    private String tag = "FakeCooling";

    /**
     * True from applySavedFontScale until the delayed task clears it; the scan animators' end
     * listeners read it to choose between another leg and the hand-over.
     */
    boolean isScanning = false;
    /**
     * Selects the ticker text: e25 while scanning, e26 once animateTemperature has started.
     */
    private boolean isCooling = false;
    /**
     * Guards against scheduling a second Timer when onResume runs again without a matching stop.
     */
    private boolean timerRunning = false;
    /**
     * Increases on every tick; its value mod 3 picks ".  ", ".. " or "...", so the suffix cycles
     * through three states padded to three characters.
     */
    private int dotCounter = 0;
    private Timer timer;

    public static void start(Context context, String mention){
        if(context != null){
            // Does nothing for a null context; the intent is built by IntentHelper with the parent
            // type "from main".
            Intent intent = IntentHelper.createIntentWithParentType(context, CpuCoolingActivity.class, "from main");
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout152);

        //If still in the cooling protection period, do not scan or cool off.
        long lastCoolingTime = PrefsManager.getLong("last_cpu_cooling_time", 0L);
        //4 hours
        if(System.currentTimeMillis() - lastCoolingTime < 1*3600*1000 * 4){
            // Within 4 hours (14,400,000 ms) of the stored time, the result opens with
            // isFromBefore true. For example, a cooling one hour ago skips the animation, and
            // onCreate returns before any animator or click binding is set up.
            openResult(true);
            return;
        }

        applySystemLanguage();
        applySavedFontScale();
    }

    @Override
    protected void closeScreen(boolean showInterAd) {
        // Listeners are removed before end(), because end() fires onAnimationEnd, and those
        // listeners would otherwise restart the scan, start the transition or call openResult
        // after the screen closes.
        if (forwardAnimator != null) {
            forwardAnimator.removeAllListeners();
            forwardAnimator.end();
            forwardAnimator.cancel();
        }
        if (backwardAnimator != null) {
            backwardAnimator.removeAllListeners();
            backwardAnimator.end();
            backwardAnimator.cancel();
        }
        if (tempAnimator != null) {
            tempAnimator.removeAllListeners();
            tempAnimator.end();
            tempAnimator.cancel();
        }
        // transitionSet is created at field initialisation, so this branch always runs, even on
        // the early-exit path.
        if (transitionSet != null) {
            transitionSet.removeAllListeners();
            transitionSet.end();
            transitionSet.cancel();
        }
        finish();
    }

    private void applySystemLanguage() {
        bindClicks(new int[] { R.id.ll_back}, this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                closeScreen(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts the ticker; the timerRunning check keeps it to one Timer.
        setTicker(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setTicker(false);
        // Pausing also closes the screen, so the cooling flow is never continued after the
        // activity leaves the foreground.
        closeScreen(false);
    }

    /** scan ani */
    ObjectAnimator forwardAnimator, backwardAnimator;
    private ValueAnimator tempAnimator;
    AnimatorSet transitionSet = new AnimatorSet();

    private void setTicker(boolean start){
        if(start){
            if(!timerRunning){
                timer = new Timer();
                // The first tick runs immediately (0 ms delay), then one every 400 ms. The text
                // update goes through AsyncExecutor.post, while the counter is bumped on the
                // Timer's thread.
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        AsyncExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    String mention = ResourceHelper.getStringById(!isCooling ? R.string.e25 : R.string.e26)
                                            + ((dotCounter%3 == 0) ? ".  " : ((dotCounter%3 == 1) ? ".. " : "..."));
                                    findTypedView(TextView.class,R.id.tvMention).setText(mention);
                                }catch (Exception e){

                                }
                            }
                        });
                        dotCounter++;
                    }
                },0,400);
                timerRunning = true;
            }
        }else{
            try{
                // timer is null when no Timer is running, e.g. on a second stop; the catch absorbs
                // that failure, and the flag is reset either way.
                timer.cancel();
            }catch (Exception e){

            }
            timer = null;
            timerRunning = false;
        }
    }

    private void applySavedFontScale() {
        // After 5000 ms scanning is flagged as over, but the hand-over only happens when the
        // current 1500 ms leg ends, so the scan lasts roughly 5 to 6.5 seconds.
        AsyncExecutor.schedule(5000, new Runnable() {
            public void run() {
                CpuCoolingActivity.this.isScanning = false;
            }
        });
        this.isScanning = true;
        final View view = findViewById(R.id.vScan);

        // The scan view travels from 26 dp above its origin down to 144 dp below it and back.
        final int height = ScreenUtil.dpToPx(144);
        final int screenHeight = ScreenUtil.dpToPx(26);
        // Rotation is 180 for the downward forward leg and 0 for the upward backward leg, as set
        // by the listeners before each start.
        view.setRotation(180);
        this.forwardAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[] { -screenHeight, height });
        this.backwardAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[] { height, -screenHeight });
        this.forwardAnimator.setInterpolator(new LinearInterpolator());
        this.backwardAnimator.setInterpolator(new LinearInterpolator());

        this.forwardAnimator.setDuration(1500);
        this.backwardAnimator.setDuration(1500);
        this.backwardAnimator.addListener(new CpuCoolingActivity.EmptyAnimatorListener() {
            public void onAnimationStart(Animator animator) {
            }

            // Each leg's end either starts the other leg or, once scanning is over, stops both and
            // switches views. Only one leg runs at a time, so showCoolingView starts once.
            public void onAnimationEnd(Animator animator) {
                if (isScanning) {
                    view.setRotation(180);
                    forwardAnimator.start();
                } else {
                    forwardAnimator.cancel();
                    backwardAnimator.cancel();
                    showCoolingView();
                }
            }
        });
        this.forwardAnimator.addListener(new CpuCoolingActivity.EmptyAnimatorListener() {
            public void onAnimationEnd(Animator animator) {
                if (isScanning) {
                    view.setRotation(0);
                    backwardAnimator.start();
                } else {
                    forwardAnimator.cancel();
                    backwardAnimator.cancel();
                    showCoolingView();
                }
            }
        });
        this.forwardAnimator.start();
    }

    /**
     * switch view
     */
    final void showCoolingView() {
        ObjectAnimator lyScanXScale = ObjectAnimator.ofFloat(findTypedView(FrameLayout.class,R.id.lyScan), "scaleX", new float[]{1, 0});
        ObjectAnimator lyScanYScale = ObjectAnimator.ofFloat(findTypedView(FrameLayout.class,R.id.lyScan), "scaleY", new float[]{1, 0});
        ObjectAnimator lyScanAlpha = ObjectAnimator.ofFloat(findTypedView(FrameLayout.class,R.id.lyScan), "alpha", new float[]{1, 0});
        ObjectAnimator lyCoolingXScale = ObjectAnimator.ofFloat(findTypedView(RelativeLayout.class,R.id.lyCooling), "scaleX", new float[]{0, 1});
        ObjectAnimator lyCoolingYScale = ObjectAnimator.ofFloat(findTypedView(RelativeLayout.class,R.id.lyCooling), "scaleY", new float[]{0, 1});
        ObjectAnimator lyCoolingAlpha = ObjectAnimator.ofFloat(findTypedView(RelativeLayout.class,R.id.lyCooling), "alpha", new float[]{0, 1});
        // A fresh set replaces the field, so closeScreen stops this transition rather than the
        // empty initial one.
        this.transitionSet = new AnimatorSet();

        this.transitionSet.setDuration(800);
        this.transitionSet.setInterpolator(new LinearInterpolator());
        this.transitionSet.playTogether(new Animator[]{lyScanXScale, lyScanYScale, lyScanAlpha, lyCoolingXScale, lyCoolingYScale, lyCoolingAlpha});
        this.transitionSet.addListener(new CpuCoolingActivity.EmptyAnimatorListener() {
            public void onAnimationStart(Animator animation) {
                // lyCooling becomes visible as the set starts, so its growth from scale 0 and
                // alpha 0 can be seen.
                findTypedView(RelativeLayout.class,R.id.lyCooling).setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
                // The scan layout is hidden only after it has shrunk to zero, and the temperature
                // animation starts from there.
                findTypedView(FrameLayout.class,R.id.lyScan).setVisibility(View.INVISIBLE);
                animateTemperature();
            }
        });
        this.transitionSet.start();
    }

    /**
     * CPU temp CD
     */
    final void animateTemperature(){
        isCooling = true;
        final View c = findViewById(R.id.vTemp);
        final RelativeLayout.LayoutParams b = (RelativeLayout.LayoutParams) c.getLayoutParams();
        // Uses the bar's laid-out height at this moment and animates down to 30% of it, e.g. 200
        // px to 60 px.
        final int a = c.getHeight();
        this.tempAnimator = ValueAnimator.ofInt(a, (int)(a*0.3));
        tempAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //proportional scale
                int value = (Integer)animation.getAnimatedValue();
                // Maps the current height from the range a to 0.3a onto 1 to 0. With a = 200 and
                // value = 130, valueT = (130 - 60) / 200 / 0.7 = 0.5, so the background alpha is
                // 0.5 and it fades in fully as the bar reaches its minimum.
                float valueT = (float)((value-a*0.3)*1.0/a/0.7);
                findViewById(R.id.ivCoolingBg).setAlpha(Math.max(0.0f, Math.min(1.0f, 1.0f - valueT)));
                // Reassigning the layout params on each frame is what applies the new height.
                b.height = value;
                c.setLayoutParams(b);
            }
        });
        tempAnimator.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                findTypedView(TextView.class,R.id.tvMention).setText(R.string.e26);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The natural end of the temperature animation is the only path that opens the
                // result with isFromBefore false.
                openResult(false);
            }
        });
        tempAnimator.setDuration(3200);
        tempAnimator.start();
    }

    /**
     * jump to result
     * @param isFromBefore true when the CPU was cooled recently and no new cooling ran
     */
    final void openResult(boolean isFromBefore){
        Intent i = IntentHelper.createIntentWithParentType(this, ResultActivity.class, "security scan result");
        ResultPageData r = new ResultPageData();
        r.k = ResourceHelper.getStringById(R.string.d54);
        r.a = ScanKeys.coolerCategory;
        r.b = ScanKeys.coolerResultAction;
        r.c = "";
        r.g = AdConfig.coolerResultPlacement;
        r.e = 2;
        r.i = AdConfig.coolerNativePlacement;
        // Copies the int_key extra from the intent that started this screen, or -1 when it is
        // absent.
        r.d = getIntent().getIntExtra("int_key", -1);
        i.putExtra("intent_data", r);
        i.putExtra("back_to_main", true);

        // d55 is the text shown when the cooldown window skipped the animation; a fresh cooling
        // replaces it below.
        r.l = ResourceHelper.getStringById(R.string.d55);
        if(!isFromBefore){
            // The cast truncates 2.0 + [0, 3.0), so the shown value is 2, 3 or 4.
            int temp = (int)(2.0+Math.random()*3.0);
            r.l = Html.fromHtml(String.format(ResourceHelper.getStringById(R.string.e24), "" + SizeFormatter.format(temp))).toString();
            // The time is stored only after a full cooling, so the skip path never extends the
            // four-hour window.
            PrefsManager.put("last_cpu_cooling_time", System.currentTimeMillis());
        }

        startActivity(i);
        // The result activity is started before this screen finishes and stops any animators that
        // are still running.
        closeScreen(false);
    }

    @Override
    public void onBackPressed() {
        closeScreen(false);
    }


    /**
     * A no-op base, so anonymous listeners here override only the callbacks they need.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

}
