/*
 * Exercises the home screen: its drawer lock and options menu before and after login, the paged
 * task list and how its rows bind and open, the gender dialog shown to a new user, the gift
 * button, and the drawer's navigation rows. Each test builds MainActivity through Robolectric and
 * logs in when the case needs a user. It then checks bound view text, the next started intent, or
 * server state read under a lock on server.state. The row and text helpers bind a fresh row from
 * the list's adapter and read one TextView from it.
 */
package com.valrelio.movebrick.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;
import com.valrelio.movebrick.account.LoginActivity;
import com.valrelio.movebrick.models.user.UserCenter;
import com.valrelio.movebrick.my.MyMoveBrickActivity;
import com.valrelio.movebrick.pay.WalletActivity;
import com.valrelio.movebrick.setting.SettingActivity;
import com.valrelio.movebrick.task.detail.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zrc.widget.ZrcListView;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void launchesLoggedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View drawerList = activity.findViewById(R.id.left_drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(drawerList));

        Menu menu = new RoboMenu(activity);
        // Preparing the same menu twice must not add items again: after both calls it still holds
        // 3 items, one of them the login action.
        activity.onPrepareOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.action_login));

        activity.findViewById(R.id.main_btn_publish).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // logged in, the menu switches instead of growing
        login("zhangsan", "123456");
        activity.onPrepareOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertNull(menu.findItem(R.id.action_login));
    }

    @Test
    public void homeListShowsTasksLoadsMoreAndOpensDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.zListView)).getWrappedList();
        // The first page counts as 1 banner row + 4 open tasks + 10 completed tasks = 15 rows.
        waitFor("page 0", () -> list.getCount() == 1 + 4 + 10);

        // banner header, then open tasks newest first (1005, 1002, 1001, 1003), then completed ones
        View open = row(list, 2);
        assertEquals("模仿一段猫咪的叫声并配上表情", text(open, R.id.item_main_unfinish_content));
        assertEquals("zhangsan", text(open, R.id.item_main_unfinish_leftnick));
        assertEquals("砖数：20", text(open, R.id.item_main_unfinish_leftzhuan));
        assertEquals("zhaoliu", text(open, R.id.item_main_unfinish_rightnick));
        assertEquals("暂无对手", text(row(list, 1), R.id.item_main_unfinish_rightnick));
        // Position 5 is the first completed task, coming after the banner and the 4 open rows.
        View done = row(list, 5);
        assertEquals("用左手写自己的名字", text(done, R.id.item_main_finish_content));
        assertEquals("小美", text(done, R.id.item_main_finish_nickname));

        // Selecting the last row makes the list load the next page, which adds 2 rows: 1 + 4 + 12
        // = 17, so position 16 is the new last row.
        list.setSelection(list.getCount() - 1);
        waitFor("page 1", () -> list.getCount() == 1 + 4 + 12);
        assertEquals("用筷子夹起十颗黄豆", text(row(list, 16), R.id.item_main_finish_content));

        // Position 0 is the banner, and clicking it must start no activity.
        list.performItemClick(null, 0, 0);   // the banner row opens nothing
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Position 2 opens the detail of task 1002, whose number travels as a String extra named
        // "taskno".
        list.performItemClick(open, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("taskno"));

        // a row with an opponent, recycled for one without before the opponent's head has loaded
        View recycled = activity.adapter.getView(1, null, list);
        activity.adapter.getView(0, recycled, list);
        ImageView left = (ImageView) recycled.findViewById(R.id.item_main_unfinish_leftheadimg);
        waitFor("the left head", () -> left.getDrawable() != null && left.getDrawable().getIntrinsicWidth() == 64);
        // settle() lets any head load still pending for the earlier binding finish, so the right
        // head checked next is the one the reused row keeps.
        settle();
        assertEquals(48, ((ImageView) recycled.findViewById(R.id.item_main_unfinish_rightheadimg)).getDrawable().getIntrinsicWidth());

        // a pull to refresh whose request fails leaves no stale rows to tap
        failRequests();
        ((ZrcListView) list).refresh();
        settle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void genderDialogSendsOnlyAChoice() {
        // wangwu is a user for whom the gender dialog appears as soon as the home screen starts.
        login("wangwu", "111111");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Submitting with no gender chosen must leave the dialog open once the main looper has
        // run.
        dialog.findViewById(R.id.dialog_sexchoose_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_sexchoose_female).performClick();
        dialog.findViewById(R.id.dialog_sexchoose_submit).performClick();
        waitFor("gender update", () -> !dialog.isShowing());
        // A successful update shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            // Choosing female is stored on the server as gender 0 for user 3.
            assertEquals(0, server.state.user(3).gender);
        }
        waitFor("user refresh", () -> UserCenter.getInstance().getUser().gender == 0);

        // a second new user on the same home screen: the dialog starts with no choice
        UserCenter.getInstance().Logout();
        login("xiaoqiang", "123456");
        waitFor("second dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.dialog_sexchoose_submit).performClick();
        settle();
        assertTrue(second.isShowing());
        synchronized (server.state) {
            // This reads the last entry of server.state.users, so it relies on xiaoqiang's login
            // having made that user the newest. Gender -1 shows that submitting without a choice
            // sent nothing.
            assertEquals(-1, server.state.users.get(server.state.users.size() - 1).gender);
        }
    }

    @Test
    public void giftGivesBricksOrOpensRules() {
        login("zhangsan", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_toolbar_gift).performClick();
        waitFor("gift", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The gift's message lists what was given, and both the drawer's count and the server's
        // count must read 520.
        assertEquals("银砖:20\n10砖抵用券*1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("我的银砖：520", ((TextView) activity.findViewById(R.id.drawer_zhuan)).getText().toString());
        synchronized (server.state) {
            assertEquals(520, server.state.user(1).bricks);
        }

        // Logged out, the same button opens the web screen with type 2 instead of giving a gift.
        UserCenter.getInstance().Logout();
        activity.findViewById(R.id.main_toolbar_gift).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        login("zhangsan", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        Class<?>[] screens = {MyMoveBrickActivity.class, WalletActivity.class, WebViewActivity.class, SettingActivity.class};
        // Drawer positions 1 to 4 map to screens[0] to screens[3]. The main looper is advanced 220
        // ms before each intent is read, so a start posted with a delay of up to that long is
        // seen.
        for (int position = 1; position <= 4; position++) {
            drawer.performItemClick(drawer.getChildAt(position), position, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[position - 1].getName(), next.getComponent().getClassName());
            // The third row opens the web screen with type 2, the same type the logged-out gift
            // button uses.
            if (position == 3) {
                assertEquals(2, next.getIntExtra("type", 0));
            }
        }
    }

    /**
     * Binds a fresh view for the position, with no view to reuse, so it reflects only that row's
     * data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
