/*
 * Stand-in for DanmakuFlameMaster's DanmakuFactory (master.flame.danmaku, not served by any
 * registry): makes an empty danmaku; every type (1 = right to left) gives the same plain item.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public static BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku();
    }
}
