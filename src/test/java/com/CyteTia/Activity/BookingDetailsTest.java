/*
 * Checks the flight passenger screen against the portal. A finished two-traveller booking must
 * show the chosen meal and the PNR and ticket the portal stored, and must charge the member's
 * wallet by the stored fare. A form with an empty last name must be refused with a toast and add
 * no booking. Portal values are read before and after each action, so only the change made by the
 * test is compared.
 */
package com.CyteTia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.FlightPortal;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest {

    @Test
    public void bookingTwoTravellersWithAMealChargesTheWalletAndGivesAPnr() throws Exception {
        AppTestSupport.startPortal();
        // Read before booking so the charge is checked as a difference, whatever balance earlier
        // bookings left.
        BigDecimal before = PortalServer.balance("RT1004");
        BookingDetails details = FlightSteps.bookTwoTravellers("RT1004", "1004");

        assertEquals("Chicken Wrap", ((TextView) details.findViewById(R.id.tv_meal)).getText().toString());
        JsonArray bookings = FlightPortal.bookings("RT1004");
        // The newest booking is the last array entry; its PNR and TicketId must lead the result
        // text shown on screen.
        JsonObject booking = bookings.get(bookings.size() - 1).getAsJsonObject();
        String result = ((TextView) details.findViewById(R.id.tv_booking_result)).getText().toString();
        assertTrue(result, result.startsWith("PNR " + booking.get("PNR").getAsString() + ", Ticket " + booking.get("TicketId").getAsString()));
        // 4200 adult + 3600 child + 2 x 650 tax + 2 x 300 chicken wrap
        assertEquals("9700", booking.get("AirPublishFee").getAsString());
        // Index 1 is the second traveller, so passenger order in the stored booking follows the
        // form order.
        assertEquals("Tara", booking.getAsJsonArray("PassengerList").get(1).getAsJsonObject().get("FirstName").getAsString());
        assertEquals(before.subtract(new BigDecimal("9700")), PortalServer.balance("RT1004"));
    }

    @Test
    public void oneFormPerTravellerAndAnEmptyNameIsRefused() throws Exception {
        BookingDetails details = FlightSteps.openBooking("RT1004", "1004");
        // Counted before the click so the refusal shows up as no change in the portal's list, not
        // as an absolute count.
        int before = FlightPortal.bookings("RT1004").size();
        // One form per traveller, so two travellers give two child views.
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.layout_list_flight)).getChildCount());
        FlightSteps.traveller(details, 0, "Kiran", "Rao", "41");
        FlightSteps.traveller(details, 1, "Tara", "", "9");
        details.findViewById(R.id.btn_book).performClick();

        assertEquals("Please enter Last Name", ShadowToast.getTextOfLatestToast());
        assertEquals(before, FlightPortal.bookings("RT1004").size());
    }
}
