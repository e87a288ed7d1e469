/*
 * Exercises the user page and the subscription, fan and notification screens against the seeded
 * stub server, logged in as seed user 1. Helpers start an activity either with another user's id
 * or with the own-page flag. They unwrap the sticky-header lists and build the view for an adapter
 * position, so rows can be checked without a layout pass. Each test checks what the screen shows,
 * then taps and asserts which intent starts next. Server-side effects are read under the state
 * lock.
 */
package com.valrelio.movebrick.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.pay.WalletActivity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.State;

public class MyPagesTest extends ServerTestBase {

    /**
     * Without an otherid the page shows the logged-in user. In that case the showtips extra is set
     * instead.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> c, String otherid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
        if (otherid != null) intent.putExtra("otherid", otherid);
        else intent.putExtra("showtips", true); // as the drawer's row 1 opens the own page
        return Robolectric.buildActivity(c, intent).setup();
    }

    private static ListView list(Activity a, int id) {
        // The wrapped plain ListView exposes the adapter that row() and item() read.
        return ((StickyListHeadersListView) a.findViewById(id)).getWrappedList();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int drawable(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The row at the adapter position: [section header], item view. */
    private static ViewGroup row(ListView l, int position) {
        // Asking the adapter for a view with no convertView gives a fresh row that does not depend
        // on scrolling or layout.
        return (ViewGroup) l.getAdapter().getView(position, null, l);
    }

    private static View item(ViewGroup row) {
        // The item view is the last child, after any section header, so this works whether or not
        // the row opens a section.
        return row.getChildAt(row.getChildCount() - 1);
    }

    private static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        // A null there makes this helper throw.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void ownPage() {
        login("zhangsan", "123456");
        synchronized (server.state) {
            // Moves seed item 702 to the present, so the first timeline section's header reads 今天.
            server.state.infos.stream().filter(i -> i.id == 702).findFirst().get().time = State.now();
        }
        MyMoveBrickActivity a = start(MyMoveBrickActivity.class, null).get();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The profile arrives asynchronously. Waiting for the name means the reply has been
        // applied before the gender icon is read.
        waitFor("the page", () -> text(toolbar, R.id.toolbar_name).equals("zhangsan"));
        assertEquals(R.drawable.setting_icon_male, drawable(toolbar, R.id.toolbar_gender));
        // The head image loads after the name, so the test waits until the drawable set on the
        // view is 64 wide.
        waitFor("the head", () -> ((ImageView) toolbar.findViewById(R.id.toolbar_head)).getDrawable().getIntrinsicWidth() == 64);
        assertEquals("订阅: 2", text(a.findViewById(R.id.sub_button), R.id.mymb_sub_content));
        assertEquals("粉丝: 3", text(a.findViewById(R.id.fan_button), R.id.mymb_fan_content));

        a.findViewById(R.id.my_topvideo).performClick();
        Intent best = next(a, VideoDetailActivity.class);
        // A tap on the top video carries the video and its task as serializable extras.
        assertEquals(23, (int) ((TaskDetailEntity.Video) best.getSerializableExtra("video")).pk);
        assertEquals("1016", ((HomeEntity.Task_) best.getSerializableExtra("task")).taskNo);
        a.findViewById(R.id.sub_button).performClick();
        // On the own page the subscriptions screen is opened with no otherid.
        assertNull(next(a, SubscribeActivity.class).getStringExtra("otherid"));

