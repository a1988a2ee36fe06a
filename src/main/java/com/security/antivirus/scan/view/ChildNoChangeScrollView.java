package com.security.antivirus.scan.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that keeps its scroll position when a child takes focus or changes size, so a
 * list refreshed inside it does not jump.
 */
public class ChildNoChangeScrollView extends ScrollView {
    public ChildNoChangeScrollView(Context context) {
        super(context);
    }

    public ChildNoChangeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildNoChangeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
