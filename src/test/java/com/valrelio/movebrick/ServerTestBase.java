package com.valrelio.movebrick;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.wxapi.WXEntryActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.AppHost;
import stubserver.StubServer;

/**
 * Each test gets a fresh stub server loaded from the seed, with the app's addresses pointed at it,
 * and starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0, "stubs/server/seed.json");
        AppHost.connect(server);
        UserCenter.getInstance().Logout();
    }

    @After
    public void stopServer() {
        UserCenter.getInstance().Logout();
        server.stop();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        AppHost.idleUntil(what, condition);
    }

    /** Points the app's API at a path the server does not serve, so every request fails (404). */
    protected void failRequests() {
        Urls.apiurl = server.base() + "missing/";
    }

    /** Runs the main looper for 300 ms more, so that any further reply lands. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor("replies", () -> System.currentTimeMillis() > end);
    }

    protected static void login(String name, String password) {
        UserCenter.getInstance().Login(name, password, null);
        waitFor("login", () -> UserCenter.getInstance().isLogin());
    }

    /** The request the app handed to WeChat (a share sends it from its own thread). */
    protected static Bundle weChatRequest() {
        Intent[] sent = {null};
        waitFor("the request to WeChat", () -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm.sdk.SEND_REQUEST".equals(sent[0].getAction()));
        return sent[0].getExtras();
    }

    /** WeChat's reply to a share, in the device's order: its screen covers the sharing one, replies, goes away. */
    protected static void weChatReply(ActivityController<?> sharing, int code) {
        sharing.pause();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).create();
        sharing.resume();
        wx.destroy();
    }
}
