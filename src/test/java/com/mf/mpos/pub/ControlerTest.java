/*
 * Exercises Controler's static API over Robolectric Bluetooth against an installed MfReader:
 * connecting, device info, loading KEK, main, working and DUKPT keys, EMV setup, reading stripe,
 * chip, contactless and M1 cards, PIN entry and ciphering, display, clock and keypad, device
 * parameters, and firmware update. setUp runs Init and installs a reader holding a chip card. Each
 * test connects first, and tearDown disconnects, calls Destory and removes the readers. Expected
 * ciphertexts and check values are worked out in the test with javax.crypto through des3, kcv and
 * underKey. ControlerLinksTest reuses these helpers and constants.
 */
package com.mf.mpos.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mf.mpos.ReaderCalls;
import com.mf.mpos.pub.param.HKShowParam;
import com.mf.mpos.pub.param.M1CardCtrlParam;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadDukptResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;

/** The MoreFun SDK against the reader stand-in, over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MfReaderBluetooth.class)
public class ControlerTest {
    /**
     * MAC, PAN and IPEK are read by ControlerLinksTest as well.
     */
    static final String MAC = "04:23:00:00:46:01";
    static final String PAN = "4761739001010119";
    static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    MfReader reader;

    @Before
    public void setUp() {
        Controler.Init(RuntimeEnvironment.getApplication(), CommEnum.CONNECTMODE.BLUETOOTH, 6);
        reader = MfReader.install(MAC, "MP-46001");
        // A chip card with expiry 2512 and AID A0000000031010;
        // readsCardsForSaleAndBalanceAndReportsCancelAndTimeout swaps it for a magstripe card
        // partway through.
        reader.card = MfReader.Card.chip(PAN, "2512", "01", "A0000000031010");
    }

    @After
    public void tearDown() {
        Controler.disconnectPos();
        Controler.Destory();
        MfReader.removeAll();
    }

    @Test
    public void connectsByMacOrNameAndFailsWhereNoReaderIs() {
        assertTrue(Controler.connectPos(MAC).bConnected);
        assertTrue(Controler.posConnected());
        Controler.disconnectPos();
        assertFalse(Controler.posConnected());
        // The reader is also found by its advertised name, not only by MAC.
        assertTrue(Controler.connectPos("MP-46001").bConnected);
        Controler.disconnectPos();
        // A MAC with no installed reader fails to connect.
        assertFalse(Controler.connectPos("04:23:00:00:99:99").bConnected);
    }

    @Test
    public void readsDeviceInfo() {
        Controler.connectPos(MAC);
        ReadPosInfoResult info = Controler.ReadPosInfo2();
        assertEquals(CommEnum.COMMRET.NOERROR, info.commResult);
        assertEquals("MP46001234", info.sn);
        assertEquals("MP46-V2.1.05", info.posVer);
        assertEquals("D20200227", info.dataVer);
        // Unrelated bytes are queued ahead of the next reply; the reply after them must still be
        // parsed.
        reader.noise = new byte[]{'M', 'F', (byte) 0xA5, 0x5A};
        assertEquals("line noise ahead of a reply", "MP46001234", Controler.ReadPosInfo2().sn);
    }

    @Test
    public void loadsKeysAndEmvSetUp() throws Exception {
        Controler.connectPos(MAC);
        byte[] tmk = Misc.asc2hex("0123456789ABCDEFFEDCBA9876543210");
        // The main key goes to the reader encrypted under the reader's own KEK. Its check value is
        // the first 3 bytes of a zero block encrypted under the clear key.
        byte[] enc = des3(Cipher.ENCRYPT_MODE, reader.kek, tmk);
        byte[] kcv = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, tmk, new byte[8]), 3);
        assertTrue(Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE,
                Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), kcv).loadResult);
        // The same key with an all-zero check value is refused.
        assertFalse("a wrong check value is refused", Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,
                CommEnum.MAINKEYTYPE.DOUBLE, Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), new byte[3]).loadResult);

        LoadDukptResult dukpt = Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        assertEquals(CommEnum.COMMRET.NOERROR, dukpt.commResult);
        assertTrue(dukpt.loadResult);
        // The DUKPT check value must equal the first 4 bytes, 8 hex characters, of a zero block
        // encrypted under the IPEK.
        assertEquals(Misc.hex2asc(des3(Cipher.ENCRYPT_MODE, Misc.asc2hex(IPEK), new byte[8])).substring(0, 8), Misc.hex2asc(dukpt.checkvalue));

        // Tag 5F2A and tag 9F1A, each with length 02 and value 0356.
        assertTrue(Controler.SetEmvParamTlv("5F2A0203569F1A020356"));
        // The reply's AID is the value of the 9F06 entry, length 07, in the TLV that was sent.
        ICAidResult aid = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex("9F0607A0000000031010DF0101009F08020096"));
        assertEquals("A0000000031010", Misc.hex2asc(aid.aid));
        assertEquals(CommEnum.COMMRET.NOERROR, Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD,
                Misc.asc2hex("9F0605A0000000039F220109DF0503201231")).commResult);
        // The reader now holds exactly one CA public key.
        assertEquals(1, reader.caKeys.size());
    }

    @Test
    public void readsCardsForSaleAndBalanceAndReportsCancelAndTimeout() {
        Controler.connectPos(MAC);
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        Controler.SetEmvParamTlv("5F2A0203569F1A020356");
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex("9F0607A0000000031010"));

        ReadCardResult sale = Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000));
        // Card type 2 is the chip card in setUp.
        assertEquals(2, sale.cardType);
        assertEquals(PAN, sale.pan);
        // Track 2 data is the PAN, separator D, then the expiry 2512.
        assertTrue(sale.track2.startsWith(PAN + "D2512"));
        // The amount 10000 appears as 9F02 06 000000010000, and the currency set earlier through
        // SetEmvParamTlv appears as 5F2A020356.
        assertTrue(sale.icData, sale.icData.contains("9F0206000000010000") && sale.icData.contains("5F2A020356"));
        // 16 hex characters, an 8-byte PIN block; its KSN is the loaded KSN advanced by one.
        assertEquals(16, sale.pinblock.length());
        assertEquals("FFFF9876543210E00001", sale.pin_ksn);

        reader.card = MfReader.Card.magstripe("5123450000000008", "2611");
        ReadCardResult balance = Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_BALANCE, 0));
        assertEquals(1, balance.cardType);
        assertEquals("5123450000000008", balance.pan);
        // A magstripe read carries its own KSN as well.
        assertNotNull(balance.mag_ksn);

        reader.holder = MfReader.Holder.CANCELS;
        // A holder who cancels gives card type 0.
        assertEquals(0, Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000)).cardType);
        reader.holder = MfReader.Holder.WALKS_AWAY;
        // A holder who never presents a card gives card type 5.
        assertEquals(5, Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000)).cardType);
    }

    @Test
    public void readsContactlessCardWithItsTvrClearedAndLogsNoneOfItsData() {
        // Set before connecting. The tap read then expects TVR tag 95 as five zero bytes, although
        // the card was built with 0000008000.
        Controler.SetManufacturerID(12);
        Controler.connectPos(MAC);
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex("9F0607A0000000031010"));
        reader.card = MfReader.Card.contactless(PAN, "2512", "01", "A0000000031010", "0000008000");
        ReadCardParam p = param(CommEnum.TRANSTYPE.FUNC_SALE, 10000);
        p.setTags(Arrays.asList(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN, EmvTagDef.EMV_TAG_95_TM_TVR, EmvTagDef.EMV_TAG_9F26_IC_AC));
        // Clears earlier log lines, so the check below sees only this read's logging.
        ShadowLog.clear();
        ReadCardResult tap = Controler.ReadCard(p);
        assertEquals(3, tap.cardType);
        assertTrue(tap.icData, tap.icData.contains("95050000000000"));
        // No ReadCardResult log line may hold the icData string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReadCardResult"))
            assertFalse(item.msg, item.msg.contains(tap.icData));
    }

    @Test
    public void inputsPinAndReportsCancelAndTimeout() throws Exception {
        Controler.connectPos(MAC);
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        // With no keys queued, the reader gives PIN 1234, as the XOR check below shows.
        InputPinResult pin = Controler.InputPin((byte) 6, (byte) 30, PAN);
        assertEquals(CommEnum.POSKEYTYPE.OK, pin.keyType);
        byte[] clear = des3(Cipher.DECRYPT_MODE, Misc.asc2hex(IPEK), pin.pinBlock);
        byte[] panField = Misc.asc2hex("0000" + PAN.substring(3, 15));
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("041234FFFFFFFFFF", Misc.hex2asc(clear));
        assertEquals("FFFF9876543210E00001", Misc.hex2asc(pin.pinKsn));
        // Queues two PINs. The first InputPin below takes 1234, and the second takes 98765, which
        // encodes as length 05 then the digits.
        reader.keyIn("1234");
        reader.keyIn("98765");
        Controler.InputPin((byte) 6, (byte) 30, PAN);
        clear = des3(Cipher.DECRYPT_MODE, Misc.asc2hex(IPEK), Controler.InputPin((byte) 6, (byte) 30, PAN).pinBlock);
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("the holder keys in each PIN in turn", "0598765FFFFFFFFF", Misc.hex2asc(clear));

        reader.holder = MfReader.Holder.CANCELS;
        // A cancelling holder returns CANCEL; one who walks away returns TIMEOUT.
        assertEquals(CommEnum.POSKEYTYPE.CANCEL, Controler.InputPin((byte) 6, (byte) 30, PAN).keyType);
        reader.holder = MfReader.Holder.WALKS_AWAY;
        assertEquals(CommEnum.POSKEYTYPE.TIMEOUT, Controler.InputPin((byte) 6, (byte) 30, PAN).keyType);
    }

    @Test
    public void loadsKekMainAndWorkingKeysAtTheKeyIndexAndCiphersWithThem() throws Exception {
        Controler.connectPos(MAC);
        byte[] kek = Misc.asc2hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0"), tmk = Misc.asc2hex("0123456789ABCDEFFEDCBA9876543210");
        // A KEK with an all-zero 4-byte check value is refused; kcv(kek) is accepted.
        assertFalse("a KEK off its check value is refused",
                Controler.LoadKek(CommEnum.KEKTYPE.DOUBLE, Arrays.copyOf(kek, 8), Arrays.copyOfRange(kek, 8, 16), new byte[4]).loadResult);
        assertTrue(Controler.LoadKek(CommEnum.KEKTYPE.DOUBLE, Arrays.copyOf(kek, 8), Arrays.copyOfRange(kek, 8, 16), kcv(kek)).loadResult);
        // Selecting index 0 fails until a main key has been loaded there.
        assertFalse("no main key at that index yet", Controler.SetKeyIndex(CommEnum.KEYINDEX.INDEX0).setResult);
        byte[] enc = des3(Cipher.ENCRYPT_MODE, kek, tmk);
        // With a null check value the load still succeeds and returns the TMK's 4-byte check
        // value.
        assertArrayEquals(kcv(tmk), Controler.LoadMainKey2(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,
                CommEnum.MAINKEYTYPE.DOUBLE, Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), null).checkvalue);
        assertTrue(Controler.SetKeyIndex(CommEnum.KEYINDEX.INDEX0).setResult);

        byte[] pinKey = Misc.asc2hex("1111111111111111222222222222222A"), desKey = Misc.asc2hex("5555555555555555666666666666666C");
        // underKey gives 16 encrypted bytes plus a 4-byte check value, 20 in all, so index 19 is
        // the last check-value byte. Flipping it makes the check fail.
        byte[] pin = underKey(tmk, pinKey), des = underKey(tmk, desKey), badMac = underKey(tmk, desKey);
        badMac[19] ^= 1;
        // Working keys sent for main key index 1 are refused, since only index 0 holds a main key.
        assertFalse("working keys under another main key index are refused", Controler.LoadWorkKey2(CommEnum.KEYINDEX.INDEX0,
                CommEnum.WORKKEYTYPE.DOUBLEMAG, (byte) 1, pin, des, des).loadResult);
        // updateWorkKey takes the PIN key block and then the second key block, 40 bytes. It
        // returns 1 on refusal and 0 on success.
        assertEquals("a key off its check value is refused", 1, Controler.updateWorkKey(concat(pin, badMac)));
        assertTrue(Controler.LoadWorkKey2(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLEMAG, (byte) 0, pin, des, des).loadResult);
        assertEquals(0, Controler.updateWorkKey(concat(pin, des)));

        // With the PAN given, the block decrypts under the PIN key, after the PAN XOR, to length
        // 06 then 987654.
        assertEquals("06987654FFFFFFFF", ReaderCalls.clearPin(pinKey, Controler.CalPin("100".getBytes(), 0, PAN.getBytes(), "987654", 3).pinBlock, PAN));
        // This overload takes no PAN, so an all-zero PAN field is used; clearPin with sixteen
        // zeros leaves the XOR unchanged.
        assertEquals("041234FFFFFFFFFF", ReaderCalls.clearPin(pinKey, Controler.CalPin("100".getBytes(), "1234").pinBlock, "0000000000000000"));
        assertEquals("a PIN of letters is refused", CommEnum.COMMRET.PARAMSERR, Controler.CalPin("100".getBytes(), "12ab").commResult);
        byte[] data = new byte[16];
        byte[] block = Controler.CalData2((byte) 0, data).dataBlock;
        // Mode 0 is plain ECB encryption under the data key; mode 1 decrypts it back.
        assertArrayEquals(des3(Cipher.ENCRYPT_MODE, desKey, data), block);
        assertArrayEquals(data, Controler.CalData2((byte) 1, block).dataBlock);
        // Five bytes is not a whole 8-byte block and is refused.
        assertEquals("a part block is refused", CommEnum.COMMRET.PARAMSERR, Controler.CalData2((byte) 0, new byte[5]).commResult);
        block = Controler.CalData(PAN.getBytes(), data).dataBlock;
        // The first 8 bytes, decrypted under desKey and XORed with the PAN field, give 00 then FF
        // bytes.
        assertEquals("chained from the PAN's block", "00FFFFFFFFFFFFFF", ReaderCalls.clearPin(desKey, Arrays.copyOf(block, 8), PAN));
    }

    @Test
    public void readsTheCardsStripeChipContactlessAndM1Card() throws Exception {
        Controler.connectPos(MAC);
        ReadMagcardResult mag = Controler.ReadMagcard(CommEnum.READCARDTRACK.COMBINED_N, CommEnum.PANMASK.NOMASK);
        assertEquals(Arrays.asList(PAN, "2512"), Arrays.asList(mag.sPan, mag.sExpData));
        // Track 2 comes back encrypted under the reader's KEK; decrypted it starts with PAN, D,
        // 2512 and 221.
        assertTrue(Misc.hex2asc(des3(Cipher.DECRYPT_MODE, reader.kek, Misc.asc2hex(mag.sTrack2))).startsWith(PAN + "D2512221"));

        // The reply to powering the chip; HKCardSearch below returns the same bytes.
        assertEquals("3B07A0000000031010", Controler.ic_ctrl((byte) 1, (byte) 0));
        List<byte[]> replies = Controler.ic_cmdbatch((byte) 0, Arrays.asList(Misc.asc2hex("00A4040007A0000000031010"),
                Misc.asc2hex("00A4040007A0000000041010"), Misc.asc2hex("00B2010C00")));
        // Selecting the card's AID returns data ending in that AID and status 9000.
        assertTrue(Misc.hex2asc(replies.get(0)).endsWith("A00000000310109000"));
        assertEquals("another AID is not found", "6A82", Misc.hex2asc(replies.get(1)));
        // The read-record reply holds tag 5A with the 8-byte PAN and tag 5F24 with expiry 251231.
        assertTrue(Misc.hex2asc(replies.get(2)).contains("5A08" + PAN + "5F2403251231"));
        assertEquals("3B07A0000000031010", Misc.hex2asc(Controler.HKCardSearch((byte) 1, 30, new byte[4], "Tap card").data));
        // GET CHALLENGE with Le 08 returns 8 bytes plus the 2 status bytes, 10 in all.
        assertEquals(10, Controler.HKCardExchange(1, Misc.asc2hex("0084000008")).data.length);

        reader.m1 = new MfReader.Mifare("A1B2C3D4");
        assertTrue(Controler.M1CardCtrl(M1CardCtrlParam.Open()).succ);
        assertEquals("A1B2C3D4", Misc.hex2asc(Controler.M1CardCtrl(M1CardCtrlParam.ReadID()).data));
        Controler.M1CardCtrl(M1CardCtrlParam.SetKey(Misc.asc2hex("A0A1A2A3A4A5")));
        assertFalse("a wrong key does not open the sector", Controler.M1CardCtrl(M1CardCtrlParam.Auth(0, 4)).succ);
        Controler.M1CardCtrl(M1CardCtrlParam.SetKey(Misc.asc2hex("FFFFFFFFFFFF")));
        // The default all-FF key opens the sector holding block 4; the wrong key before did not.
        assertTrue(Controler.M1CardCtrl(M1CardCtrlParam.Auth(0, 4)).succ);
        // A value block: value 0x64 (100) little-endian, its inverse, the value again, then the
        // address bytes 05 FA 05 FA.
        assertTrue(Controler.M1CardCtrl(M1CardCtrlParam.Write(5, Misc.asc2hex("640000009BFFFFFF6400000005FA05FA"))).succ);
        assertFalse("block 4 holds no value", Controler.M1CardCtrl(M1CardCtrlParam.Increment(4, 20)).succ);
        Controler.M1CardCtrl(M1CardCtrlParam.Increment(5, 20));
        Controler.M1CardCtrl(M1CardCtrlParam.Transfer(5));
        // After Increment by 20 and Transfer, the value is 0x78 (120) and its inverse 87FFFFFF.
        // The address bytes are unchanged.
        assertEquals("7800000087FFFFFF7800000005FA05FA", Misc.hex2asc(Controler.M1CardCtrl(M1CardCtrlParam.Read(5)).data));
        // On a 1K card block 8 lies in the next sector, which was not authenticated.
        assertFalse("another sector is not open", Controler.M1CardCtrl(M1CardCtrlParam.Read(8)).succ);

        reader.holder = MfReader.Holder.WALKS_AWAY;
        assertFalse(Controler.ReadMagcard(CommEnum.READCARDTRACK.COMBINED_N, CommEnum.PANMASK.NOMASK).readResult);
        // A holder who never taps makes the card search end in TIMEOUT.
        assertEquals(CommEnum.COMMRET.TIMEOUT, Controler.HKCardSearch((byte) 1, 30, new byte[4], "Tap card").commResult);
    }

    @Test
    public void keepsItsClockBeepsShowsAndTakesWhatTheHolderKeysIn() {
        Controler.connectPos(MAC);
        // Dates are yyyyMMddHHmmss; an impossible day returns 1 and a valid one returns 0.
        assertEquals("no 30 February", 1, Controler.SetDatetime("20250230101010").bResult);
        assertEquals(0, Controler.SetDatetime("20251231235900").bResult);
        // Only up to the minute is compared, since the reader clock may have moved on a second.
        assertTrue(Controler.GetDatetime().datetime.startsWith("202512312359"));
        Controler.Beep(100, 50, 0, 3);
        // The last Beep argument, 3, is the count the reader records.
        assertEquals(3, reader.beeps);
        byte[] ping = "ping".getBytes();
        // CommTest must echo the sent bytes.
        assertArrayEquals(ping, Controler.CommTest(ping, ping.length, 5000).testdata);

        assertEquals(0, Controler.screen_show("Insert card", 5).ret);
        assertEquals("Insert card", reader.display);
        assertTrue(Controler.HKCardShow(0, 1, "Paid", Arrays.asList(new HKShowParam("1", "1", "00", "00", "0", "Rs 100"))));
        // The fields are joined as 1, 1, 00, 00, 0, then the text length as two digits (06 for Rs
        // 100), then the text, after the title and a newline.
        assertEquals("Paid\n1100000006Rs 100", reader.display);
        Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 1, Color.BLACK);
        assertEquals(0, Controler.setDisplayWithBitmap(CommEnum.POS_SAVE_BITMAP_TYPE.SHOW, 0, 0, 0, 0, 5, bitmap).showret);
        // One byte per 8-pixel row, MSB leftmost, black set. Only pixel (0,1) is black, so row 0
        // is 0x00 and row 1 is 0x80.
        assertArrayEquals(new byte[]{0, (byte) 0x80}, reader.screen);

        reader.keyIn("98765");
        // Five queued digits are returned whole.
        assertEquals("98765", Controler.InputNumber(30, "Mobile", (byte) 4).content);
        reader.keyIn("12");
        // Two digits fall short of the 4 given; the test expects binput to be 2.
        assertEquals("too short: the reader waits on", 2, Controler.InputNumber(30, "Mobile", (byte) 4).binput);
    }

    @Test
    public void keepsParametersCodesAndOrders() {
        Controler.connectPos(MAC);
        assertTrue(Controler.SetDeviceParams("lang=en").bsucc);
        assertEquals("lang=en", Controler.GetDeviceParams().params);
        // Data type 7 is not kept by the reader, so the call fails.
        assertFalse("a data type the reader does not keep", Controler.GetDeviceData((short) 7, new byte[2]));
        assertTrue(Controler.SetEmvParam("9F3303E0F1C8"));
        assertEquals("E0F1C8", Misc.hex2asc(reader.emvParams.get("9F33")));
        // A tag with its length but no value bytes is refused.
        assertFalse("a tag without its value", Controler.SetEmvParam("9F3303"));
        assertEquals(CommEnum.COMMRET.NOERROR, Controler.SetDevParams("leadingnumber=200;npacklen=64;nfudu=3;termtype=1", 3000).getCommRet());
        // The four values are expected in the reader's audio settings in the order given.
        assertArrayEquals(new int[]{200, 64, 3, 1}, reader.audio);

        assertEquals(CommEnum.COMMRET.NOERROR, Controler.SetMTCode("898310048161234", "10011234").commResult);
        assertEquals(Arrays.asList("898310048161234", "10011234"), Arrays.asList(Controler.GetMTCode().mcode, Controler.GetMTCode().tcode));
        // A merchant code this short is refused with PARAMSERR.
        assertEquals("a short merchant code", CommEnum.COMMRET.PARAMSERR, Controler.SetMTCode("8983", "10011234").commResult);
        assertTrue(Controler.set_order(4660));
        assertEquals(4660, Controler.get_order());
        // order_ring succeeds only for the order number that was set.
        assertFalse("another order does not ring", Controler.order_ring(4661));
        assertTrue(Controler.order_ring(4660));

        assertEquals("MP46001234", Controler.ReadPosInfo().sn);
        // Two calls must return different random numbers.
        assertFalse(Arrays.equals(Controler.GetRandomNum().randomNum, Controler.GetRandomNum().randomNum));
        // ota_switch reports the connected reader's MAC.
        assertEquals(MAC, Controler.ota_switch().addr);
    }

    @Test
    public void takesFirmwareCheckedChunkByChunkAndPowersOff() {
        Controler.connectPos(MAC);
        final byte[] image = new byte[1300];
        // A repeating byte pattern, i * 7 truncated to a byte, so a dropped or moved chunk would
        // change the received image.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        final InputStream in = new ByteArrayInputStream(image);
        assertEquals(CommEnum.UPDATERESCODE.SUCC, Controler.UpdatePos(new IUpdatePosProc() {
            public int totalsize() { return image.length; }
            public void UpdateProcess(int filesize, int offset) { }
            public int read(byte[] buf, int off, int len) throws java.io.IOException { return in.read(buf, off, len); }
        }).rescode);
        assertArrayEquals(image, reader.firmware);
        assertEquals("a source that fails mid-way", null, Controler.UpdatePos(new IUpdatePosProc() {
            int reads;
            public int totalsize() { return image.length; }
            public void UpdateProcess(int filesize, int offset) { }
            public int read(byte[] buf, int off, int len) throws java.io.IOException {
                // The first read reports len bytes without writing them, and the second throws.
                // The update must end with a null rescode, not SUCC.
                if (reads++ > 0) throw new java.io.IOException("source gone");
                return len;
            }
        }).rescode);
        // After BEGIN, a chunk that does not follow in order is answered with a null rescode.
        Controler.UpdatePos(CommEnum.UPDATESTATUS.BEGIN, 8, null, 0);
        assertEquals("a chunk out of order", null, Controler.UpdatePos(CommEnum.UPDATESTATUS.UPDATEING, 4, new byte[4], 4).rescode);

        assertEquals(CommEnum.COMMRET.NOERROR, Controler.PoweroffPos(CommEnum.POWERACTION.POWEROFF).commResult);
        // Once powered off the reader is not found, so connectPos fails.
        assertFalse("a reader switched off is not found", Controler.connectPos(MAC).bConnected);
    }

    /** As the app's payment screen sets up a read. */
    static ReadCardParam param(CommEnum.TRANSTYPE type, long amount) {
        ReadCardParam p = new ReadCardParam();
        p.setTransType(type);
        p.setAmount(amount);
        p.setCardTimeout((byte) 30);
        p.setPinMaxLen((byte) 6);
        p.setPinInput((byte) 1);
        p.setRequireReturnCardNo((byte) 1);
        // A sale uses EMV transaction type 0x01; any other type uses 0x31.
        p.setEmvTransactionType(type == CommEnum.TRANSTYPE.FUNC_SALE ? (byte) 0x01 : (byte) 0x31);
        // These are the tags the reader is asked to return in icData.
        p.setTags(Arrays.asList(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN, EmvTagDef.EMV_TAG_9F26_IC_AC, EmvTagDef.EMV_TAG_9F36_IC_ATC,
                EmvTagDef.EMV_TAG_5F2A_TM_CURCODE, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE, EmvTagDef.EMV_TAG_9F06_TM_AID));
        return p;
    }

    static byte[] kcv(byte[] key) throws Exception {
        // The first 4 bytes of a zero block encrypted under key; LoadMainKey in
        // loadsKeysAndEmvSetUp uses 3 bytes of the same result.
        return Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
    }

    /** A working key under the main key, and its check value. */
    static byte[] underKey(byte[] tmk, byte[] key) throws Exception {
        // 16 bytes of key encrypted under tmk, then kcv(key): 20 bytes.
        return concat(des3(Cipher.ENCRYPT_MODE, tmk, key), kcv(key));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static byte[] des3(int mode, byte[] key16, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        // Same key expansion as ReaderCalls.des3: K1 K2 becomes K1 K2 K1, ECB only, with data in
        // whole 8-byte blocks.
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }
}
