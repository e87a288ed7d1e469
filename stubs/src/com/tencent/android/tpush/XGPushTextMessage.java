/*
 * Stand-in for the XG (Tencent) push SDK's XGPushTextMessage (com.tencent.android.tpush, not served
 * by any registry): a pushed text message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
