/*
 * Runs the dashboard's rb_fino_aeps and rb_micro_atm channels through the SDK's
 * MicroTransactionActivity and the finosdk screens against AepsServer, reusing AepsSdkTest's open,
 * back, text and waitForStart helpers. Each flow goes from the dashboard to IntermidiateActivity,
 * then MicroTransactionActivity, then MainTransactionActivity for the customer's data, and ends on
 * a receipt; AEPS flows add a fingerprint from RdServiceActivity. done() then passes results back
 * up to the dashboard and returns its result text. The field start holds the current
 * IntermidiateActivity so done() can route results through it, and each startService call replaces
 * it. The micro ATM flow first pairs a Bluetooth reader through DeviceSettingActivity.
 */
package com.bridera.epmoney.epmoneylib;

import static com.CyteTia.AppTestSupport.waitUntil;
import static com.bridera.epmoney.epmoneylib.AepsSdkTest.back;
import static com.bridera.epmoney.epmoneylib.AepsSdkTest.open;
import static com.bridera.epmoney.epmoneylib.AepsSdkTest.text;
import static com.bridera.epmoney.epmoneylib.AepsSdkTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.CyteTia.Activity.DashboardActivity;
import com.CyteTia.AppTestSupport;
import com.bridera.epmoney.epmoneylib.ui.activity.IntermidiateActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.MicroTransactionActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.TransactionDetailActivity;
import com.bridera.epmoney.epmoneylib.utils.Utility;
import com.finopaytech.finosdk.activity.DeviceSettingActivity;
import com.finopaytech.finosdk.activity.MainTransactionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.Collections;

import aeps.AepsServer;
import rdservice.RdServiceActivity;

