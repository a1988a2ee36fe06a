package com.security.antivirus.scan.animation;

import android.animation.Animator;

public class AnimUtil {

    /**
     * An animator listener that does nothing; users override the callbacks they need.
     */
    public static class AnimationCallback implements Animator.AnimatorListener {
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
    }
}
