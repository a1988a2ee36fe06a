/*
 * Lazily builds one log manager around a SendLogManager. On each resend it reads the cached log
 * batch from ContentManager, sends it over HTTP, and clears the cache only when the send succeeds.
 */
package com.common.sdk.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.common.sdk.base.data.ContentManager;

/**
 * 日志缓存与发送：未发送成功的日志保存在 key_log_cache，解锁或初始化时补发
 */
public class LogCoreManager {
    private static volatile LogCoreManager manager = null;
    private final SendLogManager sendLogManager;

    private LogCoreManager(Context context) {
        sendLogManager = new SendLogManager(context);
    }

    public static LogCoreManager getManager(Context context) {
        if (manager == null) {
            synchronized (LogCoreManager.class) {
                if (manager == null) {
                    // The application context is passed so that SendLogManager never holds an
                    // Activity.
                    manager = new LogCoreManager(context.getApplicationContext());
                }
            }
        }
        return manager;
    }

    // 补发缓存的日志；发送中（key_is_send）时不重复发送
    public void reissueLogEvent(final Context context) {
        final ContentManager content = ContentManager.getManager(context);
        String cache = content.getString("key_log_cache", "");
        // Nothing is sent when the cache is empty or when the key_is_send flag is already true.
        if (TextUtils.isEmpty(cache) || content.getBoolean("key_is_send", false)) {
            return;
        }
        // The listener is replaced on every call. On error the cache stays in place, so the next
        // reissue sends the same batch again.
        sendLogManager.setListener(new SendLogManager.OnSendLogEventListener() {
            @Override
            public void onSuccessRequest() {
                // Writing an empty string lets the isEmpty check above skip the next reissue.
                content.put("key_log_cache", "");
            }

            @Override
            public void onErrorRequest() {
            }
        });
        sendLogManager.sendLogOfHttp(cache);
    }
}
