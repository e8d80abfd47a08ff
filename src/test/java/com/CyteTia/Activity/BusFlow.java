/*
 * Test helpers that walk the bus screens in order: dashboard tile, search screen, result list,
 * seat screen, then passenger screen. Each step returns either the built activity or the intent it
 * started, and the next step builds its activity from that intent. Callers therefore chain them,
 * as book(pickSeats(seatScreen(search(...), row), seats...)). Looper idling and waitUntil let each
 * screen's posted and background work finish before the next view is read.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Drives the bus screens the way a member does, from the dashboard on. */
class BusFlow {

    /**
     * Builds a fresh dashboard, taps the given button and returns the intent that tap started, or
     * null if it started none.
     */
    static Intent openFromDashboard(int button) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(button).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    static BusMainActivity busScreen() throws Exception {
        BusMainActivity main = Robolectric.buildActivity(BusMainActivity.class, openFromDashboard(R.id.btn_bus)).setup().get();
        AutoCompleteTextView from = main.findViewById(R.id.autoCompleteTextView1);
        // Ready once the origin field has its city adapter and the latest dialog is no longer
        // showing.
        waitUntil(() -> from.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    static void pickCity(AutoCompleteTextView field, String city) {
        ListAdapter cities = field.getAdapter();
        // The city must be among the adapter's items: the loop only stops on an equal item.
        int index = 0;
        while (!cities.getItem(index).equals(city)) index++;
        // The dropdown is shown and the looper idled before selecting, so the selection and
        // completion act as a tap on the list would.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(index);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(Activity activity, int viewId, LocalDate date) {
        activity.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Android date pickers count months from 0, so a LocalDate month of 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the OK click posted to the main looper before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Route and date picked on the bus screen; returns the intent Search starts. */
    static Intent search(String from, String to, LocalDate picked) throws Exception {
        BusMainActivity main = busScreen();
        pickCity(main.findViewById(R.id.autoCompleteTextView1), from);
        pickCity(main.findViewById(R.id.autoCompleteTextView2), to);
        pickDate(main, R.id.selectDate, picked);
        main.findViewById(R.id.searchbtn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static RecyclerView results(BusSearchActivity activity) throws Exception {
        RecyclerView buses = activity.findViewById(R.id.rv_buses);
        waitUntil(() -> buses.getAdapter() != null);
        // An exact 1000 by 5000 measure and layout make the RecyclerView bind its view holders;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        buses.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        buses.layout(0, 0, 1000, 5000);
        return buses;
    }

    /** Book on the result row, then the seats and the first boarding and dropping points; returns the intent Continue starts. */
    static BusSeatActivity seatScreen(Intent search, int row) throws Exception {
        BusSearchActivity results = Robolectric.buildActivity(BusSearchActivity.class, search).setup().get();
        // The row is an adapter position and must fall inside the laid-out area to have a view
        // holder.
        results(results).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.bookingbutton).performClick();
        BusSeatActivity seats = Robolectric.buildActivity(BusSeatActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        LinearLayout layout = seats.findViewById(R.id.ll_seats);
        // The seat checkboxes are added once the seat layout has loaded, so an empty ll_seats
        // means it has not.
        waitUntil(() -> layout.getChildCount() > 0);
        return seats;
    }

    static Intent pickSeats(BusSeatActivity seats, String... names) {
        LinearLayout layout = seats.findViewById(R.id.ll_seats);
        for (String name : names) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                CheckBox seat = (CheckBox) layout.getChildAt(i);
                // Matching the name plus a space, e.g. "U2 " against "U2 upper  ₹735.00", keeps U1
                // from matching a longer seat name that starts with U1.
                if (seat.getText().toString().startsWith(name + " ")) seat.setChecked(true);
            }
        }
        ListView boarding = seats.findViewById(R.id.list_boarding);
        // populateItems makes the ListView create its row views without a layout pass, so
        // getChildAt(0) is not null.
        shadowOf(boarding).populateItems();
        boarding.getChildAt(0).performClick();
        ListView dropping = seats.findViewById(R.id.list_dropping);
        shadowOf(dropping).populateItems();
        // For dropping points the click goes to the text view inside the row, not to the row
        // itself.
        dropping.getChildAt(0).findViewById(R.id.drp_place1_text).performClick();
        seats.findViewById(R.id.btn_seat_continue).performClick();
        return shadowOf(seats).getNextStartedActivity();
    }

    static void fillPassenger(View form, String first, String last, String age) {
        ((Spinner) form.findViewById(R.id.spinnerTitle)).setSelection(1);
        ((EditText) form.findViewById(R.id.busedit_FirstName)).setText(first);
        ((EditText) form.findViewById(R.id.busedit_LastName)).setText(last);
        ((EditText) form.findViewById(R.id.editbet_Email)).setText(first.toLowerCase() + "@example.com");
        ((EditText) form.findViewById(R.id.editbet_number)).setText("9876543210");
        ((EditText) form.findViewById(R.id.edittbet_AGE)).setText(age);
        ((EditText) form.findViewById(R.id.edittbet_Address)).setText("12 Park Street, Delhi");
        ((Spinner) form.findViewById(R.id.spinnerGender)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinnerIdtype)).setSelection(1);
        ((EditText) form.findViewById(R.id.et_id)).setText("123412341234");
    }

    /** Fills one passenger per seat and books; waits for the success dialog. */
    static SweetAlertDialog book(Intent details) throws Exception {
        BusBookingDetails booking = Robolectric.buildActivity(BusBookingDetails.class, details).setup().get();
        LinearLayout forms = booking.findViewById(R.id.layout_list_bus);
        // Each form gets distinct values: form 0 is Passenger0 aged 30, form 1 is Passenger1 aged
        // 31.
        for (int i = 0; i < forms.getChildCount(); i++) fillPassenger(forms.getChildAt(i), "Passenger" + i, "Kumar", "3" + i);
        booking.findViewById(R.id.Busbutton_add).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Returned so callers can confirm the dialog or read its text.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }
}
