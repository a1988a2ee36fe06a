/*
 * Drives an action through a one-way state machine, from STATE_NONE to STARTED to RUNNING and then
 * FINISHED or CANCELLED, reporting each step to a Listener. Each transition checks the current
 * state, builds an ActionResult with the subclass's createResult, stamps status, delay and action
 * on it, and posts the callback through AsyncExecutor. start arms timeoutRunnable once onStarted
 * is delivered. finishAction disarms it and holds onFinished until delay has passed since start,
 * while timeout() moves to CANCELLED and drops the listener. Subclasses call start, markRunning
 * and finishAction in that order.
 */
package com.security.antivirus.scan.task2;

import android.content.Context;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.concurrent.ScheduledTask;
import com.security.antivirus.scan.model.entity.ActionResult;

public abstract class TimedAction extends ScheduledTask {
    /**
     * The numeric codes do not follow declaration order, and getCode returns the value given here,
     * not ordinal().
     */
    public static enum ActionType {
        //NONE动作
        ACTION_NONE(-1),
        //静态查DNS
        ACTION_DNS_SAFE(1),
        //静态检测WIFI
        ACTION_WIFI_ENCRYPT(4),
        //静态检测SSL
        ACTION_SSL_SAFE(2),
        //静态检测ARP
        ACTION_ARP_SAFE(3),
        //静态检测ROOT
        ACTION_ROOT_SAFE(5),
        //查恶意软件
        ACTION_SPITE_APP(6),
        //查病毒木马
        ACTION_VIRUS(7),
        //卸载重复软件
        ACTION_MULTI_APP(8),
        //检测风险，检测风险WIFI
        ACTION_RISK_UNKNOWN_WIFI(9),
        //检测风险，检测风险来源软件
        ACTION_RISK_INSTALL_SOURCE(10),
        //检测风险，检测浏览器记录
        ACTION_RISK_BROWSER_RECORD(11),
        //检测风险，检测WIFI 历史
        ACTION_RISK_WIFI_CONNECT_RECORD(12),
        //检测风险，检测剪贴板
        ACTION_RISK_CLIPBOARD_RECORD(13),
        //检测风险，检测实时防护
        ACTION_REAL_TIME_PROTECT(14),
        //检测风险，检测新安装的软件
        ACTION_NEW_INSTALL_SCAN(15);

        private int code;

        ActionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface Listener {
        public void onStarted(ActionResult result);

        public void onRunning(ActionResult result);

        public void onFinished(ActionResult result);

        public void onCancelled(ActionResult result);
    }

    protected Context context;

    protected Listener listener;

    protected static final int STATE_NONE = -1;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_RUNNING = 2;
    protected static final int STATE_FINISHED = 3;
    protected static final int STATE_CANCELLED = 4;
    protected long startTime;

    protected ActionType action;
    /**
     * Holds one of the STATE_ constants and only moves forward, since each transition method acts
     * only from the states it checks.
     */
    protected int state;
    /** 最小展示时间（毫秒） */
    protected long delay;
    /**
     * The number of milliseconds after onStarted is delivered before timeout() fires, unless
     * finishAction cancels it first.
     */
    protected long timeout;

    protected boolean paused;

    /**
     * Kept as a single instance so that finishAction cancels the same runnable that start
     * scheduled.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeout();
        }
    };

    public TimedAction(final Listener listener) {
        this.context = ApplicationEx.getInstance();
        this.action = ActionType.ACTION_NONE;
        // delay is left at 0 here. Subclasses set it in applyDefaults or through setDelay.
        this.state = STATE_NONE;
        this.timeout = 10000L;
        this.paused = false;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    protected void start() {


        // Only the first call acts, and repeat calls are ignored.
        if (state == STATE_NONE) {
            state = STATE_STARTED;
            startTime = System.currentTimeMillis();

            // The result is built on the calling thread, so it captures the state as it is now,
            // not as it is when the callback runs.
            final ActionResult result = createResult();
            result.status = state;
            result.minRunningTime = delay;
            result.actionType = action;

            AsyncExecutor.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStarted(result);
                        // The timeout is armed only if a listener is set when onStarted is
                        // delivered, so an action without a listener never times out.
                        AsyncExecutor.postDelayed(timeout, timeoutRunnable);
                    }

                }
            });

        }
    }

    protected void markRunning() {
        if (this.state == STATE_STARTED) {
            this.state = STATE_RUNNING;
            final ActionResult result = createResult();
            result.status = state;
            result.minRunningTime = delay;
            result.actionType = action;
            AsyncExecutor.post(new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRunning(result);
                    }
                }
            });

        }
    }

    protected void finishAction() {
        if (state == STATE_RUNNING || state == STATE_STARTED) {
            state = STATE_FINISHED;
            final ActionResult result = createResult();
            result.status = state;
            result.minRunningTime = delay;
            result.actionType = action;

            long runningTime = System.currentTimeMillis() - startTime;
            // For example, a delay of 5000 ms with 1200 ms elapsed gives a 3800 ms wait, and 6000
            // ms elapsed gives 0.
            long awaitTime = runningTime < delay ? delay - runningTime : 0;
            // Even if the timeout still ran, the state is already FINISHED, so timeout() would do
            // nothing.
            AsyncExecutor.cancel(timeoutRunnable);
            AsyncExecutor.postDelayed(awaitTime, new Runnable() {

                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinished(result);
                    }
                }
            });

        }
    }

    protected abstract ActionResult createResult();

    public void timeout() {
        // A finished action cannot be cancelled, and after cancelling, the state check in
        // finishAction turns it into a no-op.
        if (state == STATE_RUNNING || state == STATE_STARTED) {
            this.state = STATE_CANCELLED;
            if (listener != null) {
                final ActionResult result = createResult();
                result.status = state;
                result.minRunningTime = delay;
                result.actionType = action;
                AsyncExecutor.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCancelled(result);
                            // Clearing the listener after onCancelled releases the reference, and
                            // any later callback from this action finds it null and skips it.
                            listener = null;
                        }
                    }
                });

            }
        }
    }
}
