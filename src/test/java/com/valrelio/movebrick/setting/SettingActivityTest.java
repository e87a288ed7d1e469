/*
 * Drives the settings screen through a head-image change, a second upload the server refuses, and
 * a logout. The main screen is built before the settings screen so that the logout's effect on its
 * drawer can be checked at the end. Each pick goes through the pick intent the screen starts. The
 * result fed back carries a content Uri whose bytes the shadow ContentResolver serves. Server
 * state is read only inside blocks synchronized on server.state.
 */
package com.valrelio.movebrick.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.task.MainActivity;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends ServerTestBase {

    @Test
    public void changesHeadThenLogsOut() {
        login("zhangsan", "123456");
        // Built first and kept so the drawer lock that logout should cause can be observed on it
        // at the end.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Captured before the change so the wait below can tell when the user's head value has
        // been replaced.
        String oldHead = UserCenter.getInstance().getUser().head;

        // the gallery picks an image and hands back its content Uri
        settings.findViewById(R.id.setting_changehead).performClick();
        // The intent the click started is handed back to receiveResult, so the result reaches the
        // request the screen actually made.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registered before the result is delivered so that reading the picked Uri yields these
        // bytes. A ByteArrayInputStream is consumed by reading, so the second pick registers a
        // fresh one.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        waitFor("head refresh", () -> !oldHead.equals(UserCenter.getInstance().getUser().head));
        synchronized (server.state) {
            String head = server.state.user(1).head;
            assertEquals(head, UserCenter.getInstance().getUser().head);
            // The server keeps uploaded files under the last path segment of the head URL. For
            // example, a head ending in "/abc" is looked up as "abc", and its stored bytes must
            // equal the picked image exactly.
            assertArrayEquals(image, server.state.files.get(head.substring(head.lastIndexOf('/') + 1)));
        }

        // the server refuses the upload token: the failure is told
        synchronized (server.state) {
            // With the user's token changed on the server, the next upload's token is refused.
            server.state.user(1).token = "stale";
        }
        settings.findViewById(R.id.setting_changehead).performClick();
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        // The failure surfaces only as the latest toast's text, so the test waits for that exact
        // string.
        waitFor("头像上传失败", () -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.setting_logout).performClick();
        // Logout is checked at once on the user center and the settings screen, while the main
        // screen's drawer lock is awaited because it changes later.
        assertFalse(UserCenter.getInstance().isLogin());
        assertTrue(settings.isFinishing());
        waitFor("drawer locked", () -> ((DrawerLayout) main.findViewById(R.id.drawer_layout))
                .getDrawerLockMode(main.findViewById(R.id.left_drawer)) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
