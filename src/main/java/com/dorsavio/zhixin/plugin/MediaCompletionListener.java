/*
 * Stateless completion callback, so one instance can serve many players. Each call passes the
 * finished player on to CallWakeupHelper.
 */
package com.dorsavio.zhixin.plugin;

import android.media.MediaPlayer;

/**
 * Forwards media playback completion to {@link CallWakeupHelper}.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public MediaCompletionListener() {
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        CallWakeupHelper.releasePlayer(player);
    }
}
