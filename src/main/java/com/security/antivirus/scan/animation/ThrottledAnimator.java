/*
 * Chains two ValueAnimators. A linear one runs over half the duration up to the smaller of total
 * and 50 MB. Only when total is larger, a FastOutSlowIn one follows over two thirds of the
 * duration, easing the rest along a log curve. lastNotified and the listener are fields, so a
 * later animateValue call replaces the listener and shares the throttle clock.
 */
package com.security.antivirus.scan.animation;

import android.animation.ValueAnimator;

/**
 * Counts a value from 0 up to total for display, and passes at most one value per minInterval
 * milliseconds to the listener, and always the final one.
 */
public class ThrottledAnimator
{
    public interface ValueListener
    {
        void onValue(long value);
    }

    private long minInterval = 50;

    private long lastNotified = 0;

    private ValueListener listener;

    // Forwards a value only when more than minInterval ms passed since the last one
    private void notifyListener(long value)
    {
        if (listener == null)
        {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // The first call only starts the clock, so the first value after construction is dropped.
        if (lastNotified == 0)
        {
            lastNotified = currentTime;
        }

        // The check is strictly greater: with minInterval 50, a value exactly 50 ms after the
        // previous one is still dropped.
        if (currentTime - lastNotified > minInterval)
        {
            listener.onValue(value);

            lastNotified = currentTime;
        }
    }

    // Forwards the last value of an animation regardless of minInterval
    private void notifyFinal(long value)
    {
        if (listener != null)
        {
            listener.onValue(value);
        }
    }

    public void animateValue(final long duration, final long total, long minInterval, final ValueListener listener)
    {
        this.minInterval = minInterval;

        this.listener = listener;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

        valueAnimator.setDuration(duration / 2);

        // 50 * 1024 * 1024 = 52,428,800; the int product fits, so it does not overflow before
        // widening to long.
        final long FIFTY_MB = 50 * 1024 * 1024;

        // First phase counts linearly up to at most 50 MB
        final long cap = total > FIFTY_MB ? FIFTY_MB : total;

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Float value = (Float) animation.getAnimatedValue();

                long size = (long) (value * cap);

                // Only reached when total fits within cap, because then cap equals total; at value
                // 1 size equals total and the exact total is delivered. It also covers total 0,
                // where every frame matches.
                if (size >= total)
                {
                    if (value >= 1)
                    {
                        notifyFinal(total);
                    }
                    else
                    {
                        notifyListener(total);
                    }
                }
                else
                {
                    notifyListener(size);

                    // size reaches cap only when value reaches 1, so the second phase starts from
                    // the last frame of the first.
                    if (size >= cap)
                    {
                        // Second phase slows down logarithmically towards the total
                        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 300 * 9);

                        valueAnimator.setDuration(duration * 2 / 3);

                        valueAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                Float value = (Float) animation.getAnimatedValue();

                                // log10(1 + v/300) runs from 0 to 1 as v goes from 0 to 2700. For
                                // example, with total 150 MB and v 300 it gives log10 2 ≈ 0.301,
                                // so the size is about 50 + 0.301 × 100 ≈ 80 MB.
                                double log = Math.log10(1 + value / 300);

                                long size = Math.min((long) (log * (total - cap) + cap), total);

                                if (value >= 300 * 9)
                                {
                                    notifyFinal(size);
                                }
                                else
                                {
                                    notifyListener(size);
                                }
                            }
                        });

                        valueAnimator.start();
                    }
                }
            }
        });

        valueAnimator.start();
    }
}
