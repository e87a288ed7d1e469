/*
 * Stand-in for the ZrcListView library's pull-to-refresh header (zrc.widget, not served by any
 * registry): keeps its colours and draws nothing.
 */
package zrc.widget;

import android.content.Context;

public class SimpleHeader {

    private int textColor;
    private int circleColor;

    public SimpleHeader(Context context) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }
}
