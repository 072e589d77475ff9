/*
 * Robolectric tests for the Player activity. They check that the launcher opens Player with its
 * banner, princess image, frame bitmaps, dance and sound. They check that a touch plays the clip
 * once while the frames step, and that the frames freeze when the sound ends. They also check that
 * pausing, stopping and coming back still answers touches with bitmaps that are not recycled, and
 * that destroy releases the player. Before each test, the clip's length is registered and every
 * MediaPlayer that gets created is captured into sound.
 */
package com.km.tickle.princess.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.km.tickle.princess.PlayerLauncher;
import com.km.tickle.princess.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private int clipMs;
    private MediaPlayer sound;

    @Before
    public void knowTheClip() throws Exception {
        clipMs = PlayerLauncher.knowTheClip();
        // sound keeps the most recently created player, so a test sees only the last one the
        // activity makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
    }

    @Test
    public void launcherOpensPlayerWithBannerPrincessAndSound() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Player.class.getName(), launch.getComponent().getClassName());

        Player player = Robolectric.buildActivity(Player.class, launch).setup().get();
        assertTrue(player.findViewById(R.id.adView) instanceof AdView);
        assertNotNull(((ImageView) player.findViewById(R.id.catPlayerView)).getDrawable());
        assertTrue(player.bitmaps.length == 6 || player.bitmaps.length == 10);
        assertFalse(Arrays.asList(player.bitmaps).contains(null));
        assertNotNull(player.dance);
        assertNotNull(sound);
    }

    @Test
    public void touchPlaysOnceAndStepsFramesUntilTheSoundEnds() throws Exception {
        // Built without the launch Intent; the touch behaviour does not depend on it.
        Player player = Robolectric.buildActivity(Player.class).setup().get();
        ImageView princess = player.findViewById(R.id.catPlayerView);

        touch(princess);
        assertTrue(sound.isPlaying());
        Bitmap shown = shownAfterATick(princess);
        assertTrue(Arrays.asList(player.bitmaps).contains(shown));
        // Two ticks 400 ms apart must show different frames while the sound plays.
        assertNotSame(shown, shownAfterATick(princess));

        // a touch while it plays neither restarts nor lengthens the sound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clipMs - 200));
        // This touch comes 200 ms before the sound's end.
        touch(princess);
        assertTrue(sound.isPlaying());
        // The virtual clock now stands at clipMs + 100, past the end of the first play; a restart
        // at the second touch would still be playing here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(sound.isPlaying());
        shown = shownAfterATick(princess);
        // Once the sound has ended, two successive ticks show the same bitmap, so stepping has
        // stopped.
        assertSame(shown, shownAfterATick(princess));

        // A touch after the end starts a fresh play.
        touch(princess);
        assertTrue(sound.isPlaying());
    }

    @Test
    public void comingBackAnswersTouchesWithLiveFrames() throws Exception {
        ActivityController<Player> screen = Robolectric.buildActivity(Player.class).setup();
        ImageView princess = screen.get().findViewById(R.id.catPlayerView);
        touch(princess);
        screen.pause().stop();
        // Pausing and stopping the screen must halt the sound started by the touch.
        assertFalse(sound.isPlaying());

        screen.restart().resume();
        touch(princess);
        assertTrue(sound.isPlaying());
        // The frame shown after coming back must still be a live bitmap.
        assertFalse(shownAfterATick(princess).isRecycled());
        screen.pause().stop().destroy();
        // After destroy, the shadow reports END, the state a released MediaPlayer reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    private static void touch(ImageView princess) {
        // Sends only an ACTION_DOWN at (10, 10) with down and event times 0, with no matching up
        // event.
        princess.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static Bitmap shownAfterATick(ImageView princess) throws InterruptedException {
        // Real time, not virtual time, is what lets the frame stepping advance; idle then runs
        // what it posted to the main looper.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) princess.getDrawable()).getBitmap();
    }
}
