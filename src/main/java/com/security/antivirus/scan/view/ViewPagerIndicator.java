/*
 * A horizontal row of weighted title TextViews, with a cursor bar drawn along the bottom edge.
 * setViewPager adds a page listener that moves the cursor by the fractional page position on every
 * scroll and forwards all three page events to the PageChangeListener. Tapping a title calls
 * setCurrentItem on the attached pager. The cursor is painted in dispatchDraw after the children,
 * so it lies on top of them.
 */
package com.security.antivirus.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab titles over a ViewPager with a cursor line under the current tab; a tap on a title selects
 * its page, and page changes are passed on to the PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {

    public interface PageChangeListener {
        void onPageScrolled(int position, float offset, int offsetPixel);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * How many tabs share the row's width. Both each tab's weight and the cursor's width are
     * computed from it.
     */
    private int visibleTabCount = 1;
    private boolean cursorFillTab;
    private float cursorOffset;
    private ViewPager viewPager;
    private PageChangeListener listener;
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        cursorPaint.setColor(Color.WHITE);
    }

    public void setVisibleTabCount(int count) {
        visibleTabCount = count;
    }

    public void setCursorFillTab(boolean fill) {
        cursorFillTab = fill;
    }

    /**
     * Rebuilds every tab from the list. Call setVisibleTabCount first, because each tab's weight
     * is taken from the current count here. With count 4 and a weight sum of 1, each tab gets a
     * quarter of the width.
     */
    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setViewPager do nothing.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f / visibleTabCount));
        }
        setWeightSum(1f);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager, int position) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page 1 scrolled 40% toward page 2 gives 1.4, which puts the cursor 1.4 tab
                // widths in.
                cursorOffset = position + positionOffset;
                invalidate();
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        // The offset is set directly so the cursor shows at the start page before any scroll
        // callback arrives.
        pager.setCurrentItem(position);
        cursorOffset = position;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the cursor covers their bottom edge.
        super.dispatchDraw(canvas);
        float tabWidth = getWidth() / (float) visibleTabCount;
        float cursorWidth = cursorFillTab ? tabWidth : tabWidth / 3;
        // Centers the cursor within its tab. At width 900 with 3 tabs, tabWidth is 300 and an
        // unfilled cursor is 100 wide, so at offset 1 its left edge is 300 + 100 = 400.
        float left = cursorOffset * tabWidth + (tabWidth - cursorWidth) / 2;
        // The cursor is 3 dp tall and sits on the bottom edge.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, left + cursorWidth, getHeight(), cursorPaint);
    }
}
