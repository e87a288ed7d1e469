/*
 * Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku, not served by any registry):
 * a list of BaseDanmaku.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus extends ArrayList<BaseDanmaku> implements IDanmakus {
}
