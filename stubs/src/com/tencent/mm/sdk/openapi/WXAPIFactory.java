/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by any registry).
 * sendReq starts an activity intent (action
 * "com.tencent.mm.sdk.SEND_REQUEST", package "com.tencent.mm", FLAG_ACTIVITY_NEW_TASK) whose extras
 * are the request's toBundle plus "wx_caller_package", from the application context (any thread).
 * handleIntent reads WeChat's reply intent: by "wx_command_type" it builds a SendAuth.Resp or a
 * SendMessageToWX.Resp (fromBundle), hands it to handler.onResp and returns true; an intent without
 * a known command type returns false. Extra keys: see BaseResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbase.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext());
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putString("wx_caller_package", context.getPackageName());
            Intent intent = new Intent("com.tencent.mm.sdk.SEND_REQUEST").setPackage("com.tencent.mm")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(extras);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("wx_command_type")) {
                return false;
            }
            BaseResp resp;
            int type = extras.getInt("wx_command_type");
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                resp = new SendAuth.Resp();
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