        ListView l = list(a, R.id.my_list);
        // Six adapter positions across the timeline's sections, with headers counted inside their
        // rows.
        assertEquals(6, l.getAdapter().getCount());
        assertEquals("今天", text(row(l, 1), R.id.mymb_head_content));
        assertEquals("给小区的流浪猫搭一个窝", text(row(l, 1), R.id.mymb_push_content));
        assertEquals("上传视频", text(row(l, 2), R.id.mymb_upload));
        // Row 4 opens a section dated a fixed span before now. It is shown as month-day, not as a
        // relative word, and has a share button.
        String day = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 1468800000L));
        assertEquals(day, text(row(l, 4), R.id.mymb_head_content));
        assertEquals(View.VISIBLE, row(l, 4).findViewById(R.id.mymb_share).getVisibility());
        assertEquals("完成任务", text(row(l, 5), R.id.mymb_upload));
        // Tapping the item view, not the header part of the row, opens the task of row 2.
        item(row(l, 2)).performClick();
        assertEquals("1002", next(a, TaskDetailActivity.class).getStringExtra("taskno"));

        // Menu item 2 is the notification action. Its dot shows because user 1 has unread
        // notifications, as the last test also relies on.
        View action = toolbar.getMenu().findItem(2).getActionView();
        assertEquals(View.VISIBLE, action.findViewById(R.id.menuitem_notification_point).getVisibility());
        action.performClick();
        next(a, NotifyActivity.class);
    }

    @Test
    public void otherPageAndLists() {
        login("zhangsan", "123456");
        // Opens seed user 2's page. Every screen opened from it must forward that id.
        MyMoveBrickActivity a = start(MyMoveBrickActivity.class, "2").get();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        waitFor("the page", () -> text(toolbar, R.id.toolbar_name).equals("lisi"));
        assertEquals(R.drawable.setting_icon_female, drawable(toolbar, R.id.toolbar_gender));
        // Runs pending main-looper work, so a menu added late would already be present when the
        // test asserts it is empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Another user's page carries no toolbar actions.
        assertEquals(0, toolbar.getMenu().size());
        a.findViewById(R.id.my_topvideo).performClick();
        assertEquals(20, (int) ((TaskDetailEntity.Video) next(a, VideoDetailActivity.class).getSerializableExtra("video")).pk);
        a.findViewById(R.id.sub_button).performClick();
        assertEquals("2", next(a, SubscribeActivity.class).getStringExtra("otherid"));
        a.findViewById(R.id.fan_button).performClick();
        assertEquals("2", next(a, FanActivity.class).getStringExtra("otherid"));
        ListView l = list(a, R.id.my_list);
        assertEquals("我是大神", text(row(l, 3), R.id.mymb_upload));

        // another's subscriptions: no 取消订阅
        SubscribeActivity s = start(SubscribeActivity.class, "5").get();
        ListView subs = list(s, R.id.sub_list);
        waitFor("the list", () -> subs.getAdapter().getCount() == 2);
        // When the list belongs to someone else, the cancel control on the row is hidden.
        assertEquals(View.GONE, row(subs, 0).findViewById(R.id.sub_cancel).getVisibility());
    }

    @Test
    public void shareEarnsReward() {
        login("zhangsan", "123456");
        ActivityController<MyMoveBrickActivity> c = start(MyMoveBrickActivity.class, null);
        ListView l = list(c.get(), R.id.my_list);
        waitFor("the timeline", () -> l.getAdapter().getCount() == 6);
        // Row 4's share button sends a WeChat timeline request with the item's page address on the
        // stub server, its title and a non-empty thumbnail.
        row(l, 4).findViewById(R.id.mymb_share).performClick();
        Bundle req = weChatRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.getInt("wx_scene"));
        assertEquals(server.base() + "web/share/13/", req.getString("wx_webpage_url"));
        assertEquals("用吉他弹一首儿歌", req.getString("wx_title"));
        assertTrue(req.getByteArray("wx_thumb_data").length > 0);
        // Reply code 0 counts as success, and the reward is credited to the balance on the server.
        weChatReply(c, 0);
        waitFor("奖励", () -> "奖励领取成功，可在钱包内查看".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            // The seed balance of user 1 is 1200, as withdrawalChecksRefuseTheirAmounts asserts,
            // so the reward added 10.
            assertEquals(1210, server.state.user(1).balance);
        }
        // A second reply with a non-zero code ends in the failure toast and no further reward.
        weChatReply(c, -2);
        waitFor("失败", () -> "分享失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unsubscribe() {
        login("zhangsan", "123456");
        synchronized (server.state) {   // a third subscription, older than the seed's two
            State.Sub old = new State.Sub();
            old.userId = 1;
            old.targetId = 3;
            // Older than the seed's two subscriptions, so it sorts to the last row, which is the
            // one still left after the two cancels below.
            old.time = State.now() - 3000000;
            server.state.subscriptions.add(old);
        }
        SubscribeActivity a = start(SubscribeActivity.class, null).get();
        ListView l = list(a, R.id.sub_list);
        waitFor("the list", () -> l.getAdapter().getCount() == 3);
        // The title counts all three subscriptions, including the one just added.
        assertEquals("订阅（3人）", a.getSupportActionBar().getTitle());
        assertEquals("zhaoliu", text(row(l, 0), R.id.sub_name));
        item(row(l, 1)).performClick();
        // Row 1 is seed user 2, whose page opens with that id.
        assertEquals("2", next(a, MyMoveBrickActivity.class).getStringExtra("otherid"));

        // two cancels before either reply: each reply removes its own row
        for (int i = 0; i < 2; i++) {
            // The click and the confirmation run synchronously, so both requests are sent before
            // the loop yields to any reply.
            row(l, i).findViewById(R.id.sub_cancel).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Only the oldest subscription remains.
        waitFor("the rows to go", () -> l.getAdapter().getCount() == 1);
        assertEquals("wangwu", text(row(l, 0), R.id.sub_name));
        synchronized (server.state) {
            // Targets 4 and 2 were rows 0 and 1, the two that were cancelled.
            assertFalse(server.state.subscribed(1, 4));
            assertFalse(server.state.subscribed(1, 2));
        }
    }

    @Test
    public void fans() {
        login("zhangsan", "123456");
        FanActivity a = start(FanActivity.class, null).get();
        ListView l = list(a, R.id.fan_list);
        waitFor("the list", () -> l.getAdapter().getCount() == 3);
        assertEquals("粉丝（3人）", a.getSupportActionBar().getTitle());
        // The first fan is female, and her row shows the female icon.
        assertEquals("小美", text(row(l, 0), R.id.fan_name));
        assertEquals(R.drawable.setting_icon_female, drawable(row(l, 0), R.id.fan_gender));
        // The third fan is seed user 2, and the tap forwards that id.
        item(row(l, 2)).performClick();
        assertEquals("2", next(a, MyMoveBrickActivity.class).getStringExtra("otherid"));
    }

    @Test
    public void notificationTapOpensAndMarksRead() {
        login("zhangsan", "123456");
        NotifyActivity a = start(NotifyActivity.class, null).get();
        ListView l = (ListView) a.findViewById(R.id.notify_list);
        // User 1 has five notifications in the seed.
        waitFor("the list", () -> l.getAdapter().getCount() == 5);
        // newest first: 303 (type 3), 304 (4), 305 (2, read), 302 (2), 301 (1, read)
        View first = l.getAdapter().getView(0, null, l);
        assertEquals("观众在你的视频模仿一段猫咪的叫声并配上表情中送了好多砖，快去感谢他们哟", text(first, R.id.notify_content));
        assertEquals("未读", text(first, R.id.notify_isread));
        Class<?>[] opens = {VideoDetailActivity.class, VideoDetailActivity.class, TaskDetailActivity.class,
                TaskDetailActivity.class, WalletActivity.class};
        for (int i = 0; i < 5; i++) {
            // Each tap opens the screen chosen by the notification's type, in the order noted
            // above. Types 3 and 4 open the video screen with task 1002, type 2 opens the task
            // screen and type 1 opens the wallet.
            l.performItemClick(null, i, i);
            Intent open = next(a, opens[i]);
            if (i < 2) assertEquals("1002", ((HomeEntity.Task_) open.getSerializableExtra("task")).taskNo);
        }
        // The read marks come back through server replies, so all five rows are rebuilt and polled
        // until each shows 已读.
        waitFor("已读", () -> {
            for (int i = 0; i < 5; i++) if (!text(l.getAdapter().getView(i, null, l), R.id.notify_isread).equals("已读")) return false;
            return true;
        });
        synchronized (server.state) {
            // Only user 1's notifications must be read. Other users' notifications pass whatever
            // their state.
            assertTrue(server.state.notifications.stream().allMatch(n -> n.isRead || n.userId != 1));
        }
    }
}
