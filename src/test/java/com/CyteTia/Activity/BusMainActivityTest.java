/*
 * Checks the bus search screen's input checks and the intent its Search button starts. Each
 * missing or wrong field is tried in the order the screen checks them, with the toast read after
 * each click, before a valid route and date are given. setUp starts the portal and logs in RT1001
 * before the screen is opened.
 */
package com.CyteTia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BusMainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
    }

    @Test
    public void searchSendsTheRouteAndTheDayAfterThePickedOneAndRefusesIncompleteInput() throws Exception {
        BusMainActivity main = BusFlow.busScreen();
        AutoCompleteTextView from = main.findViewById(R.id.autoCompleteTextView1);
        AutoCompleteTextView to = main.findViewById(R.id.autoCompleteTextView2);
        // Once loaded, the origin field's adapter holds four cities.
        assertEquals(4, from.getAdapter().getCount());

        main.findViewById(R.id.searchbtn).performClick();
        assertEquals("Please select Source", ShadowToast.getTextOfLatestToast());
        BusFlow.pickCity(from, "Delhi");
        main.findViewById(R.id.searchbtn).performClick();
        assertEquals("Please select Destination", ShadowToast.getTextOfLatestToast());
        // The same city at both ends triggers the different-destination message.
        BusFlow.pickCity(to, "Delhi");
        main.findViewById(R.id.searchbtn).performClick();
        assertEquals("Please select Different Destination", ShadowToast.getTextOfLatestToast());
        BusFlow.pickCity(to, "Jaipur");
        main.findViewById(R.id.searchbtn).performClick();
        assertEquals("Please select Date", ShadowToast.getTextOfLatestToast());
        // None of the refused clicks may start the results screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        LocalDate picked = LocalDate.now().plusDays(3);
        BusFlow.pickDate(main, R.id.selectDate, picked);
        // The date field shows the picked day in ISO form, as LocalDate.toString gives it.
        assertEquals(picked.toString(), ((TextView) main.findViewById(R.id.selectDate)).getText().toString());
        main.findViewById(R.id.searchbtn).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(BusSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("101", search.getStringExtra("originId"));
        assertEquals("102", search.getStringExtra("destinationId"));
        // The search is sent for the day after the picked one: a pick of today plus 3 days goes
        // out as today plus 4.
        assertEquals(picked.plusDays(1).toString(), search.getStringExtra("dateOfJourney"));
        assertEquals("INR", search.getStringExtra("preferredCurrency"));
        // The token must be BT followed by word characters; the token itself is the failure
        // message.
        assertTrue(search.getStringExtra("TokenId"), search.getStringExtra("TokenId").matches("BT\\w+"));
    }
}
