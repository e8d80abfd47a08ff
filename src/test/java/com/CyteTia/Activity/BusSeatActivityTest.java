/*
 * Checks the seat screen of the first Delhi to Jaipur bus. It lists eight seat checkboxes and
 * refuses Continue with no seat picked. With one upper and one lower seat and the first points
 * picked, it starts the passenger screen with fare, points, search token and seats as extras.
 * Picked seats come back with L1 before U2, grouped by deck rather than in the order picked.
 */
package com.CyteTia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.CyteTia.AppTestSupport;
import com.CyteTia.Beans.BusSeatBean;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BusSeatActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
    }

    @Test
    public void pickedSeatsAndPointsGoToThePassengerScreenInDeckGroups() throws Exception {
        Intent search = BusFlow.search("Delhi", "Jaipur", LocalDate.now().plusDays(7));
        BusSeatActivity seats = BusFlow.seatScreen(search, 0);
        LinearLayout layout = seats.findViewById(R.id.ll_seats);
        assertEquals(8, layout.getChildCount());
        // Each label is seat name, deck and fare; the sixth checkbox is U2 on the upper deck.
        assertEquals("U2 upper  \u20B9735.00", ((CheckBox) layout.getChildAt(5)).getText().toString());
        seats.findViewById(R.id.btn_seat_continue).performClick();
        assertEquals("Please select a Seat", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(seats).getNextStartedActivity());

        Intent details = BusFlow.pickSeats(seats, "U2", "L1");
        assertEquals(BusBookingDetails.class.getName(), details.getComponent().getClassName());
        // With one seat picked on each deck, both counters read 1.
        assertEquals("1", details.getStringExtra("Buscounter"));
        assertEquals("1", details.getStringExtra("Buscounter2"));
        // These are the ids of the first boarding and first dropping point, the ones pickSeats
        // taps.
        assertEquals("11", details.getStringExtra("bordingpoint"));
        assertEquals("21", details.getStringExtra("droppoint"));
        assertEquals("1575.00", details.getStringExtra("totalFare"));
        assertEquals("0", details.getStringExtra("ResultIndex"));
        // The search token passes through unchanged; TraceId must be present and non-empty.
        assertEquals(search.getStringExtra("TokenId"), details.getStringExtra("TokenId"));
        assertFalse(details.getStringExtra("TraceId").isEmpty());
        // U2 was picked before L1, yet L1 comes first.
        ArrayList<BusSeatBean> selected = (ArrayList<BusSeatBean>) details.getSerializableExtra("selected_details");
        assertEquals("L1", selected.get(0).getSeatName());
        assertEquals("U2", selected.get(1).getSeatName());
        // The full list of all eight seats travels with the picked ones.
        assertEquals(8, ((ArrayList<?>) details.getSerializableExtra("Allbusseatdetails")).size());
    }
}
