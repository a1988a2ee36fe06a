/*
 * Plays a looping tutorial in which a finger icon scrolls a list, taps an item and flips a switch.
 * Compact mode adds an item highlight and two extra finger moves. The constructor registers the
 * dialog on the default EventBus. Attaching to the window builds and starts the animation chain,
 * detaching cancels it, and dismiss unregisters. The OK button calls onBackPressed, and that
 * method plays the close animation once, guarded by the closing flag, before dismissing.
 */
package com.security.antivirus.scan.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.event.ScreenOffEvent;
import com.security.antivirus.scan.util.ResourceHelper;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Guide that loops a finger animation over a list. It closes with a shrink-and-rotate animation
 * from the OK button or back press. It also closes at once when a FlagBuilder or ScreenOffEvent event
 * is posted.
 */
public class FingerGuideDialog extends AlertDialog {
    private ImageView fingerIcon;
    private View myItemLayout;
    private View clickIcon;
    private View clickCheckIcon;
    private View listLayout;
    private View itemInsideLayout;
    private View checkView;
    private View checkRoundView;
    private View mainLayout;
    private View okButton;
    /**
     * Kept so onDetachedFromWindow can remove its restart listener and cancel the loop.
     */
    private AnimatorSet mainAnimator;

    /**
     * Set when the close animation starts and cleared only in init, so further back presses or OK
     * taps during the close are ignored.
     */
    private boolean closing;
    /**
     * Defaults that stay in place when the constructor receives a null or empty title or
     * description.
     */
    private String title = ResourceHelper.getStringById(R.string.app_name);
    private String description = ResourceHelper.getStringById(R.string.b6);
    private boolean compact = false;

    public FingerGuideDialog(Context context, String title, String description, boolean compact) {
        super(context);
        // init sets a transparent background and registers for events. The isRegistered check
        // keeps a repeated call from registering twice. It runs before compact is assigned and
        // does not read it.
        init();
        this.compact = compact;
        if (!StringUtils.isNullOrEmpty(title)) {
            this.title = title;
        }
        if (!StringUtils.isNullOrEmpty(description)) {
            this.description = description;
        }
    }

