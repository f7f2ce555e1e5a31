package com.evdevan.makerspace.util;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.evdevan.university.universityofmicro.R;

/**
 * Plays one voice message at a time (a local .amr file or a URL).
 */
public class MediaPlayerUtil {
    private static MediaPlayer mediaPlayer;

    public static void startPlay(String path) {
        startPlay(path, null);
    }

    /**
     * Stops whatever is playing and plays path. When playback ends or fails, icon (if given) is
     * reset to the play image with the tag false, matching OrderDetailActivity's play toggle.
     */
    public static void startPlay(String path, final ImageView icon) {
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        MediaPlayer.OnCompletionListener finished = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == player) {
                    stopPlay();
                }
                if (icon != null) {
                    icon.setImageResource(R.mipmap.play);
                    icon.setTag(false);
                }
            }
        };
        player.setOnCompletionListener(finished);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets the player call the completion listener.
                return false;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            finished.onCompletion(player);
        }
    }

    /**
     * Stops and releases the current player; does nothing when none is playing.
     */
    public static void stopPlay() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            player.release();
        }
    }
}
