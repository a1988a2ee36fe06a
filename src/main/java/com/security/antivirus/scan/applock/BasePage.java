/*
 * Base for pages that own an inflated view tree and run their lifecycle hooks only after a
 * deferred initialization. The constructor inflates the layout and, unless told to skip, schedules
 * initView; otherwise initIfNeeded schedules it later. Until initView has run, resume, pause,
 * destroy, activate and deactivate skip their subclass hooks. Attaching the root view to a window
 * registers the page on the default EventBus, and detaching calls onDetach. destroy unregisters
 * the page from the bus.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.event.StubTen;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.DebugConfig;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePage {
    private int layoutRes;
    private ViewGroup rootView;
    private boolean initialized;
    protected boolean attaching;
    protected boolean active = false;
    /**
     * Held weakly, so the page alone does not keep the activity from being collected; get()
     * returns null once it has been.
     */
    protected WeakReference<Activity> activityRef;

    public BasePage(Activity activity, int layoutRes, boolean skipInit) {
        this.activityRef = new WeakReference<>(activity);
        this.layoutRes = layoutRes;

        LayoutInflater inflater = (LayoutInflater) ApplicationEx.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated through the application context with no parent, so the view exists before any
        // container takes it, and layout attributes on the XML root are not applied here.
        this.rootView = (ViewGroup) inflater.inflate(this.layoutRes, null);

        if (!skipInit) {
            initOnAttach();
        }

        if (DebugConfig.DEBUG)
            LogUtil.logDebug("-memory-detect", getClass().getName() + "-" + DebugTrace.getCallerMethodName());
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int resId) {
        return this.rootView.findViewById(resId);
    }

    public void setClickListener(int resId, View.OnClickListener listener) {
        findView(resId).setOnClickListener(listener);
    }

    public void setClickListeners(int[] resIds, View.OnClickListener listener) {
        for (int resId : resIds) {
            setClickListener(resId, listener);
        }
    }

    /**
     * The class argument only fixes T and the cast is unchecked, so a view of another type fails
     * with ClassCastException where the result is used; an id not in the tree yields null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findTypedView(Class<T> type, int resId) {
        View view = findView(resId);
        if (view == null)
            return null;
        else
            return (T) view;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isAttaching() {
        return attaching;
    }

    public void initIfNeeded() {
        if (!initialized && !attaching) {
            initOnAttach();
        }
    }

    /**
     * The attaching guard means a second call before initView has run neither adds another attach
     * listener nor schedules initView twice.
     */
    private void initOnAttach() {
        if (!attaching) {
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onDetach();
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    registerBus();
                }
            });
            attaching = true;
            // initView runs from this runnable, not here; only after it finishes do initialized
            // become true and attaching false, which the lifecycle methods below check.
            AsyncExecutor.postDelayed(0, new Runnable() {

                @Override
                public void run() {
                    initView();
                    initialized = true;
                    attaching = false;
                }
            });
        }
    }

    protected abstract void initView();

    /**
     * Paired with the constructor's log under the same tag, so debug builds can see when each page
     * instance is created and collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (DebugConfig.DEBUG)
            LogUtil.logDebug("-memory-detect", getClass().getName() + "-" + DebugTrace.getCallerMethodName());
    }

    /**
     * The active flag is recorded even before initialization, but onVisibilityChanged fires only
     * once initView has run.
     */
    public final void activate() {
        active = true;
        if (isInitialized()) {
            onVisibilityChanged(active);
        }
    }

    public final void deactivate() {
        active = false;
        if (isInitialized()) {
            onVisibilityChanged(active);
        }
    }

    protected void onVisibilityChanged(boolean isVisible) {
    }

    public final void resume() {
        if (isInitialized()) {
            onResume();
        }
    }

    protected void onResume() {
        // Empty implementation. Sub should override this
    }

    public final void pause() {
        if (isInitialized()) {
            onPause();
        }
    }

    protected void onPause() {
        // Empty implementation. Sub should override this
    }

    /**
     * Unregisters regardless of initialization, because registration follows window attachment
     * rather than initView; onDestroy still requires initialization.
     */
    public final void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isInitialized()) {
            onDestroy();
        }
    }

    protected void onDestroy() {
        // Empty implementation. Sub should override this
    }

    protected boolean needsEventBus() {
        return false;
    }

    /**
     * The isRegistered check lets the root be attached repeatedly, since EventBus rejects
     * registering the same subscriber twice.
     */
    protected void registerBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    protected void onDetach() {
        // Empty implementation. Sub should override this
    }

    /**
     * Gives every page a subscriber method, so EventBus.register accepts subclasses that declare
     * none of their own.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(StubTen event) {
    }

    /**
     * Uses the activity's resources while it is still alive and the application's otherwise;
     * either way the raw string passes through AppUtils2.decrypt before being returned.
     */
    public String getString2(int resId) {
        if (activityRef != null && activityRef.get() != null) {
            return AppUtils2.decrypt(activityRef.get().getResources().getString(resId));
        } else {
            return AppUtils2.decrypt(ApplicationEx.getInstance().getResources().getString(resId));
        }
    }
}
