/*
 * Drives the login screen against the stub server through four submits. An empty password is
 * refused on the device. A wrong password is refused by the server. A success reply that carries
 * no user changes nothing. The right password finishes the screen and fills the already open main
 * screen's drawer and gift counter. The test then waits for the app's push token to be stored on
 * the server's user record.
 */
package com.valrelio.movebrick.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelio.movebrick.MBApplication;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.task.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    @Test
    public void wrongPasswordStaysOutRightOneLogsIn() throws Exception {
        // The main screen is built before login, so the assertions below check how an already open
        // screen reacts to the login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The empty password is refused without a request, so the toast can be asserted at once
        // with no wait.
        submit(login, "zhangsan", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        submit(login, "zhangsan", "654321");
        waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserCenter.getInstance().isLogin());
        assertFalse(login.isFinishing());

        // a success reply that carries no user logs nobody in and stores nothing
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A throwaway server on a free port answers every path with error 0 and no user object.
        bare.createContext("/", ex -> {
            byte[] body = "{\"error\":0,\"isExist\":false}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        // The stub server's address is saved and restored, so that the final submit reaches it
        // again.
        String api = Urls.apiurl;
        Urls.apiurl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
        submit(login, "zhangsan", "123456");
        // settle lets a late reply be handled before the test asserts that nothing changed. The
        // bare server is stopped only after that.
        settle();
        bare.stop(0);
        Urls.apiurl = api;
        assertFalse(UserCenter.getInstance().isLogin());
        assertNull(login.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("users", null));

        submit(login, "zhangsan", "123456");
        waitFor("login", login::isFinishing);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(main.findViewById(R.id.left_drawer)));
        assertEquals("zhangsan", text(main, R.id.drawer_nickname));
        assertEquals("我的银砖：500", text(main, R.id.drawer_zhuan));
        assertEquals("100/100", main.giftValueTxt.getText().toString());
        assertEquals(View.VISIBLE, main.giftPoint.getVisibility());

        assertNotNull(MBApplication.pushtoken);
        waitFor("push token upload", () -> {
            // The state is read under the same lock that every test uses for server.state.
            synchronized (server.state) {
                return MBApplication.pushtoken.equals(server.state.user(1).pushToken);
            }
        });
    }

    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