/** Services 1 to 4 (Fino AEPS, micro ATM) from the dashboard, through the FinoSDK stand-in, against the AEPS server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FinoServicesTest {

    /**
     * Finger id given to RdServiceActivity for this class's AEPS captures.
     */
    static final String RAMESH = "FMR-RAMESH-LEFT-INDEX-19d7b0";
    private DashboardActivity dashboard;
    private IntermidiateActivity start;

    /**
     * Unlike AepsSdkTest, no camera permission is granted, since no flow here scans a QR code.
     */
    @Before
    public void setUp() throws Exception {
        AepsServer.start();
        AppTestSupport.loggedInAs("RT1001", "1001");
        RdServiceActivity.install(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0e7b41d3aa");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Starts a service from the dashboard's AEPS entry; returns the SDK's Fino screen once the agent is checked. */
    private MicroTransactionActivity startService(int channel, boolean withdrawal, String amount) throws Exception {
        ((RadioButton) dashboard.findViewById(channel)).setChecked(true);
        ((RadioButton) dashboard.findViewById(withdrawal ? com.CyteTia.R.id.rb_aeps_withdrawal : com.CyteTia.R.id.rb_aeps_balance)).setChecked(true);
        ((EditText) dashboard.findViewById(com.CyteTia.R.id.et_aeps_mobile)).setText("9876543210");
        ((EditText) dashboard.findViewById(com.CyteTia.R.id.et_aeps_amount)).setText(amount);
        dashboard.findViewById(com.CyteTia.R.id.btn_aeps).performClick();
        start = open(IntermidiateActivity.class, dashboard);
        // The agent check answers on a background thread, hence the wait before the SDK screen is
        // opened.
        waitForStart(start);
        MicroTransactionActivity micro = open(MicroTransactionActivity.class, start);
        ((CheckBox) micro.findViewById(R.id.aeps_chktnc)).setChecked(true);
        return micro;
    }

    /** Proceeds to Fino's screen (the server's request) and fills in the customer's two fields. */
    private MainTransactionActivity fino(MicroTransactionActivity micro, String customer, String second) throws Exception {
        // The proceed click goes through AepsServer before the next screen is started, so that
        // start is awaited.
        micro.findViewById(R.id.btnProceed).performClick();
        waitForStart(micro);
        MainTransactionActivity fino = open(MainTransactionActivity.class, micro);
        ((EditText) fino.findViewById(com.finopaytech.finosdk.R.id.etFinoCustomer)).setText(customer);
        ((EditText) fino.findViewById(com.finopaytech.finosdk.R.id.etFinoSecond)).setText(second);
        // For AEPS the click asks RdServiceActivity for a capture; for micro ATM the flow goes on
        // without a finger, as the micro ATM test never calls fingerOn.
        fino.findViewById(com.finopaytech.finosdk.R.id.btnFinoProceed).performClick();
        return fino;
    }

    /** Gives Fino's screen the customer's finger through the RD service. */
    private void fingerOn(MainTransactionActivity fino, String finger) {
        // Takes the capture intent the SDK screen started; receiveResult needs this same intent to
        // find the request.
        Intent capture = shadowOf(fino).getNextStartedActivity();
        RdServiceActivity.placeFinger(finger);
        Activity device = Robolectric.buildActivity(RdServiceActivity.class, new Intent(capture)).setup().get();
        shadowOf(fino).receiveResult(capture, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
    }

    /** Hands Fino's answer back and returns the receipt the SDK opens. */
    private TransactionDetailActivity receipt(MainTransactionActivity fino, MicroTransactionActivity micro) throws Exception {
        // The SDK screen finishes only after the server's answer, so its result is ready once it
        // is finishing.
        waitUntil(fino::isFinishing);
        back(fino, micro);
        // MicroTransactionActivity opens the receipt from that result.
        return open(TransactionDetailActivity.class, micro);
    }

    /** Done on the receipt; the result goes up to the dashboard, whose text is returned. */
    private String done(TransactionDetailActivity receipt, MicroTransactionActivity micro) {
        receipt.findViewById(R.id.btnTransactionSuccess).performClick();
        // Three hand-backs follow: receipt to micro screen, micro screen to intermediate,
        // intermediate to dashboard, whose view then holds the text.
        back(receipt, micro);
        back(micro, start);
        back(start, dashboard);
        return text(dashboard, com.CyteTia.R.id.tv_aeps_result);
    }

    @Test
    public void finoAepsBalanceAndWithdrawalShowTheAccountOnTheReceiptAndChangeItsBalance() throws Exception {
        BigDecimal before = AepsServer.balance("567856785671", "508534");
        MicroTransactionActivity micro = startService(com.CyteTia.R.id.rb_fino_aeps, false, "");
        // Spaces in the Aadhaar are accepted here, as in AepsSdkTest.
        MainTransactionActivity fino = fino(micro, "5678 5678 5671", "508534");
        fingerOn(fino, RAMESH);
        TransactionDetailActivity receipt = receipt(fino, micro);
        // A balance enquiry shows the account's balance as the receipt amount.
        assertEquals(Utility.Companion.formatAmount(before.toPlainString()), text(receipt, R.id.tvTransactionAmount).trim());
        assertEquals("Bank Name: ICICI Bank", text(receipt, R.id.ivTransactionNumber));
        // Only the last four of the 12 digits show: 567856785671 becomes eight X's and 5671.
        assertEquals("Aadhar Number: XXXXXXXX5671", text(receipt, R.id.ivTransactionCardNumber));
        // setScale(2) writes the balance with two decimals, for example 12000 as "12000.00",
        // matching the result text; setScale without a rounding mode throws if digits would be
        // lost.
        assertEquals("Fino 200 FINOBALANCE: " + receipt.getString(R.string.balance_fetched_success) + ", service 2, balance Rs "
                + before.setScale(2).toPlainString() + ", amount Rs 0.00", done(receipt, micro));
        // ShadowLog keeps everything logged during the test, so every line can be scanned for the
        // balance field name and value.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // the customer's account stays out of the device log
            assertFalse(item.msg, item.msg.contains("AvailableBalance") || item.msg.contains(before.toPlainString()));
        }

        // A second run from the same dashboard; startService replaces start with the new
        // intermediate screen.
        micro = startService(com.CyteTia.R.id.rb_fino_aeps, true, "1500");
        fino = fino(micro, "567856785671", "508534");
        fingerOn(fino, RAMESH);
        receipt = receipt(fino, micro);
        BigDecimal after = before.subtract(new BigDecimal("1500"));
        // BigDecimal equals compares scale as well, so both sides are set to two decimals before
        // comparing.
        assertEquals(after.setScale(2), AepsServer.balance("567856785671", "508534").setScale(2));
        // Withdrawal receipts show the amount in rupees with grouping: 1500 becomes "₹1,500.00".
        assertEquals("₹1,500.00", text(receipt, R.id.tvTransactionAmount).trim());
        assertEquals(Utility.Companion.formatAmount(after.toPlainString()), text(receipt, R.id.ivTransactionAvailableBal).trim());
        assertTrue(done(receipt, micro).startsWith("Fino 200 FINOWITHDRAWAL: "));
    }

    @Test
    public void microAtmPairsAReaderFirstThenReadsTheCardForBalanceAndWithdrawal() throws Exception {
        // Listing bonded devices needs BLUETOOTH_CONNECT on newer Android versions, so it is
        // granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:1B:35:0A:4C:21");
        shadowOf(reader).setName("FINO-MATM-7");
        // One bonded reader is offered, so position 0 below is this device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
        BigDecimal before = AepsServer.balance("234123412346", "607027");

        MicroTransactionActivity micro = startService(com.CyteTia.R.id.rb_micro_atm, false, "");
        // With no reader chosen yet, proceed opens DeviceSettingActivity instead of the
        // transaction screen.
        micro.findViewById(R.id.btnProceed).performClick();
        DeviceSettingActivity settings = open(DeviceSettingActivity.class, micro);
        ((ListView) settings.findViewById(com.finopaytech.finosdk.R.id.lvFinoDevices)).performItemClick(null, 0, 0);
        back(settings, micro);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The alert shown after pairing names the chosen reader with its address.
        assertEquals("Status : Connected\nDetails : FINO-MATM-7 (00:1B:35:0A:4C:21)", message.getText().toString());

        // Card data only: with no fingerOn call, the receipt follows the server's answer.
        TransactionDetailActivity receipt = receipt(fino(micro, "6521600012345678", "4321"), micro);
        // The 16 card digits are masked to twelve X's and the last four.
        assertEquals("Card Number: XXXXXXXXXXXX5678", text(receipt, R.id.ivTransactionCardNumber));
        assertEquals(Utility.Companion.formatAmount(before.toPlainString()), text(receipt, R.id.tvTransactionAmount).trim());
        assertTrue(done(receipt, micro).startsWith("Fino 200 ATMBALANCE: "));

        // This time fino() opens MainTransactionActivity directly, so the paired reader is kept
        // between runs.
        micro = startService(com.CyteTia.R.id.rb_micro_atm, true, "200");
        receipt = receipt(fino(micro, "6521600012345678", "4321"), micro);
        assertEquals("₹200.00", text(receipt, R.id.tvTransactionAmount).trim());
        assertEquals("Card Number: XXXXXXXXXXXX5678", text(receipt, R.id.ivTransactionCardNumber));
        // The account loses the 200 withdrawn; both scales are set to two for equals.
        assertEquals(before.subtract(new BigDecimal(200)).setScale(2), AepsServer.balance("234123412346", "607027").setScale(2));
        assertTrue(done(receipt, micro).startsWith("Fino 200 ATMWITHDRAWAL: " + receipt.getString(R.string.atm_withdrawal_successful)
                + ", service 3, balance Rs " + before.subtract(new BigDecimal(200)).setScale(2).toPlainString()));
    }

    @Test
    public void failureGivesTheFailureReceiptWith201AndBackingOutGives601() throws Exception {
        // The withdrawal of 10000 is refused for lack of balance, and the SDK still opens a
        // receipt showing the reason and amount.
        MicroTransactionActivity micro = startService(com.CyteTia.R.id.rb_fino_aeps, true, "10000");
        MainTransactionActivity fino = fino(micro, "234123412346", "607027");
        fingerOn(fino, AepsSdkTest.SUNITA);
        TransactionDetailActivity receipt = receipt(fino, micro);
        assertEquals("Insufficient balance in account(351)", text(receipt, R.id.tvTransactionMainName));
        assertEquals("₹10,000.00", text(receipt, R.id.tvTransactionAmount).trim());
        String result = done(receipt, micro);
        // The failure reaches the dashboard with status 201 and service 1.
        assertTrue(result, result.startsWith("Fino 201 : Insufficient balance in account(351), service 1"));

        micro = startService(com.CyteTia.R.id.rb_fino_aeps, false, "");
        micro.findViewById(R.id.btnProceed).performClick();
        waitForStart(micro);
        fino = open(MainTransactionActivity.class, micro);
        // Backing out of the SDK screen without a transaction finishes it with a result that the
        // dashboard shows with status 601.
        fino.onBackPressed();
        back(fino, micro);
        back(micro, start);
        back(start, dashboard);
        assertTrue(text(dashboard, com.CyteTia.R.id.tv_aeps_result).startsWith("Fino 601 : "));
    }
}
