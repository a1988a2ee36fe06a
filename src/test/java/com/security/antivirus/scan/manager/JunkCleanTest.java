/*
 * Writes files of known sizes under Robolectric's external storage and runs the junk scanner over
 * them. The total comes off the event bus and the per-section sizes come from GarbageScanCore.
 * Cleaning picks scanned groups by path, hands them to CleanTaskQueue and polls, idling the
 * looper, until the files are gone. A last test checks that ThrottledAnimator's counted value ends
 * exactly on the total.
 */
package com.security.antivirus.scan.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.animation.ThrottledAnimator;
import com.garbage.model.JunkItem;
import com.garbage.model.ScanItemGroup;
import com.garbage.scan.GarbageScanCore;
import com.security.antivirus.scan.event.TimestampHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Junk on the host's external storage: found with its sizes by the pre-scan, cleaned when ticked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class JunkCleanTest {

    /**
     * Subscriber for the scan's total; -1 marks that no event has come yet, so waitFor can tell an
     * answer of 0 from none.
     */
    public static class JunkSizeListener {
        final AtomicLong size = new AtomicLong(-1);

        @Subscribe
        public void onEvent(TimestampHolder event) {
            // The scanner's total size arrives in the event's timestamp field.
            size.set(event.timestamp);
        }
    }

    @Test
    public void preScanFindsTheJunkFilesWithTheirSizes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Of the six files below, all but Pictures/photo.jpg are expected as junk, so the total is
        // 1000 + 2000 + 3000 + 400 + 500 = 6900 bytes.
        write(new File(root, "Download/old.apk"), 1000);
        write(new File(root, "Android/data/" + pkg + "/cache/thumbs.bin"), 2000);
        write(new File(root, "Android/data/com.removed.app/files/data.bin"), 3000);
        write(new File(root, "Download/session.tmp"), 400);
        write(new File(root, "Pictures/.adcache/banner.bin"), 500);
        write(new File(root, "Pictures/photo.jpg"), 9000);

        JunkSizeListener listener = new JunkSizeListener();
        // Registered before the scan starts, so the total cannot be posted before anyone listens.
        EventBus.getDefault().register(listener);
        try {
            JunkScanner.getInstance().checkJunk();
            waitFor(() -> listener.size.get() >= 0);
        } finally {
            // Unregistered in finally, so a failing wait does not leave this listener on the
            // default bus for later tests.
            EventBus.getDefault().unregister(listener);
        }

        assertEquals(1000 + 2000 + 3000 + 400 + 500, listener.size.get());
        GarbageScanCore core = GarbageScanCore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1000, core.getSectionSize(1));
        assertEquals(2000, core.getSectionSize(2));
        // Section 3 holds both the removed app's data file and the .tmp file: 3000 + 400 = 3400.
        assertEquals(3000 + 400, core.getSectionSize(3));
        assertEquals(500, core.getSectionSize(4));
    }

    @Test
    public void cleanQueueDeletesTheTickedGroupsAndFinishesEachClean() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File a = write(new File(root, "Download/a.tmp"), 10);
        File b = write(new File(root, "Download/b.tmp"), 20);
        File c = write(new File(root, "Download/c.tmp"), 30);
        GarbageScanCore core = GarbageScanCore.getInstance(RuntimeEnvironment.getApplication());
        // Run before scanning, so this scan starts with no selection and a junk size of 0.
        core.resetSelection();
        JunkScanner.getInstance().setJunkSize(0);
        JunkScanner.getInstance().checkJunk();
        waitFor(core::hasResults);

        List<ScanItemGroup<JunkItem>> ticked = new ArrayList<>();
        ScanItemGroup<JunkItem> left = null;
        // The .tmp files land in section 3, as in the pre-scan test; c is kept aside for the
        // second clean.
        for (ScanItemGroup<JunkItem> group : core.getGroups(3)) {
            String path = group.getItem().path;
            if (path.equals(c.getAbsolutePath())) {
                left = group;
            } else if (path.equals(a.getAbsolutePath()) || path.equals(b.getAbsolutePath())) {
                ticked.add(group);
            }
        }
        // Both a and b must be found, or the clean below would not cover them.
        assertEquals(2, ticked.size());
        CleanTaskQueue.getInstance().enqueue(ticked, core.getCurrentId());
        waitFor(() -> !a.exists() && !b.exists());
        // c was not ticked, so it must survive the first clean.
        assertTrue(c.exists());

        // The queue runs again only once the last clean reported its finish.
        CleanTaskQueue.getInstance().enqueue(Arrays.asList(left), core.getCurrentId());
        waitFor(() -> !c.exists());
    }

    @Test
    public void shownJunkTotalCountsUpToTheWholeSize() {
        // 83886080 + 12345 = 83898425; the check is that the last value handed out is exactly
        // this, not a rounded step.
        long total = 80L * 1024 * 1024 + 12345;
        AtomicLong shown = new AtomicLong(-1);

        new ThrottledAnimator().animateValue(2000L, total, 100L, shown::set);
        // Advancing the main looper's clock by 5 s runs the animator's posted updates to their
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertEquals(total, shown.get());
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes, so its length equals the size asked for.
            out.write(new byte[size]);
        }
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is measured in wall-clock time, because the awaited work may run on other
        // threads while this thread sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling lets results posted to the main thread arrive; the sleep gives other threads
            // time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
