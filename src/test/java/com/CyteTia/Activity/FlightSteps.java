/*
 * Drives the flight screens in the order a member uses them, handing each screen the intent the
 * previous one started. openForm logs in and opens the form from the dashboard; search fills it
 * and opens the results; openBooking picks the first result and waits for its meals; chooseMeal,
 * traveller and bookTwoTravellers fill and submit the booking. Each step waits for the
 * asynchronous data it needs before returning.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.robolectric.Robolectric;

/** The flight screens driven the way a member goes through them: dashboard, form, results, booking. */
class FlightSteps {

    /**
     * The fixed departure date used by every search here.
     */
    static final String MONDAY = "2030-01-07";

    /**
     * Starts the portal and stores the login before building the dashboard, so the dashboard opens
     * already logged in.
     */
    static FlightMainActivity openForm(String memberId, String msrNo) throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs(memberId, msrNo);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_flight).performClick();
        // The form is built from the intent the dashboard's flight button started, so it gets the
        // same extras a real launch would.
        FlightMainActivity form = Robolectric.buildActivity(FlightMainActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // TraceId arrives asynchronously, and searching before it is set would send a null trace
        // id.
        waitUntil(() -> form.TraceId != null);
        return form;
    }

    /**
     * Sets text directly on the EditText; no key events are sent.
     */
    static void fill(FlightMainActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Searches from the form and opens the results screen it starts. */
    static SearchFlightActivity search(FlightMainActivity form, String from, String to, String adults, String children) {
        fill(form, R.id.et_origin, from);
        fill(form, R.id.et_destination, to);
        fill(form, R.id.et_date, MONDAY);
        fill(form, R.id.et_adult, adults);
        fill(form, R.id.et_child, children);
        form.findViewById(R.id.btn_search).performClick();
        // Only the first started activity is taken, so the click must start exactly one screen.
        return Robolectric.buildActivity(SearchFlightActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the results list once its adapter is attached.
     */
    static RecyclerView results(SearchFlightActivity results) throws Exception {
        RecyclerView list = results.findViewById(R.id.getsearchflight);
        waitUntil(() -> list.getAdapter() != null);
        // The measure and layout give the list a 1000 by 4000 area; without them no view holders
        // exist and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Opens the booking screen for the first DEL-BOM result, for one adult and one child, once its meals are listed. */
    static BookingDetails openBooking(String memberId, String msrNo) throws Exception {
        SearchFlightActivity results = search(openForm(memberId, msrNo), "DEL", "BOM", "1", "1");
        // Presses the booking button on the first result row, which must already be laid out by
        // results.
        results(results).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookingbutton).performClick();
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class, shadowOf(results).getNextStartedActivity()).setup().get();
        ListView meals = details.findViewById(R.id.list_meals);
        // Meals load after the screen opens, and chooseMeal needs their adapter.
        waitUntil(() -> meals.getAdapter() != null);
        return details;
    }

    /**
     * row is the adapter position in the meals list.
     */
    static void chooseMeal(BookingDetails details, int row) {
        ListView meals = details.findViewById(R.id.list_meals);
        // A fresh row view from the adapter is clicked, so the list needs no layout.
        meals.getAdapter().getView(row, null, meals).findViewById(R.id.mainlayoutlinear).performClick();
    }

    static void traveller(BookingDetails details, int index, String first, String last, String age) {
        // index is the position of the traveller's form among the children of layout_list_flight.
        View form = ((LinearLayout) details.findViewById(R.id.layout_list_flight)).getChildAt(index);
        ((EditText) form.findViewById(R.id.et_FirstName)).setText(first);
        ((EditText) form.findViewById(R.id.et_LastName)).setText(last);
        ((EditText) form.findViewById(R.id.et_Age)).setText(age);
    }

    /** Books two travellers with the second meal and waits for the reply. */
    static BookingDetails bookTwoTravellers(String memberId, String msrNo) throws Exception {
        BookingDetails details = openBooking(memberId, msrNo);
        chooseMeal(details, 1);
        traveller(details, 0, "Kiran", "Rao", "41");
        traveller(details, 1, "Tara", "Rao", "9");
        details.findViewById(R.id.btn_book).performClick();
        TextView result = details.findViewById(R.id.tv_booking_result);
        // The booking reply is shown in tv_booking_result, so non-empty text means the reply has
        // arrived.
        waitUntil(() -> result.getText().length() > 0);
        return details;
    }
}
