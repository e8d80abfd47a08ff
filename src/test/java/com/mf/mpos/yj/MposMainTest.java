/*
 * Tests MposMain, the shared entry point obtained from getMposMain, against simulated Bluetooth
 * readers. The first test goes from scan and connect through device info, a swiped sale, a cancel
 * by the card holder and a takeover by a second listener. The second test loads an AID and starts
 * EMV through Controler directly, then checks that a declining host answer is reported as an EMV
 * error. Every callback is recorded by a ReaderCalls proxy of MposListener and checked in the
 * order calls.next returns it.
 */
package com.mf.mpos.yj;

import static com.mf.mpos.ReaderCalls.AID;
import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static com.mf.mpos.ReaderCalls.PAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.mf.mpos.ReaderCalls;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;
import mfreader.MfReaderRadio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MfReaderBluetooth.class, MfReaderRadio.class})
public class MposMainTest {
    static final String CARD = "5123450000000008";

    @After
    public void tearDown() {
        MfReader.removeAll();
    }

    @Test
    public void findsConnectsReadsACardAndReportsACancel() {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.magstripe(CARD, "2611");
        ReaderCalls calls = new ReaderCalls();
        MposMain mpos = MposMain.getMposMain(RuntimeEnvironment.getApplication(), calls.as(MposListener.class));

        // startScanDevice answers 1 and then reports the reader through onFindDevice.
        assertEquals(1, mpos.startScanDevice());
        BluetoothDevice found = (BluetoothDevice) calls.next("MposListener.onFindDevice")[0];
        assertTrue(mpos.getBondedDevices().contains(found));
        mpos.conectionDevice(found, false);
        calls.next("MposListener.onDeviceConnected");
        mpos.startGetCardNo();
        // Before any card has been read, onBackCardNo passes null.
        assertNull("no card read yet", calls.next("MposListener.onBackCardNo")[0]);
        // The terminal id given here is the one info.terminalId shows further down.
        mpos.finishInitDevice("T0001", "", "");
        Device info = mpos.getDeviceInfo();
        assertEquals("MP46001234", info.uid);
        // psamNo comes from the reader's padId and uid from its serial.
        assertEquals(reader.padId, info.psamNo);
        assertEquals(80, info.batteryPercentage);

        mpos.startPOS("00", "", 10000, CommEnum.TRANSTYPE.FUNC_SALE, 30);
        Object[] track = calls.next("MposListener.onGetTrackData");
        assertEquals(CARD, track[0]);
        // track[1] is also the assertion message, so a failed prefix check shows the data.
        assertTrue((String) track[1], ((String) track[1]).startsWith("FF00"));
        assertEquals("T0001", info.terminalId);
        mpos.startGetCardNo();
        // After the sale, startGetCardNo gives the swiped card number.
        assertEquals(CARD, calls.next("MposListener.onBackCardNo")[0]);

        // With the holder set to cancel, the next sale ends in onFlotCardCancer instead of track
        // data.
        reader.holder = MfReader.Holder.CANCELS;
        mpos.startPOS("00", "", 10000, CommEnum.TRANSTYPE.FUNC_SALE, 30);
        calls.next("MposListener.onFlotCardCancer");

        ReaderCalls second = new ReaderCalls(); // another screen takes the reader over
        // getMposMain returns the same instance and binds the new listener, so the next result
        // reaches second only.
        assertSame(mpos, MposMain.getMposMain(RuntimeEnvironment.getApplication(), second.as(MposListener.class)));
        mpos.startGetCardNo();
        assertEquals(CARD, second.next("MposListener.onBackCardNo")[0]);
        mpos.releaseDevice();
        // releaseDevice leaves Controler with no connection.
        assertFalse(Controler.posConnected());
    }

    @Test
    public void tellsTheCardTheHostDeclined() {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.chip(PAN, "2512", "01", "A0000000031010");
        ReaderCalls calls = new ReaderCalls();
        MposMain mpos = MposMain.getMposMain(RuntimeEnvironment.getApplication(), calls.as(MposListener.class));
        // Connects to the reader by its address, with no scan first.
        mpos.conectionDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), false);
        calls.next("MposListener.onDeviceConnected");
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(AID));
        Controler.OpenCardReader("", 10000, 30, CommEnum.OPENCARDTYPE.COMBINED, "");
        // The EMV session is opened directly through Controler so that sendPayResult has a card
        // transaction to finish.
        Controler.StartEmv(10000, 0, CommEnum.TRANSTYPE.FUNC_SALE, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);

        // Tag 8A holds 3035, ASCII "05", a decline, which comes back as 5 with "GAC2_AAC".
        mpos.sendPayResult(false, "", Misc.asc2hex("8A023035"));
        assertEquals(Arrays.asList(5, "GAC2_AAC"), Arrays.asList(calls.next("MposListener.onYJEMVError")));
        // EndEmv closes the session before the device is released.
        Controler.EndEmv();
        mpos.releaseDevice();
    }
}
