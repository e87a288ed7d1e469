package com.valrelio.movebrick;

import com.valrelio.movebrick.models.user.UserCenter;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    protected static void login(String name, String password) {
        UserCenter.getInstance().Login(name, password, null);
        waitFor("login", () -> UserCenter.getInstance().isLogin());
    }
}
