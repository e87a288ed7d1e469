/*
 * Logs in as seed users and drives the wallet, card-list, card-adding and withdrawal screens. Each
 * test checks both the rendered rows and the stub server's cards, withdrawals and balances. Server
 * amounts are ten times what the screens show or accept: a balance of 1200 reads 120.00, and
 * entering 100 records a withdrawal of 1000. Helpers wait for the card list to lay out and for a
 * given toast.
 */
package com.valrelio.movebrick.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.State;

public class WalletTest extends ServerTestBase {

    private static String text(ListView list, int row, int id) {
        // Reads laid-out child views, so the caller must first wait until the rows exist.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static ListView cards(BindingActivity a, int count) {
        ListView list = (ListView) a.findViewById(R.id.binding_list);
        // The list carries a footer row after the cards, so count plus one children means every
        // card is shown.
        waitFor("cards", () -> list.getChildCount() == count + 1);   // + the footer
        return list;
    }

    private static void toast(String expected) {
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletShowsBalanceAndHistoryAndOpensWithdrawal() {
        login("zhangsan", "123456");
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = (TextView) a.findViewById(R.id.balance_value);
        ListView history = (ListView) a.findViewById(R.id.balance_list);
        waitFor("balance", () -> balance.getText().toString().equals("120.00"));
        // Row 0 of the history is the seed's withdrawal to the card ending 5678.
        waitFor("history", () -> history.getChildCount() == 4);
        assertEquals("提现到招商银行（尾号5678）100.00元", text(history, 0, R.id.balance_content));
        assertEquals("我的钱包", a.getSupportActionBar().getTitle());

        // Menu item 1 opens the card list.
        shadowOf(a).clickMenuItem(1);
        assertEquals(BindingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoCardTheAddScreenOpensAndTheAddedCardIsListed() {
        // This seed user, id 3 on the server, has no cards, so the card list opens the add screen
        // by itself.
        login("wangwu", "111111");
        BindingActivity a = Robolectric.buildActivity(BindingActivity.class).setup().get();
        waitFor("add screen", () -> {
            Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(BindpickcardActivity.class.getName());
        });

        // Robolectric only records the started intent, so the add screen is built here by hand.
        BindpickcardActivity add = Robolectric.buildActivity(BindpickcardActivity.class).setup().get();
        ((RadioButton) add.findViewById(R.id.bindcard_bank)).performClick();
        String[] fields = {"王五", "6222020200119876", "工商银行", "13700137000", "440101199303033456"};
        int[] ids = {R.id.bindcard_name, R.id.bindcard_number, R.id.bindcard_bankname, R.id.bindcard_phone, R.id.bindcard_idcard};
        for (int i = 0; i < ids.length; i++) ((EditText) add.findViewById(ids[i])).setText(fields[i]);
        add.findViewById(R.id.bindcard_submit).performClick();
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // A fresh card-list screen loads the new card from the server.
        ListView list = cards(Robolectric.buildActivity(BindingActivity.class).setup().get(), 1);
        assertEquals("储蓄卡", text(list, 0, R.id.binding_cardtype));
        // The label joins the bank name with the last four digits of the number.
        assertEquals("工商银行 尾号9876", text(list, 0, R.id.binding_cardtext));
    }

    @Test
    public void addScreenRefusesAnEmptyFieldAndAlipayNeedsNoBank() {
        login("wangwu", "111111");
        BindpickcardActivity add = Robolectric.buildActivity(BindpickcardActivity.class).setup().get();
        // The phone field is left empty, so the refusal toast shows at once and no request is
        // made.
        int[] ids = {R.id.bindcard_name, R.id.bindcard_number, R.id.bindcard_idcard};
        for (int id : ids) ((EditText) add.findViewById(id)).setText("x1234");
        add.findViewById(R.id.bindcard_submit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertTrue(cardsOf(3).isEmpty());

        ((EditText) add.findViewById(R.id.bindcard_phone)).setText("13700137000");
        add.findViewById(R.id.bindcard_submit).performClick();
        waitFor("added", add::isFinishing);
        // With the bank option not picked and no bank name filled in, the card is stored as
        // Alipay.
        assertEquals("支付宝", cardsOf(3).get(0).bankName);
    }

    @Test
    public void withdrawalOnThePickedCard() {
        synchronized (server.state) {
            // The balance is raised before login, so two withdrawals of 1000 fit and leave 200.
            server.state.user(1).balance = 2200;
        }
        login("zhangsan", "123456");
        BindingActivity a = Robolectric.buildActivity(BindingActivity.class).setup().get();
        ListView list = cards(a, 2);
        // Card 501 comes first, shown by its account text, and is the one picked by default.
        assertEquals("zhangsan@example.com", text(list, 0, R.id.binding_cardtext));
        assertEquals("招商银行 尾号5678", text(list, 1, R.id.binding_cardtext));

        // the first card, marked by default
        ((EditText) a.findViewById(R.id.binding_canwithdrawals)).setText("100");
        // No row has been tapped yet, so the first card is used.
        a.findViewById(R.id.exchange_sure).performClick();
        toast("提现成功");
        // a tap picks the other card; a long press whose delete is cancelled picks nothing
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The long press targets row 0 but must leave the tapped second card picked.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().cancel();
        a.findViewById(R.id.exchange_sure).performClick();
        // The test waits on the server because the second success toast reads the same as the
        // first.
        waitFor("second withdrawal", () -> {
            synchronized (server.state) {
                return server.state.withdrawals.size() == 2;
            }
        });
        synchronized (server.state) {
            // 501 then 502 show that the pick moved. 1000 is the entered 100, and 2200 minus two
            // withdrawals of 1000 leaves 200.
            assertEquals(501, server.state.withdrawals.get(0).cardId);
            assertEquals(502, server.state.withdrawals.get(1).cardId);
            assertEquals(1000, server.state.withdrawals.get(1).amount);
            assertEquals(200, server.state.user(1).balance);
        }
    }

    @Test
    public void withdrawalChecksRefuseTheirAmounts() {
        login("zhangsan", "123456");
        BindingActivity a = Robolectric.buildActivity(BindingActivity.class).setup().get();
        ListView list = cards(a, 2);
        EditText amount = (EditText) a.findViewById(R.id.binding_canwithdrawals);
        // The hint shows the seed balance of 1200 as 120.00.
        assertEquals("本次可提取120.00元", amount.getHint().toString());
        // Empty text, a lone dot, zero, an amount that is not a whole hundred, and an amount above
        // the 120 shown are each refused on the device with their own toast.
        String[][] cases = {{"", "请输入提现金额"}, {".", "请输入有效金额"}, {"0", "请输入有效金额"},
                {"250", "请输入整百金额"}, {"200", "余额不足"}};
        for (String[] c : cases) {
            amount.setText(c[0]);
            a.findViewById(R.id.exchange_sure).performClick();
            // The entered text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // the picked card is gone from the server: the refusal is told
        list.performItemClick(list.getChildAt(1), 1, 1);
        synchronized (server.state) {
            // Card 502 is removed after it was picked, so the request names a card the server no
            // longer has.
            server.state.cards.removeIf(c -> c.id == 502);
        }
        amount.setText("100");
        a.findViewById(R.id.exchange_sure).performClick();
        toast("提现失败");
        synchronized (server.state) {
            assertTrue(server.state.withdrawals.isEmpty());
            // The refused request leaves the balance at its seed value.
            assertEquals(1200, server.state.user(1).balance);
        }
    }

    @Test
    public void deleteRemovesTheCard() {
        login("zhangsan", "123456");
        BindingActivity a = Robolectric.buildActivity(BindingActivity.class).setup().get();
        // Index 2 is the footer. A long press there opens no dialog.
        cards(a, 2).getChildAt(2).performLongClick();   // the footer: no card, no menu
        assertNull(ShadowDialog.getLatestDialog());
        cards(a, 2).getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the long-press dialog deletes the card.
        dialog.getListView().performItemClick(null, 0, 0);
        toast("删除银行卡成功");
        // The remaining bank card is now row 0.
        assertEquals("招商银行 尾号5678", text(cards(a, 1), 0, R.id.binding_cardtext));
        assertEquals(1, cardsOf(1).size());
        assertEquals(502, cardsOf(1).get(0).id);
    }

    /**
     * Collects the user's cards into a new list under the lock, so callers can read them after the
     * lock is released.
     */
    private List<State.Card> cardsOf(int user) {
        synchronized (server.state) {
            return server.state.cards.stream().filter(c -> c.userId == user).collect(Collectors.toList());
        }
    }
}
