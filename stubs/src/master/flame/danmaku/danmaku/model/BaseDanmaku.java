/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku, not served by any registry):
 * one bullet comment; time is its play time in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public String text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
}
