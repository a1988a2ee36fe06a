package com.security.antivirus.scan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.security.antivirus.scan.app.ApplicationEx;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    private static String defaultParentType = "";
    /**
     * Creates a new intent for launching the specified activity class.
     * Parent type will be set to emtpy string.
     *
     * @param context
     * @param cls
     * @return intent for launching the specified activity.
     */
    public static Intent createIntent(final Context context, final Class<?> cls) {
        final Intent intent = new Intent(context, cls);
        intent.putExtra("parent_type", "");
        if (Activity.class.isAssignableFrom(context.getClass()) == false) {
            // Set this flag if you are using non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Creates a new intent for launching the specified activity class and
     * attribute the user such action to the specified parent type.
     *
     * @param context
     * @param cls the class of the activity to be launched.
     * @param parentType the parent type.
     * @return intent for launching the specified activity.
     */
    public static Intent createIntentWithParentType(final Context context, final Class<?> cls, String parentType) {
        final Intent intent = createIntent(context, cls);
        intent.putExtra("parent_type", parentType);
        return intent;
    }

    /**
     * Starts the specified activity class, and attribute the user such action
     * to the specified parent type.
     *
     * @param context
     * @param cls the class of the activity to be launched.
     * @param parentType the parent type.
     */
    public static void startActivityWithParentType(final Context context, final Class<?> cls, String parentType) {
        if (context != null) {
            final Intent intent = IntentHelper.createIntentWithParentType(context, cls, parentType);
            context.startActivity(intent);
        }
    }


    /**
     * Finds all activities that can handle the given intent.
     *
     *
     * @param intent the to-be-queried intent.
     * @return The result of the query.
     */
    public static List<ResolveInfo> queryActivities(final Intent intent) {
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
        try {
            @SuppressWarnings("deprecation")
            final List<ResolveInfo> ras = ApplicationEx.getInstance().getApplicationContext().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            activities.addAll(ras);
        } catch (Exception ex) {}
        return activities;
    }

    public static boolean isSupported(){
        return false;
    }
}
