/*
 * Launches the app's launcher activity under Robolectric and also gives other tests a helper that
 * registers the tickle clip's duration with ShadowMediaPlayer. start resolves the package's launch
 * Intent, builds the activity named in it, runs it through setup, waits one real second, drains
 * the main looper and tears the activity down. knowTheClip reads the duration from the WAV file
 * itself, so tests stay correct if the clip changes.
 */
package com.km.tickle.princess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: opens the launcher entry, runs it a second, closes it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to standard out so the run can be watched.
        ShadowLog.stream = System.out;
        // Must happen before setup, so the media player the activity creates finds the clip
        // registered.
        knowTheClip();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> player = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        player.setup();
        Thread.sleep(1000);
        // The real sleep lets time pass; idle then runs whatever was posted to the main looper in
        // the meantime.
        shadowOf(Looper.getMainLooper()).idle();
        player.pause().stop().destroy();
    }

    /** Tells Robolectric's media player the tickle clip's length, read from the clip; returns it. */
    public static int knowTheClip() throws Exception {
        // The path is relative to the working directory, so the test has to run from the module
        // directory.
        AudioFileFormat clip = AudioSystem.getAudioFileFormat(new File("src/main/res/raw/tickle.wav"));
        // Frames times 1000 over frames per second gives milliseconds, computed in long to avoid
        // overflow, e.g. 66150 frames at 44100 Hz gives 1500 ms.
        int lengthMs = (int) (clip.getFrameLength() * 1000L / (long) clip.getFormat().getFrameRate());
        // The shadow matches media only by this exact resource data source; 0 is the preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.km.tickle.princess/" + R.raw.tickle),
                new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        return lengthMs;
    }
}
