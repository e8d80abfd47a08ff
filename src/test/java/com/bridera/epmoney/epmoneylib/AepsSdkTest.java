/*
 * Drives the AEPS flows that start from the dashboard's AEPS form against AepsServer, with
 * RdServiceActivity answering fingerprint captures. Robolectric only records started activities,
 * so the helpers play the host. open() takes the intent a screen started, checks its class and
 * builds that screen, back() hands a finished screen's result to its parent, and waitForStart()
 * waits for starts that follow a background request. The tests cover the bank list, the QR-code
 * Aadhaar scan, an unregistered agent, balance enquiry and withdrawal up to the receipt and the
 * dashboard's result text, a recreated screen, date parsing and the form's refusals.
 */
package com.bridera.epmoney.epmoneylib;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.CyteTia.Activity.DashboardActivity;
import com.CyteTia.AppTestSupport;
import com.bridera.epmoney.epmoneylib.ui.activity.AepsTransactionActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.FingerprintScanActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.IntermidiateActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.QRCodeScanActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.SelectBankActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.TermsAndConditionActivity;
import com.bridera.epmoney.epmoneylib.ui.activity.TransactionDetailActivity;
import com.bridera.epmoney.epmoneylib.request_model.BankListRequest;
import com.bridera.epmoney.epmoneylib.utils.Utility;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import aeps.AepsServer;
import rdservice.RdServiceActivity;

