/*
 * Captures one posted notification: its key, numeric id, tag, package, title, text, post time and
 * the Notification object itself.
 */
package com.security.antivirus.scan.model.entity;

import android.app.Notification;
import android.text.TextUtils;

public class NotificationInfo {
    public int notificationId;
    public String packageName;
    public String title;
    public String text;
    public String key;
    public String tag;
    public Notification notification;
    public long postTime;

    /**
     * Returns true when text is null or has length zero, as decided by TextUtils.
     */
    public boolean isTextEmpty() {
        return TextUtils.isEmpty(text);
    }

    /**
     * The packageLabel argument is stored as title, and message is stored as text.
     */
    public NotificationInfo(String key, int id, String tag, String packageName, String packageLabel, String message,
                            long postTime, Notification notification) {
        super();
        this.key = key;
        this.notificationId = id;
        this.tag = tag;
        this.packageName = packageName;
        this.title = packageLabel;
        this.text = message;
        this.notification = notification;
        this.postTime = postTime;
    }


    /**
     * Two infos are equal when both notification id and key match, and all other fields are
     * ignored. This instance's key must be non-null, or the comparison throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NotificationInfo && this.notificationId == ((NotificationInfo) obj).notificationId
                && this.key.equals(((NotificationInfo) obj).key)) {
            return true;
        } else {
            return false;
        }
    }
}
