/*
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku, not served by any
 * registry): a subclass parses the danmaku source; the view gives it a displayer in prepare().
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

public abstract class BaseDanmakuParser {

    private IDisplayer displayer;
    private IDanmakus danmakus;

    protected abstract IDanmakus parse();

    /** The parsed danmaku (parse() runs once). */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public IDisplayer getDisplayer() {
        return displayer;
    }
}
