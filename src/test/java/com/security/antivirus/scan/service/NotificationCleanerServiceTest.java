package com.security.antivirus.scan.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.security.antivirus.scan.data.dao.NotificationManager2;
import com.security.antivirus.scan.database.DatabaseManager;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.manager.PrefsManager;
import com.security.antivirus.scan.manager.notification.MessageSecurityManager;
import com.security.antivirus.scan.manager.notification.NotificationController;
import com.security.antivirus.scan.manager.notification.NotificationHelper;
import com.security.antivirus.scan.manager.notification.NotificationHistoryStore;
import com.security.antivirus.scan.model.entity.NotificationInfo;
import com.security.antivirus.scan.notifyfilter.NotificationFilter;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NotificationCleanerServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationCleanerService service;

    @Before
    public void setUp() {
        TestApp.resetSingletons(DatabaseManager.class, NotificationManager2.class,
                com.security.antivirus.scan.data.dao.MessageSecurityManager.class, NotificationFilter.class,
                NotificationHistoryStore.class, MessageSecurityManager.class, NotificationController.class, NotificationHelper.class);
        service = Robolectric.buildService(NotificationCleanerService.class).create().get();
    }

    @Test
    public void cleanerCancelsAndStoresOnlyAppsNotAllowed() throws Exception {
        PrefsManager.putBoolean("notify_manager_enable", true);
        NotificationFilter.getInstance().addEntry("com.example.allowed");
        // Both are showing when the listener hears of the newer one (one pass over the active ones).
        post("com.example.allowed", 1, false);
        post("com.example.noisy", 2, true);

        await(() -> NotificationManager2.getInstance().getAllNotifications().size() == 1);
        assertFalse(isActive("com.example.noisy"));
        assertTrue(isActive("com.example.allowed"));
        NotificationHistoryStore store = NotificationHistoryStore.getInstance();
        assertEquals(1, store.getRecordsByPackage("com.example.noisy", NotificationHistoryStore.StoreType.BLOCK).size());
        assertTrue(store.getRecordsByPackage("com.example.allowed", NotificationHistoryStore.StoreType.BLOCK).isEmpty());

        store.clearAll();
        assertEquals(0, store.getBlockedCount());
        assertTrue(NotificationManager2.getInstance().getAllNotifications().isEmpty());
    }

    @Test
    public void protectedAppIsHiddenAndKept() throws Exception {
        PrefsManager.putBoolean("message_security_enable", true);
        MessageSecurityManager.getInstance().addWhitelistPackage("com.example.chat");
        post("com.example.chat", 3, true);

        await(() -> MessageSecurityManager.getInstance().getTotalCount() == 1);
        assertFalse(isActive("com.example.chat"));
        NotificationInfo kept = MessageSecurityManager.getInstance().getNotificationGroups().get(0).get(0);
        assertEquals("com.example.chat", kept.key);
        assertEquals("Hello", kept.title);
        assertNotNull(kept.notification.contentIntent);
    }

    private void post(String pkg, int id, boolean heard) {
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "chat").setContentTitle("Hello")
                .setContentText("message " + id).setContentIntent(open).build();
        ShadowNotificationListenerService shadow = Shadow.extract(service);
        String key = shadow.addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (heard && sbn.getKey().equals(key)) {
                service.onNotificationPosted(sbn);
            }
        }
    }

    private boolean isActive(String pkg) {
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
