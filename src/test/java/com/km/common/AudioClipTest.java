/*
 * Drives an AudioClip through play, pause, loop, stop and release and checks the MediaPlayer it
 * builds, which the shadow's create listener captures into sound. PlayerLauncher.knowTheClip runs
 * first so that Robolectric's media player knows the tickle clip's length, and onePass uses that
 * length to idle past the end of one playthrough.
 */
package com.km.common;

import android.media.MediaPlayer;
import android.os.Looper;

import com.km.tickle.princess.PlayerLauncher;
import com.km.tickle.princess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioClipTest {
    private MediaPlayer sound;
    private int clipMs;

    @Test
    public void pauseAndStopHaltALoopAfterItsFirstPass() throws Exception {
        clipMs = PlayerLauncher.knowTheClip();
        // Must be set before the AudioClip is built at the next line, or sound stays null and the
        // first assertion throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), R.raw.tickle);

        clip.play();
        assertTrue(sound.isPlaying());
        clip.pause();
        assertFalse(sound.isPlaying());

        clip.loop();
        // After one full pass the clip is still playing only if looping restarted it.
        onePass();
        assertTrue(sound.isPlaying());
        clip.pause();
        onePass();
        assertFalse(sound.isPlaying());

        clip.loop();
        onePass();
        clip.stop();
        onePass();
        assertFalse(sound.isPlaying());

        // Play and pause after release only need to return without throwing.
        clip.release();
        clip.play();
        clip.pause();
    }

    private void onePass() {
        // Advances the virtual clock a little past one pass; for a 1500 ms clip it idles 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clipMs + 100));
    }
}
