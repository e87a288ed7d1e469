/*
 * Stand-in for DanmakuFlameMaster's IDisplayer (master.flame.danmaku, not served by any registry):
 * the screen a danmaku view draws on.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();
}
