/*
 * Checks the bus results screen. For a route with buses, each row shows its own operator, seats
 * left and fare. Each row's boarding, dropping and cancellation links open dialogs listing that
 * bus's own points and policy. For a route with none, the server's message is shown as a toast.
 * Results come from BusFlow.search, so the intent matches what the search screen sends.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.Beans.BoardingPointsDetailsbean;
import com.CyteTia.Beans.DroppingPointsDetailsbean;
import com.CyteTia.Beans.Searchbustbeanscancel;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class BusSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
    }

    /**
     * Taps a link inside a result row and returns the list from the alert dialog it opened.
     */
    private static ListView dialogList(View row, int link, int list) {
        row.findViewById(link).performClick();
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(list);
    }

    @Test
    public void listsTheRoutesBusesEachWithItsOwnPointsAndPolicy() throws Exception {
        BusSearchActivity search = Robolectric.buildActivity(BusSearchActivity.class,
                BusFlow.search("Delhi", "Jaipur", LocalDate.now().plusDays(5))).setup().get();
        RecyclerView buses = BusFlow.results(search);
        assertEquals(2, buses.getAdapter().getItemCount());
        View second = buses.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Shree Nath Travels", ((TextView) second.findViewById(R.id.travelName)).getText().toString());
        assertEquals("6 Seats Left", ((TextView) second.findViewById(R.id.availableSeats)).getText().toString());
        // The fare is shown as the rupee sign, a dot, then the amount.
        assertEquals("\u20B9.472.50", ((TextView) second.findViewById(R.id.publishedPrice)).getText().toString());

        // The second bus has one boarding point while the first has two dropping points, so each
        // row's dialogs read that bus's own lists.
        ListView boarding = dialogList(second, R.id.boarding, R.id.bordingList);
        assertEquals(1, boarding.getAdapter().getCount());
        assertEquals("Sarai Kale Khan", ((BoardingPointsDetailsbean) boarding.getAdapter().getItem(0)).getCityPointLocation());
        ListView dropping = dialogList(buses.findViewHolderForAdapterPosition(0).itemView, R.id.dropping, R.id.dropList);
        assertEquals(2, dropping.getAdapter().getCount());
        assertEquals("Narayan Singh Circle", ((DroppingPointsDetailsbean) dropping.getAdapter().getItem(1)).getCityPointLocation());
        ListView policy = dialogList(second, R.id.cancellation, R.id.cancellationList);
        assertEquals(2, policy.getAdapter().getCount());
        // Policy items keep the charge as a string; the second bus's first rule charges 25.
        assertEquals("25", ((Searchbustbeanscancel) policy.getAdapter().getItem(0)).getCancellationCharge());
    }

    @Test
    public void aRouteWithoutBusesShowsTheServersMessage() throws Exception {
        LocalDate picked = LocalDate.now().plusDays(5);
        Robolectric.buildActivity(BusSearchActivity.class, BusFlow.search("Delhi", "Chennai", picked)).setup();
        // The toast appears after the search reply, so the wait is for any toast at all.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The message names the day that was sent, one after the picked one.
        assertEquals("No bus found from Delhi to Chennai on " + picked.plusDays(1), ShadowToast.getTextOfLatestToast());
    }
}
