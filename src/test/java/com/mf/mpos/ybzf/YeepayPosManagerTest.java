/*
 * Runs YeepayPosManager through one full session against a simulated magstripe reader: scan,
 * connect, device info, key loading, two swipes, PIN, MAC, a QR code, and finally an error once
 * the reader is powered off. The manager is the instance from getInstance and is driven only
 * through the PosManager interface. Each answer arrives on the PosManagerListener that ReaderCalls
 * records, and calls.next takes the answers in order. Keys sent to the reader are built by kcv and
 * underTmk from the reader's kek and a test TMK, so the PIN block can be decrypted again here.
 */
package com.mf.mpos.ybzf;

import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.mf.mpos.ReaderCalls;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.createQRcode;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.money.manager.PosManager;
import com.yeepay.mpos.money.manager.PosManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;
import mfreader.MfReaderRadio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MfReaderBluetooth.class, MfReaderRadio.class})
public class YeepayPosManagerTest {
    static final String CARD = "5123450000000008";

    @After
    public void tearDown() {
        MfReader.removeAll();
    }

    @Test
    public void findsConnectsKeysReadsACardAndShowsAQrCode() throws Exception {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.magstripe(CARD, "2611");
        ReaderCalls calls = new ReaderCalls();
        YeepayPosManager manager = YeepayPosManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setDQSwiperControllerListener(calls.as(PosManagerListener.class));
        PosManager pos = manager;
        ShadowLooper.idleMainLooper(); // the SDK's Bluetooth receiver is registered on the main thread

        pos.startScan(null, 2000);
        // The first device in the refreshed list must be the installed reader, found by its
        // address.
        assertEquals(MAC, ((List<BluetoothDevice>) calls.next("PosManagerListener.onDeviceListRefresh")[0]).get(0).getAddress());
        pos.connectDevice(MAC, 10000);
        calls.next("PosManagerListener.onDeviceConnected");
        pos.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) calls.next("PosManagerListener.onReturnDeviceInfo")[0];
        assertEquals("00003103MP46001234", info.get("TERMINALSN"));
        // ISTMK is checked before updateMainKey runs.
        assertEquals("00", info.get("ISTMK"));

        byte[] tmk = Misc.asc2hex("0123456789ABCDEFFEDCBA9876543210");
        // The TMK is sent encrypted under the reader's kek, followed by the first eight hex digits
        // of its check value.
        pos.updateMainKey(1, Misc.hex2asc(ReaderCalls.des3(Cipher.ENCRYPT_MODE, reader.kek, tmk, false)) + kcv(tmk));
        assertEquals(true, calls.next("PosManagerListener.onUpdateMasterKey")[0]);
        byte[] pinKey = Misc.asc2hex("1111111111111111222222222222222A");
        byte[] macKey = Misc.asc2hex("3333333333333333444444444444444B");
        // Each working key is sent under the TMK with its own check value; the MAC key is the
        // first argument and the PIN key the third.
        pos.updateWorkingKey(underTmk(tmk, macKey), null, underTmk(tmk, pinKey));
        assertEquals(true, calls.next("PosManagerListener.onUpdateWorkingKey")[0]);

        // Type 0 with amount "10000"; the callback gives card type "2" for this magstripe card.
        pos.startSwiper(0, "10000", 30, "20240101120000");
        Map<String, String> card = (Map<String, String>) calls.next("PosManagerListener.onReturnCardInfo")[0];
        assertEquals(Arrays.asList("2", CARD, "2611"), Arrays.asList(card.get("CARDTYPE"), card.get("CARDNUMBER"), card.get("EXPIRED")));
        pos.startSwiper(1, "", 30, "20240101120001"); // a balance query has no amount
        assertEquals(CARD, ((Map<String, String>) calls.next("PosManagerListener.onReturnCardInfo")[0]).get("CARDNUMBER"));
        pos.getPinBlock(1, 30);
        String pinBlock = (String) calls.next("PosManagerListener.onEncryptPin")[0];
        // The PIN block decrypts under pinKey to an ISO format 0 block for PIN 1234 bound to CARD.
        assertEquals("041234FFFFFFFFFF", ReaderCalls.clearPin(pinKey, Misc.asc2hex(pinBlock), CARD));
        pos.calcMac("0102030405060708090A");
        Object[] mac = calls.next("PosManagerListener.onPinMac");
        // Only the shape of the MAC is checked: 8 hex digits in the first argument and 16 in the
        // second.
        assertTrue(((String) mac[0]).matches("[0-9A-F]{8}") && ((String) mac[1]).matches("[0-9A-F]{16}"));

        pos.getShowQRCode("https://pay.example/q/42", 30);
        assertEquals(true, calls.next("PosManagerListener.onDevQrcode")[0]);
        // The reader's screen must hold exactly the buffer that createQRcode builds for the same
        // text.
        assertArrayEquals(createQRcode.createQR("https://pay.example/q/42").buffer, reader.screen);

        Controler.PoweroffPos(CommEnum.POWERACTION.POWEROFF); // the reader no longer answers
        pos.getDeviceInfo();
        // With the reader off, the same request that worked above now fails with error code 999.
        assertEquals(999, calls.next("PosManagerListener.onError")[0]);
    }

    // Check value: triple-DES of eight zero bytes under the key, keeping the first 8 hex digits,
    // which is 4 bytes.
    static String kcv(byte[] key) throws Exception {
        return Misc.hex2asc(ReaderCalls.des3(Cipher.ENCRYPT_MODE, key, new byte[8], false)).substring(0, 8);
    }

    // Returns the hex of the key encrypted under the TMK followed by the key's check value, the
    // form updateWorkingKey receives here.
    static String underTmk(byte[] tmk, byte[] key) throws Exception {
        return Misc.hex2asc(ReaderCalls.des3(Cipher.ENCRYPT_MODE, tmk, key, false)) + kcv(key);
    }
}
