/*
 * Sends push broadcasts to the app as the push service would and checks how MainActivity reacts. A
 * gift push refreshes the gift counter from the server. A notification push shows the head dot and
 * the drawer's tips dot. The head dot also appears on a main screen built while logged out.
 */
package com.valrelio.movebrick.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.task.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushMessageReceiverTest extends ServerTestBase {

    @Test
    public void giftAndNotificationPushesShowOnMainScreen() {
        login("zhaoliu", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View headPoint = main.findViewById(R.id.headpoint);
        assertEquals(View.GONE, headPoint.getVisibility());

        synchronized (server.state) {
            // Set before the push, so the refreshed counter reads 100/100.
            server.state.user(4).activeDegree = 100;
        }
        push("{\"type\":\"gift\"}");
        waitFor("gift value", () -> "100/100".equals(main.giftValueTxt.getText().toString()));
        assertEquals(View.VISIBLE, main.giftPoint.getVisibility());

        push("{\"type\":\"notification\"}");
        waitFor("head point", () -> headPoint.getVisibility() == View.VISIBLE);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Adapter position 1 is the drawer row whose tips dot is checked.
        View firstRow = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.drawer_tipspoint).getVisibility());

        // logged out, the drawer was never set up: the dot still shows
        UserCenter.getInstance().Logout();
        // A new main screen built while logged out.
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        push("{\"type\":\"notification\"}");
        waitFor("head point", () -> out.findViewById(R.id.headpoint).getVisibility() == View.VISIBLE);
    }

    /** As the push service delivers a text message to the app. */
    private static void push(String content) {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package and uses the push service's action. Its
        // JSON content picks how it is handled.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(app.getPackageName()).putExtra("title", "搬砖").putExtra("content", content));
    }
}
