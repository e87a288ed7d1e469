/*
 * Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, not served by any registry): a reply
 * from WeChat, read from intent extras.
 *
 * Intent extras (all through toBundle/fromBundle):
 *   "wx_command_type"  int    ConstantsAPI.COMMAND_SENDAUTH (1) or COMMAND_SENDMESSAGE_TO_WX (2)
 *   "wx_transaction"   String transaction
 *   "wx_err_code"      int    errCode (BaseResp.ErrCode), replies only
 *   "wx_err_str"       String errStr, replies only
 *   "wx_scene", "wx_title", "wx_description", "wx_thumb_data" (byte[]), "wx_webpage_url":
 *                             SendMessageToWX.Req
 *   "wx_auth_scope", "wx_auth_state": SendAuth.Req;  "wx_auth_code", "wx_auth_state": SendAuth.Resp
 *   "wx_caller_package" String the sending app's package (added by IWXAPI.sendReq)
 * A request goes out as an activity intent, action "com.tencent.mm.sdk.SEND_REQUEST", package
 * "com.tencent.mm"; a reply intent holding these extras goes to IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
        transaction = bundle.getString("wx_transaction");
    }
}
