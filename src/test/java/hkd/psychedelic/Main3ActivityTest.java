/*
 * Checks the colour screen, Main3Activity, opened from the main screen's Screen_mode button. It
 * must run full screen with no action bar, show a background from the twenty named colours, and
 * restart itself after Screen_Speed milliseconds. Each test first sets the static Screen_Speed to
 * 700, because the screen changes it and the looper waits are sized to it. Time moves only as
 * idleFor advances the main looper, and restarts are read from the shadow application's queue of
 * started activities.
 */
package hkd.psychedelic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Main3ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the colour screen from the main screen's Screen_mode button. */
    private ActivityController<Main3Activity> openScreen() {
        Main2Activity main = Main2ActivityTest.start();
        main.findViewById(R.id.Screen_mode).performClick();
        // The main screen must open the colour screen with the not_move_activity enter animation.
        assertEquals(R.anim.not_move_activity, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Main3Activity.class.getName(), intent.getComponent().getClassName());
        // The colour screen is built from the intent the button started.
        return Robolectric.buildActivity(Main3Activity.class, intent).setup();
    }

    @Test
    public void colourScreenShowsAColourAndRestartsItself() {
        Main3Activity.Screen_Speed = 700;
        Main3Activity screen = openScreen().get();

        assertFalse(screen.getSupportActionBar().isShowing());
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with both flags checks that each is set while ignoring any others.
        assertEquals(flags, screen.getWindow().getAttributes().flags & flags);
        Set<Integer> palette = new HashSet<>();
        // Looks up color1 to color20 by name; twenty distinct values make a match against the
        // palette meaningful.
        for (int i = 1; i <= 20; i++) {
            palette.add(app.getColor(app.getResources().getIdentifier("color" + i, "color", app.getPackageName())));
        }
        assertEquals(20, palette.size());
        assertTrue(palette.contains(((ColorDrawable) screen.findViewById(R.id.LinearLayout2).getBackground()).getColor()));

        // Advancing the main looper by exactly Screen_Speed runs the delayed restart, which starts
        // a new colour screen and finishes this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Main3Activity.Screen_Speed));
        assertEquals(Main3Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restartWaitsWhileAwayAndStaysSingleAfterRotation() {
        Main3Activity.Screen_Speed = 700;
        ActivityController<Main3Activity> screen = openScreen();
        screen.pause().stop();
        // While the screen is stopped, even 5000 ms brings no restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.restart().resume();
        // After resuming, 700 ms is enough for the restart to come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(Main3Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        openScreen().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // After a rotation only one restart is queued: the first read finds it and the second
        // finds none.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void escapeAndBackDropTheRestart() {
        // Runs once through the Escape button and once through back.
        for (boolean back : new boolean[]{false, true}) {
            Main3Activity.Screen_Speed = 700;
            Main3Activity screen = openScreen().get();
            if (back) {
                screen.onBackPressed();
            } else {
                screen.findViewById(R.id.Escape_Btn).performClick();
            }
            assertTrue(screen.isFinishing());
            // Leaving resets Screen_Speed to 2000, the value progress 0 gives on the main screen.
            assertEquals(2000, Main3Activity.Screen_Speed);
            assertFalse(ReflectionHelpers.<InterstitialAd>getField(screen, "Interstitial").isLoaded());
            // No restart follows, even after 5000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
