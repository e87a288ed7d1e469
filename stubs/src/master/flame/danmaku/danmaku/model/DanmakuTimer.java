/*
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (master.flame.danmaku, not served by any
 * registry): only named by DrawHandler.Callback.updateTimer, which this stand-in never calls.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
