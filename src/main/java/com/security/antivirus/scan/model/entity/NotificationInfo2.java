/*
 * A plain record of one notification with public fields and matching getters, and only id has a
 * setter. The other fields are filled by the full constructor or written directly. The no-argument
 * constructor leaves the references null and the numbers 0.
 */
package com.security.antivirus.scan.model.entity;

/**
 * A stored notification (NOTIFICATION_INFO): subText holds its title line, text its message line.
 */
public class NotificationInfo2 {
    /**
     * Boxed, so it can be null, as it is after the no-argument constructor.
     */
    public Long id;
    public String packageName;
    public int notificationId;
    public int count;
    public String tag;
    public String key;
    public String text;
    public String subText;
    public long postTime;

    public NotificationInfo2() {
    }

    public NotificationInfo2(Long id, String packageName, int notificationId, int count, String tag, String key,
            String text, String subText, long postTime) {
        this.id = id;
        this.packageName = packageName;
        this.notificationId = notificationId;
        this.count = count;
        this.tag = tag;
        this.key = key;
        this.text = text;
        this.subText = subText;
        this.postTime = postTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public long getPostTime() {
        return postTime;
    }
}
