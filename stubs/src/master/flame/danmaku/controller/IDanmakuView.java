/*
 * Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku, not served by any
 * registry): what the app asks of a danmaku (bullet comment) view.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void prepare(BaseDanmakuParser parser);

    void enableDanmakuDrawingCache(boolean enable);

    void setCallback(DrawHandler.Callback callback);

    void addDanmaku(BaseDanmaku item);

    void start(long position);

    void pause();

    void resume();

    boolean isPrepared();

    boolean isPaused();

    void release();

    /** Elapsed play time in milliseconds. */
    long getCurrentTime();
}
