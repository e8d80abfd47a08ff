/*
 * Drives SwiperController through a whole session against an installed MfReader with a magstripe
 * card: scan, connect, device info, DUKPT load, a sale read, a card-number read and release. A
 * ReaderCalls proxy is the listener, and the test waits on each callback by name.
 * MfReader.removeAll in tearDown clears the installed readers between tests.
 */
package com.mf.mpos.flm;

import static com.mf.mpos.ReaderCalls.IPEK;
import static com.mf.mpos.ReaderCalls.KSN;
import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.List;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;
import mfreader.MfReaderRadio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MfReaderBluetooth.class, MfReaderRadio.class})
public class SwiperControllerTest {
    @After
    public void tearDown() {
        MfReader.removeAll();
    }

    @Test
    public void scansConnectsAndReadsACardIntoTheResultString() {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.magstripe("5123450000000008", "2611");
        ReaderCalls calls = new ReaderCalls();
        SwiperController swiper = SwiperController.getControllerInstance(RuntimeEnvironment.getApplication());
        swiper.setSwiperControllerListener(calls.as(SwiperControllerListener.class));

        // The scan reports found devices and then a timeout callback; the test waits for both
        // before connecting.
        swiper.startScanDevice(3);
        // The first argument of onFindDevices is a list of devices, and the installed reader is
        // its first entry.
        BluetoothDevice found = ((List<BluetoothDevice>) calls.next("SwiperControllerListener.onFindDevices")[0]).get(0);
        calls.next("SwiperControllerListener.onDeviceScanTimeout");
        swiper.conectDevice(found);
        calls.next("SwiperControllerListener.onDeviceConnected");
        Device info = swiper.getDeviceInfo();
        assertEquals("100", info.batteryPercentage);
        // Expected as the reader's serial, MP46001234, padded on the left with zeros to 20
        // characters.
        assertEquals("0000000000MP46001234", info.terminalId);
        assertEquals(reader.padId, info.psamNo);
        assertEquals(reader.posVersion, info.softVersion);

        // Loaded through Controler, so the reader holds a DUKPT key before the sale starts.
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex(KSN));
        swiper.startPOS("ORDER1", "000001", 10000, CommEnum.TRANSTYPE.FUNC_SALE, 30);
        Object[] track = calls.next("SwiperControllerListener.onGetTrackData");
        assertEquals("5123450000000008", track[0]);
        // The second value must begin with the hex of the ASCII bytes of PI, that is 5049.
        assertTrue((String) track[1], ((String) track[1]).startsWith(Misc.hex2asc("PI".getBytes())));
        String data = (String) track[2];
        // After the FB00 prefix, four hex digits give the byte count of the rest. For
        // FB000002ABCD, 0x0002 * 2 = 4 = 12 - 8.
        assertTrue(data, data.matches("FB00[0-9A-F]+") && Integer.parseInt(data.substring(4, 8), 16) * 2 == data.length() - 8);

        swiper.startGetCardNo();
        assertEquals("5123450000000008", calls.next("SwiperControllerListener.onBackCardNo")[0]);
        // After release, Controler itself reports no connection.
        swiper.releaseDevice();
        assertFalse(Controler.posConnected());
    }
}
