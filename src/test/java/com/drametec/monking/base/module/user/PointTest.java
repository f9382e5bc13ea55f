/*
 * Tests the points wallet, its history and the withdrawal flow against the test server. Each test
 * signs in one user in @Before, credits points on the server with a time in seconds, and opens
 * screens through open(), which keeps every controller so that @After can destroy them. The
 * figures show 10 points to one unit of money: 500 points read as 50, and withdrawing 30 takes 300
 * points.
 */
package com.drametec.monking.base.module.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drametec.monking.ServerTest;
import com.drametec.monking.base.R;
import com.drametec.monking.base.config.AppUrls;
import com.drametec.monking.base.config.BizUtils;
import com.drametec.monking.base.config.UserSession;
import com.drametec.monking.base.event.account.AccountUpdateEvent;
import com.drametec.monking.base.model.Account;
import com.drametec.monking.base.repository.UserRepository;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PointTest extends ServerTest {

    private long uid;
    /**
     * Controllers of every screen opened, in order, for the teardown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void user() {
        uid = signIn("13700000001", 1);
    }

    /** Destroys the screens so they stop hearing events. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void pointsHistoryWithMonthHeaders() throws Exception {
        final PointListActivity empty = open(PointListActivity.class, null);
        await(() -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        TextView tip = (TextView) ((ViewGroup) empty.findViewById(R.id.emptyView)).getChildAt(1);
        assertEquals(empty.getString(R.string.user_point_no), tip.getText().toString());

        // The times are in seconds; the credits are made out of order, yet the history lists the
        // newest first.
        long march10 = 1710050400L, march2 = 1709359200L, february20 = 1708408800L;
        server.credit(uid, 0, 20, march2);
        server.credit(uid, 0, 10, february20);
        server.credit(uid, 0, 30, march10);
        final PointListActivity list = open(PointListActivity.class, null);
        final RecyclerView rows = list.findViewById(R.id.recyclerview);
        await(() -> rows.getChildCount() >= 3);
        assertEquals("+ 30", text(rows.getChildAt(0), R.id.point));
        // formatYearMonth takes milliseconds, hence the times 1000.
        assertEquals(BizUtils.formatYearMonth(march10 * 1000), text(rows.getChildAt(0), R.id.month));
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) shown[i] = rows.getChildAt(i).findViewById(R.id.month_container).getVisibility();
        // The month header shows on the first row and again only where the month changes: rows 0
        // and 1 share one, and row 2 starts another.
        assertArrayEquals(new int[]{View.VISIBLE, View.GONE, View.VISIBLE}, shown);
    }

    @Test
    public void withdrawPoints() throws Exception {
        server.credit(uid, 0, 500, System.currentTimeMillis() / 1000);
        // The session's account is refreshed from the server after the credit, and the withdraw
        // screen then fills in all 500 points as money, 50.
        UserSession.setAccountInfo(UserRepository.getInstance().getAccount().toBlocking().first().getData());
        PointWithdrawActivity withdraw = open(PointWithdrawActivity.class, null);
        assertEquals("50", ((EditText) withdraw.findViewById(R.id.money_edit)).getText().toString());
        type(withdraw, R.id.money_edit, "29");
        withdraw.findViewById(R.id.request_withdraw).performClick();
        // 29 is refused with the lower-limit toast and no next screen, while the 30 below goes on
        // to the pay screen.
        assertEquals(withdraw.getString(R.string.user_point_limit_lower), toast());
        assertNull(shadowOf(withdraw).getNextStartedActivity());

        type(withdraw, R.id.money_edit, "30");
        withdraw.findViewById(R.id.request_withdraw).performClick();
        // The pay screen's intent may come after the click returns, so it is awaited; Robolectric
        // only records started activities, so the test builds the screen from that intent.
        Intent next = awaitStarted(withdraw);
        final PointPayActivity pay = open(PointPayActivity.class, next);
        type(pay, R.id.alipay_account, "tom@example.com");
        type(pay, R.id.alipay_name, "Tom");
        pay.findViewById(R.id.request_withdraw).performClick();
        // A successful payout request closes both the pay screen and the withdraw screen behind
        // it.
        await(() -> pay.isFinishing() && withdraw.isFinishing());
        assertEquals(pay.getString(R.string.user_point_tomoney_success), toast());
        JsonObject asked = server.withdrawal(uid);
        // 30 units of money at 10 points each is 300 points.
        assertEquals(300, asked.get("point").getAsInt());
        assertEquals("tom@example.com", asked.get("account_no").getAsString());

        // While that withdrawal is pending, the wallet's button shows the server's reason (code 6003).
        final PointActivity wallet = open(PointActivity.class, null);
        await(() -> text(wallet.getWindow().getDecorView(), R.id.request_withdraw).equals("您有一笔提现正在审核中"));
        assertFalse(wallet.findViewById(R.id.request_withdraw).isEnabled());
    }

    @Test
    public void walletShowsBalanceAndOpensHistoryAndWithdrawal() throws Exception {
        // A cached point, which the screen's own load replaces with the server's 0: once shown,
        // no older answer can come after the credit below.
        Account cached = new Account();
        cached.setPoint(1);
        UserSession.setAccountInfo(cached);
        final PointActivity a = open(PointActivity.class, null);
        final TextView point = a.findViewById(R.id.point_value);
        // With 0 points the button is still enabled, so the limit is checked on click rather than
        // by disabling the button.
        await(() -> point.getText().toString().equals("0") && a.findViewById(R.id.request_withdraw).isEnabled());
        a.findViewById(R.id.request_withdraw).performClick();
        assertEquals(a.getString(R.string.user_point_limit_lower), toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        server.credit(uid, 0, 500, System.currentTimeMillis() / 1000);
        // The account update event makes the open screen load the account again, so the credit
        // shows without reopening.
        com.zallavex.lesscode.rxbus.RxBus.getInstance().post(new AccountUpdateEvent());
        await(() -> point.getText().toString().equals("500"));
        assertEquals("50" + a.getString(R.string.search_yuan), ((TextView) a.findViewById(R.id.money_value)).getText());
        a.findViewById(R.id.point_list_wapper).performClick();
        assertEquals(PointListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.point_rules).performClick();
        assertEquals(AppUrls.getPointRulesUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("webview_url"));
        // With 500 points, the same button now opens the withdraw screen.
        a.findViewById(R.id.request_withdraw).performClick();
        assertEquals(PointWithdrawActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
