/*
 * Checks the money transfer screen, opened from the dashboard for RT1001 before each test.
 * Searching a remitter's mobile lists its beneficiaries, and an unknown mobile shows the server's
 * message. A transfer charges the wallet, and deleting a beneficiary needs the OTP the portal sent
 * by SMS. Helpers search and lay out the beneficiary list so rows can be read by position. Each
 * wait is on a change on screen, a new adapter, a toast or a dialog, since the calls finish off
 * the main thread.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CyteTia.AppTestSupport;
import com.CyteTia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import portal.DmrPortal;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DmrActivityTest {

    /**
     * Rebuilt in setUp, so each test starts on a fresh screen.
     */
    private DmrActivity dmr;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startPortal();
        AppTestSupport.loggedInAs("RT1001", "1001");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_dmr).performClick();
        dmr = Robolectric.buildActivity(DmrActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    private RecyclerView search(String mobile) throws Exception {
        ((EditText) dmr.findViewById(R.id.et_remitter_mobile)).setText(mobile);
        dmr.findViewById(R.id.btn_search).performClick();
        RecyclerView list = dmr.findViewById(R.id.rv_beneficiary);
        // The adapter before the click is kept; a different adapter or a toast means the reply has
        // been handled, and for an unknown mobile only the toast comes.
        Object before = list.getAdapter();
        waitUntil(() -> list.getAdapter() != before || ShadowToast.getTextOfLatestToast() != null);
        return laidOut(list);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Measuring with 0, an unspecified size, then laying out at 1000 by 2000 creates the row
        // view holders that row() reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View row(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void remitterIsFoundWithBeneficiariesAndAnUnknownMobileShowsTheServersMessage() throws Exception {
        RecyclerView list = search("9876500001");
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(((TextView) dmr.findViewById(R.id.tv_remitter)).getText().toString().startsWith("Mr Ramesh Yadav (9876500001)"));
        assertEquals("Sunita Yadav", text(list, 0, R.id.name));
        // The first beneficiary's status text is empty, while the second shows Verify.
        assertEquals("", text(list, 0, R.id.verify_status));
        assertEquals("Verify", text(list, 1, R.id.verify_status));

        list = search("9876599999");
        assertEquals("Remitter with mobile 9876599999 is not registered", ShadowToast.getTextOfLatestToast());
        // The list must be left with no adapter, so no rows from the first search remain.
        assertNull(list.getAdapter());
    }

    @Test
    public void transferChargesTheWalletAndAnEmptyAmountIsRefused() throws Exception {
        RecyclerView list = search("9876500001");
        row(list, 0).findViewById(R.id.btn_transfer).performClick();
        // The transfer form's Send button appears after the tap, so the wait is on finding it.
        waitUntil(() -> dmr.findViewById(R.id.btn_send) != null);
        assertTrue(((TextView) dmr.findViewById(R.id.tv_beneficiary)).getText().toString().contains("A/c 001234567890, IFSC SBIN0001234"));
        dmr.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter Amount", ShadowToast.getTextOfLatestToast());

        BigDecimal before = PortalServer.balance("RT1001");
        ((EditText) dmr.findViewById(R.id.et_amount)).setText("1500");
        dmr.findViewById(R.id.btn_send).performClick();
        // The success toast quotes the amount with two decimals, 1500 typed as 1500.00.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Money transfer to Sunita Yadav of 001234567890 of Rs 1500.00 successful"));
        assertEquals(before.subtract(new BigDecimal("1500.00")), PortalServer.balance("RT1001"));
    }

    private String askOtpToDelete(RecyclerView list, int row) throws Exception {
        row(list, row).findViewById(R.id.img_delete).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edittext_otp) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The OTP is the first six characters of the latest SMS sent to the remitter's mobile.
        return DmrPortal.smsTo("9876500002").substring(0, 6);
    }

    private void submitOtp(String otp) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_otp)).setText(otp);
        dialog.findViewById(R.id.btn_submitOtp).performClick();
    }

    @Test
    public void deleteWithOtpReloadsWithoutTheBeneficiaryAndAWrongOtpKeepsIt() throws Exception {
        RecyclerView list = search("9876500002");
        String otp = askOtpToDelete(list, 1);
        // The wrong OTP is built to differ from the real one: 000000, or 111111 when the real one
        // is 000000.
        submitOtp(otp.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong OTP must leave both beneficiaries listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // A second delete request sends a new SMS, whose OTP is read and submitted at once.
        submitOtp(askOtpToDelete(list, 1));
        // A successful delete reloads the list as a different RecyclerView view, so the wait is
        // for a new view with an adapter set.
        waitUntil(() -> dmr.findViewById(R.id.rv_beneficiary) != list && ((RecyclerView) dmr.findViewById(R.id.rv_beneficiary)).getAdapter() != null);
        RecyclerView reloaded = laidOut(dmr.findViewById(R.id.rv_beneficiary));
        assertEquals(1, reloaded.getAdapter().getItemCount());
        // Only Anil Sharma is left in row 0.
        assertEquals("Anil Sharma", text(reloaded, 0, R.id.name));
    }
}