/** The AEPS SDK started from the dashboard against the stand-in of its API server and an RD service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AepsSdkTest {

    /**
     * Finger id handed to RdServiceActivity.placeFinger; FinoServicesTest reuses it for a capture
     * on the same account number.
     */
    static final String SUNITA = "FMR-SUNITA-RIGHT-THUMB-8c41e2";
    private DashboardActivity dashboard;

    /**
     * Runs before each test: the login prefs give member RT1001, the camera permission lets the QR
     * scanner start, and the ANDROID_ID written here is the value the bank-list request must carry
     * as its UDID.
     */
    @Before
    public void setUp() throws Exception {
        AepsServer.start();
        AppTestSupport.loggedInAs("RT1001", "1001");
        RdServiceActivity.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a0e7b41d3aa");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Fills the dashboard's AEPS form, starts the SDK and returns its first screen. */
    private IntermidiateActivity startAeps(boolean withdrawal, String amount) {
        ((RadioButton) dashboard.findViewById(withdrawal ? com.CyteTia.R.id.rb_aeps_withdrawal : com.CyteTia.R.id.rb_aeps_balance)).setChecked(true);
        ((EditText) dashboard.findViewById(com.CyteTia.R.id.et_aeps_mobile)).setText("9876543210");
        ((EditText) dashboard.findViewById(com.CyteTia.R.id.et_aeps_amount)).setText(amount);
        dashboard.findViewById(com.CyteTia.R.id.btn_aeps).performClick();
        // The click starts IntermidiateActivity; the agent check it makes decides whether the
        // transaction screen follows.
        return open(IntermidiateActivity.class, dashboard);
    }

    /** Opens the screen that the given one started last (the host's part of starting it). */
    static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails at once, naming expected and actual classes, if the screen started something else.
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent its parent started, which back() later passes
        // to receiveResult to find the parent's request.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity child, Activity parent) {
        // Only a finishing screen has a final result to hand back.
        assertTrue(child.isFinishing());
        // receiveResult delivers the child's result code and data to the parent's onActivityResult
        // as if the child had closed.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void waitForStart(Activity from) throws InterruptedException {
        // peek leaves the intent queued, so open() can still take it once the start has happened.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    static void clickAlertButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Uses the SDK's own tvCancel id, so it only works on a dialog built from the SDK's alert
        // layout.
        dialog.findViewById(R.id.tvCancel).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) throws InterruptedException {
        // Snackbars are attached after the click returns, so the text is read only once its view
        // exists.
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    private AepsTransactionActivity balanceScreen() throws InterruptedException {
        IntermidiateActivity start = startAeps(false, "");
        // The transaction screen is started only after the agent check's reply arrives on a
        // background thread.
        waitForStart(start);
        return open(AepsTransactionActivity.class, start);
    }

    @Test
    public void bankListComesFromTheServerAndTheChosenBankReturnsToTheForm() throws Exception {
        AepsTransactionActivity aeps = balanceScreen();
        aeps.findViewById(R.id.aepssearch_edtbank).performClick();
        SelectBankActivity banks = open(SelectBankActivity.class, aeps);
        ListView list = banks.findViewById(R.id.lvBanks);
        // Four banks come from AepsServer; the filter below is checked against that full list.
        waitUntil(() -> list.getCount() == 4);
        ((EditText) banks.findViewById(R.id.edtSearchBank)).setText("punjab");
        // Typing filters the list at once: "punjab" leaves one matching bank.
        assertEquals(1, list.getCount());
        // performItemClick picks position 0 of the filtered list, the single match.
        list.performItemClick(null, 0, 0);
        back(banks, aeps);
        assertEquals("Punjab National Bank", text(aeps, R.id.aepssearch_edtbank));
        // doRetriveModel exposes the request the screen sent, so its header and data fields can be
        // checked.
        BankListRequest request = banks.doRetriveModel().getBankListRequest();
        assertEquals("RT1001", request.getHEADER().getAID());
        assertEquals("RT1001", request.getDATA().getScreenName());
        // UDID is the ANDROID_ID written in setUp.
        assertEquals("5f2c9a0e7b41d3aa", request.getHEADER().getUDID());

        aeps.findViewById(R.id.aepssearch_edtbank).performClick();
        SelectBankActivity again = open(SelectBankActivity.class, aeps);
        waitUntil(() -> ((ListView) again.findViewById(R.id.lvBanks)).getCount() == 4);
        // Each opening of the bank list must send a new request id.
        assertNotEquals(request.getHEADER().getREQUESTID(), again.doRetriveModel().getBankListRequest().getHEADER().getREQUESTID());
    }

    @Test
    public void aadhaarComesFromTheQrCodeOnTheWithdrawalFormAndTheTermsAreShown() throws Exception {
        IntermidiateActivity start = startAeps(true, "500");
        waitForStart(start);
        AepsTransactionActivity aeps = open(AepsTransactionActivity.class, start);
        EditText aadhaar = aeps.findViewById(R.id.edtAepsAadharNumber);
        // An ACTION_UP at x = getRight() - 1, the field's right edge, is the touch that opens the
        // QR scanner here.
        aadhaar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, aadhaar.getRight() - 1, 5, 0));
        QRCodeScanActivity scanner = open(QRCodeScanActivity.class, aeps);
        // The scanner starts the camera at once with ACTION_IMAGE_CAPTURE, asserted next.
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The QR payload is an XML element whose uid attribute the screen must copy into the
        // Aadhaar field.
        BitMatrix qr = new QRCodeWriter().encode("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData"
                + " uid=\"567856785671\" name=\"Ramesh Yadav\" gender=\"M\" yob=\"1979\" pc=\"226001\"/>", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Copies each module of the 240 by 240 QR matrix into the bitmap as a black or white
        // pixel, so a decoder can read it like a camera photo.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) photo.setPixel(x, y, qr.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // "data" is the extra in which ACTION_IMAGE_CAPTURE returns a small bitmap when no output
        // file is given.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        back(scanner, aeps);
        assertEquals("567856785671", aadhaar.getText().toString());

        aeps.findViewById(R.id.aeps_txttnc).performClick();
        TermsAndConditionActivity terms = open(TermsAndConditionActivity.class, aeps);
        assertTrue(text(terms, R.id.tvTermsAndCondition).contains("fingerprint"));
    }

    private String dashboardResult() {
        return text(dashboard, com.CyteTia.R.id.tv_aeps_result);
    }

    @Test
    public void agentCheckReturnsTheServersErrorForAnUnregisteredAgent() throws Exception {
        // Overrides setUp's login after the dashboard was built, so the member id is picked up
        // when the AEPS button is clicked.
        AppTestSupport.loggedInAs("RT9999", "9999");
        IntermidiateActivity unknown = startAeps(false, "");
        // The agent check fails on the server, and the intermediate screen reports it in a dialog
        // shown after the reply arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickAlertButton();
        back(unknown, dashboard);
        // The server's status and message reach the dashboard in the result text.
        assertEquals("AEPS failed (404): Agent RT9999 is not registered", dashboardResult());
    }

    /** Runs an AEPS screen from bank choice to receipt; returns the receipt. */
    private TransactionDetailActivity transact(AepsTransactionActivity aeps, String aadhaar, int proceedId,
            boolean deviceFailsFirst) throws Exception {
        aeps.findViewById(R.id.aepssearch_edtbank).performClick();
        SelectBankActivity banks = open(SelectBankActivity.class, aeps);
        ListView list = banks.findViewById(R.id.lvBanks);
        waitUntil(() -> list.getCount() == 4);
        list.performItemClick(null, 0, 0);
        back(banks, aeps);
        ((EditText) aeps.findViewById(R.id.edtAepsAadharNumber)).setText(aadhaar);
        ((CheckBox) aeps.findViewById(R.id.aeps_chktnc)).setChecked(true);
        // proceedId picks the balance or withdrawal button; either one opens
        // FingerprintScanActivity when the form is valid.
        aeps.findViewById(proceedId).performClick();

        FingerprintScanActivity scan = open(FingerprintScanActivity.class, aeps);
        if (deviceFailsFirst) {
            // a capture the device failed, reported without errInfo, is not sent: no request starts
            scan.findViewById(R.id.btnScanFingerprint).performClick();
            // PID_DATA here is an RD reply with an error code, zero fingers and no errInfo
            // attribute.
            shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("PID_DATA",
                    "<?xml version=\"1.0\"?><PidData><Resp errCode=\"720\" fCount=\"0\" fType=\"0\" nmPoints=\"0\" qScore=\"0\"/></PidData>"));
            Dialog progress = ShadowDialog.getLatestDialog();
            // No progress dialog and no started screen show that the failed capture was not sent
            // to the server.
            assertTrue(progress == null || !progress.isShowing());
            assertEquals(null, shadowOf(scan).getNextStartedActivity());
        }
        scan.findViewById(R.id.btnScanFingerprint).performClick();
        Intent capture = shadowOf(scan).getNextStartedActivity();
        // Sets which finger RdServiceActivity reports for the next capture.
        RdServiceActivity.placeFinger(SUNITA);
        // The device screen is built from a copy, leaving capture itself to match the scan
        // screen's request in receiveResult.
        Activity device = Robolectric.buildActivity(RdServiceActivity.class, new Intent(capture)).setup().get();
        shadowOf(scan).receiveResult(capture, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        // The receipt opens only after AepsServer answers the capture.
        waitForStart(scan);
        TransactionDetailActivity receipt = open(TransactionDetailActivity.class, scan);
        receipt.findViewById(R.id.btnTransactionSuccess).performClick();
        // Results climb back one level at a time: receipt to scan, then scan to the transaction
        // screen.
        back(receipt, scan);
        back(scan, aeps);
        return receipt;
    }

    @Test
    public void balanceEnquiryShowsTheAccountsBalanceOnTheReceiptAndReturnsIt() throws Exception {
        IntermidiateActivity start = startAeps(false, "");
        waitForStart(start);
        AepsTransactionActivity aeps = open(AepsTransactionActivity.class, start);
        aeps.findViewById(R.id.btnAepsProceedBalance).performClick();
        // Proceeding with no bank chosen is refused with a snackbar.
        assertEquals(aeps.getString(R.string.please_select_bank), snackbar(aeps));
        // The Aadhaar number is typed with spaces, yet it must reach the account stored under the
        // 12 digits alone; true makes the first capture fail.
        TransactionDetailActivity receipt = transact(aeps, "2341 2341 2346", R.id.btnAepsProceedBalance, true);
        String balance = AepsServer.balance("234123412346", "607094").toPlainString();
        // The receipt shows the balance through Utility's formatAmount; trim drops padding around
        // the shown text.
        assertEquals(Utility.Companion.formatAmount(balance), text(receipt, R.id.tvTransactionAmount).trim());
        back(aeps, start);
        back(start, dashboard);
        // The dashboard's result carries the server's status, here 300, and the unformatted
        // balance.
        assertTrue(dashboardResult(), dashboardResult().startsWith("AEPS Transaction Successful(300): balance Rs " + balance));
    }

    @Test
    public void withdrawalReducesTheBalanceOnTheServerAndOnTheReceipt() throws Exception {
        IntermidiateActivity start = startAeps(true, "500");
        waitForStart(start);
        AepsTransactionActivity aeps = open(AepsTransactionActivity.class, start);
        BigDecimal before = AepsServer.balance("234123412346", "607094");
        TransactionDetailActivity receipt = transact(aeps, "234123412346", R.id.btnAepsProceed, false);
        // AepsServer's balance must fall by exactly the 500 typed on the dashboard.
        assertEquals(before.subtract(new BigDecimal("500.00")), AepsServer.balance("234123412346", "607094"));
        assertEquals("₹500.00", text(receipt, R.id.tvTransactionAmount).trim());
        // Both sides use the same formatter on the lowered balance, so the test does not depend on
        // its grouping.
        assertEquals("Available Balance: " + Utility.Companion.formatAmount(before.subtract(new BigDecimal(500)).toPlainString()),
                text(receipt, R.id.ivTransactionAvailableBal));
    }

    @Test
    public void balanceFormStillProceedsAfterTheScreenIsRecreated() throws Exception {
        IntermidiateActivity start = startAeps(false, "");
        waitForStart(start);
        ActivityController<AepsTransactionActivity> screen =
                Robolectric.buildActivity(AepsTransactionActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // recreate destroys the screen and builds a new one, as after a configuration change;
        // screen.get() then returns the new instance.
        screen.recreate();
        TransactionDetailActivity receipt = transact(screen.get(), "234123412346", R.id.btnAepsProceedBalance, false);
        assertEquals(Utility.Companion.formatAmount(AepsServer.balance("234123412346", "607094").toPlainString()),
                text(receipt, R.id.tvTransactionAmount).trim());
    }

    @Test
    public void transactionDateReadsEnglishNamesInAnyLocaleAndKeepsTheAfternoon() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Locale and time zone are JVM-wide, so they are restored in finally to keep other tests
        // unaffected.
        try {
            Locale.setDefault(Locale.GERMANY);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            // Tue and Mar must be parsed as English names under a German locale, and 15:34:56 must
            // stay 15 rather than turn into 3; the day and month come out as 5 and 3 without
            // leading zeros.
            assertEquals("5/3/2024 15:34:56", Utility.Companion.getTransactionDateTime("Tue Mar 05 15:34:56 GMT 2024"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withdrawalFormRefusesAWrongAadhaarAnAmountOutOfRangeAndUnacceptedTerms() throws Exception {
        IntermidiateActivity start = startAeps(true, "50");
        waitForStart(start);
        AepsTransactionActivity aeps = open(AepsTransactionActivity.class, start);
        aeps.findViewById(R.id.aepssearch_edtbank).performClick();
        SelectBankActivity banks = open(SelectBankActivity.class, aeps);
        ListView list = banks.findViewById(R.id.lvBanks);
        waitUntil(() -> list.getCount() == 4);
        list.performItemClick(null, 0, 0);
        back(banks, aeps);
        EditText aadhaar = aeps.findViewById(R.id.edtAepsAadharNumber);
        // Each index is one attempt: a short Aadhaar, then a valid one with 50 below the minimum,
        // then 500 with the terms box never ticked, so the checks run Aadhaar, amount, terms in
        // that order.
        String[] aadhaars = {"1234 5678", "234123412346", "234123412346"};
        String[] amounts = {"50", "50", "500"};
        int[] messages = {R.string.please_enter_valide_aadhar_number, R.string.enter_min_amount, R.string.agree_tnc};
        for (int i = 0; i < messages.length; i++) {
            aadhaar.setText(aadhaars[i]);
            ((TextInputLayout) aeps.findViewById(R.id.textInputLayoutEnterAmount)).getEditText().setText(amounts[i]);
            aeps.findViewById(R.id.btnAepsProceed).performClick();
            assertEquals(aeps.getString(messages[i]), snackbar(aeps));
            // Advances the clock five seconds so the previous snackbar times out and the next read
            // cannot see its old text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // None of the refused attempts started the fingerprint screen.
        assertEquals(null, shadowOf(aeps).getNextStartedActivity());
    }
}
