/*
 * Drives the recharge screen in DTH mode against PortalServer: one recharge that succeeds and
 * debits the member's wallet, and two refusals that leave the wallet as it was. setUp starts the
 * portal, stores the login prefs the screen reads, builds the activity with the "mobile" extra set
 * to "dth" and waits for the operator spinner to fill. Each test then types into the form, clicks
 * the recharge button, waits for a toast and compares PortalServer's balance with the one read
 * beforehand.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Recharge recharge;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
        Intent dth = new Intent(RuntimeEnvironment.getApplication(), Recharge.class).putExtra("mobile", "dth");
        recharge = Robolectric.buildActivity(Recharge.class, dth).setup().get();
        Spinner operators = recharge.findViewById(R.id.sp_operator);
        // The operator list arrives from a background request, so the spinner has no adapter right
        // after setup.
        waitUntil(() -> operators.getAdapter() != null);
    }

    @Test
    public void dthRechargeChargesTheWallet() throws Exception {
        BigDecimal before = PortalServer.balance("RT1001");
        Spinner operators = recharge.findViewById(R.id.sp_operator);
        assertEquals(2, operators.getCount());
        operators.setSelection(1);
        ((EditText) recharge.findViewById(R.id.et_number)).setText("3012345678");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("350");
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Dish TV recharge of 3012345678 of Rs 350.00 successful"));
        // BigDecimal equals also compares scale, so the expected value is built from "350.00"
        // rather than "350".
        assertEquals(before.subtract(new BigDecimal("350.00")), PortalServer.balance("RT1001"));
    }

    @Test
    public void emptyAmountIsRefusedAndAnOverdrawnWalletShowsTheReply() throws Exception {
        ((EditText) recharge.findViewById(R.id.et_number)).setText("3012345678");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // Asserted without waiting: an empty amount is refused on the click itself, before any
        // request is sent.
        assertEquals("Please enter Amount", ShadowToast.getTextOfLatestToast());

        BigDecimal before = PortalServer.balance("RT1001");
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("99999");
        recharge.findViewById(R.id.btn_recharge).performClick();
        // The toast from the refused click keeps the latest text non-null, so startsWith cannot
        // fail on null while this waits for the newer reply.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Insufficient"));
        assertEquals(before, PortalServer.balance("RT1001"));
    }
}
