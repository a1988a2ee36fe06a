package com.security.antivirus.scan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Common base dialog that forwards its two actions to a {@link Callback}.
 */
public class BaseDialog extends Dialog {
    /**
     * onFirst and onSecond are reported through the null-checked notify methods below.
     */
    public interface Callback {
        public void onFirst();

        public void onSecond();
    }

    protected Callback listener;

    public BaseDialog(Context context, Callback l) {
        super(context);
        listener = l;
    }

    protected final void notifyFirst() {
        if (listener != null) {
            listener.onFirst();
        }
    }

    protected final void notifySecond() {
        if (listener != null) {
            listener.onSecond();
        }
    }

    /**
     * Dismisses first, then drops the listener, so any later notify call does nothing.
     */
    protected final void dismissAndClear() {
        dismiss();
        listener = null;
    }

    /**
     * set click listener for specified view.
     */
    public final void setClickListener(int id, View.OnClickListener listener) {
        // The id must exist in the current content view, or this throws NullPointerException.
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * set click listeners for specified views.
     */
    public final void setClickListeners(int[] ids, View.OnClickListener listener) {
        for (int i : ids) {
            setClickListener(i, listener);
        }
    }

    /**
     * Get view instance as the given subtype, avoiding using cast like ((TextView)findViewById(int)).
     * Returns null if the view is not found.
     */
    protected <T extends View> T findViewTyped(Class<T> clazz, int id) {
        View view = findViewById(id);
        return view == null ? null : (T) view;
    }
}
