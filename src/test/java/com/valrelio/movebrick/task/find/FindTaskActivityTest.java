/*
 * Checks the task list's four sort orders against the stub server, then checks that a failed
 * load-more and a failed refresh each end cleanly so the next request runs. Each order is chosen
 * from the filter menu. The test then waits for the first page and compares the first two rows
 * with the expected task texts. Afterwards Urls.apiurl is saved and put back around each
 * failRequests call.
 */
package com.valrelio.movebrick.task.find;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.task.TaskTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class FindTaskActivityTest extends TaskTestBase {

    @Test
    public void eachOrderChangesRequestAndRows() {
        // The point sent as gps; the distance order (type 2) ranks tasks by their km from it.
        setLocation(39.9042, 116.4074);
        FindTaskActivity find = Robolectric.buildActivity(FindTaskActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.list_find);
        // Indexed by order type, so row type holds the first two task texts expected for that
        // order.
        String[][] firstTwo = {
                {"给小区的流浪猫搭一个窝", "用方言念一段绕口令"},      // 默认: newest
                {"挑战连续颠球一百下", "用纸杯搭一座塔"},             // 难度最高
                {"用一分钟表演单手倒立喝水", "挑战连续颠球一百下"},   // 距离最近 (from the gps sent)
                {"挑战连续颠球一百下", "用一分钟表演单手倒立喝水"}};  // 奖励最多
        for (int type = 0; type < 4; type++) {
            if (type > 0) {
                find.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
                pickItem(type);
                // Picking a new order empties the adapter before the new first page arrives, so
                // the count is 0 right after the pick.
                assertEquals(0, list.getAdapter().getCount());
            }
            waitFor("order " + type, () -> list.getAdapter().getCount() > 0);
            settle();
            // A full first page is 10 rows, since gettasks cuts each page to page*10..page*10+10.
            assertEquals(10, list.getAdapter().getCount());
            assertEquals(firstTwo[type][0], row(list, 0, R.id.frequire));
            assertEquals(firstTwo[type][1], row(list, 1, R.id.frequire));
        }
        // The list is still in reward order, and its row 1 is the task that led the distance
        // order, so its distance formats as 0.00km.
        assertEquals("0.00km", row(list, 1, R.id.fdistance));
        // a failed load-more ends, so the next one runs
        String api = Urls.apiurl;
        failRequests();
        // Row 9 is the last row of page 0, so selecting it asks for more while requests fail.
        list.setSelection(9);
        settle();
        Urls.apiurl = api;
        // Scrolling away and back to row 9 asks again; reaching 12 rows (page 1 adds rows 10 and
        // 11) shows the failed load did not block the next one.
        list.setSelection(0);
        settle();
        list.setSelection(9);
        waitFor("page 1", () -> list.getAdapter().getCount() == 12);

        // a failed refresh leaves no stale rows and ends, so the next one runs
        failRequests();
        find.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        pickItem(0);
        settle();
        // getCount on the list itself is 0, so no rows from the earlier order stay shown after the
        // failed refresh.
        assertEquals(0, list.getCount());
        Urls.apiurl = api;
        find.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        pickItem(0);
        waitFor("rows again", () -> list.getAdapter().getCount() == 10);
    }
}
