/*
 * Checks that the dashboard's report buttons open ReportActivity lists filled from PortalServer
 * for the logged-in member. The test first makes a DTH recharge through Recharge.sendRecharge. It
 * then opens the transaction history, wallet ledger, DMR report and member list in turn. open()
 * clicks a dashboard button, builds the activity the dashboard started and waits for its list
 * adapter, and text() reads one field of one rendered row.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private DashboardActivity dashboard;

    private ListView open(int button) throws Exception {
        dashboard.findViewById(button).performClick();
        // getNextStartedActivity removes the intent it returns, so each open() call builds the
        // screen from its own button's click.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = report.findViewById(R.id.list_report);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // A negative row counts from the end: with 5 rows, row -1 becomes index 4, the last row.
        int index = row < 0 ? list.getAdapter().getCount() + row : row;
        return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void reportListsComeFromTheMembersRecordsIncludingARechargeJustMade() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Recharge.sendRecharge(dashboard, "dth", "TSK", "", "3012345678", "250");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Read as a double's string because the ledger shows the balance that way; for example,
        // 1234.50 becomes "1234.5".
        String balance = String.valueOf(PortalServer.balance("RT1001").doubleValue());

        ListView history = open(R.id.btn_txn_history);
        // Row 0 is the newest record, so it is the recharge made above; the last ledger row is an
        // older credit.
        assertEquals("Tata Play recharge", text(history, 0, R.id.operator));
        assertEquals("3012345678", text(history, 0, R.id.cutomerNumber));
        assertEquals("250.00", text(history, 0, R.id.baseAmount));

        ListView ledger = open(R.id.btn_wallet_ledger);
        assertEquals("Debited", text(ledger, 0, R.id.factor_walletTransaction));
        assertEquals(balance, text(ledger, 0, R.id.balance_walletTransaction));
        assertEquals("Credited", text(ledger, -1, R.id.factor_walletTransaction));

        ListView dmrReport = open(R.id.btn_dmr_report);
        assertEquals("TXN099871", text(dmrReport, -1, R.id.txn_id));
        assertEquals("001234567890", text(dmrReport, -1, R.id.acc_no));

        ListView members = open(R.id.btn_member_list);
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Vikas Jain", text(members, 0, R.id.memberName));
        assertEquals(View.GONE, members.getAdapter().getView(1, null, members).findViewById(R.id.ll_email).getVisibility());
    }
}
