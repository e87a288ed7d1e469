/*
 * Tests the video detail screen against the stub server. The screen is usually opened the way a
 * user opens it, by tapping a video thumbnail on task 1001's detail screen. The intent is captured
 * first and the activity is built from it later, so a test can register the stream with
 * ShadowMediaPlayer or make requests fail beforehand. The tests cover comments, brick counts,
 * danmaku timing, login prompts, bricks, comments, reports and subscribing, and WeChat sharing
 * with its reward. They also check comments that arrive as push broadcasts. Server results are
 * read from server.state under its lock.
 */
package com.valrelio.movebrick.task.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.task.MainActivity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import master.flame.danmaku.ui.widget.DanmakuView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.State;

public class VideoDetailActivityTest extends ServerTestBase {

    /** Opens task 1001's first video (pk 1 by lisi) from TaskDetailActivity's row, as a user does. */
    private ActivityController<VideoDetailActivity> openFromTask() {
        return open(fromTask());
    }

    /**
     * Returns the started intent without building the activity, so callers decide what happens
     * before VideoDetailActivity starts.
     */
    private Intent fromTask() {
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("taskno", "1001"))
                .setup().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.hListView1)).getChildAt(0);
        // The first child of the row's first child holds the task's video thumbnails; the wait for
        // 2 children means the task's videos have loaded.
        ViewGroup videos = (ViewGroup) row.getChildAt(0);
        waitFor("the task's videos", () -> videos.getChildCount() == 2);
        videos.getChildAt(0).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    private ActivityController<VideoDetailActivity> open(Intent intent) {
        // the device's part: the stream behind the video's URL
        String url = ((TaskDetailEntity.Video) intent.getSerializableExtra("video")).video;
        // Registers the video URL with ShadowMediaPlayer as a 60000 ms stream with no preparation
        // delay, so the activity's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        // The brick label is filled from the detail reply, so a non-empty label means that reply
        // has been handled.
        waitFor("the video detail", () -> text(c.get(), R.id.videodetail_brick_lbl).length() > 0);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String commentAt(ListView list, int i) {
        // Passing null as convertView builds a fresh row for position i, so rows can be read
        // whether or not they are on screen.
        View row = list.getAdapter().getView(i, null, list);
        // The expected texts such as 我:太厉害了！ show that the nickname view carries the colon and
        // that the logged-in user's own comments show 我.
        return ((TextView) row.findViewById(R.id.listitem_videodetail_comment_nickname)).getText() + ""
                + ((TextView) row.findViewById(R.id.listitem_videodetail_comment)).getText();
    }

    @Test
    public void showsCommentsBricksAndPlays() {
        login("zhangsan", "123456");
        VideoDetailActivity a = openFromTask().get();
        ListView comments = (ListView) a.findViewById(R.id.videodetail_commentlist);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("我:太厉害了！", commentAt(comments, 0));
        assertEquals("zhaoliu:水洒了哈哈", commentAt(comments, 1));
        // The detail reply's isAtt is true here, since zhangsan already subscribes to the video's
        // author.
        assertEquals("已订阅", text(a, R.id.videodetail_subscribebtn));
        assertEquals("砖：12", text(a, R.id.videodetail_brick_lbl));
        assertEquals("lisi", text(a, R.id.videodetail_nickname_lbl));
        // READY starts the danmaku timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DanmakuView danmaku = (DanmakuView) a.findViewById(R.id.sv_danmaku);
        assertTrue(danmaku.getCurrentTime() >= 2000);
        // after buffering the danmaku goes on from the video's time
        MediaPlayer mp = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "player"), "mediaPlayer");
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // After buffering ends, the danmaku time is still at least 2000 ms, so it does not restart
        // from 0.
        assertTrue(danmaku.getCurrentTime() >= 2000);
    }

    @Test
    public void tapAndCommentPushBeforeTheDetailLoads() {
        Intent intent = fromTask();
        // fromTask runs first so the task detail still loads; only the video detail request fails.
        failRequests();   // the detail never arrives
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        settle();
        // A tap and a pushed comment arrive before any detail is shown; neither may add a row, so
        // the comment list stays empty.
        a.findViewById(R.id.videolayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("content", "{\"type\":\"comment\",\"comment\":\"好\",\"isadmin\":false,\"userid\":4,\"user\":\"zhaoliu\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) a.findViewById(R.id.videodetail_commentlist)).getAdapter().getCount());
    }

    @Test
    public void brickCommentReportSubscribe() {
        VideoDetailActivity a = openFromTask().get();
        // logged out, report and subscribe ask for the login first
        a.findViewById(R.id.videodetail_reportbtn).performClick();
        a.findViewById(R.id.videodetail_subscribebtn).performClick();
        // Both clicks start LoginActivity, checked once per click in order.
        for (int i = 0; i < 2; i++)
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login("wangwu", "111111");
        a.findViewById(R.id.videodetail_addbrickbtn).performClick();
        // addbrick moves one brick from user to video: the video goes from 12 to 13 and wangwu
        // from 50 to 49 (checked below).
        waitFor("the brick", () -> text(a, R.id.videodetail_brick_lbl).equals("砖：13"));

        ((TextView) a.findViewById(R.id.videodetail_comment_txt)).setText("我来挑战");
        a.findViewById(R.id.videodetail_commentbtn).performClick();
        ListView comments = (ListView) a.findViewById(R.id.videodetail_commentlist);
        waitFor("the comment row", () -> comments.getAdapter().getCount() == 3);
        // The new comment is added after the two existing ones, at index 2.
        assertEquals("我:我来挑战", commentAt(comments, 2));

        a.findViewById(R.id.videodetail_reportbtn).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reason 1 in the dialog is stored by the server as the report content 暴力.
        reasons.getListView().performItemClick(null, 1, 1);
        waitFor("举报成功", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        Button subscribe = (Button) a.findViewById(R.id.videodetail_subscribebtn);
        subscribe.performClick();
        waitFor("已订阅", () -> subscribe.getText().toString().equals("已订阅"));
        synchronized (server.state) {
            State s = server.state;
            assertEquals(13, s.video(1).bricks);
            assertEquals(49, s.user(3).bricks);
            assertTrue(s.comments.stream().anyMatch(c -> c.userId == 3 && c.videoId == 1 && c.comment.equals("我来挑战")));
            assertTrue(s.reports.stream().anyMatch(r -> r.userId == 3 && r.videoId == 1 && r.content.equals("暴力")));
            // wangwu (user 3) now subscribes to lisi (user 2), the video's author.
            assertTrue(s.subscribed(3, 2));
        }
    }

    /** Shares through the dialog's button and returns the request that reaches WeChat. */
    private Bundle share(VideoDetailActivity a, int button) {
        a.findViewById(R.id.videodetail_sharebtn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return weChatRequest();
    }

    @Test
    public void shareEarnsReward() {
        login("zhangsan", "123456");
        ActivityController<VideoDetailActivity> c = openFromTask();
        Bundle req = share(c.get(), R.id.share_wx);
        // The share_wx button sends to a chat session; share_wx_timeline (below) sends to the
        // timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.getInt("wx_scene"));
        // An uncompleted task's video shares the shareuseruncompleted page with video id 1; a
        // completed one uses shareuser (see the last test).
        assertEquals(server.base() + "web/shareuseruncompleted/1/", req.getString("wx_webpage_url"));
        assertEquals("用一分钟表演单手倒立喝水", req.getString("wx_title"));
        byte[] thumb = req.getByteArray("wx_thumb_data");
        Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail sent to WeChat is 64 px wide.
        assertEquals(64, bmp.getWidth());
        // Error code 0 is WeChat's success, which leads to shardsuccess: 5 bricks on top of
        // zhangsan's 500 gives 505.
        weChatReply(c, 0);
        waitFor("视频分享成功", () -> "视频分享成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            assertEquals(505, server.state.user(1).bricks);
        }

        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(c.get(), R.id.share_wx_timeline).getInt("wx_scene"));
        // Code -2 is WeChat's user-cancel code; the failure toast then comes from the main looper
        // without a server reply.
        weChatReply(c, -2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedCommentAppearsUnlessOwn() {
        login("zhangsan", "123456");
        VideoDetailActivity a = openFromTask().get();
        ListView comments = (ListView) a.findViewById(R.id.videodetail_commentlist);
        // One push comes from user 1, the logged-in zhangsan, and one from user 4; only the other
        // user's comment adds a row, making 3.
        for (String from : new String[]{"1,\"user\":\"zhangsan\"", "4,\"user\":\"zhaoliu\""})
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                    .putExtra("content", "{\"type\":\"comment\",\"comment\":\"好\",\"isadmin\":false,\"userid\":" + from + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals("zhaoliu:好", commentAt(comments, 2));
    }

    @Test
    public void openedFromHomeCompletedRowShares() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((StickyListHeadersListView) main.findViewById(R.id.zListView)).getWrappedList();
        waitFor("the home list", () -> list.getAdapter().getCount() > 5);
        // The list's header rows come first, then the 4 open-task rows, so this position is the
        // first completed task's row.
        int first = list.getHeaderViewsCount() + 4; // 4 open tasks with videos, then the completed ones
        list.performItemClick(null, first, 0);
        ActivityController<VideoDetailActivity> c = open(shadowOf(main).getNextStartedActivity());
        Bundle req = share(c.get(), R.id.share_wx);
        // From a completed task's row, the share link is shareuser with video 25.
        assertEquals(server.base() + "web/shareuser/25/", req.getString("wx_webpage_url"));
    }
}
