/*
 * Checks the dashboard's service tiles. For a member whose video KYC is done, each of the six
 * tiles opens its screen with the expected "mobile" extra. For a member without it, a tap opens
 * nothing and shows the KYC message. The second test also calls the KYC status check directly on a
 * worker thread, then idles the main looper so the message posted from it can show.
 */
package com.CyteTia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.Demo;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
    }

    /**
     * Logs in before building the activity so the dashboard is built for that member; measure and
     * layout make the tile view holders exist.
     */
    private DashboardActivity dashboardFor(String memberId, String msrNo) {
        AppTestSupport.loggedInAs(memberId, msrNo);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView tiles = activity.findViewById(R.id.rv_services);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 2000);
        return activity;
    }

    private void tap(DashboardActivity activity, int position) {
        RecyclerView tiles = activity.findViewById(R.id.rv_services);
        // The click goes to the card inside the tile, not to the item view.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view).performClick();
    }

    @Test
    public void tilesOpenTheirScreensForAMemberWithVideoKyc() {
        DashboardActivity activity = dashboardFor("RT1001", "1001");
        RecyclerView tiles = activity.findViewById(R.id.rv_services);
        String[] names = {"Mobile", "Gas", "Data", "DTH", "BBPS", "Landline"};
        Class<?>[] screens = {Mobile.class, Recharge.class, Recharge.class, Recharge.class, BBPSService.class, Recharge.class};
        // Mobile and BBPS pass no "mobile" extra, so getStringExtra gives null; the other four
        // name the recharge kind.
        String[] kinds = {null, "gas", "data", "dth", null, "landline"};
        assertEquals(6, tiles.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tiles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt)).getText());
            tap(activity, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(kinds[i], started.getStringExtra("mobile"));
        }
    }

    @Test
    public void tilesStayShutWithoutVideoKyc() throws Exception {
        DashboardActivity activity = dashboardFor("RT1002", "1002");
        tap(activity, 0);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please complete your Video KYC to use this service", ShadowToast.getTextOfLatestToast());

        // the check made on a worker thread keeps the server's reply and shows its message on the main thread
        ShadowToast.reset();
        Demo demo = new Demo();
        // A one-element array lets the lambda hand back the reply, since locals it uses must be
        // effectively final.
        String[] reply = new String[1];
        Thread worker = new Thread(() -> reply[0] = demo.executeVideoKYCStatusCheck(activity,
                "https://kyc-service.example/KycApi/CentralKYC.aspx/CheckStatus", "{\"memberid\":\"RT1002\",\"msrno\":\"1002\"}"));
        worker.start();
        worker.join();
        // The message is posted to the main looper from the worker; idling runs it before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // For the member without KYC, status is left as "false".
        assertEquals("false", demo.status);
        assertNotNull(reply[0]);
        assertEquals("Please complete your Video KYC to use this service", ShadowToast.getTextOfLatestToast());
    }
}
