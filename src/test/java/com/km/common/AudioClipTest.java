package com.km.common;

import android.media.MediaPlayer;
import android.os.Looper;

import com.km.tickle.princess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioClipTest {
    private MediaPlayer sound;

    @Test
    public void pauseAndStopHaltALoopAfterItsFirstPass() {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.km.tickle.princess/" + R.raw.tickle),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
        AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), R.raw.tickle);

        clip.play();
        assertTrue(sound.isPlaying());
        clip.pause();
        assertFalse(sound.isPlaying());

        clip.loop();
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

        clip.release();
        clip.play();
        clip.pause();
    }

    private static void onePass() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
