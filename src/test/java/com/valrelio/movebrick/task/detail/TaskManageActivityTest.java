/*
 * Checks the task management screen that the publisher opens from the task detail's menu: saving a
 * type, time or reward change, raising the reward with and without an Alipay payment, and
 * deleting. manage logs in as zhangsan, waits for the task to load, selects menu item 2, and stops
 * the detail screen. It then starts TaskManageActivity from the intent the detail screen issued.
 * Saving is menu item 1, and its results are read from toasts, publishdialog and the server state.
 */
package com.valrelio.movebrick.task.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.NumberPicker;

import com.alipay.sdk.app.PayTask;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.task.TaskTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.State;

public class TaskManageActivityTest extends TaskTestBase {

    /** The test's own Alipay answer: paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    /**
     * Kept so a test can bring the detail screen back after a delete.
     */
    ActivityController<TaskDetailActivity> detail;

    /** The publisher zhangsan opens 任务管理 from the task's detail screen. */
    TaskManageActivity manage(String taskno) {
        login("zhangsan", "123456");
        detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new android.content.Intent().putExtra("taskno", taskno)).setup();
        waitFor("task", () -> detail.get().taskentity != null);
        // Item id 2 is the detail menu's entry that starts the management screen.
        detail.get().onOptionsItemSelected(new RoboMenuItem(2));
        // The detail screen is paused and stopped as though the new screen had covered it, so
        // restarting it later runs its return path.
        detail.pause().stop();
        return Robolectric.buildActivity(TaskManageActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
    }

    /** Types a new reward into the field, then leaves it (as a tap elsewhere does). */
    static void raise(TaskManageActivity m, String reward) {
        EditText price = (EditText) m.findViewById(R.id.taskmanage_price);
        // The field gains focus first, because losing it is what makes the screen act on the new
        // reward.
        price.requestFocus();
        price.setText(reward);
        price.clearFocus();
    }

    /**
     * Reads the task under the server state's lock. It returns null when the task no longer
     * exists, as after a delete.
     */
    static State.Task task(State s, String no) {
        synchronized (s) {
            return s.taskNo(no);
        }
    }

    @Test
    public void savesTypeAndTimeChange() {
        TaskManageActivity m = manage("1001");
        // an emptied reward is refused, and the screen stays usable
        EditText price = (EditText) m.findViewById(R.id.taskmanage_price);
        // An empty reward is refused: the saving dialog closes without the screen finishing. The
        // field is then restored to 100 for the real save.
        price.setText("");
        m.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor("the refusal", () -> !m.publishdialog.isShowing());
        assertFalse(m.isFinishing());
        price.setText("100");

        assertEquals("我来选出优胜", text(m.getWindow().getDecorView(), R.id.taskmanage_tasktype));
        m.findViewById(R.id.taskmanage_tasktype_layout).performClick();
        // List item 0 of the type dialog is stored as taskType 0.
        pickItem(0);
        m.findViewById(R.id.taskmanage_time_layout).performClick();
        NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.show_num_picker);
        // NumberPicker.setValue does not notify the value listener, so setValueInternal is called
        // with notify set to true, as a finished swipe would be, and the screen sees the choice of
        // 3.
        assertEquals(7, picker.getMaxValue());
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",   // as a swipe of the wheel ends
                ClassParameter.from(int.class, 3), ClassParameter.from(boolean.class, true));
        m.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor("saved", m::isFinishing);
        assertEquals("修改任务成功", ShadowToast.getTextOfLatestToast());
        State.Task t = task(server.state, "1001");
        assertEquals(0, t.taskType);
        // A 3-day duration is 3 × 86400 = 259200 seconds between publish and expiry.
        assertEquals(3 * 86400, t.expireTime - t.publishTime);
        assertEquals(100, t.reward);
    }

    @Test
    public void raiseWithFeeStaysUnpaid() {
        TaskManageActivity m = manage("1001");
        // The raise from 100 to 700 needs a payment, and the payment call fails here, so the
        // screen stays open with its dialog closed.
        raise(m, "700");
        m.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!m.isFinishing() && !m.publishdialog.isShowing());
        // Nothing is spent: the reward stays 100 and zhangsan keeps 500 bricks.
        assertEquals(100, task(server.state, "1001").reward);
        synchronized (server.state) {
            assertEquals(500, server.state.user(1).bricks);
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void raiseWithFeePassesWhenPaid() {
        TaskManageActivity m = manage("1001");
        raise(m, "1000");
        // Entering 1000 alone changes the duration shown to 9 days.
        assertEquals("9天", text(m.getWindow().getDecorView(), R.id.taskmanage_tasktime));
        m.onOptionsItemSelected(new RoboMenuItem(1));
        waitFor("saved", m::isFinishing);
        assertEquals("修改任务成功", ShadowToast.getTextOfLatestToast());
        State.Task t = task(server.state, "1001");
        assertEquals(1000, t.reward);
        assertEquals(9 * 86400, t.expireTime - t.publishTime);
        synchronized (server.state) {
            // Raising 100 to 1000 costs 900: the 500 bricks are used up and the recorded payment
            // covers the remaining 400.
            assertEquals(0, server.state.user(1).bricks);
            assertEquals(400, server.state.payments.get(server.state.payments.size() - 1).amount);
        }
    }

    @Test
    public void deleteWorksAndIsRefusedWithVideos() {
        // Task 1004 has no videos, so after confirmation it is deleted and the management screen
        // finishes.
        TaskManageActivity m = manage("1004");
        m.findViewById(R.id.taskmanage_deltask).performClick();
        confirm();
        waitFor("deleted", m::isFinishing);
        assertEquals("删除任务成功", ShadowToast.getTextOfLatestToast());
        assertNull(task(server.state, "1004"));
        // Brought back after the delete, the detail screen finishes itself because its task is
        // gone.
        detail.restart().resume();
        assertTrue(detail.get().isFinishing());

        m = manage("1001");
        m.findViewById(R.id.taskmanage_deltask).performClick();
        // Task 1001 already has videos, so the delete button is refused at once with a toast and
        // no confirmation, and the task remains.
        assertEquals("已经有人上传视频，此任务不能删除", ShadowToast.getTextOfLatestToast());
        assertNotNull(task(server.state, "1001"));
    }
}
