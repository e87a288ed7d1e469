/*
 * Stand-in for the allthelucky ImageIndicatorView library's AutoPlayManager (not served by any
 * registry): after the start delay, each interval (a Handler on the main looper) turns the banner
 * to its next image, wrapping around. It ticks the given number of times and then stops; a tick
 * changes nothing while the banner holds fewer than 2 images, and loop() does nothing when disabled.
 */
package com.allthelucky.common.view;

import android.os.Handler;
import android.os.Looper;

import com.allthelucky.common.view.network.NetworkImageIndicatorView;

public class AutoPlayManager {

    private final NetworkImageIndicatorView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled;
    private int times;
    private long startMillis;
    private long intervalMillis;
    private int ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int total = view.getTotalCount();
            if (total >= 2) {
                view.show((view.getCurrentIndex() + 1) % total);
            }
            if (++ticks < times) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public AutoPlayManager(NetworkImageIndicatorView view) {
        this.view = view;
    }

    public void setBroadcastEnable(boolean enable) {
        enabled = enable;
    }

    public void setBroadCastTimes(int times) {
        this.times = times;
    }

    public void setBroadcastTimeIntevel(long startMillis, long intervalMillis) {
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
    }

    public void loop() {
        handler.removeCallbacks(tick);
        if (!enabled || times <= 0) {
            return;
        }
        ticks = 0;
        handler.postDelayed(tick, startMillis);
    }
}
