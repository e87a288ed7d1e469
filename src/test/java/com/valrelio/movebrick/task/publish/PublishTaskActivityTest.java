/*
 * Publishes tasks through the UI against the stub server, then checks both the app's screens and
 * the server's state. The first test fills in the publish form and shortens the time with the
 * picker. It then checks that the stored task has those values and that it opens from the find
 * list. The second test covers two cases: a check in the app that stops an empty task text, and
 * the server refusing a reward larger than the user's bricks. State is read under server.state's
 * lock because server requests change it under that lock.
 */
package com.valrelio.movebrick.task.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.task.MainActivity;
import com.valrelio.movebrick.task.TaskTestBase;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;
import com.valrelio.movebrick.task.find.FindTaskActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.State;

public class PublishTaskActivityTest extends TaskTestBase {

    @Test
    public void publishedTaskShowsInFind() {
        login("zhangsan", "123456");
        setLocation(22.54, 114.06);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn_publish).performClick();
        PublishTaskActivity publish = Robolectric.buildActivity(PublishTaskActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.publish_require)).setText("倒立走十步");
        ((EditText) publish.findViewById(R.id.publish_price)).setText("500");
        // The time field defaults to 7 days, the picker's maximum.
        assertEquals("7天", text(publish.getWindow().getDecorView(), R.id.publish_tasktime));
        publish.findViewById(R.id.publish_tasktime).performClick();
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.show_num_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(7, picker.getMaxValue());
        // A plain NumberPicker.setValue does not notify the value-change listener, so the internal
        // setter is called with notify true, as a finished swipe would.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",   // as a swipe of the wheel ends
                ClassParameter.from(int.class, 3), ClassParameter.from(boolean.class, true));
        assertEquals("3天", text(publish.getWindow().getDecorView(), R.id.publish_tasktime));
        publish.findViewById(R.id.publish_tasktype_layout).performClick();
        // Item 1 is the type the find list later shows as 楼主评判 and the server stores as taskType
        // 1.
        pickItem(1);
        publish.onOptionsItemSelected(new RoboMenuItem(1));
        // The activity finishes only after the publish reply arrives, so isFinishing is the sign
        // that the request is done.
        waitFor("publish", publish::isFinishing);
        assertEquals("发布任务成功", ShadowToast.getTextOfLatestToast());
        State.Task t;
        synchronized (server.state) {
            t = server.state.tasks.get(server.state.tasks.size() - 1);
            // publishtask takes the whole reward from the publisher's bricks up front; zhangsan is
            // user 1, so 500 bricks minus the 500 reward leaves 0.
            assertEquals(0, server.state.user(1).bricks);
        }
        assertEquals("倒立走十步", t.require);
        assertEquals(1, t.taskType);
        assertEquals(500, t.reward);
        // Picking 3 days gives expireTime = publishTime + 3 * 86400 seconds.
        assertEquals(3 * 86400, t.expireTime - t.publishTime);
        // The coordinates set by setLocation travel as the gps field and are stored on the task.
        assertEquals(22.54, t.lat, 1e-9);

        FindTaskActivity find = Robolectric.buildActivity(FindTaskActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.list_find);
        waitFor("tasks", () -> list.getAdapter().getCount() > 0);
        // The default order is newest first, so the task just published is row 0.
        assertEquals("倒立走十步", row(list, 0, R.id.frequire));
        assertEquals("楼主评判", row(list, 0, R.id.ftype));
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(find).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is opened with the task's number under the taskno extra.
        assertEquals(t.taskNo, detail.getStringExtra("taskno"));
    }

    @Test
    public void emptyTextSendsNothingAndRefusalIsShown() {
        login("wangwu", "111111");   // 50 bricks
        PublishTaskActivity p = Robolectric.buildActivity(PublishTaskActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.publish_price)).setText("100");
        p.onOptionsItemSelected(new RoboMenuItem(1));
        // The empty-text case is stopped in the app, since its toast is not the server's message;
        // settle only lets any pending work run.
        settle();
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());
        ((EditText) p.findViewById(R.id.publish_require)).setText("跳绳一百下");
        p.onOptionsItemSelected(new RoboMenuItem(1));
        // With text filled in, the request reaches publishtask, which refuses because the reward
        // of 100 is more than the user's 50 bricks.
        waitFor("the refusal", () -> "砖数不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.isFinishing());
        synchronized (server.state) {
            // Neither attempt changed the server: the task count stays at 24 and user 3 keeps 50
            // bricks, because the bricks check comes before the task is added.
            assertEquals(24, server.state.tasks.size());
            assertEquals(50, server.state.user(3).bricks);
        }
    }
}
