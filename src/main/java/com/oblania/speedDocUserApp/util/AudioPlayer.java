/*
 * Wraps one MediaPlayer that plays audio from a path or URL string. It reports start and failure
 * through PlaybackCallback and the end of playback through the completion listener passed in. play
 * resets and reuses the player. stop releases it and builds a replacement with the same completion
 * listener, so later play calls still have a player.
 */
package com.oblania.speedDocUserApp.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaPlayer.OnCompletionListener completionListener;
    private PlaybackCallback callback;

    public interface PlaybackCallback {
        void onPlayStarted();

        void onPlayError();
    }

    public AudioPlayer(MediaPlayer.OnCompletionListener completionListener, PlaybackCallback callback) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        this.completionListener = completionListener;
        this.callback = callback;
    }

    public void play(String audioPath) {
        try {
            // reset returns the player to the idle state, which setDataSource requires after an
            // earlier play.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepareAsync();

            // Preparation finishes asynchronously, so playback and onPlayStarted happen in this
            // listener, not when play returns.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // 开始播放
                    mp.start();
                    callback.onPlayStarted();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    callback.onPlayError();
                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the completion listener afterwards.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // setDataSource and prepareAsync throw on a bad path or a wrong player state. These
            // synchronous failures reach the same onPlayError callback as asynchronous errors.
            callback.onPlayError();
        }
    }

    public void stop() {
        // stop only acts while the player is playing. A paused or still-preparing player is left
        // as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
}
