/*
 * Drives a two-seat bus booking from search to the passenger screen and checks it against the
 * portal. It covers form checks, the wallet charge, the stored booking line and passenger IDs, the
 * return to the bus screen, and the server refusing the same seats a second time. setUp starts the
 * portal and logs in RT1001 before each test, and every step below needs both. The helper reads
 * the portal's booking list over HTTP to see what the app sent with the booking.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import portal.BusPortal;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BusBookingDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
    }

    /** The passengers of the member's last bus booking, as the portal's booking list gives them. */
    private static JsonArray lastBookingsPassengers(String memberId) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL("https://travel-portal.example/PortalApp/BusApi/BusBookingList.aspx").openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(("MemberId=" + memberId + "&FromDate=" + LocalDate.now() + "&ToDate=" + LocalDate.now()).getBytes(StandardCharsets.UTF_8));
        JsonArray list = JsonParser.parseString(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("Bookings");
        return list.get(list.size() - 1).getAsJsonObject().getAsJsonArray("Passengers");
    }

    /**
     * Joins type and number with one space, e.g. "PAN Card" and "ABCPK1234Q" give "PAN Card
     * ABCPK1234Q".
     */
    private static String id(JsonObject passenger) {
        return passenger.get("IdType").getAsString() + " " + passenger.get("IdNumber").getAsString();
    }

    @Test
    public void bookingBothDecksChargesTheWalletAndTakesTheSeats() throws Exception {
        // Search is given the day before the journey because the search screen sends the day after
        // the picked date, so the stored journey date equals this value.
        LocalDate journey = LocalDate.now().plusDays(10);
        Intent details = BusFlow.pickSeats(BusFlow.seatScreen(BusFlow.search("Delhi", "Jaipur", journey.minusDays(1)), 0), "L2", "U1");
        BigDecimal before = PortalServer.balance("RT1001");
        // The same intent is reused for the second attempt below, so both attempts ask for seats
        // L2 and U1.
        BusBookingDetails booking = Robolectric.buildActivity(BusBookingDetails.class, details).setup().get();
        LinearLayout forms = booking.findViewById(R.id.layout_list_bus);
        assertEquals(2, forms.getChildCount());
        assertEquals("U1", ((TextView) forms.getChildAt(1).findViewById(R.id.texttbet_Seat_name)).getText().toString());

        BusFlow.fillPassenger(forms.getChildAt(0), "Asha", "Verma", "34");
        // The second form has an empty first name, so this click must stop at validation.
        BusFlow.fillPassenger(forms.getChildAt(1), "", "Verma", "36");
        booking.findViewById(R.id.Busbutton_add).performClick();
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());

        // Only the second form switches its ID type to the third spinner entry with a PAN number;
        // the first keeps the Aadhaar values fillPassenger sets.
        BusFlow.fillPassenger(forms.getChildAt(1), "Ravi", "Verma", "36");
        ((Spinner) forms.getChildAt(1).findViewById(R.id.spinnerIdtype)).setSelection(2);
        ((EditText) forms.getChildAt(1).findViewById(R.id.et_id)).setText("ABCPK1234Q");
        booking.findViewById(R.id.Busbutton_add).performClick();
        // Booking finishes off the main thread; the success dialog appearing is the signal that
        // wallet and booking list are updated.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(before.subtract(new BigDecimal("1575.00")), PortalServer.balance("RT1001"));
        List<String> bookings = BusPortal.bookings("RT1001");
        // The stored line must hold a BB booking number, status, bus B1, the journey date, seats
        // L2,U1 and the total fare 1575.00.
        assertTrue(bookings.get(bookings.size() - 1).matches("BB\\d+ Confirmed B1 " + journey + " L2,U1 1575.00"));
        // each passenger's ID, as picked and typed, goes with the booking
        JsonArray passengers = lastBookingsPassengers("RT1001");
        assertEquals("Aadhaar Card 123412341234", id(passengers.get(0).getAsJsonObject()));
        assertEquals("PAN Card ABCPK1234Q", id(passengers.get(1).getAsJsonObject()));

        // Confirming the success dialog must open the bus search screen again and finish this one.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent back = shadowOf(booking).getNextStartedActivity();
        assertEquals(BusMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(booking.isFinishing());

        // the same seats again: the server refuses to block them
        BusBookingDetails again = Robolectric.buildActivity(BusBookingDetails.class, details).setup().get();
        LinearLayout againForms = again.findViewById(R.id.layout_list_bus);
        BusFlow.fillPassenger(againForms.getChildAt(0), "Asha", "Verma", "34");
        BusFlow.fillPassenger(againForms.getChildAt(1), "Ravi", "Verma", "36");
        again.findViewById(R.id.Busbutton_add).performClick();
        // The refusal comes as a snackbar, not a toast, so the wait is on its text view existing.
        waitUntil(() -> again.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Seat L2 is not available", ((TextView) again.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The wallet must still show only the first charge.
        assertEquals(before.subtract(new BigDecimal("1575.00")), PortalServer.balance("RT1001"));
    }
}
