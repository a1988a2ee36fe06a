/*
 * Drives LockPanelView as a user would under Robolectric: PIN digits go in by clicking the keypad
 * buttons, and patterns by dispatching touch events across a laid-out 3x3 grid. After each step
 * the main looper is idled so that posted work runs. Setting a password needs the same input twice
 * in a row before the PreferenceStore for locker id 1 holds it. Logging in is then checked through
 * the states the panel reports to its callback.
 */
package com.security.antivirus.scan.locker;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.TestApp;
import com.security.antivirus.scan.locker.settings.LockerHelper;
import com.security.antivirus.scan.locker.settings.PreferenceStore;
import com.security.antivirus.scan.locker.view.LockPanelView;
import com.security.antivirus.scan.locker.view.PatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LockPanelViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every state value passed to a panel's callback, in order; several panels share this list, so
     * tests read only its last entry.
     */
    private final List<Integer> states = new ArrayList<>();

    private LockPanelView panel(LockerHelper.UnlockMode mode, int panelType) {
        LockPanelView panel = new LockPanelView(context);
        // Id 1 matches the PreferenceStore that stored() reads, so the panel saves to and checks
        // against the same store.
        panel.init(context, 1, states::add);
        panel.setMode(mode);
        // One toggle is expected to switch to the other type, giving the PIN type 1 or the pattern
        // type 2 that the test asks for.
        if (panel.getCurrentPanelType() != panelType) {
            panel.togglePanelType();
        }
        return panel;
    }

    private String stored() {
        return new PreferenceStore(context, 1).getPasswordValue();
    }

    @Test
    public void pinIsSavedOnlyWhenEnteredTwiceAlike() {
        LockPanelView panel = panel(LockerHelper.UnlockMode.SET_PASSWORD, 1);
        type(panel, "1234");
        type(panel, "5678");
        // A mismatched pair saves nothing, and the next pair is then taken as a fresh first and
        // second entry.
        assertNull(stored());

        type(panel, "1234");
        type(panel, "1234");
        assertEquals("1234", stored());
    }

    @Test
    public void patternIsSavedOnlyWhenDrawnTwiceAlike() {
        LockPanelView panel = panel(LockerHelper.UnlockMode.SET_PASSWORD, 2);
        draw(panel, 0, 1, 2, 5);
        draw(panel, 0, 3, 6, 7);
        assertNull(stored());

        draw(panel, 0, 1, 2, 5);
        draw(panel, 0, 1, 2, 5);
        // The stored value is the cell indexes in drawing order, so cells 0, 1, 2, 5 give "0125".
        assertEquals("0125", stored());
    }

    @Test
    public void wrongPinDoesNotUnlock() {
        LockPanelView setup = panel(LockerHelper.UnlockMode.SET_PASSWORD, 1);
        type(setup, "1234");
        type(setup, "1234");

        // Each login attempt uses a new panel; the wrong PIN ends with state 3 and the right one
        // with state 2.
        type(panel(LockerHelper.UnlockMode.LOG_IN, 1), "9999");
        assertEquals(3, (int) states.get(states.size() - 1));
        type(panel(LockerHelper.UnlockMode.LOG_IN, 1), "1234");
        assertEquals(2, (int) states.get(states.size() - 1));
    }

    private static void type(LockPanelView panel, String pin) {
        for (char c : pin.toCharArray()) {
            press(panel.findViewById(R.id.passwordView), String.valueOf(c));
            // Idling after each digit runs whatever the click posted before the next digit
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean press(View view, String key) {
        View button = TestApp.find(view, v -> v instanceof Button && key.contentEquals(((Button) v).getText()));
        // False when no button shows that text (find gave null) or when the click ran no listener.
        return button != null && button.performClick();
    }

    /** Drags over the given cells of the 3x3 grid laid out as 300 x 300 px. */
    private static void draw(LockPanelView panel, int... cells) {
        PatternView grid = panel.findViewById(R.id.pattern_view_green);
        int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        grid.measure(size, size);
        // Without measure and layout the grid is 0x0 and no touch lands on a cell.
        grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell n sits at column n % 3 and row n / 3 of 100 px squares and is touched at its
            // centre: cell 5 gives x = 250, y = 150.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
        // The lift ends the gesture, and the idle that follows runs what the finished pattern
        // posted.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
