/*
 * Drives the main screen, Main2Activity, through Robolectric and checks its launch, ad state,
 * torch strobe, speed seek bars, sharing, reward dialog and back dialog. Ad-free state passes
 * through two places: the "reward" preferences, whose "reward_result" holds an expiry in epoch
 * seconds, and the static Main2Activity.status. Private ad fields are read by reflection. Most
 * tests open the screen with start(), click views, use answer() for dialogs, and read intents from
 * the shadow application's queue of started activities. Torch tests poll the shadow CameraManager
 * with seen() and count live strobe threads by stack frame with strobes().
 */
package hkd.psychedelic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=hkd.psychedelic";

    /**
     * Mode 0 is MODE_PRIVATE; this is the same file the screen reads and writes its ad-free expiry
     * in.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences reward = app.getSharedPreferences("reward", 0);

    /** Opens the main screen and drops the CAMERA permission request from the started queue. */
    static Main2Activity start() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Clearing here lets a later getNextStartedActivity() return only the intent the test
        // itself caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView subclass, such as Button or AdView; another view type makes the
        // cast fail.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean loaded(Object activity, String field) {
        // Reads a private field by name; a null field, as on an ad-free screen, throws
        // NullPointerException here, so that case calls getField directly.
        return ReflectionHelpers.<InterstitialAd>getField(activity, field).isLoaded();
    }

    private static long now() {
        // Seconds, the unit of the stored expiry.
        return System.currentTimeMillis() / 1000;
    }

    /** Clicks a button of the latest dialog, after checking its title. */
    private static void answer(String title, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the caller's next assertions
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the strobe threads still running. */
    private static long strobes() {
        // A thread counts if flashLighton appears anywhere in its stack, across every thread of
        // the JVM, so a thread that has left that method is no longer counted.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getMethodName().equals("flashLighton"))).count();
    }

    /** Tells whether the torch shows the state within ms milliseconds. */
    private static boolean seen(ShadowCameraManager torch, boolean on, long ms) throws InterruptedException {
        // Polls every 2 ms until the deadline; false means the state never showed in that time.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(2)) {
            try {
                // getTorchMode throws NullPointerException until the camera's torch has been set
                // at least once; that case is treated as not yet matching.
                if (torch.getTorchMode("0") == on) {
                    return true;
                }
            } catch (NullPointerException torchNeverSet) {
            }
        }
        return false;
    }

    @Test
    public void launcherOpensTheScreenAsksForTheCameraAndLoadsAds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be Main2Activity, and the screen is built from that
        // very intent.
        assertEquals(Main2Activity.class.getName(), launch.getComponent().getClassName());
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Flash On", text(activity, R.id.Flash_Btn));
        for (int button : new int[]{R.id.Screen_mode, R.id.Share, R.id.NotAd}) {
            assertFalse(text(activity, button).isEmpty());
        }
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // With a default of -1, reading 0 shows that the screen wrote 0 on a fresh install.
        assertEquals(0, reward.getLong("reward_result", -1));
        assertEquals(0, Main2Activity.status);
        // The banner's loadAd sets its text to "Ad", so this shows the banner was loaded.
        assertEquals("Ad", text(activity, R.id.adView));
        assertTrue(loaded(activity, "Interstitial"));
        assertTrue(loaded(activity, "mInterstitialAd"));
    }

    @Test
    public void storedExpiryDecidesWhetherAdsLoad() {
        // An expiry 10 seconds in the past: the screen is expected to reset it to 0 and keep ads.
        reward.edit().putLong("reward_result", now() - 10).commit();
        Main2Activity expired = start();
        assertEquals(0, reward.getLong("reward_result", -1));
        assertEquals(0, Main2Activity.status);
        assertEquals("Ad", text(expired, R.id.adView));

        // An expiry 100 seconds ahead turns ads off: status 1, an empty banner and no Interstitial
        // at all.
        reward.edit().putLong("reward_result", now() + 100).commit();
        Main2Activity adFree = start();
        assertEquals(1, Main2Activity.status);
        assertEquals("", text(adFree, R.id.adView));
        assertNull(ReflectionHelpers.getField(adFree, "Interstitial"));
    }

    @Test
    public void flashButtonStrobesTheTorchUntilTappedAgain() throws Exception {
        ShadowCameraManager torch = shadowOf(app.getSystemService(CameraManager.class));
        // Camera "0" and the flash feature must both be present, or the button starts nothing, as
        // the next test shows.
        torch.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<Main2Activity> screen = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity activity = screen.get();
        ((SeekBar) activity.findViewById(R.id.Flash_seekBar)).setProgress(100);
        Button flash = activity.findViewById(R.id.Flash_Btn);

        flash.performClick();
        assertEquals("Flash Off", flash.getText().toString());
        // The test expects the click to leave the Interstitial unloaded.
        assertFalse(loaded(activity, "Interstitial"));
        assertTrue(seen(torch, true, 2000));
        assertTrue(seen(torch, false, 2000));

        // Off and on again within one cycle: the older thread ends, one strobe runs on.
        flash.performClick();
        flash.performClick();
        // The pause lets the replaced thread leave flashLighton before strobes() counts.
        Thread.sleep(200);
        assertEquals(1, strobes());

        flash.performClick();
        assertEquals("Flash On", flash.getText().toString());
        // A quick double tap starts and stops at once.
        flash.performClick();
        flash.performClick();
        assertEquals("Flash On", flash.getText().toString());
        Thread.sleep(200);
        assertEquals(0, strobes());
        // After stopping, the torch must stay off for the next 100 ms.
        assertFalse(seen(torch, true, 100));

        // A rotation while it strobes ends the strobe with the old screen.
        flash.performClick();
        screen.recreate();
        // recreate() destroys the old instance; its strobe thread must have ended by the end of
        // the pause.
        Thread.sleep(200);
        assertEquals(0, strobes());
    }

    @Test
    public void flashStartsNothingWithoutAFlashOrBeforeApi23() {
        Main2Activity noFlash = start();
        // No flash feature was set on this package manager, so the click must not switch the
        // label.
        noFlash.findViewById(R.id.Flash_Btn).performClick();
        assertEquals("Flash On", text(noFlash, R.id.Flash_Btn));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Main2Activity api22 = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22, below API 23, where CameraManager.setTorchMode appears; the
        // finally block restores it so later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            api22.findViewById(R.id.Flash_Btn).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Flash On", text(api22, R.id.Flash_Btn));
    }

    @Test
    public void seekBarsSetTheSpeeds() {
        Main2Activity activity = start();
        SeekBar flash = activity.findViewById(R.id.Flash_seekBar);
        SeekBar screen = activity.findViewById(R.id.Screen_seekBar);

        flash.setProgress(3);
        // Progress 3 gives 666 and progress 0 gives 1000; the field is read as a long.
        assertEquals(666L, (long) ReflectionHelpers.getField(activity, "Flash_seekBar_Size"));
        flash.setProgress(0);
        assertEquals(1000L, (long) ReflectionHelpers.getField(activity, "Flash_seekBar_Size"));

        screen.setProgress(4);
        // The main screen's seek bar writes the colour screen's static Screen_Speed: progress 4
        // gives 5000 and 0 gives 2000.
        assertEquals(5000, Main3Activity.Screen_Speed);
        screen.setProgress(0);
        assertEquals(2000, Main3Activity.Screen_Speed);
    }

    @Test
    public void shareOffersTheStorePage() {
        start().findViewById(R.id.Share).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("친구에게 공유하기", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the actual ACTION_SEND intent, which carries the store page as plain
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void watchedVideoSwitchesAdsOffForADay() {
        Main2Activity activity = start();
        activity.findViewById(R.id.NotAd).performClick();
        answer("Ad Removal for 1day", DialogInterface.BUTTON_POSITIVE);

        // 86400 seconds is one day from now, with one second of slack for a clock tick between the
        // click and the check.
        assertEquals(now() + 86400, reward.getLong("reward_result", 0), 1);
        assertEquals(1, Main2Activity.status);
        // A screen opened afterwards reads the stored expiry and stays ad-free.
        Main2Activity next = start();
        assertEquals(1, Main2Activity.status);
        assertEquals("", text(next, R.id.adView));
    }

    @Test
    public void yesWithoutALoadedVideoAsksToTryLater() {
        Main2Activity activity = start();
        // The first YES uses the only loaded video up, and nothing loads another one.
        for (int tap = 0; tap < 2; tap++) {
            activity.findViewById(R.id.NotAd).performClick();
            answer("Ad Removal for 1day", DialogInterface.BUTTON_POSITIVE);
        }
        // The second YES finds no loaded video and is expected to show this toast.
        assertEquals("Please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksForARatingOrEndsTheApp() {
        Main2Activity activity = start();
        activity.onBackPressed();
        answer("Thank you for using. ^^", DialogInterface.BUTTON_POSITIVE);
        // YES opens the store app through a market: URI.
        assertEquals(Uri.parse("market://details?id=hkd.psychedelic"), shadowOf(app).getNextStartedActivity().getData());

        activity.onBackPressed();
        answer("Thank you for using. ^^", DialogInterface.BUTTON_NEGATIVE);
        // NO finishes the screen and kills the process, which ShadowProcess records instead of
        // ending the test JVM.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ratingFallsBackToTheWebStoreWithoutAMarketApp() {
        Main2Activity activity = start();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        // Only the web store page resolves, to a browser entry registered here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market: intent fails and the screen falls back to the
        // web page.
        shadowOf(app).checkActivities(true);

        activity.onBackPressed();
        answer("Thank you for using. ^^", DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }
}
