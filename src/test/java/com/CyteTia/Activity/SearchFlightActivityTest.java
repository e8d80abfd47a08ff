/*
 * Runs the flight search through FlightSteps for a logged-in member and checks the RecyclerView of
 * results. It checks airport names, airline, total fare, the LCC and GST flags shown as "true" or
 * "false" text, and the airline logo that Picasso loads. A route with no flights shows a "No
 * Result Found" snackbar instead.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchFlightActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThatDaysFlightsWithFaresFlagsAndLogo() throws Exception {
        SearchFlightActivity results = FlightSteps.search(FlightSteps.openForm("RT1004", "1004"), "DEL", "BOM", "2", "1");
        RecyclerView list = FlightSteps.results(results);

        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Indira Gandhi International Airport", text(first, R.id.Departuretext));
        assertEquals("Chhatrapati Shivaji Maharaj International Airport", text(first, R.id.Arrivaltext));
        assertEquals("IndiGo", text(first, R.id.Airlinename));
        assertEquals("12000", text(first, R.id.Pubpricetext));   // 2 x 4200 + 3600
        assertEquals("true", text(first, R.id.Islccttext));
        View airIndia = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("false", text(airIndia, R.id.Islccttext));
        assertEquals("true", text(airIndia, R.id.IsGSTMandatory));
        ImageView logo = first.findViewById(R.id.Airimage);
        // Picasso hands decoded images over in batches, 200 ms apart on the clock
        waitUntil(() -> {
            // idleFor advances the looper's clock by 250 ms on each try, more than the 200 ms
            // batch gap; a plain idle would run only the tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return logo.getDrawable() instanceof BitmapDrawable;
        });
        // The wait above ends only once the drawable is a BitmapDrawable, so the cast cannot fail;
        // 48 is the bitmap's pixel width.
        assertEquals(48, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noFlightShowsNoResultFound() throws Exception {
        SearchFlightActivity results = FlightSteps.search(FlightSteps.openForm("RT1004", "1004"), "BOM", "DEL", "1", "0");
        // The empty result is reported asynchronously, so the test waits for the snackbar's text
        // view to be attached to the activity.
        waitUntil(() -> results.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals("No Result Found", ((TextView) results.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
