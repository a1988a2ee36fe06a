/*
 * A horizontal LinearLayout that lets its children take taps until a drag starts, then takes the
 * gesture and scrolls its content with the finger. Both listener types get every event:
 * setSlideState tells both of each state change, and the release handler reports a delete, a
 * content click or open, or a snap back. downX, downY and dragging are shared by the intercept and
 * touch handlers and are reset on each new press.
 */
package com.security.antivirus.scan.view.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A list row that follows a horizontal drag. Released past a third of its width it slides out
 * (state 2) and reports a delete; released earlier it goes back (state 0). A tap without a drag
 * reports a content click. State 1 is a drag in progress.
 */
public class SwipeLayout extends LinearLayout {

    public interface SlideListener {
        void onSlideStateChanged(View view, int state);

        void onSwipeDelete(View view);

        void onContentClick(View view);
    }

    public interface OnSlideListener {
        void onSlide(View view, int state);

        void onDelete(View view);

        void onOpen(View view);
    }

    private SlideListener slideListener;
    private OnSlideListener onSlideListener;
    /**
     * 0 at rest, 1 while dragging, 2 after a swipe out; callers can also set it directly.
     */
    private int slideState;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * The platform's minimum travel before a move counts as a drag.
     */
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The two overloads store different listener types, and each is notified on its own, so a row
     * can have one of each.
     */
    public void setOnSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public int getSlideState() {
        return slideState;
    }

    public void setSlideState(int state) {
        slideState = state;
        if (slideListener != null) {
            slideListener.onSlideStateChanged(this, state);
        }
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, state);
        }
    }

    public void close() {
        // Only moves the content back; it leaves slideState unchanged and notifies no listener.
        scrollTo(0, 0);
    }

    public void resetScroll() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture only when horizontal travel passes the slop and exceeds
                // vertical travel, so vertical scrolling still reaches the parent. The disallow
                // call keeps the parent from taking the gesture back.
                if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child took the press, and here vertical travel is not compared.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Reports state 1 once per drag rather than on every move.
                    if (slideState != 1) {
                        setSlideState(1);
                    }
                    // A drag of 50 px to the left gives scrollX 50, which moves the content left.
                    scrollTo((int) (downX - ev.getX()), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (slideListener != null) {
                        slideListener.onContentClick(this);
                    }
                    if (onSlideListener != null) {
                        onSlideListener.onOpen(this);
                    }
                } else if (Math.abs(getScrollX()) > getWidth() / 3) {
                    scrollTo(getScrollX() > 0 ? getWidth() : -getWidth(), 0);
                    setSlideState(2);
                    if (slideListener != null) {
                        slideListener.onSwipeDelete(this);
                    }
                    if (onSlideListener != null) {
                        onSlideListener.onDelete(this);
                    }
                } else {
                    close();
                    setSlideState(0);
                }
                // Cleared so the next gesture starts fresh.
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always returns to rest and never deletes.
                close();
                setSlideState(0);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
