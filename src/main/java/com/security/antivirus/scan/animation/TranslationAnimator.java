/*
 * Builds ValueAnimators that move a view along X or Y by setting its translation from a float
 * range plus a fixed offset, and forwards lifecycle events to an optional callback. The X and Y
 * methods mirror each other, and the shorter overloads pass offset 0.
 */
package com.security.antivirus.scan.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class TranslationAnimator
{
    /**
     * Same as the offset overload with offset 0, so translation follows from..to directly.
     */
    public ValueAnimator animateTranslationX(View view, float from, float to, long duration, AnimUtil.AnimationCallback callback)
    {
        return animateTranslationX(view, from, to, 0, duration, callback);
    }

    /**
     * Returns the animator unstarted, so the caller must start it. Each frame sets translationX to
     * the animated value plus offset; for example, from 0 to 100 with offset 20 moves the view
     * from 20 to 120.
     */
    public ValueAnimator animateTranslationX(final View view, float from, float to, final float offset, long duration, final AnimUtil.AnimationCallback callback)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);

        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float f = (Float) animation.getAnimatedValue();

                // offset is captured once as final, so changing it needs a new animator.
                view.setTranslationX(f + offset);
            }
        });

        // A null callback only skips forwarding; the animation still runs and updates the view.
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationRepeat(animation);
                }
            }
        });

        return animator;
    }

    /**
     * Y counterpart of the offset-0 overload above.
     */
    public ValueAnimator animateTranslationY(View view, float from, float to, long duration, AnimUtil.AnimationCallback callback)
    {
        return animateTranslationY(view, from, to, 0, duration, callback);
    }

    /**
     * Unstarted like the X version; for example, from -50 to 0 with offset 10 sets translationY
     * from -40 to 10.
     */
    public ValueAnimator animateTranslationY(final View view, float from, float to, final float offset, long duration, final AnimUtil.AnimationCallback callback)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);

        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float f = (Float) animation.getAnimatedValue();

                view.setTranslationY(f + offset);
            }
        });

        // Lifecycle events are forwarded as in the X version, each guarded by its own null check.
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                if (callback != null)
                {
                    callback.onAnimationRepeat(animation);
                }
            }
        });

        return animator;
    }
}
