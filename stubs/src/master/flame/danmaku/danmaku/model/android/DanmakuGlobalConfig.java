/*
 * Stand-in for DanmakuFlameMaster's DanmakuGlobalConfig (master.flame.danmaku, not served by any
 * registry): keeps the style settings; nothing reads them.
 */
package master.flame.danmaku.danmaku.model.android;

public class DanmakuGlobalConfig {

    public static DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    private int danmakuStyle;
    private float[] styleValues;
    private boolean duplicateMergingEnabled;

    public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        styleValues = values;
        return this;
    }

    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }
}
