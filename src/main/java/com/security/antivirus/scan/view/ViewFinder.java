package com.security.antivirus.scan.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    // Child views found once are cached in a SparseArray kept as a tag on the parent
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int viewId) {
        // The cache lives in a tag under a fixed key, one cache per parent view.
        SparseArray<View> viewCache = (SparseArray<View>) parent.getTag(2130706432);
        if (viewCache == null) {
            viewCache = new SparseArray<View>(5);
            parent.setTag(2130706432, viewCache);
        }

        View childView = viewCache.get(viewId);
        // A null result is stored like a miss, so an absent id is looked up again on every call.
        if (childView == null) {
            childView = parent.findViewById(viewId);
            viewCache.put(viewId, childView);
        }

        return (T) childView;
    }
}
