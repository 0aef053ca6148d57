/*
 * Stateless prepared callback, so one instance can be shared across players. Each call passes the
 * prepared player on to NativeCameraActivity.
 */
package com.dorsavio.zhixin.plugin;

import android.media.MediaPlayer;

/**
 * Forwards media player preparation to {@link NativeCameraActivity}.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public MediaPreparedListener() {
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        NativeCameraActivity.onVideoPrepared(player);
    }
}
