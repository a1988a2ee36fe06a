package com.security.antivirus.scan.model.entity;

/**
 * A stored notification in MESSAGE_SECURITY_INFO: the same columns as NotificationInfo2.
 */
public class MessageSecurityInfo extends NotificationInfo2 {

    public MessageSecurityInfo(Long id, String packageName, int notificationId, int count, String tag, String key,
            String text, String subText, long postTime) {
        super(id, packageName, notificationId, count, tag, key, text, subText, postTime);
    }
}
