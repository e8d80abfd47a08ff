package com.mf.mpos.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadDukptResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import mfreader.MfReader;
import mfreader.MfReaderBluetooth;

/** The MoreFun SDK against the reader stand-in, over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MfReaderBluetooth.class)
public class ControlerTest {
    static final String MAC = "04:23:00:00:46:01";
    static final String PAN = "4761739001010119";
    static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    MfReader reader;

    @Before
    public void setUp() {
        Controler.Init(RuntimeEnvironment.getApplication(), CommEnum.CONNECTMODE.BLUETOOTH, 6);
        reader = MfReader.install(MAC, "MP-46001");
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
        assertTrue(Controler.connectPos("MP-46001").bConnected);
        Controler.disconnectPos();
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
    }

    @Test
    public void loadsKeysAndEmvSetUp() throws Exception {
        Controler.connectPos(MAC);
        byte[] tmk = Misc.asc2hex("0123456789ABCDEFFEDCBA9876543210");
        byte[] enc = des3(Cipher.ENCRYPT_MODE, reader.kek, tmk);
        byte[] kcv = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, tmk, new byte[8]), 3);
        assertTrue(Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE,
                Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), kcv).loadResult);
        assertFalse("a wrong check value is refused", Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,
                CommEnum.MAINKEYTYPE.DOUBLE, Arrays.copyOf(enc, 8), Arrays.copyOfRange(enc, 8, 16), new byte[3]).loadResult);

        LoadDukptResult dukpt = Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        assertEquals(CommEnum.COMMRET.NOERROR, dukpt.commResult);
        assertTrue(dukpt.loadResult);
        assertEquals(Misc.hex2asc(des3(Cipher.ENCRYPT_MODE, Misc.asc2hex(IPEK), new byte[8])).substring(0, 8), Misc.hex2asc(dukpt.checkvalue));

        assertTrue(Controler.SetEmvParamTlv("5F2A0203569F1A020356"));
        ICAidResult aid = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex("9F0607A0000000031010DF0101009F08020096"));
        assertEquals("A0000000031010", Misc.hex2asc(aid.aid));
        assertEquals(CommEnum.COMMRET.NOERROR, Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD,
                Misc.asc2hex("9F0605A0000000039F220109DF0503201231")).commResult);
        assertEquals(1, reader.caKeys.size());
    }

    @Test
    public void readsCardsForSaleAndBalanceAndReportsCancelAndTimeout() {
        Controler.connectPos(MAC);
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        Controler.SetEmvParamTlv("5F2A0203569F1A020356");
        Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex("9F0607A0000000031010"));

        ReadCardResult sale = Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000));
        assertEquals(2, sale.cardType);
        assertEquals(PAN, sale.pan);
        assertTrue(sale.track2.startsWith(PAN + "D2512"));
        assertTrue(sale.icData, sale.icData.contains("9F0206000000010000") && sale.icData.contains("5F2A020356"));
        assertEquals(16, sale.pinblock.length());
        assertEquals("FFFF9876543210E00001", sale.pin_ksn);

        reader.card = MfReader.Card.magstripe("5123450000000008", "2611");
        ReadCardResult balance = Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_BALANCE, 0));
        assertEquals(1, balance.cardType);
        assertEquals("5123450000000008", balance.pan);
        assertNotNull(balance.mag_ksn);

        reader.holder = MfReader.Holder.CANCELS;
        assertEquals(0, Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000)).cardType);
        reader.holder = MfReader.Holder.WALKS_AWAY;
        assertEquals(5, Controler.ReadCard(param(CommEnum.TRANSTYPE.FUNC_SALE, 10000)).cardType);
    }

    @Test
    public void inputsPinAndReportsCancelAndTimeout() throws Exception {
        Controler.connectPos(MAC);
        Controler.LoadDukpt((byte) 4, CommEnum.KEYINDEX.INDEX0, Misc.asc2hex(IPEK), Misc.asc2hex("FFFF9876543210E00000"));
        InputPinResult pin = Controler.InputPin((byte) 6, (byte) 30, PAN);
        assertEquals(CommEnum.POSKEYTYPE.OK, pin.keyType);
        byte[] clear = des3(Cipher.DECRYPT_MODE, Misc.asc2hex(IPEK), pin.pinBlock);
        byte[] panField = Misc.asc2hex("0000" + PAN.substring(3, 15));
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("041234FFFFFFFFFF", Misc.hex2asc(clear));
        assertEquals("FFFF9876543210E00001", Misc.hex2asc(pin.pinKsn));
        reader.keyIn("1234");
        reader.keyIn("98765");
        Controler.InputPin((byte) 6, (byte) 30, PAN);
        clear = des3(Cipher.DECRYPT_MODE, Misc.asc2hex(IPEK), Controler.InputPin((byte) 6, (byte) 30, PAN).pinBlock);
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("the holder keys in each PIN in turn", "0598765FFFFFFFFF", Misc.hex2asc(clear));

        reader.holder = MfReader.Holder.CANCELS;
        assertEquals(CommEnum.POSKEYTYPE.CANCEL, Controler.InputPin((byte) 6, (byte) 30, PAN).keyType);
        reader.holder = MfReader.Holder.WALKS_AWAY;
        assertEquals(CommEnum.POSKEYTYPE.TIMEOUT, Controler.InputPin((byte) 6, (byte) 30, PAN).keyType);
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
        p.setEmvTransactionType(type == CommEnum.TRANSTYPE.FUNC_SALE ? (byte) 0x01 : (byte) 0x31);
        p.setTags(Arrays.asList(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN, EmvTagDef.EMV_TAG_9F26_IC_AC, EmvTagDef.EMV_TAG_9F36_IC_ATC,
                EmvTagDef.EMV_TAG_5F2A_TM_CURCODE, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE, EmvTagDef.EMV_TAG_9F06_TM_AID));
        return p;
    }

    static byte[] des3(int mode, byte[] key16, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        byte[] k = Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        c.init(mode, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }
}
