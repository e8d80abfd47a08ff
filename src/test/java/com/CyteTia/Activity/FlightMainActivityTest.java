/*
 * Checks the flight search form opened from the dashboard. One test fills every field and presses
 * search, then reads the extras of the started intent: codes are upper-cased, blank counts are
 * sent as "0", and the token and trace ids come from the form's own fields. The other test leaves
 * the date blank and expects a toast and no started activity.
 */
package com.CyteTia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.CyteTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlightMainActivityTest {

    @Test
    public void formFromTheDashboardStartsTheSearchWithEveryExtra() throws Exception {
        // openForm returns only after the form has its TraceId, so the extras read below are
        // already set.
        FlightMainActivity form = FlightSteps.openForm("RT1004", "1004");
        // Codes are typed in lower case so the upper-casing in the extras below is tested.
        FlightSteps.fill(form, R.id.et_origin, "del");
        FlightSteps.fill(form, R.id.et_destination, "bom");
        FlightSteps.fill(form, R.id.et_date, FlightSteps.MONDAY);
        FlightSteps.fill(form, R.id.et_adult, "2");
        ((Spinner) form.findViewById(R.id.sp_cabin)).setSelection(1);
        form.findViewById(R.id.btn_search).performClick();

        Intent search = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchFlightActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("DEL", search.getStringExtra("Origin"));
        assertEquals("BOM", search.getStringExtra("Destination"));
        assertEquals(FlightSteps.MONDAY, search.getStringExtra("PreferredDepartureTime"));
        assertEquals("2", search.getStringExtra("AdultCount"));
        // The child and infant fields are never filled, yet both extras must be "0" rather than
        // empty.
        assertEquals("0", search.getStringExtra("ChildCount"));
        assertEquals("0", search.getStringExtra("InfantCount"));
        assertEquals("2", search.getStringExtra("FlightCabinClass"));
        assertEquals(form.tokenid, search.getStringExtra("TokenId"));
        assertEquals(form.TraceId, search.getStringExtra("TraceId"));
        // These extras have no fixed expected value here, so only their presence is checked; the
        // string is the failure message.
        for (String extra : new String[]{"TokenId", "EndUserIp", "JourneyType", "DirectFlight", "OneStopFlight", "PreferredArrivalTime"}) {
            assertNotNull(extra, search.getStringExtra(extra));
        }
    }

    @Test
    public void anEmptyFieldStartsNothing() throws Exception {
        FlightMainActivity form = FlightSteps.openForm("RT1004", "1004");
        FlightSteps.fill(form, R.id.et_origin, "DEL");
        FlightSteps.fill(form, R.id.et_destination, "BOM");
        // Origin and destination are filled but the date is not, so validation stops at the date
        // check.
        form.findViewById(R.id.btn_search).performClick();

        // The toast is read at once with no wait, so validation runs on the click before any
        // request.
        assertEquals("Please enter Date", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
