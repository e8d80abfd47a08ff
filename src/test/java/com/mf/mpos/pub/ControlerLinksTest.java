/*
 * Runs one shared flow against the installed reader over three links: BLE, USB HID and the audio
 * jack. The flow reads the serial, loads a DUKPT key, then reads a magstripe card with a PIN. Each
 * link test first shows that connectPos fails while the reader is not reachable, then makes it
 * reachable by advertising or plugging it in. setUp gives the reader a fixed serial and a
 * magstripe card. tearDown disconnects, calls Destory and removes the readers, so each test starts
 * from nothing.
 */
package com.mf.mpos.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mf.mpos.message.comm.CommUsbHid;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.util.Misc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import javax.crypto.Cipher;

import mfreader.MfReader;
import mfreader.MfReaderGatt;
import mfreader.MfReaderJack;
import mfreader.MfReaderUsb;

/** The MoreFun SDK against the reader stand-in over its other links: BLE, USB HID and the audio jack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MfReaderGatt.class, MfReaderUsb.class, MfReaderUsb.Permission.class, MfReaderJack.class})
public class ControlerLinksTest {
    final Context app = RuntimeEnvironment.getApplication();
    MfReader reader;

    @Before
    public void setUp() {
        reader = MfReader.install(ControlerTest.MAC, "MP-46001");
        // readsCardWithPin checks this serial, whatever the link.
        reader.serialNumber = "MP46007777";
        reader.card = MfReader.Card.magstripe(ControlerTest.PAN, "2611");
    }

    @After
    public void tearDown() {
        Controler.disconnectPos();
        Controler.Destory();
        MfReader.removeAll();
    }

    @Test
    public void overBle() throws Exception {
        Controler.Init(app, CommEnum.CONNECTMODE.BLE, 6);
        // Init alone is not enough; the reader must advertise before a BLE connect succeeds.
        assertFalse("no reader advertising", Controler.connectPos(ControlerTest.MAC).bConnected);
        MfReaderGatt.advertise(reader);
        assertTrue(Controler.connectPos(ControlerTest.MAC).bConnected);
        readsCardWithPin();
    }

    @Test
    public void overUsbHid() throws Exception {
        Controler.Init(app, CommEnum.CONNECTMODE.HID, 6);
        // The HID link is connected with an empty address.
        assertFalse("no reader on the USB port", Controler.connectPos("").bConnected);
        MfReaderUsb.plugIn(reader);
        // the permission answer is a broadcast to the main thread, so the app connects from another one
        final ConnectPosResult[] connected = new ConnectPosResult[1];
        Thread t = new Thread(() -> connected[0] = Controler.connectPos(""));
        t.start();
        // Runs the main looper until the connecting thread ends, so the permission broadcast is
        // handled. join(10) waits 10 ms at a time.
        while (t.isAlive()) {
            ShadowLooper.idleMainLooper();
            t.join(10);
        }
        assertTrue(connected[0].bConnected);
        readsCardWithPin();
    }

    @Test
    public void usbHidLinkHoldsNothingWhileNotConnected() throws Exception {
        final CommUsbHid hid = new CommUsbHid();
        hid.init(app);
        // A link that has never connected reports no bytes waiting, and clear on it is expected
        // not to throw.
        assertEquals(0, hid.available());
        hid.clear();
        MfReaderUsb.plugIn(reader);
        reader.holder = MfReader.Holder.CANCELS; // refuses the app the USB device
        final boolean[] connected = {true};
        Thread t = new Thread(() -> connected[0] = hid.connect(""));
        t.start();
        while (t.isAlive()) {
            ShadowLooper.idleMainLooper();
            t.join(10);
        }
        assertFalse(connected[0]);
        // After the refused connect, recv returns 0 bytes.
        assertEquals(0, hid.recv(new byte[8], 0, 8));
    }

    @Test
    public void overAudioJack() throws Exception {
        Controler.Init(app, CommEnum.CONNECTMODE.AUDIO, 6);
        ConnectPosResult unplugged = Controler.connectPos("");
        assertFalse(unplugged.bConnected);
        // An unplugged jack fails with this exact message.
        assertEquals("Audio device is not plugged in", unplugged.errmsg);
        MfReaderJack.plugIn(reader);
        assertTrue(Controler.connectPos("").bConnected);
        readsCardWithPin();
    }

    // Shared by every link test, so all three links must produce the same results.
    private void readsCardWithPin() throws Exception {
        assertEquals("MP46007777", Controler.ReadPosInfo2().sn);
        assertTrue(Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(ControlerTest.IPEK),
                Misc.asc2hex("FFFF9876543210E00000")).loadResult);
        ReadCardResult card = Controler.ReadCard(ControlerTest.param(CommEnum.TRANSTYPE.FUNC_SALE, 10000));
        // Card type 1 is the magstripe read.
        assertEquals(1, card.cardType);
        assertEquals(ControlerTest.PAN, card.pan);
        // The PIN block is decrypted under the IPEK and XORed with the PAN field. The test expects
        // format 0 with PIN 1234: length nibble 04, then the digits, then F padding.
        byte[] clear = ControlerTest.des3(Cipher.DECRYPT_MODE, Misc.asc2hex(ControlerTest.IPEK), Misc.asc2hex(card.pinblock));
        byte[] panField = Misc.asc2hex("0000" + ControlerTest.PAN.substring(3, 15));
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("041234FFFFFFFFFF", Misc.hex2asc(clear));
        // The KSN counter moves from ...E00000 to ...E00001 for this PIN.
        assertEquals("FFFF9876543210E00001", card.pin_ksn);
    }
}
