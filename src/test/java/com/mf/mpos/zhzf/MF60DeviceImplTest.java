/*
 * Walks MF60DeviceImpl, reached through the MposDevice interface, through one chip card session on
 * a simulated reader: connect, device info, keys, encrypted track data, AID and RID loading,
 * waiting for the card, IC data, PIN, MAC, the online answer, display and close. Each step reports
 * on its own listener interface, all proxied by one ReaderCalls, and calls.next reads the answers
 * back in the order the steps were made. The main key is loaded through Controler directly under
 * the reader's kek. Working keys then go under that TMK using the helpers at the end of the class.
 */
package com.mf.mpos.zhzf;

import static com.mf.mpos.ReaderCalls.AID;
import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static com.mf.mpos.ReaderCalls.PAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mf.mpos.ReaderCalls;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;
import com.morefun.device.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.crypto.Cipher;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MfReaderBluetooth.class)
public class MF60DeviceImplTest {
    @After
    public void tearDown() {
        // Controler state is destroyed and the readers are removed, so no connection or reader
        // carries into another test.
        Controler.Destory();
        MfReader.removeAll();
    }

    @Test
    public void connectsKeysReadsAChipCardWithPinAndMacAndCloses() throws Exception {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.chip(PAN, "2512", "01", "A0000000031010");
        ReaderCalls calls = new ReaderCalls();
        MposDevice device = MF60DeviceImpl.getInstance(RuntimeEnvironment.getApplication());
        device.initSDK(RuntimeEnvironment.getApplication());

        device.connectDevice(NAME, MAC, calls.as(ConnectDeviceListener.class));
        calls.next("ConnectDeviceListener.onSuccess");
        device.getDeviceInfo(calls.as(FetchDevInfoListener.class));
        DeviceInfo info = (DeviceInfo) calls.next("FetchDevInfoListener.onSuccess")[0];
        // Serial, name and MAC come back from the installed reader.
        assertEquals(Arrays.asList("MP46001234", NAME, MAC), Arrays.asList(info.serialNumber, info.deviceName, info.macAddress));

        byte[] tmk = Misc.asc2hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] enc = ReaderCalls.des3(Cipher.ENCRYPT_MODE, reader.kek, tmk, false);
        // The TMK encrypted under the kek is split into its two 8-byte halves; the check value is
        // the first 6 hex digits, which is 3 bytes.
        Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE,
                Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), Misc.asc2hex(kcv(tmk).substring(0, 6)));
        byte[] pinKey = Misc.asc2hex("1111111111111111222222222222222A");
        byte[] macKey = Misc.asc2hex("3333333333333333444444444444444B");
        // Types 1 to 3 are loaded in turn: type 1 gets the PIN key, types 2 and 3 both get the MAC
        // key, and each load must report success before the next one starts.
        for (int type = 1; type <= 3; type++) {
            device.updateWorkingKey(new WorkingKey(type, underTmk(tmk, type == 1 ? pinKey : macKey)), calls.as(UpdateWorkingKeyListener.class));
            calls.next("UpdateWorkingKeyListener.onSuccess");
        }
        device.startPBOCReadCipherData(calls.as(ReadCipherListener.class));
        String track2 = ((CardData) calls.next("ReadCipherListener.onSuccess")[0]).getTrack2();
        // The encrypted track 2 decrypts under macKey to the PAN, the separator D and the expiry
        // 2512.
        assertTrue(Misc.hex2asc(ReaderCalls.des3(Cipher.DECRYPT_MODE, macKey, Misc.asc2hex(track2), false)).startsWith(PAN + "D2512"));
        device.updateAid(new String[]{AID}, calls.as(UpdateICPublicKeyListener.class));
        device.updateRid(new String[]{"9F0605A0000000039F220109"}, calls.as(UpdateICPublicKeyListener.class));
        // Two successes are expected, one for each update call, in call order.
        calls.next("UpdateICPublicKeyListener.onSuccess");
        calls.next("UpdateICPublicKeyListener.onSuccess");
        // Only the AID reaches the reader's AID list; the RID update leaves it at one entry.
        assertEquals(1, reader.aids.size());

        device.startWaitingCard(new WaitingCardParam(1, "10000", 30), calls.as(WaitCardListener.class));
        // The card already placed in the reader gives onSuccess with 0.
        assertEquals(0, calls.next("WaitCardListener.onSuccess")[0]);
        device.startPBOCReadICData(calls.as(ReadICListener.class));
        CardData card = (CardData) calls.next("ReadICListener.onSuccess")[0];
        assertEquals(PAN, card.getPan());
        // An amount of "10000" appears as tag 9F02 with the value 000000010000.
        assertTrue(card.getIcData(), card.getIcData().contains("9F0206000000010000"));
        device.inputPin(new InputPinParam(30, PAN), calls.as(InputPinListener.class));
        String pinBlock = ((CardData) calls.next("InputPinListener.onSuccess")[0]).getPinBlock();
        // The PIN block decrypts under pinKey to an ISO format 0 block for PIN 1234 with this PAN.
        assertEquals("041234FFFFFFFFFF", ReaderCalls.clearPin(pinKey, Misc.asc2hex(pinBlock), PAN));
        device.calculateMac("0102030405060708", calls.as(CalculateMacListener.class));
        // Only the MAC length, 8 bytes, is checked.
        assertEquals(8, ((byte[]) calls.next("CalculateMacListener.onSuccess")[0]).length);
        // The host answer sets tag 8A to 3030, ASCII "00".
        device.onLineICProcess(new OnLineICProcessParam("00", Misc.asc2hex("8A023030")), calls.as(OnLineICProcessListener.class));
        calls.next("OnLineICProcessListener.onSuccess");

        device.displayLines(new DisplayLinesParam(), calls.as(DisplayLinesListener.class));
        calls.next("DisplayLinesListener.onSuccess");
        device.closeDevice(calls.as(CloseDeviceListener.class));
        calls.next("CloseDeviceListener.onSuccess");
        assertFalse(Controler.posConnected());
    }

    /**
     * Returns the first 8 hex digits of triple-DES over eight zero bytes under the key.
     */
    static String kcv(byte[] key) throws Exception {
        return Misc.hex2asc(ReaderCalls.des3(Cipher.ENCRYPT_MODE, key, new byte[8], false)).substring(0, 8);
    }

    /**
     * Returns the key under the TMK plus its check value, turned back into bytes for WorkingKey.
     */
    static byte[] underTmk(byte[] tmk, byte[] key) throws Exception {
        return Misc.asc2hex(Misc.hex2asc(ReaderCalls.des3(Cipher.ENCRYPT_MODE, tmk, key, false)) + kcv(key));
    }
}