    public void init() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        closing = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout61);
        bindViews();
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes OK through the same animated close as the back key, so both ways of
                // closing look the same.
                if (FingerGuideDialog.this.isShowing()) {
                    onBackPressed();
                }
            }
        });
    }

    private void bindViews() {
        fingerIcon = (ImageView) findViewById(R.id.iv_finger);
        myItemLayout = findViewById(R.id.layout_my_item);
        clickIcon = findViewById(R.id.iv_click);
        clickCheckIcon = findViewById(R.id.iv_click_check);
        listLayout = findViewById(R.id.layout_list);
        itemInsideLayout = findViewById(R.id.layout_item_inside);
        checkView = findViewById(R.id.view_check);
        checkRoundView = findViewById(R.id.view_check_round);
        mainLayout = findViewById(R.id.layout_dialog_main);
        okButton = findViewById(R.id.ok_button);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView desView = (TextView) findViewById(R.id.tv_des);
        titleView.setText(title);
        desView.setText(description);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 启动手指动画
        startAnimations();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop restarts from onAttachedToWindow if the dialog is shown again.
        if (mainAnimator != null) {
            // Listeners are removed first because cancelling an AnimatorSet also delivers
            // onAnimationEnd, and the end listener would otherwise start the loop again.
            mainAnimator.removeAllListeners();
            mainAnimator.cancel();
        }
    }

    /**
     * The finger's target Y offset is -164dp in compact mode and -132dp (164 − 32) otherwise.
     * Returning a long makes it widen to float where it is passed to ofFloat.
     */
    public long getFingerOffset() {
        return compact ?  -ScreenUtil.dpToPx(164) : -(ScreenUtil.dpToPx(164) - ScreenUtil.dpToPx(32));
    }

    /**
     * The list scrolls up 192dp in compact mode and 256dp otherwise.
     */
    public int getTravelHeight() {
        return compact ? ScreenUtil.dpToPx(192) : ScreenUtil.dpToPx(256);
    }

    private void startAnimations() {
        mainAnimator = new AnimatorSet();
        // The start position is captured once per build, and the end listener puts the finger back
        // here, so each loop begins from the same spot.
        final float startX = fingerIcon.getTranslationX();
        final float startY = fingerIcon.getTranslationY();
        // 第一张图，列表开始缓慢向上移动（手指也向上移动）
        final int travelHeight = getTravelHeight();
        AnimatorSet set = new AnimatorSet();
        // The list moves up by travelHeight while the finger moves to getFingerOffset, both over
        // 1000 ms, so the finger appears to drag the list.
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(listLayout, "translationY", 0, -travelHeight).setDuration(1000);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(fingerIcon, "translationY", startY, getFingerOffset()).setDuration(1000);
        set.play(animator6).with(animator7);
        set.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The highlight is applied only in compact mode. The loop's end listener clears it
                // by setting a null background.
                if (compact) {
                    //第一步结束后，我的项目高亮一下
                    myItemLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_transparent_selector_stroke3dpff00c858));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //我的项目高亮时，手指向左下方移动
        AnimatorSet f = new AnimatorSet();
        // Used only in compact mode: the finger moves 62dp left and 96dp down from the offset
        // reached in the first step.
        ObjectAnimator f1 = ObjectAnimator.ofFloat(fingerIcon, "translationX", startX, startX - ScreenUtil.dpToPx(62)).setDuration(1000);
        ObjectAnimator f2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", getFingerOffset(), ScreenUtil.dpToPx(96) + getFingerOffset()).setDuration(1000);
        f.play(f1).with(f2);
        f.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The click icon appears where the finger lands, and the next segment scales it.
                clickIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //手指点击
        AnimatorSet s = new AnimatorSet();
        // The click icon is scaled from 1 to 200 times its size over 500 ms, then hidden again
        // when the segment ends.
        ObjectAnimator s1 = ObjectAnimator.ofFloat(clickIcon, "scaleX", 1, 200).setDuration(500);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(clickIcon, "scaleY", 1, 200).setDuration(500);
        s.play(s1).with(s2);
        s.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 列表淡出，并透明度改变处理
        AnimatorSet t = new AnimatorSet();
        // Crossfade over 500 ms. The inner layout is made visible when the segment starts so its
        // fade-in can be seen. The list is set INVISIBLE rather than GONE at the end, so it keeps
        // its layout space.
        ObjectAnimator t1 = ObjectAnimator.ofFloat(listLayout, "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator t2 = ObjectAnimator.ofFloat(itemInsideLayout, "alpha", 0f, 1f).setDuration(500);
        t.play(t1).with(t2);
        t.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
                itemInsideLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //手指移回，点击开关
        AnimatorSet k = new AnimatorSet();
        // This step reverses the 62dp left move and lifts the finger by 64dp. In compact mode
        // (offset -164dp) it ends at -164 + 96 − 64 = -132dp.
        ObjectAnimator k1 = ObjectAnimator.ofFloat(fingerIcon, "translationX", startX - ScreenUtil.dpToPx(62), startX).setDuration(1000);
        ObjectAnimator k2 = ObjectAnimator.ofFloat(fingerIcon, "translationY", getFingerOffset() + ScreenUtil.dpToPx(96), getFingerOffset() + ScreenUtil.dpToPx(96) - ScreenUtil.dpToPx(64)).setDuration(1000);
        k.play(k1).with(k2);
        k.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The check-click icon is shown once the finger reaches the switch. The next
                // segment scales it and shows it again when it starts.
                clickCheckIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //checkbox从左到右移动
        AnimatorSet c = new AnimatorSet();
        ObjectAnimator c1 = ObjectAnimator.ofFloat(clickCheckIcon, "scaleX", 1, 56).setDuration(300);
        ObjectAnimator c2 = ObjectAnimator.ofFloat(clickCheckIcon, "scaleY", 1, 56).setDuration(300);
        // The round knob slides 16dp right over 300 ms while the click icon scales to 56 times its
        // size.
        ObjectAnimator c3 = ObjectAnimator.ofFloat(checkRoundView, "translationX", 0, ScreenUtil.dpToPx(16)).setDuration(300);
        c.play(c1).with(c2).with(c3);
        c.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start of the switch step the check background and status text are
                // swapped. At its end the other drawable and text are applied, and the knob and
                // click icon are hidden.
                clickCheckIcon.setVisibility(View.VISIBLE);
                checkView.setBackgroundResource(R.drawable.f6);
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.d75);
                checkRoundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckIcon.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.x71);
                checkRoundView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_status)).setText(R.string.d74);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 手指与视图依次淡出
        AnimatorSet g = new AnimatorSet();
        ObjectAnimator g1 = ObjectAnimator.ofFloat(itemInsideLayout, "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator g2 = ObjectAnimator.ofFloat(fingerIcon, "alpha", 1f, 0f).setDuration(500);
        // The finger fades first and the inner view fades after it, following a 700 ms pause that
        // holds the final switch state on screen.
        g.setStartDelay(700);
        g.play(g2).before(g1);
        g.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 按模式串联各段动画
        if (compact) {
            // Compact order is set, f, s, t, k, c, which includes both finger moves between the
            // list and the switch.
            mainAnimator.play(set).before(f);
            mainAnimator.play(f).before(s);
            mainAnimator.play(s).before(t);
            mainAnimator.play(t).before(k);
            mainAnimator.play(k).before(c);
        } else {
            // Non-compact order is set, s, t, c. It skips f and k, so the finger never moves
            // sideways.
            mainAnimator.play(set).before(s);
            mainAnimator.play(s).before(t);
            mainAnimator.play(t).before(c);
        }
        // Both orders end with c followed by g, so the end of g ends mainAnimator and triggers its
        // reset listener.
        mainAnimator.play(c).before(g);
        // 最后恢复状态处理，并重新开始动画
        mainAnimator.addListener(new Animator.AnimatorListener() {


            // The status text is reset each time the loop starts, because the switch step changes
            // it.
            @Override
            public void onAnimationStart(Animator animation) {
                ((TextView) (findViewById(R.id.tv_status))).setText(R.string.d75);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listLayout.clearAnimation();
                fingerIcon.clearAnimation();
                itemInsideLayout.clearAnimation();
                clickIcon.clearAnimation();
                clickCheckIcon.clearAnimation();
                listLayout.setTranslationX(listLayout.getTranslationX());
                listLayout.setTranslationY(listLayout.getTranslationY());
                // Only the finger's translation is restored. The list needs no reset because
                // animator6 starts from an explicit 0 on every run.
                fingerIcon.setTranslationX(startX);
                fingerIcon.setTranslationY(startY);

                //我的项目恢复
                myItemLayout.setBackgroundDrawable(null);

                // 手指恢复
                fingerIcon.setAlpha(1.0f);
                // 列表恢复
                listLayout.setAlpha(1.0f);
                // 视图恢复
                itemInsideLayout.setAlpha(1.0f);
                // These resets mirror the changes made by the switch segment, so the next
                // iteration starts from the same look.
                checkView.setBackgroundResource(R.drawable.x67);
                ((TextView) (findViewById(R.id.tv_status_0))).setText(R.string.d75);

                listLayout.setVisibility(View.VISIBLE);
                itemInsideLayout.setVisibility(View.GONE);
                clickCheckIcon.setVisibility(View.GONE);
                clickIcon.setVisibility(View.GONE);
                fingerIcon.setVisibility(View.VISIBLE);
                // Restarting from its own end listener makes the loop endless. It stops only when
                // onDetachedFromWindow removes this listener and cancels.
                mainAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mainAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // The isShowing and closing guard ensures that repeated back presses or OK taps start the
        // close animation only once.
        if (isShowing() && !closing) {
            // Detaching the OK listener stops taps during the close from calling onBackPressed
            // again.
            okButton.setOnClickListener(null);
            closing = true;
            AnimatorSet allAnim = new AnimatorSet();
            // The pivot is the right edge at half height, so the shrink and rotation collapse
            // toward the right side.
            mainLayout.setPivotX(mainLayout.getWidth());
            mainLayout.setPivotY(mainLayout.getHeight()/2);

            //动画放大一下后，旋转同时横纵压缩
            AnimatorSet a2 = new AnimatorSet();
            AnimatorSet a3 = new AnimatorSet();
            ObjectAnimator a4 = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1, 1.05f).setDuration(200);
            ObjectAnimator a5 = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1, 1.05f).setDuration(200);
            a3.play(a4).with(a5);
            ObjectAnimator a1 = ObjectAnimator.ofFloat(mainLayout, "scaleX", 1.05f, 0f).setDuration(500);
            ObjectAnimator a6 = ObjectAnimator.ofFloat(mainLayout, "scaleY", 1.05f, 0f).setDuration(500);
            ObjectAnimator a7 = ObjectAnimator.ofFloat(mainLayout, "rotation", 0f, -22.5f).setDuration(500);
            ObjectAnimator a8 = ObjectAnimator.ofFloat(okButton, "alpha", 1f, 0f).setDuration(700);
            ObjectAnimator a9 = ObjectAnimator.ofInt(findViewById(R.id.layout_click), "backgroundColor", ResourceHelper
                    .getColorById(R.color.color_transparent), ResourceHelper
                    .getColorById(R.color.color_transparent));
            a9.setEvaluator(new ArgbEvaluator());
            a9.setDuration(700);
            // Timeline: 200 ms growing to 1.05, then 500 ms shrinking to 0 while rotating -22.5°.
            // This totals 700 ms, the same length as the OK fade and the a9 animation running
            // alongside.
            a2.play(a1).with(a6).with(a7).after(a3);
            allAnim.play(a2).with(a8).with(a9);

            // Set on the whole set, so every child animation accelerates.
            allAnim.setInterpolator(new AccelerateInterpolator());
            allAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The isShowing check skips dismiss when an event has already closed the
                    // dialog during the animation.
                    if (isShowing()) {
                        dismiss();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            allAnim.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here covers every path that calls dismiss: the close animation and both
        // event handlers.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagBuilder ev) {
        // Event-driven closes skip the animation. The isShowing check avoids a second dismiss if
        // the dialog is already gone.
        if (isShowing()) {
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScreenOffEvent ev) {
        if (isShowing()) {
            dismiss();
        }

    }
}
