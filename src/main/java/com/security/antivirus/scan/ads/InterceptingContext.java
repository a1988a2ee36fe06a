/*
 * Wraps a Context so that activity launches go through unchanged and the intent's extra keys are
 * then scanned for browser or click-related markers; the scan stops at the first match and takes
 * no further action.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

public class InterceptingContext extends ContextWrapper {
    private String logTag = "ContextFb";
    private String sourceTag;
    public InterceptingContext(Context context) {
        super(context);
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch happens before the scan, so nothing in the scan can stop or alter it.
        super.startActivity(intent);
        // For an intent without extras, getExtras returns null; the resulting exception is
        // swallowed below.
        try {
            for (String key : intent.getExtras().keySet()) {
                if (!TextUtils.isEmpty(key) && (key.contains("com.android.browser.application_id") || key.contains("create_new_tab"))) {
                    String url = intent.getDataString();
                    if (!TextUtils.isEmpty(url) && url.split("=").length != 0) {
                        break;
                    }
                    break;
                } else if (!TextUtils.isEmpty(key) && (key.contains("browserURL") || key.contains("clientToken") || key.contains("viewType") || key.contains("handlerTime"))) {
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
