/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served by any registry): a request
 * handed to WeChat as intent extras (keys listed in BaseResp).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wx_transaction");
    }
}
