/*
 * Builds a ValueAnimator that sets a view's X and Y scale together from one float and forwards
 * lifecycle events to an optional callback.
 */
package com.security.antivirus.scan.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class ScaleAnimator
{
    /**
     * Returns the animator unstarted, so the caller must call start. Each frame applies the same
     * value to both axes, keeping the aspect ratio, and a null callback just skips forwarding.
     */
    public ValueAnimator animateScale(final View view, float from, float to, long duration, final AnimUtil.AnimationCallback callback)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);

        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The cast holds because ofFloat produces Float values.
                Float f = (Float) animation.getAnimatedValue();

                view.setScaleX(f);

                view.setScaleY(f);
            }
        });

        // Each of the four lifecycle events is passed on with the same Animator instance.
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
