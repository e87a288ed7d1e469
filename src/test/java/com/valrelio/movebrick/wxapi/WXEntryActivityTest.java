/*
 * Checks WeChat login from start to end. The test taps the WeChat button and reads the auth
 * request the app starts. It builds WeChat's reply with a code and the same state, and delivers
 * that reply to WXEntryActivity as the SDK would. Then it waits until the user is logged in. The
 * stub server has to accept the access token for this openid. It maps WeChat sex 1 to gender 1 and
 * stores the openid on the new user.
 */
package com.valrelio.movebrick.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.models.user.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class WXEntryActivityTest extends ServerTestBase {

    @Test
    public void weChatAuthReplyLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wx).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent request = app.getNextStartedActivity();
        assertEquals("com.tencent.mm.sdk.SEND_REQUEST", request.getAction());
        // snsapi_userinfo is the scope that asks for the user's profile, from which the name and
        // gender come.
        assertEquals("snsapi_userinfo", request.getStringExtra("wx_auth_scope"));

        // WeChat answers the login with a code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-001";
        // The reply echoes the request's state, which the app can check against what it sent.
        resp.state = request.getStringExtra("wx_auth_state");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)).setup().get();

        waitFor("WeChat login", () -> UserCenter.getInstance().isLogin());
        assertEquals("微信用户小王", UserCenter.getInstance().getUser().name);
        // WeChat sex 1 is stored as gender 1; sex 2 would become 0 and anything else -1.
        assertEquals(1, (int) UserCenter.getInstance().getUser().gender);
        synchronized (server.state) {
            assertEquals("oWx001", server.state.user(UserCenter.getInstance().getUID()).openid);
        }
        // Login closes both WXEntryActivity and the LoginActivity that started it.
        waitFor("both screens closed", () -> entry.isFinishing() && login.isFinishing());
    }
}
