/*
 * Wraps one MediaPlayer built from a resource. A playing flag makes play and pause act only on a
 * change of state, and a loop flag tells the completion handler whether to restart playback. When
 * a clip that isn't looping finishes, the handler also clears Player.bottomActive, which halts
 * Player's animation until the next touch.
 */
package com.km.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.km.tickle.princess.ui.Player;

public class AudioClip {
    private static final String TAG = "KM";
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    private boolean loop = false;

    public AudioClip(Context ctx, int resID) {
        mediaPlayer = MediaPlayer.create(ctx, resID);
        mediaPlayer.setVolume(1000.0f, 1000.0f);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the clip still counts as playing only while looping, so a later
                // play() can start it again.
                playing = loop;
                Player.bottomActive = false;
                if(loop) {
                    mp.start();
                }
            }
        });
    }

    public synchronized void play() {
        if(!playing && mediaPlayer != null) {
            playing = true;
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        if(playing && mediaPlayer != null) {
            playing = false;
            mediaPlayer.pause();
        }
    }

    /**
     * Looping is cleared even when the clip isn't playing, so a later completion won't restart it.
     */
    public synchronized void stop() {
        try {
            loop = false;
            if(playing) {
                playing = false;
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.v(TAG, "Audio Stop failed", e);
        }
    }

    public synchronized void loop() {
        loop = true;
        playing = true;
        mediaPlayer.start();
    } 

    public void release() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
