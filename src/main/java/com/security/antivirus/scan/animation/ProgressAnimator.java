/*
 * Drives a 0–100 progress value with chained ValueAnimators and reports each changed integer to
 * the listener. start runs to 50, then each segment end in mode 1 halves the remaining gap, so
 * progress creeps toward 100. finish switches to mode 2 and runs straight to 100. Each segment
 * replaces the previous animator and starts from the current progress.
 */
package com.security.antivirus.scan.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

public class ProgressAnimator
{
    public interface ProgressListener
    {
        void onProgress(int value);
    }

    private int progress;

    private int target;

    private int lastReported;

    private ProgressListener listener;

    private int mode;

    private ValueAnimator animator;

    private long duration = 2000;

    /**
     * Must be set before start, since updates call the listener without a null check.
     */
    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    public void start(long duration)
    {
        this.progress = 0;

        target = 50;

        mode = 1;

        this.duration = duration;

        startAnimator();
    }

    class ProgressEndListener implements Animator.AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animation)
        {

        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (progress < 100 && mode == 1)
            {
                extendTarget();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {

        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {

        }
    }

    class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener
    {
        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            Integer i = (Integer) animation.getAnimatedValue();

            progress = i;

            // lastReported starts at 0, so an initial 0 on a fresh instance is not reported.
            if (lastReported != progress)
            {
                listener.onProgress(progress);

                lastReported = progress;
            }
        }
    }

    private void startAnimator()
    {
        if (animator != null && animator.isRunning())
        {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(progress, target);

        animator.setDuration(duration);

        animator.setRepeatCount(0);

        animator.addUpdateListener(new ProgressUpdateListener());

        animator.addListener(new ProgressEndListener());

        animator.start();
    }

    // Moves halfway towards 100, at least by one step
    private void extendTarget()
    {
        // Example: from 50 the targets go 75, 87, 93, 96, 98, 99. At 99 the half is 0 and is
        // raised to 1, giving 100, after which the end listener stops extending.
        int extend = (100 - progress) / 2;

        if (extend < 1) extend = 1;

        target = progress + extend;

        startAnimator();
    }

    public void finish(long duration)
    {
        // mode must change before startAnimator. Cancelling the running segment also ends it, and
        // its end listener would otherwise extend again.
        mode = 2;

        this.duration = duration;

        target = 100;

        startAnimator();
    }
}
