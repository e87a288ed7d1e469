/*
 * Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk, not served by any registry):
 * the command types of requests and responses.
 */
package com.tencent.mm.sdk.modelbase;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
