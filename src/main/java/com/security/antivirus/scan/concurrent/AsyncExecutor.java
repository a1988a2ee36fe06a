package com.security.antivirus.scan.concurrent;

import android.os.Looper;

import com.security.antivirus.scan.log.DebugTrace;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.DebugConfig;

/**
 * 异步线程；
 *
 */
public class AsyncExecutor {

    /** 运行AsyncRunnable的线程池 */
    private static volatile ExecutorManager executor;

    /**
     * 获取线程管理器；
     * @return 返回线程管理器
     */
    private static ExecutorManager getExecutor() {
        if (executor == null) {
            synchronized(AsyncExecutor.class){
                if (executor == null) {
                    executor = new ExecutorManager(12, 12, 10);

                    if(DebugConfig.DEBUG) {
                        LogUtil.logDebug("app_init", DebugTrace.getStackFrameInfo(1));
                    }
                }
            }
        }
        return executor;
    }

    /**
     * 运行异步任务
     * @param action 任务
     */
    public static void execute(Runnable action) {
        getExecutor().execute(action);
    }

    /**
     * 是否是主线程
     * @return  True or False
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 定时执行任务
     * @param delay 经过的时间（毫秒）
     * @param action 任务内容
     */
    public static void schedule(long delay, Runnable action) {
        getExecutor().schedule(delay, action);
    }

    /**
     * 重复定时执行任务
     * @param initialDelay 初始经过的时间（毫秒）
     * @param delay 任务间隔
     * @param action 任务
     */
    public static void scheduleAtFixedRate(long initialDelay, long delay, Runnable action) {
        getExecutor().scheduleAtFixedRate(initialDelay, delay, action);
    }

    /**
     * 以固定间隔重复执行任务
     * @param initialDelay 初始经过的时间（毫秒）
     * @param delay 任务间隔
     * @param command 任务
     */
    public static void scheduleWithFixedDelay(long initialDelay, long delay, Runnable command) {
        getExecutor().scheduleWithFixedDelay(initialDelay, delay, command);
    }

    /**
     * 撤销任务
     * @param action 任务
     * @return 是否撤销了任务
     */
    public static boolean cancel(Runnable action) {
        return getExecutor().cancel(action);
    }

    /**
     * 推迟任务一段时间后在主线程执行
     * @param delay 延迟时间（毫秒）
     * @param action 任务
     */
    public static void postDelayed(long delay, Runnable action) {
        getExecutor().postDelayed(delay, action);
    }

    /**
     * 在主线程执行任务
     * @param action 任务
     */
    public static void post(Runnable action) {
        getExecutor().post(action);
    }

    /**
     * 在串行线程中排队执行
     * @param action 任务
     */
    public static void enqueue(Runnable action) {
        getExecutor().enqueue(action);
    }

}
