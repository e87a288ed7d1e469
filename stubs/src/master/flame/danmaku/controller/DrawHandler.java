/*
 * Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku, not served by any registry):
 * only its Callback, which a danmaku view calls.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
