/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku, not served by any registry):
 * keeps the danmaku it is given and runs a play timer; it draws nothing. prepare() gives the parser
 * a displayer, takes its parsed danmaku and posts Callback.prepared() to the main looper (the
 * callback is read when the post runs). getCurrentTime() is the play time in milliseconds, advancing
 * with SystemClock.uptimeMillis() while started and not paused.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final List<BaseDanmaku> danmakus = new ArrayList<BaseDanmaku>();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean released;
    private boolean started;
    private boolean paused;
    private long playedMillis;
    private long resumedAt;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepare(BaseDanmakuParser parser) {
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed) {
                danmakus.add(item);
            }
        }
        released = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
    }

    /** (Re)starts the timer at the given play time, running. */
    @Override
    public void start(long position) {
        started = true;
        paused = false;
        playedMillis = position;
        resumedAt = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        if (started && !paused) {
            playedMillis = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (started && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void release() {
        pause();
        started = false;
        paused = false;
        prepared = false;
        released = true;
        danmakus.clear();
    }

    @Override
    public long getCurrentTime() {
        return started && !paused ? playedMillis + SystemClock.uptimeMillis() - resumedAt : playedMillis;
    }
}
