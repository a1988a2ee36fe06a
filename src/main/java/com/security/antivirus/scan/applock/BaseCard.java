/*
 * Inflates a layout into a detached root view when the card is built, and defers the subclass's
 * view setup (onInitView) to a task posted through AsyncExecutor. Setup is scheduled in the
 * constructor when autoInit is false, and otherwise only when ensureInitialized is called. The
 * same scheduling step adds an attach listener, so attaching the root registers the card with the
 * default EventBus; destroy unregisters it. resume, pause, notifyShown and destroy reach their
 * hooks only after the posted setup has finished, so subclasses never get callbacks before their
 * views exist.
 */
package com.security.antivirus.scan.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.StubTen;
import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.DebugConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCard {
    /**
     * Set only by the posted setup task, after onInitView returns; every lifecycle hook below is
     * gated on it.
     */
    private boolean initialized; //是否完成初始化
    /**
     * True from scheduling until the posted task finishes; it stops a second attach listener and a
     * second onInitView.
     */
    protected boolean initPending; //初始化将被执行
    /**
     * Stored even before initialization, but the setup task does not replay it to
     * onVisibilityChanged.
     */
    protected boolean resumed = false;
    protected Context context;
    private int layoutId;
    private ViewGroup rootView;

    public BaseCard(Context activity, int layoutId, boolean autoInit) {
        this.context = activity;
        this.layoutId = layoutId;
        // Inflated with a null parent through the application's inflater, not the passed context,
        // so the root stays detached until a caller adds getRootView2 to a hierarchy.
        rootView = (ViewGroup) ((LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutId, null);
        // With autoInit true nothing is scheduled here; setup then waits for ensureInitialized.
        if (!autoInit) {
            setupLazyInit();
        }
        // Debug log of instance creation, paired with the one in finalize to follow object
        // lifetimes.
        if (DebugConfig.enabled) {
            LogUtil.logDebug("-memory-detect", this.getClass().getName() + "-" + DebugTrace.getCallerMethodName());
        }
    }

    public View getRootView2() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        this.findView(id).setOnClickListener(listener);
    }

    public void setClickListeners(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            this.setClickListener(id, listener);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected abstract void onInitView();

    /**
     * Does nothing when already initialized or already scheduled, so repeated calls are harmless.
     */
    public void ensureInitialized() {
        if (!initialized && !initPending) {
            setupLazyInit();
        }
    }

    private void setupLazyInit() {
        if (!initPending) {
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onAttached();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onDetached();
                }
            });

            initPending = true;
            // Run through AsyncExecutor instead of inline; the flags change only after onInitView
            // returns, so an exception there leaves initPending true and blocks later scheduling.
            AsyncExecutor.postDelayed(0L, new Runnable() {
                @Override
                public void run() {
                    onInitView();
                    initialized = true;
                    initPending = false;
                }
            });
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (DebugConfig.enabled) {
            LogUtil.logDebug("-memory-detect", this.getClass().getName() + "-" + DebugTrace.getCallerMethodName());
        }
    }

    /**
     * Both resume and pause store the state first and forward it only once initialized.
     */
    public final void resume() {
        resumed = true;
        if (isInitialized()) {
            onVisibilityChanged(resumed);
        }
    }

    public final void pause() {
        resumed = false;
        if (isInitialized()) {
            onVisibilityChanged(resumed);
        }
    }

    public final void notifyShown() {
        if (isInitialized()) {
            this.onShow();
        }
    }

    public final void destroy() {
        // Checked apart from initialization because registration happens on attach, which can come
        // before the posted setup has run.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isInitialized()) {
            this.onDestroy();
        }
    }

    protected void onVisibilityChanged(boolean visible) {

    }

    protected void onShow() {

    }

    protected void onDestroy() {

    }

    protected void onAttached() {
        // The guard matters because the root can be attached again after a detach, and onDetached
        // does not unregister; registration lasts until destroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onDetached() {

    }

    //空的订阅方法，保证注册时至少存在一个订阅方法
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(StubTen event) {}
}
