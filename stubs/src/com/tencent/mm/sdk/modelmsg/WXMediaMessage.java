/*
 * Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk, not served by any registry):
 * the shared message (only web pages are shared by this app).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
