/*
 * Checks the classic-tasks screen, a sticky-header list whose first adapter item is a horizontal
 * strip of top users, followed by one row per winning video. One test verifies how the strip and
 * the rows bind and which screen a tap on each opens. The other checks that a failed load still
 * dismisses the loading dialog.
 */
package com.valrelio.movebrick.task.classic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.movebrick.task.TaskTestBase;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClassicTaskActivityTest extends TaskTestBase {

    @Test
    public void rowsBindAndOpen() {
        ClassicTaskActivity classic = Robolectric.buildActivity(ClassicTaskActivity.class).setup().get();
        ListView list = ((StickyListHeadersListView) classic.findViewById(R.id.classic_list)).getWrappedList();
        // The count exceeds 1 only once the videos have arrived, because the users strip alone
        // counts as one item.
        waitFor("classic", () -> list.getAdapter().getCount() > 1);
        assertEquals(12 + 1, list.getAdapter().getCount());   // the users strip, then the 12 winning videos

        // users strip: HListView -> HorizontalScrollView -> LinearLayout -> one view per user, top income first
        ViewGroup users = (ViewGroup) ((ViewGroup) ((ViewGroup) classic.findViewById(R.id.classic_header_list))
                .getChildAt(0)).getChildAt(0);
        // Five users are shown, with the highest income first, so child 0 is 小美 at 320.
        assertEquals(5, users.getChildCount());
        View first = users.getChildAt(0);
        assertEquals("小美", text(first, R.id.classic_header_name));
        assertEquals("视频: 6", text(first, R.id.classic_header_video));
        assertEquals("收入: 320", text(first, R.id.classic_header_brick));
        // A tap on a user opens that user's profile screen, with the id passed as the String "5".
        first.findViewById(R.id.classic_header_line).performClick();
        Intent user = shadowOf(classic).getNextStartedActivity();
        assertEquals(MyMoveBrickActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("5", user.getStringExtra("otherid"));

        // video rows: newest completed task first
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("用左手写自己的名字", text(row, R.id.classic_require));
        assertEquals("砖: 150", text(row, R.id.classic_playCount));
        assertEquals("由小美上传", text(row, R.id.classic_uploadUser));
        // A video with no editor's comment hides that view entirely (GONE), while the next row,
        // which has one, shows it with its prefix.
        assertEquals(View.GONE, row.findViewById(R.id.classic_editor).getVisibility());
        assertEquals("小编点评: 神乎其技", text(list.getAdapter().getView(2, null, list), R.id.classic_editor));
        row.findViewById(R.id.classic_line).performClick();
        Intent task = shadowOf(classic).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
        // The newest completed task is 1017, and its number is passed as a String extra.
        assertEquals("1017", task.getStringExtra("taskno"));
    }

    @Test
    public void failedLoadClosesTheDialog() {
        // Requests fail from before the screen is built, so the first load fails while its loading
        // dialog is up, and the dialog must still close.
        failRequests();
        Robolectric.buildActivity(ClassicTaskActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the dialog to close", () -> !loading.isShowing());
    }
}
