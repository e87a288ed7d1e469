/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk, not served by any registry):
 * share a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;

public class SendMessageToWX {

    /**
     * Only a web page's fields reach the bundle here, and this Req has no fromBundle. The WeChat
     * SDK's Req also handles its other media object types and reads itself back.
     */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_scene", scene);
            if (message != null) {
                bundle.putString("wx_title", message.title);
                bundle.putString("wx_description", message.description);
                bundle.putByteArray("wx_thumb_data", message.thumbData);
                if (message.mediaObject != null) {
                    bundle.putString("wx_webpage_url", message.mediaObject.webpageUrl);
                }
            }
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
