/*
 * Stand-in for DanmakuFlameMaster's IDanmakus (master.flame.danmaku, not served by any registry):
 * a collection of danmaku that a view can walk through.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus extends Iterable<BaseDanmaku> {
}
