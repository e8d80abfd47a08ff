/*
 * Robolectric tests of the BBPSService activity against a local portal server. setUp starts the
 * portal, sets a logged-in user and builds the activity. One test picks the default biller,
 * fetches a bill and pays it, checking the toast and the exact wallet debit; the other picks a
 * biller with no fetch step and checks that an input failing its pattern is rejected with a
 * message.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BBPSServiceTest {

    private BBPSService bbps;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
        // Built only after the portal is running and the session is set, because setup() runs the
        // activity's lifecycle at once.
        bbps = Robolectric.buildActivity(BBPSService.class).setup().get();
    }

    private void chooseBiller(int category) throws Exception {
        Spinner categories = bbps.findViewById(R.id.sp_category);
        Spinner billers = bbps.findViewById(R.id.sp_biller);
        // The spinners get their adapters asynchronously, so the test waits until both are set.
        waitUntil(() -> categories.getAdapter() != null && billers.getAdapter() != null);
        // Category 0 keeps the default selection; any other category is selected and the test
        // waits until the biller spinner shows the expected biller.
        if (category > 0) {
            categories.setSelection(category);
            waitUntil(() -> billers.getSelectedItem().equals("Delhi Jal Board"));
        }
    }

    @Test
    public void electricityBillIsFetchedAndPaidFromTheWallet() throws Exception {
        // Taken first so the debit can be checked exactly afterwards.
        BigDecimal before = PortalServer.balance("RT1001");
        chooseBiller(0);
        ((EditText) bbps.findViewById(R.id.et_field)).setText("152030001");
        bbps.findViewById(R.id.btn_fetch).performClick();
        EditText amount = bbps.findViewById(R.id.et_amount);
        // The amount field fills only when the fetch reply arrives.
        waitUntil(() -> amount.getText().length() > 0);
        // The field shows the fetched amount unscaled, while the toast shows two decimals.
        assertEquals("845.5", amount.getText().toString());

        bbps.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("successful"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("BSES Rajdhani bill of 152030001 of Rs 845.50 successful"));
        // BigDecimal.equals also compares scale, so the balance must come back with the same scale
        // as this difference.
        assertEquals(before.subtract(new BigDecimal("845.50")), PortalServer.balance("RT1001"));
    }

    @Test
    public void inputIsCheckedAgainstTheBillersPattern() throws Exception {
        chooseBiller(1);
        // This biller has no fetch step, so the amount is typed by hand.
        assertEquals(View.GONE, bbps.findViewById(R.id.btn_fetch).getVisibility());
        ((EditText) bbps.findViewById(R.id.et_field)).setText("12345");
        ((EditText) bbps.findViewById(R.id.et_amount)).setText("300");
        // "12345" does not match the biller's pattern, so pay is refused with a toast.
        bbps.findViewById(R.id.btn_pay).performClick();

        assertEquals("Please enter valid K No", ShadowToast.getTextOfLatestToast());
    }
}
