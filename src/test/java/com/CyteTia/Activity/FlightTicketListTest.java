/*
 * Books a flight, opens the ticket list from the form and checks that the newest ticket row shows
 * that booking's PNR and status. Pressing its close button cancels it: a toast reports the refund,
 * the portal balance rises by the same sum, and the row's status becomes Cancelled with its close
 * button hidden.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.CyteTia.R;
import com.CyteTia.Beans.NewflightTicketBean;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.FlightPortal;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class FlightTicketListTest {

    @Test
    public void ticketsListTheBookingAndItsCloseButtonCancelsForARefund() throws Exception {
        FlightSteps.bookTwoTravellers("RT1004", "1004");
        JsonArray bookings = FlightPortal.bookings("RT1004");
        // The last booking the portal holds for the member is the one just made.
        String pnr = bookings.get(bookings.size() - 1).getAsJsonObject().get("PNR").getAsString();
        FlightMainActivity form = FlightSteps.openForm("RT1004", "1004");
        form.findViewById(R.id.btn_tickets).performClick();
        FlightTicketList screen = Robolectric.buildActivity(FlightTicketList.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView tickets = screen.findViewById(R.id.list_flight_tickets);
        ListView bookingList = screen.findViewById(R.id.list_flight_bookings);
        waitUntil(() -> tickets.getAdapter() != null);
        // The newest ticket is taken to be the last row, matching the last booking read above.
        int row = tickets.getCount() - 1;
        View ticket = tickets.getAdapter().getView(row, null, tickets);
        assertEquals(pnr, ((TextView) ticket.findViewById(R.id.pNR)).getText().toString());
        assertEquals("Booked", ((TextView) ticket.findViewById(R.id.flightStatus)).getText().toString());
        // The bookings list uses the same row index as the tickets list, so both lists are kept in
        // the same order.
        assertEquals(pnr, ((TextView) bookingList.getAdapter().getView(row, null, bookingList).findViewById(R.id.booklistpNR)).getText().toString());

        // The balance is read just before cancelling, so only the refund accounts for the change
        // below.
        BigDecimal before = PortalServer.balance("RT1004");
        ticket.findViewById(R.id.btn_close).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("refunded"));
        // 9700 paid, less the 2 x 500 cancellation charge
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Rs 8700 refunded"));
        // 8700 is the expected refund, and BigDecimal equals also compares scale.
        assertEquals(before.add(new BigDecimal("8700")), PortalServer.balance("RT1004"));
        // The status in the adapter's item changes only after the cancel reply, so it is polled.
        waitUntil(() -> "Cancelled".equals(((NewflightTicketBean) tickets.getAdapter().getItem(row)).getFlightStatus()));
        // The row view is built again because the view taken before the cancel still shows the old
        // state.
        View cancelled = tickets.getAdapter().getView(row, null, tickets);
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_close).getVisibility());
    }
}
