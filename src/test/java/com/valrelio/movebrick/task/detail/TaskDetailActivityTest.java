/*
 * Checks the task detail screen for a non-publisher, who rates difficulty and opens videos and the
 * publisher's profile, and for the publisher, who picks a winning video. open builds the screen
 * and waits until its task has loaded; UploadVideoTest reuses it. video reaches the i-th item
 * through the horizontal list's nested view groups. Server state is read under a lock on
 * server.state.
 */
package com.valrelio.movebrick.task.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.task.TaskDetailEntity;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.movebrick.task.TaskTestBase;
import com.valrelio.movebrick.task.videodetail.VideoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TaskDetailActivityTest extends TaskTestBase {

    static TaskDetailActivity open(String taskno) {
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskno", taskno)).setup().get();
        // taskentity becomes non-null once the task has loaded, and the tests read rows only after
        // that.
        waitFor("task " + taskno, () -> a.taskentity != null);
        return a;
    }

    /** The i-th video view of the HListView (HListView -> HorizontalScrollView -> LinearLayout -> items). */
    static View video(Activity a, int i) {
        ViewGroup h = (ViewGroup) a.findViewById(R.id.hListView1);
        // Child 0 of the HListView is its scroll view, whose child 0 holds one view per video, so
        // i is the video's index.
        return ((ViewGroup) ((ViewGroup) h.getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    @Test
    public void ratingShowsNewAverage() {
        login("wangwu", "111111");
        // the publisher button before the task has loaded does nothing
        TaskDetailActivity early = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskno", "1001")).create().get();
        early.findViewById(R.id.taskdetail_btn_user).performClick();
        assertNull(shadowOf(early).getNextStartedActivity());

        TaskDetailActivity a = open("1001");
        View screen = a.getWindow().getDecorView();
        assertEquals("用一分钟表演单手倒立喝水", text(screen, R.id.taskdetail_txt_taskrequire));
        assertEquals("难度：7.0", text(screen, R.id.taskdetail_txt_diffcult));
        assertEquals("(2)", text(screen, R.id.taskdetail_txt_diffcult_no));
        assertEquals("lisi", text(video(a, 0), R.id.taskdetail_item_nickname));
        // wangwu is not the publisher, so the pick-winner button is hidden on the row.
        assertEquals(View.INVISIBLE, video(a, 0).findViewById(R.id.taskdetail_btn_choosewin).getVisibility());

        // The stored average is 7.0 from 2 ratings. Adding a 10 gives (7.0 × 2 + 10) / 3 = 8.0
        // with a count of 3.
        a.findViewById(R.id.taskdetail_btn_diffcult).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.show_num_picker)).setValue(10);
        confirm();
        waitFor("the new average", () -> text(screen, R.id.taskdetail_txt_diffcult).equals("难度：8.0"));
        assertEquals("(3)", text(screen, R.id.taskdetail_txt_diffcult_no));
        assertEquals("已打分", text(screen, R.id.taskdetail_btn_diffcult));
        // After rating, the button reads as already rated and is disabled, so a second rating
        // cannot be sent.
        assertFalse(a.findViewById(R.id.taskdetail_btn_diffcult).isEnabled());

        video(a, 1).performClick();
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), v.getComponent().getClassName());
        // The second video item carries the video with pk 2 as a Serializable extra.
        assertEquals(2, ((TaskDetailEntity.Video) v.getSerializableExtra("video")).pk.intValue());
        a.findViewById(R.id.taskdetail_btn_user).performClick();
        Intent u = shadowOf(a).getNextStartedActivity();
        assertEquals(MyMoveBrickActivity.class.getName(), u.getComponent().getClassName());
        // Task 1001's publisher is user 1, whose id is passed as the String "1".
        assertEquals("1", u.getStringExtra("otherid"));
    }

    @Test
    public void winnerPickCompletesTask() {
        login("zhangsan", "123456");
        long before;
        synchronized (server.state) {
            // lisi's balance (user 2) is read before the pick so the reward can be checked as a
            // difference.
            before = server.state.user(2).balance;
        }
        TaskDetailActivity a = open("1001");
        View row = video(a, 0);
        assertEquals("lisi", text(row, R.id.taskdetail_item_nickname));
        row.findViewById(R.id.taskdetail_btn_choosewin).performClick();
        // confirm() accepts the confirmation dialog that the pick-winner button opens.
        confirm();
        waitFor("the winner", () -> row.findViewById(R.id.taskdetail_item_winner).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.taskdetail_btn_choosewin).getVisibility());
        synchronized (server.state) {
            // After the pick, the server marks the task with status 4 and video 1 as the winner,
            // and credits its uploader with 100.
            assertEquals(4, server.state.taskNo("1001").status);
            assertTrue(server.state.video(1).isWin);
            assertEquals(before + 100, server.state.user(2).balance);
        }
        // the task reloads closed: the winner stays marked and no row offers a second pick
        waitFor("the reload", () -> video(a, 1).findViewById(R.id.taskdetail_btn_choosewin).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, video(a, 0).findViewById(R.id.taskdetail_item_winner).getVisibility());
        assertEquals("lisi", text(video(a, 0), R.id.taskdetail_item_nickname));
    }
}
