/*
 * Checks the bus booking report against the portal. After a one-seat booking, Find lists it as
 * Confirmed, and Close cancels it, refunds part of the fare to the wallet and marks the row
 * Cancelled. The refund is then checked on the wallet ledger screen. A member with no bookings
 * must see the empty-state view instead of the list. Login is done inside the test because it
 * switches member.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.Beans.NewbuslistBean;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BusReportTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
    }

    /**
     * Opened with the intent the dashboard's report button starts, as a member's tap would give.
     */
    private static BusReport report() {
        return Robolectric.buildActivity(BusReport.class, BusFlow.openFromDashboard(R.id.btn_bus_report)).setup().get();
    }

    @Test
    public void findListsTheMembersBookingsAndCloseCancelsOneWithARefund() throws Exception {
        AppTestSupport.loggedInAs("RT1001", "1001");
        BusFlow.book(BusFlow.pickSeats(BusFlow.seatScreen(BusFlow.search("Delhi", "Agra", LocalDate.now().plusDays(11)), 0), "S3"));
        BusReport report = report();
        ListView list = report.findViewById(R.id.list_searchbus);
        report.findViewById(R.id.btn_findbus).performClick();
        waitUntil(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // The newest booking, the one just made, is the last row.
        int last = rows.getCount() - 1;
        NewbuslistBean booking = (NewbuslistBean) rows.getItem(last);
        assertEquals("Confirmed", booking.getBookingstatus());
        // Seat S3 on the first Delhi to Agra bus is booked at 525.00.
        assertEquals("525.00", booking.getAmount());

        BigDecimal before = PortalServer.balance("RT1001");
        rows.getView(last, null, list).findViewById(R.id.btn_close).performClick();
        // Cancelling replaces the list's adapter, so a different adapter object means the
        // refreshed list has arrived.
        waitUntil(() -> list.getAdapter() != rows);
        // The 420.00 refund plus the 105.00 charge add up to the 525.00 fare, a 20 per cent
        // charge; the toast quotes the balance after the refund.
        assertEquals("Booking " + booking.getBooking_id() + " cancelled, Rs 420.00 refunded (cancellation charge Rs 105.00), balance Rs "
                + before.add(new BigDecimal("420.00")), ShadowToast.getTextOfLatestToast());
        assertEquals(before.add(new BigDecimal("420.00")), PortalServer.balance("RT1001"));
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("Cancelled", ((TextView) row.findViewById(R.id.bookingstatus)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.btn_close).getVisibility());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_wallet_ledger).performClick();
        ListView ledger = Robolectric.buildActivity(ReportActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get()
                .findViewById(R.id.list_report);
        waitUntil(() -> ledger.getAdapter() != null);
        // The refund is expected as the first ledger row. Its balance is compared through
        // doubleValue because that is the text form the ledger row is expected to show.
        View refund = ledger.getAdapter().getView(0, null, ledger);
        assertEquals("Credited", ((TextView) refund.findViewById(R.id.factor_walletTransaction)).getText().toString());
        assertEquals(String.valueOf(PortalServer.balance("RT1001").doubleValue()),
                ((TextView) refund.findViewById(R.id.balance_walletTransaction)).getText().toString());

        // Switching to RT1002, who has no bus bookings, tests the empty result.
        AppTestSupport.loggedInAs("RT1002", "1002");
        BusReport empty = report();
        empty.findViewById(R.id.btn_findbus).performClick();
        waitUntil(() -> empty.findViewById(R.id.norecordbus).getVisibility() == View.VISIBLE);
        assertTrue(empty.findViewById(R.id.list_searchbus).getVisibility() == View.GONE);
    }
}
