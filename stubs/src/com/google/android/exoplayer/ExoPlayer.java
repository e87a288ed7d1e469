/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by any registry): the
 * playback state constants that the app's DemoPlayer reports.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}
