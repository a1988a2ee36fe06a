/*
 * Stores the application context and asks the log core manager to resend any log batch that was
 * cached after a failed send.
 */
package com.common.sdk.base.manager;

import android.content.Context;

/**
 * SDK日志入口
 */
public class EventLogger {
    private static Context mContext;

    // 初始化日志，补发上次未发送成功的日志
    public static void init(Context context) {
        // Keeps the application context rather than the caller's.
        mContext = context.getApplicationContext();
        LogCoreManager.getManager(mContext).reissueLogEvent(mContext);
    }
}
