/*
 * Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver (not served by any registry): register()
 * reports the current audio capabilities (16-bit PCM, 2 channels) to the listener at once; no
 * system broadcast is watched, so unregister() has nothing to undo.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.media.AudioFormat;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.listener = listener;
    }

    public void register() {
        listener.onAudioCapabilitiesChanged(
                new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2));
    }

    public void unregister() {
    }
}
