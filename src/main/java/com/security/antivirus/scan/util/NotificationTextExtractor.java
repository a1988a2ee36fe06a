package com.security.antivirus.scan.util;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.security.antivirus.scan.activity.NotificationCleanGuideActivity;
import com.security.antivirus.scan.activity.NotificationCleanActivity;
import com.security.antivirus.scan.manager.PermissionHelper;
import com.security.antivirus.scan.manager.PrefsManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationTextExtractor {

    static class LengthComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByLength((String) o1, (String) o2);
        }
        public int compareByLength( String o1, String o2 )
        {
            if ( o1.length() > o2.length() ) return -1;
            else if ( o1.length() < o2.length() ) return 1;
            else return 0;
        }
    }

    /**
     * Tries to extract the notification title and text from its extras
     * on {@link Build.VERSION_CODES#KITKAT} or later.
     *
     * Most notification has both title and text, while some may have just
     * one, or neither (e.g. foreground notification).
     *
     * @param notification
     * @return the title and text found, or null on older platforms.
     */
    private static List<String> extractTitleAndText(Notification notification) {
        final List<String> result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            result = null;
        } else {
            result = new ArrayList<String>();
            try {
                final String title = notification.extras.getString("android.title");
                if (TextUtils.isEmpty(title) == false) {
                    result.add(title);
                }
                final String text = notification.extras.getString("android.text");
                if (TextUtils.isEmpty(text) == false) {
                    result.add(text);
                }
            } catch (Exception e) {
                // Ignore silently.
            } catch (Throwable t) {

            }
        }
        return result;
    }

    /**
     * Best effort to parse the given notification.
     *
     * @param notification
     * @return the texts and times set on the content view, or null if there is no content view.
     */
    private static List<String> extractRemoteViewTexts(Notification notification) {
        final List<String> result;
        final RemoteViews rv = notification.contentView;
        if (rv == null) {
            result = null;
        } else {
            result = new ArrayList<String>();
            try {
                Field field = ((RemoteViews) rv).getClass().getDeclaredField("mActions");
                field.setAccessible(true);
                ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(rv);
                for (Parcelable p : actions) {
                    Parcel parcel = Parcel.obtain();
                    p.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);

                    // The tag tells which type of action it is; only tag 2 is read
                    int tag = parcel.readInt();
                    if (tag != 2) {
                        continue;
                    }

                    // View ID
                    parcel.readInt();

                    String methodName = parcel.readString();
                    if (methodName == null) {
                        continue;
                    }

                    // Save strings
                    else if (methodName.equals("setText")) {
                        // Parameter type
                        parcel.readInt();

                        // Store the actual string
                        String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                        if  (!TextUtils.isEmpty(t) && !t.equals("null"))
                            result.add(t);
                    }

                    // Save times
                    else if (methodName.equals("setTime")) {
                        // Parameter type
                        parcel.readInt();

                        String timestamp = new SimpleDateFormat("h:mm a").format(new Date(parcel.readLong()));
                        if (!TextUtils.isEmpty(timestamp))
                            result.add(timestamp);
                    }
                    parcel.recycle();
                }
            } catch (Exception e) {

            } catch (Throwable t) {
                // Ignore silently.
            }
        }
        return result;
    }

    /**
     * Sorts the non-empty content view texts by length, longest first, and returns
     * the second longest followed by the longest, or the only text followed by an empty string.
     *
     * @param notification the notification to translate
     * @return the lines found, empty if there are none
     */
    public static List<String> getContentLines(Notification notification) {
        List<String> content = NotificationTextExtractor.extractRemoteViewTexts(notification);
        if (content == null) {
            content = new ArrayList<String>();
        }
        List<String> content2 = new ArrayList();
        for (String noti:content){
            if (!TextUtils.isEmpty(noti))
                content2.add(noti);
        }
        List<String> ret = new ArrayList<String>();
        Collections.sort(content2, new LengthComparator());
        if(content2.size() == 1)
        {
            ret.add(content2.get(0));
            ret.add("");
        }
        else if(content2.size() > 1)
        {
            ret.add(content2.get(1));
            ret.add(content2.get(0));
        }
        return ret;
    }

    /**
     * Returns the title and text of the notification, falling back to the
     * content view texts when none are found.
     *
     * @param notification the notification to translate
     * @return the lines found, possibly null
     */
    public static List<String> getNotificationLines(Notification notification) {
        List<String> content = NotificationTextExtractor.extractTitleAndText(notification);
        if (content != null && content.size()>0) {
            return content;
        }
        return getContentLines(notification);
    }

    public static boolean isMonitoringEnabled(){
        boolean serviceEnabled = PermissionHelper.isNotificationListenerEnabled();
        boolean notifyManagerEnabled = isNotifyManagerEnabled();
        boolean messageSecurityEnabled = isMessageSecurityEnabled();

        return serviceEnabled && (notifyManagerEnabled || messageSecurityEnabled);
    }

    public static boolean isNotifyManagerEnabled(){
        return PrefsManager.getBoolean("notify_manager_enable",false);
    }

    public static boolean isMessageSecurityEnabled(){
        return PrefsManager.getBoolean("message_security_enable",false);
    }

    public static boolean isFirstEntry(){
        return PrefsManager.getBoolean("notify_first_entry_main_activity",true);
    }

    public static void setFirstEntry(boolean flag){
        PrefsManager.putBoolean("notify_first_entry_main_activity",flag);
    }

    public static void openNotificationCleanGuide(Context context,String parentType){
        if (PermissionHelper.isNotificationListenerEnabled()){
            IntentHelper.startActivityWithParentType(context,NotificationCleanActivity.class,parentType);
        } else {
            IntentHelper.startActivityWithParentType(context,NotificationCleanGuideActivity.class,parentType);
        }
    }
}
