package com.CyteTia.Activity;

import static com.CyteTia.AppTestSupport.loggedInAs;
import static com.CyteTia.AppTestSupport.startPortal;
import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import afreader.AfReader;
import afreader.ReaderAir;
import mfreader.MfReader;
import mfreader.MfReaderBluetooth;
import portal.MicroAtmPortal;

/** Micro ATM from the dashboard: the SDK's screens with the MoreFun and AF reader stand-ins and the MicroATM server's. */
@RunWith(RobolectricTestRunner.class)
public class MicroAtmActivityTest {
    static final String MF_MAC = "04:23:00:00:26:01";
    static final String AF_MAC = "47:1A:00:00:00:01";
    static final String AF_KSN = "FFFF4712345678E00001";
    static final int AF = 0, MOREFUN = 1;
    static final int WITHDRAWAL = 0, DEPOSIT = 1, BALANCE = 2, STATEMENT = 3, PIN_CHANGE = 4, ACTIVATION = 5, PIN_RESET = 6;

    MicroAtmActivity host;

    @Before
    public void setUp() throws Exception {
        startPortal();
        loggedInAs("RT1001", "1001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btn_micro_atm).performClick();
        host = Robolectric.buildActivity(MicroAtmActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        MfReader.removeAll();
    }

    /** Picks reader, service and amount on the host and presses one of its buttons; gives the SDK screen it starts. */
    ActivityController<Activity> start(int reader, int service, String amount, int button) {
        ((Spinner) host.findViewById(R.id.sp_reader)).setSelection(reader);
        ((Spinner) host.findViewById(R.id.sp_service)).setSelection(service);
        ((EditText) host.findViewById(R.id.et_amount)).setText(amount);
        host.findViewById(button).performClick();
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup();
    }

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
        waitUntil(sdk::isFinishing);
        screen.pause().stop().destroy();
        shadowOf(host).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        return ((TextView) host.findViewById(R.id.tv_result)).getText().toString();
    }

    /** The MoreFun reader switched on in range, answering the phone's discovery. */
    static MfReader moreFun(MfReader.Card card) {
        MfReader reader = MfReader.install(MF_MAC, "MP-2601");
        reader.card = card;
        return reader;
    }

    static void discoverMoreFun() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MF_MAC);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, "MP-2601")
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
    }

    /** An AF reader switched on in range; the server knows its KSN. */
    static AfReader af(String ksn) {
        AfReader reader = new AfReader("AF60S-M1", AF_MAC, "AF60S00123", ksn);
        ReaderAir.place(reader);
        return reader;
    }

    @Test
    @Config(shadows = ReaderAir.class)
    public void keyInjectionWithAfImportsMainAndWorkingKeysAndARefusedImportEndsTheScreen() throws Exception {
        af(AF_KSN);
        ActivityController<Activity> sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        ReaderAir.inquiry();
        assertEquals("Reader keys loaded", result(sdk));

        ReaderAir.reset();
        af("FFFF4712345678E00002"); // registered with a KEK this reader does not hold
        sdk = start(AF, BALANCE, "", R.id.btn_key_injection);
        ReaderAir.inquiry();
        assertEquals("Cancelled", result(sdk));
        assertEquals("Import Main Key failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = MfReaderBluetooth.class)
    public void keyInjectionWithMoreFunLoadsAndVerifiesKeysSetsUpEmvAndWithdraws() throws Exception {
        MfReader reader = moreFun(MfReader.Card.chip("6073849700004947", "2812", "01", "A0000005241010"));
        double before = MicroAtmPortal.card("6073849700004947").get("balance").getAsDouble();
        ActivityController<Activity> sdk = start(MOREFUN, WITHDRAWAL, "500", R.id.btn_key_injection);
        discoverMoreFun();
        String shown = result(sdk);

        assertTrue(shown, shown.startsWith("Success: Cash withdrawal successful\nAmount: Rs 500.0\nBalance: Rs " + (before - 500)));
        assertEquals("6AC292FAA1315B4D858AB3A3D7D5933A", Misc.hex2asc(reader.ipek));
        assertTrue(reader.mainKey != null && reader.emvParams.containsKey("9F1A") && reader.aids.size() == 2 && reader.caKeys.size() == 3);
    }
}
