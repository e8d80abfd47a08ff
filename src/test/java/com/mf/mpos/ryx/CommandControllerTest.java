/*
 * Drives CommandController against a simulated Bluetooth reader installed through the
 * MfReaderBluetooth shadow, and checks key, MAC, card and PIN results against values the test
 * computes itself with the same keys. Each test first prepares the reader through the static
 * Controler API (init, connect, key and AID loading) and only then builds a controller. The
 * controller's callbacks are recorded by ReaderCalls and read back in order with calls.next.
 * tearDown disconnects, destroys the Controler state and removes every installed reader, so no
 * connection or card carries into the next test.
 */
package com.mf.mpos.ryx;

import static com.mf.mpos.ReaderCalls.AID;
import static com.mf.mpos.ReaderCalls.IPEK;
import static com.mf.mpos.ReaderCalls.KSN;
import static com.mf.mpos.ReaderCalls.MAC;
import static com.mf.mpos.ReaderCalls.NAME;
import static com.mf.mpos.ReaderCalls.PAN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MfReaderBluetooth.class)
public class CommandControllerTest {
    @After
    public void tearDown() {
        // The connection is closed before the Controler state is torn down and the readers are
        // removed, so the next test starts with no reader and no link.
        Controler.disconnectPos();
        Controler.Destory();
        MfReader.removeAll();
    }

    @Test
    public void readsTheReaderAndAChipCardWithPinAndAnswersTheIssuer() throws Exception {
        MfReader reader = MfReader.install(MAC, NAME);
        reader.card = MfReader.Card.chip(PAN, "2512", "01", "A0000000031010");
        Controler.Init(RuntimeEnvironment.getApplication(), CommEnum.CONNECTMODE.BLUETOOTH, 6);
        Controler.connectPos(MAC);
        // Loads a DUKPT key from the IPEK and KSN; the MAC and PIN checks below encrypt and
        // decrypt with this same IPEK.
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex(KSN));
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(AID));
        ReaderCalls calls = new ReaderCalls();
        CommandController controller = new CommandController(RuntimeEnvironment.getApplication(), calls.as(CommunicationListener.class));

        assertTrue(controller.isDevicePresent());
        // The KSN joins ten zeros, the serial MP46001234 and the reader's padId.
        assertEquals("0000000000MP46001234" + reader.padId, controller.Get_Ksn());
        byte[] data = Misc.asc2hex("0102030405060708090A0B0C0D0E0F10");
        // The expected MAC is triple-DES of the 16 data bytes under the IPEK; the reader's answer
        // must start with the hex of output bytes 8 to 15.
        byte[] mac = ReaderCalls.des3(Cipher.ENCRYPT_MODE, Misc.asc2hex(IPEK), data, true);
        assertTrue(new String(controller.Get_MAC(0, 0, new byte[8], data).Return_PSAMMAC).startsWith(Misc.hex2asc(Arrays.copyOfRange(mac, 8, 16))));

        // An amount of "10000" shows up in the EMV data as tag 9F02 with the six bytes
        // 000000010000.
        CommandReturn card = controller.statEmvSwiper(0, 0, 0, 0, 0, new byte[8], "10000", new byte[0], 30000,
                new Transactioninfo(CommEnum.TRANSTYPE.FUNC_SALE, (byte) 6));
        assertEquals(1, card.CardType);
        assertEquals(PAN, new String(card.Return_CardNo));
        assertTrue(Misc.hex2asc(card.EmvDataInfo).contains("9F0206000000010000"));
        // The first 8 bytes of Return_PSAMPIN decrypt under the IPEK to an ISO format 0 block for
        // PIN 1234 with this PAN, and its bytes 8 to 11 repeat the first four bytes of the random.
        assertEquals("041234FFFFFFFFFF", ReaderCalls.clearPin(Misc.asc2hex(IPEK), Arrays.copyOf(card.Return_PSAMPIN, 8), PAN));
        assertArrayEquals(Arrays.copyOf(card.Return_PSAMRandom, 4), Arrays.copyOfRange(card.Return_PSAMPIN, 8, 12));
        // Tag 8A carries 3030, ASCII "00", an approval, so the second issuance reports SUCC.
        assertEquals(CommEnum.EMVDEALONLINERSP.SUCC.toByte(), controller.secondIssuance("00", "8A023030").bReturn);

        // GetCardNo reports through the listener, so the PAN and expiry are read from the recorded
        // call.
        controller.GetCardNo();
        assertEquals(Arrays.asList(PAN, "2512"), Arrays.asList(calls.next("CommunicationListener.OnGetCardNoExpiryDate")));
    }

    @Test
    public void readsAContactlessCardOnAnMp60nReaderWithItsRandom() throws Exception {
        MfReader reader = MfReader.install(MAC, NAME);
        // In this test the card result is taken from the OnReadCard callback below, not from the
        // return value of statEmvSwiper.
        reader.posVersion = "M60F-V1.0";
        reader.card = MfReader.Card.chip(PAN, "2512", "01", "A0000000031010");
        Controler.Init(RuntimeEnvironment.getApplication(), CommEnum.CONNECTMODE.BLUETOOTH, 6);
        Controler.connectPos(MAC);
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(AID));
        ReaderCalls calls = new ReaderCalls();
        CommandController controller = new CommandController(RuntimeEnvironment.getApplication(), calls.as(CommunicationListener.class));
        controller.isDevicePresent();

        controller.statEmvSwiper(0, 0, 0, 0, 0, new byte[8], "10000", new byte[0], 30, new Transactioninfo(CommEnum.TRANSTYPE.FUNC_SALE, (byte) 6));
        CommandReturn card = (CommandReturn) calls.next("CommunicationListener.OnReadCard")[0];
        assertEquals(PAN, new String(card.Return_CardNo));
        assertEquals(4, card.Return_PSAMRandom.length);

        Map<String, String> id = controller.getDeviceIdentifyInfo(); // the TUSN data is over the card number read
        // The factor is padded with zeros by Arrays.copyOf up to the next multiple of 8; for
        // example, 45 bytes gives (45 + 7) / 8 * 8 = 48, which is then encrypted under the
        // reader's kek.
        byte[] factor = ("00003103" + reader.serialNumber + id.get("factor") + PAN).getBytes(StandardCharsets.US_ASCII);
        byte[] mac = ReaderCalls.des3(Cipher.ENCRYPT_MODE, reader.kek, Arrays.copyOf(factor, (factor.length + 7) / 8 * 8), true);
        // The cipher must equal the hex of the four bytes that start eight bytes before the end of
        // the output.
        assertEquals(Misc.hex2asc(Arrays.copyOfRange(mac, mac.length - 8, mac.length - 4)), id.get("cipher"));
    }
}
