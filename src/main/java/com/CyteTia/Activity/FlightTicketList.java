/*
 * Lists the logged-in member's flight tickets and bookings, both built from the same "Tickets"
 * array of one TicketList reply. Each list gets its own adapter, and both adapters report row
 * clicks to onItemOnClick. That click sends a cancel request for the row's booking id. A
 * successful cancel shows the change request id and reloads both lists.
 */
package com.CyteTia.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.CyteTia.Adapter.BookListFlightTicketAdapter;
import com.CyteTia.Adapter.NewFlightTicketAdapter;
import com.CyteTia.Beans.BooklistflightTicketBean;
import com.CyteTia.Beans.NewflightTicketBean;
import com.CyteTia.Beans.RefundflightTicketBean;
import com.CyteTia.Demo;
import com.CyteTia.R;
import com.CyteTia.Utills.GetResponce;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The member's flight tickets and booking list; the close button of a row cancels that booking for a refund. */
public class FlightTicketList extends AppCompatActivity implements NewFlightTicketAdapter.InteractionListener,
        BookListFlightTicketAdapter.InteractionListener {

    private ListView list_flight_tickets, list_flight_bookings;
    private TextView tv_norecord;
    /**
     * The member id is read once in onCreate and put in the query string of both the list and the
     * cancel requests.
     */
    String memberid;
    Demo demo = new Demo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_tickets);
        list_flight_tickets = findViewById(R.id.list_flight_tickets);
        list_flight_bookings = findViewById(R.id.list_flight_bookings);
        tv_norecord = findViewById(R.id.tv_norecord);
        memberid = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE).getString("Memberid", "");
        loadTickets();
    }

    /**
     * The same JSON array is parsed twice, once per bean type, so both ListViews show the same
     * rows in different layouts. This method also runs again after each successful cancel, which
     * replaces both adapters.
     */
    private void loadTickets() {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://flights.example/App/FlightApi/TicketList.aspx?memberid=" + memberid);
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    String tickets = new JSONObject(response).getJSONArray("Tickets").toString();
                    List<NewflightTicketBean> ticketBeans = new Gson().fromJson(tickets, new TypeToken<List<NewflightTicketBean>>() {}.getType());
                    List<BooklistflightTicketBean> bookingBeans = new Gson().fromJson(tickets, new TypeToken<List<BooklistflightTicketBean>>() {}.getType());
                    NewFlightTicketAdapter ticketAdapter = new NewFlightTicketAdapter(FlightTicketList.this, ticketBeans);
                    ticketAdapter.setListInteractionListener(FlightTicketList.this);
                    list_flight_tickets.setAdapter(ticketAdapter);
                    BookListFlightTicketAdapter bookingAdapter = new BookListFlightTicketAdapter(FlightTicketList.this, bookingBeans);
                    bookingAdapter.setListInteractionListener(FlightTicketList.this);
                    list_flight_bookings.setAdapter(bookingAdapter);
                    // The "no record" text follows the ticket list alone. Both lists come from one
                    // array, so they are empty together.
                    tv_norecord.setVisibility(ticketBeans.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    demo.showDialog(FlightTicketList.this);
                }
            }
        }.execute();
    }

    @Override
    public void onItemOnClick(int position, List flightTicketBeans) {
        Object row = flightTicketBeans.get(position);
        cancel(row instanceof NewflightTicketBean ? ((NewflightTicketBean) row).getBookingId() : ((BooklistflightTicketBean) row).getBookingId());
    }

    /**
     * The booking id is sent with a fixed remark. On Status "1" the whole reply is also read as a
     * RefundflightTicketBean to get its ChangeRequestId, which is shown next to the server's
     * Message.
     */
    private void cancel(String bookingId) {
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        key.add("url");
        data.add("https://flights.example/App/FlightApi/Cancel.aspx?memberid=" + memberid);
        key.add("BookingId");
        data.add(bookingId);
        key.add("Remarks");
        data.add("Cancelled by the member");
        new GetResponce(this, key, data) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.getString("Status").equals("1")) {
                        RefundflightTicketBean refund = new Gson().fromJson(response, RefundflightTicketBean.class);
                        Toast.makeText(FlightTicketList.this, refund.getChangeRequestId() + ": " + reply.getString("Message"), Toast.LENGTH_LONG).show();
                        // The lists are reloaded so the cancelled booking shows its new state in
                        // both views.
                        loadTickets();
                    } else {
                        Toast.makeText(FlightTicketList.this, reply.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures and missing Status or Message keys end here, and nothing is
                    // reloaded.
                    demo.showDialog(FlightTicketList.this);
                }
            }
        }.execute();
    }
}
