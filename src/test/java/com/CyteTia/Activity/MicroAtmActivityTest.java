/*
 * Runs the micro ATM flows from the dashboard screen through the SDK's screens. start picks
 * reader, service and amount on the host and builds the SDK screen it launches; the test then
 * makes a reader visible to the phone (a broadcast for MfReader, ReaderAir.inquiry for AfReader),
 * and result waits for that screen to finish and hands its result back to the host. Each test
 * installs its readers first and checks the host's text, card balances on MicroAtmPortal, the
 * reader's loaded keys and toasts. MfReaders installed by a test are removed after it.
 */
package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.loggedInAs;
import static com.CyteTia.AppTestSupport.startPortal;
import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.CyteTia.R;
import com.eldevex.microatmsdk.MicroAtmPaymentScreen;
import com.mf.mpos.util.Misc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import afreader.AfReader;
import afreader.ReaderAir;
import mfreader.MfReader;
import mfreader.MfReaderBluetooth;
import portal.MicroAtmPortal;

/** Micro ATM from the dashboard: the SDK's screens with the MoreFun and AF reader stand-ins and the MicroATM server's. */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmActivityTest {
    /**
     * Addresses and serial data the readers report.
     */
    static final String MF_MAC = "04:23:00:00:26:01";
    static final String AF_MAC = "47:1A:00:00:00:01";
    static final String AF_KSN = "FFFF4712345678E00001";
    /**
     * Positions in the host's reader spinner.
     */
    static final int AF = 0, MOREFUN = 1;
    /**
     * Positions in the host's service spinner, in order.
     */
    static final int WITHDRAWAL = 0, DEPOSIT = 1, BALANCE = 2, STATEMENT = 3, PIN_CHANGE = 4, ACTIVATION = 5, PIN_RESET = 6;

    /**
     * Rebuilt in setUp for each test; start and result both act on it.
     */
    MicroAtmActivity host;

    @Before
    public void setUp() throws Exception {
        startPortal();
        loggedInAs("RT1001", "1001");
        // Bluetooth is switched on before the host opens, because the discovery below is only
        // simulated through the adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_micro_atm).performClick();
        host = Robolectric.buildActivity(MicroAtmActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /**
     * Removes every MfReader installed by the test, so the next test starts with none in range.
     */
    @After
    public void tearDown() {
        MfReader.removeAll();
    }

    /** Picks reader, service and amount on the host and presses one of its buttons; gives the SDK screen it starts. */
    ActivityController<Activity> start(int reader, int service, String amount, int button) {
        ((Spinner) host.findViewById(R.id.sp_reader)).setSelection(reader);
        ((Spinner) host.findViewById(R.id.sp_service)).setSelection(service);
        ((EditText) host.findViewById(R.id.et_amount)).setText(amount);
        // The button chooses which SDK screen starts, either key injection or transaction.
        host.findViewById(button).performClick();
        // The host starts the SDK screen for a result, so it is read from the for-result queue.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        // The SDK screen's class is loaded by name from the intent's component.
        return Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup();
    }

    /**
     * Returns the class the intent names; a missing class becomes an IllegalStateException.
     */
    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the SDK screen to end and hands its result to the host; gives what the host shows. */
    String result(ActivityController<Activity> screen) throws InterruptedException {
        Activity sdk = screen.get();
        // The SDK screen ends on its own once the reader and server have replied.
        waitUntil(sdk::isFinishing);
        // The SDK screen is taken through pause, stop and destroy before its result is delivered,
        // as when a screen closes.
        screen.pause().stop().destroy();
        // Passes the SDK screen's own intent, result code and result data to the host's result
        // handling, which then sets tv_result.
        shadowOf(host).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        return ((TextView) host.findViewById(R.id.tv_result)).getText().toString();
    }

    /** The MoreFun reader switched on in range, answering the phone's discovery. */
    static MfReader moreFun(MfReader.Card card) {
        // Installs the reader at MF_MAC; it answers discovery only once discoverMoreFun announces
        // it.
        MfReader reader = MfReader.install(MF_MAC, "MP-2601");
        // A null card means the reader holds no card yet.
        reader.card = card;
        return reader;
    }

    static void discoverMoreFun() {
        discoverMoreFun(MF_MAC, "MP-2601");
    }

    static void discoverMoreFun(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // Sends the ACTION_FOUND broadcast a Bluetooth scan would send, with device, name and
        // signal strength, to whatever receiver the SDK screen has registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
    }

    /** An AF reader switched on in range; the server knows its KSN. */
    static AfReader af(String ksn) {
        AfReader reader = new AfReader("AF60S-M1", AF_MAC, "AF60S00123", ksn);
        // Puts the reader where ReaderAir.inquiry finds it.
        ReaderAir.place(reader);
        return reader;
    }

    @Test
    @Config(shadows = ReaderAir.class)
    public void keyInjectionWithAfImportsMainAndWorkingKeysAndARefusedImportEndsTheScreen() throws Exception {
        af(AF_KSN);
        ActivityController<Activity> sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        // Makes the placed AF reader visible to the screen's search.
        ReaderAir.inquiry();
        assertEquals("Reader keys loaded", result(sdk));

        // Clears the first reader so only the one placed next is found.
        ReaderAir.reset();
        af("FFFF4712345678E00002"); // registered with a KEK this reader does not hold
        sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        ReaderAir.inquiry();
        // A refused key import ends the screen with Cancelled, and the reason shows as a toast.
        assertEquals("Cancelled", result(sdk));
        assertEquals("Import Main Key failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void keyInjectionWithMoreFunLoadsAndVerifiesKeysSetsUpEmvAndWithdraws() throws Exception {
        MfReader reader = moreFun(MfReader.Card.chip("6073849700004947", "2812", "01", "A0000005241010"));
        // The card balance is read before the withdrawal so the expected figure can be built from
        // it.
        double before = MicroAtmPortal.card("6073849700004947").get("balance").getAsDouble();
        ActivityController<Activity> sdk = start(MOREFUN, WITHDRAWAL, "500", R.id.btn_key_injection);
        discoverMoreFun();
        String shown = result(sdk);

        // before - 500 is a double, so it is joined to the text in Java's double form.
        assertTrue(shown, shown.startsWith("Success: Cash withdrawal successful\nAmount: Rs 500.0\nBalance: Rs " + (before - 500)));
        // The key the reader holds must match this value after hex2asc.
        assertEquals("6AC292FAA1315B4D858AB3A3D7D5933A", Misc.hex2asc(reader.ipek));
        // Key injection also loads the main key, the EMV parameters, two AIDs and three CA keys
        // onto the reader.
        assertTrue(reader.mainKey != null && reader.emvParams.containsKey("9F1A") && reader.aids.size() == 2 && reader.caKeys.size() == 3);
        // No log line may contain the key value.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, String.valueOf(log.msg).contains("6AC292FAA1315B4D858AB3A3D7D5933A"));
        }
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void aCardPresentedAfterTheScreenAsksIsReadAndASecondReaderInRangeGetsNoKeys() throws Exception {
        // Starts with no card in the reader, so the screen must reach Insert Card and wait.
        MfReader reader = moreFun(null);
        MfReader second = MfReader.install("04:23:00:00:26:02", "MP-2602");
        ActivityController<Activity> sdk = start(MOREFUN, BALANCE, "", R.id.btn_key_injection);
        discoverMoreFun();
        // A second reader is also announced; it must stay without keys, so only one reader gets
        // them.
        discoverMoreFun(second.address, second.name);
        TextView status = sdk.get().findViewById(com.eldevex.microatmsdk.R.id.tv_status);
        waitUntil(() -> status.getText().toString().equals("Insert Card"));
        // The card is inserted only after the prompt, so a card presented late is still read.
        reader.card = MfReader.Card.chip("6073849700004947", "2812", "01", "A0000005241010");
        assertTrue(result(sdk).startsWith("Success: Balance enquiry successful"));
        assertNull(second.mainKey);

        reader.card = null;
        sdk = start(MOREFUN, BALANCE, "", R.id.btn_transaction);
        discoverMoreFun();
        // The transaction screen shows its status in an EditText with a different id from the key
        // injection screen's.
        EditText paymentStatus = sdk.get().findViewById(com.eldevex.microatmsdk.R.id.textView);
        waitUntil(() -> paymentStatus.getText().toString().equals("Insert Card"));
        reader.card = MfReader.Card.chip("6073849700004947", "2812", "01", "A0000005241010");
        assertTrue(result(sdk).startsWith("Success: Balance enquiry successful"));
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void decimalAmountsGoThroughInRupeesAndAMissingAmountEndsTheScreenWithAMessage() throws Exception {
        MfReader reader = moreFun(MfReader.Card.chip("4761739001010119", "2812", "01", "A0000000031010"));
        double before = MicroAtmPortal.card("4761739001010119").get("balance").getAsDouble();
        ActivityController<Activity> sdk = start(MOREFUN, DEPOSIT, "250.50", R.id.btn_key_injection);
        discoverMoreFun();
        assertTrue(result(sdk).startsWith("Success: Cash deposit successful\nAmount: Rs 250.5\nBalance: Rs " + (before + 250.5)));
        // The reader shows the amount as typed, with two decimals, while the host shows the double
        // form 250.5.
        assertEquals("Amount : 250.50", reader.display);
        sdk = start(MOREFUN, WITHDRAWAL, "100.25", R.id.btn_transaction);
        discoverMoreFun();
        // After the deposit of 250.5 and this withdrawal of 100.25 the balance is before + 150.25.
        assertTrue(result(sdk).startsWith("Success: Cash withdrawal successful\nAmount: Rs 100.25\nBalance: Rs " + (before + 150.25)));
        assertEquals("Amount : 100.25", reader.display);

        for (int button : new int[]{R.id.btn_transaction, R.id.btn_key_injection}) { // the key injection screen loads the keys first
            host.findViewById(button).performClick();
            Intent noAmount = shadowOf(host).getNextStartedActivityForResult().intent;
            // Removing AMOUNT after the host's check tests the SDK screen's own check.
            noAmount.removeExtra("AMOUNT");
            sdk = Robolectric.buildActivity((Class<Activity>) classOf(noAmount), noAmount).setup();
            // Only the key injection screen connects to a reader before checking the amount.
            if (button == R.id.btn_key_injection) discoverMoreFun();
            assertTrue(result(sdk).startsWith("Failed: Please enter Amount"));
        }
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void withdrawalAndDepositMoveTheBalanceAndNoSuperMerchantEndsTheScreenAtOnce() throws Exception {
        moreFun(MfReader.Card.chip("4761739001010119", "2812", "01", "A0000000031010"));
        double before = MicroAtmPortal.card("4761739001010119").get("balance").getAsDouble();
        ActivityController<Activity> sdk = start(MOREFUN, DEPOSIT, "1000", R.id.btn_key_injection);
        discoverMoreFun();
        assertTrue(result(sdk).startsWith("Success: Cash deposit successful\nAmount: Rs 1000.0\nBalance: Rs " + (before + 1000)));
        sdk = start(MOREFUN, WITHDRAWAL, "300", R.id.btn_transaction);
        discoverMoreFun();
        assertTrue(result(sdk).startsWith("Success: Cash withdrawal successful\nAmount: Rs 300.0\nBalance: Rs " + (before + 700)));

        // The intent has TYPE and AMOUNT but no super merchant value.
        Intent noSuperMerchant = new Intent(host, MicroAtmPaymentScreen.class).putExtra("TYPE", 2).putExtra("AMOUNT", "100");
        // The screen finishes during setup, before any reader is searched.
        assertTrue(Robolectric.buildActivity(MicroAtmPaymentScreen.class, noSuperMerchant).setup().get().isFinishing());

        ((Spinner) host.findViewById(R.id.sp_service)).setSelection(WITHDRAWAL);
        ((EditText) host.findViewById(R.id.et_amount)).setText("");
        // With no amount the host refuses before starting anything, and shows a toast.
        host.findViewById(R.id.btn_key_injection).performClick();
        assertEquals("Please enter Amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void balanceEnquiryAndMiniStatementShowTheAccount() throws Exception {
        moreFun(MfReader.Card.chip("6073849700004947", "2812", "01", "A0000005241010"));
        double balance = MicroAtmPortal.card("6073849700004947").get("balance").getAsDouble();
        ActivityController<Activity> sdk = start(MOREFUN, BALANCE, "", R.id.btn_key_injection);
        discoverMoreFun();
        // A balance enquiry reports an amount of 0.0 and the card's current balance.
        assertTrue(result(sdk).startsWith("Success: Balance enquiry successful\nAmount: Rs 0.0\nBalance: Rs " + balance));
        sdk = start(MOREFUN, STATEMENT, "", R.id.btn_transaction);
        discoverMoreFun();
        String shown = result(sdk);
        // The statement must include the expected entry as its own line.
        assertTrue(shown, shown.startsWith("Success: Mini statement") && shown.contains("\n05/12/2026 UPI GROCERY Dr Rs 450.0\n"));
    }

    /** The cardholder keys in the PIN (and for a PIN change or reset the new one) when the screen asks. */
    static void keyIn(ActivityController<Activity> sdk, AfReader reader, String... pins) throws InterruptedException {
        // The prompt appears in the transaction screen's status field.
        EditText status = sdk.get().findViewById(com.eldevex.microatmsdk.R.id.textView);
        waitUntil(() -> status.getText().toString().equals("Enter Pin"));
        // The first PIN is the current one and any second PIN is the new one.
        for (String pin : pins) {
            Thread.sleep(300); // the reader has the PIN request, or has answered the one before
            reader.keyIn(pin);
        }
    }

    @Test
    @Config(shadows = ReaderAir.class)
    public void pinChangeResetAndCardActivationSendOldAndNewPinsAndAWrongPinIsRefused() throws Exception {
        AfReader reader = af(AF_KSN);
        ActivityController<Activity> sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        ReaderAir.inquiry();
        // Runs key injection once first, so the reader holds keys for the transactions below.
        result(sdk);
        AfReader.Card card = new AfReader.Card("5326760000000012", "281231", "00112233445566778899AABBCCDDEEFF");

        sdk = start(AF, PIN_CHANGE, "", R.id.btn_transaction);
        ReaderAir.inquiry();
        reader.insertCard(card);
        keyIn(sdk, reader, "1234", "4321");
        assertTrue(result(sdk).startsWith("Success: PIN changed successfully"));
        // The server now stores the new PIN.
        assertEquals("4321", MicroAtmPortal.card("5326760000000012").get("pin").getAsString());

        sdk = start(AF, PIN_RESET, "", R.id.btn_transaction);
        ReaderAir.inquiry();
        reader.insertCard(card);
        // The old PIN 1234 no longer matches after the change, so the reset fails.
        keyIn(sdk, reader, "1234", "5555");
        assertTrue(result(sdk).startsWith("Failed: Incorrect PIN"));

        sdk = start(AF, ACTIVATION, "", R.id.btn_transaction);
        ReaderAir.inquiry();
        reader.insertCard(new AfReader.Card("6073849700007023", "281231", "00112233445566778899AABBCCDDEEFF"));
        // Activation takes a single PIN.
        keyIn(sdk, reader, "2580");
        assertTrue(result(sdk).startsWith("Success: Card activated successfully"));
    }

    @Test
    @Config(shadows = ReaderAir.class)
    public void theStoredReaderKindPicksTheDriver() throws Exception {
        AfReader reader = af(AF_KSN);
        ActivityController<Activity> sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        ReaderAir.inquiry();
        result(sdk);

        // The host now asks for the MfReader driver while only an AF reader is in range.
        sdk = start(MOREFUN, DEPOSIT, "200", R.id.btn_transaction);
        ReaderAir.inquiry(); // an AF reader: the MoreFun driver sees it and does not connect to it
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(1000); // time an AF connection would take
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no connection the screen still reads Searching Devices.
        assertEquals("Searching Devices", ((TextView) sdk.get().findViewById(com.eldevex.microatmsdk.R.id.textView)).getText().toString());
        // Closed without a result, so the host receives nothing from this attempt.
        sdk.pause().stop().destroy();

        // Choosing AF again finds the same reader, which already holds its keys.
        sdk = start(AF, DEPOSIT, "200", R.id.btn_transaction);
        ReaderAir.inquiry();
        reader.insertCard(new AfReader.Card("4761739001010119", "281231", "00112233445566778899AABBCCDDEEFF"));
        keyIn(sdk, reader, "1234");
        assertTrue(result(sdk).startsWith("Success: Cash deposit successful\nAmount: Rs 200.0"));
    }
}
